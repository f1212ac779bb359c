/*
 * Sets a password for the phone number passed in the launching extras. It serves two flows chosen
 * by the isRetrieve extra. In recovery it calls GetFindPwd and finishes. Otherwise it calls
 * register, fetches the profile with the returned token, saves it with that SK and token, then
 * finishes. Both passwords must be non-empty, equal and at least six characters before any request
 * is sent.
 */
package com.jaldaren.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

public class ActivitySetPassword extends ActivityBase {

	private EditText editText_pwd1;
	private EditText editText_pwd2;
	private String phone = "";
	private boolean isRetrieve = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_set_password);

		// Requires the launching intent to carry extras; phone and isRetrieve come from there and
		// are not re-read later.
		phone = getIntent().getExtras().getString("phone");
		// Defaults to false when the extra is missing, which selects the register path.
		isRetrieve = getIntent().getExtras().getBoolean("isRetrieve", false);

		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("设置密码");
		titleView.isBack(true);

		editText_pwd1 = (EditText) findViewById(R.id.edittext_register_pwd1);
		editText_pwd2 = (EditText) findViewById(R.id.edittext_register_pwd2);

		((Button) findViewById(R.id.button_register_submit))
				.setOnClickListener(this);
	}

	private void setPwd(String pwd1, String pwd2) {
		showProgressDialog();
		JApi.getInstance(getActivity()).register(phone, pwd1, pwd2, getTAG(),
				new OnResponse<EntityUserInfo>() {
					@Override
					public void responseOk(EntityUserInfo temp, int total) {
						// The saved toast shows at once while the profile request is still
						// running.
						getUserInfo(temp);
						Toast.makeText(getActivity(), "保存成功",
								Toast.LENGTH_SHORT).show();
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
						// Copies the SK and token from the register response onto the fetched
						// profile before saving it.
						temp.SK= entityUserInfo.SK;
						temp.token = entityUserInfo.token;
						Utils.putEntityUserInfo(getActivity(), temp);
						Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT)
						.show();
						finish();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	private void Retrieve(String pwd1, String pwd2) {
		showProgressDialog();
		JApi.getInstance(getActivity()).GetFindPwd(phone, pwd1, pwd2, getTAG(),
				new OnResponse<String>() {
					@Override
					public void responseOk(String temp, int total) {
						Toast.makeText(getActivity(), "密码设置成功",
								Toast.LENGTH_SHORT).show();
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
		case R.id.button_register_submit:
			String pwd1 = editText_pwd1.getText().toString();
			String pwd2 = editText_pwd2.getText().toString();
			// Checks run in order: empty first, empty confirmation, mismatch, then length. Typing
			// "abc" twice passes the first three checks and stops at the length toast.
			if ("".equals(pwd1)) {
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if ("".equals(pwd2)) {
				Toast.makeText(getActivity(), "确认密码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (!pwd1.equals(pwd2)) {
				Toast.makeText(getActivity(), "两次密码输入不一致",
						Toast.LENGTH_SHORT).show();
			} else if (pwd1.length() < 6 || pwd2.length() < 6) {
				Toast.makeText(getActivity(), "密码长度不能小于6位",
						Toast.LENGTH_SHORT).show();
			} else {
				if (isRetrieve) {
					// Trimming happens after validation, so the length check counts leading and
					// trailing spaces.
					Retrieve(pwd1.trim(), pwd2.trim());
				} else {
					setPwd(pwd1.trim(), pwd2.trim());
				}
			}
			break;
		default:
			break;
		}
	}
}
