/*
 * Registered under the router path "channel", it forwards each router entry point and each
 * activity lifecycle event to the MsBaiduLogic singleton. Lifecycle overrides call the superclass
 * first and then the Baidu logic. appOnCreate and onCreate must run before init and the other
 * calls, because the logic reads the Application and Activity they store.
 */
package com.ms.sdk.plugin.channel.baidu.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.annotation.Route;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;

@Route(path = "channel")
public class MsBaiduProvider extends MsChannelProvider implements IProvider{

    private static final String TAG = "MS-SDK:MsBaiduProvider";

    @Override
    public void login(final Context context, Uri data, final SDKRouterCallBack callBack) {
        // The logic casts this context to Activity inside a posted runnable, so login needs an
        // Activity context.
        MsBaiduLogic.getInstance().login(context, data, callBack);
    }

    @Override
    public void pay(final Context context, final Uri data, final SDKRouterCallBack callBack) {
        MSLog.i(TAG, "method" + " ==> " + "pay");
        MsBaiduLogic.getInstance().pay(context, data, callBack);
    }

    @Override
    public void logout(final Context context,  final Uri data, final SDKRouterCallBack callBack) {
        MSLog.i(TAG, "method" + " ==> " + "logout");
        // The cast here means logout must be given an Activity context.
        MsBaiduLogic.getInstance().logout((Activity) context, callBack);
    }

    @Override
    public void exit(final Context context, final Uri data, final SDKRouterCallBack callBack) {
        MSLog.i(TAG, "method" + " ==> " + "exit");
        MsBaiduLogic.getInstance().exit(context, callBack);
    }

    @Override
    public void getPaymentParam(final Context context, final Uri data, final SDKRouterCallBack callBack){
        MsBaiduLogic.getInstance().getPaymentParam(context, data, callBack);
    }
    @Override
    public void appOnCreate(Application context) {
        super.appOnCreate(context);
        MsBaiduLogic.getInstance().setApplication(context);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        MsBaiduLogic.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        MsBaiduLogic.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        MsBaiduLogic.getInstance().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        MsBaiduLogic.getInstance().onRequestPermissionsResult(activity, requestCode, permissions,grantResults);
    }

    @Override
    public void init(Context context,  Uri data, SDKRouterCallBack callBack) {
        // Ignores the passed context and Uri; init reads the Application stored by appOnCreate and
        // the activity stored by onCreate.
        MsBaiduLogic.getInstance().initSDK(callBack);
    }

}
