/*
 * Stand-in for the Baidu game SDK, a sign-in and billing service that cannot be had here. init
 * checks the setting; login answers for the Baidu user that the run signs in with signIn, else
 * cancelled (-20); pay answers unpaid (-30) unless a test's own call sets paid; gameExit keeps its
 * listener until the run confirms the exit; the float-window and session listeners are kept for the
 * run to fire. The rest log what they are given.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

public class BDGameSDK {
    private static final String TAG = "BDGameSDK";

    private static String uid;
    private static String accessToken;

    /**
     * Billing stays unpaid unless a test's own call sets this.
     */
    public static boolean paid;

    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;
    public static OnGameExitListener exitListener;

    /**
     * The Baidu user that the next login signs in; null: the user cancels.
     */
    public static void signIn(String userId, String token) {
        uid = userId;
        accessToken = token;
    }

    public static void initApplication(Application application) {
        Log.i(TAG, "initApplication " + application.getClass().getName());
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.i(TAG, "init " + setting.appID + " " + setting.appKey + " " + setting.orientation);
        if (setting.appID != 0 && setting.appKey != null && !setting.appKey.isEmpty()) {
            response.onResponse(0, "init success", null);
        } else {
            response.onResponse(-10, "AppID or AppKey missing", null);
        }
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.i(TAG, "getAnnouncementInfo");
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (uid == null) {
            response.onResponse(-20, "login cancelled", null);
        } else {
            response.onResponse(0, "login success", null);
        }
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public static void closeFloatView(Activity activity) {
        Log.i(TAG, "closeFloatView");
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        Log.i(TAG, "pay " + order);
        if (paid) {
            response.onResponse(0, "paid", order);
        } else {
            response.onResponse(-30, "payment cancelled", order);
        }
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        Log.i(TAG, "gameExit");
        exitListener = listener;
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void logout() {
        Log.i(TAG, "logout " + uid);
        uid = null;
        accessToken = null;
    }
}
