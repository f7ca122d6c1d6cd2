/*
 * Stand-in for the publisher SDK's router: the SDK, its account and its billing service cannot be
 * had here. It holds the one route table behind MSLDSDK.action/syncAction and SDKRouter, reads the
 * SDK config asset (msld/config/msSdkConfig.json), keeps the signed-in account, hands channelProxy
 * routes to the registered channel plug-in and notifies the game. Sign-in answers with the account
 * that the run puts in loginPageAccount, else cancelled; billing answers unpaid unless a test's own
 * call sets paid. Orders go to the game encrypted with a key pair made here, standing for the
 * publisher server's.
 */
package com.ms.sdk.base.router.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.annotation.Route;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.plugin.channel.base.IChannel;
import com.ms.sdk.plugin.channel.manager.MsChannelManager;
import com.ms.sdk.plugin.login.bean.MSLDAccount;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKRouter implements IMsldNotify {

    private static final String TAG = "MSLDSDK";

    /**
     * The code of a sign-in, page or payment that the user cancelled.
     */
    public static final int CANCELLED = -11001;

    private static final int KEY_BITS = 1024;

    private static SDKRouter instance;

    /**
     * The SDK config asset; a run may change it.
     */
    public final JSONObject config;

    /**
     * The account that the login page signs in; null: the user cancels it.
     */
    public MSLDAccount loginPageAccount;

    /**
     * Billing stays unpaid unless a test's own call sets this.
     */
    public boolean paid;

    public final Map<String, IProvider> providers = new HashMap<>();
    public final List<MSLDNotifyListener> gameListeners = new CopyOnWriteArrayList<>();
    public Activity activity;

    private final Application application;
    private final KeyPair serverKeys;
    private MSLDAccount account;
    private MSLDAccount lastAccount;
    private int orderCount;

    private static final SDKRouterCallBack NO_ANSWER = new SDKRouterCallBack() {
        @Override
        public void onSuccess(String msg, Object obj) {
        }

        @Override
        public void onFail(int errorCode, String msg, Object obj) {
        }
    };

    private SDKRouter(Application application) throws Exception {
        this.application = application;
        InputStream in = application.getAssets().open("msld/config/msSdkConfig.json");
        config = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_BITS);
        serverKeys = generator.generateKeyPair();
    }

    public static SDKRouter getInstance() {
        return instance;
    }

    /**
     * The SDK starts with the app: it loads every listed provider, keyed by its route path.
     */
    public static void start(Application application) {
        MsldLifecycleListener.get().listeners.clear();
        MsldNotifyListener.get().listeners.clear();
        ApplicationCache.application = application;
        try {
            instance = new SDKRouter(application);
        } catch (Exception e) {
            throw new IllegalStateException("SDK config unreadable", e);
        }
        MsldNotifyListener.get().register(instance);
        for (IProvider provider : ServiceLoader.load(IProvider.class, IProvider.class.getClassLoader())) {
            instance.providers.put(provider.getClass().getAnnotation(Route.class).path(), provider);
            provider.load(application);
        }
    }

    /**
     * Inits the registered channel; its success is the SDK's, announced with message 4098.
     */
    public void initSDK(Activity activity, final SDKRouterCallBack callBack) {
        IChannel channel = MsChannelManager.get().getIChannel();
        SDKRouterCallBack done = new Then(callBack) {
            @Override
            public void onSuccess(String msg, Object obj) {
                MsldNotifyUpdata.get().post(new MsldMessage(4098, "init success", null));
                callBack.onSuccess(msg, obj);
            }
        };
        if (channel == null) {
            done.onSuccess("init success", null);
        } else {
            channel.init(activity, Uri.EMPTY, done);
        }
    }

    public void action(Context context, String path, HashMap<String, Object> params, SDKRouterCallBack callBack) {
        MSLog.i(TAG, "action " + path + " " + params);
        SDKRouterCallBack answer = callBack != null ? callBack : NO_ANSWER;
        HashMap<String, Object> query = params != null ? params : new HashMap<String, Object>();
        if (path.startsWith("channelProxy/")) {
            channelAction(context, path.substring("channelProxy/".length()), query, answer);
        } else if (path.startsWith("dlog/") || path.equals("mdata/userEventDataUpload")) {
            answer.onSuccess(path, null);
        } else if (path.equals("account/autoLogin") && lastAccount != null) {
            answer.onSuccess(path, signIn(lastAccount));
        } else if (path.equals("account/login") && loginPageAccount != null) {
            answer.onSuccess(path, signIn(loginPageAccount));
        } else if (path.equals("account/userCenter") && account != null) {
            answer.onSuccess(path, account);
        } else if (path.startsWith("account/")) {
            answer.onFail(CANCELLED, "cancel", null);
        } else if (path.equals("PluginPay/showChargePage")) {
            String orderNo = newOrderNo();
            if (paid) {
                sendOrder(orderNo, query.get("playerId"));
                answer.onSuccess(path, orderNo);
            } else {
                answer.onFail(CANCELLED, "cancel", orderNo);
            }
        } else if (path.equals("update/update")) {
            long required = config.optLong("versionCode");
            if (required > versionCode()) {
                answer.onFail(-16001, "version " + required + " required", null);
            } else {
                answer.onSuccess(path, null);
            }
        } else if (path.equals("directAccount/logout")) {
            signOut();
            answer.onSuccess(path, null);
        } else {
            answer.onFail(-11008, "no route matched", null);
        }
    }

    public Object syncAction(Context context, String path, HashMap<String, Object> params) {
        MSLog.d(TAG, "syncAction " + path + " " + params);
        switch (path) {
            case "coreData/getAppID":
                return config.optString("appId");
            case "coreData/getChannelID":
                return config.optString("channelId");
            case "coreData/getWxAppID":
                return config.optString("wxAppId");
            case "coreData/getChannelSdkParam":
                return config.optJSONObject("channelSdkParam").toString();
            case "coreData/getDeviceID":
                return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            case "coreData/getActivity":
                return activity;
            case "coreData/getPublicKey":
                return Base64.encodeToString(serverKeys.getPublic().getEncoded(), Base64.NO_WRAP);
            case "login/getPlayerId":
                return account != null ? account.playerId : null;
            case "channelProxy/isSupport":
                return isSupport((String) params.get("key"));
            default:
                return null;
        }
    }

    /**
     * Message 4100 is the SDK-wide logout.
     */
    @Override
    public void notify(MsldMessage msg) {
        if (msg.code == 4100) {
            signOut();
        }
    }

    /**
     * Tells the game, as the SDK or the publisher's server would.
     */
    public void notifyGame(int code, String message, Object data) {
        for (MSLDNotifyListener listener : gameListeners) {
            listener.notify(code, message, data);
        }
    }

    /**
     * Signs in the account that the publisher's server makes for a channel's login data.
     */
    public MSLDAccount signInChannel(JSONObject loginData) {
        JSONObject custom = loginData.optJSONObject("custom");
        MSLDAccount channelAccount = new MSLDAccount();
        channelAccount.openId = loginData.optString("loginType") + "_"
                + (custom != null ? custom.optString("accessToken") : "");
        channelAccount.playerId = channelAccount.openId;
        return signIn(channelAccount);
    }

    private MSLDAccount signIn(MSLDAccount signedIn) {
        account = signedIn;
        lastAccount = signedIn;
        MsldNotifyUpdata.get().post(new MsldMessage(1, "login success", signedIn));
        return signedIn;
    }

    private void signOut() {
        account = null;
        notifyGame(2, "logout", null);
    }

    private void channelAction(final Context context, String method, final HashMap<String, Object> params,
                               final SDKRouterCallBack callBack) {
        final IChannel channel = MsChannelManager.get().getIChannel();
        if (channel == null) {
            callBack.onFail(-11008, "no route matched", null);
        } else if (method.equals("login")) {
            channel.login(context, toUri(params), new Then(callBack) {
                @Override
                public void onSuccess(String msg, Object obj) {
                    callBack.onSuccess(msg, signInChannel((JSONObject) obj));
                }
            });
        } else if (method.equals("pay")) {
            final String orderNo = newOrderNo();
            params.put("orderNo", orderNo);
            channel.getPaymentParam(context, toUri(params), new Then(callBack) {
                @Override
                public void onSuccess(String msg, Object obj) {
                    channel.pay(context, toUri(params), new Then(callBack) {
                        @Override
                        public void onSuccess(String msg, Object obj) {
                            sendOrder(orderNo, params.get("playerId"));
                            callBack.onSuccess(msg, obj);
                        }
                    });
                }
            });
        } else if (method.equals("logout")) {
            channel.logout(context, toUri(params), new Then(callBack) {
                @Override
                public void onSuccess(String msg, Object obj) {
                    signOut();
                    callBack.onSuccess(msg, obj);
                }
            });
        } else {
            try {
                IChannel.class.getMethod(method, Context.class, Uri.class, SDKRouterCallBack.class)
                        .invoke(channel, context, toUri(params), callBack);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                callBack.onFail(-11008, "no route matched", null);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    /**
     * A feature is supported when the channel's own class declares its IChannel method.
     */
    private boolean isSupport(String key) {
        IChannel channel = MsChannelManager.get().getIChannel();
        String method = "floatView".equals(key) ? "showFloatView" : "report".equals(key) ? "dataReport" : key;
        try {
            return channel != null
                    && channel.getClass().getDeclaredMethod(method, Context.class, Uri.class, SDKRouterCallBack.class) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Uri toUri(Map<String, Object> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build();
    }

    private synchronized String newOrderNo() {
        return "MS" + System.currentTimeMillis() + "_" + (++orderCount);
    }

    /**
     * Pushes a paid order to the game as notification 3: its JSON encrypted with the private key,
     * block by block, in Base64.
     */
    private void sendOrder(String orderNo, Object playerId) {
        try {
            JSONObject order = new JSONObject().put("orderNo", orderNo).put("playerId", playerId);
            byte[] data = new JSONObject().put("response", new JSONArray().put(order)).toString().getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, serverKeys.getPrivate());
            int blockSize = KEY_BITS / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
                out.write(block, 0, block.length);
            }
            notifyGame(3, "pay success", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException("order encryption", e);
        }
    }

    private long versionCode() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hands a failure on to the next callback; the success is the caller's to handle.
     */
    private abstract static class Then implements SDKRouterCallBack {
        private final SDKRouterCallBack next;

        Then(SDKRouterCallBack next) {
            this.next = next;
        }

        @Override
        public void onFail(int errorCode, String msg, Object obj) {
            next.onFail(errorCode, msg, obj);
        }
    }
}
