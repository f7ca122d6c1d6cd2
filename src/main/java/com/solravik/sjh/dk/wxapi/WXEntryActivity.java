/*
 * Translucent activity that receives WeChat callbacks and relays them to plugin entry activities
 * that the system never starts itself. onCreate creates each target by reflection, attaches this
 * activity as its base context and copies its mMainThread and mInstrumentation fields. It then
 * replays onCreate on the targets and registers with the WeChat API. The WeChat SDK is reached
 * only through reflection and a dynamic IWXAPIEventHandler proxy, whose onReq and onResp calls are
 * forwarded to the stored targets before this activity finishes. Reflection failures are logged,
 * and the affected target or step is skipped.
 */
package com.solravik.sjh.dk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WXEntryActivity  extends Activity {

    private static final String TAG = "MS-SDK:WXEntryActivity";

    public static final String CLASS_PACKAGE = "com.ms.sdk.plugin.wechat.wxapi";

    /**
     * Maps each target class to its instance; it is filled by initTargetEntryActivityRuntime and
     * read by every relay method.
     */
    public Map<Class,Object> targetEntryActivityMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme must come before super.onCreate to apply to the window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        initTargetEntryActivityRuntime();

        // The targets are created first, so that each of them gets this onCreate.
        reflectTargetEntryActivityOnCreate(savedInstanceState);

        // This runs last because its handleIntent callbacks relay to the targets in
        // targetEntryActivityMap, which must already be filled.
        registerWxApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reflectTargetEntryActivityOnNewIntent(intent);
    }

    private void reflectTargetEntryActivityOnCreate(Bundle savedInstanceState){
        for(Map.Entry<Class,Object> item:targetEntryActivityMap.entrySet()){
            try {
                Class targetEntryClass = item.getKey();
                Object targetEntryObject = item.getValue();
                // Because getMethod searches superclasses, a target without its own onCreate still
                // gets Activity's protected one, which is why setAccessible is needed.
                Method targetEntryMethod = getMethod(targetEntryClass,"onCreate",new Class[]{Bundle.class});
                targetEntryMethod.setAccessible(true);
                targetEntryMethod.invoke(targetEntryObject,savedInstanceState);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the targets' onNewIntent is relayed; handleIntent is not called again here.
     */
    private void reflectTargetEntryActivityOnNewIntent(Intent intent){
        for(Map.Entry<Class,Object> item:targetEntryActivityMap.entrySet()){
            try {
                Class targetEntryClass = item.getKey();
                Object targetEntryObject = item.getValue();
                Method targetEntryMethod = getMethod(targetEntryClass,"onNewIntent",new Class[]{Intent.class});
                targetEntryMethod.setAccessible(true);
                targetEntryMethod.invoke(targetEntryObject,intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initTargetEntryActivityRuntime(){
        Set<String> classes = this.getEntryActivity();
        if(classes != null){
            for(String clz:classes) {
                try{
                    // newInstance needs a no-argument constructor; a missing class or a failed
                    // constructor skips this target.
                    Class<?> targetEntryClass = Class.forName(clz);
                    Object targetEntryObject = targetEntryClass.newInstance();

                    Method attachBaseContext = getMethod(targetEntryClass,"attachBaseContext",new Class[]{Context.class});
                    attachBaseContext.setAccessible(true);
                    // The target uses this activity as its Context, so its resource and service
                    // lookups go through this activity.
                    attachBaseContext.invoke(targetEntryObject,this);

                    // 把本 Activity 的运行时字段复制给目标 Activity
                    Class clazzThis = getClass();
                    // getField walks up to Activity to find these fields. If it returns null,
                    // setAccessible throws and the target is skipped.
                    Field mMainThreadThis = getField(clazzThis,"mMainThread");
                    mMainThreadThis.setAccessible(true);
                    Field mInstrumentationThis =  getField(clazzThis,"mInstrumentation");
                    mInstrumentationThis.setAccessible(true);
                    Field mMainThread = getField(targetEntryClass,"mMainThread");
                    mMainThread.setAccessible(true);
                    mMainThread.set(targetEntryObject,mMainThreadThis.get(this));
                    Field mInstrumentation =  getField(targetEntryClass,"mInstrumentation");
                    mInstrumentation.setAccessible(true);
                    mInstrumentation.set(targetEntryObject,mInstrumentationThis.get(this));

                    MSLog.d(TAG,"tagetEntryActivity:"+targetEntryClass.getName());
                    // Reached only when every step above succeeded, so a half-prepared target is
                    // never stored.
                    targetEntryActivityMap.put(targetEntryClass,targetEntryObject);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        MSLog.d(TAG,"tagetEntryActivity-size:"+targetEntryActivityMap.size());
    }

    private Set<String> getEntryActivity(){
        Set<String> classes = new HashSet<>();
        // A HashSet keeps no order, so the order in which the two targets are called is
        // unspecified.
        classes.add(CLASS_PACKAGE+".YSDKWXEntryActivity");
        classes.add(CLASS_PACKAGE+".ShareWXEntryActivity");
        return classes;
    }

    private void registerWxApp(){
        // The app id comes from the SDK router first, and the WX_APP_ID key in the ysdkconf.ini
        // asset is read only when that is empty. With neither, nothing is registered and
        // handleIntent is not called.
        String wxAppId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(),
                "coreData/getWxAppID",null);
        MSLog.d(TAG,"通过msSdkConfig获取wxAppId:"+wxAppId);
        if (TextUtils.isEmpty(wxAppId)) {
            wxAppId = getWxAppIdFromYsdkconf(this,"ysdkconf.ini","WX_APP_ID","");
            MSLog.d(TAG,"通过msSdkConfig获取wxAppId:"+wxAppId);
        }
        if (!TextUtils.isEmpty(wxAppId)) {
            try{
                Class wXAPIFactory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                Method createWXAPI = wXAPIFactory.getMethod("createWXAPI", Context.class, String.class);
                Object iwxapiObj = createWXAPI.invoke(null, this, wxAppId);
                // getMethods includes inherited public methods. Matching is by name only, so an
                // overload with other parameters throws on invoke and is just logged.
                Method[] methods = iwxapiObj.getClass().getMethods();
                for (Method m : methods) {
                    try{
                        // The API's methods are declared on a non-public class.
                        m.setAccessible(true);
                        if (m.getName().equals("registerApp")) {
                            m.invoke(iwxapiObj, wxAppId);
                        }
                        if (m.getName().equals("handleIntent")) {
                            Class eventHandlerClass = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPIEventHandler");
                            WXAPIEventHandlerProxy proxy = new WXAPIEventHandlerProxy();
                            // The handler interface is implemented at runtime, so no WeChat type
                            // appears in this class's code; its calls arrive in
                            // WXAPIEventHandlerProxy.invoke.
                            Object proxyObj = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{eventHandlerClass}, proxy);
                            m.invoke(iwxapiObj, getIntent(), proxyObj);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the single BaseResp argument to each target's onResp and then finishes this activity,
     * even if some targets failed.
     */
    private void reflectResp(Object[] args){
        for (Map.Entry<Class, Object> item : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryClass = item.getKey();
                Object targetEntryObject = item.getValue();
                Method targetEntryMethod = getMethod(targetEntryClass, "onResp", new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseResp")});
                targetEntryMethod.setAccessible(true);
                targetEntryMethod.invoke(targetEntryObject, args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }

    /**
     * Same relay as reflectResp, but for requests through onReq(BaseReq).
     */
    private void reflectReq(Object[] args){
        for (Map.Entry<Class, Object> item : targetEntryActivityMap.entrySet()) {
            try {
                Class targetEntryClass = item.getKey();
                Object targetEntryObject = item.getValue();
                Method targetEntryMethod = getMethod(targetEntryClass, "onReq", new Class[]{Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq")});
                targetEntryMethod.setAccessible(true);
                targetEntryMethod.invoke(targetEntryObject, args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }

    public class WXAPIEventHandlerProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            MSLog.d(TAG,"WXAPIEventHandlerProxy:" + method.getName());
            if (method.getName().equals("onReq")) {
                reflectReq(args);
            } else if (method.getName().equals("onResp")) {
                reflectResp(args);
            }
            // Method names other than onReq and onResp are only logged.
            return null;
        }
    }

    /**
     * Returns the trimmed value, or an empty string when the context is null, the asset cannot be
     * read, or the key is absent or empty. The stream is closed in finally.
     */
    private String getWxAppIdFromYsdkconf(Context context,String filename,String key,String defaultvalue) {
        if (context == null) {
            return "";
        }

        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(filename);
            Properties pr = new Properties();
            pr.load(is);

            String value = pr.getProperty(key, "");
            if (value == null || value.length() == 0) {
                return "";
            }

            return value.trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }

    /**
     * Tries declared methods of any visibility first, then public inherited ones, then recurses
     * into the superclass. It returns null once a class with no superclass has been searched, and
     * callers then fail on setAccessible and skip that target.
     */
    public static Method getMethod(Class<?> cls,String methodName,Class[] paramtypes) throws Exception{
        Method method = null;
        try {
            method = cls.getDeclaredMethod(methodName,paramtypes);
        }catch (NoSuchMethodException e){
            try {
                method = cls.getMethod(methodName, paramtypes);
            }catch (NoSuchMethodException e1){
                if(cls.getSuperclass()==null){
                    return null;
                }else{
                    method = getMethod(cls.getSuperclass(),methodName,paramtypes);
                }
            }
        }
        return method;
    }

    /**
     * Matches declared fields by exact name up the class chain and returns null when no class
     * declares one.
     */
    public Field getField(Class cls, String fieldName) {
        Field field = null;
        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                if (fieldName.equals(f.getName())) {
                    field = f;
                    break;
                }
            }
            if(field==null&&cls.getSuperclass()!=null) {
                return getField(cls.getSuperclass(),fieldName);
            }

        } catch (Exception e) {
        }
        return field;
    }
}
