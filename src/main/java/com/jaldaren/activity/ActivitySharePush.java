package com.jaldaren.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

/**
 * Shares a borrow request's title and link through Android's own share (straight to an app when
 * it is installed), by SMS or by copying it. Opened right after publishing (extras complete,
 * complete_title, complete_url, deal_id, callback) or from one's own deal (isBack, isBack_url,
 * isBack_title). Back after publishing opens the new deal's details.
 */
public class ActivitySharePush extends ActivityBase {

	/** Rows share_push_1 … 5, each with its icon and label. */
	private static final int[] ROWS = { R.id.share_push_1, R.id.share_push_2, R.id.share_push_3, R.id.share_push_4, R.id.share_push_5 };
	private static final int[] ICONS = { R.drawable.wxfriend, R.drawable.qq, R.drawable.wxfriends, R.drawable.sendmessage, R.drawable.copylink };
	private static final String[] LABELS = { "微信好友", "QQ好友", "更多应用", "短信", "复制链接" };

	private boolean complete;
	private String title, url;

	@Override
	public void initView() {
		setContentView(R.layout.activity_share_push);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("分享");
		titleView.isBack(true);
		complete = "complete".equals(getString("complete"));
		title = getString(complete ? "complete_title" : "isBack_title");
		url = getString(complete ? "complete_url" : "isBack_url");
		((ImageView) findViewById(R.id.share_push_imageview)).setImageResource(R.drawable.share_push);
		for (int i = 0; i < ROWS.length; i++) {
			View row = findViewById(ROWS[i]);
			((ImageView) row.findViewById(R.id.item_share_push_iv)).setImageResource(ICONS[i]);
			((TextView) row.findViewById(R.id.item_share_push_tv)).setText(LABELS[i]);
			row.setOnClickListener(this);
		}
		findViewById(R.id.share_push_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = title + " " + url;
		switch (v.getId()) {
		case R.id.share_push_1:
			share(text, "com.tencent.mm");
			break;
		case R.id.share_push_2:
			share(text, "com.tencent.mobileqq");
			break;
		case R.id.share_push_3:
			share(text, null);
			break;
		case R.id.share_push_4:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", text);
			open(sms);
			break;
		case R.id.share_push_5:
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(title, text));
			Toast.makeText(getActivity(), "链接已复制", Toast.LENGTH_SHORT).show();
			break;
		case R.id.share_push_back:
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		}
	}

	/**
	 * After publishing, the new deal's details take this screen's place.
	 */
	@Override
	public void keyBack() {
		if (complete && "ActivityBorrowDetails".equals(getString("callback"))) {
			Bundle bundle = new Bundle();
			bundle.putString("id", getString("deal_id"));
			bundle.putString("isMe", "1");
			startActivity(ActivityBorrowDetails.class, bundle);
		}
		finish();
	}

	/**
	 * Android's share of text, to the app when it is installed, else through the chooser.
	 */
	private void share(String text, String app) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.setPackage(app);
		if (app == null || send.resolveActivity(getPackageManager()) == null) {
			send.setPackage(null);
			send = Intent.createChooser(send, "分享到");
		}
		open(send);
	}

	private void open(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "没有可以分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
