/*
 * Wraps the server's form-POST API. Each public method names its endpoint and passes field
 * name/value pairs and a result type to post, which builds an ordered form and queues a
 * FormRequest under the caller's tag. On the network thread the request parses the envelope into
 * Reply, and parses data into the requested type only when status is 1. On delivery the callback
 * gets responseOk with that result and total, or responseFail with the server's msg. Transport and
 * parse failures also go to responseFail, but as the short codes from errorCode. Callers obtain
 * the object through getInstance.
 */
package com.jaldaren.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.JVolley;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jaldaren.entity.EntityAward;
import com.jaldaren.entity.EntityBankCard;
import com.jaldaren.entity.EntityBanner;
import com.jaldaren.entity.EntityBorrowInfo;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.entity.EntityBorrowLendHistory;
import com.jaldaren.entity.EntityCalculator;
import com.jaldaren.entity.EntityDealHistory;
import com.jaldaren.entity.EntityFee;
import com.jaldaren.entity.EntityFriend;
import com.jaldaren.entity.EntityFriendInfo;
import com.jaldaren.entity.EntityGetLoanOfferText;
import com.jaldaren.entity.EntityIntroduction;
import com.jaldaren.entity.EntityPush;
import com.jaldaren.entity.EntityRank;
import com.jaldaren.entity.EntityRepayInfo;
import com.jaldaren.entity.EntityUserCenter;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.entity.EntityUserMsg;
import com.jaldaren.entity.EntityVersion;

/**
 * The server's calls. Each method posts a form (UTF-8) to baseUrl + its own name through JVolley,
 * under the caller's tag, and parses the reply {"status":1,"msg":"","total":0,"data":…}: status 1
 * gives responseOk(data, total), any other status responseFail(msg). The form field names are the
 * ones given to post() below; files go as base64 text.
 */
public class JApi {

	/** The server's address; each call appends its method name. Tests point it at their server. */
	public static String baseUrl = "http://127.0.0.1:8080/";

	/**
	 * The socket timeout per request, in milliseconds. With no retries this is all the time a
	 * request waits before a TimeoutError, which is reported as "-2".
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * The shared instance, replaced in getInstance when the application context differs.
	 */
	private static JApi instance;

	private final Context context;
	/**
	 * One Gson serves the envelope, the data and the JSON form fields. Gson keeps no per-call
	 * state, so the network thread and the caller can both use it.
	 */
	private final Gson gson = new Gson();

	private JApi(Context context) {
		this.context = context;
	}

	/**
	 * One instance per application, like JVolley.
	 */
	public static synchronized JApi getInstance(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity,
		// and calls from different screens of one app share one instance.
		Context app = context.getApplicationContext();
		// The check is by identity: a different application context replaces the instance.
		if (instance == null || instance.context != app) {
			instance = new JApi(app);
		}
		return instance;
	}

	// Accounts: sign-up, login, passwords, profile

	public void sendSms(String phone, String tag, OnResponse<String> onResponse) {
		post("sendSms", String.class, tag, onResponse, "phone", phone);
	}

	public void checkSms(String phone, String code, String tag, OnResponse<String> onResponse) {
		post("checkSms", String.class, tag, onResponse, "phone", phone, "code", code);
	}

	public void register(String phone, String pwd1, String pwd2, String tag, OnResponse<EntityUserInfo> onResponse) {
		post("register", EntityUserInfo.class, tag, onResponse, "phone", phone, "pwd1", pwd1, "pwd2", pwd2);
	}

	public void register2(String phone, String password, String mobilecode, String tag, OnResponse<EntityUserInfo> onResponse) {
		post("register2", EntityUserInfo.class, tag, onResponse, "phone", phone, "password", password, "mobilecode", mobilecode);
	}

	public void login(String phone, String pwd, String tag, OnResponse<EntityUserInfo> onResponse) {
		post("login", EntityUserInfo.class, tag, onResponse, "phone", phone, "pwd", pwd);
	}

	public void Logout(String token, String tag, OnResponse<String> onResponse) {
		post("Logout", String.class, tag, onResponse, "token", token);
	}

	public void findPwd(String phone, String tag, OnResponse<String> onResponse) {
		post("findPwd", String.class, tag, onResponse, "phone", phone);
	}

