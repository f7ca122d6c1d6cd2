/*
 * Passes each decode overload and NO_WRAP straight to android.util.Base64, so the results and
 * exceptions are the platform's.
 */
package com.calbedex.v2.odr.internal;

/**
 * Base64 decoding with android.util.Base64's flags.
 */
public class Base64 {
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
