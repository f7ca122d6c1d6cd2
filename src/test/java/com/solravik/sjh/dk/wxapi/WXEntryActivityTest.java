/*
 * Builds intents shaped like WeChat's messages and checks that WXEntryActivity passes responses,
 * requests and new intents to two entry screens, each logging under its own tag, then finishes.
 * fromWeChat supplies the token and message extras around a bundled request or response.
 */
package com.solravik.sjh.dk.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.solravik.androidplayer.Game;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * An intent as WeChat sends it: its token, the message checksum that the WeChat SDK checks, the
     * command type and the request or response in the extras.
     */
    private static Intent fromWeChat(int command, Bundle message) {
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        // The content, SDK version and package name given to the checksum call must match the
        // extras set beside it.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", command);
    }

    private static Intent authResponse() {
        SendAuth.Resp resp = new SendAuth.Resp();
        // -2 is the WeChat SDK's user-cancel code; it reappears in the expected "onResp 1 -2"
        // lines.
        resp.errCode = -2;
        Bundle message = new Bundle();
        resp.toBundle(message);
        // Command type 1 is the auth response type.
        return fromWeChat(1, message);
    }

    private static boolean bothEntriesLogged(String text) {
        // Both tags must hold the text, so one entry screen alone does not pass.
        return Game.logged("YSDKWXEntryActivity", text) && Game.logged("ShareWXEntryActivity", text);
    }

    @Test
    public void responseReachesBothEntryScreensAndFinishes() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, authResponse()).create().get();
        // create() passes no saved state, and both screens are expected to log onCreate with null.
        assertTrue(bothEntriesLogged("onCreate null"));
        assertTrue(bothEntriesLogged("onResp 1 -2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestReachesBothEntryScreens() {
        Bundle message = new Bundle();
        new GetMessageFromWX.Req().toBundle(message);
        // Command type 3 is the WeChat SDK's get-message request type, seen in "onReq 3".
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(3, message)).create().get();
        assertTrue(bothEntriesLogged("onReq 3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentReachesBothEntryScreens() {
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, authResponse()).create();
        controller.newIntent(new Intent("again"));
        // The check matches the start of Intent.toString(), which begins "Intent { act=" and the
        // action.
        assertTrue(bothEntriesLogged("onNewIntent Intent { act=again"));
    }
}
