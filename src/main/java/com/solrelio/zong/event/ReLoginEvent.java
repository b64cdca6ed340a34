/*
 * Asks for a forced logout or for a SOAP or socket reconnect, chosen by mode, along with a message
 * to show.
 */
package com.solrelio.zong.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @描述: 重新登录    事件
 */
public class ReLoginEvent implements RxEvent {
    public static final int MODE_FORCE_LOGOUT = 0;//强制下线
    public static final int MODE_SOAP_RELOGIN = 1;//soap重连
    public static final int MODE_SOCKET_RELOGIN = 2;//socket重连

    /**
     * Source retention means only lint checks that mode is one of the three MODE_ constants; a
     * plain int is stored at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MODE_FORCE_LOGOUT, MODE_SOAP_RELOGIN, MODE_SOCKET_RELOGIN})
    @interface Mode {
    }

    public int mode;
    public String message;

    /**
     * A message-only event defaults to MODE_FORCE_LOGOUT.
     */
    public ReLoginEvent(String message) {
        this(MODE_FORCE_LOGOUT, message);
    }

    public ReLoginEvent(@Mode int mode, String message) {
        this.mode = mode;
        this.message = message;
    }
}
