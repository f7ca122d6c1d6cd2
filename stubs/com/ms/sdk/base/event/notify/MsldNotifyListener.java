/*
 * Stand-in for the publisher SDK's registry of internal message receivers.
 */
package com.ms.sdk.base.event.notify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsldNotifyListener {
    private static final MsldNotifyListener INSTANCE = new MsldNotifyListener();

    public final List<IMsldNotify> listeners = new CopyOnWriteArrayList<>();

    public static MsldNotifyListener get() {
        return INSTANCE;
    }

    public void register(IMsldNotify notify) {
        listeners.add(notify);
    }
}
