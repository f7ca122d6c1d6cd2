/*
 * Stand-in for the publisher SDK's lifecycle hooks: the app and activity events that the SDK hands
 * to its registered listeners.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IMsldLifecycles {
    void appAttachBaseContext(Application application, Context base);

    void appOnCreate(Application application);

    void appOnLowMemory(Application application);

    void appOnTrimMemory(Application application, int level);

    void appOnConfigurationChanged(Application application, Configuration newConfig);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
