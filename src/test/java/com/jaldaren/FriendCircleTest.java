/*
 * Robolectric tests of the friend-circle screens, run against the local server replacement whose
 * store each test seeds directly with users, friendships, grants and contact names. Screens are
 * driven by clicking views and tapping freshly built list rows, then waitFor spins the main looper
 * until the server's reply shows, and assertions check both the text on screen and the store's
 * state afterwards. The Contacts provider feeds phone contacts from a static list that contacts()
 * sets before a screen starts. call() and api() send single JApi requests to check the server's
 * rules without a screen, and shownList, rowsOf and lists find a ranking page inside the view
 * pager by what its rows read.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldaren.activity.ActivityFriendCredit;
import com.jaldaren.activity.ActivityImportDirectory;
import com.jaldaren.activity.ActivityLendInfo;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivityMyCredit;
import com.jaldaren.activity.ActivityShare;
import com.jaldaren.adapter.AdapterSortDirectory;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityAward;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.server.JServer;
import com.jaldaren.server.Store;
import com.jaldaren.utile.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The friend circle: importing contacts, granting credit, a friend's and my own credit, rankings.
 */
public class FriendCircleTest extends AppCase {

	/** The phone's contacts for a test: name, number, name, number, … */
	public static class Contacts extends ContentProvider {

		/**
		 * Static so contacts() can set it before the provider is registered; query reads it in
		 * pairs, so it must hold an even count, or subList past the end throws
		 * IndexOutOfBoundsException.
		 */
		static List<String> rows = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are all ignored, so every query gets
			// every row in these two columns whatever it asks for.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			// Each name and number pair becomes one row: six strings give three rows.
			for (int i = 0; i < rows.size(); i += 2) {
				cursor.addRow(rows.subList(i, i + 2));
			}
			return cursor;
		}

