package com.jaldaren.server;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the accounts area, the way
 * in. SMS codes for sign-up, registration, login and the user's profile; password reset and change,
 * logout, real-name certification and the photo check. Uploaded images are kept in memory and
 * served at the app's base address, as method "image" with their name.
 */
final class Accounts {

	/**
	 * The area's own state: phones whose code passed checkSms and may reset their password, and
	 * the uploaded images by name.
	 */
	static final class State {
		final Set<String> checked = new HashSet<String>();
		final Map<String, byte[]> images = new HashMap<String, byte[]>();
	}

	private Accounts() {
	}

	static void register(JServer server) {
		server.on("sendSms", Accounts::sendSms);
		server.on("checkSms", Accounts::checkSms);
		server.on("register2", Accounts::register2);
		server.on("login", Accounts::login);
		server.on("ucenterMyInfo", Accounts::ucenterMyInfo);
		server.on("findPwd", Accounts::findPwd);
		server.on("GetFindPwd", Accounts::GetFindPwd);
		server.on("modifyPwd", Accounts::modifyPwd);
		server.on("Logout", Accounts::Logout);
		server.on("realNameCheck", Accounts::realNameCheck);
		server.on("picAuth", Accounts::picAuth);
		server.on("image", Accounts::image);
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
	 * Checks a code (form: phone, code) without using it up; the phone may then reset its password.
	 */
	static Object checkSms(Store store, JServer.Form form) throws JServer.Refusal {
		if (!store.checkSmsCode(form.get("phone"), form.get("code"))) {
			throw new JServer.Refusal("验证码错误");
		}
		state(store).checked.add(form.get("phone"));
		return "";
	}

	/**
	 * Sends a password-reset code to a registered phone (form: phone).
	 */
	static Object findPwd(Store store, JServer.Form form) throws JServer.Refusal {
		String phone = form.get("phone");
		if (store.user(phone) == null) {
			throw new JServer.Refusal("此手机号未注册");
		}
		store.newSmsCode(phone);
		return "";
	}

	/**
	 * Sets a new password (form: phone, pwd1, pwd2) once the phone's code has passed checkSms; it
	 * must differ from the old one. Uses up the code and ends the token.
	 */
	static Object GetFindPwd(Store store, JServer.Form form) throws JServer.Refusal {
		String phone = form.get("phone");
		Store.User user = store.user(phone);
		if (user == null) {
			throw new JServer.Refusal("此手机号未注册");
		}
		if (!state(store).checked.contains(phone)) {
			throw new JServer.Refusal("请先验证手机号");
		}
		String pwd = newPassword(form.get("pwd1"), form.get("pwd2"));
		if (user.checkPassword(pwd)) {
			throw new JServer.Refusal("新密码不能与原密码相同");
		}
		user.setPassword(pwd);
		state(store).checked.remove(phone);
		store.dropSmsCode(phone);
		store.dropToken(user);
		return "";
	}

	/**
	 * Changes the token's user's password (form: token, oldpwd, pwd1, pwd2) and ends the token, so
	 * the user logs in again.
	 */
	static Object modifyPwd(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User user = store.userByToken(form.get("token"));
		if (!user.checkPassword(form.get("oldpwd"))) {
			throw new JServer.Refusal("原始密码错误");
		}
		user.setPassword(newPassword(form.get("pwd1"), form.get("pwd2")));
		store.dropToken(user);
		return "";
	}

	/**
	 * A new password and its confirmation: equal, at least 6 characters.
	 */
	static String newPassword(String pwd1, String pwd2) throws JServer.Refusal {
		if (!pwd1.equals(pwd2)) {
			throw new JServer.Refusal("两次密码输入不一致");
		}
		if (pwd1.length() < 6) {
			throw new JServer.Refusal("密码长度不能小于6位");
		}
		return pwd1;
	}

	/**
	 * Ends the token (form: token).
	 */
	static Object Logout(Store store, JServer.Form form) throws JServer.Refusal {
		store.dropToken(store.userByToken(form.get("token")));
		return "";
	}

	/**
	 * Real-name certification (form: token, realname, idno, header as base64): stores the name, the
	 * 18-character ID number and the header image as the avatar, and answers the avatar's URL.
	 */
	static Object realNameCheck(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User user = store.userByToken(form.get("token"));
		if (form.get("realname").trim().isEmpty()) {
			throw new JServer.Refusal("真实姓名不能为空");
		}
		if (!form.get("idno").matches("\\d{17}[\\dXx]")) {
			throw new JServer.Refusal("身份证号格式不正确");
		}
		String avatar = image(store, user, "header", form);
		user.real_name = form.get("realname").trim();
		user.idno = form.get("idno");
		user.avatar = avatar;
		return avatar;
	}

	/**
	 * The photo check (form: token, inhand, front, back as base64) of a user with a real name:
	 * stores the three photos and puts the check under review ("2").
	 */
	static Object picAuth(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User user = store.userByToken(form.get("token"));
		if (user.idno.isEmpty()) {
			throw new JServer.Refusal("请先实名认证");
		}
		for (String name : new String[] { "inhand", "front", "back" }) {
			image(store, user, name, form);
		}
		user.is_rank_check = "2";
		return "";
	}

	/**
	 * Stores the form's base64 field name as the user's image of this name and answers its URL at
	 * the address the app calls this server on.
	 */
	static String image(Store store, Store.User user, String name, JServer.Form form) throws JServer.Refusal {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(form.get(name));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			throw new JServer.Refusal("照片上传失败，请重新选择照片");
		}
		String file = user.mobile + "-" + name + "-" + Store.randomHex(4) + ".jpg";
		state(store).images.put(file, bytes);
		return form.base + "image?name=" + file;
	}

	/**
	 * An uploaded image (query or form: name), as the URL image() answered asks for it.
	 */
	static Object image(Store store, JServer.Form form) throws JServer.Refusal {
		byte[] bytes = state(store).images.get(form.get("name"));
		if (bytes == null) {
			throw new JServer.Refusal("图片不存在");
		}
		return bytes;
	}

	static State state(Store store) {
		return store.area(State.class, State::new);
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
