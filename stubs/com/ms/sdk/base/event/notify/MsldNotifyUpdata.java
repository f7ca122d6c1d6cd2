/*
 * Stand-in for the publisher SDK's message bus: post hands a message to every registered receiver.
 */
package com.ms.sdk.base.event.notify;

public class MsldNotifyUpdata {
    private static final MsldNotifyUpdata INSTANCE = new MsldNotifyUpdata();

    public static MsldNotifyUpdata get() {
        return INSTANCE;
    }

    public void post(MsldMessage msg) {
        for (IMsldNotify notify : MsldNotifyListener.get().listeners) {
            notify.notify(msg);
        }
    }
}