	public void GetFindPwd(String phone, String pwd1, String pwd2, String tag, OnResponse<String> onResponse) {
		post("GetFindPwd", String.class, tag, onResponse, "phone", phone, "pwd1", pwd1, "pwd2", pwd2);
	}

	public void modifyPwd(String token, String oldPwd, String pwd1, String pwd2, String tag, OnResponse<String> onResponse) {
		// Field names are the literal strings given here, not the Java parameter names: oldPwd
		// goes out as "oldpwd".
		post("modifyPwd", String.class, tag, onResponse, "token", token, "oldpwd", oldPwd, "pwd1", pwd1, "pwd2", pwd2);
	}

	public void ucenterMyInfo(String token, String tag, OnResponse<EntityUserInfo> onResponse) {
		post("ucenterMyInfo", EntityUserInfo.class, tag, onResponse, "token", token);
	}

	/** Replies with the URL of the stored header photo. */
	public void realNameCheck(String token, String realname, String idno, File header, String tag, OnResponse<String> onResponse) {
		// The photo is read and base64-encoded on the calling thread before the request is queued.
		// An unreadable file is sent as an empty field rather than failing the call.
		post("realNameCheck", String.class, tag, onResponse, "token", token, "realname", realname, "idno", idno, "header", base64(header));
	}

	/** Replies with the URL of the new avatar. */
	public void ucenterAvatarModifi(String token, File avatar, String tag, OnResponse<String> onResponse) {
		post("ucenterAvatarModifi", String.class, tag, onResponse, "token", token, "avatar", base64(avatar));
	}

	// Deals: lists, details, publishing, lending

	/** dealtype "0" borrow requests, "1" lend offers; page from "1". */
	public void firstPageGetDealList(String token, String dealtype, String page, String tag, OnResponse<ArrayList<EntityBorrowLend>> onResponse) {
		// listOf makes Gson build an ArrayList<EntityBorrowLend>, so data must be a JSON array.
		// Missing or null data gives responseOk(null, total).
		post("firstPageGetDealList", listOf(EntityBorrowLend.class), tag, onResponse, "token", token, "dealtype", dealtype, "page", page);
	}

	public void getDealinfo(String token, String id, String tag, OnResponse<EntityBorrowInfo> onResponse) {
		post("getDealinfo", EntityBorrowInfo.class, tag, onResponse, "token", token, "id", id);
	}

	/** Lends money to deal id, paid with the password. */
	public void confirm(String token, String id, String money, String password, String tag, OnResponse<String> onResponse) {
		// The payment password goes out as the field "pwd", the same name WAPWithDraw uses.
		post("confirm", String.class, tag, onResponse, "token", token, "id", id, "money", money, "pwd", password);
	}

	public void getCompuTools(String token, String money, String time, String rate, String tag, OnResponse<EntityCalculator> onResponse) {
		post("getCompuTools", EntityCalculator.class, tag, onResponse, "token", token, "money", money, "time", time, "rate", rate);
	}

	public void getLoanOfferText(String token, String tag, OnResponse<ArrayList<EntityGetLoanOfferText>> onResponse) {
		post("getLoanOfferText", listOf(EntityGetLoanOfferText.class), tag, onResponse, "token", token);
	}

	/** mobiles: the invited phones, comma-joined. */
	public void loanOffer(String token, String money, String time, String rate, String mobiles, String expression, String msg, String title, String tag, OnResponse<EntityPush> onResponse) {
		// The fields go in name/value pairs, and post relies on that order, so an added field must
		// keep both halves together.
		post("loanOffer", EntityPush.class, tag, onResponse, "token", token, "money", money, "time", time, "rate", rate, "mobiles", mobiles, "expression", expression, "msg", msg, "title", title);
	}

	/** mobiles: the invited phones, comma-joined. */
	public void invesInvita(String token, String money, String time, String rate, String mobiles, String tag, OnResponse<String> onResponse) {
		post("invesInvita", String.class, tag, onResponse, "token", token, "money", money, "time", time, "rate", rate, "mobiles", mobiles);
	}

	// Friends and credit

	public void getFriendList(String token, String tag, OnResponse<ArrayList<EntityFriend>> onResponse) {
		post("getFriendList", listOf(EntityFriend.class), tag, onResponse, "token", token);
	}

