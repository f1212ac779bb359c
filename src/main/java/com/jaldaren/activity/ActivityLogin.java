/*
 * Runs the login screen: it checks the phone and password fields, posts the phone as a push tag,
 * then makes two chained network calls. doLogin sends the credentials, and on success getUserInfo
 * fetches the profile with the returned token. It copies the login-only fields onto the profile
 * and saves it through Utils, where other screens read the token back. It then routes to
 * ActivityMain or ActivityFirstLogin by isImport. The progress dialog stays up from the first call
 * through the second and is dismissed on either failure; on success the activity finishes instead.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jaldaren.JApplication;
import com.jaldaren.R;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLogin extends ActivityBase {

	private EditText editText_pwd;
	private EditText editText_phone;
	private static final int time2Finish = 2000;
	private boolean isFinish = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		JApplication.getInstance().removeActivity(getActivity());
		editText_pwd = (EditText) findViewById(R.id.edittext_login_pwd);
		editText_phone = (EditText) findViewById(R.id.edittext_login_phone);

		Button button_login_register = (Button) findViewById(R.id.button_login_register);
		button_login_register.setOnClickListener(this);

		Button button_login_submit = (Button) findViewById(R.id.button_login_submit);
		button_login_submit.setOnClickListener(this);

		Button button_login_forget = (Button) findViewById(R.id.button_login_forget);
		button_login_forget.setOnClickListener(this);
	}

	private void doLogin(String phone, String pwd) {
		showProgressDialog();
		// On success the dialog is left showing, because getUserInfo continues the same flow; it
		// is dismissed here only when login fails.
		JApi.getInstance(getActivity()).login(phone, pwd, getTAG(), new OnResponse<EntityUserInfo>() {

			@Override
			public void responseOk(EntityUserInfo temp, int total) {
				getUserInfo(temp);
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}

	private void getUserInfo(final EntityUserInfo entityUserInfo) {

		// Shown again on entry; the success path never dismisses it and finishes the activity
		// instead.
		showProgressDialog();
		JApi.getInstance(getActivity()).ucenterMyInfo(entityUserInfo.token, getTAG(), new OnResponse<EntityUserInfo>() {

			@Override
			public void responseOk(EntityUserInfo temp, int total) {
				// The profile response is merged with the login response, so the saved entity
				// carries SK, token and isImport. Later screens use that token for their own
				// requests.
				temp.SK = entityUserInfo.SK;
				temp.token = entityUserInfo.token;
				temp.isImport = entityUserInfo.isImport;
				Utils.putEntityUserInfo(getActivity(), temp);
				// Only the exact string "1" leads to the main screen; any other value goes to
				// first-login. A null isImport from login would throw here.
				if (temp.isImport.equals("1")) {
					startActivity(ActivityMain.class);
				} else {
					startActivity(ActivityFirstLogin.class);
				}
				Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from a screen started for a result, a saved user means someone is signed in,
		// so the flow goes on to first-login.
		if (Utils.getEntityUserInfo(getActivity()) != null) {
			startActivity(ActivityFirstLogin.class);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login_register:
			startActivityForResult(ActivityRegister.class, 2);
			finish();
			break;
		case R.id.button_login_submit:
			// The checks use the raw text, and trimming happens only at the call below. So "abcde
			// " passes the 6-character rule here and is sent as "abcde".
			String phone = editText_phone.getText().toString();
			String pwd = editText_pwd.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if ("".equals(pwd)) {
				Toast.makeText(getActivity(), "账户密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if (pwd.length() < 6) {
				Toast.makeText(getActivity(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
				break;
			}

			// The push tag is posted before the request and is not undone if login later fails.
			setTag();

			doLogin(phone.trim(), pwd.trim());
			break;
		// Falls through to default, which only breaks.
		case R.id.button_login_forget:
			startActivity(ActivityRetrievePassword.class);
		default:
			break;
		}
	}

	@Override
	public void keyBack() {
		// A second back press within time2Finish (2000 ms) exits the app; this screen, which
		// JApplication does not hold, closes itself. The Timer clears the flag on its own thread
		// after that window.
		if (!isFinish) {
			Toast.makeText(getActivity(), "再次点击退出", Toast.LENGTH_SHORT).show();
			isFinish = true;
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					isFinish = false;
				}
			}, time2Finish);
		} else {
			JApplication.getInstance().exit();
			finish();
		}
	}

	/**
	 * Message what 1 carries the Set<String> of tags, which is applied through JPush with a null
	 * alias.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Result 0 and any code other than 6002 end here. A 6002 result re-posts the same
				// set, so the retry repeats each minute for as long as that code comes back.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						switch (arg0) {
						case 0:
							break;
						case 6002:
							// Retry setting the tags after a minute
							mHandler.sendMessageDelayed(mHandler.obtainMessage(1, arg2), 60000L);
							break;
						}
					}
				});
				break;

			default:
				break;
			}
		}
	};

	private void setTag() {
		// A one-element set holding the untrimmed phone text.
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(editText_phone.getText().toString());
		mHandler.sendMessage(mHandler.obtainMessage(1, tagSet));
	}

	@Override
	public void onBackPressed() {
		// super already starts closing the screen; finish() follows it.
		super.onBackPressed();
		finish();
	}
}
