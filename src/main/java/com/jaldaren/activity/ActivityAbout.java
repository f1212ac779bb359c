/*
 * Shows the About screen. initView is called from the base class's onCreate. It sets the layout
 * and title bar, sends both buttons' clicks to this activity's onClick, and shows this app's
 * installed version name, or an unknown label if the package lookup fails. onClick handles three
 * cases: the title bar's back area calls keyBack, the phone button shows a confirm dialog that
 * places a call to the fixed number, and the version button runs an update check with the stored
 * user's token and this activity's tag.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.Utils;

public class ActivityAbout extends ActivityBase {

	private TextView textView_version;
	private String phoneCallNumber = "4000000000";

	@Override
	public void initView() {
		setContentView(R.layout.activity_about);

		// The title view gets this activity as its listener, so the back area's id arrives in
		// onClick below.
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("关于朋友范");
		titleView.isBack(true);

		textView_version = (TextView) findViewById(R.id.textview_about_version);

		((Button) findViewById(R.id.button_about_phonecall))
				.setOnClickListener(this);

		((Button) findViewById(R.id.button_about_check_version))
				.setOnClickListener(this);

		try {
			textView_version.setText("当前版本：" + getVersionName());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			textView_version.setText("当前版本：未知");
		}
	}

	/**
	 * Looks up this app's own package with flags 0, so no extra package data is loaded, and
	 * returns its versionName.
	 */
	private String getVersionName() throws NameNotFoundException {
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(getActivity()
				.getPackageName(), 0);
		return packageInfo.versionName;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_about_phonecall:
			new AlertDialog.Builder(getActivity()).setMessage("是否拨打客服电话")
					.setPositiveButton("拨打",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_CALL places the call directly instead of opening the
									// dialer, so the platform requires the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ phoneCallNumber));
									startActivity(intent);
								}
							}).setNegativeButton("否", null).show();
			break;
		case R.id.button_about_check_version:
			try {
				String token = Utils.getEntityUserInfo(getActivity()).token;
				// The tag passed here is the same one ActivityBase hands to cancelFromRequestQueue
				// on stop and destroy.
				Utils.CheckForUpdates(getActivity(), token, getTAG());
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "版本号获取失败", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
