/*
 * Stand-in for the publisher SDK's lifecycle base class: every hook does nothing until a provider
 * overrides it.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public class MsldLifecycles implements IMsldLifecycles {
    public void appAttachBaseContext(Application application, Context base) {
    }

    public void appOnCreate(Application application) {
    }

    public void appOnLowMemory(Application application) {
    }

    public void appOnTrimMemory(Application application, int level) {
    }

    public void appOnConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
