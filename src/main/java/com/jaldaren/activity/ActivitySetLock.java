/*
 * Shows whether the gesture lock is on and lets the user switch it off or change it. The switch
 * background mirrors Utils.isLock and is refreshed after every returning result. Turning the lock
 * off (request 512) or changing it (request 513) first opens the gesture screen in unlock mode.
 * onActivityResult then acts on the request code once the result is OK. A failed unlock deletes
 * the stored user, opens login and exits the application.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldaren.JApplication;
import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.JBundle;
import com.jaldaren.utile.Utils;

public class ActivitySetLock extends ActivityBase {
	private Button button_switch;

	@Override
	public void initView() {
		setContentView(R.layout.activity_set_lock);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("手势密码");
		titleView.isBack(true);

		button_switch = (Button) findViewById(R.id.button_set_lock);
		((LinearLayout) findViewById(R.id.linearlayout_set_lock)).setOnClickListener(this);
		button_switch.setOnClickListener(this);

		// Sets the switch image from the stored lock state when the screen is built.
		setSwitchState();
	}

	private void setSwitchState() {
		button_switch
				.setBackgroundResource(Utils.isLock(getActivity()) ? R.drawable.icon_switch_open
						: R.drawable.icon_switch_close);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked first; the request code only matters once the unlock returns
		// RESULT_OK.
		switch (resultCode) {
		case ActivityGestureLock.RESULT_OK:
			// 512: closing the lock, 513: changing the gesture
			if (requestCode == 512) {
				Utils.closeLock(getActivity());
			} else if (requestCode == 513) {
				startActivityForResult(ActivityGestureLock.class, new JBundle()
						.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_SET).get(), 1);
			}
			break;
		// A failed unlock on either path signs the user out and shuts down the application.
		case ActivityGestureLock.RESULT_FAIL:
			Utils.delEntityUserInfo(getActivity());
			startActivity(ActivityLogin.class);
			JApplication.getInstance().exit();
			break;
		default:
			break;
		}
		// Runs for every result, including request code 1 from set mode, so the switch matches the
		// stored state afterwards.
		setSwitchState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_set_lock:
			if (Utils.isLock(getActivity())) {
				Intent intent = new Intent(getActivity(),
						ActivityGestureLock.class);
				Bundle bundle = new Bundle();
				bundle.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_UNLOCK);
				intent.putExtras(bundle);
				// The islogin extra is "yz" on the turn-off path and "xg" on the change path.
				intent.putExtra("islogin", "yz");
				startActivityForResult(intent, 512);
			} else {
				// With the lock off, the switch opens set mode directly under request code 1,
				// which has no branch in onActivityResult.
				startActivityForResult(ActivityGestureLock.class, new JBundle()
						.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_SET).get(), 1);
			}
			break;
		case R.id.linearlayout_set_lock:
			if (Utils.isLock(getActivity())) {
				Intent intent = new Intent(getActivity(),
						ActivityGestureLock.class);
				Bundle bundle = new Bundle();
				bundle.putInt(ActivityGestureLock.MODE_KEY, ActivityGestureLock.MODE_UNLOCK);
				intent.putExtras(bundle);
				intent.putExtra("islogin", "xg");
				startActivityForResult(intent, 513);
			} else {
				// Changing the gesture is only offered while the lock is on.
				Toast.makeText(getActivity(), "请先开启手势密码", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
}
