/*
 * Stand-in for the publisher SDK's WeChat sign-in entry screen (a sign-in service, not rebuilt): it
 * logs what reaches it.
 */
package com.ms.sdk.plugin.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(getClass().getSimpleName(), "onCreate " + savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(getClass().getSimpleName(), "onNewIntent " + intent);
    }

    public void onReq(BaseReq req) {
        Log.i(getClass().getSimpleName(), "onReq " + req.getType());
    }

    public void onResp(BaseResp resp) {
        Log.i(getClass().getSimpleName(), "onResp " + resp.getType() + " " + resp.errCode);
    }
}
