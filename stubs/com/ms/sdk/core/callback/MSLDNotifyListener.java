/*
 * Stand-in for the publisher SDK's listener through which the game hears the SDK's notifications.
 */
package com.ms.sdk.core.callback;

public interface MSLDNotifyListener {
    void notify(int code, String message, Object data);
}
