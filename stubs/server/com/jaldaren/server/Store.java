package com.jaldaren.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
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

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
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
