// Stand-in for the outside library com.qiao.util (TextUtil): null-safe text checks and validators.
package com.qiao.util;

public class TextUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** Resident identity card number: 18 characters (last may be X) or the old 15 digits. */
    public static boolean isIdentity(String s) {
        return s != null && s.matches("\\d{17}[\\dXx]|\\d{15}");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** "ip:port", e.g. "192.168.1.10:8080". */
    public static boolean isValidateHost(String s) {
        if (s == null) return false;
        int i = s.lastIndexOf(':');
        return i > 0 && isValidateIP(s.substring(0, i)) && isValidatePort(s.substring(i + 1));
    }

    public static boolean isValidateIP(String s) {
        return s != null && s.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static boolean isValidatePort(String s) {
        if (s == null || !s.matches("\\d{1,5}")) return false;
        int port = Integer.parseInt(s);
        return port > 0 && port <= 65535;
    }
}
