/*
 * Wraps a PBSignal for the call cancel signal so it can be passed around as an RxEvent.
 */
package com.solrelio.zong.event;

import com.solrelio.zong.net.socket.PBSignal;

/**
 * 类描述：call cancel(cancell发送给被叫，cancel-ack发送给主叫)信令 事件
 */
public class CallCancelEvent implements RxEvent {
    public PBSignal body;

    public CallCancelEvent(PBSignal body) {
        this.body = body;
    }
}
