/*
 * Stand-in for the publisher SDK's WeChat share entry screen (not rebuilt): it logs what reaches
 * it, as YSDKWXEntryActivity does.
 */
package com.ms.sdk.plugin.wechat.wxapi;

public class ShareWXEntryActivity extends YSDKWXEntryActivity {
}
