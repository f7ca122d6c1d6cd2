/*
 * Stand-in for the publisher SDK's router callback: the answer of a route or a channel call.
 */
package com.ms.sdk.base.router.sdk;

public interface SDKRouterCallBack {
    void onSuccess(String msg, Object obj);

    void onFail(int errorCode, String msg, Object obj);
}
