/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which only a Unity build ships:
 * the current activity, and UnitySendMessage written as one log line (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i("Unity", obj + "." + method + "(" + arg + ")");
    }
}
