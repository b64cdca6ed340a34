/*
 * Converts between strings and bytes with one shared UTF-8 charset.
 */
package com.solrelio.zong.codec;

import java.nio.charset.Charset;

/**
 * 字符串与字节的转换，统一使用 UTF-8。
 */
public class BitConverter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] getBytes(String value) {
        // Throws NullPointerException when value is null, as does toString on a null array.
        return value.getBytes(UTF_8);
    }

    public static String toString(byte[] value) {
        return new String(value, UTF_8);
    }
}
