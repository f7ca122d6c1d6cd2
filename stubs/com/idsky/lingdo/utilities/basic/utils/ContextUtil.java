/*
 * Stand-in for the SDK utilities' context helper: the orientation from the context's configuration.
 */
package com.idsky.lingdo.utilities.basic.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ContextUtil {
    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
