package com.solrelio.zong.codec.audio;

/**
 * AAC 传输格式
 */


public enum TransportType {
    TT_UNKNOWN(-1),   ///< Unknown */
    TT_MP4_RAW(0),    ///< "as is" access units (packet based since there is obviously no sync layer) */
    TT_MP4_ADIF(1),   ///< ADIF bitstream format */
    TT_MP4_ADTS(2),   ///< ADTS bitstream format */

    TT_MP4_LATM_MCP1(6),  ///< Audio Mux Elements with muxConfigPresent = 1 */
    TT_MP4_LATM_MCP0(7),  ///< Audio Mux Elements with muxConfigPresent = 0, out of band StreamMuxConfig */

    TT_MP4_LOAS(10),  ///< Audio Sync Stream */

    TT_DRM(12),    ///< Digital Radio Mondial (DRM30/DRM+) bitstream format */

    TT_MP1_L1(16),    ///< ISO MPEG-1 Audio Layer 1 */
    TT_MP1_L2(17),    ///< ISO MPEG-1 Audio Layer 2 */
    TT_MP1_L3(18),    ///< ISO MPEG-1 Audio Layer 3 */

    TT_RSVD50(50);

    private int id;

    TransportType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over values(). An unmatched id returns null, not TT_UNKNOWN, so callers must
     * check for null.
     */
    public static TransportType create(int id) {
        TransportType result = null;
        for (TransportType transportType : values()) {
            if (transportType.id == id) {
                result = transportType;
                break;
            }
        }
        return result;
    }
}
