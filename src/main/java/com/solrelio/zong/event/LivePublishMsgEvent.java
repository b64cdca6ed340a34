/*
 * Carries a message text together with its type, one of ERROR, MESSAGE or CHANNEL.
 */
package com.solrelio.zong.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LivePublishMsgEvent implements RxEvent {
    public static final int ERROR = 1;//消息类型为错误
    public static final int MESSAGE = 2;//消息类型为提示消息
    public static final int CHANNEL = 3;//消息类型为收发通道的提示消息

    /**
     * Source retention keeps this annotation out of the runtime; it only lets lint check that the
     * constructor's type argument is one of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ERROR, MESSAGE, CHANNEL})
    @interface Type {
    }

    public int type;
    public String msg;

    public LivePublishMsgEvent(@Type int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

}
