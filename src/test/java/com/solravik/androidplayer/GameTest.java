/*
 * Drives the game activity through Robolectric and checks, channel by channel, what reaches Unity,
 * which SDK actions run and what BDGameSDK logs. Each test begins from a fresh Game.start() with
 * the log cleared, so Game.unity() and Game.actions() see only that test's own calls. The channel
 * starts as LD_QINGTIANZHU and is switched by writing ChannelTypeMgr's field. Calls that post work
 * to the main looper are followed by Game.idle() before results are read. Static switches pick the
 * outcomes: BDGameSDK.signIn chooses the Baidu user, sdk.paid whether a juhe charge completes, and
 * sdk.loginPageAccount what the juhe login page returns.
 */
package com.solravik.androidplayer;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Base64;

import com.baidu.gamesdk.BDGameSDK;
import com.calbedex.v2.utils.EncryptUtils;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.plugin.login.bean.MSLDAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private SolravikAndroidPlayer game;
    private SDKRouter sdk;

    @Before
    public void startGame() {
        SolravikAndroidPlayer.debugLog = true;
        game = Game.start();
        // The router singleton is read after start-up; tests push notifications, config values and
        // switches straight into it.
        sdk = SDKRouter.getInstance();
        // Drops everything logged during start-up, which is why several tests can expect an empty
        // Unity list before they act.
        ShadowLog.clear();
    }

    /**
     * Sets the field directly instead of going through Init, so no config asset is read; the
     * choice lasts until something sets it again, such as the next Game.start().
     */
    private static void channel(ChannelType type) {
        ChannelTypeMgr.getInstance().channelType = type;
    }

    /**
     * Either field can become the user name: the tests expect the phone number when it is set and
     * the playerId otherwise.
     */
    private static MSLDAccount account(String openId, String playerId, String phoneNumber) {
        MSLDAccount account = new MSLDAccount();
        account.openId = openId;
        account.playerId = playerId;
        account.phoneNumber = phoneNumber;
        return account;
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * The account is what the login page hands back; with null, the test at 215 expects no Unity
     * message. idle then runs the posted login flow.
     */
    private void juheLogin(MSLDAccount account) {
        channel(ChannelType.LD_JUHE);
        sdk.loginPageAccount = account;
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
    }

    /**
     * Uses the same order every time; the charge test varies only the channel, the login and the
     * payment switch around it.
     */
    private void charge() {
        SolravikAndroidPlayer.ShowChargeView(game, "p1", "Gems", 6f, "desc", "extra", "101");
        Game.idle();
    }

    @Test
    public void juheLoginTriesAutoLoginThenTheLoginPage() {
        // With no account both login actions are still tried, auto login first, yet nothing
        // reaches Unity.
        juheLogin(null);
        assertEquals(emptyList(), Game.unity());
        assertEquals(asList("account/autoLogin", "account/login"), Game.actions());

        // A login with a phone number reports the openId to Unity and makes the phone number the
        // user name.
        juheLogin(account("o1", "p1", "13800000000"));
        assertEquals(asList("SkynetMsgReceiver.OnLoginFinish(o1)"), Game.unity());
        assertEquals("13800000000", SolravikAndroidPlayer.GetUserName());

        ShadowLog.clear();
        juheLogin(null);
        // The auto login signs the last account in again; its message 1 makes the channel ask for certification.
        assertEquals(asList("account/autoLogin", "channelProxy/getCertification"), Game.actions());
        assertEquals(asList("SkynetMsgReceiver.OnLoginFinish(o1)"), Game.unity());
    }

    @Test
    public void channelLoginGoesThroughBaidu() {
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        assertEquals(emptyList(), Game.unity());
        // start() signed no Baidu user in, so BDGameSDK.login answers -20 and no login reaches
        // Unity; the channel proxy's login action fails with -13001.
        assertEquals("fail -13001", Game.answer("channelProxy/login", new HashMap<String, Object>()));

        BDGameSDK.signIn("u1", "token1");
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        // The reported id and the user name are "BAIDU_ONLINE_" followed by the access token, not
        // the uid "u1".
        assertEquals(asList("SkynetMsgReceiver.OnLoginFinish(BAIDU_ONLINE_token1)"), Game.unity());
        assertTrue(Game.logged("BDGameSDK", "showFloatView"));
        assertEquals("BAIDU_ONLINE_token1", SolravikAndroidPlayer.GetUserName());
    }

    @Test
    public void accountNotificationsReachUnity() {
        // Notification 1 carries the account itself; with no phone number the user name falls back
        // to the playerId.
        sdk.notifyGame(1, "login", account("o1", "p1", null));
        assertEquals("p1", SolravikAndroidPlayer.GetUserName());
        // Notification 8 carries the account in a map under "account"; now the phone number is the
        // user name.
        sdk.notifyGame(8, "label", map("account", account("o1", "p1", "13900000000")));
        assertEquals("13900000000", SolravikAndroidPlayer.GetUserName());
        sdk.notifyGame(2, "logout", null);
        assertEquals("", SolravikAndroidPlayer.GetUserName());
        // Notification 12 also ends in OnLogout, so the expected list has one message for each of
        // the four notifications, in order.
        sdk.notifyGame(12, "kicked out", null);
        assertEquals(asList("SkynetMsgReceiver.OnSwitchAccount(o1)", "SkynetMsgReceiver.OnLoginFinish(o1)",
                "SkynetMsgReceiver.OnLogout()", "SkynetMsgReceiver.OnLogout()"), Game.unity());
    }

    @Test
    public void certificationNotificationsSendOnlyStatusOneAndTwo() {
        List<String> expected = new ArrayList<>();
        // Each pair maps a notification code to the number Unity receives, e.g. {5, 1}:
        // notification 5 with limitStatus "2" gives OnLDCertificationNotify(1|2).
        int[][] codes = {{4, 2}, {5, 1}, {6, 5}, {7, 4}, {11, 3}};
        for (int[] code : codes) {
            // Status "0" is expected to be dropped, so each code yields two messages and the whole
            // run ten.
            for (String status : new String[]{"1", "2", "0"}) {
                sdk.notifyGame(code[0], "limit", map("limitStatus", status));
            }
            expected.add("SkynetMsgReceiver.OnLDCertificationNotify(" + code[1] + "|1)");
            expected.add("SkynetMsgReceiver.OnLDCertificationNotify(" + code[1] + "|2)");
        }
        assertEquals(expected, Game.unity());
    }

    @Test
    public void chargeIsRefusedBeforeLoginAndJuheChargeIsUnpaidUnlessPaid() {
        channel(ChannelType.LD_JUHE);
        charge();
        // Before any login the pay page action is never started.
        assertFalse(Game.actions().contains("PluginPay/showChargePage"));

        juheLogin(account("o1", "p1", null));
        charge();
        // Logged in but not paid, the juhe charge is expected to end in its cancel callback.
        assertTrue(Game.logged("SolravikAndroidPlayer", "charge onCancel"));

        final List<String> orders = new ArrayList<>();
        // A synchronous call, so the key is at hand before the listener that needs it is
        // registered.
        final String publicKey = (String) MSLDSDK.syncAction(game, "coreData/getPublicKey", null);
        MSLDSDK.registerNotifyListener(new MSLDNotifyListener() {
            @Override
            public void notify(int code, String message, Object data) {
                // The notification data is Base64 without line wraps and is decrypted with the
                // SDK's public key under RSA/ECB/PKCS1Padding, then prefixed with the notification
                // code.
                orders.add(code + " " + new String(EncryptUtils.decryptRSA(Base64.decode((String) data, Base64.NO_WRAP),
                        Base64.decode(publicKey, Base64.NO_WRAP), true, "RSA/ECB/PKCS1Padding")));
            }
        });
        // Set only after the listener is registered so the paid order's notification is caught;
        // the single expected order shows the earlier cancelled charge sent none.
        sdk.paid = true;
        charge();
        assertTrue(Game.logged("SolravikAndroidPlayer", "charge onComplete"));
        assertEquals(1, orders.size());
        // Expects notification code 3 and one order whose number starts with "MS" and whose
        // playerId is p1; the first argument shows the actual text when the match fails.
        assertTrue(orders.get(0), orders.get(0).matches("3 \\{\"response\":\\[\\{\"orderNo\":\"MS.+\",\"playerId\":\"p1\"}]}"));
    }

    @Test
    public void floatViewIsAskedForOnResumeAndPauseInTheChannelOnly() {
        // In the default channel pause and resume each ask once whether the float view is
        // supported, two questions in all, and no showFloatView action follows.
        Game.controller.pause().resume();
        assertEquals(2, countFloatViewQuestions());
        assertFalse(Game.actions().contains("channelProxy/showFloatView"));

        channel(ChannelType.LD_JUHE);
        Game.controller.pause().resume();
        // The log is not cleared after 300, so a count still at 2 means the juhe channel asked
        // nothing new.
        assertEquals(2, countFloatViewQuestions());
    }

    /**
     * Counts exact matches only, so the same question with other parameters is not counted.
     */
    private static int countFloatViewQuestions() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSLDSDK")) {
            count += item.msg.equals("syncAction channelProxy/isSupport {key=floatView}") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void userCenterOpensOnlyForJuhe() {
        game.ShowUserCenter();
        assertFalse(Game.actions().contains("account/userCenter"));

        channel(ChannelType.LD_JUHE);
        game.ShowUserCenter();
        // The juhe user center is tried before login and logs its failure line; after the login at
        // 325 it logs its success line.
        assertTrue(Game.logged("SolravikAndroidPlayer", "显示用户中心失败"));
        juheLogin(account("o1", "p1", null));
        game.ShowUserCenter();
        assertTrue(Game.logged("SolravikAndroidPlayer", "显示用户中心成功"));
    }

    @Test
    public void apkUpdateFailureAndAlertWindowTellUnityOnTheirButtons() throws Exception {
        game.CheckApkUpdate();
        Game.idle();
        // Dialog tracking starts empty in each test, so null shows that an update check with no
        // versionCode in the config opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With versionCode 2 in the config the check is expected to open a dialog, whose positive
        // button is clicked next.
        sdk.config.put("versionCode", 2);
        game.CheckApkUpdate();
        Game.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();

        game.ShowAlertWindow("title", "content", "yes", "no");
        AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("title", shadowOf(window).getTitle());
        window.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        // Unity is expected to get exactly these two messages from the two clicks, in this order.
        assertEquals(asList("Manager.OnAlertClick()", "ClientAPP.OnAlertClick(Alert)"), Game.unity());
    }

    @Test
    public void exitFinishesAtOnceForJuheAndAsksBaiduInTheChannel() {
        // Cleared first so the non-null check at 356 proves this exit call set it; the listener is
        // never fired here, so Unity gets nothing.
        BDGameSDK.exitListener = null;
        SolravikAndroidPlayer.ExitApp(game);
        Game.idle();
        assertTrue(Game.logged("BDGameSDK", "gameExit"));
        assertTrue(BDGameSDK.exitListener != null);
        assertEquals(emptyList(), Game.unity());

        channel(ChannelType.LD_JUHE);
        SolravikAndroidPlayer.ExitApp(game);
        // No idle is needed: the juhe exit reports to Unity during the call.
        assertEquals(asList("SkynetMsgReceiver.OnExitFinish()"), Game.unity());
    }

    @Test
    public void certificationViewResendsTheLastNotice() {
        channel(ChannelType.LD_JUHE);
        game.ShowLDCertificationView();
        assertEquals(emptyList(), Game.unity());
        sdk.notifyGame(5, "limit", map("limitStatus", "2"));
        game.ShowLDCertificationView();
        // Once a notice has arrived, the view call sends the same notice again, giving it twice.
        assertEquals(asList("SkynetMsgReceiver.OnLDCertificationNotify(1|2)", "SkynetMsgReceiver.OnLDCertificationNotify(1|2)"),
                Game.unity());

        // Baidu offers neither certification call.
        channel(ChannelType.LD_QINGTIANZHU);
        game.ShowLDCertificationView();
        game.CheckCertification();
        // The count stays at the two juhe messages: in LD_QINGTIANZHU neither call adds one.
        assertEquals(2, Game.unity().size());
        assertFalse(Game.actions().contains("channelProxy/callCertification"));
    }

    @Test
    public void installApkOpensTheInstaller() {
        SolravikAndroidPlayer.InstallApk(game, "/sdcard/update.apk");
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void storageFiguresAreWholeMegabytes() {
        // ShadowStatFs counts blocks of 4096 bytes; true reads the external directory, false the
        // root. Root: 1000000 blocks are 4096000000 bytes, 3906 MB rounded down; 250000 available
        // blocks give 976 MB.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 256);
        assertEquals(3906, SolravikAndroidPlayer.totalSpace(false));
        assertEquals(976, SolravikAndroidPlayer.freeSpace(false));
        // Busy comes from used bytes, not from the rounded figures: 750000 blocks are 3072000000
        // bytes, 2929 MB, while 3906 - 976 would be 2930.
        assertEquals(2929, SolravikAndroidPlayer.busySpace(false));
        assertEquals(4, SolravikAndroidPlayer.totalSpace(true));
        // Free follows the available count (256 blocks, 1 MB) rather than the free count (512
        // blocks, 2 MB); 1024 blocks give 4 MB total and 3 MB busy.
        assertEquals(1, SolravikAndroidPlayer.freeSpace(true));
        assertEquals(3, SolravikAndroidPlayer.busySpace(true));
    }

    @Test
    public void packageStringJoinsTheInstalledPackages() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(game.getPackageManager()).installPackage(other);
        String packages = game.getPackageString("");
        // The list is expected to hold the game's own package as well as the one installed here.
        assertTrue(packages.contains("com.solravik.sjh.dk"));
        assertTrue(packages.contains("com.example.other"));
    }

    @Test
    public void uploadDataReportsByOptCodeAndChannel() {
        channel(ChannelType.LD_JUHE);
        for (int optCode : new int[]{0, 1, 3, 2}) {
            // The juhe calls differ only in the opt code, sent in the order 0, 1, 3, 2; the last
            // call below repeats opt code 0 in the other channel.
            game.uploadData("name", "r1", "s1", "server", "5", "10", "1", "", optCode);
        }
        channel(ChannelType.LD_QINGTIANZHU);
        game.uploadData("name", "r1", "s1", "server", "5", "10", "1", "", 0);
        List<String> actions = Game.actions();
        // Only the last three actions are compared, so the actions from earlier opt codes are not
        // pinned down.
        assertEquals(asList("dlog/enterCompletedFlow", "dlog/playerExpFlow", "dlog/enterCompletedFlow"),
                actions.subList(actions.size() - 3, actions.size()));
        // The level argument "5" is expected to appear as AfterLevel in the logged parameters.
        assertTrue(Game.logged("MSLDSDK", "dlog/playerExpFlow {AfterLevel=5}"));
    }

    @Test
    public void logoutAndUserCenterSupportFollowTheChannel() {
        // Both answers swap with the channel: logout is supported in the default channel, the user
        // center only in juhe.
        assertTrue(game.IsSupportLogout());
        assertFalse(game.IsSupportUserCenter());
        channel(ChannelType.LD_JUHE);
        assertFalse(game.IsSupportLogout());
        assertTrue(game.IsSupportUserCenter());
    }

    @Test
    public void logoutReachesUnityInBothChannels() {
        juheLogin(account("o1", "p1", null));
        game.Logout("p1");
        // Index 0 is the login's OnLoginFinish(o1), so the logout message comes second.
        assertEquals("SkynetMsgReceiver.OnLogout()", Game.unity().get(1));

        channel(ChannelType.LD_QINGTIANZHU);
        BDGameSDK.signIn("u1", "token1");
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        game.Logout("p1");
        Game.idle();
        // BDGameSDK.logout logs the uid before it clears the uid and token.
        assertTrue(Game.logged("BDGameSDK", "logout u1"));
        // The log is not cleared between the two halves, so index 2 holds the Baidu login's
        // message and index 3 this logout.
        assertEquals("SkynetMsgReceiver.OnLogout()", Game.unity().get(3));
        assertEquals("", SolravikAndroidPlayer.GetUserName());
    }
}
