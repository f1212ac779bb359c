package com.jaldaren.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the state its areas share.
 * Users by phone (password hash, token, profile fields) and the SMS codes sent. An area keeps its
 * own state in an object of its own, fetched with {@link #area(Class, Supplier)}. All methods run
 * under the store's lock.
 */
public class Store {

	/**
	 * One account. The profile fields carry the names the app's EntityUserInfo reads.
	 */
	public static class User {

		public final String mobile;
		private String salt;
		private String passwordHash;
		public String token = "";
		public String SK = "";
		public String idno = "";
		public String real_name = "";
		public String avatar = "";
		/** "0" not checked, "1" checked, "2" under review. */
		public String is_rank_check = "0";
		/** "1" once the user has imported contacts. */
		public String isImport = "0";
		/** Phones of the user's friends: users whose phones one of the two imported or invited. */
		public final Set<String> friends = new LinkedHashSet<String>();
		/** Names the user gave to phones in imported contacts. */
		public final Map<String, String> contactNames = new HashMap<String, String>();
		/** Credit the user grants, by friend's phone: 1000, 5000, 10000, 30000 or 50000. */
		public final Map<String, Integer> credits = new LinkedHashMap<String, Integer>();
		/** Available balance; every movement also goes into records. */
		public BigDecimal money = BigDecimal.ZERO;
		/** Money movements, newest first, with the fields the app's EntityDealHistory reads. */
		public final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		/** Messages for the user's events, newest first, with the fields of EntityUserMsg. */
		public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

		User(String mobile) {
			this.mobile = mobile;
		}

		public void setPassword(String password) {
			salt = randomHex(8);
			passwordHash = hash(salt, password);
		}

		public boolean checkPassword(String password) {
			return passwordHash.equals(hash(salt, password));
		}
	}

	/**
	 * A borrow request (dealType "0") or lend offer ("1"), shared by the deals and money areas.
	 * status as the app's EntityBorrowInfo lists it: "0" raising, "2" full, "3" failed, "4" being
	 * repaid, "5" repaid.
	 */
	public static class Deal {

		public final String id;
		public final User owner;
		public final String dealType;
		public final BigDecimal amount;
		/** Term in months: "0.5" (half a month) or "1" … "6". */
		public final String time;
		/** Yearly rate in whole percent. */
		public final String rate;
		public String title = "";
		public String msg = "";
		public String expression = "";
		public String status = "0";
		public final long createTime = System.currentTimeMillis() / 1000;
		/** Phones the deal went to. */
		public final Set<String> invited = new LinkedHashSet<String>();
		/** What each lender put in, by phone. */
		public final Map<String, BigDecimal> investments = new LinkedHashMap<String, BigDecimal>();
		/** What the borrower has paid back. */
		public BigDecimal repaid = BigDecimal.ZERO;

		Deal(String id, User owner, String dealType, BigDecimal amount, String time, String rate) {
			this.id = id;
			this.owner = owner;
			this.dealType = dealType;
			this.amount = amount;
			this.time = time;
			this.rate = rate;
		}

		/** Interest on amount over the term: yearly rate times months / 12, to the cent. */
		public static BigDecimal interest(BigDecimal amount, String time, String rate) {
			return amount.multiply(new BigDecimal(rate)).multiply(new BigDecimal(time))
					.divide(new BigDecimal(1200), 2, RoundingMode.HALF_UP);
		}

		/** What the lenders have put in so far. */
		public BigDecimal raised() {
			BigDecimal sum = BigDecimal.ZERO;
			for (BigDecimal money : investments.values()) {
				sum = sum.add(money);
			}
			return sum;
		}

		/**
		 * What the borrower owes once the deal is full: the principal, since the interest and the
		 * fee are taken from the payout, as the publish screen tells the borrower.
		 */
		public BigDecimal repayMoney() {
			return amount;
		}
	}

	/**
	 * Record types ("type_id") the stand-in writes: "1" recharge, "2" withdrawal, "3" repayment
	 * paid, "4" repayment received, "5" loan paid out to the borrower, "6" award, "10" money lent.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Every deal, oldest first. */
	public final List<Deal> deals = new ArrayList<Deal>();
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();

	/**
	 * The user with this phone, or null.
	 */
	public synchronized User user(String phone) {
		return users.get(phone);
	}

	/**
	 * Creates the account for phone with its own SK and a fresh token.
	 */
	public synchronized User addUser(String phone, String password) {
		User user = new User(phone);
		user.setPassword(password);
		user.SK = randomHex(16);
		users.put(phone, user);
		issueToken(user);
		return user;
	}

	/**
	 * Gives the user a new token; the old one stops working.
	 */
	public synchronized String issueToken(User user) {
		usersByToken.remove(user.token);
		user.token = randomHex(16);
		usersByToken.put(user.token, user);
		return user.token;
	}

	/**
	 * Ends the user's token.
	 */
	public synchronized void dropToken(User user) {
		usersByToken.remove(user.token);
		user.token = "";
	}

	/**
	 * The user the token belongs to; an unknown token is refused.
	 */
	public synchronized User userByToken(String token) throws JServer.Refusal {
		User user = usersByToken.get(token);
		if (user == null) {
			throw new JServer.Refusal("登录已失效，请重新登录");
		}
		return user;
	}

	/**
	 * Makes a 6-digit code for phone, keeps it (replacing an earlier one) and prints it in place of
	 * sending it.
	 */
	public synchronized String newSmsCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return code;
	}

	/**
	 * Whether code is the one last sent to phone.
	 */
	public synchronized boolean checkSmsCode(String phone, String code) {
		String sent = smsCodes.get(phone);
		return sent != null && sent.equals(code);
	}

	/**
	 * Forgets phone's code once it has been used.
	 */
	public synchronized void dropSmsCode(String phone) {
		smsCodes.remove(phone);
	}

	/**
	 * The code last sent to phone and not used yet, or null.
	 */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/**
	 * Adds a deal with the next id.
	 */
	public synchronized Deal addDeal(User owner, String dealType, BigDecimal amount, String time, String rate) {
		Deal deal = new Deal(String.valueOf(deals.size() + 1), owner, dealType, amount, time, rate);
		deals.add(deal);
		return deal;
	}

	/**
	 * The deal with this id, or null.
	 */
	public synchronized Deal deal(String id) {
		for (Deal deal : deals) {
			if (deal.id.equals(id)) {
				return deal;
			}
		}
		return null;
	}

	/**
	 * Makes a and b friends of each other.
	 */
	public synchronized void addFriend(User a, User b) {
		if (a != b) {
			a.friends.add(b.mobile);
			b.friends.add(a.mobile);
		}
	}

	/**
	 * Moves money into (positive) or out of (negative) the user's balance and records it with its
	 * type ("1" recharge, "2" withdrawal, … as EntityDealHistory lists) and status ("1" done).
	 */
	public synchronized void move(User user, BigDecimal amount, String typeId, String status, String title) {
		user.money = user.money.add(amount);
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("log_title", title);
		record.put("log_time", String.valueOf(System.currentTimeMillis() / 1000));
		record.put("money", amount.abs().setScale(2).toPlainString());
		record.put("status", status);
		record.put("type_id", typeId);
		user.records.add(0, record);
	}

	/**
	 * Writes a message for the user about an event; from is the other user involved, or null.
	 */
	public synchronized void message(User user, User from, String status, String content) {
		Map<String, String> msg = new LinkedHashMap<String, String>();
		msg.put("content", content);
		msg.put("status", status);
		msg.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		msg.put("avatar", from == null ? "" : from.avatar);
		msg.put("friendName", from == null ? "" : from.real_name);
		user.messages.add(0, msg);
	}

	/**
	 * An area's own state, made by create on first use.
	 */
	public synchronized <T> T area(Class<T> type, Supplier<T> create) {
		Object state = areas.get(type);
		if (state == null) {
			state = create.get();
			areas.put(type, state);
		}
		return type.cast(state);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
