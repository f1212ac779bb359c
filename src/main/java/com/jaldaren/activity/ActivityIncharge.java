/*
 * Form input and the bank chosen on another screen feed submit, which validates in order and then
 * starts three server calls in a chain: bind the card, create the recharge order, and, once the
 * user confirms payment, query that order's result. Each success handler starts the next call, and
 * the shared Response base handles every failure the same way. The progress dialog opened in bind
 * stays up through the recharge call, closes before the payment prompt, and reopens for the result
 * query.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

/**
 * 充值: binds the card (bank picked in ActivityBankSelect, holder, ID number, card number), then
 * charges the amount to it through the payment gateway. Once the user has paid, the gateway's
 * answer goes to ActivityTradeResult; a paid recharge sends "action_recharg_success" and closes
 * this screen, an unpaid one leaves it open to retry.
 */
public class ActivityIncharge extends ActivityBase {

	private TextView textView_bank;
	private EditText editText_uname, editText_idno, editText_cardno, editText_money;
	/**
	 * Empty until a bank comes back from the picker; submit refuses to go on while it stays empty.
	 */
	private String bankCode = "";

	@Override
	public void initView() {
		setContentView(R.layout.activity_incharge);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("充值");
		titleView.isBack(true);
		textView_bank = (TextView) findViewById(R.id.textview_incharge);
		editText_uname = (EditText) findViewById(R.id.edittext_incharge_uname);
		editText_idno = (EditText) findViewById(R.id.edittext_incharge_idno);
		editText_cardno = (EditText) findViewById(R.id.edittext_incharge_cardno);
		editText_money = (EditText) findViewById(R.id.edittext_incharge_money);
		findViewById(R.id.linearlayout_incharge).setOnClickListener(this);
		findViewById(R.id.button_incharge).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActivityBankSelect answers 105 with the bank's "code" and "name".
		if (resultCode == 105) {
			// requestCode is not checked, so any result coded 105 sets the bank, and data must
			// then be non-null.
			bankCode = data.getStringExtra("code");
			textView_bank.setText(data.getStringExtra("name"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_incharge:
			startActivityForResult(ActivityBankSelect.class, 1);
			break;
		case R.id.button_incharge:
			submit();
			break;
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		}
	}

	/**
	 * Checks run in this order and only the first failure is toasted; nothing is sent until all of
	 * them pass.
	 */
	private void submit() {
		String uname = editText_uname.getText().toString().trim();
		String idno = editText_idno.getText().toString().trim();
		String cardno = editText_cardno.getText().toString().trim();
		String money = editText_money.getText().toString().trim();
		if ("".equals(bankCode)) {
			toast("请选择开户银行");
		} else if ("".equals(uname)) {
			toast("持卡人姓名不能为空");
		} else if ("".equals(idno)) {
			toast("身份证号不能为空");
		} else if ("".equals(cardno)) {
			toast("银行卡号不能为空");
		} else if ("".equals(money)) {
			toast("充值金额不能为空");
		} else if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) == 0) {
			toast("充值金额不符合规范");
		} else {
			bind(uname, idno, cardno, money);
		}
	}

	private void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * money is final because the bind callback carries it on to recharge; the progress dialog
	 * opened here closes only on recharge's success or on a failing step.
	 */
	private void bind(String uname, String idno, String cardno, final String money) {
		showProgressDialog();
		JApi.getInstance(getActivity()).ucenterBindCard(token(), bankCode, uname, idno, cardno, getTAG(),
				new Response() {

					@Override
					public void responseOk(String temp, int total) {
						recharge(money);
					}
				});
	}

	private void recharge(String money) {
		JApi.getInstance(getActivity()).ucenterRecharge(token(), money, getTAG(), new Response() {

			@Override
			public void responseOk(final String id, int total) {
				// The spinner closes before the non-cancellable prompt, whose only button moves on
				// to the result check.
				dismissProgressDialog();
				// The user pays the order with the gateway, then asks for the outcome.
				new AlertDialog.Builder(getActivity()).setMessage("充值订单已提交，请完成支付").setCancelable(false)
						.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showResult(id);
							}
						}).show();
			}
		});
	}

	private void showResult(String id) {
		showProgressDialog();
		JApi.getInstance(getActivity()).ucenterRechargeResult(token(), id, getTAG(), new Response() {

			@Override
			public void responseOk(String temp, int total) {
				dismissProgressDialog();
				// Only the exact string "1" counts as paid; anything else opens the result screen
				// as failed and keeps this form open.
				boolean isOk = "1".equals(temp);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isOk", isOk);
				bundle.putString("project", "充值");
				startActivity(ActivityTradeResult.class, bundle);
				if (isOk) {
					sendBroadcast(new Intent("action_recharg_success"));
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	private String token() {
		return Utils.getEntityUserInfo(getActivity()).token;
	}

	/**
	 * A failed step shows its message and ends the progress dialog.
	 */
	private abstract class Response implements OnResponse<String> {

		/**
		 * All three steps share this, so a failed bind, recharge or result query each ends the
		 * spinner and leaves the form ready to submit again.
		 */
		@Override
		public void responseFail(String msg) {
			showErrorMsg(msg);
			dismissProgressDialog();
		}
	}
}
