/*
 * Stand-in for the Baidu game SDK's pause ad page: it logs the events it is given.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    public ActivityAdPage(Activity activity, Listener listener) {
    }

    public void onResume() {
        Log.i("ActivityAdPage", "onResume");
    }

    public void onPause() {
        Log.i("ActivityAdPage", "onPause");
    }
}
