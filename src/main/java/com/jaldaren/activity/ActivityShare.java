/*
 * Each tap on either row calls share, which fetches the download address from the server, then
 * builds the invitation text and launches the chosen route. Nothing is cached, so every share
 * costs a request and shows a spinner until the server answers.
 */
package com.jaldaren.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityVersion;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

/**
 * Shares the app: an invitation with the download address the server names, through Android's
 * share chooser (linearlayout_share1) or an SMS (linearlayout_share2).
 */
public class ActivityShare extends ActivityBase {

	@Override
	public void initView() {
		setContentView(R.layout.activity_share);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("分享");
		titleView.isBack(true);
		findViewById(R.id.linearlayout_share1).setOnClickListener(this);
		findViewById(R.id.linearlayout_share2).setOnClickListener(this);
	}

	/**
	 * Asks the server for the download address, then hands the invitation to the share chooser,
	 * or with sms to the SMS app.
	 */
	private void share(final boolean sms) {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).getVersion(token, getTAG(), new OnResponse<EntityVersion>() {

			@Override
			public void responseOk(EntityVersion temp, int total) {
				dismissProgressDialog();
				// The text joins the app name resource with the server's url; a null url would
				// appear as "null".
				String text = "我在用" + getResources().getString(R.string.app_name) + "，和好友互相授信、借钱理财，邀请你一起来：" + temp.url;
				if (sms) {
					// smsto: with no number leaves the recipient to the user, and the body goes in
					// the "sms_body" extra that SMS apps read.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", text);
					// When no app handles smsto:, startActivity throws ActivityNotFoundException,
					// which becomes a toast.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "没有可以发短信的应用", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// The chooser lets the user pick any app that takes plain text.
					startActivity(Intent.createChooser(intent, "分享给好友"));
				}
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
		case R.id.linearlayout_share1:
			share(false);
			break;
		case R.id.linearlayout_share2:
			share(true);
			break;

		default:
			break;
		}
	}
}
