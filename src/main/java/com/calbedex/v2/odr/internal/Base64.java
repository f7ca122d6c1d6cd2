package com.calbedex.v2.odr.internal;

/**
 * Base64 decoding with android.util.Base64's flags (2 is NO_WRAP).
 */
public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
