/*
 * Walks the app's way in under Robolectric: the first start, the guide, registration with an SMS
 * code, login, the gesture lock and the main tabs. Screen changes are checked by the class name of
 * the next started intent rather than by running each screen in turn; a test starts the next
 * activity itself only when it needs to act on it. Server results are checked both on screen and
 * in JServer's store, and the saved profile is checked through Utils. The helpers type text
 * straight into fields and draw lock patterns from touch events.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldaren.activity.ActivityFirstLogin;
import com.jaldaren.activity.ActivityGestureLock;
import com.jaldaren.activity.ActivityGuide;
import com.jaldaren.activity.ActivityLoading;
import com.jaldaren.activity.ActivityLogin;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivityRegister;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.server.JServer;
import com.jaldaren.utile.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The way in: first start, registration, login, gesture lock and the main screen's tabs.
 */
public class WayInTest extends AppCase {

	/**
	 * Sets the text directly on the EditText, with no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Draws a pattern on the lock view through dots numbered 1 to 9, row by row. */
	static void drawPattern(View lock, String dots) {
		// The grid is the largest square that fits, centred on the view, with three cells per
		// side.
		float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
		float left = (lock.getWidth() - cell * 3) / 2, top = (lock.getHeight() - cell * 3) / 2;
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length(); i++) {
			// Digits 1 to 9 become 0 to 8, giving column dot % 3 and row dot / 3. On a 300 by 450
			// view the cell is 100, left is 0 and top is 75, so '5' becomes 4 and lands at 150,
			// 225, the centre of the middle cell.
			int dot = dots.charAt(i) - '1';
			// The first dot is the down event and each later dot is a move, all with one down
			// time, so they form a single gesture.
			lock.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					left + cell * (dot % 3 + 0.5f), top + cell * (dot / 3 + 0.5f), 0));
		}
		lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void firstStartShowsGuideOnceThenLogin() {
		ActivityLoading loading = start(ActivityLoading.class);
		// On a first start, the loading screen goes to the guide.
		Intent guide = next(loading);
		assertEquals(ActivityGuide.class.getName(), screen(guide));

		ActivityGuide activityGuide = start(ActivityGuide.class, guide);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activityGuide.findViewById(R.id.viewpager_guide);
		// This jumps to the third page without animation; the page's view is null until the page
		// is built, so the test waits for it.
		pager.setCurrentItem(2, false);
		waitFor(() -> ((AdapterViewPager) pager.getAdapter()).getItem(2).getView() != null);
		((AdapterViewPager) pager.getAdapter()).getItem(2).getView().findViewById(R.id.imageview_fragment).performClick();
		assertEquals(ActivityLogin.class.getName(), screen(next(activityGuide)));

		// A second start skips the guide and goes straight to login.
		assertEquals(ActivityLogin.class.getName(), screen(next(start(ActivityLoading.class))));
	}

	@Test
	public void registerWithSmsCodeStoresProfileAndOpensGestureLock() {
		ActivityRegister register = start(ActivityRegister.class);
		register.findViewById(R.id.button_register_send).performClick();
		// An empty phone number is refused at once, so the toast is read without waiting.
		assertEquals("手机号码不能为空", toast());

		type(register, R.id.edittext_register_phone, "13800000001");
		register.findViewById(R.id.button_register_send).performClick();
		// This waits until JServer has recorded a code for the phone, then types that code back.
		waitFor(() -> JServer.lastSmsCode("13800000001") != null);
		type(register, R.id.edittext_register_code, JServer.lastSmsCode("13800000001"));
		type(register, R.id.edittext_register_pwd1, "secret1");
		register.findViewById(R.id.button_register_next).performClick();

		Intent lock = waitNext(register);
		assertEquals(ActivityGestureLock.class.getName(), screen(lock));
		// The lock opens in mode 1, and the profile is saved with the phone and a non-empty token.
		assertEquals(1, lock.getIntExtra(ActivityGestureLock.MODE_KEY, -1));
		assertEquals("13800000001", Utils.getEntityUserInfo(register).mobile);
		assertFalse(Utils.getEntityUserInfo(register).token.isEmpty());
	}

	@Test
	public void registeredPhoneOrWrongCodeIsRefused() {
		signIn("13800000002", "secret1");
		ActivityRegister register = start(ActivityRegister.class);
		type(register, R.id.edittext_register_phone, "13800000002");
		register.findViewById(R.id.button_register_send).performClick();
		// The phone is already registered by signIn, so asking for a code sends the screen to
		// login with a toast.
		assertEquals(ActivityLogin.class.getName(), screen(waitNext(register)));
		assertEquals("此手机号已注册！", toast());

		type(register, R.id.edittext_register_phone, "13800000003");
		register.findViewById(R.id.button_register_send).performClick();
		waitFor(() -> JServer.lastSmsCode("13800000003") != null);
		// The typed code can never match the one sent: it is 111111 when 000000 was sent and
		// 000000 otherwise.
		type(register, R.id.edittext_register_code, "000000".equals(JServer.lastSmsCode("13800000003")) ? "111111" : "000000");
		type(register, R.id.edittext_register_pwd1, "secret1");
		register.findViewById(R.id.button_register_next).performClick();
		waitToast("验证码错误");
		// A wrong code creates no user.
		assertEquals(null, JServer.store().user("13800000003"));
	}

	@Test
	public void loginStoresProfileAndOpensMainOrFirstLoginGuide() {
		// The saved profile is cleared and the user is added to the store directly, so this login
		// is the first one.
		Utils.delEntityUserInfo(RuntimeEnvironment.getApplication());
		JServer.store().addUser("13800000004", "secret1");
		ActivityLogin login = start(ActivityLogin.class);
		type(login, R.id.edittext_login_phone, "13800000004");
		// Five characters is one below the six required, and the toast is read without waiting.
		type(login, R.id.edittext_login_pwd, "12345");
		login.findViewById(R.id.button_login_submit).performClick();
		assertEquals("密码长度不能小于6位", toast());
		// Back twice leaves the app from here too.
		ActivityLogin leaving = start(ActivityLogin.class);
		// The first back only shows a toast; the second one finishes the screen.
		leaving.keyBack();
		assertEquals("再次点击退出", toast());
		leaving.keyBack();
		assertTrue(leaving.isFinishing());

		// Back on the first login screen, the server refuses a wrong password and no profile is
		// saved.
		type(login, R.id.edittext_login_pwd, "wrong12");
		login.findViewById(R.id.button_login_submit).performClick();
		waitToast("手机号或密码错误");
		assertEquals(null, Utils.getEntityUserInfo(login));

		type(login, R.id.edittext_login_pwd, "secret1");
		login.findViewById(R.id.button_login_submit).performClick();
		// Because isImport is not yet "1", login goes to the first-login guide.
		Intent guide = waitNext(login);
		assertEquals(ActivityFirstLogin.class.getName(), screen(guide));
		assertEquals("13800000004", Utils.getEntityUserInfo(login).mobile);
		ActivityFirstLogin firstLogin = start(ActivityFirstLogin.class, guide);
		firstLogin.findViewById(R.id.back).performClick();
		assertTrue(firstLogin.isFinishing());

		// With isImport set to "1", the same login opens the main screen.
		JServer.store().user("13800000004").isImport = "1";
		ActivityLogin again = start(ActivityLogin.class);
		type(again, R.id.edittext_login_phone, "13800000004");
		type(again, R.id.edittext_login_pwd, "secret1");
		again.findViewById(R.id.button_login_submit).performClick();
		assertEquals(ActivityMain.class.getName(), screen(waitNext(again)));
	}

	@Test
	public void unreachableServerShowsTheNetworkErrorText() {
		// With the server stopped, login can only fail with the network error toast.
		JServer.stop();
		ActivityLogin login = start(ActivityLogin.class);
		type(login, R.id.edittext_login_phone, "13800000007");
		type(login, R.id.edittext_login_pwd, "secret1");
		login.findViewById(R.id.button_login_submit).performClick();
		waitToast("网络连接失败，请检查网络");
	}

	@Test
	public void gestureLockIsSetThenAskedAndFiveWrongSendToLogin() {
		signIn("13800000005", "secret1");
		Intent set = new Intent(RuntimeEnvironment.getApplication(), ActivityGestureLock.class).putExtra(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_SET);
		ActivityGestureLock setLock = start(ActivityGestureLock.class, set);
		View view = setLock.findViewById(R.id.jgesturelock);
		TextView info = (TextView) setLock.findViewById(R.id.textview_gesture_lock);
		// The first pattern only asks for it again; the same pattern a second time saves the lock
		// and opens the main screen.
		drawPattern(view, "1235");
		assertEquals("请再次输入", info.getText().toString());
		drawPattern(view, "1235");
		assertTrue(Utils.isLock(setLock));
		assertEquals(ActivityMain.class.getName(), screen(next(setLock)));

		ActivityLoading loading = start(ActivityLoading.class);
		Intent ask = next(loading);
		assertEquals(ActivityGestureLock.class.getName(), screen(ask));
		ActivityGestureLock unlock = start(ActivityGestureLock.class, ask);
		View lock = unlock.findViewById(R.id.jgesturelock);
		TextView text = (TextView) unlock.findViewById(R.id.textview_gesture_lock);
		// Each of the first four wrong patterns shows the chances left: 4, 3, 2, 1. The fifth
		// sends the user to login and clears the lock.
		for (int wrong = 4; wrong > 0; wrong--) {
			drawPattern(lock, "9876");
			assertEquals("解锁密码错误，还有" + wrong + "次机会", text.getText().toString());
		}
		drawPattern(lock, "9876");
		assertEquals(ActivityLogin.class.getName(), screen(next(unlock)));
		assertFalse(Utils.isLock(unlock));
		// The launch screen waits for the lock's result: the failed unlock forgets the user.
		assertFalse(loading.isFinishing());
		// The loading screen is still waiting, so the unlock's result code is passed back to it by
		// hand; it then forgets the user, opens login and finishes.
		shadowOf(loading).receiveResult(ask, shadowOf(unlock).getResultCode(), null);
		assertEquals(null, Utils.getEntityUserInfo(loading));
		assertEquals(ActivityLogin.class.getName(), screen(next(loading)));
		assertTrue(loading.isFinishing());
	}

	@Test
	public void mainTabsSwitchAndShowTheirPages() {
		signIn("13800000006", "secret1");
		ActivityMain main = start(ActivityMain.class);
		int[] pages = { R.id.viewpager_board1_borrow_lend, R.id.viewpager_board2, R.id.linearlayout_board3_btns, R.id.linearlayout_board4_btns };
		android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.linearlayout_board);
		// Each tab is clicked from the last to the first, and each time the main pager must sit at
		// the same index and that tab's page view must be present.
		for (int i = 3; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			waitFor(() -> true);
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.jviewpager_main);
			assertEquals(i, pager.getCurrentItem());
			assertNotNull(main.findViewById(pages[i]));
		}
	}
}
