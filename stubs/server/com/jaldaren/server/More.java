package com.jaldaren.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the more area. Feedback
 * kept per user, the FAQ list (a few entries of its own, more given through
 * {@link #addQuestion(Store, String, String)}) and the newest version of the app (set through
 * {@link #setVersion(Store, String, int, String)}).
 */
public final class More {

	/** FAQ entries on one page, as many as the app's lists show at a time. */
	static final int PAGE_SIZE = 15;

	/**
	 * The area's state in the store.
	 */
	static class State {
		/** Feedback texts by the sender's phone, oldest first. */
		final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
		/** FAQ entries with the fields of the app's EntityIntroduction: title and url. */
		final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
		/** The newest version; it starts as the one the app ships with. */
		final Map<String, Object> version = new LinkedHashMap<String, Object>();

		State() {
			questions.add(question("如何借款？", page("如何借款？", "发布借款需求，选好金额、期限和利率，邀请给你授信的好友出借。")));
			questions.add(question("如何给好友授信？", page("如何给好友授信？", "在好友列表里为好友选择授信额度，好友就能向你借款。")));
			questions.add(question("如何提现？", page("如何提现？", "绑定银行卡后，在账户页输入金额和交易密码申请提现。")));
			// A placeholder address on a reserved domain: nothing is downloaded from it.
			version(this, "1.0", 1, "https://example.com/jaldaren.apk");
		}
	}

	private More() {
	}

	static void register(JServer server) {
		server.on("FeedBack", More::FeedBack);
		server.on("Introduction", More::Introduction);
		server.on("getVersion", More::getVersion);
	}

	/**
	 * Keeps the token's user's feedback (form: token, sex, age, title, content; only content is
	 * kept). Blank content is refused.
	 */
	static Object FeedBack(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		String content = form.get("content");
		if (content.trim().isEmpty()) {
			throw new JServer.Refusal("反馈内容不能为空");
		}
		state(store).feedback.computeIfAbsent(me.mobile, phone -> new ArrayList<String>()).add(content);
		return "";
	}

	/**
	 * One page of the FAQ (form: token, page from "1"); total is the number of entries. A page past
	 * the end is empty. The FAQ is public, so the token is not checked.
	 */
	static Object Introduction(Store store, JServer.Form form) throws JServer.Refusal {
		int page;
		try {
			page = Integer.parseInt(form.get("page"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1) {
			throw new JServer.Refusal("页码错误");
		}
		List<Map<String, String>> questions = state(store).questions;
		return JServer.reply(JServer.page(questions, form.get("page"), PAGE_SIZE), questions.size());
	}

	/**
	 * The newest version: versionName, versionCode and the url it downloads from (form: token, not
	 * checked: anyone may ask).
	 */
	static Object getVersion(Store store, JServer.Form form) {
		return new LinkedHashMap<String, Object>(state(store).version);
	}

	/**
	 * Adds an FAQ entry at the end, for tests and local runs.
	 */
	public static void addQuestion(Store store, String title, String url) {
		synchronized (store) {
			state(store).questions.add(question(title, url));
		}
	}

	/**
	 * Sets the newest version, for tests and local runs.
	 */
	public static void setVersion(Store store, String versionName, int versionCode, String url) {
		synchronized (store) {
			version(state(store), versionName, versionCode, url);
		}
	}

	/**
	 * The feedback texts phone's user sent, oldest first.
	 */
	public static List<String> feedback(Store store, String phone) {
		synchronized (store) {
			return new ArrayList<String>(state(store).feedback.getOrDefault(phone, new ArrayList<String>()));
		}
	}

	private static State state(Store store) {
		return store.area(State.class, State::new);
	}

	private static void version(State state, String versionName, int versionCode, String url) {
		state.version.put("versionName", versionName);
		state.version.put("versionCode", versionCode);
		state.version.put("url", url);
	}

	private static Map<String, String> question(String title, String url) {
		Map<String, String> question = new LinkedHashMap<String, String>();
		question.put("title", title);
		question.put("url", url);
		return question;
	}

	/**
	 * An answer page as a data: url, so the app's web view shows it without another server.
	 */
	private static String page(String title, String answer) {
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + answer + "</p></body></html>";
		return "data:text/html;charset=utf-8;base64," + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
	}
}
