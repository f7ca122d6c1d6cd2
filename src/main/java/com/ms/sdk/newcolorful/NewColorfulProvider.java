/*
 * Registers with the notify listener at load, and on each message with code 4098 gathers the app,
 * channel, player and device IDs through router sync actions, adds the app's version name, and
 * hands them all to NewColorfulApi.init. load must run first, because it sets the context that
 * init reads.
 */
package com.ms.sdk.newcolorful;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.acronym.newcolorful.NewColorfulApi;
import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.router.facade.annotation.Route;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;

@Route(path = "/newcolorful")
public class NewColorfulProvider implements IProvider, IMsldNotify {
	private Context mContext;

	@Override
	public void load(Context context) {
		// An Application is kept as is; any other context is swapped for its application context,
		// so no activity is held.
		mContext = (context instanceof Application) ?
				context : context.getApplicationContext();
		MsldNotifyListener.get().register(this);
	}

	@Override
	public void notify(MsldMessage msg) {
		int msgId = msg.code;
		// Nothing records an earlier run, so each 4098 message calls init again.
		if (msgId == 4098) {
			init();
		}
	}

	private void init() {
		String gameAppId = (String) SDKRouter.getInstance()
				.syncAction(mContext, "coreData/getAppID", null);
		String pkgId = (String) SDKRouter.getInstance()
				.syncAction(mContext, "coreData/getChannelID", null);
		String userId = (String) SDKRouter.getInstance()
				.syncAction(mContext, "login/getPlayerId", null);
		String deviceId = (String) SDKRouter.getInstance()
				.syncAction(mContext, "coreData/getDeviceID", null);
		String versionName = getAppVersion();
		NewColorfulApi.init(mContext, gameAppId, pkgId, userId, deviceId,
				versionName);
	}

	private String getAppVersion() {
		// A failed lookup leaves the empty default, so init still runs, with an empty version
		// name.
		String versionName = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
