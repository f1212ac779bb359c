/*
 * loadData fetches the user's own details behind a spinner. setData then fills the name, phone and
 * friend count, plus the credit total and a count for each fixed amount, from the returned list of
 * credit amounts.
 */
package com.jaldaren.activity;

import android.view.View;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityFriendInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * My own credit from MyDetails: who grants me how much in all, and how many grant each amount. The
 * button asks friends for credit through the share screen.
 */
public class ActivityMyCredit extends ActivityBase {

	// The amounts counted, in the order of the count views: count1 is 50000, count5 is 1000.
	private static final String[] AMOUNTS = { "50000", "30000", "10000", "5000", "1000" };
	/**
	 * Paired by index with AMOUNTS, so both arrays must keep the same length and order; the loop
	 * walks COUNTS and reads AMOUNTS at the same index.
	 */
	private static final int[] COUNTS = { R.id.textview_my_credit_count1, R.id.textview_my_credit_count2, R.id.textview_my_credit_count3,
			R.id.textview_my_credit_count4, R.id.textview_my_credit_count5 };

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_credit);
		titleView = new TitleView(getActivity(), this);
		titleView.isGreenBackground(true);
		titleView.setTitle("我的授信");
		titleView.isBack(true);
		findViewById(R.id.button_my_credit_submit).setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).MyDetails(token, getTAG(), new OnResponse<EntityFriendInfo>() {
			@Override
			public void responseOk(EntityFriendInfo temp, int total) {
				setData(temp);
				dismissProgressDialog();
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}

	private void setData(EntityFriendInfo entityFriendInfo) {
		((TextView) findViewById(R.id.textview_my_credit_uname)).setText(entityFriendInfo.userName);
		((TextView) findViewById(R.id.textview_my_credit_phone)).setText(entityFriendInfo.mobile);
		((TextView) findViewById(R.id.textview_my_credit_byfriend)).setText("已被" + entityFriendInfo.credieNum + "位熟人授信");
		// BigDecimal adds the string amounts exactly; an empty list gives "0", and a non-numeric
		// entry throws NumberFormatException.
		BigDecimal sum = BigDecimal.ZERO;
		for (String money : entityFriendInfo.creditMoneyList) {
			sum = sum.add(new BigDecimal(money));
		}
		// toPlainString keeps large totals out of exponent notation before the separator
		// formatting.
		Utils.setSeparate((TextView) findViewById(R.id.textview_my_credit_sum), sum.toPlainString(), "", false);
		// Counting needs an exact string match. With the list ["10000","10000","5000"], count3
		// shows 2人, count4 shows 1人 and the rest show 0人; an amount such as "2000" adds to the
		// total but to no count.
		for (int i = 0; i < COUNTS.length; i++) {
			((TextView) findViewById(COUNTS[i])).setText(Collections.frequency(entityFriendInfo.creditMoneyList, AMOUNTS[i]) + "人");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_my_credit_submit:
			startActivity(ActivityShare.class);
			break;
		}
	}
}