	public void getCreditFriend(String token, String tag, OnResponse<ArrayList<EntityFriend>> onResponse) {
		post("getCreditFriend", listOf(EntityFriend.class), tag, onResponse, "token", token);
	}

	/** data goes as one JSON field: [{"friendMobile":…,"creditMoney":…},…]. */
	public void upBatchCreditMoney(String token, ArrayList<HashMap<String, String>> data, String tag, OnResponse<String> onResponse) {
		// The list becomes one JSON text in the single field "data"; an empty list sends "[]".
		post("upBatchCreditMoney", String.class, tag, onResponse, "token", token, "data", gson.toJson(data));
	}

	public void upCreditMoney(String token, String friendMobile, String money, String tag, OnResponse<String> onResponse) {
		post("upCreditMoney", String.class, tag, onResponse, "token", token, "friendMobile", friendMobile, "money", money);
	}

	public void DelFriend(String token, String friendMobile, String tag, OnResponse<String> onResponse) {
		post("DelFriend", String.class, tag, onResponse, "token", token, "friendMobile", friendMobile);
	}

	public void FriendDetails(String token, String friendMobile, String tag, OnResponse<EntityFriendInfo> onResponse) {
		post("FriendDetails", EntityFriendInfo.class, tag, onResponse, "token", token, "friendMobile", friendMobile);
	}

	public void SendSmsToFriend(String token, String friendMobile, String tag, OnResponse<String> onResponse) {
		post("SendSmsToFriend", String.class, tag, onResponse, "token", token, "friendMobile", friendMobile);
	}

	public void MyDetails(String token, String tag, OnResponse<EntityFriendInfo> onResponse) {
		post("MyDetails", EntityFriendInfo.class, tag, onResponse, "token", token);
	}

	/** credit_status "2" risen, "1" dropped. */
	public void FriendRanking(String token, String credit_status, String tag, OnResponse<ArrayList<EntityRank>> onResponse) {
		post("FriendRanking", listOf(EntityRank.class), tag, onResponse, "token", token, "credit_status", credit_status);
	}

	public void FriendMyfirendlist(String token, String tag, OnResponse<ArrayList<EntityRank>> onResponse) {
		post("FriendMyfirendlist", listOf(EntityRank.class), tag, onResponse, "token", token);
	}

	// Money: account, bank cards, withdrawals, records

	public void ucenterFirstPage(String token, String tag, OnResponse<EntityUserCenter> onResponse) {
		post("ucenterFirstPage", EntityUserCenter.class, tag, onResponse, "token", token);
	}

	public void MyBankCard(String token, String tag, OnResponse<ArrayList<EntityBankCard>> onResponse) {
		post("MyBankCard", listOf(EntityBankCard.class), tag, onResponse, "token", token);
	}

	public void CarryMoneyFee(String token, String tag, OnResponse<EntityFee> onResponse) {
		post("CarryMoneyFee", EntityFee.class, tag, onResponse, "token", token);
	}

	public void WAPWithDraw(String token, String money, String pwd, String tag, OnResponse<String> onResponse) {
		post("WAPWithDraw", String.class, tag, onResponse, "token", token, "money", money, "pwd", pwd);
	}

	public void ucenterTradeRecord(String token, String page, String tag, OnResponse<ArrayList<EntityDealHistory>> onResponse) {
		post("ucenterTradeRecord", listOf(EntityDealHistory.class), tag, onResponse, "token", token, "page", page);
	}

	public void ucenterRepayList(String token, String page, String status, String tag, OnResponse<ArrayList<EntityRepayInfo>> onResponse) {
		post("ucenterRepayList", listOf(EntityRepayInfo.class), tag, onResponse, "token", token, "page", page, "status", status);
	}

	public void ucenterCallRecord(String token, String page, String deal_type, String tag, OnResponse<ArrayList<EntityBorrowLendHistory>> onResponse) {
		post("ucenterCallRecord", listOf(EntityBorrowLendHistory.class), tag, onResponse, "token", token, "page", page, "deal_type", deal_type);
	}

	// More: awards, messages, FAQ, feedback, banners

