/*
 * Stand-in for the publisher SDK's action callback: the answer of MSLDSDK.initSDK and action.
 */
package com.ms.sdk.core.callback;

public interface MSLDCallback<T> {
    void onSuccess(String action, T result);

    void onFail(int code, String message, Object extra);
}
