/*
 * Stand-in for the publisher SDK's API (the SDK cannot be had here): the app and activity hooks go
 * to the providers' lifecycle listeners, and every action goes to the one route table in SDKRouter.
 */
package com.ms.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ms.sdk.base.event.lifecycles.IMsldLifecycles;
import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;

import java.util.HashMap;
import java.util.List;

public class MSLDSDK {

    /**
     * The stand-in logs the same either way.
     */
    public static void setDebugEnable(boolean enable) {
    }

    public static void registerNotifyListener(MSLDNotifyListener listener) {
        SDKRouter.getInstance().gameListeners.add(listener);
    }

    public static void initSDK(Activity activity, MSLDCallback callback) {
        SDKRouter.getInstance().initSDK(activity, answer("initSDK", callback));
    }

    public static void action(Activity activity, String path, HashMap<String, Object> params, MSLDCallback callback) {
        SDKRouter.getInstance().action(activity, path, params, answer(path, callback));
    }

    /**
     * A cancelled payment answers onCancel, any other failure onFail.
     */
    public static void action(Activity activity, String path, HashMap<String, Object> params, final MSLDPayCallback callback) {
        SDKRouter.getInstance().action(activity, path, params, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object obj) {
                callback.onComplete();
            }

            @Override
            public void onFail(int errorCode, String msg, Object obj) {
                if (errorCode == SDKRouter.CANCELLED) {
                    callback.onCancel();
                } else {
                    callback.onFail(errorCode, msg);
                }
            }
        });
    }

    public static Object syncAction(Context context, String path, HashMap<String, Object> params) {
        return SDKRouter.getInstance().syncAction(context, path, params);
    }

    @SuppressWarnings("unchecked")
    private static SDKRouterCallBack answer(final String action, final MSLDCallback callback) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object obj) {
                callback.onSuccess(action, obj);
            }

            @Override
            public void onFail(int errorCode, String msg, Object obj) {
                callback.onFail(errorCode, msg, obj);
            }
        };
    }

    private static List<IMsldLifecycles> listeners() {
        return MsldLifecycleListener.get().listeners;
    }

    public static class App {
        public static void attachBaseContext(Application application, Context base) {
            SDKRouter.start(application);
            for (IMsldLifecycles listener : listeners()) {
                listener.appAttachBaseContext(application, base);
            }
        }

        public static void onCreate(Application application) {
            for (IMsldLifecycles listener : listeners()) {
                listener.appOnCreate(application);
            }
        }

        public static void onLowMemory(Application application) {
            for (IMsldLifecycles listener : listeners()) {
                listener.appOnLowMemory(application);
            }
        }

        public static void onTrimMemory(Application application, int level) {
            for (IMsldLifecycles listener : listeners()) {
                listener.appOnTrimMemory(application, level);
            }
        }

        public static void onConfigurationChanged(Application application, Configuration newConfig) {
            for (IMsldLifecycles listener : listeners()) {
                listener.appOnConfigurationChanged(application, newConfig);
            }
        }
    }

    /**
     * Only the events that providers listen to are handed on; the others need nothing here.
     */
    public static class Act {
        public static void onCreate(Activity activity, Bundle savedInstanceState) {
            SDKRouter.getInstance().activity = activity;
            for (IMsldLifecycles listener : listeners()) {
                listener.onCreate(activity, savedInstanceState);
            }
        }

        public static void onResume(Activity activity) {
            SDKRouter.getInstance().activity = activity;
            for (IMsldLifecycles listener : listeners()) {
                listener.onResume(activity);
            }
        }

        public static void onPause(Activity activity) {
            for (IMsldLifecycles listener : listeners()) {
                listener.onPause(activity);
            }
        }

        public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            for (IMsldLifecycles listener : listeners()) {
                listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }

        public static void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        public static void onNewIntent(Activity activity, Intent intent) {
        }

        public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public static void onRestart(Activity activity) {
        }

        public static void onStart(Activity activity) {
        }

        public static void onStop(Activity activity) {
        }

        public static void onDestroy(Activity activity) {
        }
    }
}
