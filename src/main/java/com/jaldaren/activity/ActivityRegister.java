/*
 * Registers a new account by phone number. The send button requests an SMS code and starts a
 * 60-second resend countdown. The next button checks the code and password, then calls register2.
 * The token from that response lets getUserInfo fetch the full profile, which is saved together
 * with the registration SK and token. Gesture-lock setup then opens in set mode. The phone number
 * used throughout is the one captured when the send button was pressed, not the current text of
 * the phone field.
 */
package com.jaldaren.activity;

import android.content.Intent;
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
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.JBundle;
import com.jaldaren.utile.Utils;

public class ActivityRegister extends ActivityBase {

	private Button button_send_code;
	private EditText editText_code;
	private TextView textView_phone;
	private EditText editText_phone;
	private LinearLayout linearLayout_toast;

	/**
	 * Assigned only in the send-button branch of onClick; sendCode, verifyCode and regist all read
	 * this field, so later edits to the phone field are ignored.
	 */
	private String phone = "";
	/**
	 * pwd and code are re-read from their fields on every next-button press before validation.
	 */
	String pwd = "";
	String code = "";
	private EditText editText_pwd;

	@Override
	public void initView() {
		setContentView(R.layout.activity_register_1);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("注册");
		titleView.isBack(true);

		button_send_code = (Button) findViewById(R.id.button_register_send);
		editText_code = (EditText) findViewById(R.id.edittext_register_code);
		textView_phone = (TextView) findViewById(R.id.textview_register_phone);
		editText_phone = (EditText) findViewById(R.id.edittext_register_phone);
		linearLayout_toast = (LinearLayout) findViewById(R.id.linearlayout_register_toast);
		editText_pwd = (EditText) findViewById(R.id.edittext_register_pwd1);

		button_send_code.setOnClickListener(this);
		findViewById(R.id.button_register_next).setOnClickListener(this);
		((TextView) findViewById(R.id.textview_register_agreement))
		.setOnClickListener(this);
	}

	/**
	 * 
	 * 方法描述：发送验证码
	 * 
	 */
	private void sendCode() {
		showProgressDialog();
		JApi.getInstance(getActivity()).sendSms(phone, getTAG(),
				new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						textView_phone.setText(phone);
						linearLayout_toast.setVisibility(View.VISIBLE);

						// Hides the confirmation banner one second after it is shown, while the
						// countdown keeps running.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								linearLayout_toast.setVisibility(View.GONE);
							}
						}, 1000);

						// Stays disabled for the whole countdown, so another code cannot be
						// requested until onFinish re-enables it.
						button_send_code.setEnabled(false);
						dismissProgressDialog();

						new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Integer division truncates the remaining time, so 59,600 ms left
								// shows as "59s".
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
						// An exact match on the already-registered message text sends the user to
						// the login screen after the error is shown.
						if (msg.equals("此手机号已注册！")) {
							startActivity(ActivityLogin.class);
						}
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
						// A checked code goes straight into registration, using the password
						// captured on the last next-button press.
						regist(pwd, code);
						dismissProgressDialog();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	private void getUserInfo(final EntityUserInfo entityUserInfo) {
		showProgressDialog();
		JApi.getInstance(getActivity()).ucenterMyInfo(entityUserInfo.token,
				getTAG(), new OnResponse<EntityUserInfo>() {
					@Override
					public void responseOk(EntityUserInfo temp, int total) {
						// The profile response is given the SK and token from the registration
						// result before it is saved, so the stored entity carries them.
						temp.SK= entityUserInfo.SK;
						temp.token = entityUserInfo.token;
						Utils.putEntityUserInfo(getActivity(), temp);
						Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT)
								.show();

						JBundle jBundle = new JBundle();
						jBundle.putString("isImport", temp.isImport);
						// The gesture screen opens in set mode with request code 1 and receives
						// isImport from the fetched profile.
						jBundle.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_SET);
						startActivityForResult(ActivityGestureLock.class,
								jBundle.get(), 1);
						finish();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}
	private void regist(String password, String mobilecode) 
	{
		showProgressDialog();
		JApi.getInstance(getActivity()).register2(phone,
				password, mobilecode, getTAG(),
				new OnResponse<EntityUserInfo>() {
					@Override
					public void responseOk(EntityUserInfo temp, int total) {
						// A successful registration chains into the profile fetch, passing the
						// entity whose token that request uses.
						getUserInfo(temp);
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
		case R.id.button_register_send:
			phone = editText_phone.getText().toString();
			// Only the empty string is rejected here; input made only of spaces still triggers a
			// request.
			if (!"".equals(phone)) {
				sendCode();
			} else {
				Toast.makeText(getActivity(), "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.textview_register_agreement: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "使用条款和隐私政策");
			bundle.putString("url",  "http://agreement.example/UserAgreement/agreementPolicy");
			startActivity(ActivityWAPAgreement.class, bundle);
			break;
		}

		case R.id.button_register_next:
			 pwd = editText_pwd.getText().toString();//密码
			 code = editText_code.getText().toString();

			// The checks run in order: empty code, empty password, then length. The first one that
			// fails shows a toast and nothing is sent, so a password of "12345" with a code
			// entered stops at the length toast.
			if ("".equals(code)) {
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if ("".equals(pwd)) {
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT)
						.show();
			}
			else if (pwd.length() < 6) {
				   Toast.makeText(getActivity(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			}else {
				regist(pwd, code);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any returning result, whatever the request code or result code.
		finish();
	}

}
