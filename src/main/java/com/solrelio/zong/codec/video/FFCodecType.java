/*
 * Four codec roles, each with a fixed id from 1 to 4.
 */
package com.solrelio.zong.codec.video;

public enum FFCodecType {
    VideoDecode(1),
    VideoEncode(2),
    AudioDecode(3),
    AudioEncode(4);

    private int id;

    FFCodecType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
