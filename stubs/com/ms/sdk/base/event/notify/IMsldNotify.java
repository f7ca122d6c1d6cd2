/*
 * Stand-in for the publisher SDK's internal message receiver.
 */
package com.ms.sdk.base.event.notify;

public interface IMsldNotify {
    void notify(MsldMessage msg);
}
