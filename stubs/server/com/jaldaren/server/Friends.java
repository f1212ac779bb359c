package com.jaldaren.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the friends area. Friends
 * come from imported or invited phones (Store.User.friends); each user grants credit to friends
 * (Store.User.credits). The grants of one user add up to QUOTA at most; an amount is one of AMOUNTS
 * (0 removes the grant). Each change of what a user receives in all keeps the total before it, so
 * the rankings show who rose and who dropped, and by how much.
 */
final class Friends {

	static final int QUOTA = 100000;
	static final List<String> AMOUNTS = Arrays.asList("0", "1000", "5000", "10000", "30000", "50000");

	/**
	 * The area's own state.
	 */
	static class State {
		/** Imported phones that have no account yet, each with the phones of who imported it. */
		final Map<String, Set<String>> pending = new HashMap<String, Set<String>>();
		/** Each user's total received before its last change, by phone. */
		final Map<String, Integer> previous = new HashMap<String, Integer>();
		/** The SMS invitations, as "phone text"; none is sent. */
		final List<String> invitations = new ArrayList<String>();
	}

	private Friends() {
	}

	static void register(JServer server) {
		server.on("getFriendList", Friends::getFriendList);
		server.on("getCreditFriend", Friends::getCreditFriend);
		server.on("MyDetails", Friends::MyDetails);
		server.on("importContacts", Friends::importContacts);
		server.on("getImportedPhones", Friends::getImportedPhones);
		server.on("upBatchCreditMoney", Friends::upBatchCreditMoney);
		server.on("upCreditMoney", Friends::upCreditMoney);
		server.on("DelFriend", Friends::DelFriend);
		server.on("FriendDetails", Friends::FriendDetails);
		server.on("SendSmsToFriend", Friends::SendSmsToFriend);
		server.on("FriendRanking", Friends::FriendRanking);
		server.on("FriendMyfirendlist", Friends::FriendMyfirendlist);
	}

	static State state(Store store) {
		return store.area(State.class, State::new);
	}

