/*
 * Wraps a PBSignal for a call request signal as an RxEvent.
 */
package com.solrelio.zong.event;

import com.solrelio.zong.net.socket.PBSignal;

/**
 * 类描述：call request请求信令 事件
 */
public class CallRequestEvent implements RxEvent {
    public PBSignal body;

    public CallRequestEvent(PBSignal body) {
        this.body = body;
    }
}
