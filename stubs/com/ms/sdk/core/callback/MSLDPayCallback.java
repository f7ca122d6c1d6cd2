/*
 * Stand-in for the publisher SDK's payment callback: the answer of the charge page.
 */
package com.ms.sdk.core.callback;

public interface MSLDPayCallback {
    void onComplete();

    void onCancel();

    void onFail(int code, String message);
}
