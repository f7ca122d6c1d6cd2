/*
 * Stand-in for the publisher SDK's channel account switch: it signs in the account made from the
 * channel's login data, as channelProxy/login does, and tells the game (notification 1).
 */
package com.ms.sdk.plugin.channel.helper;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.login.bean.MSLDAccount;

import org.json.JSONObject;

public class ChannelLoginHelper {
    public static void switchAccount(JSONObject data, SDKRouterCallBack callBack) {
        MSLDAccount account = SDKRouter.getInstance().signInChannel(data);
        SDKRouter.getInstance().notifyGame(1, "switch account", account);
        if (callBack != null) {
            callBack.onSuccess("switchAccount", account);
        }
    }
}
