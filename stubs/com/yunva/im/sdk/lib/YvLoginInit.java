/*
 * Stand-in for the Yunva voice SDK: it logs what its app init is given.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i("YvLoginInit", "initApplicationOnCreate " + appId);
    }
}
