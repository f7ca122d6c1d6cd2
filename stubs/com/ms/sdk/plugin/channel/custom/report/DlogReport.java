/*
 * Stand-in for the publisher SDK's event report: one log line an event.
 */
package com.ms.sdk.plugin.channel.custom.report;

import android.util.Log;

public class DlogReport {
    public static void report(String category, String event, String result, String extra) {
        Log.i("DlogReport", category + " " + event + " " + result + " " + extra);
    }
}
