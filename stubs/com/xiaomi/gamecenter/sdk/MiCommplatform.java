// Stand-in for the Xiaomi game-center platform: no sign-in or billing service is reached, and no payment succeeds.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	private static MiCommplatform instance = null;
	private MiAppInfo appInfo;

	public static void Init(Context context, MiAppInfo appInfo) {
		instance = new MiCommplatform();
		instance.appInfo = appInfo;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/**
	 * Succeeds at once, on the calling thread, with an empty account; the real SDK first shows
	 * sign-in.
	 */
	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo());
	}

	// Unpaid: a failure code, never 0
	public void miUniPay(Activity activity, MiBuyInfo buyInfo,
			OnPayProcessListener listener) {
		listener.finishPayProcess(-18003);
	}

	// 10001: the player confirmed leaving
	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(10001);
	}
}