		/**
		 * The remaining overrides are required by ContentProvider; the screens only read contacts,
		 * so writes do nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void contacts(String... nameNumber) {
		// Replaces the rows and registers the provider under the contacts authority, so screens
		// that query contacts reach it; call it before starting the screen.
		Contacts.rows = Arrays.asList(nameNumber);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static Store.User user(String phone, String name, Store.User friendOf) {
		// Every account made here has the same password.
		Store.User user = JServer.store().addUser(phone, "secret1");
		if (friendOf != null) {
			// The friendship and the name friendOf keeps for this phone; with friendOf null the
			// account has no friends, and an empty name stores an empty string.
			JServer.store().addFriend(friendOf, user);
			friendOf.contactNames.put(phone, name);
		}
		return user;
	}

	/** Waits until a toast has read text; the main screen's other tabs may toast after it. */
	private static void waitShown(String text) {
		// showedToast looks at every toast since the last reset, unlike toast(), which reads only
		// the latest.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Runs one server call through JApi and waits: its data, or "fail: " and the message. */
	private static <T> Object call(Consumer<OnResponse<T>> request) {
		// A one-element array lets the anonymous callback store its result in a local; the wait
		// ends only once it is non-null, so a reply whose data is null would time out after 10 s.
		Object[] result = new Object[1];
		request.accept(new OnResponse<T>() {
			@Override
			public void responseOk(T t, int total) {
				result[0] = t;
			}

			@Override
			public void responseFail(String msg) {
				// Refusals are prefixed so a test can tell them from data, e.g. "fail: 该用户不是您的好友".
				result[0] = "fail: " + msg;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	private static JApi api() {
		return JApi.getInstance(RuntimeEnvironment.getApplication());
	}

	private static HashMap<String, String> grant(Store.User friend, String money) {
		HashMap<String, String> map = new HashMap<String, String>();
		// One batch entry, keyed as upBatchCreditMoney reads it.
		map.put("friendMobile", friend.mobile);
		map.put("creditMoney", money);
		return map;
	}

	/** The main screen on its friend-circle tab, page (0 contacts, 1 credit I grant, 2 rankings). */
	private static ActivityMain circle(int page) {
		// Child 1 of the bottom board opens the friend-circle tab, then the page button at index
		// page is clicked.
		ActivityMain main = start(ActivityMain.class);
		((LinearLayout) main.findViewById(R.id.linearlayout_board)).getChildAt(1).performClick();
		((LinearLayout) main.findViewById(R.id.linearlayout_board2_btns)).getChildAt(page).performClick();
		// Idling lets the chosen page start its first load before the caller waits on it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	private static ListView list(Activity activity, int id) {
		// The pull-to-refresh wrapper holds the real ListView whose adapter the tests read.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// A row built fresh from the adapter, with no view to reuse, so it shows the adapter's
		// current data rather than what was last drawn.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		// The click goes through the list's item listener with that row, as a finger tap would.
		list.performItemClick(row(list, position), position, 0);
	}

	/** Chooses an amount in the open adjust popup (0 is 0, … 5 is 50000) and confirms it. */
	private static void adjust(int dot) {
		// Reads the most recent popup the application has shown, so call it only after the adjust
		// popup has opened; dot 3 is 10000 and dot 4 is 30000 in the tests below.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.linearlayout_adjust_amount_number_dot)).getChildAt(dot).performClick();
		// Confirming closes the choice; in edit mode nothing reaches the server until the page's
		// sure button is pressed.
		popup.findViewById(R.id.button_adjust_amount_submit).performClick();
	}

	@Test
	public void importDirectoryOnFirstLogin() {
		Store.User me = signIn("13800000001", "secret1");
		Store.User li = user("13800000002", "", null);
		// Three contacts, one with an empty number; only 李四 has an account.
		contacts("王五", "+86 139 0000 0003", "李四", "138-0000-0002", "无号码", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImportDirectory.class);
		intent.putExtra("isFirstLogin", true);
		ActivityImportDirectory screen = start(ActivityImportDirectory.class, intent);
		// The contact with no number is left out, so three rows give two.
		assertEquals("共有2位联系人", text(screen, R.id.textview_import_directory_count));
		ListView list = (ListView) screen.findViewById(R.id.listview_directory);
		AdapterSortDirectory adapter = (AdapterSortDirectory) list.getAdapter();
		// Sorted by name, 李四 comes first, the dashes dropped from the number.
		assertEquals("李四 13800000002", adapter.getItem(0).name + " " + adapter.getItem(0).phone);

		click(screen, R.id.button_import_directory_submit);
		// Submitting with nothing chosen is refused before any request.
		assertEquals("请至少导入一个联系人", toast());

		// Select-all checks both rows, and tapping row 1 then unchecks it and clears select-all,
		// leaving only 李四 chosen.
		click(screen, R.id.checkbox_import_directory_selected);
		tap(list, 1);
		assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.checkbox_import_directory_selected)).isChecked());
		assertTrue(adapter.getItem(0).isCheck);
		assertFalse(adapter.getItem(1).isCheck);
		click(screen, R.id.button_import_directory_submit);
		// After a first-login import the screen goes on to the main screen.
		assertEquals(ActivityMain.class.getName(), waitNext(screen).getComponent().getClassName());
		// The server marks the account as having imported.
		assertEquals("1", me.isImport);
		assertEquals(Arrays.asList(li.mobile), new ArrayList<String>(me.friends));
		assertEquals("李四", me.contactNames.get(li.mobile));
		// 王五 was not chosen, so no name is stored for that number.
		assertFalse(me.contactNames.containsKey("13900000003"));
	}

	@Test
	public void contactsPageImportsChosenOnes() {
		Store.User me = signIn("13800000001", "secret1");
		// 张三 is already a friend, so of four contacts only three are offered.
		user("13800000002", "张三", me);
		Store.User li = user("13800000003", "", null);
		contacts("张三", "13800000002", "李四", "13800000003", "王五", "13900000004", "赵六", "13700000005");
		ActivityMain main = circle(0);
		ListView list = list(main, R.id.pulltorefresh_friend_circle1);
		waitFor(() -> list.getAdapter().getCount() == 3);

		EditText search = (EditText) main.findViewById(R.id.edittext_friend_circle1_search);
		// The search filters on the number: "1390" matches only 王五's 13900000004.
		search.setText("1390");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		AdapterSortDirectory adapter = (AdapterSortDirectory) list.getAdapter();
		// Outside edit mode a tap does not check a row.
		tap(list, 0);
		assertFalse(adapter.getItem(0).isCheck);
		click(main, R.id.imagebutton_board2_edit);
		tap(list, 0);
		tap(list, 1);
		click(main, R.id.textview_board2_sure);
		// After the sure button the list is sorted by name with 李四 first, and both rows tapped in
		// edit mode stay checked.
		assertEquals("李四", adapter.getItem(0).name);
		assertTrue(adapter.getItem(0).isCheck && adapter.getItem(1).isCheck);

		click(main, R.id.button_friend_circle1_submit);
		waitShown("导入成功");
		// 李四 has an account, so the import makes him my friend at once.
		assertTrue(me.friends.contains(li.mobile));
		// 王五 has no account yet: imported all the same, so no longer listed.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Of the three offered contacts two were imported, leaving 赵六.
		assertEquals("赵六", ((AdapterSortDirectory) list.getAdapter()).getItem(0).name);
	}

	@Test
	public void creditIGrantIsSetInEditModeAndFriendsDeleted() {
		Store.User me = signIn("13800000001", "secret1");
		Store.User zhang = user("13800000002", "张三", me);
		Store.User li = user("13800000003", "李四", me);
		ActivityMain main = circle(1);
		ListView list = list(main, R.id.pulltorefresh_friend_circle2);
		// Both friends are listed, 李四 first, each with no grant yet.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("李四", ((TextView) row(list, 0).findViewById(R.id.textview_sort_name)).getText().toString());
		assertEquals("未授信", ((TextView) row(list, 0).findViewById(R.id.textview_sort_limit)).getText().toString());

		click(main, R.id.imagebutton_board2_edit);
		row(list, 0).findViewById(R.id.button_sort_adjust).performClick();
		// Dot 3 is 10000, shown on the row's button before anything is sent.
		adjust(3);
		assertEquals("10000", ((TextView) row(list, 0).findViewById(R.id.button_sort_adjust)).getText().toString());
		click(main, R.id.textview_board2_sure);
		// The sure button sends the rows' amounts as one batch.
		waitShown("批量调整授信成功");
		assertEquals(Integer.valueOf(10000), me.credits.get(li.mobile));
		waitFor(() -> "10000".equals(((TextView) row(list, 0).findViewById(R.id.textview_sort_limit)).getText().toString()));
		// Opened again, the popup shows the quota now left and each friend's grant as chosen:
		// confirmed untouched, it keeps 10000 and grants nothing new.
		click(main, R.id.imagebutton_board2_edit);
		row(list, 0).findViewById(R.id.button_sort_adjust).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The quota is 100000 and 10000 of it is granted, so 90,000.00 is left.
		assertEquals("90,000.00", ((TextView) popup.findViewById(R.id.textview_adjust_amount_surplus_money)).getText().toString());
		popup.findViewById(R.id.button_adjust_amount_submit).performClick();
		row(list, 1).findViewById(R.id.button_sort_adjust).performClick();
		popup.findViewById(R.id.button_adjust_amount_submit).performClick();
		// Without the reset the toast from the first batch would already satisfy the wait below.
		ShadowToast.reset();
		click(main, R.id.textview_board2_sure);
		waitShown("批量调整授信成功");
		assertEquals(Integer.valueOf(10000), me.credits.get(li.mobile));
		// Confirming 张三's popup untouched leaves him with no grant at all.
		assertEquals(null, me.credits.get(zhang.mobile));

		// The long press is consumed, so the row's click does not follow it.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0));
		// The positive button of the delete dialog removes the friend on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitShown("已删除张三");
		waitFor(() -> !me.friends.contains(zhang.mobile) && list.getAdapter().getCount() == 1);
		// Deletion ends the friendship on both accounts.
		assertFalse(zhang.friends.contains(me.mobile));

		click(main, R.id.linearlayout_friend_circle2_mydetail);
		// My own summary row opens my credit screen.
		assertEquals(ActivityMyCredit.class.getName(), next(main).getComponent().getClassName());
		tap(list, 0);
		Intent credit = next(main);
		assertEquals(ActivityFriendCredit.class.getName(), credit.getComponent().getClassName());
		// A friend's row opens that friend's credit screen, passing the friend's number.
		assertEquals(li.mobile, credit.getStringExtra("friendMobile"));
	}

	@Test
	public void friendCreditInvitesAdjustsAndLends() {
		Store.User me = signIn("13800000001", "secret1");
		EntityUserInfo info = Utils.getEntityUserInfo(RuntimeEnvironment.getApplication());
		// An identity number and a passed rank check are stored on the phone before the screen
		// reads them.
		info.idno = "110101199001011234";
		info.is_rank_check = "1";
		Utils.putEntityUserInfo(RuntimeEnvironment.getApplication(), info);
		Store.User zhang = user("13800000002", "张三", me);
		// a and b are 张三's friends only, each granting him credit below.
		Store.User a = user("13800000003", "", zhang);
		Store.User b = user("13800000004", "", zhang);
		a.credits.put(zhang.mobile, 10000);
		b.credits.put(zhang.mobile, 5000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFriendCredit.class);
		intent.putExtra("friendMobile", zhang.mobile);

		ActivityFriendCredit screen = start(ActivityFriendCredit.class, intent);
		// Two grants, 10000 and 5000, make two people and 15,000 in all; the two amounts fall in
		// the third and fourth count fields.
		waitFor(() -> "已被2位熟人授信".equals(text(screen, R.id.textview_friend_credit_byfriend)));
		assertEquals("张三", text(screen, R.id.textview_friend_credit_uname));
		assertEquals("15,000", text(screen, R.id.textview_friend_credit_byfriend_money));
		assertEquals("1人 1人 0人", text(screen, R.id.textview_friend_credit_count3) + " "
				+ text(screen, R.id.textview_friend_credit_count4) + " " + text(screen, R.id.textview_friend_credit_count5));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_title_right).getVisibility());

		// I grant nothing yet: the title button invites by SMS.
		click(screen, R.id.textview_title_right);
		// Confirming the invite dialog sends the SMS through the server, which answers with the
		// toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_invite_sure).performClick();
		waitToast("短信发送成功");

		click(screen, R.id.linearlayout_friend_credit_submit);
		// Dot 4 is 30000, sent at once from this screen.
		adjust(4);
		waitToast("调整成功");
		assertEquals(Integer.valueOf(30000), me.credits.get(zhang.mobile));

		ActivityFriendCredit again = start(ActivityFriendCredit.class, intent);
		// A fresh screen loads again and shows my grant of 30000.
		waitFor(() -> "30,000".equals(text(again, R.id.textview_friend_credit_sum)));
		assertEquals("出借邀约", text(again, R.id.textview_title_right));
		click(again, R.id.textview_title_right);
		Intent lend = next(again);
		assertEquals(ActivityLendInfo.class.getName(), lend.getComponent().getClassName());
		assertEquals(zhang.mobile, lend.getStringExtra("friendMobile"));
	}

