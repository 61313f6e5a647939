/*
 * Sets up the Xiaomi game SDK once per process when the application starts, with its app id and
 * key. It also holds the login flag that CastleInTheFog reads and sets.
 */
package com.milaro.diguofenzheng;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiAppApplication extends Application {
	public static  MiAppInfo appInfo = null;
	/**
	 * Starts false in each process and is set true by the login handler.
	 */
	public static  boolean loggedIn=false;
	@Override
	public void onCreate() {
		super.onCreate();
		appInfo = new MiAppInfo();
		appInfo.setAppId("YOUR_MI_APP_ID");
		appInfo.setAppKey("YOUR_MI_APP_KEY");
		MiCommplatform.Init(this, appInfo);
	}
}
