/*
 * Empty subclass that exposes UnityPlayerNativeActivity under this package.
 */
package com.solravik.androidplayer;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