	public void AwardList(String token, String tag, OnResponse<ArrayList<EntityAward>> onResponse) {
		post("AwardList", listOf(EntityAward.class), tag, onResponse, "token", token);
	}

	public void Reward(String token, String id, String tag, OnResponse<String> onResponse) {
		post("Reward", String.class, tag, onResponse, "token", token, "id", id);
	}

	public void ucenterMsgList(String token, String page, String tag, OnResponse<ArrayList<EntityUserMsg>> onResponse) {
		post("ucenterMsgList", listOf(EntityUserMsg.class), tag, onResponse, "token", token, "page", page);
	}

	public void Introduction(String token, String page, String tag, OnResponse<ArrayList<EntityIntroduction>> onResponse) {
		post("Introduction", listOf(EntityIntroduction.class), tag, onResponse, "token", token, "page", page);
	}

	public void FeedBack(String token, String sex, String age, String title, String content, String tag, OnResponse<String> onResponse) {
		post("FeedBack", String.class, tag, onResponse, "token", token, "sex", sex, "age", age, "title", title, "content", content);
	}

	public void getBanner(String token, String tag, OnResponse<EntityBanner> onResponse) {
		post("getBanner", EntityBanner.class, tag, onResponse, "token", token);
	}

	/** names and phones go as JSON arrays of one length. */
	public void importContacts(String token, ArrayList<String> names, ArrayList<String> phones, String tag, OnResponse<String> onResponse) {
		// Each list becomes its own JSON array text, for example ["A","B"]; two empty lists send
		// "[]" in both fields.
		post("importContacts", String.class, tag, onResponse, "token", token, "names", gson.toJson(names), "phones", gson.toJson(phones));
	}

	/** The photo check: the ID card held in hand, its front and its back. */
	public void picAuth(String token, File inhand, File front, File back, String tag, OnResponse<String> onResponse) {
		// The three files are read and encoded one after another before the request is queued, and
		// each unreadable one becomes an empty field on its own.
		post("picAuth", String.class, tag, onResponse, "token", token, "inhand", base64(inhand), "front", base64(front), "back", base64(back));
	}

	// Money: card binding, recharge through the payment gateway, repayment

	public void ucenterBindCard(String token, String bank_code, String real_name, String idno, String card_no, String tag, OnResponse<String> onResponse) {
		post("ucenterBindCard", String.class, tag, onResponse, "token", token, "bank_code", bank_code, "real_name", real_name, "idno", idno, "card_no", card_no);
	}

	/** Replies with the id of the gateway's order. */
	public void ucenterRecharge(String token, String money, String tag, OnResponse<String> onResponse) {
		post("ucenterRecharge", String.class, tag, onResponse, "token", token, "money", money);
	}

	/** Replies "1" once the order is paid and the money credited, "0" while unpaid. */
	public void ucenterRechargeResult(String token, String id, String tag, OnResponse<String> onResponse) {
		post("ucenterRechargeResult", String.class, tag, onResponse, "token", token, "id", id);
	}

	public void ucenterRepay(String token, String id, String money, String tag, OnResponse<String> onResponse) {
		post("ucenterRepay", String.class, tag, onResponse, "token", token, "id", id, "money", money);
	}

	/** The newest version of the app and its download address. */
	public void getVersion(String token, String tag, OnResponse<EntityVersion> onResponse) {
		post("getVersion", EntityVersion.class, tag, onResponse, "token", token);
	}

	/** The phones the user has as friends or has imported. */
	public void getImportedPhones(String token, String tag, OnResponse<ArrayList<String>> onResponse) {
		// FragmentFriendCircle3 tests each contact's phone against this list with contains, so
		// only identical strings count as imported.
		post("getImportedPhones", listOf(String.class), tag, onResponse, "token", token);
	}

	/**
	 * Posts the form (field name, value, field name, value, …) to baseUrl + method under tag, and
	 * hands the reply's data, parsed as type, to onResponse.
	 */
	private <T> void post(String method, Type type, String tag, OnResponse<T> onResponse, String... fields) {
		// A LinkedHashMap keeps the fields in the order given, so the encoded body lists them that
		// way. A repeated name keeps its last value in the position where it first appeared.
		Map<String, String> form = new LinkedHashMap<String, String>();
		// fields must alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name before anything is queued.
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		// baseUrl is read on every call, so a change affects only later requests. tag is the
		// string callers later pass to cancel, as FragmentBase.onDestroy does with getTAG().
		JVolley.getInstance(context).addToRequestQueue(new FormRequest<T>(baseUrl + method, form, type, onResponse), tag);
	}

