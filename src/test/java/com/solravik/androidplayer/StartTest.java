/*
 * Checks start-up: the application's own initialisation, how ChannelTypeMgr reads the channel and
 * the YYB flag from the customConfig.json asset, and how MainPermisionActivity asks for
 * permissions before opening SolravikAndroidPlayer. Permission tests grant permissions on the
 * shared application first and then build a launcher, whose request and started intents are read
 * back through its shadow with Game.opened. Config cases are fed through a temporary asset archive
 * from Game.assets. The YYB case uses a launcher subclass with that archive and checks the static
 * mActivity field across two launches.
 */
package com.solravik.androidplayer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric's application for this test; grants made on it apply to every launcher built
     * afterwards in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The start, named in the README: the launcher asks for the manifest's permissions and opens the
     * game, whose SDK init runs through the Baidu channel.
     */
    @Test
    public void launcherOpensTheGame() {
        SolravikAndroidPlayer game = Game.start();
        // The channel comes from the project's config asset here; the juhe default needs a config
        // that does not pick LD_QINGTIANZHU.
        assertEquals(ChannelType.LD_QINGTIANZHU, ChannelTypeMgr.getInstance().getChannelType());
        assertEquals(asList(READ_PHONE_STATE, ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, GET_ACCOUNTS),
                asList(shadowOf(Game.launcher).getLastRequestedPermission().requestedPermissions));
        assertTrue(Game.launcher.isFinishing());
        assertEquals(SolravikAndroidPlayer.class.getName(), game.getIntent().getComponent().getClassName());
        assertSame(game, UnityPlayer.currentActivity);
        // BDGameSDK.init answers success only for a non-zero appID and a non-empty key, so this
        // line shows which values the game passed.
        assertTrue(Game.logged("BDGameSDK", "init 10000001 YOUR_BAIDU_APP_KEY"));
        assertTrue(Game.logged("NewColorfulApi", "init YOUR_MSLD_APP_ID YOUR_MSLD_CHANNEL_ID"));
        // initResult is set: a login is no longer dropped.
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        Game.idle();
        assertTrue(Game.actions().contains("channelProxy/login"));
    }

    @Test
    public void appStartReachesMultiDexTheSdkChannelAndYunva() {
        // No activity is launched; these lines come from the application start Robolectric runs
        // before each test.
        assertTrue(Game.logged("MultiDex", "install done"));
        assertTrue(Game.logged("BDGameSDK", "initApplication com.solravik.androidplayer.SolraVikApplication"));
        assertTrue(Game.logged("YvLoginInit", "YOUR_YUNVA_APP_ID"));
    }

    @Test
    public void channelComesFromTheConfig() throws Exception {
        // Each row is config text, expected channel and YYB flag. Only a numeric loginType 2 gives
        // LD_QINGTIANZHU, and YYB is true only with a numeric isYYB 1 in that channel; the string
        // "2", loginType 1 or 3 and a missing config give LD_JUHE.
        String[][] cases = {
                {"{\"loginType\":2,\"isYYB\":1}", "LD_QINGTIANZHU", "true"},
                {"{\"loginType\":2,\"isYYB\":\"1\"}", "LD_QINGTIANZHU", "false"},
                {"{\"loginType\":1,\"isYYB\":1}", "LD_JUHE", "false"},
                {"{\"loginType\":3}", "LD_JUHE", "false"},
                {"{\"loginType\":\"2\"}", "LD_JUHE", "false"},
                {null, "LD_JUHE", "false"},
        };
        for (String[] config : cases) {
            final AssetManager assets = Game.assets(config[0]);
            // Only getAssets is overridden, so Init is expected to read the config through it
            // alone.
            ChannelTypeMgr.getInstance().Init(new Activity() {
                @Override
                public AssetManager getAssets() {
                    return assets;
                }
            });
            // The config text is the failure message, naming the row that broke.
            assertEquals(config[0], config[1], ChannelTypeMgr.getInstance().getChannelType().name());
            assertEquals(config[0], Boolean.parseBoolean(config[2]), ChannelTypeMgr.getInstance().isYYB());
        }
    }

    @Test
    public void launcherAsksOnlyForMissingPermissionsAndOpensTheGameEvenWhenRefused() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, GET_ACCOUNTS);
        MainPermisionActivity launcher = Robolectric.buildActivity(MainPermisionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // Only the three permissions not yet granted are requested; the game is not opened while
        // the request is pending.
        assertEquals(asList(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asList(request.requestedPermissions));
        assertNull(Game.opened(launcher));

        // Every answer is -1, a refusal, yet the game is still opened and the launcher finishes.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals(SolravikAndroidPlayer.class.getName(), Game.opened(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainPermisionActivity allHeld = Robolectric.buildActivity(MainPermisionActivity.class).setup().get();
        // With all permissions held no request is made and the game opens at once.
        assertNull(shadowOf(allHeld).getLastRequestedPermission());
        assertEquals(SolravikAndroidPlayer.class.getName(), Game.opened(allHeld).getComponent().getClassName());
    }

    @Test
    public void extraPermissionIsAskedOnlyWhenTheManifestDeclaresIt() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Rewrites the package's declared permissions for this test only; READ_CALENDAR becomes
        // declared, WRITE_CALENDAR does not.
        info.requestedPermissions = new String[]{READ_PHONE_STATE, READ_CALENDAR};
        MainPermisionActivity launcher = Robolectric.buildActivity(MainPermisionActivity.class).setup().get();
        String[] requested = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertTrue(asList(requested).contains(READ_CALENDAR));
        assertFalse(asList(requested).contains(WRITE_CALENDAR));
    }

    /**
     * A launcher whose assets always hold a config selecting LD_QINGTIANZHU with YYB on.
     */
    public static class YybLauncher extends MainPermisionActivity {
        @Override
        public AssetManager getAssets() {
            try {
                return Game.assets("{\"loginType\":2,\"isYYB\":1}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void yybSecondLaunchHandsItsIntentOnAndCloses() {
        // The field is static, so it is cleared to keep a launcher from an earlier test from
        // counting as the first.
        MainPermisionActivity.mActivity = null;
        MainPermisionActivity first = Robolectric.buildActivity(YybLauncher.class).setup().get();
        MainPermisionActivity second = Robolectric.buildActivity(YybLauncher.class).setup().get();
        // The second launch closes without asking for permissions or opening the game, while the
        // first stays open and remains the stored instance.
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertNull(Game.opened(second));
        assertFalse(first.isFinishing());
        assertSame(first, MainPermisionActivity.mActivity);
    }
}
