package com.jaldaren.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the deals area. Borrow
 * requests and lend offers (Store.Deal) go to friends' phones; a deal is seen by its owner and by
 * the phones it went to. Lenders put money into a borrow request from their balance; once it is
 * fully raised it is paid out to the borrower and is being repaid.
 */
final class Deals {

	/** Deals per list page. */
	static final int PAGE_SIZE = 10;
	/** Hours a request is shown as raising after it is published. */
	static final long RAISING_HOURS = 72;
	/** Service charge on a loan paid out: 1% of the amount. */
	static final BigDecimal FEE_RATE = new BigDecimal("0.01");
	static final BigDecimal MAX_AMOUNT = new BigDecimal(50000);
	/** Where a shared deal points. */
	static final String SHARE_URL = "http://loans.example/Deal/";

	/** The home board's banners: pictures this server serves itself as banner1.png … */
	private static final byte[][] BANNERS = { banner(0x3d8fe0), banner(0xf08c3c), banner(0x45b36b) };

	/** The borrow title templates, operator content. */
	static class State {
		final List<Map<String, String>> templates = new ArrayList<Map<String, String>>();

		State() {
			templates.add(entry("title", "买车", "text", "想买一辆代步车，首付还差一点，请朋友们帮帮忙。"));
			templates.add(entry("title", "装修", "text", "新房装修资金周转，按时还款。"));
			templates.add(entry("title", "旅游", "text", "计划一次家庭旅行，短期周转。"));
			templates.add(entry("title", "进修", "text", "报名职业培训课程，学成后按时还款。"));
			templates.add(entry("title", "医疗", "text", "家人看病急需用钱，感谢大家。"));
			templates.add(entry("title", "周转", "text", "生意资金短期周转，到期还本付息。"));
		}
	}

	private Deals() {
	}

	static void register(JServer server) {
		server.on("getBanner", Deals::getBanner);
		server.on("firstPageGetDealList", Deals::firstPageGetDealList);
		server.on("getLoanOfferText", Deals::getLoanOfferText);
		server.on("getCompuTools", Deals::getCompuTools);
		server.on("loanOffer", Deals::loanOffer);
		server.on("invesInvita", Deals::invesInvita);
		server.on("getDealinfo", Deals::getDealinfo);
		server.on("confirm", Deals::confirm);
		for (int i = 0; i < BANNERS.length; i++) {
			byte[] png = BANNERS[i];
			server.on("banner" + (i + 1) + ".png", (store, form) -> png);
		}
	}

	static State state(Store store) {
		return store.area(State.class, State::new);
	}

