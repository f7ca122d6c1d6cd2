package com.solravik.androidplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and reads what it logged.
 */
public class Game {

    /**
     * The launcher, its permission request answered, then the game from the launcher's own intent.
     */
    public static SolravikAndroidPlayer start() {
        BDGameSDK.paid = false;
        BDGameSDK.signIn(null, null);
        MainPermisionActivity launcher = Robolectric.buildActivity(MainPermisionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        SolravikAndroidPlayer game = Robolectric.buildActivity(SolravikAndroidPlayer.class, intent).setup().get();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The messages that reached Unity, as "object.method(argument)".
     */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
