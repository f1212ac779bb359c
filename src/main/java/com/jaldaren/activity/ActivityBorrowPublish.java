/*
 * Lets a user compose a loan invitation: an amount, a term, a rate and a titled message, sent to
 * chosen credited friends. Dropdown popups for term, rate and title set the time and rate fields
 * and the title and message texts. Each term or rate choice and each non-empty amount edit calls
 * calculate, which asks the server for interest and service charge, fills the summary labels and
 * sets rate0. A bottom popup loads the friend list from the server and sorts it by index letter,
 * and the checked friends go to the recipient list, where a long press removes one. Submitting
 * validates the form, joins the recipient phones with any phone passed in the launching intent,
 * and posts the offer only when there are at least two recipients; on success it opens the share
 * screen and finishes.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterBorrowSpinner;
import com.jaldaren.adapter.AdapterCreditFriend;
import com.jaldaren.adapter.AdapterSortCredit;
import com.jaldaren.custom.SideBar;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityCalculator;
import com.jaldaren.entity.EntityFriend;
import com.jaldaren.entity.EntityGetLoanOfferText;
import com.jaldaren.entity.EntityPush;
import com.jaldaren.entity.EntitySortModel;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.CharacterParser;
import com.jaldaren.utile.PinyinComparator;
import com.jaldaren.utile.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own click handler, the amount field's TextWatcher and the recipient list's
 * long-click listener, so these events all route through this one instance.
 */
