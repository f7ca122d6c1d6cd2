/*
 * Application class that installs MultiDex and passes each process-level callback (attach, create,
 * low memory, trim memory, configuration change) on to MSLDSDK.App; YvLoginInit is also set up in
 * onCreate.
 */
package com.solravik.androidplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.ms.sdk.api.MSLDSDK;
import com.yunva.im.sdk.lib.YvLoginInit;

public class SolraVikApplication  extends Application{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before the SDK hook, so classes in secondary dex files can be
        // loaded by that call.
        MultiDex.install(base);
        MSLDSDK.App.attachBaseContext(this,base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate and before the SDK's own onCreate hook.
        YvLoginInit.initApplicationOnCreate((Application)getApplicationContext(),"YOUR_YUNVA_APP_ID");
        MSLDSDK.App.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MSLDSDK.App.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MSLDSDK.App.onTrimMemory(this,level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MSLDSDK.App.onConfigurationChanged(this,newConfig);
    }
}
