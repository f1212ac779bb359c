/*
 * initView puts the owed amount from the extras into the input hint and loads the balance; refund
 * checks the input and sends it with the extra "dealId". The balance load runs without a spinner,
 * while the repayment keeps one up until the server answers.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityUserCenter;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

/**
 * 还款: repays the borrowing "dealId", of which "money" is still owed, from the available balance.
 * The server takes up to what is owed and no more than the balance; on success it sends
 * "com.pengyou.activityrefund", which reloads the repayment lists.
 */
public class ActivityRefund extends ActivityBase {

	private TextView textView_surplus_money;
	private EditText editText_money;

	@Override
	public void initView() {
		setContentView(R.layout.activity_refund);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("还款");
		titleView.isBack(true);
		textView_surplus_money = (TextView) findViewById(R.id.textview_refund_surplus_money);
		editText_money = (EditText) findViewById(R.id.edittext_refund_money);
		// The hint shows the owed amount as it was passed in, without formatting; the field itself
		// starts empty.
		editText_money.setHint("本次应还" + getString("money") + "元");
		findViewById(R.id.button_refund).setOnClickListener(this);
		loadData();
	}

	/**
	 * The available balance, from the user centre.
	 */
	private void loadData() {
		// A failed balance load only shows the message; the balance view stays as laid out and
		// repayment is still possible.
		JApi.getInstance(getActivity()).ucenterFirstPage(Utils.getEntityUserInfo(getActivity()).token, getTAG(),
				new OnResponse<EntityUserCenter>() {

					@Override
					public void responseOk(EntityUserCenter temp, int total) {
						Utils.setSeparate(textView_surplus_money, temp.money, "", true);
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
					}
				});
	}

	private void refund() {
		String money = editText_money.getText().toString().trim();
		// Only an empty amount is refused here; any other text, including non-numbers, goes to the
		// server as typed.
		if ("".equals(money)) {
			Toast.makeText(getActivity(), "还款金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		JApi.getInstance(getActivity()).ucenterRepay(Utils.getEntityUserInfo(getActivity()).token, getString("dealId"),
				money, getTAG(), new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						Toast.makeText(getActivity(), "还款成功", Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("com.pengyou.activityrefund"));
						dismissProgressDialog();
						finish();
					}

					// A failure keeps the screen and its input for another try; only success
					// broadcasts and closes.
					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refund:
			refund();
			break;
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		}
	}
}
