/*
 * Drives the more tab's screens under Robolectric against JServer, checking both what each screen
 * shows and what ends up in JServer's store, which the tests seed and read back through More. Each
 * test signs in a user with its own phone number first. The helpers work on views directly: they
 * read text, take the latest alert dialog, wait for a toast and drag a finger in steps. Server
 * replies arrive later, so those checks go through waitFor, waitToast or waitShown, while checks
 * made on the screen alone read the toast at once.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldaren.activity.ActivityAbout;
import com.jaldaren.activity.ActivityFAQ;
import com.jaldaren.activity.ActivityFeedback;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivityShare;
import com.jaldaren.activity.CommonQuestionActivity;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.server.JServer;
import com.jaldaren.server.More;
import com.jaldaren.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The more tab's jobs: feedback, FAQ, about and updates, clearing the cache, sharing the app.
 */
public class MoreTest extends AppCase {

	/**
	 * Reads a view's text by id; the cast fails for any view that is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns whichever alert dialog was shown last, so a test that must tell a new dialog from an
	 * earlier one has to compare instances, as the about test does.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until a toast with text has been shown; other tabs' replies may toast after it. */
	static void waitShown(String text) {
		// ShadowToast.showedToast matches any toast shown so far, not only the latest one, so a
		// later toast cannot hide the one looked for.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Drags a finger dy pixels (down when positive) over view, in small steps. */
	static void drag(View view, int dy) {
		// All events share one down time, so the view sees them as a single gesture.
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves split dy evenly: with dy 600 each step adds 30 pixels, the tenth move is
		// 300 below the centre, and the up event lands on the full distance.
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void feedbackWithPictureIsStoredAndCloses() {
		signIn("13800000701", "secret1");
		ActivityFeedback feedback = start(ActivityFeedback.class);
		// With an empty box the toast is read right away with no wait, so the empty text is
		// refused before any reply is awaited.
		feedback.findViewById(R.id.button_feedback).performClick();
		assertEquals("反馈内容不能为空", toast());

		feedback.findViewById(R.id.imagebutton_feedback).performClick();
		// The picture button first offers a dialog, and its negative button is the one that starts
		// the camera.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent camera = waitNext(feedback);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera result carries a 40 by 30 bitmap in its data extra; a width of 40 on the
		// button's drawable shows that this bitmap is what it now displays.
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Bitmap shown = ((BitmapDrawable) ((ImageButton) feedback.findViewById(R.id.imagebutton_feedback)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());

		WayInTest.type(feedback, R.id.edittext_feedback_input, "希望能加个夜间模式");
		feedback.findViewById(R.id.button_feedback).performClick();
		// Success closes the screen, and More.feedback reads back exactly the one text stored for
		// this phone.
		waitToast("意见反馈提交成功");
		assertTrue(feedback.isFinishing());
		assertEquals(Arrays.asList("希望能加个夜间模式"), More.feedback(JServer.store(), "13800000701"));
	}

	@Test
	public void blankFeedbackOrEndedLoginIsRefusedAndNothingStored() {
		Store.User user = signIn("13800000702", "secret1");
		ActivityFeedback feedback = start(ActivityFeedback.class);
		// The screen passes spaces on; the server refuses them.
		WayInTest.type(feedback, R.id.edittext_feedback_input, "   ");
		feedback.findViewById(R.id.button_feedback).performClick();
		waitToast("反馈内容不能为空");
		// A refused feedback leaves the screen open, so the user can edit the text.
		assertFalse(feedback.isFinishing());

		// Dropping the user's token in the store ends the login on the server side, so even a
		// non-blank text is refused now, for that reason.
		JServer.store().dropToken(user);
		WayInTest.type(feedback, R.id.edittext_feedback_input, "好用");
		feedback.findViewById(R.id.button_feedback).performClick();
		waitToast("登录已失效，请重新登录");
		assertFalse(feedback.isFinishing());
		// Neither refused attempt leaves anything stored for this phone.
		assertEquals(Collections.emptyList(), More.feedback(JServer.store(), "13800000702"));
	}

	@Test
	public void faqPagesQuestionsAndOpensAnAnswer() {
		signIn("13800000703", "secret1");
		ActivityFAQ faq = start(ActivityFAQ.class);
		PullToRefreshListView pull = (PullToRefreshListView) faq.findViewById(R.id.pulltorefresh_faq);
		ListView list = pull.getRefreshableView();
		// Before more are added, the list holds three questions, and the first row shows number 1.
		waitFor(() -> list.getCount() == 3);
		assertEquals("1、如何借款？", ((TextView) list.getChildAt(0).findViewById(R.id.textview_faq_asked)).getText().toString());

		// Adding questions 4 to 20 brings the store to 20, more than one page.
		for (int i = 4; i <= 20; i++) {
			More.addQuestion(JServer.store(), "问题" + i, "data:text/html,answer" + i);
		}
		// Pulling down reloads from the start and shows 15 of the 20; the list is scrolled to its
		// last row before each pull up.
		drag(pull, 600);
		waitFor(() -> list.getCount() == 15);
		list.setSelection(14);
		waitFor(() -> list.getLastVisiblePosition() == 14);
		// A pull up from the end fetches the remaining 5, for 20.
		drag(pull, -600);
		waitFor(() -> list.getCount() == 20);
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() == 19);
		// A third pull up finds nothing more: the empty-list toast appears and the count stays 20.
		drag(pull, -600);
		waitToast("目前还没有常见问题，欢迎反馈");
		assertEquals(20, list.getCount());

		// Clicking row 19, the last, sends that question's uri to CommonQuestionActivity, which
		// loads it into its WebView.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 19, 0);
		Intent answer = next(faq);
		assertEquals(CommonQuestionActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("data:text/html,answer20", answer.getStringExtra("uri"));
		CommonQuestionActivity page = start(CommonQuestionActivity.class, answer);
		assertEquals("常见问题", text(page, R.id.textview_title));
		assertEquals("data:text/html,answer20", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.linearlayout_title_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutShowsVersionDialsAfterAskingAndOffersNewerVersion() {
		signIn("13800000704", "secret1");
		ActivityAbout about = start(ActivityAbout.class);
		assertEquals("当前版本：1.0", text(about, R.id.textview_about_version));

		// Asking to dial only opens a confirm dialog: next is null until its positive button is
		// clicked, which then sends ACTION_CALL.
		about.findViewById(R.id.button_about_phonecall).performClick();
		assertEquals("是否拨打客服电话", shadowOf(dialog()).getMessage().toString());
		assertEquals(null, next(about));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = waitNext(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// With the store still on version 1.0, the check reports that the app is current.
		about.findViewById(R.id.button_about_check_version).performClick();
		waitToast("当前已是最新版本 v1.0");

		More.setVersion(JServer.store(), "1.1", 2, "https://example.com/jaldaren-1.1.apk");
		// Once the store's version is raised to 1.1, before holds the old dialog, so the wait ends
		// only when a new dialog appears; dialog() would otherwise still return the old one.
		AlertDialog before = dialog();
		about.findViewById(R.id.button_about_check_version).performClick();
		waitFor(() -> dialog() != before);
		assertEquals("发现新版本 v1.1", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("https://example.com/jaldaren-1.1.apk"));
		// Accepting the offer opens the download link with ACTION_VIEW.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = waitNext(about);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://example.com/jaldaren-1.1.apk", download.getDataString());
	}

	@Test
	public void moreTabClearsCacheAndShowsNewSize() throws Exception {
		signIn("13800000705", "secret1");
		ActivityMain main = start(ActivityMain.class);
		File cache = new File(main.getCacheDir(), "JVolley");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "image1"));
		// The file is 3 * 512 * 1024 = 1,572,864 bytes, 1.5 MiB, so when the more tab (child 3 of
		// the board) opens, the cache row reads 1.5M.
		out.write(new byte[3 * 512 * 1024]);
		out.close();
		((ViewGroup) main.findViewById(R.id.linearlayout_board)).getChildAt(3).performClick();
		waitFor(() -> true);
		assertEquals("已使用1.5M", text(main, R.id.textview_board4_cache));

		ViewGroup rows = (ViewGroup) main.findViewById(R.id.linearlayout_board4_btns);
		// Row 4 asks to clear the cache; once confirmed, the shown size drops to 0M and the folder
		// is emptied but kept.
		rows.getChildAt(4).performClick();
		assertEquals("确认清除缓存数据", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitShown("清除成功");
		assertEquals("已使用0M", text(main, R.id.textview_board4_cache));
		// Volley's disk cache keeps writing into the folder, so it must stay.
		assertTrue(cache.isDirectory());
		assertEquals(0, cache.list().length);

		// Row 0 checks the version, and row 8 opens the share screen.
		rows.getChildAt(0).performClick();
		waitShown("当前已是最新版本 v1.0");
		rows.getChildAt(8).performClick();
		assertEquals(ActivityShare.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void shareSendsInvitationWithServersLinkBySystemShareOrSms() {
		signIn("13800000706", "secret1");
		// With version 1.2 set, the link at the end of the share text can only have come from the
		// server.
		More.setVersion(JServer.store(), "1.2", 3, "https://example.com/jaldaren-1.2.apk");
		// The home tab's chart opens it too (the more tab's row: see the cache test).
		ActivityMain main = start(ActivityMain.class);
		Fragment chart = main.getSupportFragmentManager().findFragmentById(R.id.fragment_chart);
		// The test waits until the home tab shows the chart fragment before clicking its button.
		waitFor(() -> !chart.isHidden());
		main.findViewById(R.id.button_chart).performClick();
		Intent opened = next(main);
		assertEquals(ActivityShare.class.getName(), opened.getComponent().getClassName());
		ActivityShare share = start(ActivityShare.class, opened);
		// The first share row wraps an ACTION_SEND in a chooser, and its text ends with the 1.2
		// link.
		share.findViewById(R.id.linearlayout_share1).performClick();
		Intent chooser = waitNext(share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://example.com/jaldaren-1.2.apk"));

		// The second row opens SMS with smsto: and no number, and its sms_body carries the same
		// text as the chooser's send intent.
		share.findViewById(R.id.linearlayout_share2).performClick();
		Intent sms = waitNext(share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));

		share.findViewById(R.id.linearlayout_title_back).performClick();
		assertTrue(share.isFinishing());
	}
}
