/*
 * Base class for channel plugins. load registers the instance with the lifecycle, notify and
 * channel managers, then calls the channelLoad hook. Until a subclass overrides them, every
 * callback-based entry point fails with -11008, except init, which reports success. Message codes
 * 1 and 4098 send a certification request through the router when a channel is registered and an
 * activity is available. Application lifecycle events are forwarded to ApplicationHelper. Static
 * helpers post the SDK logout (code 4100), run account switching with a report step, and keep user
 * certification data in a shared static field that is uploaded with the player ID.
 */
package com.ms.sdk.plugin.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ms.sdk.base.event.lifecycles.IMsldLifecycles;
import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.base.IChannel;
import com.ms.sdk.plugin.channel.bean.UserEventData;
import com.ms.sdk.plugin.channel.bean.UserEventDataUpload;
import com.ms.sdk.plugin.channel.custom.report.DlogReport;
import com.ms.sdk.plugin.channel.custom.report.channel.ChannelReport;
import com.ms.sdk.plugin.channel.custom.report.channel.ChannelReportAspectJ;
import com.ms.sdk.plugin.channel.helper.ApplicationHelper;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.channel.manager.MsChannelManager;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * @Description: Channel Class
 **/
public abstract class MsChannelProvider extends MsldLifecycles
        implements IChannel, IMsldLifecycles, IMsldNotify {

    /**
     * channelLoad runs only after all three registrations, so a subclass's setup happens once this
     * instance already receives lifecycle and notify events.
     */
    public void load(Context context) {
        //Lifecycle
        MsldLifecycleListener.get().register(this);
        //Notify
        MsldNotifyListener.get().register(this);
        //channel
        MsChannelManager.get().register(this);
        channelLoad(context);
    }

    /**
     * Empty hook for subclasses; the base class needs no setup of its own.
     */
    public void channelLoad(Context context) {
    }

    @Override
    public void notify(MsldMessage msg) {
        int msgId = msg.code;
        // Every other code is ignored; for example, the 4100 logout message that this class posts
        // itself does nothing here.
        if (msgId != 1 && msgId != 4098) {
            return;
        }

        callGetCertification();
    }

    /**
     * init
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void init(Context context, Uri request, SDKRouterCallBack callBack){
        // Unlike the other entry points, the default init reports success, so callers get a
        // success even when a subclass leaves init unimplemented.
        callBack.onSuccess("channel no route matched,init success",null);
    }

    /**
     * 登录
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void login(Context context, Uri request, SDKRouterCallBack callBack) {
        // Same default as the entry points below: fail with -11008 so the caller learns that no
        // channel route handled the request.
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 支付
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void pay(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 退出登录
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void logout(Context context,Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 切换账号
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void switchAccount(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    @Override
    public Object setThirdLoginInfo(Context context, Uri request){
        // The default result is the boxed Integer 0, not null.
        return 0;
    }

    /**
     * 退出游戏
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void exit(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 显示浮标
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void showFloatView(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    @Override
    public void dismissFloatView(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    @Override
    public void dataReport(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * get channel payment
     * @param context
     * @param request
     * @return
     */
    @Override
    public String getPayMethodId(Context context, Uri request) {return null;}

    /**
     * get third payment info
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void getPaymentParam(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * Dashboard
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void showDashBoard(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }


    /**
     * get certification
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void getCertification(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }


    /**
     * show with realname
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void callCertification(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }


    /**
     * Needs both a channel registered in MsChannelManager and the subclass's consent through
     * isCallGetCertification. The request is sent through the router to
     * channelProxy/getCertification with no params and no callback. It is skipped without notice
     * when no current activity can be fetched.
     */
    private void callGetCertification() {
        IChannel iChannel = MsChannelManager.get().getIChannel();
        if (iChannel == null) {
            return;
        }
        if (!isCallGetCertification()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            SDKRouter.getInstance()
                    .action(activity, "channelProxy/getCertification", null, null);
        }
    }

    /**
     * call get certification after (Login success/Spashed)
     * @return
     */
    protected boolean isCallGetCertification() {
        // Subclasses return false to stop the automatic certification request on codes 1 and 4098.
        return true;
    }

    /**
     * gotoPrivilege
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void gotoPrivilege(Context context, Uri request, SDKRouterCallBack callBack) {
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 游戏论坛
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void gotoForum(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 查询订阅商品状态
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void querySubscription(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    /**
     * 管理订阅商品 订阅/取消订阅
     * @param context
     * @param request
     * @param callBack
     */
    @Override
    public void manageSubscription(Context context, Uri request, SDKRouterCallBack callBack){
        callBack.onFail(-11008, "no route matched", null);
    }

    //----------------Application's lifecycles----------------//

    /**
     * 注册Application的子类
     * @param clz 继承自Application的子类
     */
    public void registerApplication(final Class clz) {
        // Stores the subclass with ApplicationHelper. The app callbacks below pass only the event
        // arguments to ApplicationHelper, never the Application instance itself.
        ApplicationHelper.registerApplication(clz);
    }

    @Override
    public void appOnCreate(Application application) {
        ApplicationHelper.onCreate();
    }

    @Override
    public void appAttachBaseContext(Application application, Context base) {
        ApplicationHelper.attachBaseContext(base);
    }

    /**
     * 低内存
     * @param application
     */
    @Override
    public void appOnLowMemory(Application application) {
        ApplicationHelper.onLowMemory();
    }

    @Override
    public void appOnTrimMemory(Application application, int level) {
        ApplicationHelper.onTrimMemory(level);
    }

    @Override
    public void appOnConfigurationChanged(Application application, Configuration newConfig) {
        ApplicationHelper.onConfigurationChanged(newConfig);
    }

    //----Logout-----

    private static JoinPoint.StaticPart switchAccountJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints(){
        // The Factory records this source file name and class, so the static part built below
        // describes a method-execution join point on MsChannelProvider.
        Factory factory = new Factory("MsChannelProvider.java", MsChannelProvider.class);
        // Built once in the static initializer. It must exist before the first switchAccount call,
        // because switchAccount's makeJP reads it.
        switchAccountJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "switchAccount", "com.ms.sdk.plugin.channel.MsChannelProvider", "boolean", "isSuccess", "", "void"), 304);
    }

    /**
     * 渠道的登出功能
     */
    public static void logoutFunction(){
        //渠道退出登录
        IChannel iChannel = MsChannelManager.get().getIChannel();
        // Does nothing when no channel is registered. Otherwise it asks that channel to log out
        // with an empty Uri and a callback that ignores both outcomes, so the caller never learns
        // whether the channel logout worked.
        if (iChannel != null) {
            Context context =getActivity();
            if (context == null){
                // Falls back to the cached application context when the router returns no current
                // activity.
                context = ApplicationCache.get();
            }
            iChannel.logout(context,new Uri.Builder().build(), new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object obj) {}

                @Override
                public void onFail(int errorCode, String msg, Object obj) {}
            });

        }
    }

    /**
     SDK的登出
     */
    public static void logout(){
        // Posts code 4100 with the text logout; notify in this class ignores that code.
        MsldNotifyUpdata.get().post(new MsldMessage(4100, "logout", ""));
    }

    @ChannelReport(eventId = "switchAccount")
    public static void switchAccount(boolean isSuc) {
        // Builds a join point that carries the boxed argument and no this or target, since the
        // method is static, then runs the report advice inline. Each branch of the advice calls
        // switchAccountBody exactly once, so the logout work happens once whichever branch is
        // taken.
        JoinPoint joinPoint = Factory.makeJP(switchAccountJoinPoint, null, null, Conversions.booleanObject(isSuc));
        switchAccountAdvice(isSuc,joinPoint,ChannelReportAspectJ.aspectOf(),(ProceedingJoinPoint) joinPoint);
    }

    private static final Object switchAccountAdvice(boolean isSuc, JoinPoint joinPoint, ChannelReportAspectJ aspect, ProceedingJoinPoint proceedingJoinPoint){
        MSLog.i("MS-SDK:ChannelReportAspectJ", "reportLoginRequest: ");
        MethodSignature methodSignature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = methodSignature.getMethod();
        // Reads the ChannelReport annotation back from the reflected method. For switchAccount it
        // is present with eventId switchAccount, so the switchAccount branch is the one that runs.
        ChannelReport report = method.getAnnotation(ChannelReport.class);
        if (report == null) {
            MSLog.w("MS-SDK:ChannelReportAspectJ", "reportLoginRequest: loginReport为空???");
            switchAccountBody(isSuc,proceedingJoinPoint);
            return null;
        } else {
            // The eventId picks the report. logout sends channel_logout_call, switchAccount sends
            // channel_switch_cb with success or failed, and any other id reports nothing. Every
            // path then ends in switchAccountBody and returns null.
            if ("logout".equals(report.eventId())) {
                MSLog.d("MS-SDK:ChannelReportAspectJ", "调用了渠道登出接口，进行数据上报");
                DlogReport.report("mssdk_channel_login", "channel_logout_call", "", "");
                switchAccountBody(isSuc,proceedingJoinPoint);
                return null;
            }

            if ("switchAccount".equals(report.eventId())) {
                Object[] args = proceedingJoinPoint.getArgs();
                // args[0] is the boxed isSuc that switchAccount passed to makeJP, so it always
                // equals isSuc.
                boolean isSuccess = (boolean)args[0];
                MSLog.d("MS-SDK:ChannelReportAspectJ", "调用了渠道用户切换功能，用户切换" + (isSuccess ? "成功" : "失败") + "，进行数据上报");
                // Example: switchAccount(false) reports channel_switch_cb with the value failed,
                // then logs out the channel and the SDK.
                DlogReport.report("mssdk_channel_login", "channel_switch_cb", isSuccess ? "success" : "failed", "");
                switchAccountBody(isSuc,proceedingJoinPoint);
                return null;
            } else {
                switchAccountBody(isSuc,proceedingJoinPoint);
                return null;
            }
        }

    }

    /**
     * Both logouts run in this order: the registered channel first, then the SDK-wide 4100
     * message. The isSuc flag affects only the report, not this body.
     */
    private static final void switchAccountBody(boolean isSuc, JoinPoint joinPoint) {
        logoutFunction();
        logout();
    }


    //----------------user certification data extra upload----------------//
    public static void userEventDataUpload(UserEventData data) {
        // Null data is dropped entirely: no message, no change to the stored data and no upload.
        if (data == null) {
            return;
        }

        // Code 4105 is posted only for the first data, or when the real-name flag, minors or age
        // differ from the stored copy, so repeated identical data does not post it again. The
        // upload below still runs whenever a player ID is available.
        if (userEventData == null ||
                !userEventData.equalsRealNameFlag(data.realNameFlag) ||
                !userEventData.equalsMinors(data.minors) ||
                !userEventData.equalsAge(data.age)) {

            MsldNotifyUpdata.get().post(
                    new MsldMessage(4105, "channel certification updata", null));
        }

        // Stored before the player ID check, so getUserEventData returns the latest data even when
        // nothing is uploaded.
        userEventData = data;

        Context context = ApplicationCache.get();
        Object pid = SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null);
        // Without a player ID the upload is skipped, but the stored data and any 4105 message have
        // already taken effect.
        if (pid == null) return;

        UserEventDataUpload dataUpload = new UserEventDataUpload(data);
        dataUpload.pid = (String)pid;

        HashMap<String, Object> params = new HashMap<>();
        // The upload object carries the data plus the pid. It is sent as one JSON string under the
        // key data to the mdata/userEventDataUpload route, with no callback.
        params.put("data", MSGson.newGson().toJson(dataUpload));
        SDKRouter.getInstance().action(context,"mdata/userEventDataUpload", params, null);
    }

    public static UserEventData getUserEventData() {
        return userEventData;
    }
    /**
     * Shared by all instances and read and written only through the static methods above; null
     * until the first non-null upload.
     */
    private static UserEventData userEventData = null;

    //----------------Par Model----------------//

    public static void realSwitchAccount(JSONObject data) {
        ChannelLoginHelper.switchAccount(data, null);
    }

    public static Activity getActivity() {
        // Asks the core module for its current activity with a sync router call on the cached
        // application context. Callers above treat a null result as no activity available.
        Object obj = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getActivity", null);
        return (Activity) obj;
    }

    /**
     * default exit dialog
     * @param context
     * @param callBack
     */
    protected void realExit(final Context context, final SDKRouterCallBack callBack) {
        // Posting to the main looper lets realExit be called from any thread, because the dialog
        // has to be built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context has to be able to host a dialog, such as an activity. The user's
                // choice reaches callBack once: confirm gives success, and cancel gives -11001.
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("确认退出游戏？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onSuccess("success", "确认退出");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onFail(-11001, "cancel", "取消退出");
                            }
                        })
                        // The back key or a touch outside cancels the exit as the cancel button does.
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callBack.onFail(-11001, "cancel", "取消退出");
                            }
                        })
                        .create().show();
            }
        });
    }


    /**
     * use custom exit dialog
     */
    protected boolean isUseCustomExitDialog() { return false; }

    /**
     * relyingOnLedouPolicy
     * @return
     */
    protected int relyingOnLedouPolicy() { return 0; }


}
