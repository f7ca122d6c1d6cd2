/*
 * Tests MsChannelProvider and the MsBaiduLogic plug-in inside a Robolectric run of
 * SolravikAndroidPlayer. The tests drive it through the Game helpers, which start the activity and
 * idle it, and through BDGameSDK's sign-in, listeners and paid flag. Each test then checks logged
 * lines by tag and text, the SDK actions the game sent, the messages to Unity and the MSLDSDK
 * callback answers.
 */
package com.ms.sdk.plugin.channel;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.plugin.channel.baidu.online.MsBaiduLogic;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.solravik.androidplayer.Game;
import com.solravik.androidplayer.SolravikAndroidPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MsChannelProviderTest {

    /**
     * The Baidu plug-in as a new process has it.
     */
    private static void freshBaiduLogic() throws Exception {
        for (String name : new String[]{"instance", "isFirstLogin"}) {
            Field field = MsBaiduLogic.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isFirstLogin") ? Boolean.TRUE : null);
        }
    }

    /**
     * Signs in with u1 and token1 before the login view opens, so login completes. Later checks
     * see the account as uid u1 and pid BAIDU_ONLINE_token1.
     */
    private static SolravikAndroidPlayer signedInGame() {
        SolravikAndroidPlayer game = Game.start();
        BDGameSDK.signIn("u1", "token1");
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        return game;
    }

    private static String init(SolravikAndroidPlayer game) {
        // One-element array so the callback can write the answer; "none" stays if neither callback
        // ran during the idle.
        final String[] answer = {"none"};
        MSLDSDK.initSDK(game, new MSLDCallback() {
            @Override
            public void onSuccess(String action, Object result) {
                answer[0] = "ok";
            }

            @Override
            public void onFail(int code, String message, Object extra) {
                answer[0] = "fail " + code;
            }
        });
        Game.idle();
        return answer[0];
    }

    @Test
    public void channelInitAnnouncesBeforeTheFirstLoginOnly() throws Exception {
        freshBaiduLogic();
        SolravikAndroidPlayer game = signedInGame();
        // The first login on a fresh plug-in asks for the announcement, and the log is then
        // cleared so that the init below is checked on its own.
        assertTrue(Game.logged("BDGameSDK", "getAnnouncementInfo"));
        ShadowLog.clear();
        assertEquals("ok", init(game));
        assertTrue(Game.logged("BDGameSDK", "init 10000001 YOUR_BAIDU_APP_KEY"));
        // Init passes the configured id and key but does not ask for the announcement again.
        assertFalse(Game.logged("BDGameSDK", "getAnnouncementInfo"));
    }

    @Test
    public void channelInitFailsWithoutAppKeyAndLoginIsThenDropped() throws Exception {
        freshBaiduLogic();
        // Without AppKey in channelSdkParam, NewColorfulApi is not initialized, the login view
        // sends no channelProxy/login, and initSDK fails with -12001.
        SDKRouter.getInstance().config.getJSONObject("channelSdkParam").remove("AppKey");
        SolravikAndroidPlayer game = Game.start();
        assertFalse(Game.logged("NewColorfulApi", "init"));
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        assertFalse(Game.actions().contains("channelProxy/login"));
        assertEquals("fail -12001", init(game));
    }

    @Test
    public void channelPayGoesThroughBaiduInCents() {
        SolravikAndroidPlayer game = signedInGame();
        SolravikAndroidPlayer.ShowChargeView(game, "p1", "Gems", 6f, "desc", "extra", "101");
        Game.idle();
        // A price of 6f reaches BDGameSDK as 600 cents.
        assertTrue(Game.logged("BDGameSDK", "product=Gems cents=600"));
        assertTrue(Game.logged("BDGameSDK", "uid=u1"));
        assertTrue(Game.logged("SolravikAndroidPlayer", "qingtainzhu charge onFail"));

        HashMap<String, Object> order = new HashMap<>();
        order.put("pay_price", "2.10");
        order.put("playerId", "p1");
        // Until BDGameSDK.paid is set, the proxy pay fails with -15006.
        assertEquals("fail -15006", Game.answer("channelProxy/pay", order));
        final List<Object> orders = new ArrayList<>();
        SDKRouter.getInstance().gameListeners.add((code, message, data) -> orders.add(code));
        BDGameSDK.paid = true;
        String answer = Game.answer("channelProxy/pay", order);
        // The answer is "ok " followed by the order number, so substring(3) drops that prefix. The
        // string price 2.10 reaches BDGameSDK as 210 cents, the order number is sent as both order
        // and ext, and the registered game listener receives code 3.
        assertTrue(answer, answer.matches("ok MS\\d+_3"));
        assertTrue(Game.logged("BDGameSDK", "order=" + answer.substring(3) + " product= cents=210 ext=" + answer.substring(3)));
        assertEquals(asList(3), orders);
    }

    @Test
    public void lifecycleReachesBaiduAndPermissionResultsReachPermissionManager() {
        SolravikAndroidPlayer game = Game.start();
        assertTrue(Game.logged("ActivityAnalytics", "onResume"));
        assertTrue(Game.logged("ActivityAdPage", "onResume"));
        Game.controller.pause();
        // Pausing the activity is expected to reach BDGameSDK, ActivityAnalytics and
        // ActivityAdPage, just as resuming reached the last two at start.
        assertTrue(Game.logged("BDGameSDK", "onPause"));
        assertTrue(Game.logged("ActivityAnalytics", "onPause"));
        assertTrue(Game.logged("ActivityAdPage", "onPause"));
        game.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // Permission results are passed on with their request code, permissions and grant values.
        assertTrue(Game.logged("PermissionManager", "7 [android.permission.CAMERA] [0]"));
    }

    @Test
    public void baiduAccountChangeAndSessionLossLogTheGameOut() {
        signedInGame();
        BDGameSDK.changeAccountListener.onResponse(-20, "cancelled", null);
        BDGameSDK.sessionInvalidListener.onResponse(1, "still valid", null);
        // Code -20 from the account change and code 1 from the session check log nobody out: Unity
        // still has only the one message from sign-in.
        assertEquals(1, Game.unity().size());
        BDGameSDK.changeAccountListener.onResponse(0, "changed", null);
        BDGameSDK.sessionInvalidListener.onResponse(0, "signed in elsewhere", null);
        // Code 0 from each listener sends one OnLogout each.
        assertEquals(asList("SkynetMsgReceiver.OnLogout()", "SkynetMsgReceiver.OnLogout()"), Game.unity().subList(1, 3));
    }

    @Test
    public void switchAccountReportsThroughTheAdviceThenLogsOut() {
        signedInGame();
        MsChannelProvider.switchAccount(true);
        Game.idle();
        MsChannelProvider.switchAccount(false);
        Game.idle();
        // true and false are reported as success and failed, and each switch logs u1 out of
        // BDGameSDK and sends OnLogout.
        assertTrue(Game.logged("DlogReport", "mssdk_channel_login channel_switch_cb success"));
        assertTrue(Game.logged("DlogReport", "mssdk_channel_login channel_switch_cb failed"));
        assertTrue(Game.logged("BDGameSDK", "logout u1"));
        assertEquals(asList("SkynetMsgReceiver.OnLogout()", "SkynetMsgReceiver.OnLogout()"), Game.unity().subList(1, 3));
    }

    @Test
    public void realSwitchAccountSignsTheGameIn() throws Exception {
        Game.start();
        MsChannelProvider.realSwitchAccount(new JSONObject("{\"loginType\":\"BAIDU_ONLINE\",\"custom\":{\"accessToken\":\"t2\"}}"));
        // loginType and accessToken are joined by an underscore into BAIDU_ONLINE_t2, which is
        // sent first as a switch and then as a finished login.
        assertEquals(asList("SkynetMsgReceiver.OnSwitchAccount(BAIDU_ONLINE_t2)", "SkynetMsgReceiver.OnLoginFinish(BAIDU_ONLINE_t2)"),
                Game.unity());
    }

    private static UserEventData data(String realNameFlag, String minors, String age) {
        UserEventData data = new UserEventData();
        data.realNameFlag = realNameFlag;
        data.minors = minors;
        data.age = age;
        return data;
    }

    @Test
    public void userEventDataIsAnnouncedWhenNewOrChangedAndUploadedForAPlayer() {
        Game.start();
        final List<Integer> messages = new ArrayList<>();
        MsldNotifyListener.get().register(new IMsldNotify() {
            @Override
            public void notify(MsldMessage msg) {
                messages.add(msg.code);
            }
        });
        MsChannelProvider.userEventDataUpload(data("1", "0", "20"));
        MsChannelProvider.userEventDataUpload(data("1", "0", "20"));
        // Before login, the first data is announced with 4105 and the repeat of the same data is
        // not; nothing is uploaded without a player.
        assertEquals(asList(4105), messages);
        assertFalse(Game.actions().contains("mdata/userEventDataUpload"));

        BDGameSDK.signIn("u1", "token1");
        SolravikAndroidPlayer.ShowSkynetLoginView(Game.controller.get());
        Game.idle();
        MsChannelProvider.userEventDataUpload(data("1", "0", "20"));
        MsChannelProvider.userEventDataUpload(data("1", "1", "15"));
        // Sign-in adds message 1. After it, only the changed data is announced again, and that
        // data is uploaded with the player's pid.
        assertEquals(asList(4105, 1, 4105), messages);
        assertTrue(Game.logged("MSLDSDK", "action mdata/userEventDataUpload {data={\"realNameFlag\":\"1\",\"minors\":\"1\",\"age\":\"15\",\"pid\":\"BAIDU_ONLINE_token1\"}}"));
    }

    @Test
    public void messagesOneAnd4098AskForCertificationAnd4098InitsNewColorful() {
        Game.start();
        // Start asks for certification once and initializes NewColorfulApi with a null pid.
        assertEquals(asList("channelProxy/getCertification"), Game.actions());
        assertTrue(Game.logged("NewColorfulApi", "init YOUR_MSLD_APP_ID YOUR_MSLD_CHANNEL_ID null"));
        BDGameSDK.signIn("u1", "token1");
        SolravikAndroidPlayer.ShowSkynetLoginView(Game.controller.get());
        Game.idle();
        // Sign-in sends the login and then another certification request.
        assertEquals(asList("channelProxy/getCertification", "channelProxy/login", "channelProxy/getCertification"), Game.actions());
        MsldNotifyUpdata.get().post(new MsldMessage(4098, "init", null));
        // Message 4098 initializes NewColorfulApi again, now with the pid, and adds a fourth
        // action.
        assertTrue(Game.logged("NewColorfulApi", "init YOUR_MSLD_APP_ID YOUR_MSLD_CHANNEL_ID BAIDU_ONLINE_token1"));
        assertEquals(4, Game.actions().size());
    }
}
