package com.jaldaren.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the money area. Each user's
 * ledger is the balance and records of Store.User, changed only through Store.move: recharges of
 * the bound bank card through the payment gateway (its stand-in, {@link Payments}, is below),
 * withdrawals, repayments of borrow requests (Store.deals, dealType "0": the owner borrows, the
 * investors lend), awards and messages. Also the user centre's summary and the avatar.
 * <p>
 * Rules: a withdrawal costs a fixed fee of {@link #FEE}, so the withdrawable amount is the balance
 * less the fee; its password is the login password. Awards come from {@link #award}, a call of
 * this area that the other areas (or a test) make. Lists are paged by {@link #PAGE_SIZE}.
 */
public final class Money {

	/** Fee of each withdrawal, taken from the balance. */
	static final BigDecimal FEE = new BigDecimal("2.00");
	static final int PAGE_SIZE = 10;
	/** The banks the app knows (AdapterMyBankCard, ActivityBankSelect). */
	static final List<String> BANKS = Arrays.asList("ICBC", "CEB", "HXB", "CCB", "ABC", "PINGAN", "SPDB", "CMBCHINA",
			"BOC", "CITIC", "BOCO", "GZCB", "GDB", "CMBC", "CIB");

	/**
	 * Stand-in for the payment gateway, a billing service outside the app's server, which charges
	 * the user's bank card. It takes each charge as an order and answers it unpaid: no payer is
	 * there to pay. Only a test's own call, {@link #markPaid(String)}, marks an order paid.
	 */
	public static final class Payments {

		private final Map<String, Boolean> paid = new LinkedHashMap<String, Boolean>();

		/** Opens an order charging amount to the card; answers its id. */
		synchronized String charge(String cardNo, BigDecimal amount) {
			String id = Store.randomHex(8);
			paid.put(id, false);
			return id;
		}

		synchronized boolean isPaid(String id) {
			return Boolean.TRUE.equals(paid.get(id));
		}

		/** The orders opened so far, oldest first. */
		public synchronized List<String> orders() {
			return new ArrayList<String>(paid.keySet());
		}

		/** For tests: the payer has paid the order. */
		public synchronized void markPaid(String id) {
			if (paid.containsKey(id)) {
				paid.put(id, true);
			}
		}
	}

	/** A recharge: the gateway's order for amount, credited to the user once paid. */
	private static class Recharge {
		final Store.User user;
		final BigDecimal amount;
		boolean credited;

		Recharge(Store.User user, BigDecimal amount) {
			this.user = user;
			this.amount = amount;
		}
	}

	/** The area's own state. */
	private static class State {
		/** The bound card by phone: bank_code, card_no, holder name and ID number. */
		final Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
		final Map<String, Recharge> recharges = new HashMap<String, Recharge>();
		/** Awards by phone, newest first, with the fields of EntityAward. */
		final Map<String, List<Map<String, String>>> awards = new HashMap<String, List<Map<String, String>>>();
		/** How many of each user's messages the user has listed. */
		final Map<String, Integer> messagesRead = new HashMap<String, Integer>();
	}

	private Money() {
	}

	static void register(JServer server) {
		server.on("ucenterFirstPage", Money::ucenterFirstPage);
		server.on("ucenterAvatarModifi", Money::ucenterAvatarModifi);
		server.on("MyBankCard", Money::MyBankCard);
		server.on("ucenterBindCard", Money::ucenterBindCard);
		server.on("ucenterRecharge", Money::ucenterRecharge);
		server.on("ucenterRechargeResult", Money::ucenterRechargeResult);
		server.on("CarryMoneyFee", Money::CarryMoneyFee);
		server.on("WAPWithDraw", Money::WAPWithDraw);
		server.on("ucenterTradeRecord", Money::ucenterTradeRecord);
		server.on("ucenterRepayList", Money::ucenterRepayList);
		server.on("ucenterRepay", Money::ucenterRepay);
		server.on("ucenterCallRecord", Money::ucenterCallRecord);
		server.on("AwardList", Money::AwardList);
		server.on("Reward", Money::Reward);
		server.on("ucenterMsgList", Money::ucenterMsgList);
	}

	/** The payment gateway's stand-in of this store, for tests. */
	public static Payments payments(Store store) {
		return store.area(Payments.class, Payments::new);
	}

	private static State state(Store store) {
		return store.area(State.class, State::new);
	}

	/**
	 * Gives the user an unclaimed award of money (award_type "1" promotion, "2" lottery); answers
	 * its id.
	 */
	public static String award(Store store, Store.User user, String money, String awardType) {
		synchronized (store) {
			Map<String, String> award = new LinkedHashMap<String, String>();
			award.put("id", Store.randomHex(8));
			award.put("status", "0");
			award.put("paitime", now());
			award.put("money", new BigDecimal(money).setScale(2).toPlainString());
			award.put("award_type", awardType);
			awards(store, user).add(0, award);
			return award.get("id");
		}
	}

	/**
	 * The user centre (form: token): balance, what the user owes and is owed on loans being
	 * repaid, interest, the unread message count and the checks.
	 */
	static Object ucenterFirstPage(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		BigDecimal repay = BigDecimal.ZERO, due = BigDecimal.ZERO, principal = BigDecimal.ZERO,
				yesterday = BigDecimal.ZERO, earned = BigDecimal.ZERO;
		Set<String> lenders = new LinkedHashSet<String>(), borrowers = new LinkedHashSet<String>();
		for (Store.Deal deal : store.deals) {
			BigDecimal lent = deal.investments.get(me.mobile);
			if (!"0".equals(deal.dealType)) {
				continue;
			}
			if ("4".equals(deal.status)) {
				BigDecimal owed = owed(deal);
				if (deal.owner == me) {
					repay = repay.add(owed);
					lenders.addAll(deal.investments.keySet());
				}
				if (lent != null) {
					// The lender's share of what is owed, its principal part, and a day's interest.
					due = due.add(share(owed, lent, deal.raised()));
					principal = principal.add(share(owed, lent, deal.repayMoney()));
					yesterday = yesterday.add(lent.multiply(new BigDecimal(deal.rate)).divide(new BigDecimal(36500), 2,
							RoundingMode.HALF_UP));
					borrowers.add(deal.owner.mobile);
				}
			}
			// Lenders get their interest when the deal is paid out.
			if (("4".equals(deal.status) || "5".equals(deal.status)) && lent != null) {
				earned = earned.add(Store.Deal.interest(lent, deal.time, deal.rate));
			}
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("yesterdayMoney", cents(yesterday));
		info.put("idno", me.idno.isEmpty() ? "0" : "1");
		info.put("is_rank_check", me.is_rank_check);
		info.put("mobilepassed", "1");
		info.put("repayNum", String.valueOf(lenders.size()));
		info.put("repayMoney", cents(repay));
		info.put("borrowNum", String.valueOf(borrowers.size()));
		info.put("borrowMoney", cents(due));
		info.put("waitInterest", cents(due.subtract(principal)));
		info.put("getMoney", cents(principal));
		info.put("totalInterest", cents(earned));
		info.put("totalMoney", cents(me.money.add(due)));
		Integer read = state(store).messagesRead.get(me.mobile);
		info.put("msgNum", String.valueOf(me.messages.size() - (read == null ? 0 : read)));
		info.put("money", cents(me.money));
		info.put("real_name", me.real_name);
		return info;
	}

	/**
	 * Keeps the uploaded avatar (form: token, avatar as base64) as the certification keeps its
	 * header, and answers its URL, which the user's profile then carries.
	 */
	static Object ucenterAvatarModifi(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		me.avatar = Accounts.image(store, me, "avatar", form);
		return me.avatar;
	}

	/**
	 * The bound card (form: token), or one entry with empty bank_code and card_no when none is.
	 */
	static Object MyBankCard(Store store, JServer.Form form) throws JServer.Refusal {
		Map<String, String> card = state(store).cards.get(store.userByToken(form.get("token")).mobile);
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("bank_code", card == null ? "" : card.get("bank_code"));
		entry.put("card_no", card == null ? "" : card.get("card_no"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(entry);
		return list;
	}

	/**
	 * Binds the user's card, replacing the one before (form: token, bank_code, real_name, idno,
	 * card_no). Once the user's identity is checked, the holder must be that person.
	 */
	static Object ucenterBindCard(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		if (!BANKS.contains(form.get("bank_code"))) {
			throw new JServer.Refusal("请选择开户银行");
		}
		if (!form.get("card_no").matches("\\d{16,19}")) {
			throw new JServer.Refusal("银行卡号格式不正确");
		}
		if (!me.idno.isEmpty() && !(me.idno.equalsIgnoreCase(form.get("idno")) && me.real_name.equals(form.get("real_name")))) {
			throw new JServer.Refusal("持卡人信息与实名认证信息不一致");
		}
		Map<String, String> card = new LinkedHashMap<String, String>();
		for (String field : new String[] { "bank_code", "card_no", "real_name", "idno" }) {
			card.put(field, form.get(field));
		}
		state(store).cards.put(me.mobile, card);
		return "";
	}

	/**
	 * Charges money to the bound card through the payment gateway (form: token, money); answers the
	 * order's id. Nothing is credited before the order is paid.
	 */
	static Object ucenterRecharge(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Map<String, String> card = card(store, me);
		BigDecimal amount = amount(form.get("money"), "充值金额不符合规范");
		String id = payments(store).charge(card.get("card_no"), amount);
		state(store).recharges.put(id, new Recharge(me, amount));
		return id;
	}

	/**
	 * Asks the gateway about a recharge (form: token, id): "1" once paid, when the money is
	 * credited (once), "0" while unpaid.
	 */
	static Object ucenterRechargeResult(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Recharge recharge = state(store).recharges.get(form.get("id"));
		if (recharge == null || recharge.user != me) {
			throw new JServer.Refusal("充值订单不存在");
		}
		if (!recharge.credited && payments(store).isPaid(form.get("id"))) {
			recharge.credited = true;
			store.move(me, recharge.amount, "1", "1", "充值");
			store.message(me, null, "1", "充值" + cents(recharge.amount) + "元已到账");
		}
		return recharge.credited ? "1" : "0";
	}

	/**
	 * Balance, withdrawable amount and fee (form: token).
	 */
	static Object CarryMoneyFee(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Map<String, String> fee = new LinkedHashMap<String, String>();
		fee.put("fee", cents(FEE));
		fee.put("user_money", cents(me.money));
		fee.put("cash_money", cents(withdrawable(me)));
		return fee;
	}

	/**
	 * Withdraws money to the bound card (form: token, money, pwd) with the login password, up to
	 * the withdrawable amount; the fee is taken as well.
	 */
	static Object WAPWithDraw(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Map<String, String> card = card(store, me);
		if (!me.checkPassword(form.get("pwd"))) {
			throw new JServer.Refusal("密码错误");
		}
		BigDecimal amount = amount(form.get("money"), "提现金额不符合规范");
		if (amount.compareTo(withdrawable(me)) > 0) {
			throw new JServer.Refusal("提现金额超过可提现金额");
		}
		String tail = card.get("card_no").substring(card.get("card_no").length() - 4);
		store.move(me, amount.negate(), "2", "1", "提现到尾号" + tail + "的银行卡");
		store.move(me, FEE.negate(), "2", "1", "提现手续费");
		store.message(me, null, "2", "提现" + cents(amount) + "元到尾号" + tail + "的银行卡");
		return "";
	}

	/**
	 * A page of the user's money movements, newest first (form: token, page).
	 */
	static Object ucenterTradeRecord(Store store, JServer.Form form) throws JServer.Refusal {
		return JServer.page(store.userByToken(form.get("token")).records, form.get("page"), PAGE_SIZE);
	}

	/**
	 * A page of the user's borrow requests with that status, newest first (form: token, page,
	 * status "2" full, "4" being repaid, "5" repaid). borrow_amount is what the borrower pays: on
	 * "4" what is still owed.
	 */
	static Object ucenterRepayList(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Deal deal : store.deals) {
			if (deal.owner == me && "0".equals(deal.dealType) && deal.status.equals(form.get("status"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", deal.id);
				row.put("name", title(deal));
				row.put("borrow_amount", cents("4".equals(deal.status) ? owed(deal) : deal.repayMoney()));
				row.put("create_time", String.valueOf(deal.createTime));
				row.put("status", deal.status);
				// Due at the end of the term, a month counted as 30 days.
				long term = new BigDecimal(deal.time).multiply(new BigDecimal(30 * 24 * 3600)).longValue();
				row.put("repay_time", String.valueOf(deal.createTime + term));
				list.add(0, row);
			}
		}
		return JServer.page(list, form.get("page"), PAGE_SIZE);
	}

	/**
	 * Repays part or all of a borrow request being repaid (form: token, id, money), up to what is
	 * owed and the balance. The lenders get it in proportion to what each put in; fully repaid,
	 * the request is "5".
	 */
	static Object ucenterRepay(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.Deal deal = store.deal(form.get("id"));
		if (deal == null || deal.owner != me || !"0".equals(deal.dealType)) {
			throw new JServer.Refusal("借款不存在");
		}
		if (!"4".equals(deal.status)) {
			throw new JServer.Refusal("该借款不在还款中");
		}
		BigDecimal amount = amount(form.get("money"), "还款金额不符合规范");
		if (amount.compareTo(owed(deal)) > 0) {
			throw new JServer.Refusal("还款金额超过应还金额");
		}
		if (amount.compareTo(me.money) > 0) {
			throw new JServer.Refusal("可用余额不足");
		}
		store.move(me, amount.negate(), "3", "1", "还款：" + title(deal));
		BigDecimal left = amount;
		int i = 0;
		for (Map.Entry<String, BigDecimal> investment : deal.investments.entrySet()) {
			// The last lender gets what rounding left over.
			BigDecimal part = ++i == deal.investments.size() ? left : share(amount, investment.getValue(), deal.raised());
			left = left.subtract(part);
			Store.User lender = store.user(investment.getKey());
			store.move(lender, part, "4", "1", "收到还款：" + title(deal));
			store.message(lender, me, "3", Friends.name(lender, me) + "向你还款" + cents(part) + "元");
		}
		deal.repaid = deal.repaid.add(amount);
		if (owed(deal).signum() == 0) {
			deal.status = "5";
		}
		return "";
	}

	/**
	 * A page of the borrow requests (deal_type "0") or lend offers ("1") the user sent or was
	 * invited to, newest first (form: token, page, deal_type); a half-month term is "901".
	 */
	static Object ucenterCallRecord(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Deal deal : store.deals) {
			if (deal.dealType.equals(form.get("deal_type")) && (deal.owner == me || deal.invited.contains(me.mobile))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", title(deal));
				row.put("create_time", String.valueOf(deal.createTime));
				row.put("fuser_id", deal.owner.mobile);
				row.put("deal_type", deal.dealType);
				row.put("borrow_amount", deal.amount.toPlainString());
				row.put("rate", deal.rate);
				row.put("repay_time", "0.5".equals(deal.time) ? "901" : deal.time);
				list.add(0, row);
			}
		}
		return JServer.page(list, form.get("page"), PAGE_SIZE);
	}

	/**
	 * All the user's awards, newest first (form: token); the app filters them by status.
	 */
	static Object AwardList(Store store, JServer.Form form) throws JServer.Refusal {
		return new ArrayList<Map<String, String>>(awards(store, store.userByToken(form.get("token"))));
	}

	/**
	 * Claims an unclaimed award (form: token, id): its money goes into the balance.
	 */
	static Object Reward(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		for (Map<String, String> award : awards(store, me)) {
			if (award.get("id").equals(form.get("id"))) {
				if (!"0".equals(award.get("status"))) {
					throw new JServer.Refusal("奖励已领取");
				}
				award.put("status", "1");
				award.put("paitime", now());
				store.move(me, new BigDecimal(award.get("money")), "6", "1", "领取奖励");
				return "";
			}
		}
		throw new JServer.Refusal("奖励不存在");
	}

	/**
	 * A page of the user's messages, newest first (form: token, page); listing them reads them
	 * all.
	 */
	static Object ucenterMsgList(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		state(store).messagesRead.put(me.mobile, me.messages.size());
		return JServer.page(me.messages, form.get("page"), PAGE_SIZE);
	}

	private static List<Map<String, String>> awards(Store store, Store.User user) {
		return state(store).awards.computeIfAbsent(user.mobile, phone -> new ArrayList<Map<String, String>>());
	}

	/** The user's bound card; none is refused. */
	private static Map<String, String> card(Store store, Store.User user) throws JServer.Refusal {
		Map<String, String> card = state(store).cards.get(user.mobile);
		if (card == null) {
			throw new JServer.Refusal("请先绑定银行卡");
		}
		return card;
	}

	private static BigDecimal withdrawable(Store.User user) {
		return user.money.subtract(FEE).max(BigDecimal.ZERO);
	}

	/** What the borrower still owes on the deal. */
	private static BigDecimal owed(Store.Deal deal) {
		return deal.repayMoney().subtract(deal.repaid);
	}

	/** part / whole of amount, to the cent below. */
	private static BigDecimal share(BigDecimal amount, BigDecimal part, BigDecimal whole) {
		return whole.signum() == 0 ? BigDecimal.ZERO : amount.multiply(part).divide(whole, 2, RoundingMode.DOWN);
	}

	private static String title(Store.Deal deal) {
		return deal.title.isEmpty() ? "借款" + deal.amount.toPlainString() + "元" : deal.title;
	}

	/** A positive amount with at most two decimals; anything else is refused with msg. */
	private static BigDecimal amount(String text, String msg) throws JServer.Refusal {
		if (!text.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(text).signum() <= 0) {
			throw new JServer.Refusal(msg);
		}
		return new BigDecimal(text).setScale(2);
	}

	private static String cents(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
