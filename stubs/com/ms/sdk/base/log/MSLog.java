/*
 * Stand-in for the publisher SDK's logger: android.util.Log.
 */
package com.ms.sdk.base.log;

import android.util.Log;

public class MSLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
