/*
 * Robolectric tests of lending: the home board's lists and banner, the chart shown when the board
 * is empty, borrow and lend invitations, investing in a request, and sharing it, run against the
 * local server replacement. Each test starts from users(), which signs me in with b and c as
 * friends granting me 5000 each, d as b's friend only, and my checks passed. Tests either drive
 * screens by clicks, drags and popup picks, or send one JApi request through Result, whose await
 * spins the main looper until the reply comes. unreachable points JApi at a closed port to make a
 * request fail, then restores the live address.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldaren.activity.ActivityBorrowDetails;
import com.jaldaren.activity.ActivityBorrowInfo;
import com.jaldaren.activity.ActivityBorrowPublish;
import com.jaldaren.activity.ActivityLendInfo;
import com.jaldaren.activity.ActivityLendPublish;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivitySharePush;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityBorrowInfo;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.entity.EntityCalculator;
import com.jaldaren.entity.EntityPush;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.fragment.FragmentBoard1Lend;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.server.JServer;
import com.jaldaren.server.Store;
import com.jaldaren.utile.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Lending: the home board, borrow and lend invitations, investing in a request and sharing it.
 */
public class LendingTest extends AppCase {

	private Store store;
	/** Signed in on the phone; b and c are friends who grant me credit; d is b's friend only. */
	private Store.User me, b, c, d;

	@Before
	public void users() {
		store = JServer.store();
		me = signIn("13800000001", "secret1");
		b = store.addUser("13800000002", "secret2");
		c = store.addUser("13800000003", "secret3");
		d = store.addUser("13800000004", "secret4");
		b.real_name = "白文";
		c.real_name = "陈曦";
		// Both b and c grant me 5000, so my chart counts two grants.
		for (Store.User friend : new Store.User[] { b, c }) {
			store.addFriend(me, friend);
			friend.credits.put(me.mobile, 5000);
		}
		// b and c are friends, so c is a common friend when b borrows from me; d is b's friend
		// only and not mine.
		store.addFriend(b, c);
		store.addFriend(b, d);
		// Identity given and rank check "1" by default; the lend test changes them.
		checks("110101199001011234", "1");
	}

