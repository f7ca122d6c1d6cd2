/*
 * Stand-in for the publisher SDK's report aspect; the woven advice lives in the channel plug-in.
 */
package com.ms.sdk.plugin.channel.custom.report.channel;

public class ChannelReportAspectJ {
    private static final ChannelReportAspectJ INSTANCE = new ChannelReportAspectJ();

    public static ChannelReportAspectJ aspectOf() {
        return INSTANCE;
    }
}
