/*
 * Bridges a Unity game to MSLDSDK account, payment, real-name certification and data-report
 * services on Android. The activity forwards every lifecycle event to MSLDSDK.Act, starts the SDK
 * in onCreate and receives asynchronous SDK events through notifyListener, which relays them to
 * the Unity object SkynetMsgReceiver via UnitySendMessage. Public methods branch on
 * ChannelTypeMgr's channel type: LD_JUHE calls account, PluginPay and dlog actions directly, while
 * LD_QINGTIANZHU first queries channelProxy/isSupport and then runs a channelProxy action. Static
 * fields shared by all paths record init and login success, the account label and the last
 * certification notice; ShowChargeView does nothing until a login has succeeded.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.calbedex.v2.odr.internal.Base64;
import com.calbedex.v2.utils.EncryptUtils;
import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDNotifyListener;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.plugin.login.bean.MSLDAccount;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolravikAndroidPlayer extends com.unity3d.player.UnityPlayerNativeActivity 
{
	private static String TAG = "SolravikAndroidPlayer";
	/**
	 * Single switch for both this class's own Log helper and MSLDSDK.setDebugEnable in onCreate,
	 * so SDK debug output and helper logging are turned on or off together.
	 */
	protected static boolean debugLog = false;
	/**
	 * Text returned by GetUserName: the account's phone number when it is non-empty, otherwise its
	 * playerId; empty after a logout notification.
	 */
	protected static String account_info_label = "";
	/**
	 * Set only by the initSDK callback; ShowSkynetLoginView returns immediately while this is
	 * false, so a login cannot start before the SDK reports a successful init.
	 */
	private static boolean initResult = false;
	/**
	 * True after any successful login path or notify code 1; cleared when a login is started, by
	 * notify codes 2 and 12, and in onCreate. ShowChargeView requires it.
	 */
	private static boolean loginResult = false;
	/**
	 * Holds the last certification notice as "<prefix>|<limitStatus>", where the prefix 1 to 5
	 * depends on the notify code. Empty means no notice has arrived yet, which
	 * ShowLDCertificationView checks before resending.
	 */
	protected static String LastLDCertificationInfo = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before any other MSLDSDK call in this method so the SDK uses the debug setting
		// from its first call.
		MSLDSDK.setDebugEnable(debugLog);
		
		Log("MSLDSDK准备onCreate");
		MSLDSDK.Act.onCreate(this,savedInstanceState);
		
		
		// Static fields outlive the activity within one process, so they are reset here; otherwise
		// a recreated activity would still report an earlier init or login.
		initResult = false;
		loginResult = false;
		LastLDCertificationInfo = "";

		// The listener is registered before initSDK is called, so the same listener object
		// receives every notification the SDK sends afterwards.
		MSLDSDK.registerNotifyListener(notifyListener);
		Log("MSLDSDK准备initSDK");
		// The callback only records the outcome in initResult; nothing is sent to Unity, so the
		// game learns of a failed init only when ShowSkynetLoginView silently does nothing.
		MSLDSDK.initSDK(this, new MSLDCallback() {
			@Override
			public void onSuccess(String action, Object result) {
				initResult = true;
				Log("MSLDSDK初始化成功");
			}
			@Override
			public void onFail(int code, String message, Object extra) {
				initResult = false;
				Log("MSLDSDK初始化失败");
			}
		});
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	MSLDSDK.Act.onSaveInstanceState(this,outState);
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);     
        MSLDSDK.Act.onNewIntent(this,intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MSLDSDK.Act.onActivityResult(this,requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		 MSLDSDK.Act.onRestart(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		MSLDSDK.Act.onStart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MSLDSDK.Act.onResume(this);
		// Re-shows the channel float view on each resume; it only acts for LD_QINGTIANZHU and only
		// when that channel reports the feature as supported.
		ShowChannelFloatView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MSLDSDK.Act.onPause(this);
		// Pairs with ShowChannelFloatView in onResume, so the float view is hidden whenever the
		// activity is not in the foreground.
		HideChannelFloatView();
	}
	@Override
	protected void onStop() {
		super.onStop();
		MSLDSDK.Act.onStop(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MSLDSDK.Act.onDestroy(this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MSLDSDK.Act.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
	}
	
	/**
	 * Handles SDK notifications by integer code; the cases are not in numeric order, and codes
	 * without a case are ignored. Each case casts data to the type that code carries, so a
	 * mismatched payload throws ClassCastException.
	 */
	private MSLDNotifyListener notifyListener = new MSLDNotifyListener() {

		public void notify(int code, String message, Object data) {
			switch (code) {
				case 1: // 登录成功
				{
					// Sends OnSwitchAccount and then OnLoginFinish, both with the openId, so Unity
					// receives the account change before the login completion.
					MSLDAccount account = (MSLDAccount)data;
					UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnSwitchAccount",account.openId);
					loginResult = true;

					// Same label rule used on every login path: a non-empty phone number wins,
					// otherwise playerId. For example, phoneNumber "" with playerId "p42" gives
					// the label "p42".
					if (account.phoneNumber != null && !account.phoneNumber.isEmpty()) {
						account_info_label = account.phoneNumber;
					} else {
						account_info_label = account.playerId;
					}
					
					UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLoginFinish",account.openId);
					break;
				}
				case 2: // 注销账号
				{
					loginResult = false;
					account_info_label = "";
					UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLogout","");
					break;
				}

				// Cases 4, 5, 6, 7 and 11 share one pattern: read limitStatus from the map, store
				// it with a code-specific prefix, and forward it to Unity only when it is "1" or
				// "2".
				case 4:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					String limitStatus = (String)resultMap.get("limitStatus");
					// Stored even when limitStatus is neither "1" nor "2", so a later
					// ShowLDCertificationView failure can still resend this value.
					LastLDCertificationInfo = "2|" + limitStatus;
					if ("1".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					} else if ("2".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}


					break;
				}
				case 5:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					String limitStatus = (String)resultMap.get("limitStatus");
					// Code 5 uses prefix 1; for example, limitStatus "2" stores and sends "1|2".
					LastLDCertificationInfo = "1|" + limitStatus;
					if ("1".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					} else if ("2".equals(limitStatus)) {
						Log.e(TAG,"弹出认证提示界面");
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}
					break;
				}
				// Only refreshes the account label from the map's "account" entry; loginResult is
				// not changed and nothing is sent to Unity.
				case 8:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					MSLDAccount account = (MSLDAccount)resultMap.get("account");
					if (account.phoneNumber != null && !account.phoneNumber.isEmpty()) {
						account_info_label = account.phoneNumber;
					} else {
						account_info_label = account.playerId;
					}
					break;
				}

				case 11:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					String limitStatus = (String)resultMap.get("limitStatus");
					// Prefix mapping by notify code: 5 gives 1, 4 gives 2, 11 gives 3, 7 gives 4
					// and 6 gives 5.
					LastLDCertificationInfo = "3|" + limitStatus;
					if ("1".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					} else if ("2".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}
					break;
				}
				case 7:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					String limitStatus = (String)resultMap.get("limitStatus");
					// For example, code 7 with limitStatus "1" stores and sends "4|1".
					LastLDCertificationInfo = "4|" + limitStatus;
					if ("1".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					} else if ("2".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}
					break;
				}
				case 6:
				{
					HashMap<String,Object> resultMap = (HashMap<String,Object>)data;
					String limitStatus = (String)resultMap.get("limitStatus");
					LastLDCertificationInfo = "5|" + limitStatus;
					if ("1".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					} else if ("2".equals(limitStatus)) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}
					break;
				}
				case 3: // 用公钥解密下发的订单数据
				{
					// The public key comes from the SDK router as a Base64 text; a null result
					// becomes the empty string before decoding.
					Object objPublicKey = SDKRouter.getInstance().syncAction(UnityPlayer.currentActivity,"coreData/getPublicKey",null);
					String publicKey = objPublicKey != null ? (String)objPublicKey : "";
					byte[] bytesKey = publicKey.getBytes();
					// Both the payload and the key are Base64-decoded without line wrapping before
					// RSA/ECB/PKCS1Padding decryption; the key is used in its decoded binary form.
					byte[] binaryData = Base64.decode(data.toString(),Base64.NO_WRAP);
					byte[] decryptedData = EncryptUtils.decryptRSA(binaryData,Base64.decode(bytesKey,Base64.NO_WRAP),true,"RSA/ECB/PKCS1Padding");
					String sDecryptedData = new String(decryptedData);
					// Only JSONException is caught, so a decoding or decryption failure in the
					// lines above propagates out of notify.
					try
					{
						JSONObject jsonsAllResult = new JSONObject(sDecryptedData);
						// Expects a top-level object with a "response" array whose entries each
						// carry the string fields orderNo and playerId; getString throws if either
						// is absent.
						JSONArray jsonsResponseArray = jsonsAllResult.getJSONArray("response");
				        for (int i = 0; i < jsonsResponseArray.length(); i++) {
				            JSONObject jsonObject = (JSONObject) jsonsResponseArray.get(i);
				            String orderNo = jsonObject.getString("orderNo");
				            String uid = jsonObject.getString("playerId");

				        }
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					break;
				}
				case 12:
				{
					// Code 12 clears the same login state as code 2 and sends the same OnLogout
					// message.
					loginResult = false;
					MSLDAccount account = (MSLDAccount)data;
					account_info_label = "";
					UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLogout","");
					break;
				}

			}
		}
	};

	/**
	 * Does nothing; the SDK is initialised in onCreate.
	 */
	public static void InitSDK(Activity activity)
	{
		
	}

	// 展示SKYNET自己的登录面板
	public static void ShowSkynetLoginView(Activity activity) 
	{
		// Without a successful init the call returns without any message to Unity.
		if(!initResult) return;


		Log("ShowSkynetLoginView");
		// Cleared before the asynchronous login, so ShowChargeView stays blocked until the login
		// succeeds.
		loginResult = false;
		// The SDK actions are posted to the main looper so they run on the UI thread no matter
		// which thread calls this method.
		new Handler(Looper.getMainLooper()).post(new Runnable() {  
			@Override
			public void run() {
				if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
					// Tries a silent autoLogin first; only if that fails does it open the
					// interactive login, and a failure there is ignored.
					MSLDSDK.action(UnityPlayer.currentActivity, "account/autoLogin", new HashMap<String,Object>(), new MSLDCallback<MSLDAccount>() {
						@Override
						public void onSuccess(String action, MSLDAccount result) {
							loginResult = true;
							Log("自动登录成功："+result.openId);
							if (result.phoneNumber != null && !result.phoneNumber.isEmpty()) {
								account_info_label = result.phoneNumber;
							} else {
								account_info_label = result.playerId;
							}
							UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLoginFinish",result.openId);
						}
						@Override
						public void onFail(int code, String message, Object extra) {
							Log("自动登录失败，开始拉起登录面板:code"+code+";msg:"+message);
							MSLDSDK.action(UnityPlayer.currentActivity, "account/login", new HashMap<String,Object>(), new MSLDCallback<MSLDAccount>() {
								@Override
								public void onSuccess(String action, MSLDAccount userInfo) {
									loginResult = true;
									if (userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty()) {
										account_info_label = userInfo.phoneNumber;
									} else {
										account_info_label = userInfo.playerId;
									}

									Log.e(TAG, "用户登录成功：" + userInfo.openId);
									UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLoginFinish",userInfo.openId);
								}
								@Override
								public void onFail(int code, String message, Object extra) {

								}
							});
						}
					});
				} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
					Log("qingtainzhu");
					HashMap<String,Object> isSupportParams = new HashMap<>();
					isSupportParams.put("key","login");
					// Rule shared by every isSupport check in this file: it returns only when the
					// result is non-null and false, so a null result is treated as supported. A
					// non-Boolean result makes the cast throw.
					Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
					if (null != supportResult && !((boolean)supportResult)) {
						return;
					}

					MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/login", new HashMap<String,Object>(), new MSLDCallback() {
						@Override
						public void onSuccess(String action, Object result) {
							Log("擎天柱登录成功");
							loginResult = true;
							MSLDAccount account = (MSLDAccount)result;
							if (account.phoneNumber != null && !account.phoneNumber.isEmpty()) {
								account_info_label = account.phoneNumber;
							} else {
								account_info_label = account.playerId;
							}
							UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLoginFinish",account.openId);
							// After the channel login succeeds the float view is shown at once,
							// rather than waiting for the next onResume.
							ShowChannelFloatView();
						}
						
						@Override
						public void onFail(int code, String msg, Object extra) {
							Log("擎天柱登录失败");
							
						}
					});
				}
			}
		});
	}
	/**
	 * Static so it can be called from the static login callback as well as from onResume; it acts
	 * only for LD_QINGTIANZHU and runs on the calling thread.
	 */
	public static void ShowChannelFloatView()
	{
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			Log("擎天柱显示悬浮窗");
			HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","floatView");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}

			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/showFloatView", new HashMap<String,Object>(), new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					Log("擎天柱悬浮窗成功显示");
				}

				@Override
				public void onFail(int code, String msg, Object extra) {
					Log("擎天柱悬浮窗显示失败");
				}
			});
		}		
	}
	/**
	 * Mirror of ShowChannelFloatView using channelProxy/dismissFloatView; both outcomes of the
	 * call are ignored.
	 */
	public void HideChannelFloatView()
	{		
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","floatView");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}

			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dismissFloatView", new HashMap<String,Object>(), new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {
					
				}
			});
		}
	}

	public static String GetUserName()
	{    	
		return account_info_label;
	}

	// 展示SKYNET自己的用户中心面板
	public void ShowUserCenter()
	{
		// Runs on the UI thread and only for LD_JUHE, which matches IsSupportUserCenter returning
		// true only for that channel.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
					MSLDSDK.action(SolravikAndroidPlayer.this, "account/userCenter", new HashMap<String,Object>(), new MSLDCallback() {
	                    @Override
	                    public void onSuccess(String action, Object result) {
	                    	Log("显示用户中心成功:"+action);
	                    }

	                    @Override
	                    public void onFail(int code, String message, Object data) {
	                    	Log("显示用户中心失败:"+message);
	                    }
	                });
				}
			}
		});
	}

	// 展示SKYNET自己的支付面板
	// productName: 充值的商品名
	// price: 充值金额
	// desc: 商品描述
	// extraInfo: 透传参数
	// serverId: 游戏的区服ID
	public static void ShowChargeView(Activity activity, String playerId,String productName, float price,String desc,String extraInfo,String serverId) 
	{
		// Logged before the login check, so the request shows in the debug log even when it is
		// dropped.
		Log("productName: "+productName+" price: "+price+" desc: "+desc+" extraInfo: "+extraInfo+" serverId: "+serverId);

		// Charges are silently dropped until a login has set loginResult.
		if(!loginResult) return;
		Log("ShowChargeView");
		final HashMap<String,Object> map = new HashMap<>();
		
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
			map.put("playerId",playerId);
			map.put("pay_product_des", productName);
			map.put("subject", productName);
			// Float is converted with string concatenation, so a price of 6 becomes "6.0".
			map.put("pay_price", price + "");
			map.put("attach", extraInfo);
			// JSON built by concatenation: serverId "s1" and productName "Gold" give
			// {"serverID":"s1", "productName":"Gold"}.
			String playerExtend = "{\"serverID\":\"" + serverId + "\", \"productName\":\"" + productName + "\"}";
			map.put("playerExtend", playerExtend);
			Log.i(TAG,"juhe charge");

			// Only the LD_JUHE charge is posted to the main looper; the LD_QINGTIANZHU charge
			// below runs on the calling thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MSLDSDK.action(UnityPlayer.currentActivity, "PluginPay/showChargePage", map, new MSLDPayCallback() {
						@Override
						public void onComplete() {
							Log.i(TAG, "charge onComplete");
						}
						@Override
						public void onCancel() {
							Log.i(TAG, "charge onCancel");
						}
						@Override
						public void onFail(int code, String message) {
							Log.i(TAG, "charge onFail:"+message);
						}
					});
				}
			});
		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			final HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","pay");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}

			map.clear();
			map.put("playerId",playerId);
			// The LD_QINGTIANZHU payload has one extra key, pay_product_name, on top of the
			// LD_JUHE fields.
			map.put("pay_product_name", productName);
			map.put("pay_product_des", productName);
			map.put("subject", productName);
			map.put("pay_price", price + "");
			map.put("attach", extraInfo);
			String playerExtend = "{\"serverID\":\"" + serverId + "\", \"productName\":\"" + productName + "\"}";
			map.put("playerExtend", playerExtend);
			Log.i(TAG,"qingtainzhu charge");
			// The outcome is only logged; no message reaches Unity for success or failure.
			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/pay", map, new MSLDCallback() {

				@Override
				public void onSuccess(String action, Object result) {
					Log.i(TAG, "qingtainzhu charge onComplete");
					
				}

				@Override
				public void onFail(int code, String msg, Object extra) {
					Log.i(TAG, "qingtainzhu charge onFail");
					
				}
			});
		}
	}
	
	
	// 检查apk更新
	public void CheckApkUpdate()
	{
		// The update check runs on the UI thread; on failure a fixed message is handed to
		// alert.showAlert with the receiver "Manager" and method "OnAlertClick".
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				MSLDSDK.action(SolravikAndroidPlayer.this, "update/update", null, new MSLDCallback() {
                    @Override
                    public void onSuccess(String action, Object result) {
                    	Log.i("更新", "更新成功");
                    }

                    @Override
                    public void onFail(int code, String message, Object data) {
                    	Log.e("更新", "更新失败");
            			new alert(SolravikAndroidPlayer.this).showAlert("提示", "大侠，《三剑豪》已开放最新版本，更新后方可进入游戏", "Manager","OnAlertClick");
                    }
                });	
			}
			
		});
	}
	

	/**
	 * Both buttons send the same message to ClientAPP.OnAlertClick with the argument "Alert", so
	 * the receiver cannot tell which button was pressed.
	 */
	public void ShowAlertWindow(String title,String content,String yesTitle,String cancelTitle)
	{
        new AlertDialog.Builder(this).setTitle(title)

                .setMessage(content)

    .setPositiveButton(yesTitle, new DialogInterface.OnClickListener() { 

                public void onClick(DialogInterface dialog, int i) {

                    UnityPlayer.UnitySendMessage("ClientAPP","OnAlertClick","Alert");

                }

               })



        .setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() { 

                public void onClick(DialogInterface dialog, int i) {

                    UnityPlayer.UnitySendMessage("ClientAPP","OnAlertClick","Alert");

                } 

                   }).show();

	}
	
	public void ExitAppVerify()
	{
	}
	
	public static void ExitApp(Activity activity)
	{
		// Uses android.util.Log directly, so this line is logged even when debugLog is false.
		Log.v(TAG,"ExitApp");

		// LD_JUHE confirms exit to Unity immediately; LD_QINGTIANZHU ends the process only if the
		// channel exit succeeds and sends nothing to Unity on failure.
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
			UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnExitFinish","");
		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","exit");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}

			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/exit", new HashMap<String,Object>(), new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					// Exits the whole process with status 0 inside the success callback.
					System.exit(0);
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {
					
				}
			});
			
		}
	}
	
	/**
	 * Opens the certification flow for the current channel; failures, and for LD_QINGTIANZHU a
	 * realNameStatus of 0 or 1, resend the stored LastLDCertificationInfo to Unity when it is
	 * non-empty.
	 */
	public void ShowLDCertificationView() {
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					MSLDSDK.action(UnityPlayer.currentActivity, "account/authentication", null, new MSLDCallback() {
						@Override
						public void onSuccess(String action, Object result) {

						}
						
						@Override
						public void onFail(int code, String msg, Object extra) {
							// An empty string means no certification notice has arrived yet, so
							// nothing is sent.
							if (!LastLDCertificationInfo.isEmpty()) {
								UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
							}
						}
					});

				}
			});
			
		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","callCertification");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}
			isSupportParams.clear();

			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/callCertification", null, new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					// result must be a HashMap with an Integer "realNameStatus". The unboxing cast
					// throws if the value is absent.
					HashMap<String,Object> responseMap = (HashMap<String,Object>)result;
					int realNameStatus = (Integer)responseMap.get("realNameStatus");
					String msg = (String)responseMap.get("msg");
					
					// Statuses other than 0 and 1 send nothing.
					if (realNameStatus == 0) {
						if (!LastLDCertificationInfo.isEmpty()) {
							UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
						}
					} else if (realNameStatus == 1) {
						if (!LastLDCertificationInfo.isEmpty()) {
							UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
						}
					}
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {
					if (!LastLDCertificationInfo.isEmpty()) {
						UnityPlayer.UnitySendMessage("SkynetMsgReceiver","OnLDCertificationNotify",LastLDCertificationInfo);
					}
				}
			});
		}		
	}
	
	
	/**
	 * Wrapper that logs at info level only when debugLog is true; calls written as Log.i or Log.e
	 * go to android.util.Log and always log.
	 */
	protected static void Log(String text)
	{
		if(debugLog)
		{
			Log.i(TAG,text);
		}			
	}
	
	/**
	 * Acts only for LD_QINGTIANZHU: queries the certification status and opens
	 * ShowLDCertificationView when realNameStatus is 1. The LD_JUHE branch is empty.
	 */
	public void CheckCertification()
	{
		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {

		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
			HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","getCertification");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
			if (null != supportResult && !((boolean)supportResult)) {
				return;
			}
			isSupportParams.clear();
			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/getCertification", null, new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					HashMap<String,Object> responseMap = (HashMap<String,Object>)result;
					// Unboxing throws NullPointerException if realNameStatus is absent, the same
					// requirement as in ShowLDCertificationView.
					int realNameStatus = (Integer)responseMap.get("realNameStatus");
					String msg = (String)responseMap.get("msg");	
					if (realNameStatus == 1) {
						ShowLDCertificationView();
					}
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {

				}
			});
		}
	}

	
	/**
	 * Posts the toast to the main looper because Toast must be shown from a thread with a Looper;
	 * it is shown on UnityPlayer.currentActivity for Toast.LENGTH_LONG.
	 */
	private static void showToastView(final String msg) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Starts an ACTION_VIEW intent for the given file with the APK MIME type, so the system
     * package installer handles it.
     */
    public static void InstallApk(Activity activity, String apkPath) {
        Log.i(TAG, "InstallApk called with currentActivity = " + activity);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        activity.startActivity(install);
    }

    /**
     * Returns size in whole megabytes by integer division. For example, 1,000,000 blocks of 4096
     * bytes give 4,096,000,000 / 1,048,576 = 3906.
     */
    public static int totalSpace(boolean sdCard) {
        StatFs statFs = getStats(sdCard);
        // Casting the block size to long makes the multiplication happen in 64 bits, so large
        // volumes do not overflow int before the division.
        long totalSpace = statFs.getBlockCount() * (long) statFs.getBlockSize() / (1024 * 1024);
        return (int) totalSpace;
    }

    public static int freeSpace(boolean sdCard) {
        StatFs statFs = getStats(sdCard);
        // For example, 250,000 available blocks of 4096 bytes give 1,024,000,000 / 1,048,576 = 976
        // MB.
        long availableSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024 * 1024);
        return (int) availableSpace;
    }

    public static int busySpace(boolean sdCard) {
        StatFs statFs = getStats(sdCard);
        // Subtracts in bytes before dividing, so the result can differ from totalSpace minus
        // freeSpace: with the figures above it gives 3,072,000,000 / 1,048,576 = 2929, while 3906
        // − 976 = 2930.
        long busySpace = ((statFs.getBlockCount() * (long) statFs.getBlockSize())
                - ((long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize())) / (1024 * 1024);
        return (int) busySpace;
    }

    /**
     * true measures external storage, false measures the system root directory.
     */
    private static StatFs getStats(boolean sdCard) {
        String path = sdCard ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : Environment.getRootDirectory().getAbsolutePath();
        return new StatFs(path);
    }
    
    /**
     * Returns every installed package name joined with no separator, in the order PackageManager
     * lists them; an empty list gives "".
     */
    public String getPackageString(String packageName){
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        
        String retvalue = "";
        for (int i = 0; i < packageInfoList.size(); i++) {
        	PackageInfo pi = packageInfoList.get(i);
        	retvalue = retvalue+pi.packageName;
		}
        
        return retvalue;
    }
    
    
    /**
     * Reports role data to the channel by optCode: 0 and 3 send an enter-completed record, 1 sends
     * a level record, and any other value sends nothing.
     */
    public void uploadData(String roleName,String roleId,String serverId,String serverName, String roleLevel,String pointBalance,String VIPLevel,String extra,int optCode)
    {
    	Log.v(TAG,"roleName: "+roleName+" roleId: "+roleId+" serverId: "+serverId+" serverName: "+serverName+" dataType: "+optCode);
		// The same stat type 0 is put into the LD_QINGTIANZHU report for each optCode.
		Integer dataTypeOfQINGTIANZHU = 0;
    	if (optCode == 0) {
    		if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
    			// Double-brace initialisation creates an anonymous HashMap subclass that reads the
    			// method parameters; the server id fills both GameSvrId and ZoneId, and the role
    			// id fills both roleId and vGameUsersid.
    			final HashMap<String,Object> params = new HashMap<String,Object>(){
                    {
                        put("GameSvrId", serverId);
                        put("ZoneId", serverId);
                        put("roleId", roleId);
                        put("Level", roleLevel);
                        put("vGameUsersid", roleId);
                    }
                };

                MSLDSDK.action(this, "dlog/enterCompletedFlow", params, new MSLDCallback() {
                    @Override
                    public void onSuccess(String action, Object result) {
                    }

                    @Override
                    public void onFail(int code, String message, Object data) {
                    }
                });
    		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
    			HashMap<String,Object> isSupportParams = new HashMap<>();
    			isSupportParams.put("key","report");
    			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
    			if (null != supportResult && !((boolean)supportResult)) {
    				return;
    			}

    			// The map used for the isSupport query is reused for the report, so it is cleared
    			// first to keep the "key" entry out of the payload.
    			isSupportParams.clear();
    			isSupportParams.put("data_stat_type", dataTypeOfQINGTIANZHU);
    			isSupportParams.put("data_role_id", roleId);
    			isSupportParams.put("data_role_level", roleLevel);
    			isSupportParams.put("data_role_name", roleName);
    			isSupportParams.put("data_server_id", serverId);
    			isSupportParams.put("data_server_name", serverName);
    			isSupportParams.put("data_point_balance", pointBalance);
    			isSupportParams.put("data_point_vip", VIPLevel);
    			isSupportParams.put("data_zone_id", serverId);
    			isSupportParams.put("data_zone_name", serverName);
    			// Only the optCode 0 report carries a creation time, taken as the current time in
    			// milliseconds when this call runs.
    			isSupportParams.put("data_role_create_time", System.currentTimeMillis());

    			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", isSupportParams, new MSLDCallback() {
    				@Override
    				public void onSuccess(String action, Object result) {
    					
    				}
    				
    				@Override
    				public void onFail(int code, String msg, Object extra) {
    					
    				}
    			});
			}	        	
        }else if(optCode == 1){
        	if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
        		// The level report sends only AfterLevel, taken from roleLevel.
        		MSLDSDK.action(this, "dlog/playerExpFlow", new HashMap<String, Object>() {
                {
                    put("AfterLevel", roleLevel);
                }
            }, new MSLDCallback() {
                @Override
                public void onSuccess(String action, Object result) {
                }

                @Override
                public void onFail(int code, String message, Object data) {
                }
            });
    		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
    			HashMap<String,Object> isSupportParams = new HashMap<>();
    			isSupportParams.put("key","report");
    			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
    			if (null != supportResult && !((boolean)supportResult)) {
    				return;
    			}

    			isSupportParams.clear();
    			isSupportParams.put("data_stat_type", dataTypeOfQINGTIANZHU);
    			isSupportParams.put("data_role_id", roleId);
    			isSupportParams.put("data_role_level", roleLevel);
    			isSupportParams.put("data_role_name", roleName);
    			isSupportParams.put("data_server_id", serverId);
    			isSupportParams.put("data_server_name", serverName);
    			isSupportParams.put("data_point_balance", pointBalance);
    			isSupportParams.put("data_point_vip", VIPLevel);
    			isSupportParams.put("data_zone_id", serverId);
    			isSupportParams.put("data_zone_name", serverName);

    			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", isSupportParams, new MSLDCallback() {
    				@Override
    				public void onSuccess(String action, Object result) {

    				}

    				@Override
    				public void onFail(int code, String msg, Object extra) {

    				}
    			});
			}
        	
        }else if(optCode == 3){
        	// Sends the same enter-completed payload and report fields as optCode 0, apart from
        	// the creation time.
        	if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
        		final HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("GameSvrId", serverId);
                    put("ZoneId", serverId);
                    put("roleId", roleId);
                    put("Level", roleLevel);
                    put("vGameUsersid", roleId);
                }
            };


            MSLDSDK.action(this, "dlog/enterCompletedFlow", params, new MSLDCallback() {
                @Override
                public void onSuccess(String action, Object result) {
                }

                @Override
                public void onFail(int code, String message, Object data) {
                }
            });
    		} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
    			HashMap<String,Object> isSupportParams = new HashMap<>();
    			isSupportParams.put("key","report");
    			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
    			if (null != supportResult && !((boolean)supportResult)) {
    				return;
    			}

    			isSupportParams.clear();
    			isSupportParams.put("data_stat_type", dataTypeOfQINGTIANZHU);
    			isSupportParams.put("data_role_id", roleId);
    			isSupportParams.put("data_role_level", roleLevel);
    			isSupportParams.put("data_role_name", roleName);
    			isSupportParams.put("data_server_id", serverId);
    			isSupportParams.put("data_server_name", serverName);
    			isSupportParams.put("data_point_balance", pointBalance);
    			isSupportParams.put("data_point_vip", VIPLevel);
    			isSupportParams.put("data_zone_id", serverId);
    			isSupportParams.put("data_zone_name", serverName);

    			MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/dataReport", isSupportParams, new MSLDCallback() {
    				@Override
    				public void onSuccess(String action, Object result) {
    					
    				}
    				
    				@Override
    				public void onFail(int code, String msg, Object extra) {
    					
    				}
    			});
			}

        }
    	
    }
    
    /**
     * Only logs; no bind view is shown.
     */
    public void showBindView(int type)
    {
    	Log.v(TAG,"showBindView");
    }
    
    /**
     * LD_JUHE always answers false; LD_QINGTIANZHU answers true unless isSupport returns a
     * non-null false; any other channel answers false.
     */
    public boolean IsSupportLogout()
    {    	
    	Log.i(TAG,"IsSupportLogout");
        if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
        	/// 聚合不支持注销
        	return false;
        } else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
        	HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","logout");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
            if (null != supportResult && !((boolean)supportResult)) {
            	return false;
            }
        
            return true;
        }
    	
    	return false;
    }
    
    /**
     * Only LD_JUHE answers true, matching the channel that ShowUserCenter acts for.
     */
    public boolean IsSupportUserCenter()
    {
    	Log.i(TAG,"IsSupportUserCenter");
    	if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
    		return true;
    	} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
        	/// 擎天柱不支持用户中心
        	return false;
        }

    	return false;
    }
   
    /**
     * These five Unity-facing entry points have empty bodies.
     */
    public void ShowUserAgreementViewUnify(){}
    
    public void ShowUserSecretViewUnify(){}
    
    public void ShowCommunityView(){}
    
    public void ShowFloatView(){}
    
    public void HideFloatView(){}
    
    /**
     * Both logout results are ignored here; login state is cleared only when the SDK later sends
     * notify code 2 or 12.
     */
    public void Logout(String playerId)
    {
    	if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_QINGTIANZHU) {
    		HashMap<String,Object> isSupportParams = new HashMap<>();
			isSupportParams.put("key","logout");
			Object supportResult = MSLDSDK.syncAction(UnityPlayer.currentActivity, "channelProxy/isSupport", isSupportParams);
    		if (null != supportResult && !((boolean)supportResult)) {
				return;
			}

    		MSLDSDK.action(UnityPlayer.currentActivity, "channelProxy/logout", new HashMap<String,Object>(), new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {
					
				}
			});
    		
    		return;
    	} else if (ChannelTypeMgr.getInstance().getChannelType() == ChannelType.LD_JUHE) {
    		// LD_JUHE logs out through directAccount/logout, with no isSupport check first.
    		MSLDSDK.action(UnityPlayer.currentActivity, "directAccount/logout", new HashMap<String,Object>(), new MSLDCallback() {
				@Override
				public void onSuccess(String action, Object result) {
					
				}
				
				@Override
				public void onFail(int code, String msg, Object extra) {
					
				}
			});
    		
    		return;
    	}    	
    }
       
}
