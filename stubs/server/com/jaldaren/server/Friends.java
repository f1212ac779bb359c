package com.jaldaren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server, in memory, for tests and local runs: the friends area. Friends
 * come from imported or invited phones (Store.User.friends); each user grants credit to friends
 * (Store.User.credits).
 */
final class Friends {

	private Friends() {
	}

	static void register(JServer server) {
		server.on("getFriendList", Friends::getFriendList);
		server.on("getCreditFriend", Friends::getCreditFriend);
		server.on("MyDetails", Friends::MyDetails);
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
	 * All the token's user's friends, credit_money being what the user grants each ("" for none)
	 * (form: token).
	 */
	static Object getCreditFriend(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String phone : me.friends) {
			Integer granted = me.credits.get(phone);
			list.add(friend(me, store.user(phone), granted == null ? "" : String.valueOf(granted)));
		}
		return list;
	}

	/**
	 * Who grants the token's user how much, and the user's rank among friends by credit received
	 * (form: token).
	 */
	static Object MyDetails(Store store, JServer.Form form) throws JServer.Refusal {
		Store.User me = store.userByToken(form.get("token"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		List<String> grants = received(store, me);
		info.put("mobile", me.mobile);
		info.put("userName", name(me, me));
		info.put("credieNum", String.valueOf(grants.size()));
		info.put("creditMoneyList", grants);
		int rank = 1;
		for (String phone : me.friends) {
			if (total(received(store, store.user(phone))) > total(grants)) {
				rank++;
			}
		}
		info.put("firendOrder", String.valueOf(rank));
		return info;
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