	/**
	 * The home board's banners (form: token), at the address the app calls this server on.
	 */
	static Object getBanner(Store store, JServer.Form form) throws JServer.Refusal {
		store.userByToken(form.get("token"));
		List<Map<String, String>> banners = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= BANNERS.length; i++) {
			banners.add(entry("imgUrl", form.base + "banner" + i + ".png", "hrefUrl", "http://loans.example/activity" + i));
		}
		Map<String, Object> banner = new LinkedHashMap<String, Object>();
		banner.put("is_banner_show", "1");
		banner.put("banners", banners);
		return banner;
	}

	/**
	 * A banner picture as the board shows it (width × 0.47): a plain placeholder of one colour.
	 */
	private static byte[] banner(int rgb) {
		BufferedImage image = new BufferedImage(480, 226, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 480, 226);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	/**
	 * One page of the raising deals of a type the token's user sees, newest first (form: token,
	 * dealtype "0" borrow / "1" lend, page from 1); past the end an empty list.
	 */
	static Object firstPageGetDealList(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = store.deals.size() - 1; i >= 0; i--) {
			Store.Deal deal = store.deals.get(i);
			if (deal.dealType.equals(form.get("dealtype")) && "0".equals(deal.status) && sees(me, deal)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", deal.id);
				row.put("name", Friends.name(me, deal.owner));
				row.put("borrow_amount", deal.amount.toPlainString());
				row.put("repay_time", deal.time);
				row.put("rate", deal.rate);
				row.put("repaymoney", difference(deal).toPlainString());
				row.put("friendsum", String.valueOf(mutualFriends(me, deal.owner)));
				row.put("expression", deal.expression);
				row.put("is_me", deal.owner == me ? "1" : "0");
				list.add(row);
			}
		}
		return JServer.page(list, form.get("page"), PAGE_SIZE);
	}

	/**
	 * The title templates for a borrow request (form: token).
	 */
	static Object getLoanOfferText(Store store, JServer.Form form) throws JServer.Refusal {
		store.userByToken(form.get("token"));
		return state(store).templates;
	}

	/**
	 * Interest and service charge of a loan (form: token, money, time, rate), plain numbers.
	 */
	static Object getCompuTools(Store store, JServer.Form form) throws JServer.Refusal {
		store.userByToken(form.get("token"));
		BigDecimal amount = amount(form.get("money"), MAX_AMOUNT);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("profit", Store.Deal.interest(amount, time(form.get("time")), rate(form.get("rate"))).toPlainString());
		result.put("servicecharge", fee(amount).toPlainString());
		return result;
	}

	/**
	 * Publishes a borrow request to at least two friends (form: token, money, time, rate, mobiles,
	 * expression, msg, title); answers the share title, url and the new deal's id.
	 */
	static Object loanOffer(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		String title = form.get("title").trim();
		String msg = form.get("msg").trim();
		if (title.length() < 2) {
			throw new JServer.Refusal("借款标题不能少于2个汉字");
		}
		if (msg.length() < 2) {
			throw new JServer.Refusal("借款说明不能少于2个汉字");
		}
		Store.Deal deal = publish(store, me, "0", form, 2);
		deal.title = title;
		deal.msg = msg;
		deal.expression = form.get("expression");
		for (String phone : deal.invited) {
			store.message(store.user(phone), me, "0", Friends.name(store.user(phone), me) + "向你发起了借款邀约：" + title);
		}
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("title", shareTitle(deal));
		push.put("url", SHARE_URL + deal.id);
		push.put("deal_id", deal.id);
		return push;
	}

	/**
	 * Publishes a lend offer to friends (form: token, money, time, rate, mobiles).
	 */
	static Object invesInvita(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.Deal deal = publish(store, me, "1", form, 1);
		for (String phone : deal.invited) {
			store.message(store.user(phone), me, "0", Friends.name(store.user(phone), me) + "向你发起了出借邀约：" + deal.amount.toPlainString() + "元");
		}
		return "";
	}

	/**
	 * A deal as the token's user sees it (form: token, id): what is still to raise, their own
	 * balance in money, mutual friends and the owner's checks and history.
	 */
	static Object getDealinfo(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.Deal deal = visibleDeal(store, me, form.get("id"));
		Store.User owner = deal.owner;
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("deal_id", deal.id);
		info.put("name", Friends.name(me, owner));
		info.put("headurl", owner.avatar);
		info.put("create_time", String.valueOf(deal.createTime));
		info.put("borrow_amount", deal.amount.toPlainString());
		info.put("repay_time", deal.time);
		info.put("rate", deal.rate);
		info.put("difference", difference(deal).toPlainString());
		info.put("status", deal.status);
		long left = "0".equals(deal.status) ? deal.createTime + RAISING_HOURS * 3600 - System.currentTimeMillis() / 1000 : 0;
		info.put("endtime", String.valueOf(Math.max(0, (left + 3599) / 3600)));
		info.put("purpose", deal.msg);
		info.put("expression", deal.expression);
		info.put("mutfri", String.valueOf(mutualFriends(me, owner)));
		info.put("is_me", owner == me ? "1" : "0");
		info.put("money", me.money.setScale(2).toPlainString());
		// The details screen shows the phone and ID checks as passed on "0", the photo check on "1".
		info.put("mobilepassed", "0");
		info.put("checkidno", owner.idno.isEmpty() ? "1" : "0");
		info.put("is_rank_check", owner.is_rank_check);
		info.put("sex", sex(owner.idno));
		info.put("age", age(owner.idno));
		info.put("overdue", "0");
		BigDecimal borrowed = BigDecimal.ZERO;
		BigDecimal repaid = BigDecimal.ZERO;
		for (Store.Deal d : store.deals) {
			if (d.owner == owner && "0".equals(d.dealType) && ("4".equals(d.status) || "5".equals(d.status))) {
				borrowed = borrowed.add(d.amount);
				repaid = repaid.add(d.repaid);
			}
		}
		info.put("amountMoney", borrowed.toPlainString());
		info.put("dealpayoff", repaid.setScale(2).toPlainString());
		info.put("title", shareTitle(deal));
		info.put("url", SHARE_URL + deal.id);
		return info;
	}

	/**
	 * Lends money into a borrow request (form: token, id, money, pwd: the login password). The
	 * money leaves the lender's balance; the request fully raised is paid out to the borrower, less
	 * the service charge, and is being repaid.
	 */
	static Object confirm(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.Deal deal = visibleDeal(store, me, form.get("id"));
		if (deal.owner == me || !"0".equals(deal.dealType)) {
			throw new JServer.Refusal("不能出借给该项目");
		}
		if (!me.checkPassword(form.get("pwd"))) {
			throw new JServer.Refusal("密码错误");
		}
		BigDecimal money = amount(form.get("money"), null);
		if (!"0".equals(deal.status)) {
			throw new JServer.Refusal("该借款已不在筹款中");
		}
		if (money.compareTo(me.money) > 0) {
			throw new JServer.Refusal("投资额度超过了可用余额！");
		}
		if (money.compareTo(difference(deal)) > 0) {
			throw new JServer.Refusal("投资额度超过了剩余金额");
		}
		Store.User owner = deal.owner;
		deal.investments.merge(me.mobile, money, BigDecimal::add);
		store.move(me, money.negate(), "10", "1", "出借给" + Friends.name(me, owner));
		store.message(owner, me, "0", Friends.name(owner, me) + "向你的借款“" + deal.title + "”出借了" + money.toPlainString() + "元");
		if (difference(deal).signum() == 0) {
			// Paid out less the 1% fee and all the interest, which goes to the lenders at once.
			BigDecimal fee = fee(deal.amount), interest = Store.Deal.interest(deal.amount, deal.time, deal.rate);
			store.move(owner, deal.amount.subtract(fee).subtract(interest), "5", "1", "借款“" + deal.title + "”放款，扣除服务费" + fee.toPlainString()
					+ "元和利息" + interest.toPlainString() + "元");
			for (Map.Entry<String, BigDecimal> lent : deal.investments.entrySet()) {
				store.move(store.user(lent.getKey()), Store.Deal.interest(lent.getValue(), deal.time, deal.rate), "4", "1", "借款“" + deal.title + "”的利息");
			}
			deal.status = "4";
			store.message(owner, null, "0", "你的借款“" + deal.title + "”已筹满并放款，到期应还" + deal.repayMoney().toPlainString() + "元");
		}
		return "";
	}

	/**
	 * Checks and adds a deal of the type for the invited friends (form: money, time, rate, mobiles),
	 * at least minInvited of them.
	 */
	private static Store.Deal publish(Store store, Store.User me, String dealType, JServer.Form form, int minInvited) throws JServer.Refusal {
		BigDecimal amount = amount(form.get("money"), MAX_AMOUNT);
		String time = time(form.get("time"));
		String rate = rate(form.get("rate"));
		Set<String> invited = new LinkedHashSet<String>();
		for (String phone : form.get("mobiles").split(",")) {
			phone = phone.trim();
			if (phone.isEmpty()) {
				continue;
			}
			if (!me.friends.contains(phone)) {
				throw new JServer.Refusal(phone + "不是你的好友");
			}
			invited.add(phone);
		}
		if (invited.size() < minInvited) {
			throw new JServer.Refusal(minInvited > 1 ? "最少选择两位好友" : "请选择好友");
		}
		Store.Deal deal = store.addDeal(me, dealType, amount, time, rate);
		deal.invited.addAll(invited);
		return deal;
	}

	/**
	 * The deal with this id, if the user may see it: its owner or a phone it went to.
	 */
	private static Store.Deal visibleDeal(Store store, Store.User me, String id) throws JServer.Refusal {
		Store.Deal deal = store.deal(id);
		if (deal == null || !sees(me, deal)) {
			throw new JServer.Refusal("借款项目不存在");
		}
		return deal;
	}

	static boolean sees(Store.User user, Store.Deal deal) {
		return deal.owner == user || deal.invited.contains(user.mobile);
	}

	static BigDecimal difference(Store.Deal deal) {
		return deal.amount.subtract(deal.raised());
	}

	static BigDecimal fee(BigDecimal amount) {
		return amount.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
	}

	static int mutualFriends(Store.User a, Store.User b) {
		int n = 0;
		for (String phone : a.friends) {
			if (b.friends.contains(phone)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * A whole number of yuan above 0 and up to max (no limit when null).
	 */
	private static BigDecimal amount(String text, BigDecimal max) throws JServer.Refusal {
		BigDecimal amount;
		try {
			amount = new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw new JServer.Refusal("金额必须大于0元");
		}
		if (amount.signum() <= 0) {
			throw new JServer.Refusal("金额必须大于0元");
		}
		if (amount.stripTrailingZeros().scale() > 0) {
			throw new JServer.Refusal("金额必须是整数");
		}
		if (max != null && amount.compareTo(max) > 0) {
			throw new JServer.Refusal("金额不能超过" + max.toPlainString() + "元");
		}
		return amount.setScale(0);
	}

	/**
	 * The term as stored: "0.5" or "1" … "6" ("3.0" reads as "3").
	 */
	private static String time(String text) throws JServer.Refusal {
		try {
			String time = new BigDecimal(text.trim()).stripTrailingZeros().toPlainString();
			if (Arrays.asList("0.5", "1", "2", "3", "4", "5", "6").contains(time)) {
				return time;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new JServer.Refusal("期限不正确");
	}

	/**
	 * The yearly rate, a whole percent from 5 to 15.
	 */
	private static String rate(String text) throws JServer.Refusal {
		try {
			int rate = Integer.parseInt(text.trim());
			if (rate >= 5 && rate <= 15) {
				return String.valueOf(rate);
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new JServer.Refusal("利率不正确");
	}

	private static String shareTitle(Store.Deal deal) {
		return Friends.name(deal.owner, deal.owner) + "的借款邀约：" + deal.title;
	}

	/**
	 * "1" male, "2" female from an 18-digit ID number's 17th digit, "" without one.
	 */
	private static String sex(String idno) {
		if (idno.length() != 18) {
			return "";
		}
		return (idno.charAt(16) - '0') % 2 == 1 ? "1" : "2";
	}

	/**
	 * Whole years since the birth date in an 18-digit ID number, "" without one.
	 */
	private static String age(String idno) {
		try {
			LocalDate birth = LocalDate.parse(idno.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			return String.valueOf(Period.between(birth, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static Map<String, String> entry(String k1, String v1, String k2, String v2) {
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put(k1, v1);
		entry.put(k2, v2);
		return entry;
	}
}
