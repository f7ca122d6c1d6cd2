/*
 * Stand-in for the NewColorful SDK: it logs what init is given.
 */
package com.acronym.newcolorful;

import android.content.Context;
import android.util.Log;

public class NewColorfulApi {
    public static void init(Context context, String gameAppId, String pkgId, String userId, String deviceId, String version) {
        Log.i("NewColorfulApi", "init " + gameAppId + " " + pkgId + " " + userId + " " + deviceId + " " + version);
    }
}
