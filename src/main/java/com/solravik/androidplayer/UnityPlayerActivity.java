package com.solravik.androidplayer;

/**
 * Empty subclass; all behaviour comes from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
