/*
 * Draws a gesture lock and handles each finished pattern, which the lock view passes to Over as a
 * string. The int extra MODE_KEY chooses unlock mode, which checks the pattern against the stored
 * one with five tries, or set mode, which asks for a pattern twice and saves it. In unlock mode
 * the "islogin" extra changes what success does: "yz" turns the lock off, "xg" just returns
 * RESULT_OK, and anything else opens the main screen. The "isImport" extra chooses where setup and
 * the skip link lead.
 */
package com.jaldaren.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.JGesturLock.JGestureLock;
import com.jaldaren.custom.JGesturLock.OnJGesturLockOver;
import com.jaldaren.utile.Utils;

import java.security.NoSuchAlgorithmException;

public class ActivityGestureLock extends ActivityBase implements OnJGesturLockOver ,View.OnClickListener{

	private JGestureLock jGestureLock;
	/**
	 * Defaults to "y"; only "yz" and "xg" change the success path.
	 */
	private String islogin = "y";
	private TextView textView_info, tvJump;
	private static final int defaultTextColor = 0xffffffff;
	private static final int wrongTextColor = 0xffd5002f;
	public static final String MODE_KEY = "MODE_KEY";
	public static final int MODE_UNLOCK = 0;
	public static final int MODE_SET = 1;
	/**
	 * Static, so the value from the latest initView is shared by every instance.
	 */
	private static int Mode = MODE_UNLOCK;// 显示模式 默认是输入密码
	public static final int RESULT_OK = 1213;
	public static final int RESULT_FAIL = 1214;
	private String isImport;
	private SharedPreferences sp;
	private SharedPreferences.Editor se;

	@Override
	public void initView() {
		setContentView(R.layout.activity_gesture_lock);
		isImport = getBundle().getString("isImport");
		Mode = getInt(MODE_KEY);
		if (getIntent().getStringExtra("islogin") != null) {
			islogin = getIntent().getStringExtra("islogin");
		}

		jGestureLock = (JGestureLock) findViewById(R.id.jgesturelock);

		tvJump = (TextView) findViewById(R.id.tv_gesture_jump);
		tvJump.setOnClickListener(this);
		
		textView_info = (TextView) findViewById(R.id.textview_gesture_lock);
		Bitmap bitmap_dot_u = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_gesture_lock_dot_u);
		Bitmap bitmap_dot_d = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_gesture_lock_dot_d);
		jGestureLock.setBitmap(bitmap_dot_d, bitmap_dot_u);
		jGestureLock.setOnJGesturLockOver(this);

		switch (Mode) {
		case MODE_UNLOCK:
			textView_info.setText("请输入解锁密码");
			textView_info.setTextColor(defaultTextColor);
			break;
		case MODE_SET:
			textView_info.setText("设置解锁密码");
			textView_info.setTextColor(defaultTextColor);
			// As written, the skip link shows whenever isImport is non-null.
			if ("1".equals(isImport) || isImport != null) {
				tvJump.setText("跳过");
				tvJump.setTextColor(defaultTextColor);
				tvJump.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Tries left in unlock mode. Only patterns of at least four points use a try, and on reaching
	 * 0 the lock is turned off and the user is sent to login.
	 */
	private int checkCount = 5;
	/**
	 * Empty while waiting for the first entry in set mode, then holds that entry.
	 */
	private String temp_lock_num = "";

	@Override
	public void Over(String pwd) {
		// The "showchart" preferences are cleared only on lockout.
		sp = context.getSharedPreferences("showchart", Context.MODE_PRIVATE);
		se = sp.edit();
		switch (Mode) {
		case MODE_UNLOCK:// 验证模式
			if (pwd.length() < 4) {
				Toast.makeText(getActivity(), "解锁密码长度不能小于4位",
						Toast.LENGTH_SHORT).show();
			} else {
				// Decremented before the check. For example, after two wrong patterns the message
				// reports 3 tries left.
				checkCount--;
				try {
					if (Utils.checkGesturLock(getActivity(), pwd)) {
						if (islogin.equals("yz")) {
							Utils.closeLock(getActivity());
							Toast.makeText(getActivity(), "手势密码成功关闭！",
									Toast.LENGTH_SHORT).show();
							finish();
							islogin = "y";
							// This break leaves the switch, skipping the default success path
							// below.
							break;
						}
						if (islogin.equals("xg")) {
							setResult(RESULT_OK);// 是否有效
							finish();
							islogin = "y";
							break;
						}
						setResult(RESULT_OK);// 是否有效
						Toast.makeText(getActivity(), "手势密码验证成功！",
								Toast.LENGTH_SHORT).show();
						startActivity(ActivityMain.class);
						finish();
					} else {
						if (checkCount == 0) {
							Toast.makeText(getActivity(), "解锁密码验证失败",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_FAIL);
							Utils.closeLock(getActivity());
							se.clear();
							se.commit();
							startActivity(ActivityLogin.class);
							finish();
						} else {
							textView_info.setText("解锁密码错误，还有" + checkCount
									+ "次机会");
							// 解锁密码错误，还有5次机会之文字的颜色
							textView_info.setTextColor(wrongTextColor);
						}
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			break;
		case MODE_SET:
			if (pwd.length() < 4) {
				Toast.makeText(getActivity(), "解锁密码长度不能小于4位",
						Toast.LENGTH_SHORT).show();
			} else {
				// A mismatch doesn't reset this, so a later entry is again compared with the first
				// one.
				if ("".equals(temp_lock_num)) {// 第一次输入
					temp_lock_num = pwd;
					textView_info.setText("请再次输入");
					textView_info.setTextColor(defaultTextColor);
				} else {// 第二次输入
					if (temp_lock_num.equals(pwd)) {// 第二次输入的与第一次相等
						try {
							Utils.setGesturLock(getActivity(), pwd);// 保存
							setResult(RESULT_OK);// 是否有效
							Toast.makeText(getActivity(), "手势密码设置成功！",
									Toast.LENGTH_SHORT).show();
							// A missing or "1" isImport leads to the main screen; any other value
							// leads to the first-login screen.
							if ("1".equals(isImport) || isImport == null) {
								startActivity(ActivityMain.class);
							} else {
								startActivity(ActivityFirstLogin.class);
							}
							finish();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					} else {// 两次不相等，重新输入
						textView_info.setText("验证解锁密码失败，请重试");
						textView_info.setTextColor(wrongTextColor);
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the lock view's cached drawing once the screen is gone.
		jGestureLock.destroyDrawingCache();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_gesture_jump:
			// Uses the same destination rule as a successful setup.
			if ("1".equals(isImport) || isImport == null) {
				startActivity(ActivityMain.class);
			} else {
				startActivity(ActivityFirstLogin.class);
			}
			finish();
			break;
		}
	}

}
