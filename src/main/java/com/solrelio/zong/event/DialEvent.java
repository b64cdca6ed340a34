/*
 * Carries the user to dial and what kind of party is dialled, so that one event can drive each of
 * the four ways of placing a call.
 */
package com.solrelio.zong.event;

import com.solrelio.zong.model.socket.UserModel;

/**
 * 类描述：拨号 事件
 */
public class DialEvent implements RxEvent {

    public static final int TO_USER = 1;//对方是用户
    public static final int TO_PHONE = 2;//对方是普通面板
    public static final int TO_SLW = 3;//对方是分路器
    public static final int TO_USER_IN_OTHER_SERVER = 4;//对方是其他服务器下的用户

    /**
     * Expected to be one of the four TO_ constants above.
     */
    public int to;
    public UserModel user;

    public DialEvent(UserModel user, int to) {
        this.user = user;
        this.to = to;
    }
}
