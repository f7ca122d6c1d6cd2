package com.solravik.androidplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

/**
 * A one-button prompt whose button tells Unity through UnitySendMessage(objName, method, "").
 */
public class alert {
    private final Activity activity;

    public alert(Activity activity) {
        this.activity = activity;
    }

    // The dialog is built on the UI thread, so this may be called from any thread.
    public void showAlert(final String title, final String message, final String objName, final String method) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                UnityPlayer.UnitySendMessage(objName, method, "");
                            }
                        }).show();
            }
        });
    }
}
