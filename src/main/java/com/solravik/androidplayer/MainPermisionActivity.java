/*
 * Launch activity that loads the channel settings and then works out which runtime permissions to
 * request before handing over to the game screen. On the isYYB channel, a second instance passes
 * its intent to MSLDSDK and closes instead of repeating the flow. setRequestPermissionsOnStart
 * must run before requestDangerPermissions: the first builds dangerPermissionList, and the second
 * keeps the entries that are not yet granted in curPermissionList. It then either asks the system
 * or starts the game at once. The result callback starts the game whatever the user granted.
 */
package com.solravik.androidplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ms.sdk.api.MSLDSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start-up screen that reads the channel and asks for runtime permissions, then opens
 * SolravikAndroidPlayer and finishes itself.
 */
public class MainPermisionActivity  extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Links onRequestPermissionsResult to the request made in requestDangerPermissions; results
     * that carry any other code are ignored.
     */
    private final int REQUEST_PERMISSION_CODE = 9999;

    private List<String> dangerPermissionList = new ArrayList<>();
    /**
     * Static, so it outlives one instance and lets onCreate tell the first instance on the isYYB
     * channel from a later one.
     */
    protected static Activity mActivity = null;
    private List<String> curPermissionList = new ArrayList<>();
    private List<String> extraPermissionList = new ArrayList<>();


    private void setRequestPermissionsOnStart() {

        // Both lists are cleared first so that a repeated call does not build up duplicates.
        dangerPermissionList.clear();
        extraPermissionList.clear();
        dangerPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        dangerPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        dangerPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        dangerPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dangerPermissionList.add(Manifest.permission.GET_ACCOUNTS);
        extraPermissionList.add(Manifest.permission.READ_CALENDAR);
        extraPermissionList.add(Manifest.permission.WRITE_CALENDAR);
        extraPermissionList.add(Manifest.permission.READ_SMS);
        extraPermissionList.add(Manifest.permission.SEND_SMS);
        extraPermissionList.add(Manifest.permission.READ_CONTACTS);
        extraPermissionList.add(Manifest.permission.BLUETOOTH);
        extraPermissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        extraPermissionList.add(Manifest.permission.RECEIVE_SMS);
        // An extra permission joins the request list only if the manifest declares it. For
        // example, declaring only SEND_SMS among the extras gives six permissions to check.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> requestList = Arrays.asList(packageInfo.requestedPermissions);
            for (int i = 0; i < extraPermissionList.size(); i++) {
                try {
                    String permission = extraPermissionList.get(i);
                    if (requestList.contains(permission)) {
                        dangerPermissionList.add(permission);
                        Log.i("权限处理", "分包时额外声明了权限，需要将权限加入到申请列表:" + permission);
                    }
                } catch (Exception ex) {

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void requestDangerPermissions() {
        // Below API 23, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startGameMain();
            return;
        }
        curPermissionList.clear();
        for (int i = 0; i < dangerPermissionList.size(); i++) {
            boolean granted = checkHavePermission(dangerPermissionList.get(i));
            if (!granted) {
                curPermissionList.add(dangerPermissionList.get(i));
            }
        }
        // When everything is already granted, no system dialog appears and the game starts
        // directly.
        if (curPermissionList.size() > 0) {
            try {
                String[] curPermissionArray = curPermissionList.toArray(new String[curPermissionList.size()]);
                if (curPermissionArray != null && curPermissionArray.length > 0) {
                    ActivityCompat.requestPermissions(this, curPermissionArray, REQUEST_PERMISSION_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startGameMain();
        }
    }


    private boolean checkHavePermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("游戏权限申请", "准备处理权限");
        //获取渠道类型
        ChannelTypeMgr.getInstance().Init(this);
        if(ChannelTypeMgr.getInstance().isYYB())
        {
            // An earlier, different instance is still recorded: the intent goes to the SDK and
            // this one closes. If that call throws, execution falls through to the normal
            // permission flow.
            if (mActivity != null && !mActivity.equals(this)) {
                try {// 防御性代码
                    MSLDSDK.Act.onNewIntent(this,getIntent());
                    Log.v("MSLDSDK", "MSLDSDK.Act.onNewIntent...");
                    finish();
                    return;
                } catch (Exception ex) {
                    Log.e("MSLDSDK", "MSLDSDK.Act.onNewIntent->Ex");
                }
            } else {
                mActivity = this;
            }
        }
        setRequestPermissionsOnStart();
        requestDangerPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_PERMISSION_CODE == requestCode) {
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    // An entry is removed only if it was requested, grantResults matches
                    // permissions in length and the entry was granted. Afterwards the list holds
                    // the refused ones.
                    if (curPermissionList.contains(permissions[i]) && grantResults != null && grantResults.length == permissions.length && PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                        Log.i("游戏权限申请回调", "同意了权限：" + permissions[i]);
                        curPermissionList.remove(permissions[i]);
                    }
                }
            }
            startGameMain();
        }
    }
    private AlertDialog mPermissionDialog;
    /**
     * Builds the dialog once and reuses it; the positive button finishes this activity and the
     * negative one starts the game.
     */
    private void showPermissionDialog(){
     if (mPermissionDialog == null){
         mPermissionDialog = new AlertDialog.Builder(this)
                 .setMessage("游戏权限获取不足，可能无法正常运行！")
                 .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         finish();
                     }
                 })
                 .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         startGameMain();
                     }
                 })
                 .create();
     }
     mPermissionDialog.show();
    }
    public void startGameMain()
    {
        Intent intent = new Intent(this,SolravikAndroidPlayer.class);
        startActivity(intent);
        // Finishing right after startActivity drops this screen from the back stack, so Back from
        // the game does not return here.
        finish();
    }
}