	/**
	 * The friends who grant the token's user credit, the ones a borrow request can go to (form:
	 * token); credit_money is what each grants.
	 */
	static Object getFriendList(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String phone : me.friends) {
			Store.User friend = store.user(phone);
			Integer granted = friend.credits.get(me.mobile);
			if (granted != null && granted > 0) {
				list.add(friend(me, friend, String.valueOf(granted)));
			}
		}
		return list;
	}

	/**
	 * All the token's user's friends, credit_money being what the user grants each ("" for none),
	 * surplusCreditMoney what the user may still grant (form: token).
	 */
	static Object getCreditFriend(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String phone : me.friends) {
			Integer granted = me.credits.get(phone);
			Map<String, Object> friend = friend(me, store.user(phone), granted == null ? "" : String.valueOf(granted));
			friend.put("surplusCreditMoney", String.valueOf(QUOTA - granted(me.credits)));
			list.add(friend);
		}
		return list;
	}

	/**
	 * Who grants the token's user how much, and the user's rank among friends by credit received
	 * (form: token).
	 */
	static Object MyDetails(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		return details(store, me, me);
	}

	/**
	 * The same for a friend of the token's user (form: token, friendMobile), with creditMoney what
	 * the user grants the friend ("0" for none).
	 */
	static Object FriendDetails(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		return details(store, me, friendOf(store, me, form.get("friendMobile")));
	}

	/**
	 * user's credit as viewer sees it, as the app's EntityFriendInfo reads it.
	 */
	static Map<String, Object> details(Store store, Store.User viewer, Store.User user) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		List<String> grants = received(store, user);
		info.put("mobile", user.mobile);
		info.put("userName", name(viewer, user));
		info.put("credieNum", String.valueOf(grants.size()));
		info.put("creditMoneyList", grants);
		int rank = 1;
		for (String phone : user.friends) {
			if (total(received(store, store.user(phone))) > total(grants)) {
				rank++;
			}
		}
		info.put("firendOrder", String.valueOf(rank));
		Integer granted = viewer.credits.get(user.mobile);
		info.put("creditMoney", granted == null ? "0" : String.valueOf(granted));
		info.put("surplusCreditMoney", String.valueOf(QUOTA - granted(viewer.credits)));
		return info;
	}

	/**
	 * Imports the chosen contacts (form: token, names and phones as JSON arrays of one length). A
	 * phone with an account becomes a friend; one without is kept until it registers. The names
	 * are kept as the user's names for those phones, and the user counts as imported from then on.
	 */
	static Object importContacts(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		String[] names = json(form.get("names"), String[].class);
		String[] phones = json(form.get("phones"), String[].class);
		if (phones.length == 0) {
			throw new JServer.Refusal("请至少导入一个联系人");
		}
		if (names.length != phones.length) {
			throw new JServer.Refusal("联系人数据有误");
		}
		for (int i = 0; i < phones.length; i++) {
			String phone = phones[i];
			if (phone == null || phone.isEmpty() || phone.equals(me.mobile)) {
				continue;
			}
			me.contactNames.put(phone, names[i] == null ? "" : names[i]);
			Store.User friend = store.user(phone);
			if (friend != null) {
				store.addFriend(me, friend);
			} else {
				state(store).pending.computeIfAbsent(phone, p -> new LinkedHashSet<String>()).add(me.mobile);
			}
		}
		me.isImport = "1";
		return "";
	}

	/**
	 * The phones of the token's user's friends and of the contacts the user imported, those with
	 * no account yet too (form: token).
	 */
	static Object getImportedPhones(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Set<String> phones = new LinkedHashSet<String>(me.friends);
		phones.addAll(me.contactNames.keySet());
		return phones;
	}

	/**
	 * A new account: the users who imported its phone become its friends. Called by registration.
	 */
	static void joined(Store store, Store.User user) {
		Set<String> importers = state(store).pending.remove(user.mobile);
		if (importers != null) {
			for (String phone : importers) {
				store.addFriend(store.user(phone), user);
				// Who brought a new member in gets a promotion award ("1" 推广奖励).
				Money.award(store, store.user(phone), "5", "1");
			}
		}
	}

	/**
	 * Sets several grants at once (form: token, data: [{"friendMobile":…,"creditMoney":…},…]); a
	 * later entry for the same friend wins.
	 */
	static Object upBatchCreditMoney(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<String[]> grants = new ArrayList<String[]>();
		for (Map<?, ?> entry : json(form.get("data"), Map[].class)) {
			grants.add(new String[] { String.valueOf(entry.get("friendMobile")), String.valueOf(entry.get("creditMoney")) });
		}
		grantAll(store, me, grants);
		return "";
	}

	/**
	 * Sets one grant (form: token, friendMobile, money).
	 */
	static Object upCreditMoney(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<String[]> grants = new ArrayList<String[]>();
		grants.add(new String[] { form.get("friendMobile"), form.get("money") });
		grantAll(store, me, grants);
		return "";
	}

	/**
	 * Checks every {phone, amount} first, then sets them all; over the quota nothing is set.
	 */
	static void grantAll(Store store, Store.User me, List<String[]> grants) throws JServer.Refusal {
		Map<String, Integer> after = new LinkedHashMap<String, Integer>(me.credits);
		for (String[] grant : grants) {
			if (!AMOUNTS.contains(grant[1])) {
				throw new JServer.Refusal("请选择授信额度");
			}
			friendOf(store, me, grant[0]);
			after.put(grant[0], Integer.valueOf(grant[1]));
		}
		if (granted(after) > QUOTA) {
			throw new JServer.Refusal("授信额度不足，剩余可授信额度" + (QUOTA - granted(me.credits)) + "元");
		}
		for (Map.Entry<String, Integer> grant : after.entrySet()) {
			grant(store, me, store.user(grant.getKey()), grant.getValue());
		}
	}

	/**
	 * Sets what me grants friend (0 removes it), keeping friend's total received from before a
	 * change.
	 */
	static void grant(Store store, Store.User me, Store.User friend, int amount) {
		int before = total(received(store, friend));
		if (amount == 0) {
			me.credits.remove(friend.mobile);
		} else {
			me.credits.put(friend.mobile, amount);
		}
		if (total(received(store, friend)) != before) {
			state(store).previous.put(friend.mobile, before);
		}
	}

	/**
	 * Ends a friendship (form: token, friendMobile) with the grants both ways and the contact's name.
	 */
	static Object DelFriend(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.User friend = friendOf(store, me, form.get("friendMobile"));
		grant(store, me, friend, 0);
		grant(store, friend, me, 0);
		me.friends.remove(friend.mobile);
		friend.friends.remove(me.mobile);
		me.contactNames.remove(friend.mobile);
		return "";
	}

	/**
	 * Invites a friend by SMS to grant credit (form: token, friendMobile). No SMS is sent: the
	 * invitation is kept and printed.
	 */
	static Object SendSmsToFriend(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Store.User friend = friendOf(store, me, form.get("friendMobile"));
		String invitation = friend.mobile + " " + name(friend, me) + "邀请您互相授信";
		state(store).invitations.add(invitation);
		System.out.println("INVITE " + invitation);
		return "";
	}

	/**
	 * The token's user and friends whose credit received rose (form: credit_status "2") or dropped
	 * ("1") at its last change, biggest change first; poor_money is the change.
	 */
	static Object FriendRanking(Store store, JServer.Form form) throws JServer.Refusal {
		String status = form.get("credit_status");
		if (!"1".equals(status) && !"2".equals(status)) {
			throw new JServer.Refusal("参数错误");
		}
		return ranks(store, store.userByToken(form.get("token")), status);
	}

	/**
	 * The token's user and all friends by credit received, most first (form: token).
	 */
	static Object FriendMyfirendlist(Store store, JServer.Form form) throws JServer.Refusal {
		return ranks(store, store.userByToken(form.get("token")), "0");
	}

	/**
	 * Rows as the app's EntityRank reads them: status "0" all, "2" risen, "1" dropped.
	 */
	static List<Map<String, Object>> ranks(Store store, Store.User me, String status) {
		List<String> circle = new ArrayList<String>(me.friends);
		circle.add(0, me.mobile);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String phone : circle) {
			Store.User user = store.user(phone);
			int now = total(received(store, user));
			Integer before = state(store).previous.get(phone);
			int change = before == null ? 0 : now - before;
			if ("0".equals(status) || ("2".equals(status) && change > 0) || ("1".equals(status) && change < 0)) {
				Map<String, Object> rank = new LinkedHashMap<String, Object>();
				rank.put("username", name(me, user));
				rank.put("mobile", phone);
				rank.put("avatar", user.avatar);
				rank.put("credit_money", String.valueOf(now));
				rank.put("poor_money", "0".equals(status) ? "" : String.valueOf(Math.abs(change)));
				list.add(rank);
			}
		}
		String key = "0".equals(status) ? "credit_money" : "poor_money";
		list.sort((a, b) -> Integer.parseInt((String) b.get(key)) - Integer.parseInt((String) a.get(key)));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("moneyRanking", String.valueOf(i + 1));
		}
		return list;
	}

	/**
	 * The user with this phone if it is a friend of me; else refused.
	 */
	static Store.User friendOf(Store store, Store.User me, String phone) throws JServer.Refusal {
		if (!me.friends.contains(phone)) {
			throw new JServer.Refusal("该用户不是您的好友");
		}
		return store.user(phone);
	}

	/**
	 * The sum of grants by phone.
	 */
	static int granted(Map<String, Integer> credits) {
		int sum = 0;
		for (int amount : credits.values()) {
			sum += amount;
		}
		return sum;
	}

	/**
	 * A JSON form field as type; text that is not one is refused.
	 */
	static <T> T json(String text, Class<T> type) throws JServer.Refusal {
		T value = null;
		try {
			value = new Gson().fromJson(text, type);
		} catch (RuntimeException e) {
			// Refused below.
		}
		if (value == null) {
			throw new JServer.Refusal("数据格式错误");
		}
		return value;
	}

	/**
	 * The amounts granted to user, one entry per friend who grants any.
	 */
	static List<String> received(Store store, Store.User user) {
		List<String> grants = new ArrayList<String>();
		for (String phone : user.friends) {
			Integer granted = store.user(phone).credits.get(user.mobile);
			if (granted != null && granted > 0) {
				grants.add(String.valueOf(granted));
			}
		}
		return grants;
	}

	static int total(List<String> grants) {
		int sum = 0;
		for (String grant : grants) {
			sum += Integer.parseInt(grant);
		}
		return sum;
	}

	/**
	 * The name viewer knows user by: the contact's name viewer imported, else the real name, else
	 * the phone.
	 */
	static String name(Store.User viewer, Store.User user) {
		String name = viewer.contactNames.get(user.mobile);
		if (name == null || name.isEmpty()) {
			name = user.real_name.isEmpty() ? user.mobile : user.real_name;
		}
		return name;
	}

	/**
	 * A friend as the app's EntityFriend reads it.
	 */
	static Map<String, Object> friend(Store.User viewer, Store.User user, String creditMoney) {
		Map<String, Object> friend = new LinkedHashMap<String, Object>();
		friend.put("mobile", user.mobile);
		friend.put("username", name(viewer, user));
		friend.put("avatar", user.avatar);
		friend.put("credit_money", creditMoney);
		friend.put("money", "");
		return friend;
	}
}
