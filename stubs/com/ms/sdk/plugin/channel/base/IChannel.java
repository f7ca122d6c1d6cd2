/*
 * Stand-in for the publisher SDK's channel type: the calls that the SDK makes on a channel plug-in.
 */
package com.ms.sdk.plugin.channel.base;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

public interface IChannel {
    void init(Context context, Uri request, SDKRouterCallBack callBack);

    void login(Context context, Uri request, SDKRouterCallBack callBack);

    void pay(Context context, Uri request, SDKRouterCallBack callBack);

    void logout(Context context, Uri request, SDKRouterCallBack callBack);

    void switchAccount(Context context, Uri request, SDKRouterCallBack callBack);

    Object setThirdLoginInfo(Context context, Uri request);

    void exit(Context context, Uri request, SDKRouterCallBack callBack);

    void showFloatView(Context context, Uri request, SDKRouterCallBack callBack);

    void dismissFloatView(Context context, Uri request, SDKRouterCallBack callBack);

    void dataReport(Context context, Uri request, SDKRouterCallBack callBack);

    String getPayMethodId(Context context, Uri request);

    void getPaymentParam(Context context, Uri request, SDKRouterCallBack callBack);

    void showDashBoard(Context context, Uri request, SDKRouterCallBack callBack);

    void getCertification(Context context, Uri request, SDKRouterCallBack callBack);

    void callCertification(Context context, Uri request, SDKRouterCallBack callBack);

    void gotoPrivilege(Context context, Uri request, SDKRouterCallBack callBack);

    void gotoForum(Context context, Uri request, SDKRouterCallBack callBack);

    void querySubscription(Context context, Uri request, SDKRouterCallBack callBack);

    void manageSubscription(Context context, Uri request, SDKRouterCallBack callBack);
}
