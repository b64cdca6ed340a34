/*
 * Carries whether the socket is now connected (true) or disconnected (false).
 */
package com.solrelio.zong.event;

/**
 * @描述: Socket连接状态事件
 */
public class SocketStateEvent implements RxEvent {
    public boolean connected;

    public SocketStateEvent(boolean connected) {
        this.connected = connected;
    }
}