	@Test
	public void homeBoardListsDealsPageByPageAndHidesBanner() {
		deal(b, "0", 1000);
		deal(c, "1", 3000);
		deal(d, "0", 500);
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = controller.get();
		ListView borrows = list(main, R.id.pulltorefresh_board1_borrow);
		ListView lends = list(main, R.id.pulltorefresh_board1_lend);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.linearlayout_board1_focus_dot);
		ImageView banner = (ImageView) main.findViewById(R.id.viewpager_board1_focus).findViewById(R.id.imageview_fragment);
		waitFor(() -> borrows.getAdapter().getCount() == 1 && lends.getAdapter().getCount() == 1 && dots.getChildCount() == 3
				&& banner.getDrawable() != null);
		assertEquals("白文", ((EntityBorrowLend) borrows.getAdapter().getItem(0)).name);
		// The first banner is the picture the server holds.
		assertEquals(480, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		// Closed, the banner leaves the list room for its row.
		main.findViewById(R.id.imagebutton_board1_focus_cancle).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.linearlayout_board1_focus).getVisibility());
		// The closed banner is remembered as false in the "bannerState" flag.
		assertFalse(Utils.getBooleanState("bannerState", true, main));

		// Pulled up, a later page is empty; pulled down, it reloads and finds the new request.
		View borrowList = main.findViewById(R.id.pulltorefresh_board1_borrow);
		drag(borrowList, -600);
		// Page 2 has nothing, so the board says all is loaded.
		waitToast("数据加载完毕");
		deal(c, "0", 2000);
		drag(borrowList, 600);
		// Pulling down reloads page 1, which now holds both borrow requests.
		waitFor(() -> borrows.getAdapter().getCount() == 2);

		// A pull-up that failed asks for the same page again: eleven offers fill two pages.
		for (int i = 0; i < 10; i++) {
			// With c's 3000 offer these make eleven, one more than a page of ten.
			deal(c, "1", 100);
		}
		ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager_board1_borrow_lend);
		FragmentBoard1Lend lend = (FragmentBoard1Lend) ((AdapterViewPager) tabs.getAdapter()).getItem(1);
		lend.onPullDownToRefresh(null);
		waitFor(() -> lends.getAdapter().getCount() == 10);
		// The failing pull-up must not move the page count on, so the next one asks for page 2
		// again.
		unreachable(() -> lend.onPullUpToRefresh(null));
		lend.onPullUpToRefresh(null);
		waitFor(() -> lends.getAdapter().getCount() == 11);

		// Closed, the screen stops turning its banners.
		ViewPager focus = (ViewPager) main.findViewById(R.id.viewpager_board1_focus);
		int shown = focus.getCurrentItem();
		// Once destroyed, the screen's banner ticks must stop.
		controller.pause().stop().destroy();
		// A second at a time, as the carousel's own ticks come.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(shown, focus.getCurrentItem());
	}

	@Test
	public void emptyBoardShowsChartWhoseRankJumpsToRanking() {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = controller.get();
		Fragment chart = main.getSupportFragmentManager().findFragmentById(R.id.fragment_chart);
		TextView rank = (TextView) main.findViewById(R.id.textview_chart_credit_rank);
		// b and c both grant me credit, which ranks me first.
		waitFor(() -> "排名 1 >".equals(rank.getText().toString()));
		assertEquals("已被2位好友授信", ((TextView) main.findViewById(R.id.textview_chart_credit_count)).getText().toString());
		// Both lists came back empty on the first load: the chart shows.
		SharedPreferences lists = main.getSharedPreferences("showchart", Context.MODE_PRIVATE);
		// Each list records in the "showchart" preferences that its first load came back empty;
		// both must be set before the chart shows.
		waitFor(() -> lists.getBoolean("isborrow", false) && lists.getBoolean("islend", false));
		waitFor(() -> !chart.isHidden());
		rank.performClick();
		// The rank opens page 1 of the main pager, the friend circle.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.jviewpager_main)).getCurrentItem());

		// Turned, the screen is made again from its saved pages, and the chart shows again.
		controller.recreate();
		// The recreated screen has new fragments, so the chart is looked up again.
		waitFor(() -> !controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_chart).isHidden());
	}

	@Test
	public void borrowInvitationPublishesToChosenFriendsAndOpensSharing() {
		ActivityBorrowInfo info = start(ActivityBorrowInfo.class);
		info.findViewById(R.id.button_borrow_info).performClick();
		// The invitation's button leads to the borrow form.
		assertEquals(ActivityBorrowPublish.class.getName(), next(info).getComponent().getClassName());

		ActivityBorrowPublish publish = start(ActivityBorrowPublish.class);
		View submit = publish.findViewById(R.id.button_borrow_publish_submit);
		submit.performClick();
		// The form checks amount, term, rate and description in that order, one toast per missing
		// field.
		assertEquals("借款金额不能为空", toast());
		((EditText) publish.findViewById(R.id.edittext_borrow_publish_money)).setText("1000");
		submit.performClick();
		assertEquals("期限不能为空", toast());
		publish.findViewById(R.id.linearlayout_borrow_publish_time).performClick();
		// Row 3 of the term list is three months, stored as "3".
		pick(3);
		submit.performClick();
		assertEquals("利率不能为空", toast());
		publish.findViewById(R.id.linearlayout_borrow_publish_rate).performClick();
		pick(5);
		// 1000 at 10% a year for 3 months: 25 interest, 10 service charge.
		TextView interest = (TextView) publish.findViewById(R.id.textview_borrow_publish_interest);
		// 1000 × 10% × 3 / 12 = 25 interest; with a 10 service charge the borrower gets 1000 − 25
		// − 10 = 965.
		waitFor(() -> "25.0元".equals(interest.getText().toString()));
		assertTrue(((TextView) publish.findViewById(R.id.textview_borrow_publish_explain)).getText().toString().contains("你将实际收到965.00元"));
		submit.performClick();
		assertEquals("借款说明不能为空", toast());

		// Lists that failed to load close with the error and load when opened again.
		unreachable(() -> publish.findViewById(R.id.linearlayout_borrow_publish_title).performClick());
		// After the failed load the title list closes instead of staying open empty.
		assertFalse(popup().isShowing());
		unreachable(() -> publish.findViewById(R.id.button_b_publish_add).performClick());
		assertFalse(popup().isShowing());

		publish.findViewById(R.id.linearlayout_borrow_publish_title).performClick();
		ListView titles = (ListView) popup().getContentView();
		waitFor(() -> titles.getAdapter().getCount() > 0);
		titles.performItemClick(null, 0, 0);
		assertEquals("买车", ((TextView) publish.findViewById(R.id.textview_borrow_publish_title)).getText().toString());
		submit.performClick();
		// A title alone is not enough: at least two friends must be chosen.
		assertEquals("最少选择两个借款人!", toast());

		publish.findViewById(R.id.button_b_publish_add).performClick();
		View pop = popup().getContentView();
		// The friend popup lists b and c, my two friends.
		waitFor(() -> "共有2位联系人".equals(((TextView) pop.findViewById(R.id.textview_import_credit_friend_count)).getText().toString()));
		((CheckBox) pop.findViewById(R.id.checkbox_import_directory_selected)).setChecked(true);
		pop.findViewById(R.id.button_import_credit_friend_submit).performClick();
		submit.performClick();

		// Publishing opens the share screen with the new deal's id and link.
		Intent share = waitNext(publish);
		assertEquals(ActivitySharePush.class.getName(), share.getComponent().getClassName());
		Store.Deal deal = store.deal(share.getStringExtra("deal_id"));
		assertEquals("0", deal.dealType);
		assertEquals("3", deal.time);
		// Invited in the order chosen, b before c.
		assertEquals(List.of(b.mobile, c.mobile), new ArrayList<>(deal.invited));
		assertEquals("http://loans.example/Deal/" + deal.id, share.getStringExtra("complete_url"));
		// Each invited friend gets a message naming the deal's title.
		assertTrue(c.messages.get(0).get("content").contains("买车"));
	}

	@Test
	public void lendInvitationRunsTheChecksThenPublishesAnOffer() {
		Intent withFriend = new Intent(RuntimeEnvironment.getApplication(), ActivityLendInfo.class).putExtra("friendMobile", b.mobile);
		// No identity number and rank check "0": lending is refused with the check dialog.
		checks("", "0");
		ActivityLendInfo info = start(ActivityLendInfo.class, withFriend);
		View button = info.findViewById(R.id.button_lend_info);
		button.performClick();
		assertEquals("您未实名认证或照片认证？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		checks("110101199001011234", "0");
		ShadowAlertDialog.reset();
		button.performClick();
		assertEquals("您未实名认证或照片认证？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Rank check "2" means under review: a toast only, and no screen starts.
		checks("110101199001011234", "2");
		button.performClick();
		assertEquals("您的身份证和照片正在审核中！", toast());
		assertNull(next(info));
		checks("110101199001011234", "1");
		button.performClick();
		// Checks passed: the publish screen opens for the friend passed in, and the info screen
		// finishes.
		Intent publishIntent = next(info);
		assertEquals(ActivityLendPublish.class.getName(), publishIntent.getComponent().getClassName());
		assertEquals(b.mobile, publishIntent.getStringExtra("friendMobile"));
		assertTrue(info.isFinishing());
		// Without a friend the info screen's title switch leads to the borrow invitation.
		ActivityLendInfo other = start(ActivityLendInfo.class);
		other.findViewById(R.id.linearlayout_title_borrow).performClick();
		assertEquals(ActivityBorrowInfo.class.getName(), next(other).getComponent().getClassName());

		ActivityLendPublish publish = start(ActivityLendPublish.class);
		EditText money = (EditText) publish.findViewById(R.id.edittext_lend_publish_money);
		money.setText("60000");
		// The amount field caps its text at 50000 as it is typed.
		assertEquals("50000", money.getText().toString());
		publish.findViewById(R.id.linearlayout_lend_publish_time).performClick();
		// Row 0 of the term list is stored as "0.5" and row 10 of the rate list as "15".
		pick(0);
		publish.findViewById(R.id.linearlayout_lend_publish_rate).performClick();
		pick(10);
		View submit = publish.findViewById(R.id.button_lend_publish_submit);
		submit.performClick();
		assertEquals("授信列表不能为空", toast());
		// The failed friend list closes instead of staying open.
		unreachable(() -> publish.findViewById(R.id.button_lend_publish_add).performClick());
		assertFalse(popup().isShowing());
		publish.findViewById(R.id.button_lend_publish_add).performClick();
		View pop = popup().getContentView();
		ListView friends = (ListView) pop.findViewById(R.id.listview_import_credit_friend);
		waitFor(() -> friends.getAdapter().getCount() == 2);
		// Only the first of the two friends is chosen, so the offer invites one.
		friends.performItemClick(null, 0, 0);
		pop.findViewById(R.id.button_import_credit_friend_submit).performClick();
		submit.performClick();

		assertEquals(ActivityMain.class.getName(), waitNext(publish).getComponent().getClassName());
		assertEquals("出借项目发布成功！", toast());
		Store.Deal offer = store.deals.get(store.deals.size() - 1);
		assertEquals("1", offer.dealType);
		assertEquals(new BigDecimal(50000), offer.amount);
		assertEquals("0.5", offer.time);
		assertEquals("15", offer.rate);
		assertEquals(1, offer.invited.size());
	}

	@Test
	public void investingMovesTheMoneyAfterThePasswordAndRefreshesTheLists() {
		Store.Deal deal = deal(b, "0", 1000);
		// An '&' in the text before the expression marker stays out of it.
		deal.expression = "急用&周转&expression3";
		// A top-up of 300 gives me the balance the investment may use.
		store.move(me, new BigDecimal(300), "1", "1", "充值");
		ActivityMain main = start(ActivityMain.class);
		ListView borrows = list(main, R.id.pulltorefresh_board1_borrow);
		waitFor(() -> borrows.getAdapter().getCount() == 1 && "1,000".equals(surplus(borrows)));
		// The expression marker shows the title image on the board's row.
		assertEquals(View.VISIBLE, borrows.getAdapter().getView(0, null, borrows).findViewById(R.id.imageview_board1_borrow_title).getVisibility());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBorrowDetails.class).putExtra("id", deal.id).putExtra("isMe", "0");
		ActivityBorrowDetails details = start(ActivityBorrowDetails.class, intent);
		TextView balance = (TextView) details.findViewById(R.id.textview_borrow_details_balance);
		waitFor(() -> "300.00".equals(balance.getText().toString()));
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageview_borrow_details_expression).getVisibility());
		assertEquals("1,000", ((TextView) details.findViewById(R.id.textview_borrow_details_surplus)).getText().toString());
		assertEquals("(1个共同好友)", ((TextView) details.findViewById(R.id.textview_borrow_details_friendnum)).getText().toString());

		EditText money = (EditText) details.findViewById(R.id.edittext_borrow_details_money);
		details.findViewById(R.id.imagebutton_borrow_details_plus).performClick();
		// The amount starts at 100 and each press moves it by 100.
		assertEquals("200", money.getText().toString());
		details.findViewById(R.id.imagebutton_borrow_details_minus).performClick();
		// Digits past an int's range count as 0.
		money.setText("99999999999");
		details.findViewById(R.id.imagebutton_borrow_details_plus).performClick();
		// The overlong text reads as 0, so plus gives 100.
		assertEquals("100", money.getText().toString());
		// An amount off the steps of 100 is not offered for the password.
		money.setText("250");
		View submit = details.findViewById(R.id.button_borrow_details_submit);
		ShadowDialog.reset();
		submit.performClick();
		assertEquals("金额必须是100的整数倍！", toast());
		// Refused before the password dialog opens.
		assertNull(ShadowDialog.getLatestDialog());
		money.setText("500");
		submit.performClick();
		assertEquals("投资额度超过了可用余额！", toast());
		// An amount over the 300 balance is cut down to the balance.
		assertEquals("300", money.getText().toString());

		submit.performClick();
		// The wrong password is refused by the server after the dialog.
		password("wrong1");
		waitToast("密码错误");
		submit.performClick();
		password("secret1");
		assertEquals(ActivityMain.class.getName(), waitNext(details).getComponent().getClassName());
		assertEquals("信息提交成功", toast());
		// The board reloads and its row shows what is left to raise.
		waitFor(() -> "700".equals(surplus(borrows)));
		assertEquals(0, me.money.signum());
		// The investment is recorded on me with type "10", and b is told of it.
		assertEquals("10", me.records.get(0).get("type_id"));
		assertEquals(new BigDecimal(300), deal.investments.get(me.mobile));
		assertTrue(b.messages.get(0).get("content").contains("300"));
	}

	@Test
	public void confirmChecksPasswordAmountBalanceRemainderAndStatusAndPaysOutWhenFull() {
		Store.Deal deal = deal(b, "0", 1000);
		// d becomes my friend and is invited, so d may invest too.
		store.addFriend(me, d);
		deal.invited.add(d.mobile);
		store.move(me, new BigDecimal(2000), "1", "1", "充值");
		assertEquals("密码错误", confirm(me, deal, "100", "nope"));
		assertEquals("金额必须大于0元", confirm(me, deal, "0", "secret1"));
		assertEquals("金额必须是整数", confirm(me, deal, "100.5", "secret1"));
		// 1100 is more than the 1000 still to raise.
		assertEquals("投资额度超过了剩余金额", confirm(me, deal, "1100", "secret1"));
		assertEquals(null, confirm(me, deal, "600", "secret1"));
		// d has no balance yet.
		assertEquals("投资额度超过了可用余额！", confirm(d, deal, "400", "secret4"));
		store.move(d, new BigDecimal(400), "1", "1", "充值");
		assertEquals(null, confirm(d, deal, "400", "secret4"));
		// Fully raised: paid out less the 1% fee and the interest (25.00), which the lenders get.
		assertEquals("4", deal.status);
		// b gets 1000 − 10 (1%) − 25 interest = 965.00.
		assertEquals(new BigDecimal("965.00"), b.money);
		assertEquals("5", b.records.get(0).get("type_id"));
		assertEquals(new BigDecimal("1415.00"), me.money);
		assertEquals("该借款已不在筹款中", confirm(me, deal, "100", "secret1"));
		// The owner may not invest in its own deal.
		assertEquals("不能出借给该项目", confirm(b, deal, "100", "secret2"));
	}

	@Test
	public void dealsAreSeenByTheirOwnerAndInvitedFriendsOnly() {
		for (int i = 0; i < 11; i++) {
			// Eleven of b's requests, 100 to 1100, each invited to me and c.
			deal(b, "0", 100 * (i + 1));
		}
		Store.Deal mine = deal(me, "1", 800);
		assertEquals(10, page(me, "0", 1).size());
		// Ten a page, with the 1100 deal, the last added and the largest, first.
		assertEquals("1100", page(me, "0", 1).get(0).borrow_amount);
		assertEquals(1, page(me, "0", 2).size());
		assertEquals(0, page(me, "0", 3).size());
		// My own offer is marked as mine.
		assertEquals("1", page(me, "1", 1).get(0).is_me);
		// d is not invited to b's deals, so sees none.
		assertEquals(0, page(d, "0", 1).size());

		Result<EntityBorrowInfo> seen = new Result<>();
		api().getDealinfo(d.token, mine.id, "t", seen);
		// A deal its viewer may not see reads as not existing.
		assertEquals("借款项目不存在", seen.await());
		Result<EntityBorrowInfo> own = new Result<>();
		api().getDealinfo(me.token, mine.id, "t", own);
		assertNull(own.await());
		assertEquals("1", own.data.is_me);
		// Nothing is raised yet, so all 800 is still owed.
		assertEquals("800", own.data.difference);
	}

	@Test
	public void publishingRefusesStrangersTooFewFriendsAndBadTerms() {
		// The first stranger's number is named in the refusal.
		assertEquals("13800000004不是你的好友", publish(b.mobile + "," + d.mobile, "1000", "3.0"));
		// A repeated number counts once, leaving fewer than two friends.
		assertEquals("最少选择两位好友", publish(b.mobile + "," + b.mobile, "1000", "3.0"));
		assertEquals("金额不能超过50000元", publish(b.mobile + "," + c.mobile, "50001", "3.0"));
		// "7" is not among the accepted terms.
		assertEquals("期限不正确", publish(b.mobile + "," + c.mobile, "1000", "7"));
		assertTrue(store.deals.isEmpty());
		Result<EntityCalculator> tools = new Result<>();
		api().getCompuTools(me.token, "2000", "0.5", "12", "t", tools);
		assertNull(tools.await());
		// 2000 at 12% for half a month: 2000 × 0.12 × 0.5 / 12 = 10.00 profit, and 1% gives 20.00
		// service charge.
		assertEquals("10.00", tools.data.profit);
		assertEquals("20.00", tools.data.servicecharge);
	}

	@Test
	public void sharePushSharesBySmsClipboardOrChooserAndReturnsToTheDeal() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySharePush.class).putExtra("complete", "complete")
				.putExtra("complete_title", "白文的借款邀约：买车").putExtra("complete_url", "http://loans.example/Deal/7")
				.putExtra("deal_id", "7").putExtra("callback", "ActivityBorrowDetails");
		ActivitySharePush share = start(ActivitySharePush.class, intent);
		View sms = share.findViewById(R.id.share_push_4);
		assertEquals("短信", ((TextView) sms.findViewById(R.id.item_share_push_tv)).getText().toString());
		sms.performClick();
		Intent sent = next(share);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The SMS body is the title, a space, then the link.
		assertEquals("白文的借款邀约：买车 http://loans.example/Deal/7", sent.getStringExtra("sms_body"));
		share.findViewById(R.id.share_push_5).performClick();
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy item puts the same text on the clipboard.
		assertEquals("白文的借款邀约：买车 http://loans.example/Deal/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("链接已复制", toast());
		share.findViewById(R.id.share_push_1).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next(share).getAction());
		share.findViewById(R.id.share_push_back).performClick();
		Intent back = next(share);
		// The back button opens the callback screen for the deal's id and finishes sharing.
		assertEquals(ActivityBorrowDetails.class.getName(), back.getComponent().getClassName());
		assertEquals("7", back.getStringExtra("id"));
		assertTrue(share.isFinishing());

		Intent own = new Intent(RuntimeEnvironment.getApplication(), ActivitySharePush.class).putExtra("isBack", "isBack")
				.putExtra("isBack_title", "t").putExtra("isBack_url", "u");
		ActivitySharePush fromDetails = start(ActivitySharePush.class, own);
		fromDetails.findViewById(R.id.share_push_back).performClick();
		// Opened from the details with "isBack", back only finishes.
		assertNull(next(fromDetails));
		assertTrue(fromDetails.isFinishing());
	}

	/** A raising deal of owner's sent to owner's friends among me, b and c. */
	private Store.Deal deal(Store.User owner, String type, int amount) {
		// Raising deals of term "3" and rate "10" titled 买车.
		Store.Deal deal = store.addDeal(owner, type, new BigDecimal(amount), "3", "10");
		deal.title = "买车";
		for (Store.User user : new Store.User[] { me, b, c }) {
			// Only the owner's friends among me, b and c are invited; d is never.
			if (owner.friends.contains(user.mobile)) {
				deal.invited.add(user.mobile);
			}
		}
		return deal;
	}

	/** The checks the phone holds for the signed-in user. */
	private static void checks(String idno, String rankCheck) {
		// The screens read identity and rank check from the stored user info, so both are
		// rewritten there.
		Context app = RuntimeEnvironment.getApplication();
		EntityUserInfo info = Utils.getEntityUserInfo(app);
		info.idno = idno;
		info.is_rank_check = rankCheck;
		Utils.putEntityUserInfo(app, info);
	}

	/** Drags a list as a finger does: down (dy > 0) pulls to refresh, up loads the next page. */
	private static void drag(View list, int dy) {
		// The looper first runs a second ahead before the new gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at 300, a 50-pixel start in the drag's direction, then the full distance: −600
		// gives 300, 250, −300, −300.
		int[] ys = { 300, 300 + Integer.signum(dy) * 50, 300 + dy, 300 + dy };
		for (int i = 0; i < actions.length; i++) {
			// Every event has time 0 and x 100.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The first row's remaining amount as the board draws it, once its count-up has run (null while reloading). */
	private static String surplus(ListView list) {
		// Half a second lets the row's count-up reach its final amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		if (list.getAdapter().getCount() == 0) {
			return null;
		}
		// A fresh row from the adapter, read after the count-up.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.textview_board1_borrow_surplus)).getText().toString();
	}

	/** Runs action while the server cannot be reached, until its network error shows. */
	private static void unreachable(Runnable action) {
		String live = JApi.baseUrl;
		// Nothing listens on port 1 of the loopback address, so every request fails with the
		// network error.
		JApi.baseUrl = "http://127.0.0.1:1/";
		// Cleared so the wait needs a new toast, not one shown before.
		ShadowToast.reset();
		action.run();
		waitToast("网络连接失败，请检查网络");
		// If the toast never comes, waitFor throws before this line, and the next test's setup
		// sets the address again.
		JApi.baseUrl = live;
	}

	private static JApi api() {
		return JApi.getInstance(RuntimeEnvironment.getApplication());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks row position of the popup list just opened. */
	private static void pick(int position) {
		((ListView) popup().getContentView()).performItemClick(null, position, 0);
	}

	private static void password(String password) {
		// The latest dialog must be the password dialog the submit opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext_input_password)).setText(password);
		dialog.findViewById(R.id.button_input_password_sure).performClick();
	}

	private static String confirm(Store.User user, Store.Deal deal, String money, String password) {
		Result<String> result = new Result<>();
		// Null when the investment went through, else the refusal.
		api().confirm(user.token, deal.id, money, password, "t", result);
		return result.await();
	}

	private String publish(String mobiles, String money, String time) {
		Result<EntityPush> result = new Result<>();
		// Rate "10" and the purpose texts are fixed; mobiles is a comma-separated list of numbers.
		api().loanOffer(me.token, money, time, "10", mobiles, "", "周转资金", "周转", "t", result);
		return result.await();
	}

	private static ArrayList<EntityBorrowLend> page(Store.User user, String type, int page) {
		Result<ArrayList<EntityBorrowLend>> result = new Result<>();
		api().firstPageGetDealList(user.token, type, String.valueOf(page), "t", result);
		// Fails the test if the server refuses the page.
		assertNull(result.await());
		return result.data;
	}

	/** A server reply: its data, or the refusal await() returns (null when it passed). */
	private static class Result<T> implements OnResponse<T> {
		/**
		 * Set only by responseOk; stays null after a refusal.
		 */
		T data;
		/**
		 * The refusal message; null once the reply was data.
		 */
		String fail;
		/**
		 * Set by either callback, after the value it carries.
		 */
		boolean done;

		@Override
		public void responseOk(T t, int total) {
			data = t;
			done = true;
		}

		@Override
		public void responseFail(String msg) {
			fail = msg;
			done = true;
		}

		String await() {
			waitFor(() -> done);
			// Null means success, with the reply's value in data.
			return fail;
		}
	}
}
