package com.solravik.androidplayer;

/**
 * The login channel read by ChannelTypeMgr: the aggregated SDK channel or the QINGTIANZHU channel
 * plug-in.
 */
public enum ChannelType {
    LD_JUHE,
    LD_QINGTIANZHU
}
