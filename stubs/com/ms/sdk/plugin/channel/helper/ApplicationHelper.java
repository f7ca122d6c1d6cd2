/*
 * Stand-in for the publisher SDK's helper that runs a channel's own Application class: each class
 * registered is made and gets the app callbacks handed on to it.
 */
package com.ms.sdk.plugin.channel.helper;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.ms.sdk.base.log.MSLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationHelper {
    private static final String TAG = "ApplicationHelper";
    private static final List<Application> applications = new CopyOnWriteArrayList<>();

    public static void registerApplication(Class clz) {
        try {
            applications.add((Application) clz.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            MSLog.e(TAG, "cannot make " + clz + ": " + e);
        }
    }

    public static void attachBaseContext(Context base) {
        for (Application application : applications) {
            try {
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(application, base);
            } catch (Exception e) {
                MSLog.e(TAG, "attachBaseContext: " + e);
            }
        }
    }

    public static void onCreate() {
        for (Application application : applications) {
            application.onCreate();
        }
    }

    public static void onLowMemory() {
        for (Application application : applications) {
            application.onLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        for (Application application : applications) {
            application.onTrimMemory(level);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (Application application : applications) {
            application.onConfigurationChanged(newConfig);
        }
    }
}
