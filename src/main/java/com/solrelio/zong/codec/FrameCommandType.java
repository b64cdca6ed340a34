/*
 * Names the command codes carried in frames, with each constant holding its one-byte wire id.
 * create turns a received byte back into its constant.
 */
package com.solrelio.zong.codec;

public enum FrameCommandType {

    NONE((byte) 0x0),
    START((byte) 0x1),
    STOP((byte) 0x2),
    PAUSE((byte) 0x3),
    CONTINUE((byte) 0x4),
    RESET_POS((byte) 0x5),
    INDEX((byte) 0x10),
    THUMBNAIL((byte) 0x24),
    RESET_CODEC((byte) 0x28),
    CLEAR_TRANSPORT_BUFFER((byte) 0x2A),
    CLEAR_VIDEO_TRANSPORT_BUFFER((byte) 0x2B),
    CLEAR_AUDIO_TRANSPORT_BUFFER((byte) 0x2C);

    public byte id;

    FrameCommandType(byte id) {
        this.id = id;
    }

    /**
     * Scans values() in order and returns the first constant whose id matches. A byte with no
     * constant, such as 0x06, throws a RuntimeException instead of mapping to NONE.
     */
    public static FrameCommandType create(byte id) {
        FrameCommandType[] commands = FrameCommandType.values();
        for (FrameCommandType c : commands) {
            if (id == c.id) {
                return c;
            }
        }
        throw new RuntimeException("FrameCommandType not found");
    }
}
