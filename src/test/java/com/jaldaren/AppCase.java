package com.jaldaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.server.JServer;
import com.jaldaren.server.Store;
import com.jaldaren.utile.Utils;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: the server replacement on a free port for each test, and waiting for
 * its replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * The phone has granted contacts access, so the contacts page of the main screen asks for
	 * nothing while a test follows the screens it opens. Count-ups a test before left running,
	 * whose frames the looper has dropped, are cleared, or no new one would get a frame.
	 */
	@Before
	public void startServer() throws Exception {
		JApi.baseUrl = "http://127.0.0.1:" + JServer.start(0) + "/";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		ValueAnimator.clearAllAnimations();
	}

	@After
	public void stopServer() {
		JServer.stop();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts a screen as the app would, resumed and visible. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The screen the activity started last (consumed), or null. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the activity starts a screen and returns it. */
	protected static Intent waitNext(Activity activity) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = next(activity)) != null);
		return found[0];
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast reads text. */
	protected static void waitToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** An account on the server, logged in on the phone as the login screen leaves it, past the guide. */
	protected static Store.User signIn(String phone, String password) {
		Store store = JServer.store();
		Store.User user = store.addUser(phone, password);
		store.issueToken(user);
		EntityUserInfo info = new EntityUserInfo();
		info.mobile = phone;
		info.token = user.token;
		info.SK = user.SK;
		info.is_rank_check = user.is_rank_check;
		Utils.putEntityUserInfo(RuntimeEnvironment.getApplication(), info);
		Utils.setBooleanState("isFirst", false, RuntimeEnvironment.getApplication());
		return user;
	}
}
