/*
 * Stand-in for the publisher SDK's lifecycle registry: the listeners that MSLDSDK.App and
 * MSLDSDK.Act hand the app and activity events to.
 */
package com.ms.sdk.base.event.lifecycles;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsldLifecycleListener {
    private static final MsldLifecycleListener INSTANCE = new MsldLifecycleListener();

    public final List<IMsldLifecycles> listeners = new CopyOnWriteArrayList<>();

    public static MsldLifecycleListener get() {
        return INSTANCE;
    }

    public void register(IMsldLifecycles lifecycles) {
        listeners.add(lifecycles);
    }
}
