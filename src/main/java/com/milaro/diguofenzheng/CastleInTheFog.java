/*
 * Bridges a Cocos2d-x game to the Xiaomi game SDK for login, in-app payment and exit, and gives
 * the native code device and package details. A purchase starts in startIapBuy, which stores it in
 * _prop and moves to the UI thread. It checks the network and logs in if needed;
 * finishLoginProcess then signals the handler, which calls doPay. The pay listener ends in
 * buySuccess or buyFailed, which reports to native through nativeBuyConfirm and clears isPaying.
 * Static helpers all read the static context, so they need onCreate to have run.
 */
package com.milaro.diguofenzheng;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.mobclickcpp.MobClickCppHelper;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CastleInTheFog extends Cocos2dxActivity implements
		OnLoginProcessListener {
	/**
	 * The one purchase in flight, shared by startIapBuy, doPay, buySuccess and buyFailed; each new
	 * accepted request overwrites it.
	 */
	private static Prop _prop = null;
	/**
	 * Checked by startIapBuy and reset to false by both buySuccess and buyFailed.
	 */
	private static boolean isPaying = false;

	/**
	 * Seconds since boot, including deep sleep, truncated to int; for example 125999 ms gives 125.
	 */
	public static int getSystemUpTime() {
		return ((int) (SystemClock.elapsedRealtime() / 1000));
	}

	static {
		// Runs in the static initialiser so both libraries are loaded before any native method
		// below can be called.
		MobClickCppHelper.loadLibrary();
		System.loadLibrary("cocos2dcpp");
	}

	public native void nativeBuyConfirm(String cpOrderId, boolean result);
	public native void nativeKeyBack(boolean result);

	/**
	 * Set in onCreate; the static methods dereference it without a null check.
	 */
	private static CastleInTheFog context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		MobClickCppHelper.init(this);
	}

	// Shows the result of the login started from startIapBuy
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30000:
				Toast.makeText(CastleInTheFog.this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				// Later purchases in this process skip miLogin and go straight to doPay.
				MiAppApplication.loggedIn = true;
				context.doPay();
				break;
			case 40000:
				Toast.makeText(CastleInTheFog.this, "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 70000:
				Toast.makeText(CastleInTheFog.this, "正在执行，不要重复操作",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(CastleInTheFog.this, "未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	public static void startIapBuy(String cporderid, int moneypay,
			String product) {
		// A call made while isPaying is true is dropped with no callback to native.
		if (!isPaying) {
			_prop = new Prop(cporderid, moneypay, product);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!context.isNetworkAvailable(context)) {
						Toast.makeText(context, "网络异常，请连接网络后购买",
								Toast.LENGTH_LONG).show();
						context.buyFailed();
						return;
					} else {
						// Login must finish before paying: this activity is the listener, and the
						// handler calls doPay only after a successful login.
						if (!MiAppApplication.loggedIn) {
							MiCommplatform.getInstance()
									.miLogin(context, context);
						} else {
							context.doPay();
						}
					}
				}
			});
		}
	}

	private void buySuccess() {
		// The native confirmation and the flag reset are posted to the GL thread rather than run
		// on the calling thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeBuyConfirm(_prop.cpOrderId, true);
				isPaying = false;
			}
		});
	}

	private void buyFailed() {
		// Skips the native callback when no purchase has been recorded, but still clears the flag.
		if (_prop != null) {
			 nativeBuyConfirm(_prop.cpOrderId, false);
		}
		isPaying = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key act only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (MiAppApplication.loggedIn) {
				MiCommplatform.getInstance().miAppExit(this,
						new OnExitListner() {
							@Override
							public void onExit(int code) {
								// Only code 10001 finishes the activity; any other exit result
								// leaves the game running.
								if (code == 10001) {
									context.finish();
								}
							}
						});
			} else {
				context.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						context.nativeKeyBack(true);
					}
				});
				// In both branches the back key is consumed, so super.onKeyDown never sees it.
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds, for example, "V1.2(5)" from versionName 1.2 and versionCode 5; returns null if the
	 * lookup throws, since the exception is swallowed.
	 */
	public static String getVersion() {
		String version = null;
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			int versionCode = context.getPackageManager().getPackageInfo(
					pkName, 0).versionCode;
			version = "V" + versionName + "(" + versionCode + ")";
		} catch (Exception e) {
		}
		return version;
	}

	// Falls back from the device id to the Wi-Fi MAC address, then to the Android id
	public static String getDeviceId_2() {
		String id = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
			if (TextUtils.isEmpty(id)) {
				id = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
						.getConnectionInfo().getMacAddress();
			}
			if (TextUtils.isEmpty(id)) {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception while querying yields an empty string.
			id = "";
		}
		return id;
	}

	public static String getPackage() {
		return context.getPackageName();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5-6-5 colour bits with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Returns true at the first network in CONNECTED state; false when there is no
	 * ConnectivityManager or nothing is connected. The local context hides the static field.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		// Maps the SDK result to a handler message: 0 gives 30000, -18006 gives 70000, anything
		// else gives 40000. The handler then shows the toast.
		if (code == 0) {
			handler.sendEmptyMessage(30000);
		} else if (-18006 == code) {
			handler.sendEmptyMessage(70000);
		} else {
			handler.sendEmptyMessage(40000);
		}
	}

	/**
	 * Names not listed here map to an empty product code.
	 */
	public String goodsCode(String product) {
		String goodcode = "";
		switch (product) {
		case "闯关礼包":
			goodcode = "mmybt_05";
			break;
		case "神秘礼包":
			goodcode = "mmybt_06";
			break;
		case "泰坦之佑":
			goodcode = "mmybt_07";
			break;
		case "战神庇护":
			goodcode = "mmybt_08";
			break;
		case "诸神荣耀":
			goodcode = "mmybt_09";
			break;
		case "畅玩礼包":
			goodcode = "mmybt_10";
			break;
		case "100钻石":
			goodcode = "mmybt_01";
			break;
		case "1000钻石":
			goodcode = "mmybt_02";
			break;
		case "6000钻石":
			goodcode = "mmybt_03";
			break;
		case "12000钻石":
			goodcode = "mmybt_04";
			break;
		}
		return goodcode;
	}

	/**
	 * Needs _prop to be set. Only the order id, the mapped product code and a count of 1 go to the
	 * SDK.
	 */
	public void doPay() {
		MiBuyInfo billInfo = new MiBuyInfo();
		billInfo.setCpOrderId(_prop.cpOrderId);
		billInfo.setProductCode(goodsCode(_prop.product));
		billInfo.setCount(1);

		MiCommplatform.getInstance().miUniPay(this, billInfo,
				new OnPayProcessListener() {
					@Override
					public void finishPayProcess(int resultcode) {
						// Only 0 reports success; every other code, listed or not, goes to
						// buyFailed.
						switch (resultcode) {
						case 0:
							context.buySuccess();
							break;
						case -18004:
							context.buyFailed();
							break;
						case -18003:
							context.buyFailed();
							break;
						case -18006:
							context.buyFailed();
							break;
						default:
							context.buyFailed();
							break;
						}
					}
				});
	}
}