	@Test
	public void rankingsShowAllRisenAndDropped() {
		Store.User me = signIn("13800000001", "secret1");
		Store.User zhang = user("13800000002", "张三", me);
		Store.User li = user("13800000003", "李四", me);
		String token = me.token;
		call((OnResponse<String> r) -> api().upCreditMoney(token, zhang.mobile, "10000", "test", r));
		call((OnResponse<String> r) -> api().upCreditMoney(token, li.mobile, "5000", "test", r));
		// 李四's grant falls from 5000 to 1000, so he shows as dropped by 4000.
		call((OnResponse<String> r) -> api().upCreditMoney(token, li.mobile, "1000", "test", r));

		ActivityMain main = circle(2);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.linearlayout_friend_circle3_btns);
		// The full ranking includes me with no grants, last at 0元.
		assertEquals("张三 10000元|李四 1000元|13800000001 0元", rowsOf(shownList(main, "all")));
		tabs.getChildAt(2).performClick();
		// 张三 went from nothing to 10000, so he is the only riser.
		assertEquals("张三 +10000元", rowsOf(shownList(main, "+")));
		tabs.getChildAt(4).performClick();
		ListView dropped = shownList(main, "-");
		assertEquals("李四 -4000元", rowsOf(dropped));
		// 李四's grant rises again: reloaded, the dropped list is empty.
		call((OnResponse<String> r) -> api().upCreditMoney(token, li.mobile, "5000", "test", r));
		// The broadcast makes the ranking pages load again.
		main.sendBroadcast(new Intent("TZEDSUCESS"));
		waitFor(() -> dropped.getAdapter().getCount() == 0);

