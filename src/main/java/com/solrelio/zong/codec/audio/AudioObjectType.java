package com.solrelio.zong.codec.audio;

/**
 * Ids follow the MPEG-4 Audio Object Type numbering and are not contiguous. For example 40, 41 and
 * 45 to 49 have no constant.
 */
public enum AudioObjectType {
    /**
     * These are the Audio Object Types defined in the subpart 1 of MPEG-4 Audio.
     */
    AOT_NONE(-1),
    AOT_NULL_OBJECT(0),
    AOT_AAC_MAIN(1),       ///< Main Profile */
    /**
     * MicRecorder passes this constant to the AAC encoder.
     */
    AOT_AAC_LC(2),         ///< Low Complexity */
    AOT_AAC_SSR(3),        ///< Scalable Sample Rate */
    AOT_AAC_LTP(4),        ///< Long Term Prediction */
    AOT_SBR(5),
    AOT_AAC_SCAL(6),
    AOT_TWIN_VQ(7),
    AOT_CELP(8),
    AOT_HVXC(9),
    AOT_RSVD_10(10), //!< reserved
    AOT_RSVD_11(11), //!< reserved

    AOT_TTSI(12), //!< TTSI Object
    AOT_MAIN_SYNTH(13), //!< Main Synthetic
    AOT_WAV_TAB_SYNTH(14), //!< Wavetable Synthesis
    AOT_GEN_MIDI(15), //!< General MIDI
    AOT_ALG_SYNTH_AUD_FX(16), //!< Algorithmic Synthesis and Audio FX

    AOT_ER_AAC_LC(17),              ///< Error Resilient Low Complexity */
    AOT_RSVD_18(18), //!< reserved
    AOT_ER_AAC_LTP(19),             ///< Error Resilient Long Term Prediction */
    AOT_ER_AAC_SCAL(20),            ///< Error Resilient Scalable */
    AOT_ER_TWIN_VQ(21),             ///< Error Resilient Twin VQ */
    AOT_ER_BSAC(22),                ///< Error Resilient BSAC */
    AOT_ER_AAC_LD(23),              ///< Error Resilient Low Delay */
    AOT_ER_CELP(24),                ///< Error Resilient CELP */
    AOT_ER_HVXC(25),                ///< Error Resilient HVXC */
    AOT_ER_HILN(26),                ///< Error Resilient HILN */
    AOT_ER_PARA(27),                ///< Error Resilient Parametric */
    AOT_RSVD_28(28), //!< reserved
    AOT_PS(29),          ///< PS, Parametric Stereo (includes SBR) */
    AOT_MPEGS(30),       ///< MPEG Surround */

    /**
     * In an AudioSpecificConfig, 31 means a 6-bit extension follows. That gives 32 + 63 = 95 as
     * the highest codable type.
     */
    AOT_ESCAPE(31),      ///< Signal AOT uses more than 5 bits */

    AOT_MP3ONMP4_L1(32), ///< MPEG-Layer1 in mp4 */
    AOT_MP3ONMP4_L2(33), ///< MPEG-Layer2 in mp4 */
    AOT_MP3ONMP4_L3(34), ///< MPEG-Layer3 in mp4 */
    AOT_RSVD_35(35), //!< reserved
    AOT_RSVD_36(36), //!< reserved
    AOT_AAC_SLS(37), //!< AAC + SLS
    AOT_SLS(38),     //!< SLS
    AOT_ER_AAC_ELD(39), //!< AAC Enhanced Low Delay

    AOT_USAC(42), //!< USAC
    AOT_SAOC(43), //!< SAOC
    AOT_LD_MPEGS(44), //!< Low Delay MPEG Surround

    AOT_RSVD50(50), //!< Interim AOT for Rsvd50

    /** MPEG-2 AAC Profile (ADTS only!). */
    AOT_MP2_AAC_MAIN(128),
    /** MPEG-2 Low Complexity Profile (ADTS only!). */
    AOT_MP2_AAC_LC(129),
    /** MPEG-2 Scalable Sampling Rate Profile (ADTS only!). */
    AOT_MP2_AAC_SSR(130),
    /** MPEG-2 Spectral Band Replication Profile (ADTS only!). */
    AOT_MP2_SBR(132),
    AOT_DAB(134),
    AOT_DABPLUS_AAC_LC(135),
    /** DAB+ SBR. */
    AOT_DABPLUS_SBR(136),
    /** DAB+ PS. */
    AOT_DABPLUS_PS(137),

    /** MPEG-1 or MPEG-2 layer 1. */
    AOT_PLAIN_MP1(140),
    /** MPEG-1 or MPEG-2 layer 2. */
    AOT_PLAIN_MP2(141),
    /** MPEG-1 or MPEG-2 layer 3. */
    AOT_PLAIN_MP3(142),
    AOT_DRM_AAC(143),
    AOT_DRM_SBR(144),
    AOT_DRM_MPEG_PS(145),
    AOT_DRM_SURROUND(146),
    AOT_MP2_PS(156),
    /** MPEG surround */
    AOT_MPEGS_RESIDUALS(256);

    private int id;

    AudioObjectType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over values(). An unmatched id such as 40 returns null, not AOT_NONE, so callers
     * must check for null.
     */
    public static AudioObjectType create(int id) {
        AudioObjectType result = null;
        for (AudioObjectType audioObjectType : values()) {
            if (audioObjectType.id == id) {
                result = audioObjectType;
                break;
            }
        }
        return result;
    }
}
