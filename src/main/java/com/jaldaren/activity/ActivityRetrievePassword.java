/*
 * Handles the first step of password recovery. The send button asks the server, through findPwd,
 * to text a code to the entered number, then shows a one-second banner and a 60-second resend
 * countdown. The next button checks the code with checkSms. On success it opens
 * ActivitySetPassword with the phone number and isRetrieve set to true, then finishes. The number
 * checked is the one captured when the send button was pressed.
 */
package com.jaldaren.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;

public class ActivityRetrievePassword extends ActivityBase {

	private Button button_send_code;
	private EditText editText_code;
	private TextView textView_phone;
	private EditText editText_phone;
	private LinearLayout linearLayout_toast;
	/**
	 * Set only when the send button is pressed with non-empty input; verifyCode uses this stored
	 * value, not the field's current text.
	 */
	private String phone = "";

	@Override
	public void initView() {
		setContentView(R.layout.activity_retrieve_password);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("找回密码");
		titleView.isBack(true);

		button_send_code = (Button) findViewById(R.id.button_retrieve_password_send);
		editText_code = (EditText) findViewById(R.id.edittext_retrieve_password_code);
		textView_phone = (TextView) findViewById(R.id.textview_retrieve_password_phone);
		editText_phone = (EditText) findViewById(R.id.edittext_retrieve_password_phone);
		linearLayout_toast = (LinearLayout) findViewById(R.id.linearlayout_retrieve_password_toast);

		button_send_code.setOnClickListener(this);
		findViewById(R.id.button_retrieve_password_next).setOnClickListener(
				this);
		findViewById(R.id.textview_retrieve_password).setOnClickListener(this);
	}

	/**
	 * 
	 * 方法描述：发送验证码
	 * 
	 *
	 */
	private void sendCode() {
		showProgressDialog();
		JApi.getInstance(getActivity()).findPwd(phone, getTAG(),
				new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						textView_phone.setText(phone);
						linearLayout_toast.setVisibility(View.VISIBLE);

						// Disabled until the countdown's onFinish, so codes cannot be re-requested
						// within 60 seconds.
						button_send_code.setEnabled(false);
						dismissProgressDialog();

						// Posts the banner's removal one second after it appears, independent of
						// the countdown.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								linearLayout_toast.setVisibility(View.GONE);
							}
						}, 1000);

						new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Truncating division: 30,400 ms remaining shows as "30s".
								int timeDown = (int) (millisUntilFinished / 1000);
								button_send_code.setText(timeDown + "s后重新发送");
							}

							@Override
							public void onFinish() {
								button_send_code.setEnabled(true);
								button_send_code.setText("重新发送");
							}
						}.start();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	/**
	 * 
	 * 方法描述：验证验证码
	 * 
	 */
	private void verifyCode(String code) {
		showProgressDialog();
		JApi.getInstance(getActivity()).checkSms(phone, code, getTAG(),
				new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						// With isRetrieve true, ActivitySetPassword takes the GetFindPwd path
						// instead of calling register.
						bundle.putBoolean("isRetrieve", true);
						startActivity(ActivitySetPassword.class, bundle);
						dismissProgressDialog();
						Toast.makeText(getActivity(), "短信验证成功",
								Toast.LENGTH_SHORT).show();
						// Finishing removes this screen, so going back from the password screen
						// skips the code step.
						finish();
					}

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
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_retrieve_password_send:
			phone = editText_phone.getText().toString();
			// Only an exactly empty number is rejected locally; any other text is sent to the
			// server.
			if (!"".equals(phone)) {
				sendCode();
			} else {
				Toast.makeText(getActivity(), "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.textview_retrieve_password: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "使用条款和隐私政策");
			bundle.putString("url",  "http://agreement.example/UserAgreement/agreementPolicy");
			startActivity(ActivityWAPAgreement.class, bundle);
			break;
		}
		case R.id.button_retrieve_password_next:
			String code = editText_code.getText().toString();
			// A non-empty code is sent to the server, which does all other checking.
			if ("".equals(code)) {
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				verifyCode(code);
			}
			break;
		default:
			break;
		}
	}
}
