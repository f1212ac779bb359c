/*
 * Drives the account screens under Robolectric against the in-memory server that AppCase starts
 * for each test, then checks both what the phone shows and the server-side Store.User. A test
 * seeds the store with addUser or signIn and starts a screen by hand. It follows each screen the
 * app opens by taking the started intent with next or waitNext and starting it again. Because
 * server replies land on the main looper, waitFor and waitToast idle that looper until a toast, a
 * finish or an intent appears. Toasts read straight after a click with toast() come from checks on
 * the phone that make no request. The private helpers stand in for the camera, the gesture screen,
 * the login screen and image fetches, feeding results back with receiveResult.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jaldaren.WayInTest.drawPattern;
import static com.jaldaren.WayInTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.JVolley;
import com.jaldaren.activity.ActivityCertification;
import com.jaldaren.activity.ActivityChangePassword;
import com.jaldaren.activity.ActivityGestureLock;
import com.jaldaren.activity.ActivityLoading;
import com.jaldaren.activity.ActivityLogin;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivityPicAuth;
import com.jaldaren.activity.ActivityRetrievePassword;
import com.jaldaren.activity.ActivitySetLock;
import com.jaldaren.activity.ActivitySetPassword;
import com.jaldaren.activity.ActivitySetting;
import com.jaldaren.activity.ActivityUserInfo;
import com.jaldaren.activity.ActivityWAPAgreement;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.server.JServer;
import com.jaldaren.server.Store;
import com.jaldaren.utile.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;

/**
 * Account jobs: password retrieval and change, real-name certification, photo check, settings,
 * user info, gesture lock, logout and agreement pages.
 */
public class AccountTest extends AppCase {

	/**
	 * The one account every test uses, as the server's store keys users by phone.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Seventeen digits and a final digit, so it passes the server's realNameCheck pattern
	 * \d{17}[\dXx].
	 */
	private static final String IDNO = "110101199001011234";

	@Test
	public void retrievePasswordFromLogin() {
		// addUser issues no token; the token compared at the end comes from the login on the new
		// password.
		Store.User user = JServer.store().addUser(PHONE, "oldpass1");
		ActivityLogin login = start(ActivityLogin.class);
		click(login, R.id.button_login_forget);
		// next consumes the intent the forget link started, and starting it by hand plays the
		// system's part.
		ActivityRetrievePassword retrieve = start(ActivityRetrievePassword.class, next(login));
		type(retrieve, R.id.edittext_retrieve_password_phone, PHONE);
		click(retrieve, R.id.button_retrieve_password_send);
		// findPwd stores a code only for a registered phone; idling until the store holds it makes
		// sure the reply has arrived before the code is typed.
		waitFor(() -> JServer.lastSmsCode(PHONE) != null);
		type(retrieve, R.id.edittext_retrieve_password_code, JServer.lastSmsCode(PHONE));
		click(retrieve, R.id.button_retrieve_password_next);
		// waitNext, not next, because the password screen is started only once the checkSms reply
		// is handled.
		ActivitySetPassword set = start(ActivitySetPassword.class, waitNext(retrieve));
		type(set, R.id.edittext_register_pwd1, "newpass1");
		type(set, R.id.edittext_register_pwd2, "newpass1");
		click(set, R.id.button_register_submit);
		waitToast("密码设置成功");
		assertTrue(set.isFinishing());

		// GetFindPwd replaced the stored password, so the old one is now refused with the server's
		// login text.
		assertEquals("手机号或密码错误", login(PHONE, "oldpass1"));
		assertEquals("登录成功", login(PHONE, "newpass1"));
		// Each login issues a fresh token and answers it in the profile; equality shows the stored
		// entity came from this last login.
		assertEquals(user.token, Utils.getEntityUserInfo(RuntimeEnvironment.getApplication()).token);
	}

