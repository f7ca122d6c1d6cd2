/*
 * Stand-in for the Baidu game SDK's activity analytics: it logs the events it is given.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAnalytics {
    public ActivityAnalytics(Activity activity) {
    }

    public void onResume() {
        Log.i("ActivityAnalytics", "onResume");
    }

    public void onPause() {
        Log.i("ActivityAnalytics", "onPause");
    }
}
