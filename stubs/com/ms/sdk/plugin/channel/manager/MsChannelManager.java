/*
 * Stand-in for the publisher SDK's channel registry: the channel plug-in that registered last.
 */
package com.ms.sdk.plugin.channel.manager;

import com.ms.sdk.plugin.channel.base.IChannel;

public class MsChannelManager {
    private static final MsChannelManager INSTANCE = new MsChannelManager();

    private IChannel channel;

    public static MsChannelManager get() {
        return INSTANCE;
    }

    public void register(IChannel channel) {
        this.channel = channel;
    }

    public IChannel getIChannel() {
        return channel;
    }
}
