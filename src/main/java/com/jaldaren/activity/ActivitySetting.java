package com.jaldaren.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.Utils;

/**
 * Settings, opened from the user centre with the extras "rankCheck" and "idnoCheck": rows for the
 * user info (which gets both extras), the gesture lock and the password change, and the switches
 * for push and the home banner.
 */
public class ActivitySetting extends ActivityBase {
	private Button button_push, button_banner;

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("设置");
		titleView.isBack(true);
		// Each row's id becomes its index (0, 1, 2), which onClick matches.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_setting_btns);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			linearLayout.getChildAt(i).setId(i);
			linearLayout.getChildAt(i).setOnClickListener(this);
		}
		button_push = (Button) findViewById(R.id.button_setting_switch_push);
		button_banner = (Button) findViewById(R.id.button_setting_switch_banner);
		button_push.setOnClickListener(this);
		button_banner.setOnClickListener(this);
		setSwitchState();
	}

	private void setSwitchState() {
		button_push.setBackgroundResource(JPushInterface.isPushStopped(getApplicationContext()) ? R.drawable.icon_switch_close
				: R.drawable.icon_switch_open);
		// FragmentBoard1 shows the banner unless "bannerState" is false.
		button_banner.setBackgroundResource(Utils.getBooleanState("bannerState", true, getActivity()) ? R.drawable.icon_switch_open
				: R.drawable.icon_switch_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case 0:
			startActivity(ActivityUserInfo.class, getBundle());
			break;
		case 1:
			startActivity(ActivitySetLock.class);
			break;
		case 2:
			startActivity(ActivityChangePassword.class);
			break;
		case R.id.button_setting_switch_push:
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.stopPush(getApplicationContext());
			}
			setSwitchState();
			break;
		case R.id.button_setting_switch_banner:
			Utils.setBooleanState("bannerState", !Utils.getBooleanState("bannerState", true, getActivity()), getActivity());
			setSwitchState();
			break;
		default:
			break;
		}
	}
}
