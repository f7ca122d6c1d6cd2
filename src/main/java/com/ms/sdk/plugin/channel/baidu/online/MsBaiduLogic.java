/*
 * Adapts the router's channel calls (init, login, pay, logout, exit, payment parameters and
 * activity lifecycle) onto the Baidu game SDK, turning its result codes into SDKRouterCallBack
 * successes and failures. One lazily created instance holds the Application, the current Activity
 * and the app credentials. setApplication must run before initSDK, and onCreate before initSDK,
 * onResume or onPause, because those read what they store. The initSDK, login, pay, exit and
 * logout calls are posted to a main-looper handler, so their callbacks fire after the method has
 * returned. Login also registers account-switch and session-invalid listeners that lead to
 * MsChannelProvider.logout.
 */
package com.ms.sdk.plugin.channel.baidu.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.idsky.lingdo.utilities.basic.utils.ContextUtil;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.permission.request.PermissionManager;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MsBaiduLogic {

    private static final String TAG = "MS-SDK:MsBaiduLogic";

    private static MsBaiduLogic instance;

    /**
     * Creates the instance on first use without synchronization; the provider fetches it for every
     * call, so all fields below are shared across calls.
     */
    static MsBaiduLogic getInstance() {
        if(instance == null){
            instance = new MsBaiduLogic();
        }
        return instance;
    }

    private static final String SDK_VERSION = "4.3.1";
    /**
     * Static, and cleared inside the posted login runnable, so initSDK fetches announcement info
     * only when init completes before any login has run.
     */
    private static boolean isFirstLogin = true;
    private MsBaiduLogic(){
        MSLog.i(TAG, "channelSDK_baidu_.version" + " ==> " + SDK_VERSION);
    }


    private Application application;
    /**
     * Filled by initChannelParam; they keep their defaults (0 and null) when parsing fails with a
     * JSONException, since that exception is only printed.
     */
    private int AppID;
    private String AppKey;

    private Activity activity;
    private Handler mainhandler;

    private ActivityAnalytics mActivityAnalytics;
    private ActivityAdPage mActivityAdPage;

    /**
     * onApplicationCreate
     * @param application
     */
    void setApplication(Application application){
        // Must run before initSDK, which reads this Application to look up the channel parameters.
        this.application = application;
        BDGameSDK.initApplication(application);
    }

    /**
     * Stores the activity that initSDK and loginSuccess use. The analytics and ad-page helpers
     * created here are driven by onResume and onPause, so those need this to have run first.
     */
    void onCreate(final Activity activity) {
        this.activity = activity;

        mActivityAnalytics = new ActivityAnalytics(activity);
        mActivityAdPage = new ActivityAdPage(activity, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
                MSLog.d(TAG,"pause->onClose");
            }
        });
    }

    /**
     * Created on first use so that posted SDK calls run on the UI thread whatever thread the
     * caller is on.
     */
    private Handler mainHandler(){
        if (mainhandler == null) {
            mainhandler = new Handler(Looper.getMainLooper());
        }
        return mainhandler;
    }

    private void initChannelParam(final Context context){
        // Reads the channel parameter JSON synchronously through the router; the code expects an
        // int "AppID" and a string "AppKey".
        String channelParam = (String) SDKRouter.getInstance().syncAction(context, "coreData/getChannelSdkParam", null);
        try {
            JSONObject paramObj = new JSONObject(channelParam);
            AppID = paramObj.getInt("AppID");
            AppKey = paramObj.getString("AppKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MSLog.d(TAG, "channelParam AppID:"+AppID);
    }

    /**
     * Channel initSDK
     * @param callBack
     */
    void initSDK(final SDKRouterCallBack callBack) {
        // Runs the whole init on the main thread. Any exception thrown while building the settings
        // or calling init is reported as -12001.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {

                try{
                    initChannelParam(application);

                    BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
                    bdGameSDKSetting.setAppID(AppID);
                    bdGameSDKSetting.setAppKey(AppKey);
                    bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
                    // 横竖屏幕切换
                    if (ContextUtil.isLandScape(activity)) {
                        bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
                    }else{
                        bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
                    }

                    BDGameSDK.init(activity,bdGameSDKSetting, new IResponse<Void>() {
                        public void onResponse(int resultCode, String resultDesc, Void
                                extraData) {
                            // Code 0 means success; any other code is reported as -12001 with the
                            // SDK's description appended.
                            if (resultCode != 0) {
                                callBack.onFail(-12001, "channel init fail: " + resultDesc,null);
                            } else {
                                if(isFirstLogin){
                                    BDGameSDK.getAnnouncementInfo(activity);
                                }
                                callBack.onSuccess("channel init suc ", null);

                            }
                        }
                    });

                }catch(Exception e){
                    callBack.onFail(-12001, "channel init fail exception: " + e.getMessage(),null);
                }
                MSLog.i(TAG, "INIT.YSDK.SDK");
            }
        });
    }

    /**
     * Channel login
     * @param context
     * @param data
     * @param callBack
     */
    void login(final Context context, Uri data, final SDKRouterCallBack callBack) {
        // Each run starts the login flow and then registers both listeners again. Those listeners
        // route to MsChannelProvider.logout, not to this login's callback.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.login((Activity) context, new IResponse<Void>() {

                    @Override
                    public void onResponse(int resultCode, String resultDesc,
                                           Void extraData) {
                        MSLog.d(TAG,"onResponse resultCode:"+resultCode);
                        // -20 becomes -13001, 0 builds the login payload, and any other code
                        // becomes -14003.
                        switch (resultCode) {

                            case -20:
                                callBack.onFail(-13001, "\u7528\u6237\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5", null);
                                break;
                            case 0:
                                loginSuccess(callBack);
                                break;
                            default:
                                callBack.onFail(-14003, "\u767b\u9646\u5931\u8d25", null);
                                break;
                        }

                    }
                });
                isFirstLogin = false;
                //监听悬浮窗上的切换账号，添加方法
                BDGameSDK.setSuspendWindowChangeAccountListener((Activity) context, new IResponse<Void>() {

                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        MSLog.d(TAG,"---onResponse:"+resultCode);
                        // Any result other than -20 from the floating-window account switch logs
                        // the user out of the channel layer; -20 leaves the session as it is.
                        if(-20 != resultCode){
                            MsChannelProvider.logout();
                        }
                    }
                });
                //监听账号在其他设备登陆
                BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        // Only result code 0 from the session-invalid listener triggers logout.
                        if(resultCode==0){
                            MSLog.d(TAG,"setSessionInvalidListener resultCode:"+resultCode);
                            MsChannelProvider.logout();
                        }
                    }
                });
            }
        });
    }

    /**
     * login success callback
     * @param callBack
     */
    private void loginSuccess(SDKRouterCallBack callBack){
        // Builds {"loginType":"BAIDU_ONLINE","custom":{"accessToken":...}} and shows the floating
        // window on the activity stored by onCreate. onSuccess is called even if a JSONException
        // interrupts this, possibly with a partly filled object.
        JSONObject data = new JSONObject();
        JSONObject custom = new JSONObject();
        try{
            MSLog.d(TAG,"showFloatView --");
            custom.put("accessToken",BDGameSDK.getLoginAccessToken());
            data.put("loginType", "BAIDU_ONLINE");
            data.put("custom", custom);
            BDGameSDK.showFloatView(activity);

        }catch (JSONException e){
            e.printStackTrace();
        }
        callBack.onSuccess("OK", data);
    }

    /**
     * Channel pay
     * @param context
     * @param data
     * @param callBack
     */

    void pay(final Context context, final Uri data, final SDKRouterCallBack callBack) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order fields come from the Uri query: pay_product_name, pay_price (a decimal
                    // amount converted to cents below) and orderNo.
                    String productName = StringUtils.getVaildString(data.getQueryParameter("pay_product_name"));
                    String productPrice = data.getQueryParameter("pay_price");

                    String orderId = StringUtils.getVaildString(data.getQueryParameter("orderNo"));

                    PayOrderInfo orderInfo = new PayOrderInfo();
                    orderInfo.setCooperatorOrderSerial(orderId);
                    orderInfo.setProductName(productName);
                    orderInfo.setTotalPriceCent(getValidPrice(productPrice));
                    // The order number is sent both as the cooperator serial and as the extra
                    // info, and the Baidu login uid is attached as the CP uid.
                    orderInfo.setExtInfo(orderId);
                    orderInfo.setCpUid(BDGameSDK.getLoginUid());
                    BDGameSDK.pay((Activity) context, orderInfo, null, new IResponse<PayOrderInfo>(){

                        @Override
                        public void onResponse(int resultCode, String resultDesc, PayOrderInfo payResult) {
                            MSLog.d(TAG,"pay->resultDesc:" + resultDesc + "--resultCode:" +resultCode);

                            // 0 and -32 both resolve with the order number, -30 maps to -15006 and
                            // -31 to -15008; any other code invokes no callback.
                            switch(resultCode) {
                                case 0:
                                    callBack.onSuccess("OK", orderId);
                                    break;
                                case -30:
                                    callBack.onFail(-15006, "Payment cancelled", "Payment cancelled");
                                    break;
                                case -31:
                                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                                    break;
                                case -32:
                                    // result not yet known, reported as success
                                    callBack.onSuccess("OK", orderId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }catch(Exception e){
                    // Exceptions while reading the Uri or building the order, such as a null data
                    // Uri, report the same -15008 as a failed payment.
                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                }
            }
        });
    }

    /**
     * Converts a decimal price string to cents by parsing it as a float, multiplying by 100 and
     * rounding. For example, "6.00" gives 600 and "0.1" gives 10; an empty string or unparsable
     * text yields 0.
     */
    private static long getValidPrice(String price){
        long intPrice = 0;
        if(TextUtils.isEmpty(price)){
            return intPrice;
        }
        try{
            float pPrice =  Float.parseFloat(price) ;
            intPrice = Math.round(pPrice*100);
        }catch(Exception e){
            e.printStackTrace();
        }
        return intPrice;
    }

    /**
     * Channel exit
     * @param context
     * @param cb
     */
    void exit( final Context context, final SDKRouterCallBack cb) {
        // The callback fires only when the SDK reports the exit through onGameExit; a null cb is
        // tolerated.
        mainHandler().post(new Runnable() {

            @Override
            public void run() {
                BDGameSDK.gameExit((Activity) context, new OnGameExitListener() {
                    @Override
                    public void onGameExit() {
                        if (cb != null)
                            cb.onSuccess("OK", new Object());
                    }
                });
            }
        });
    }

    /**
     * get PaymentParam
     * @param activity
     * @param data
     * @param callBack
     */
    void getPaymentParam(final Context activity, final Uri data, final SDKRouterCallBack callBack) {
        // Runs synchronously on the caller's thread and always succeeds with the tag
        // "BAIDU_ONLINE" and {"uid": ...}; if putting the uid throws, the object is passed empty.
        JSONObject paramValue = new JSONObject();
        try {
            paramValue.put("uid", BDGameSDK.getLoginUid());
        } catch (Exception e) {
        }
        callBack.onSuccess("BAIDU_ONLINE", paramValue);
    }

    void onResume(final Context activity){
        MSLog.d(TAG,"onResume");

        // Forwards the resume to the SDK and to the helpers created in onCreate.
        BDGameSDK.onResume((Activity) activity);
        mActivityAnalytics.onResume();
        mActivityAdPage.onResume();
    }

    void onPause(final Context activity){
        MSLog.d(TAG,"onPause");

        BDGameSDK.onPause((Activity)activity);
        mActivityAdPage.onPause();
        mActivityAnalytics.onPause();
    }

    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Permission results go to the shared PermissionManager, not to the Baidu SDK.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Logs out of the SDK and schedules closing the floating window one second later on the main
     * handler. The callback reports success right away, before the window closes; a null callBack
     * is tolerated.
     */
    void logout(final Activity activity, final SDKRouterCallBack callBack) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    BDGameSDK.logout();
                    MSLog.d(TAG, "closeFloatView--");
                    mainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BDGameSDK.closeFloatView(activity);
                        }
                    }, 1000);
                    if (callBack != null) {
                        callBack.onSuccess("ok",new Object());
                    }
                } catch (Exception e) {
                    MSLog.e(TAG, "Exception");
                    if (callBack != null) {
                        callBack.onFail(-11001, "logout exception", new Object());
                    }
                }
            }
        });

    }

    /**
     * upload real name info
     * @param realNameStatus
     * @param age
     */
    private void uploadRealNameInfo(int realNameStatus, int age) {
        // Status 0 sends only realNameFlag "0". Any other status sends flag "1" with the age, and
        // minors "0" only for status 2; for example, status 1 with age 15 gives minors "1".
        UserEventData realNameData = new UserEventData();
        if(realNameStatus == 0) {
            MSLog.i(TAG, "upload real name info, isRealName: false");
            realNameData.realNameFlag = "0";
        } else {
            MSLog.i(TAG, "upload real name info, isRealName: true");
            realNameData.realNameFlag = "1";
            realNameData.age = String.valueOf(age);
            realNameData.minors = (realNameStatus == 2) ? "0" : "1";   // 2: adult
        }
        MsChannelProvider.userEventDataUpload(realNameData);
    }
}