	@Test
	public void retrievePasswordRules() {
		Store.User user = JServer.store().addUser(PHONE, "oldpass1");
		// A phone with no account, which findPwd refuses.
		ActivityRetrievePassword retrieve = start(ActivityRetrievePassword.class);
		type(retrieve, R.id.edittext_retrieve_password_phone, "13900000009");
		click(retrieve, R.id.button_retrieve_password_send);
		waitToast("此手机号未注册");

		// A reset before the code is checked, and one to the old password, leave it as it was.
		ActivitySetPassword set = setPassword("newpass1");
		// The phone is not yet in the server's checked set, so GetFindPwd refuses and the screen
		// stays open.
		waitToast("请先验证手机号");
		assertFalse(set.isFinishing());
		type(retrieve, R.id.edittext_retrieve_password_phone, PHONE);
		click(retrieve, R.id.button_retrieve_password_send);
		waitFor(() -> JServer.lastSmsCode(PHONE) != null);
		// checkSms refuses a wrong code and does not add the phone to the checked set.
		type(retrieve, R.id.edittext_retrieve_password_code, "wrong");
		click(retrieve, R.id.button_retrieve_password_next);
		waitToast("验证码错误");
		type(retrieve, R.id.edittext_retrieve_password_code, JServer.lastSmsCode(PHONE));
		click(retrieve, R.id.button_retrieve_password_next);
		waitToast("短信验证成功");
		// Clears earlier toasts so the text waited for next can only come from the following
		// submission.
		ShadowToast.reset();
		// The phone is now checked and both entries match, so the only refusal left is the
		// comparison with the old password.
		setPassword("oldpass1");
		waitToast("新密码不能与原密码相同");
		// A refused reset leaves the stored password untouched.
		assertTrue(user.checkPassword("oldpass1"));
	}

	@Test
	public void changePasswordFromSettings() {
		Store.User user = signIn(PHONE, "oldpass1");
		ActivitySetting setting = start(ActivitySetting.class);
		// Row index 2 of the settings list is the one whose started screen is the password change.
		row(setting, 2).performClick();
		ActivityChangePassword change = start(ActivityChangePassword.class, next(setting));
		type(change, R.id.edittext_change_password_old, "oldpass1");
		type(change, R.id.edittext_change_password_new1, "newpass1");
		type(change, R.id.edittext_change_password_new2, "newpass1");
		click(change, R.id.button_change_password_submit);
		// modifyPwd ends the token, and the screen answers by sending the user to the login
		// screen.
		assertEquals(ActivityLogin.class.getName(), waitNext(change).getComponent().getClassName());
		// Read without waiting, because waitNext has already run the looper past the reply.
		assertEquals("密码修改成功", toast());
		assertEquals("", user.token);

		assertEquals("手机号或密码错误", login(PHONE, "oldpass1"));
		assertEquals("登录成功", login(PHONE, "newpass1"));
	}

	@Test
	public void changePasswordRules() {
		Store.User user = signIn(PHONE, "oldpass1");
		ActivityChangePassword change = start(ActivityChangePassword.class);
		type(change, R.id.edittext_change_password_old, "oldpass1");
		type(change, R.id.edittext_change_password_new1, "newpass1");
		// Read at once with no looper idle, so this mismatch is caught on the phone before any
		// request.
		type(change, R.id.edittext_change_password_new2, "newpass2");
		click(change, R.id.button_change_password_submit);
		assertEquals("两次密码输入不一致", toast());
		// The first new-password field still holds newpass1, so after this edit only the old
		// password is wrong.
		type(change, R.id.edittext_change_password_old, "wrongpass");
		type(change, R.id.edittext_change_password_new2, "newpass1");
		click(change, R.id.button_change_password_submit);
		waitToast("原始密码错误");
		assertTrue(user.checkPassword("oldpass1"));
		// A refused change also leaves the token in place.
		assertFalse(user.token.isEmpty());
	}

	@Test
	public void certificationWithPickedHeader() throws Exception {
		Store.User user = signIn(PHONE, "password1");
		ActivityUserInfo info = start(ActivityUserInfo.class);
		click(info, R.id.linearlayout_userinfo_card);
		ActivityCertification certification = start(ActivityCertification.class, next(info));
		// Supplies the header photo through the camera path, so the upload carries a picked image.
		pick(certification, R.id.imagebutton_certification_header);
		type(certification, R.id.edittext_certification_realname, "张三");
		type(certification, R.id.edittext_certification_card, IDNO);
		click(certification, R.id.button_certification_submit);
		// The screen finishes only after the server accepts the certification.
		waitFor(certification::isFinishing);
		// Not yet photo-checked: the accepted certification still reads as a success.
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

		EntityUserInfo stored = Utils.getEntityUserInfo(certification);
		assertEquals(IDNO, stored.idno);
		// The avatar URL the server answered is what the app stored.
		assertEquals(user.avatar, stored.avatar);
		assertEquals("张三", user.real_name);
		assertEquals(IDNO, user.idno);
		// Fetches the avatar back from the server, proving the header bytes were kept.
		assertTrue(picture(user.avatar).length > 0);
		// Sent by the certification screen on success; the user-centre test checks that a receiver
		// listens for it.
		assertTrue(broadcast("com.pengyou.activitycertification"));
	}

