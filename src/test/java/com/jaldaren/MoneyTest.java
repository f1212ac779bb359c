/*
 * Drives the app's money screens under Robolectric. Each test seeds a user's balance, deals,
 * awards or messages straight into the store from JServer.store(), opens an activity, taps its
 * views, then checks both what the screen shows and what the store now holds. Screens load over
 * the network asynchronously, so checks on loaded data go through waitFor, waitToast or waitNext
 * instead of reading at once. The private steps at the end find rows, pager pages, dialogs and
 * toasts, and bind a card through JApi. One test changes the default time zone, and restoreZone
 * puts it back after every test.
 */
package com.jaldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldaren.activity.*;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.server.JServer;
import com.jaldaren.server.Money;
import com.jaldaren.server.Store;
import com.jaldaren.utile.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The money jobs: user centre, bank card and recharge, withdrawal, records, repayments,
 * invitations, awards and messages.
 */
public class MoneyTest extends AppCase {

	/**
	 * Mobile number every test signs in with; the other users added to the store use different
	 * numbers so they never collide with it.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Captured once when the class loads, before any test can change the default, so restoreZone
	 * has the original zone to put back.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// The repayment test sets a zone derived from a deal's creation time; without this, later
		// tests would format dates in that zone.
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void userCentreShowsLedgerAndAppliesGridRules() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		// Seeding 1234.5 makes the centre apply grouping and two decimals: it must show as
		// 1,234.50.
		store.move(me, new BigDecimal("1234.5"), "1", "1", "充值");
		store.message(me, null, "1", "充值到账");
		// setup() runs the activity through create, start and resume, so its tab row exists before
		// openUserCentre clicks it.
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		View centre = openUserCentre(main.get());
		// The balance arrives asynchronously; waiting for the exact text also proves the load has
		// finished before the badge and picture are read.
		waitFor(() -> "1,234.50".equals(text(centre, R.id.textview_board3_row3_2)));
		assertEquals("1", text(centre, R.id.textview_title_msg));
		// Until is_rank_check is set further down, the picture stays the unauthenticated one and
		// the gated buttons answer with toasts.
		assertEquals(R.drawable.icon_unauth, drawable(centre, R.id.imageview_board3_pic));

		// Grid buttons are addressed by row container and child index; the first two taps are
		// gated on verification, while the first button of btns1 opens the trade records with no
		// check.
		grid(centre, R.id.linearlayout_board3_btns, 1).performClick();
		waitToast("请先认证身份证！");
		grid(centre, R.id.linearlayout_board3_btns2, 0).performClick();
		waitToast("请先进行实名认证！");
		grid(centre, R.id.linearlayout_board3_btns1, 0).performClick();
		assertEquals(ActivityTradeRecord.class.getName(), next(main.get()).getComponent().getClassName());

		// Left for the home tab and opened again, the centre reloads and still listens once. Its
		// reload is awaited, since a refresh that comes while a load is in flight is dropped.
		((ViewGroup) main.get().findViewById(R.id.linearlayout_board)).getChildAt(0).performClick();
		// The balance changes while the home tab is showing, so 1,239.50 can only appear through a
		// fresh load when the centre is reopened.
		store.move(me, new BigDecimal("5"), "1", "1", "充值");
		openUserCentre(main.get());
		waitFor(() -> "1,239.50".equals(text(centre, R.id.textview_board3_row3_2)));
		// Counting receivers for the recharge action shows that reopening the tab did not register
		// the receiver a second time.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action_recharg_success")).size());

		// Checked on the server: a broadcast of a recharge refreshes the centre.
		me.is_rank_check = "1";
		// Another 5 is added without reopening the tab, so only the broadcast below can make the
		// centre fetch 1,244.50.
		store.move(me, new BigDecimal("5"), "6", "1", "奖励");
		main.get().sendBroadcast(new Intent("action_recharg_success"));
		waitFor(() -> "1,244.50".equals(text(centre, R.id.textview_board3_row3_2)));
		// With is_rank_check now "1" the picture changes and the recharge button opens
		// ActivityIncharge instead of showing a toast.
		assertEquals(R.drawable.icon_ucenter2, drawable(centre, R.id.imageview_board3_pic));
		grid(centre, R.id.linearlayout_board3_btns2, 0).performClick();
		assertEquals(ActivityIncharge.class.getName(), next(main.get()).getComponent().getClassName());
		// Withdrawal with no card bound offers binding one.
		grid(centre, R.id.linearlayout_board3_btns2, 1).performClick();
		// The positive button of the binding prompt leads to ActivityIncharge; waitNext is used
		// because that start may not happen at once.
		dialog("请先绑定银行卡").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityIncharge.class.getName(), waitNext(main.get()).getComponent().getClassName());

		// Opening the messages clears the badge.
		centre.findViewById(R.id.imagebutton_title_right).performClick();
		Intent msgs = next(main.get());
		assertEquals(ActivityUserMsg.class.getName(), msgs.getComponent().getClassName());
		// Main is paused while the message screen runs and resumed afterwards, so the hidden badge
		// must come from the centre reloading on resume after the messages were listed.
		main.pause();
		start(ActivityUserMsg.class, msgs);
		main.resume();
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.textview_title_msg).getVisibility());
	}

	@Test
	public void avatarFromCameraIsUploaded() {
		Store.User me = signIn(PHONE, "secret1");
		ActivityMain main = start(ActivityMain.class);
		View centre = openUserCentre(main);
		centre.findViewById(R.id.imageview_board3_header).performClick();
		// The negative button of the source chooser takes the camera path; the camera intent is
		// awaited because it may be started asynchronously.
		dialog("请选择照片获取方式").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// The bitmap goes in the "data" extra, the way a camera returns its thumbnail; its width
		// of 8 is what the header check below looks for.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
		waitToast("头像修改成功");
		// The upload must reach both the store user and the locally cached user info, and both
		// must hold the same avatar value.
		assertFalse(me.avatar.isEmpty());
		assertEquals(me.avatar, Utils.getEntityUserInfo(main).avatar);
		// The header shows the 8×8 picture the server now serves, not the default one.
		ImageView header = (ImageView) centre.findViewById(R.id.imageview_board3_header);
		waitFor(() -> {
			// Volley hands decoded pictures over in batches, 100 ms apart.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 8;
		});
	}

	@Test
	public void rechargeIsCreditedOnlyOncePaid() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		// The real name and ID number set on the store user are what the server compares the
		// cardholder fields against.
		me.real_name = "张三";
		me.idno = "110101199001011234";
		ActivityIncharge incharge = start(ActivityIncharge.class);
		View submit = incharge.findViewById(R.id.button_incharge);
		submit.performClick();
		// Validation runs in a fixed order: bank, cardholder name, amount, then the server's match
		// of the holder with the verified identity; each step below fixes only what the previous
		// toast named.
		assertEquals("请选择开户银行", toast());
		incharge.findViewById(R.id.linearlayout_incharge).performClick();
		Intent select = next(incharge);
		ActivityBankSelect bankSelect = start(ActivityBankSelect.class, select);
		ListView banks = (ListView) bankSelect.findViewById(R.id.listview_bank_select);
		banks.performItemClick(null, 0, 0);
		// The bank picker runs as its own activity, and its result code and intent are handed back
		// to the recharge screen by hand.
		shadowOf(incharge).receiveResult(select, shadowOf(bankSelect).getResultCode(), shadowOf(bankSelect).getResultIntent());
		assertEquals("工商银行", text(incharge, R.id.textview_incharge));
		submit.performClick();
		assertEquals("持卡人姓名不能为空", toast());
		type(incharge, R.id.edittext_incharge_uname, "李四");
		type(incharge, R.id.edittext_incharge_idno, me.idno);
		type(incharge, R.id.edittext_incharge_cardno, "6222020200112233");
		type(incharge, R.id.edittext_incharge_money, "0");
		submit.performClick();
		assertEquals("充值金额不符合规范", toast());
		type(incharge, R.id.edittext_incharge_money, "50");
		submit.performClick();
		// The name 李四 differs from real_name, so only the server can reject it, which is why this
		// toast is awaited.
		waitToast("持卡人信息与实名认证信息不一致");
		type(incharge, R.id.edittext_incharge_uname, "张三");

		// Unpaid: the result fails and nothing is credited.
		payDialog(incharge).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = waitNext(incharge);
		assertFalse(result.getBooleanExtra("isOk", true));
		assertEquals("充值", result.getStringExtra("project"));
		assertEquals(0, me.money.signum());
		assertFalse(incharge.isFinishing());

		AlertDialog pay = payDialog(incharge);
		// Submitting again creates another order; the last one in the list belongs to this pay
		// dialog, so only that one is marked paid.
		List<String> orders = Money.payments(store).orders();
		Money.payments(store).markPaid(orders.get(orders.size() - 1));
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		result = waitNext(incharge);
		assertTrue(result.getBooleanExtra("isOk", false));
		// The credit is stored with scale 2, so 50 becomes 50.00; BigDecimal.equals compares scale
		// too, so 50 would not match.
		assertEquals(new BigDecimal("50.00"), me.money);
		assertTrue(incharge.isFinishing());
		assertEquals("action_recharg_success",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The result intent is fed to ActivityTradeResult to check it renders the success message
		// from its isOk and project extras.
		ActivityTradeResult shown = start(ActivityTradeResult.class, result);
		assertEquals("恭喜您，充值成功！", text(shown, R.id.textview_trade_result));
	}

	@Test
	public void bankCardListOpensBindingForAnUnboundEntryOnly() {
		signIn(PHONE, "secret1");
		ActivityMyBankCard cards = start(ActivityMyBankCard.class);
		ListView list = (ListView) cards.findViewById(R.id.listview_my_bank_card);
		waitFor(() -> list.getFooterViewsCount() == 0);
		// With no card bound, the first row is the add-card entry, and tapping it opens
		// ActivityIncharge for binding.
		assertEquals("添加银行卡", text(row(list, 0), R.id.textview_bank_card_name));
		list.performItemClick(null, 0, 0);
		Intent binding = next(cards);
		assertEquals(ActivityIncharge.class.getName(), binding.getComponent().getClassName());

		// Back from binding, the list reloads into the row that showed the blank entry.
		bindCard();
		// RESULT_OK with no data is enough for the list to reload; the card was bound by bindCard
		// just before.
		shadowOf(cards).receiveResult(binding, Activity.RESULT_OK, null);
		// getChildAt reads the laid-out row, so this checks that the reused view which showed the
		// blank entry now shows the card and un-hides its number.
		waitFor(() -> list.getChildCount() > 0 && "工商银行".equals(text(list.getChildAt(0), R.id.textview_bank_card_name)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textview_bank_card_num).getVisibility());
		// The number is masked as its first five digits, seven stars and its last two.
		assertEquals("62220*******33", text(list.getChildAt(0), R.id.textview_bank_card_num));
		list.performItemClick(null, 0, 0);
		// A bound card's row starts nothing, so next returns null.
		assertNull(next(cards));
	}

	@Test
	public void withdrawChecksPasswordAndWithdrawableAmount() {
		Store.User me = signIn(PHONE, "secret1");
		JServer.store().move(me, new BigDecimal("100"), "1", "1", "充值");
		bindCard();
		ActivityWithdraw withdraw = start(ActivityWithdraw.class);
		waitFor(() -> "100.00".equals(text(withdraw, R.id.textview_withdraw_surplus_money)));
		EditText amount = (EditText) withdraw.findViewById(R.id.edittext_withdraw_money);
		// A fee of 2.00 on a balance of 100.00 leaves 98.00 withdrawable, the figure shown in the
		// hint.
		assertEquals("2.00", text(withdraw, R.id.textview_withdraw_fee));
		assertEquals("当前可提现金额98.00", amount.getHint().toString());
		// The field keeps at most two decimals: 12.345 is cut to 12.34 as it is set.
		amount.setText("12.345");
		assertEquals("12.34", amount.getText().toString());

		// A wrong password fails first, then 98.01 is one cent over the 98.00 allowed, and 98
		// succeeds.
		withdrawWith(withdraw, "98", "wrong", "密码错误");
		withdrawWith(withdraw, "98.01", "secret1", "提现金额超过可提现金额");
		withdrawWith(withdraw, "98", "secret1", "提现申请成功");
		// The 98 withdrawn plus the 2.00 fee empty the 100 balance; the fee is its own record,
		// newest first, ahead of the 98.00 withdrawal.
		assertEquals(0, me.money.signum());
		assertEquals("提现手续费", me.records.get(0).get("log_title"));
		assertEquals("98.00", me.records.get(1).get("money"));
	}

	@Test
	public void tradeRecordPagesNewestFirstWithSignedAmounts() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		// Eleven deposits of 1 to 11 plus a withdrawal and a loan make 13 entries, so a first page
		// of 10 and a second of 3 are both exercised.
		for (int i = 1; i <= 11; i++) {
			store.move(me, new BigDecimal(i), "1", "1", "充值" + i);
		}
		store.move(me, new BigDecimal("-3"), "2", "1", "提现");
		store.move(me, new BigDecimal("7"), "5", "3", "借款到账");
		ActivityTradeRecord record = start(ActivityTradeRecord.class);
		ListView list = list(record.getWindow().getDecorView(), R.id.pulltorefresh_trade_record);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Newest first: the loan, added last, is row 0, and the withdrawal is row 1.
		View loan = row(list, 0);
		assertEquals("借款到账", text(loan, R.id.textview_trade_record_msg));
		assertEquals("+7.00", text(loan, R.id.textview_trade_record_money));
		assertEquals(R.drawable.icon_trade_type5, drawable(loan, R.id.imageview_trade_record_type));
		assertEquals(R.drawable.icon_trade_status3, drawable(loan, R.id.imageview_trade_record_status));
		TextView out = (TextView) row(list, 1).findViewById(R.id.textview_trade_record_money);
		assertEquals("-3.00", out.getText().toString());
		// Outgoing amounts carry a minus sign and are drawn in red.
		assertEquals(Color.RED, out.getCurrentTextColor());

		// Calling the pull-up handler directly loads the next page; the oldest deposit, 充值1, ends
		// the list at row 12.
		record.onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("充值1", text(row(list, 12), R.id.textview_trade_record_msg));
	}

	@Test
	public void repaymentsListByStatusAndRepayUpToWhatIsOwed() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		Store.User lender1 = store.addUser("13800000002", "x"), lender2 = store.addUser("13800000003", "x");
		// This fully invested deal at status "2" is the one on the first page; the 1000 deal at
		// status "4" is the one to repay.
		Store.Deal full = store.addDeal(me, "0", new BigDecimal("500"), "1", "12");
		full.investments.put(lender1.mobile, new BigDecimal("500"));
		full.status = "2";
		Store.Deal repaying = store.addDeal(me, "0", new BigDecimal("1000"), "6", "10");
		repaying.title = "装修";
		repaying.investments.put(lender1.mobile, new BigDecimal("600"));
		repaying.investments.put(lender2.mobile, new BigDecimal("400"));
		repaying.status = "4";
		// Crediting 600 makes the available balance 600, so repayment is capped by it as well as
		// by the 1000 owed.
		store.move(me, new BigDecimal("600"), "5", "1", "借款到账");
		// A zone where the deal was made at 14:xx, which a 12-hour clock shows as 02:xx.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (38 - full.createTime / 3600 % 24) % 24)));

		ActivityRefundHistory history = start(ActivityRefundHistory.class);
		ListView waiting = page(history, R.id.viewpager_refund_history, 0, R.id.pulltorefresh_invite_history);
		waitFor(() -> waiting.getAdapter().getCount() == 1);
		View pending = row(waiting, 0);
		assertEquals("待放款", text(pending, R.id.textview_refund_history_status));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(full.createTime * 1000)),
				text(pending, R.id.textview_refund_history_date));
		ViewGroup btns = (ViewGroup) history.findViewById(R.id.linearlayout_refund_history_btns);
		// Tapping the second tab disables it and enables the first, so only the tab not selected
		// stays clickable.
		btns.getChildAt(1).performClick();
		assertTrue(!btns.getChildAt(1).isEnabled() && btns.getChildAt(0).isEnabled());
		ListView unpaid = page(history, R.id.viewpager_refund_history, 1, R.id.pulltorefresh_invite_history);
		waitFor(() -> unpaid.getAdapter().getCount() == 1);
		// The interest was taken from the payout: the principal is to repay.
		assertEquals("1,000", text(row(unpaid, 0), R.id.textview_refund_history_money));
		unpaid.performItemClick(null, 0, 0);
		Intent open = next(history);
		assertEquals(repaying.id, open.getStringExtra("dealId"));

		ActivityRefund refund = start(ActivityRefund.class, open);
		waitFor(() -> "600.00".equals(text(refund, R.id.textview_refund_surplus_money)));
		// Caps are checked in order: 1000.01 exceeds the 1000 owed, 601 is owed but exceeds the
		// 600 balance, and 600 succeeds.
		repayWith(refund, "1000.01", "还款金额超过应还金额");
		repayWith(refund, "601", "可用余额不足");
		repayWith(refund, "600", "还款成功");
		assertTrue(refund.isFinishing());
		// The 600 repaid is split by each lender's share of 1000: 600 × 600/1000 = 360 and 600 ×
		// 400/1000 = 240, both with scale 2.
		assertEquals(new BigDecimal("360.00"), lender1.money);
		assertEquals(new BigDecimal("240.00"), lender2.money);
		// A partial repayment keeps the deal at "4", and the unpaid list, still showing it, drops
		// to the remaining 400.
		assertEquals("4", repaying.status);
		waitFor(() -> "400".equals(text(row(unpaid, 0), R.id.textview_refund_history_money)));

		store.move(me, new BigDecimal("400"), "1", "1", "充值");
		// A fresh ActivityRefund from the same intent repays the last 400: the deal moves to "5"
		// and leaves the unpaid list, and lender1 gets 240 more, reaching 600.00, with a newest
		// record of type "4".
		ActivityRefund rest = start(ActivityRefund.class, open);
		repayWith(rest, "400", "还款成功");
		assertEquals("5", repaying.status);
		waitFor(() -> unpaid.getAdapter().getCount() == 0);
		assertEquals(new BigDecimal("600.00"), lender1.money);
		assertEquals("4", lender1.records.get(0).get("type_id"));
	}

	@Test
	public void invitationHistoryPagesBorrowAndLendInvitations() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		Store.User friend = store.addUser("13800000002", "x");
		// The borrow page lists the user's own deal; its fourth argument "0.5" is shown as 半 in
		// the time column.
		store.addDeal(me, "0", new BigDecimal("3000"), "0.5", "8").title = "买车";
		// Only the friend's deal whose invited set holds this user's number should reach the lend
		// page, so a count of 1 also proves the 9000 deal is left out.
		store.addDeal(friend, "1", new BigDecimal("2000"), "3", "6").invited.add(me.mobile);
		store.addDeal(friend, "1", new BigDecimal("9000"), "3", "6");
		ActivityInviteHistory history = start(ActivityInviteHistory.class);
		ListView borrow = page(history, R.id.viewpager_invite_history, 0, R.id.pulltorefresh_invite_history);
		waitFor(() -> borrow.getAdapter().getCount() == 1);
		assertEquals("买车", text(row(borrow, 0), R.id.textview_invite_history_title));
		assertEquals("半", text(row(borrow, 0), R.id.textview_invite_history_time));
		tab(history, R.id.linearlayout_invite_history_btns, 1);
		ListView lend = page(history, R.id.viewpager_invite_history, 1, R.id.pulltorefresh_invite_history);
		waitFor(() -> lend.getAdapter().getCount() == 1);
		assertEquals("2,000", text(row(lend, 0), R.id.textview_invite_history_money));
	}

	@Test
	public void awardsFilterAndClaim() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		Money.award(store, me, "8.8", "1");
		Money.award(store, me, "2", "2");
		ActivityMyAward award = start(ActivityMyAward.class);
		ListView all = page(award, R.id.viewpager_my_award, 0, R.id.pulltorefresh_my_award);
		waitFor(() -> all.getAdapter().getCount() == 2);
		// The last filter, two pages away, is built only once tapped.
		tab(award, R.id.linearlayout_my_award_btns, 2);
		// Read without waiting on its adapter: before any claim the claimed filter has no rows.
		assertEquals(0, page(award, R.id.viewpager_my_award, 2, R.id.pulltorefresh_my_award).getAdapter().getCount());
		tab(award, R.id.linearlayout_my_award_btns, 1);
		ListView unclaimed = page(award, R.id.viewpager_my_award, 1, R.id.pulltorefresh_my_award);
		waitFor(() -> unclaimed.getAdapter().getCount() == 2);
		View row = row(unclaimed, 1);
		assertEquals("推广奖励", text(row, R.id.textview_my_award_tag));
		// Claiming row 1 credits 8.8, so that row of the unclaimed filter is the 8.8 award.
		row.findViewById(R.id.button_my_award).performClick();
		waitToast("领取成功");
		// A claim removes the row from the unclaimed filter and credits the amount with scale 2:
		// 8.8 becomes 8.80.
		waitFor(() -> unclaimed.getAdapter().getCount() == 1);
		assertEquals(new BigDecimal("8.80"), me.money);
		tab(award, R.id.linearlayout_my_award_btns, 2);
		ListView claimed = page(award, R.id.viewpager_my_award, 2, R.id.pulltorefresh_my_award);
		waitFor(() -> claimed.getAdapter().getCount() == 1);
		assertEquals("已领奖", text(row(claimed, 0), R.id.button_my_award));
	}

	@Test
	public void messagesPageAndAreReadOnceListed() {
		Store store = JServer.store();
		Store.User me = signIn(PHONE, "secret1");
		store.move(me, new BigDecimal("5"), "6", "1", "奖励");
		// Twelve messages give a full page of 10 and a second page of 2; the newest, 消息12, comes
		// first.
		for (int i = 1; i <= 12; i++) {
			store.message(me, null, "1", "消息" + i);
		}
		ActivityUserMsg msgs = start(ActivityUserMsg.class);
		ListView list = list(msgs.getWindow().getDecorView(), R.id.pulltorefresh_user_msg);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("消息12", text(row(list, 0), R.id.textview_user_msg_title));
		msgs.onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// The user centre's count no longer holds them.
		View centre = openUserCentre(start(ActivityMain.class));
		// Both conditions are awaited together, so the badge is judged only once the centre's load
		// has filled the balance, not before that load has run.
		waitFor(() -> centre.findViewById(R.id.textview_title_msg).getVisibility() == View.INVISIBLE
				&& !"".equals(text(centre, R.id.textview_board3_row3_2)));
	}

	// Steps

	/** Selects tab 3 of the main screen and returns the user centre's view. */
	private static View openUserCentre(ActivityMain main) {
		((ViewGroup) main.findViewById(R.id.linearlayout_board)).getChildAt(2).performClick();
		// The tab's view is built asynchronously, so its balance field is awaited; the root of
		// that field is the window, which callers keep and read again after switching tabs.
		waitFor(() -> main.findViewById(R.id.textview_board3_row3_2) != null);
		return main.findViewById(R.id.textview_board3_row3_2).getRootView();
	}