@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class ActivityBorrowPublish extends ActivityBase implements TextWatcher, AdapterView.OnItemLongClickListener {

	private LinearLayout linearLayout_nil, linearLayout_bg;
	private PopupWindow popupWindow_time, popupWindow_rate, popupWindow_credit, popupWindow_title;
	private EditText editText_money, editText_msg;
	private TextView textView_time, textView_title, textView_rate, textView_interest, textView_sum, textView_explain;
	private ListView listView_friend;
	private AdapterCreditFriend adapterCreditFriend;
	private AdapterSortCredit adapterSortCredit;
	private AdapterBorrowSpinner borrowSpinner;
	private ArrayList<EntityGetLoanOfferText> entityGetLoanOfferTexts;
	private Button button_borrow_publish_submit;
	// rate0 holds the chosen rate as a whole-percent string and is set in calculate: a rate of
	// 0.08 becomes (int) 8.0 and so "8". publishData sends this string as the rate.
	private String rate0;
	// Holds the last amount parsed in calculate. The server response handler reads this field to
	// build the total and the amount actually received.
	private double money;

	private EntityGetLoanOfferText[] entts;

	// friendMobiles comes from the launching intent's "friendMobile" extra. When publishing it is
	// appended as one extra recipient, and empty means none.
	private String expression = "", friendMobiles = "";
	// time and rate stay 0.0 until the user picks from a popup. Validation and calculate treat 0
	// as nothing chosen.
	private double time = 0.0, rate = 0.0, fee = 0.01;
	// time_str and time_value are parallel arrays. The term popup shows time_str and stores
	// time_value at the same position, so the first entry is 0.5 and the rest are whole months.
	// Both arrays must keep the same length and order.
	private String[] time_str = { "半个月", "1个月", "2个月", "3个月", "4个月", "5个月", "6个月" };
	private double[] time_value = { 0.5, 1, 2, 3, 4, 5, 6 };
	// rate_str and rate_value are parallel in the same way: picking "8%" at position 3 stores
	// 0.08.
	private String[] rate_str = { "5%", "6%", "7%", "8%", "9%", "10%", "11%", "12%", "13%", "14%", "15%" };
	private double[] rate_value = { 0.05, 0.06, 0.07, 0.08, 0.09, 0.10, 0.11, 0.12, 0.13, 0.14, 0.15 };
	private String[] title_str = { "买房", "买车", "买老婆", "旅游", "出国旅游", "炒房子" };
	private ArrayList<ImageView> expression_dots = new ArrayList<ImageView>();

	private ArrayList<LinearLayout> expression_items = new ArrayList<LinearLayout>();

	@Override
	public void initView() {
		super.setContentView(R.layout.activity_borrow_publish);

		entityGetLoanOfferTexts = new ArrayList<EntityGetLoanOfferText>();
		borrowSpinner = new AdapterBorrowSpinner(getActivity());

		// Without extras, friendMobiles stays empty.
		if (getIntent().getExtras() != null) {
			friendMobiles = getIntent().getExtras().getString("friendMobile", "");
		}

		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("借款邀约");
		titleView.isBack(true);

		editText_money = (EditText) super.findViewById(R.id.edittext_borrow_publish_money);
		editText_msg = (EditText) super.findViewById(R.id.edittext_borrow_publish_msg);
		textView_title = (TextView) super.findViewById(R.id.textview_borrow_publish_title);
		textView_interest = (TextView) super.findViewById(R.id.textview_borrow_publish_interest);

		textView_rate = (TextView) super.findViewById(R.id.textview_borrow_publish_rate);
		textView_sum = (TextView) super.findViewById(R.id.textview_borrow_publish_sum);
		textView_time = (TextView) super.findViewById(R.id.textview_borrow_publish_time);
		textView_explain = (TextView) super.findViewById(R.id.textview_borrow_publish_explain);
		linearLayout_nil = (LinearLayout) super.findViewById(R.id.linearlayout_b_publish_nil);
		linearLayout_bg = (LinearLayout) super.findViewById(R.id.linearlayout_b_publish_bg);
		listView_friend = (ListView) super.findViewById(R.id.listview_b_publish_friend);

		((TextView) super.findViewById(R.id.textview_borrow_publish_agreement1)).setOnClickListener(this);

		((LinearLayout) super.findViewById(R.id.linearlayout_borrow_publish_rate)).setOnClickListener(this);
		((LinearLayout) super.findViewById(R.id.linearlayout_borrow_publish_time)).setOnClickListener(this);
		((LinearLayout) super.findViewById(R.id.linearlayout_borrow_publish_title)).setOnClickListener(this);

		((Button) super.findViewById(R.id.button_b_publish_add)).setOnClickListener(this);

		button_borrow_publish_submit = (Button) super.findViewById(R.id.button_borrow_publish_submit);
		// Submit starts enabled; onClick disables it for the length of a publish attempt.
		button_borrow_publish_submit.setClickable(true);
		button_borrow_publish_submit.setOnClickListener(this);

		editText_money.addTextChangedListener(this);
		listView_friend.setOnItemLongClickListener(this);

		adapterCreditFriend = new AdapterCreditFriend(getActivity());
		listView_friend.setAdapter(adapterCreditFriend);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(getActivity()).setMessage("确认删除后，清空该联系人所有数据，是否执行？ ").setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getActivity(), "已删除" + adapterCreditFriend.getItem(position).name, Toast.LENGTH_SHORT).show();
				adapterCreditFriend.getObjs().remove(adapterCreditFriend.getItem(position));
				adapterCreditFriend.notifyDataSetChanged();
			}
		}).setNegativeButton("否", null).show();
		return false;
	}

	@Override
	public void onClick(View v) {
		// The bundle is filled only for the agreement entry; the other cases ignore it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.linearlayout_borrow_publish_title:
			showTitlePop();
			break;
		case R.id.linearlayout_borrow_publish_time:
			showTimePop();
			break;
		case R.id.linearlayout_borrow_publish_rate:
			showRatePop();
			break;
		case R.id.button_b_publish_add:
			showCreditList();
			break;
		case R.id.textview_borrow_publish_agreement1:
			bundle.putString("title", "借款协议");
			bundle.putString("url", "http://loans.example/UserAgreement/LoanAgreement");
			// Opens the agreement in a web screen, passing it a title and an address.
			startActivity(ActivityWAPAgreement.class, bundle);
			break;
		case R.id.button_borrow_publish_submit:
			// Disabling the button blocks repeat submits. Every validation failure below
			// re-enables it, and so does a failed request, while a successful one finishes the
			// screen.
			button_borrow_publish_submit.setClickable(false);

			String money = editText_money.getText().toString();
			String title = textView_title.getText().toString();
			String msg = editText_msg.getText().toString();
			// Checks run in this order and stop at the first failure: amount, term, rate, message,
			// message length, title, title length. Length counts characters, so a one-character
			// message is refused.
			if ("".equals(money)) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "借款金额不能为空", Toast.LENGTH_SHORT).show();
			} else if (0 == time) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "期限不能为空", Toast.LENGTH_SHORT).show();
			} else if (0 == rate) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "利率不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(msg)) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "借款说明不能为空", Toast.LENGTH_SHORT).show();
			} else if (msg.length() < 2) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "借款说明不能少于2个汉字", Toast.LENGTH_SHORT).show();
			} else if ("".equals(title)) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "借款标题不能为空", Toast.LENGTH_SHORT).show();
			} else if (title.length() < 2) {
				button_borrow_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "借款标题不能少于2个汉字", Toast.LENGTH_SHORT).show();
			} else {
				publishData(money, title, msg);
			}
			break;
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		default:
			break;
		}
	}

	// Builds the recipient phone list, then posts the offer with the token, amount, term, rate0,
	// phones, expression, message and title.
	private void publishData(String money, String title, String msg) {
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// this.time + "" gives text such as "0.5" or "1.0". calculate instead sends terms longer
		// than half a month as whole numbers without the decimal.
		String time = this.time + "";
		// The progress dialog is shown before the recipient count is known, so the too-few branch
		// has to dismiss it as well.
		showProgressDialog();

		// stringBuffer joins the phones with commas, and strings counts the recipients. For two
		// friends with phones a and b, the buffer becomes "a,b" and strings holds two entries.
		StringBuffer stringBuffer = new StringBuffer();
		ArrayList<String> strings = new ArrayList<String>();
		for (int i = 0; i < adapterCreditFriend.getCount(); i++) {
			stringBuffer.append(adapterCreditFriend.getItem(i).phone);
			if (i != adapterCreditFriend.getCount() - 1) {
				stringBuffer.append(",");
			}
			strings.add(adapterCreditFriend.getItem(i).phone);
		}
		// The intent's phone goes after the imported friends, with a separating comma only when
		// the buffer is not empty. It counts as a single recipient.
		if (!"".equals(friendMobiles)) {
			if (!"".equals(stringBuffer.toString())) {
				stringBuffer.append(",");
			}
			stringBuffer.append(friendMobiles);
			strings.add(friendMobiles);
		}
		// At least two recipients are required. One imported friend plus an intent phone is
		// enough; a single friend on its own is not.
		if (strings.size() >= 2) {
			JApi.getInstance(getActivity()).loanOffer(token, money, time, rate0, stringBuffer.toString(), expression, msg, title, getTAG(), new OnResponse<EntityPush>() {

				@Override
				public void responseOk(EntityPush temp, int total) {
					Toast.makeText(getActivity(), "发布成功！", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();

					// The share screen gets the returned title, url and deal id. This screen then
					// finishes, so Back does not return to the filled form.
					Intent intent = new Intent(ActivityBorrowPublish.this, ActivitySharePush.class);
					intent.putExtra("complete", "complete");
					intent.putExtra("complete_title", temp.getTitle());
					intent.putExtra("complete_url", temp.getUrl());
					intent.putExtra("deal_id", temp.getDeal_id());
					intent.putExtra("callback", "ActivityBorrowDetails");
					startActivity(intent);
					finish();
				}

				@Override
				public void responseFail(String msg) {
					showErrorMsg(msg);
					dismissProgressDialog();
					button_borrow_publish_submit.setClickable(true);
				}
			});
		} else {
			dismissProgressDialog();
			Toast.makeText(ActivityBorrowPublish.this, "最少选择两个借款人!", Toast.LENGTH_SHORT).show();
			button_borrow_publish_submit.setClickable(true);
			return;
		}
	}

	// Runs only once term, rate and amount are all set. It derives rate0, parses the amount into
	// money, and asks the server for interest and service charge.
	private void calculate() {
		if (0 == time || 0 == rate || "".equals(editText_money.getText().toString())) {
			return;
		}
		rate0 = ((int) (rate * 100)) + "";
		money = Double.parseDouble(editText_money.getText().toString());
		String time1 = "";
		// A term above half a month is sent as whole months, so 3.0 becomes "3", while 0.5 stays
		// "0.5".
		if (time > 0.5) {
			time1 = ((int) time) + "";
		} else {
			time1 = time + "";
		}
		JApi.getInstance(getActivity()).getCompuTools(Utils.getEntityUserInfo(getActivity()).token, editText_money.getText().toString(), time1, rate0, getTAG(), new OnResponse<EntityCalculator>() {

			@Override
			public void responseOk(EntityCalculator temp, int total) {
				// All values start at 0.0. A profit that does not parse leaves the interest at 0,
				// and the label is then coloured grey.
				double d_interest = 0.0, d_sum = 0.0, d_fee = 0.0, d_reality = 0.0;
				try {
					d_interest = Double.parseDouble(temp.profit);
				} catch (NumberFormatException e) {
				}
				// Positive interest is shown red and zero grey. A negative value keeps whatever
				// colour the label already had.
				if (d_interest > 0) {
					textView_interest.setTextColor(Color.RED);
				} else if (d_interest == 0) {
					textView_interest.setTextColor(Color.GRAY);
				}
				textView_interest.setText(d_interest + "元");

				// The total is interest plus principal: 1000 with 50 interest gives 1050.
				d_sum = d_interest + money;
				if (d_interest > 0) {
					textView_sum.setTextColor(Color.RED);
				} else if (d_interest == 0) {
					textView_sum.setTextColor(Color.GRAY);
				}
				textView_sum.setText(Utils.parseMoney(",###,###.00", new BigDecimal(d_sum)) + "元");
				d_fee = Double.parseDouble(temp.servicecharge);
				// The amount received is the principal minus interest and fee, because both are
				// taken upfront: 1000 − 50 − 10 leaves 940. The amount due at term is the full
				// principal, 1000.
				d_reality = money - d_interest - d_fee;

				textView_explain.setText("将扣除本金1%作为服务费并提前扣除所有利息，你将实际收到" + Utils.parseMoney(",###,###.00", new BigDecimal(d_reality)) + "元，到期应还" + Utils.parseMoney(",###,###.00", new BigDecimal(money)) + "元。");
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
			}
		});
	}

	// Builds the term dropdown on first use and reuses it afterwards. Picking an entry dismisses
	// the popup, stores the matching time_value, shows the label in black and recalculates.
	private void showTimePop() {
		if (popupWindow_time == null) {
			ListView listView = new ListView(getActivity());
			listView.setDividerHeight(1);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFadingEdgeLength(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(R.drawable.list_select);
			listView.setBackgroundResource(android.R.color.white);
			listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.row_pop_list_text, R.id.textview_row_list, time_str));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_time.dismiss();
					time = time_value[position];
					textView_time.setText(time_str[position]);
					textView_time.setTextColor(Color.BLACK);
					calculate();
				}
			});
			// The popup is as wide as the term label and six label heights tall, so it depends on
			// the label having been measured by a layout pass.
			popupWindow_time = new PopupWindow(listView, textView_time.getMeasuredWidth(), textView_time.getMeasuredHeight() * 6, true);
			popupWindow_time.setOutsideTouchable(true);
			// Because it is focusable, outside-touchable and has a background drawable, the popup
			// closes when the user taps outside it.
			popupWindow_time.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		popupWindow_time.showAsDropDown(textView_time);
	}

	// Same pattern as the term dropdown, but storing rate_value. The summary appears only once a
	// term and an amount are also present.
	private void showRatePop() {
		if (popupWindow_rate == null) {
			ListView listView = new ListView(getActivity());
			listView.setDividerHeight(1);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFadingEdgeLength(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(R.drawable.list_select);
			listView.setBackgroundResource(android.R.color.white);
			listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.row_pop_list_text, R.id.textview_row_list, rate_str));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_rate.dismiss();
					rate = rate_value[position];
					textView_rate.setText(rate_str[position]);
					textView_rate.setTextColor(Color.BLACK);
					calculate();
				}
			});
			popupWindow_rate = new PopupWindow(listView, textView_rate.getMeasuredWidth(), textView_rate.getMeasuredHeight() * 6, true);
			popupWindow_rate.setOutsideTouchable(true);
			popupWindow_rate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		popupWindow_rate.showAsDropDown(textView_rate);
	}

	// Builds the title dropdown on first use; it starts empty and fills when the server returns
	// the templates. Choosing a template sets the title label and copies its text into the message
	// field, replacing anything the user typed.
	private void showTitlePop() {

		if (popupWindow_title == null) {
			ListView listView = new ListView(getActivity());
			// The templates are fetched when the popup is built. Later opens reuse them; after a
			// failed fetch the popup is closed and dropped, so the next open fetches again.
			JApi.getInstance(getActivity()).getLoanOfferText(Utils.getEntityUserInfo(getActivity()).token, getTAG(), new OnResponse<ArrayList<EntityGetLoanOfferText>>() {

				@Override
				public void responseOk(ArrayList<EntityGetLoanOfferText> temp, int total) {
					// The templates are appended to entityGetLoanOfferTexts and copied into entts.
					// The dropdown adapter is given the returned list itself.
					entityGetLoanOfferTexts.addAll(temp);
					entts = new EntityGetLoanOfferText[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						entts[i] = temp.get(i);
					}
					borrowSpinner.setObjs(temp);
					borrowSpinner.notifyDataSetChanged();
				}

				@Override
				public void responseFail(String msg) {
					showErrorMsg(msg);
					popupWindow_title.dismiss();
					popupWindow_title = null;
				}
			});
			listView.setDividerHeight(1);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFadingEdgeLength(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(R.drawable.list_select);
			listView.setBackgroundResource(android.R.color.white);
			listView.setAdapter(borrowSpinner);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow_title.dismiss();
					textView_title.setText(borrowSpinner.getItem(position).title);
					textView_title.setTextColor(Color.BLACK);
					editText_msg.setText(borrowSpinner.getItem(position).text);

				}
			});
			// Width and height follow the rate label's measurements, while the popup drops down
			// below the title label.
			popupWindow_title = new PopupWindow(listView, textView_rate.getMeasuredWidth(), textView_rate.getMeasuredHeight() * 6, true);
			popupWindow_title.setOutsideTouchable(true);
			popupWindow_title.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		popupWindow_title.showAsDropDown(textView_title);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String money = s.toString();
		int m = 0;
		try {
			m = Integer.parseInt(money);
		} catch (NumberFormatException e) {
		}
		if (!"".equals(money)) {
			if (m == 0) {
				editText_money.setText("");
			}
			if (m > 50000) {
				editText_money.setText("50000");
			}
			calculate();
		} else {
			// With no amount, the summary shows zero figures and the interest and total labels are
			// blanked.
			textView_explain.setText("将扣除本金1%作为服务费并提前扣除所有利息，你将实际收到0.00元，到期应还0.00元");
			textView_interest.setText("");
			textView_sum.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// Builds the friend picker on first use and reuses it, so checked states persist between
	// openings. It slides up from the bottom at the measured height of linearLayout_bg.
	private void showCreditList() {
		if (popupWindow_credit == null) {
			View contentView = LinearLayout.inflate(getActivity(), R.layout.pop_import_credit_friend, null);
			final CheckBox checkBoxall = (CheckBox) contentView.findViewById(R.id.checkbox_import_directory_selected);
			final ListView listView = (ListView) contentView.findViewById(R.id.listview_import_credit_friend);
			SideBar sideBar = (SideBar) contentView.findViewById(R.id.sidebar_import_credit_friend);

			((TextView) contentView.findViewById(R.id.tv_pop_borrow_publish)).setText("借款名单");

			adapterSortCredit = new AdapterSortCredit(getActivity());
			listView.setAdapter(adapterSortCredit);

			sideBar.setTextColor(Color.WHITE);
			sideBar.setTextView((TextView) contentView.findViewById(R.id.textview_import_credit_friend_show));
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					// The side bar jumps to the first row for the touched letter; -1 means no
					// friend is filed under that letter.
					int position = adapterSortCredit.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap toggles one friend. If that unchecks the friend, itemcheck is raised
					// before the select-all box is cleared. The checkbox listener runs inside
					// setChecked, sees the flag and skips its bulk update, so only this friend is
					// unchecked. The flag is lowered afterwards.
					adapterSortCredit.getItem(position).isCheck = !adapterSortCredit.getItem(position).isCheck;
					if (!adapterSortCredit.getItem(position).isCheck) {
						adapterSortCredit.itemcheck = true;
						checkBoxall.setChecked(false);
					}
					adapterSortCredit.itemcheck = false;
					adapterSortCredit.notifyDataSetChanged();
				}
			});
			checkBoxall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A direct tap on select-all copies its state to every friend. The flag set by
					// the item handler suppresses this bulk update.
					if (!adapterSortCredit.itemcheck) {
						for (int i = 0; i < adapterSortCredit.getCount(); i++) {
							adapterSortCredit.getItem(i).isCheck = isChecked;
						}
					}
					adapterSortCredit.notifyDataSetChanged();
				}
			});

			((Button) contentView.findViewById(R.id.button_import_credit_friend_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow_credit.dismiss();
				}
			});
			((Button) contentView.findViewById(R.id.button_import_credit_friend_submit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only checked friends are passed to the recipient list. If none are checked,
					// the popup stays open and a toast is shown.
					ArrayList<EntitySortModel> temp = new ArrayList<EntitySortModel>();
					for (int i = 0; i < adapterSortCredit.getCount(); i++) {
						if (adapterSortCredit.getItem(i).isCheck) {
							temp.add(adapterSortCredit.getItem(i));
						}
					}
					if (temp.size() > 0) {
						setCreditFriend(temp);
						popupWindow_credit.dismiss();
					} else {
						Toast.makeText(getActivity(), "请至少导入一个联系人", Toast.LENGTH_SHORT).show();
					}
				}
			});

			loadCreditFriendList((ProgressBar) contentView.findViewById(R.id.progress_import_credit_friend), (TextView) contentView.findViewById(R.id.textview_import_credit_friend_count));
			popupWindow_credit = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, linearLayout_bg.getMeasuredHeight(), true);
			popupWindow_credit.setOutsideTouchable(true);
			popupWindow_credit.setBackgroundDrawable(new ColorDrawable());
			popupWindow_credit.setAnimationStyle(R.style.popupwindow_anim);
		}
		popupWindow_credit.showAtLocation(linearLayout_bg, Gravity.BOTTOM, 0, 0);
	}

	// Hides the empty placeholder and hands the chosen friends to the recipient list.
	private void setCreditFriend(ArrayList<EntitySortModel> entitySortModels) {
		// INVISIBLE hides the placeholder but keeps its space.
		if (linearLayout_nil.getVisibility() == View.VISIBLE) {
			linearLayout_nil.setVisibility(View.INVISIBLE);
		}
		adapterCreditFriend.setObjs(entitySortModels);
		Utils.setListViewHeightBasedOnChildren(listView_friend);
	}

	// Fetches the friend list and turns each friend into a sort model with a name, a phone and an
	// index letter. The models are sorted and fill the picker, and the popup's count label and
	// progress bar are updated.
	private void loadCreditFriendList(final ProgressBar progressBar, final TextView textView_count) {
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).getFriendList(token, getTAG(), new OnResponse<ArrayList<EntityFriend>>() {

			@Override
			public void responseOk(ArrayList<EntityFriend> temp, int total) {
				if (temp.size() > 0) {
					CharacterParser characterParser = new CharacterParser();
					PinyinComparator pinyinComparator = new PinyinComparator();
					ArrayList<EntitySortModel> entitySortModels = new ArrayList<EntitySortModel>();
					for (int i = 0; i < temp.size(); i++) {
						EntitySortModel entitySortModel = new EntitySortModel();
						entitySortModel.name = temp.get(i).username;
						entitySortModel.phone = temp.get(i).mobile;
						// The index letter is the first letter of the name's spelling in upper
						// case. Anything outside A–Z files the friend under "#".
						String sortString = characterParser.getSpelling(temp.get(i).username).substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							entitySortModel.sortLetters = sortString.toUpperCase();
						} else {
							entitySortModel.sortLetters = "#";
						}
						entitySortModels.add(entitySortModel);
					}
					textView_count.setText("共有" + entitySortModels.size() + "位联系人");
					// Rows reach the picker's adapter in PinyinComparator order.
					Collections.sort(entitySortModels, pinyinComparator);
					adapterSortCredit.updateListView(entitySortModels);
				} else {
					Toast.makeText(getActivity(), "暂无已授信好友", Toast.LENGTH_SHORT).show();
				}
				// The progress bar is hidden whether or not any friends came back.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void responseFail(String msg) {
				// The popup is closed and dropped, so the next tap on add builds it and asks again.
				showErrorMsg(msg);
				popupWindow_credit.dismiss();
				popupWindow_credit = null;
			}
		});
	}

	// Pages through a fixed list of views. instantiateItem inserts the page's view at index 0 of
	// the container and returns the view itself as the page key. isViewFromObject matches that key
	// by identity, and destroyItem removes the same view.
	class AdapterExpression extends PagerAdapter {
		private ArrayList<View> views;

		public AdapterExpression(ArrayList<View> views) {
			this.views = views;
		}

		public ArrayList<View> getViews() {
			return views;
		}

		public void setViews(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
