package com.jaldaren.activity;

import android.content.Intent;

import com.jaldaren.R;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.utile.JBundle;
import com.jaldaren.utile.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Launch router. First run goes to the guide. With no saved user it goes to login. With the
 * gesture lock on it goes to the lock screen. Otherwise it goes to the main screen, or to login
 * when the token is empty.
 */
public class ActivityLoading extends ActivityBase {

	@Override
	public void initView() {
		setContentView(R.layout.activity_loading);
		MobclickAgent.openActivityDurationTrack(false);
		EntityUserInfo entityUserInfo = Utils.getEntityUserInfo(getActivity());
		if (Utils.getBooleanState("isFirst", true, getActivity())) {
			startActivity(ActivityGuide.class);
			// The flag is cleared once the guide has been started, so the guide shows only on the
			// first launch.
			Utils.setBooleanState("isFirst", false, getActivity());
			finish();
		} else if (entityUserInfo == null) {
			startActivity(ActivityLogin.class);
			finish();
		} else if (Utils.isLock(getActivity())) {
			// Stays open for the lock's result, which onActivityResult handles and then finishes.
			startActivityForResult(ActivityGestureLock.class, new JBundle()
					.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_UNLOCK)
					.get(), 1);
		} else {
			if (Utils.getEntityUserInfo(getActivity()).token.equals(""))
				startActivity(ActivityLogin.class);
			else
				startActivity(ActivityMain.class);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A correct unlock opens the main screen. A failed one deletes the saved user and returns
		// to login. Any other result just closes this screen.
		switch (resultCode) {
		case ActivityGestureLock.RESULT_OK:
			startActivity(ActivityMain.class);
			break;
		case ActivityGestureLock.RESULT_FAIL:
			Utils.delEntityUserInfo(getActivity());
			startActivity(ActivityLogin.class);
			break;
		default:
			break;
		}
		finish();
	}

}
