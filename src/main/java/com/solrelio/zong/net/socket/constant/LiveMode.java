package com.solrelio.zong.net.socket.constant;

import java.io.Serializable;

/**
 * 前端直播类型
 */

public enum LiveMode implements Serializable {
    /**
     * Enum constants serialize by name, so renaming one breaks serialized values.
     */
    Camera,//摄像头
    Screen,//屏幕
    Record//录制(同屏或级联)
}
