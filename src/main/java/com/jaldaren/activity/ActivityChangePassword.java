/*
 * Lets a signed-in user change their login password. onClick checks the three fields locally, and
 * only when every check passes does updataInfo send them through JApi.modifyPwd along with the
 * stored user token. On success the screen opens the login activity and finishes itself. On
 * failure it shows the returned message and hides the progress dialog so the user can try again.
 */
package com.jaldaren.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

public class ActivityChangePassword extends ActivityBase {
	/**
	 * The two new-password entries and the current password. They are read only when the submit
	 * button is clicked.
	 */
	private EditText editText_pwd_new1, editText_pwd_new2, editText_pwd_old;

	@Override
	public void initView() {
		setContentView(R.layout.activity_change_password);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("修改登录密码");
		titleView.isBack(true);
		editText_pwd_new1 = (EditText) findViewById(R.id.edittext_change_password_new1);
		editText_pwd_new2 = (EditText) findViewById(R.id.edittext_change_password_new2);
		editText_pwd_old = (EditText) findViewById(R.id.edittext_change_password_old);
		((Button) findViewById(R.id.button_change_password_submit)).setOnClickListener(this);
	}

	private void updataInfo(String old, String new1, String new2) {
		// The dialog is dismissed only on the failure path; on success the activity finishes
		// instead.
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// new2 is sent even though onClick has already made sure it equals new1.
		JApi.getInstance(getActivity()).modifyPwd(token, old, new1, new2, getTAG(), new OnResponse<String>() {

			@Override
			public void responseOk(String temp, int total) {
				Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
				// After a successful change the user is sent to the login screen rather than back
				// to the previous screen.
				startActivity(ActivityLogin.class);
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
		case R.id.button_change_password_submit:
			String old = editText_pwd_old.getText().toString();
			String new1 = editText_pwd_new1.getText().toString();
			String new2 = editText_pwd_new2.getText().toString();
			// The checks run in order and stop at the first failure, so only one toast shows. For
			// example, an old password of "abc12" (5 characters) fails the length check, and the
			// new passwords are never examined. The empty check comes before the length check so
			// that an empty field gets its own message.
			if ("".equals(old)) {

				Toast.makeText(getActivity(), "原始密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (old.length() < 6) {
				Toast.makeText(getActivity(), "原始密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			} else if ("".equals(new1)) {
				Toast.makeText(getActivity(), "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (new1.length() < 6) {
				Toast.makeText(getActivity(), "新密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			} else if ("".equals(new2)) {
				Toast.makeText(getActivity(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (new2.length() < 6) {
				Toast.makeText(getActivity(), "确认密码长度不能小于6位", Toast.LENGTH_SHORT).show();
			} else if (!new1.equals(new2)) {
				Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				updataInfo(old, new1, new2);
			}
			break;

		default:
			break;
		}

	}
}