	private static Type listOf(Class<?> type) {
		// A class literal carries no element type, so the parameterized type is built here:
		// listOf(EntityFriend.class) is ArrayList<EntityFriend>. A raw ArrayList would be filled
		// with maps.
		return TypeToken.getParameterized(ArrayList.class, type).getType();
	}

	/**
	 * The file's bytes as base64 text; "" when it cannot be read.
	 */
	private static String base64(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole file is held in memory. Base64 output is about 4/3 of the input size,
				// for example 3 bytes give 4 characters.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// NO_WRAP leaves out line breaks, so the text goes out as one unbroken form value.
				return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			} finally {
				// Closed in finally, so the stream is released even when a read throws.
				in.close();
			}
		} catch (IOException e) {
			// A missing file and a read error both end as "", so the return value does not tell
			// them apart.
			return "";
		}
	}

	/**
	 * The error code for a failed request, for Utils.getErrorMsg.
	 */
	private static String errorCode(VolleyError error) {
		// A timeout gives "-2". Server error replies, auth failures and unparseable replies give
		// "-3". Any other error, such as no connection, gives "-1". These codes reach responseFail
		// through the same path as the server's own msg text.
		if (error instanceof TimeoutError) {
			return "-2";
		}
		if (error instanceof ServerError || error instanceof ParseError || error instanceof AuthFailureError) {
			return "-3";
		}
		return "-1";
	}

	/**
	 * The reply's envelope. data is parsed into result on the network thread.
	 */
	private static class Reply {
		/**
		 * 1 means success. Any other value, including a missing status left at 0, means failure.
		 */
		int status;
		/**
		 * Stays "" when the reply has no msg field.
		 */
		String msg = "";
		int total;
		/**
		 * Kept as a raw tree, so it is parsed only after status is known and only into the type
		 * the call asked for.
		 */
		JsonElement data;
		/**
		 * transient, so Gson neither reads it from the reply nor writes it.
		 */
		transient Object result;
	}

	/**
	 * A form POST, sent once (no retries) and never cached, whose reply is the envelope.
	 */
	private class FormRequest<T> extends Request<Reply> {

		private final Map<String, String> form;
		private final Type type;
		private final OnResponse<T> onResponse;

		FormRequest(String url, Map<String, String> form, Type type, final OnResponse<T> onResponse) {
			// The listener is built before the fields are set, so it uses the onResponse
			// parameter, which is why that parameter is final. Every error Volley reports reaches
			// responseFail as a code from errorCode.
			super(Method.POST, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onResponse.responseFail(errorCode(error));
				}
			});
			this.form = form;
			this.type = type;
			this.onResponse = onResponse;
			// Not cached, so every call reaches the server.
			setShouldCache(false);
			// Zero retries, so a POST that timed out is not sent again; the backoff multiplier has
			// no effect without retries.
			setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley encodes this map as the form body.
			return form;
		}

		@Override
		protected Response<Reply> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is decoded as UTF-8 whatever charset the response headers name.
				Reply reply = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), Reply.class);
				// An empty body makes Gson return null; it is treated like malformed JSON.
				if (reply == null) {
					return Response.error(new ParseError(response));
				}
				// data is parsed only on success, so the data in a failure reply may have any
				// shape and is ignored.
				if (reply.status == 1) {
					reply.result = gson.fromJson(reply.data, type);
				}
				// The null cache entry matches the setShouldCache(false) above.
				return Response.success(reply, null);
			} catch (RuntimeException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void deliverResponse(Reply reply) {
			// The unchecked cast holds because result was parsed with the Type that post received
			// together with this onResponse.
			if (reply.status == 1) {
				onResponse.responseOk((T) reply.result, reply.total);
			} else {
				// Here msg is the server's text, while network failures send a code.
				// FragmentBase.showErrorMsg passes either to Utils.getErrorMsg.
				onResponse.responseFail(reply.msg);
			}
		}
	}
}