	private static View grid(View centre, int row, int i) {
		// Child i of the container with id row; indexes follow the layout order of the centre's
		// buttons.
		return ((ViewGroup) centre.findViewById(row)).getChildAt(i);
	}

	/** Binds an ICBC card through the app's call, as ActivityIncharge does. */
	private static void bindCard() {
		// A one-slot array lets the callback hand its reply to the waiting lambda, which can only
		// capture effectively final locals.
		String[] reply = new String[1];
		Context app = RuntimeEnvironment.getApplication();
		// The token comes from the cached info of the signed-in user, so signIn must have run
		// first; the holder and card match those of the recharge test.
		JApi.getInstance(app).ucenterBindCard(Utils.getEntityUserInfo(app).token, "ICBC", "张三", "110101199001011234",
				"6222020200112233", "test", new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						// Success and failure both fill the slot, so waitFor ends either way and
						// the assertion then reports the server's message on failure.
						reply[0] = "ok";
					}

					@Override
					public void responseFail(String msg) {
						reply[0] = msg;
					}
				});
		waitFor(() -> reply[0] != null);
		assertEquals("ok", reply[0]);
	}

	/** Submits the recharge form and waits for the gateway's pay dialog. */
	private static AlertDialog payDialog(ActivityIncharge incharge) {
		incharge.findViewById(R.id.button_incharge).performClick();
		return dialog("充值订单已提交，请完成支付");
	}

	/** Waits for a dialog showing message. */
	private static AlertDialog dialog(String message) {
		// Scans every shown dialog, not only the latest, and keeps the last showing AlertDialog
		// whose message matches, so older dialogs still recorded do not hide it.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown.isShowing() && shown instanceof AlertDialog
						&& message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
					found[0] = (AlertDialog) shown;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Withdraws amount with the password dialog and waits for the toast expected. */
	private static void withdrawWith(ActivityWithdraw withdraw, String amount, String password, String expected) {
		((EditText) withdraw.findViewById(R.id.edittext_withdraw_money)).setText(amount);
		// Clearing recorded dialogs makes getLatestDialog return the password dialog this click
		// opens, not one from an earlier attempt; it relies on the click showing that dialog at
		// once.
		ShadowDialog.reset();
		withdraw.findViewById(R.id.button_withdraw).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(password);
		clickForToast(dialog.getButton(DialogInterface.BUTTON_POSITIVE), expected);
	}

	private static void repayWith(ActivityRefund refund, String amount, String expected) {
		// The new amount replaces the old text, so repeated calls need no clearing.
		type(refund, R.id.edittext_refund_money, amount);
		clickForToast(refund.findViewById(R.id.button_refund), expected);
	}

	/** Clicks and waits for the toast expected, among others the screens show meanwhile. */
	private static void clickForToast(View button, String expected) {
		// Resetting first means a toast with the same text from an earlier step cannot satisfy the
		// wait; showedToast matches any toast since then, not only the last.
		ShadowToast.reset();
		button.performClick();
		waitFor(() -> ShadowToast.showedToast(expected));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view with id is under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int drawable(View root, int id) {
		// The resource id the shown drawable was built from, so tests compare it with R.drawable
		// constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Row i as the list's adapter draws it. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, readable whether or not the list
		// has laid that row out.
		return list.getAdapter().getView(i, null, list);
	}

	/** The list of page position, once built, of the pager of fragments. */
	private static ListView page(FragmentActivity activity, int pagerId, int position, int listId) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:, the pager id, a
		// colon and the position.
		String tag = "android:switcher:" + pagerId + ":" + position;
		// Both the fragment and its view are awaited, since a page out of reach is created only
		// when the pager comes to it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return list(activity.getSupportFragmentManager().findFragmentByTag(tag).getView(), listId);
	}

	private static ListView list(View root, int id) {
		// The pull-to-refresh widget wraps the ListView that holds the rows, which
		// getRefreshableView returns.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Taps tab button i of the row btnsId. */
	private static void tab(Activity activity, int btnsId, int i) {
		((ViewGroup) activity.findViewById(btnsId)).getChildAt(i).performClick();
	}
}
