/*
 * Wraps a PBSignal for the call closure signal so it can be passed around as an RxEvent.
 */
package com.solrelio.zong.event;

import com.solrelio.zong.net.socket.PBSignal;

/**
 * 类描述：call closure(closure发送给被叫，closure-ack发送给主叫)信令     事件
 */
public class CallClosureEvent implements RxEvent {
    public PBSignal body;

    public CallClosureEvent(PBSignal body) {
        this.body = body;
    }
}