	@Test
	public void certificationRules() throws Exception {
		Store.User user = signIn(PHONE, "password1");
		// The app's request queue, which the screens before this one started, keeps its cache folder.
		JVolley.getInstance(RuntimeEnvironment.getApplication());
		ActivityCertification certification = start(ActivityCertification.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityCertification.class).putExtra("isFirst", false));
		// Nothing typed, so the empty-name check is caught at once.
		click(certification, R.id.button_certification_submit);
		assertEquals("真实姓名不能为空", toast());
		type(certification, R.id.edittext_certification_realname, "张三");
		// Five digits fail the server's 18-character pattern, and the refusal leaves idno empty.
		type(certification, R.id.edittext_certification_card, "12345");
		click(certification, R.id.button_certification_submit);
		waitToast("身份证号格式不正确");
		assertEquals("", user.idno);

		// With no photo picked the default picture goes up; the toast follows the stored photo check.
		EntityUserInfo stored = Utils.getEntityUserInfo(certification);
		// With is_rank_check "2" stored, success is shown as under review instead of the "认证成功"
		// seen when the check has not been made.
		stored.is_rank_check = "2";
		Utils.putEntityUserInfo(certification, stored);
		type(certification, R.id.edittext_certification_card, IDNO);
		click(certification, R.id.button_certification_submit);
		waitToast("已提交，审核中");
		assertEquals(IDNO, user.idno);
		// image() refuses empty bytes, so a non-empty picture shows that the default was uploaded.
		assertTrue(picture(user.avatar).length > 0);
	}

	@Test
	public void photoCheck() {
		Store.User user = signIn(PHONE, "password1");
		ActivityPicAuth picAuth = start(ActivityPicAuth.class);
		click(picAuth, R.id.button_pic_auth_submit);
		// No photo picked, so the screen stops at the first one it needs.
		assertEquals("请上传手持身份证照片", toast());
		pick(picAuth, R.id.imagebutton_pic_auth_inhand);
		pick(picAuth, R.id.imagebutton_pic_auth_front);
		click(picAuth, R.id.button_pic_auth_submit);
		// Handheld and front are picked but the back is not, so this toast names the back.
		assertEquals("请上传身份证背面照片", toast());
		pick(picAuth, R.id.imagebutton_pic_auth_back);

		// The server wants a real name first.
		click(picAuth, R.id.button_pic_auth_submit);
		waitToast("请先实名认证");
		// picAuth refuses a user with no ID number before storing anything, so the check stays at
		// "0".
		assertEquals("0", user.is_rank_check);
		// Set only on the server side, which is the only place picAuth looks.
		user.idno = IDNO;
		click(picAuth, R.id.button_pic_auth_submit);
		waitFor(picAuth::isFinishing);
		assertEquals("已提交，审核中", toast());
		assertEquals("2", user.is_rank_check);
		// The app copies the review state into its stored entity as well.
		assertEquals("2", Utils.getEntityUserInfo(picAuth).is_rank_check);
		assertTrue(broadcast("com.pengyou.acititipicqnth"));
	}

	@Test
	public void userCentreHearsCertificationAndPhotoCheck() {
		signIn(PHONE, "password1");
		ActivityMain main = start(ActivityMain.class);
		((ViewGroup) main.findViewById(R.id.linearlayout_board)).getChildAt(2).performClick();
		for (String action : new String[] { "com.pengyou.activitycertification", "com.pengyou.acititipicqnth" }) {
			// hasReceiverForIntent shows a receiver is registered for each action that the
			// certification and photo-check screens broadcast.
			assertTrue(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}

	@Test
	public void settings() {
		signIn(PHONE, "password1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class);
		// These extras should be passed on unchanged to the user-info screen that row 0 opens.
		intent.putExtra("rankCheck", "2").putExtra("idnoCheck", "1");
		ActivitySetting setting = start(ActivitySetting.class, intent);
		row(setting, 0).performClick();
		Intent userInfo = next(setting);
		assertEquals(ActivityUserInfo.class.getName(), userInfo.getComponent().getClassName());
		assertEquals("2", userInfo.getStringExtra("rankCheck"));
		assertEquals("1", userInfo.getStringExtra("idnoCheck"));
		row(setting, 1).performClick();
		assertEquals(ActivitySetLock.class.getName(), next(setting).getComponent().getClassName());

		View banner = setting.findViewById(R.id.button_setting_switch_banner);
		View push = setting.findViewById(R.id.button_setting_switch_push);
		// Both switches start on when nothing has been saved.
		assertTrue(switchedOn(banner) && switchedOn(push));
		banner.performClick();
		push.performClick();
		// The default passed is true, so a false result means false was written.
		assertFalse(Utils.getBooleanState("bannerState", true, setting));
		// The JPush client keeps the stopped flag in its own preferences.
		assertTrue(JPushInterface.isPushStopped(setting));
		assertFalse(switchedOn(banner) || switchedOn(push));
		banner.performClick();
		push.performClick();
		// The default is now false, so a true result means true was written.
		assertTrue(Utils.getBooleanState("bannerState", false, setting));
		assertFalse(JPushInterface.isPushStopped(setting));
		assertTrue(switchedOn(banner) && switchedOn(push));
	}

	@Test
	public void userInfo() {
		signIn(PHONE, "password1");
		EntityUserInfo stored = Utils.getEntityUserInfo(RuntimeEnvironment.getApplication());
		stored.idno = IDNO;
		stored.is_rank_check = "0";
		Utils.putEntityUserInfo(RuntimeEnvironment.getApplication(), stored);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserInfo.class);
		// idnoCheck "1" marks the ID as checked, and rankCheck "0" leaves the photo check open.
		ActivityUserInfo info = start(ActivityUserInfo.class, intent.putExtra("idnoCheck", "1").putExtra("rankCheck", "0"));
		// The first 3 and last 4 of 13800000001 with four stars between: 138, ****, 0001.
		assertEquals("138****0001", text(info, R.id.textview_userinfo_phone));
		// The first 4 and last 4 of the 18-digit ID with ten stars between, giving 4 + 10 + 4 = 18
		// characters.
		assertEquals("1101**********1234", text(info, R.id.textview_userinfo_card));
		// A checked ID leaves the card row inactive.
		assertFalse(info.findViewById(R.id.linearlayout_userinfo_card).isClickable());
		click(info, R.id.linearlayout_userinfo_pic);
		assertEquals(ActivityPicAuth.class.getName(), next(info).getComponent().getClassName());

		// Back from the photo check, now under review.
		stored.is_rank_check = "2";
		Utils.putEntityUserInfo(info, stored);
		// Even a cancelled result makes the screen reread the stored entity, so the review state
		// written above shows.
		shadowOf(info).receiveResult(new Intent(info, ActivityPicAuth.class), Activity.RESULT_CANCELED, null);
		assertEquals("审核中", text(info, R.id.textview_userinfo_pic));
		assertFalse(info.findViewById(R.id.linearlayout_userinfo_pic).isClickable());
	}

	@Test
	public void gestureLockFromSettings() throws Exception {
		signIn(PHONE, "password1");
		ActivitySetLock setLock = start(ActivitySetLock.class);
		View lockSwitch = setLock.findViewById(R.id.button_set_lock);
		click(setLock, R.id.linearlayout_set_lock);
		// The change row is refused until the lock is switched on.
		assertEquals("请先开启手势密码", toast());

		lockSwitch.performClick();
		// Turning the lock on draws the new pattern and then its confirmation.
		gesture(setLock, "1235", "1235");
		assertTrue(Utils.isLock(setLock));
		assertTrue(switchedOn(lockSwitch));

		// Change: the old pattern, then the new one twice.
		click(setLock, R.id.linearlayout_set_lock);
		gesture(setLock, "1235");
		gesture(setLock, "4789", "4789");
		// The stored pattern is now the new one.
		assertTrue(Utils.checkGesturLock(setLock, "4789"));

		lockSwitch.performClick();
		// Turning the lock off takes the current pattern once.
		gesture(setLock, "4789");
		assertEquals("手势密码成功关闭！", toast());
		assertFalse(Utils.isLock(setLock));
		assertFalse(switchedOn(lockSwitch));
	}

	@Test
	public void logoutFromMoreTab() {
		Store.User user = signIn(PHONE, "password1");
		ActivityMain main = start(ActivityMain.class);
		((ViewGroup) main.findViewById(R.id.linearlayout_board)).getChildAt(3).performClick();
		click(main, R.id.button_board4_logout);
		// Logout waits for the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityLogin.class.getName(), waitNext(main).getComponent().getClassName());
		assertEquals("", user.token);
		// Logging out clears the stored user as well as the server token.
		assertNull(Utils.getEntityUserInfo(main));

		// With no stored user, a fresh loading screen goes to the login screen.
		assertEquals(ActivityLogin.class.getName(), next(start(ActivityLoading.class)).getComponent().getClassName());
	}

	@Test
	public void agreementPage() {
		// No signIn, so the agreement opens without an account.
		ActivityRetrievePassword retrieve = start(ActivityRetrievePassword.class);
		click(retrieve, R.id.textview_retrieve_password);
		ActivityWAPAgreement agreement = start(ActivityWAPAgreement.class, next(retrieve));
		assertEquals("使用条款和隐私政策", text(agreement, R.id.textview_title));
		WebView webView = (WebView) agreement.findViewById(R.id.webView);
		// A fixed address, not JApi.baseUrl, so the test server does not serve this page.
		assertEquals("http://agreement.example/UserAgreement/agreementPolicy", shadowOf(webView).getLastLoadedUrl());
		click(agreement, R.id.linearlayout_title_back);
		assertTrue(agreement.isFinishing());
	}

	/** Logs in on the login screen and answers the toast it ends with. */
	private static String login(String phone, String pwd) {
		// Without the reset, the wait below could see a toast from an earlier screen and return
		// it.
		ShadowToast.reset();
		ActivityLogin login = start(ActivityLogin.class);
		type(login, R.id.edittext_login_phone, phone);
		type(login, R.id.edittext_login_pwd, pwd);
		click(login, R.id.button_login_submit);
		waitFor(() -> toast() != null);
		return toast();
	}

	/** The password screen of a retrieval for PHONE, submitted with pwd. */
	private static ActivitySetPassword setPassword(String pwd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetPassword.class);
		// The phone and isRetrieve extras that a retrieval passes to this screen.
		ActivitySetPassword set = start(ActivitySetPassword.class, intent.putExtra("phone", PHONE).putExtra("isRetrieve", true));
		type(set, R.id.edittext_register_pwd1, pwd);
		type(set, R.id.edittext_register_pwd2, pwd);
		click(set, R.id.button_register_submit);
		return set;
	}

	/** Taps the image button, chooses the camera and hands back a photo. */
	/** The picture the server answers at url, as the app's image loading asks for it. */
	private static byte[] picture(String url) throws Exception {
		// url points at the test server's image method.
		URLConnection connection = new URL(url).openConnection();
		assertTrue(connection.getContentType().startsWith("image/"));
		return connection.getInputStream().readAllBytes();
	}

	private static void pick(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The negative button of the chooser takes the camera, and the activity then starts the
		// capture intent that waitNext returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent camera = waitNext(activity);
		// An 8-by-8 bitmap in the "data" extra, the form in which a capture intent returns its
		// thumbnail.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);
	}

	/** Draws the patterns on the gesture screen setLock opened and hands its result back. */
	private static void gesture(Activity setLock, String... patterns) {
		// next consumes the gesture intent setLock started; the same intent goes back with the
		// result so setLock can match it.
		Intent intent = next(setLock);
		ActivityGestureLock lock = start(ActivityGestureLock.class, intent);
		for (String pattern : patterns) {
			drawPattern(lock.findViewById(R.id.jgesturelock), pattern);
		}
		// The screen must finish after the last pattern, which shows it expected exactly this
		// many.
		assertTrue(lock.isFinishing());
		shadowOf(setLock).receiveResult(intent, shadowOf(lock).getResultCode(), null);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(ActivitySetting setting, int index) {
		// Indices follow the child order of linearlayout_setting_btns, so reordering that layout
		// shifts every row index used above.
		return ((ViewGroup) setting.findViewById(R.id.linearlayout_setting_btns)).getChildAt(index);
	}

	private static boolean switchedOn(View button) {
		// On means the background drawable was created from icon_switch_open; any other background
		// reads as off.
		return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.icon_switch_open;
	}

	private static boolean broadcast(String action) {
		// Every intent the app broadcast during the test, searched by action.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
