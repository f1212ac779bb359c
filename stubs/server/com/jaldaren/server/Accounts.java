package com.jaldaren.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the accounts area, the way
 * in. SMS codes for sign-up, registration, login and the user's profile.
 */
final class Accounts {

	private Accounts() {
	}

	static void register(JServer server) {
		server.on("sendSms", Accounts::sendSms);
		server.on("checkSms", Accounts::checkSms);
		server.on("register2", Accounts::register2);
		server.on("login", Accounts::login);
		server.on("ucenterMyInfo", Accounts::ucenterMyInfo);
	}

	/**
	 * Sends a sign-up code (form: phone). A registered phone is refused with the text the
	 * registration screen looks for.
	 */
	static Object sendSms(Store store, JServer.Form form) throws JServer.Refusal {
		String phone = form.get("phone");
		if (store.user(phone) != null) {
			throw new JServer.Refusal("此手机号已注册！");
		}
		store.newSmsCode(phone);
		return "";
	}

	/**
	 * Checks a code (form: phone, code) without using it up.
	 */
	static Object checkSms(Store store, JServer.Form form) throws JServer.Refusal {
		if (!store.checkSmsCode(form.get("phone"), form.get("code"))) {
			throw new JServer.Refusal("验证码错误");
		}
		return "";
	}

	/**
	 * Creates the account (form: phone, password, mobilecode) once the code matches, makes it a
	 * friend of who imported its phone, and answers the new user's profile with token and SK.
	 */
	static Object register2(Store store, JServer.Form form) throws JServer.Refusal {
		String phone = form.get("phone");
		if (store.user(phone) != null) {
			throw new JServer.Refusal("此手机号已注册！");
		}
		if (!store.checkSmsCode(phone, form.get("mobilecode"))) {
			throw new JServer.Refusal("验证码错误");
		}
		store.dropSmsCode(phone);
		Store.User user = store.addUser(phone, form.get("password"));
		Friends.joined(store, user);
		return profile(user);
	}

	/**
	 * Logs in (form: phone, pwd) with a new token; answers token, SK and isImport among the
	 * profile.
	 */
	static Object login(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User user = store.user(form.get("phone"));
		if (user == null || !user.checkPassword(form.get("pwd"))) {
			throw new JServer.Refusal("手机号或密码错误");
		}
		store.issueToken(user);
		return profile(user);
	}

	/**
	 * The profile of the token's user (form: token).
	 */
	static Object ucenterMyInfo(Store store, JServer.Form form) throws JServer.Refusal {
		return profile(store.userByToken(form.get("token")));
	}

	/**
	 * The user as the app's EntityUserInfo reads it.
	 */
	static Map<String, Object> profile(Store.User user) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("mobile", user.mobile);
		profile.put("idno", user.idno);
		profile.put("is_rank_check", user.is_rank_check);
		profile.put("isImport", user.isImport);
		profile.put("avatar", user.avatar);
		profile.put("real_name", user.real_name);
		profile.put("token", user.token);
		profile.put("SK", user.SK);
		return profile;
	}
}