		tabs.getChildAt(0).performClick();
		ListView all = shownList(main, "all");
		tap(all, 2);
		// The third row, my own, opens my credit screen instead of a friend's.
		assertEquals(ActivityMyCredit.class.getName(), next(main).getComponent().getClassName());
		tap(all, 0);
		assertEquals(zhang.mobile, next(main).getStringExtra("friendMobile"));
	}

	/** The ranking list shown ("all", "+" or "-" by what its rows read). */
	private static ListView shownList(Activity activity, String kind) {
		ListView[] found = new ListView[1];
		waitFor(() -> {
			// Every ListView in the pager is checked on each pass and the last match wins; pages
			// with no rows are skipped because rowsOf gives null.
			for (ListView list : lists(activity.findViewById(R.id.viewpager_friend_circle3), new ArrayList<ListView>())) {
				String rows = rowsOf(list);
				// "元|" appears only between rows, so "all" matches a list with at least two rows;
				// "+" and "-" match the sign in a riser's or dropper's amount, e.g. "李四 -4000元".
				if (rows != null && ("all".equals(kind) ? rows.contains("元|") : rows.contains(kind))) {
					found[0] = list;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The rows as "name limit|…", or null for none. */
	private static String rowsOf(ListView list) {
		// Null lets shownList pass over pages that have not loaded or are empty.
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return null;
		}
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// Rows joined by "|", each its name, a space and its amount, e.g. "张三 10000元|李四
			// 1000元".
			rows.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.textview_rising_drop_list_name)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.textview_rising_drop_list_limit)).getText());
		}
		return rows.toString();
	}

	private static List<ListView> lists(View view, List<ListView> into) {
		// A ListView's own children are not searched.
		if (view instanceof ListView) {
			into.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void myCreditCountsGrantsPerAmount() {
		Store.User me = signIn("13800000001", "secret1");
		// Two friends grant me 50000 and 1000, the third nothing.
		user("13800000002", "", me).credits.put(me.mobile, 50000);
		user("13800000003", "", me).credits.put(me.mobile, 1000);
		user("13800000004", "", me);
		ActivityMyCredit screen = start(ActivityMyCredit.class);
		// Only grants are counted, so two of the three friends.
		waitFor(() -> "已被2位熟人授信".equals(text(screen, R.id.textview_my_credit_byfriend)));
		assertEquals("13800000001", text(screen, R.id.textview_my_credit_phone));
		assertEquals("51,000", text(screen, R.id.textview_my_credit_sum));
		// 1000 is counted in the first field and 50000 in the fifth.
		assertEquals("1人 0人 0人 0人 1人", text(screen, R.id.textview_my_credit_count1) + " " + text(screen, R.id.textview_my_credit_count2)
				+ " " + text(screen, R.id.textview_my_credit_count3) + " " + text(screen, R.id.textview_my_credit_count4) + " "
				+ text(screen, R.id.textview_my_credit_count5));
		click(screen, R.id.button_my_credit_submit);
		// The submit button opens the share screen.
		assertEquals(ActivityShare.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void grantsKeepToTheQuotaAndFriends() {
		Store.User me = signIn("13800000001", "secret1");
		Store.User a = user("13800000002", "", me);
		Store.User b = user("13800000003", "", me);
		Store.User c = user("13800000004", "", me);
		Store.User stranger = user("13800000005", "", null);
		String token = me.token;
		assertEquals("", call((OnResponse<String> r) -> api().upCreditMoney(token, a.mobile, "50000", "test", r)));
		assertEquals("", call((OnResponse<String> r) -> api().upCreditMoney(token, b.mobile, "50000", "test", r)));
		// Two grants of 50000 use up the 100000 quota, so even 1000 is refused with 0 left.
		assertEquals("fail: 授信额度不足，剩余可授信额度0元", call((OnResponse<String> r) -> api().upCreditMoney(token, c.mobile, "1000", "test", r)));
		assertEquals("fail: 请选择授信额度", call((OnResponse<String> r) -> api().upCreditMoney(token, c.mobile, "", "test", r)));
		// Only the offered amounts are accepted: an empty amount and 2000 are refused alike.
		assertEquals("fail: 请选择授信额度", call((OnResponse<String> r) -> api().upCreditMoney(token, c.mobile, "2000", "test", r)));
		// Grants go only to friends.
		assertEquals("fail: 该用户不是您的好友", call((OnResponse<String> r) -> api().upCreditMoney(token, stranger.mobile, "1000", "test", r)));

		// A batch counts as a whole, the last entry for a friend winning: freeing a's grant makes room.
		ArrayList<HashMap<String, String>> batch = new ArrayList<HashMap<String, String>>(
				Arrays.asList(grant(c, "30000"), grant(a, "1000"), grant(c, "5000"), grant(a, "0")));
		assertEquals("", call((OnResponse<String> r) -> api().upBatchCreditMoney(token, batch, "test", r)));
		// The last entries win, c at 5000 and a at 0, and a grant of 0 removes the entry: b's
		// 50000 plus c's 5000 is 55000 used.
		assertEquals("{13800000003=50000, 13800000004=5000}", me.credits.toString());
		ArrayList<HashMap<String, String>> over = new ArrayList<HashMap<String, String>>(Arrays.asList(grant(c, "1000"), grant(a, "50000")));
		// c 1000 and a 50000 with b's 50000 make 101000, over the quota; the reply gives 100000
		// less the 55000 still granted, and the batch changes nothing.
		assertEquals("fail: 授信额度不足，剩余可授信额度45000元", call((OnResponse<String> r) -> api().upBatchCreditMoney(token, over, "test", r)));
		assertEquals(Integer.valueOf(5000), me.credits.get(c.mobile));

		// Deleting a friend ends the grants both ways.
		b.credits.put(me.mobile, 1000);
		assertEquals("", call((OnResponse<String> r) -> api().DelFriend(token, b.mobile, "test", r)));
		assertFalse(me.credits.containsKey(b.mobile) || b.credits.containsKey(me.mobile) || me.friends.contains(b.mobile));
		// Once deleted, b is no longer a friend, so a second delete is refused.
		assertEquals("fail: 该用户不是您的好友", call((OnResponse<String> r) -> api().DelFriend(token, b.mobile, "test", r)));
	}

	@Test
	public void importKeepsPhonesUntilTheyRegister() {
		Store.User me = signIn("13800000001", "secret1");
		String token = me.token;
		ArrayList<String> none = new ArrayList<String>();
		// Importing nothing is refused.
		assertEquals("fail: 请至少导入一个联系人", call((OnResponse<String> r) -> api().importContacts(token, none, none, "test", r)));
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("新朋友"));
		ArrayList<String> phones = new ArrayList<String>(Arrays.asList("13900000009", "13900000008"));
		// One name for two numbers is refused, and the account is not marked as imported.
		assertEquals("fail: 联系人数据有误", call((OnResponse<String> r) -> api().importContacts(token, names, phones, "test", r)));
		assertEquals("0", me.isImport);
		phones.remove(1);
		assertEquals("", call((OnResponse<String> r) -> api().importContacts(token, names, phones, "test", r)));
		// Accepted, but the number has no account, so no friendship yet.
		assertTrue(me.friends.isEmpty());

		// The store issues the SMS code the registration must send.
		String code = JServer.store().newSmsCode("13900000009");
		call((OnResponse<EntityUserInfo> r) -> api().register2("13900000009", "secret1", code, "test", r));
		// Registering the kept number makes both accounts friends.
		assertTrue(me.friends.contains("13900000009"));
		assertTrue(JServer.store().user("13900000009").friends.contains(me.mobile));
		Object awards = call((OnResponse<ArrayList<EntityAward>> r) -> api().AwardList(token, "test", r));
		// The importer gets an award of type "1" for it.
		assertEquals("1", ((EntityAward) ((ArrayList<?>) awards).get(0)).award_type);
	}
}
