/*
 * Robolectric tests drive the CastleInTheFog activity through launch, device queries, the back
 * key, purchases and login callbacks against the Xiaomi and Cocos2d-x stubs. Game calls are read
 * back from log lines tagged cocos2dcpp, and player messages from ShadowToast. Each test gets a
 * freshly set-up activity, but MiAppApplication.loggedIn is static, so tests that depend on it set
 * it first.
 */
package com.milaro.diguofenzheng;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastleInTheFogTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	private CastleInTheFog activity;

	// The test's own platform, put in the stand-in's place: it answers paid
	private static class PaidPlatform extends MiCommplatform {
		MiBuyInfo order;

		@Override
		public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
			order = buyInfo;
			// Reports code 0 at once, on the caller's thread, where the stub's miUniPay gives a
			// failure code.
			listener.finishPayProcess(0);
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(CastleInTheFog.class).setup().get();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	// What reached the native game, as its stand-in logs it
	private static List<String> game() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private static void buy(String order, String product) {
		CastleInTheFog.startIapBuy(order, 10, product);
		// Runs what the purchase queued on the main looper, so toasts and game calls exist before
		// the asserts.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void launchInitsPlatformAndShowsGameView() throws Exception {
		assertNotNull(MiCommplatform.getInstance());
		// The platform must hold the very MiAppInfo kept by MiAppApplication, not an equal one.
		assertSame(MiAppApplication.appInfo, field(MiCommplatform.class, "appInfo").get(MiCommplatform.getInstance()));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void infoCallsAnswerFromManifestAndDevice() {
		assertEquals("V1.0(1)", CastleInTheFog.getVersion());
		assertEquals("com.obverio.yongbingtuan.mi", CastleInTheFog.getPackage());
		// With no telephony id set, 02:00:00:00:00:00 is the expected answer; once the shadow
		// reports an id, that id wins.
		assertEquals("02:00:00:00:00:00", CastleInTheFog.getDeviceId_2());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860123");
		assertEquals("860123", CastleInTheFog.getDeviceId_2());
		SystemClock.sleep(61_500);
		// 61.5 s of sleep must read as 61, so uptime comes back in whole seconds, rounded down.
		assertEquals(61, CastleInTheFog.getSystemUpTime());
	}

	@Test
	public void backKeyWhileLoggedOutGoesToGame() {
		MiAppApplication.loggedIn = false;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// A repeated back press (repeat count 1) must not reach the game a second time.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(BACK, 0, 1));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(List.of("nativeKeyBack true"), game());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyWhileLoggedInExitsOnConfirm() {
		MiAppApplication.loggedIn = true;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		// Logged in, back goes to the platform's exit dialog; the stub confirms with 10001 at
		// once, so the activity finishes without telling the game.
		assertTrue(activity.isFinishing());
		assertEquals(List.of(), game());
	}

	@Test
	public void buyingAnItemConfirmsTheResultToGame() throws Exception {
		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		// With no active network the purchase stops at a toast, and the game gets a false confirm
		// for o-1.
		shadowOf(network).setDefaultNetworkActive(false);
		buy("o-1", "1000钻石");
		assertEquals("网络异常，请连接网络后购买", ShadowToast.getTextOfLatestToast());

		shadowOf(network).setDefaultNetworkActive(true);
		MiAppApplication.loggedIn = false;
		// Logged out, the purchase first logs in; the stub's login succeeds but its payment fails,
		// so o-2 is confirmed false.
		buy("o-2", "1000钻石");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MiAppApplication.loggedIn);

		PaidPlatform paid = new PaidPlatform();
		// instance is the stub's private static singleton; replacing it makes getInstance hand out
		// PaidPlatform.
		field(MiCommplatform.class, "instance").set(null, paid);
		buy("o-3", "1000钻石");
		// The paid purchase adds no toast, so only the network and login messages were shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(List.of("nativeBuyConfirm o-1 false", "nativeBuyConfirm o-2 false",
				"nativeBuyConfirm o-3 true"), game());
		assertEquals("o-3", field(MiBuyInfo.class, "cpOrderId").get(paid.order));
		assertEquals("mmybt_02", field(MiBuyInfo.class, "productCode").get(paid.order));
		// One unit is ordered; the 10 passed to startIapBuy does not become the count.
		assertEquals(1, field(MiBuyInfo.class, "count").get(paid.order));
		// Names with no product code map to an empty string.
		assertEquals("", activity.goodsCode("无名"));
	}

	@Test
	public void failedLoginTellsWhyAndDoesNotPay() {
		MiAppApplication.loggedIn = false;
		// -18006 must give the already-running message and -18005 the login-failed one; neither
		// sets loggedIn nor reaches the game.
		activity.finishLoginProcess(-18006, null);
		shadowOf(getMainLooper()).idle();
		assertEquals("正在执行，不要重复操作", ShadowToast.getTextOfLatestToast());
		activity.finishLoginProcess(-18005, null);
		shadowOf(getMainLooper()).idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(MiAppApplication.loggedIn);
		assertEquals(List.of(), game());
	}
}
