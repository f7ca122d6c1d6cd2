package com.solravik.androidplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.core.callback.MSLDCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and reads what it logged.
 */
public class Game {

    public static MainPermisionActivity launcher;
    public static ActivityController<SolravikAndroidPlayer> controller;

    /**
     * The launcher, its permission request granted, then the game from the launcher's own intent.
     */
    public static SolravikAndroidPlayer start() {
        BDGameSDK.paid = false;
        BDGameSDK.signIn(null, null);
        launcher = Robolectric.buildActivity(MainPermisionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        controller = Robolectric.buildActivity(SolravikAndroidPlayer.class, opened(launcher)).setup();
        idle();
        return controller.get();
    }

    /**
     * The activity intent that the launcher started, past the permission request's own intent.
     */
    public static Intent opened(Activity launcher) {
        Intent intent;
        do {
            intent = shadowOf(launcher).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The messages that reached Unity, as "object.method(argument)".
     */
    public static List<String> unity() {
        return logs("Unity", "");
    }

    /**
     * The paths of the SDK actions, in order.
     */
    public static List<String> actions() {
        List<String> paths = new ArrayList<>();
        for (String line : logs("MSLDSDK", "action ")) {
            paths.add(line.split(" ")[1]);
        }
        return paths;
    }

    public static boolean logged(String tag, String text) {
        return !logs(tag, text).isEmpty();
    }

    private static List<String> logs(String tag, String start) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(start)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * The SDK's answer to an action of the game: "ok <result>" or "fail <code>".
     */
    public static String answer(String path, HashMap<String, Object> params) {
        final String[] answer = {"none"};
        MSLDSDK.action(controller.get(), path, params, new MSLDCallback() {
            @Override
            public void onSuccess(String action, Object result) {
                answer[0] = "ok " + result;
            }

            @Override
            public void onFail(int code, String message, Object extra) {
                answer[0] = "fail " + code;
            }
        });
        idle();
        return answer[0];
    }

    /**
     * Assets that hold customConfig.json with this text, or no config when it is null.
     */
    public static AssetManager assets(String customConfig) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry(customConfig == null ? "assets/other.json" : "assets/msld/config/customConfig.json"));
        out.write(String.valueOf(customConfig).getBytes("UTF-8"));
        out.close();
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(zip.getPath());
        return assets;
    }
}
