/*
 * Entry page for publishing a borrowing request. The main button opens ActivityBorrowPublish only
 * when checksPassed returns true, and the title's lend entry opens ActivityLendInfo instead; both
 * close this page after starting the next one. checksPassed shows a dialog or a toast for
 * whichever check fails first.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.utile.Utils;

public class ActivityBorrowInfo extends ActivityBase {

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_borrow_info);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("借款邀约");
		titleView.isBack(true);
		((Button) this.findViewById(R.id.button_borrow_info))
				.setOnClickListener(this);
		((LinearLayout) this.findViewById(R.id.linearlayout_title_lend))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_borrow_info:
			// When this is false, a prompt has already been shown and the user stays on this page.
			if (checksPassed()) {
				startActivity(ActivityBorrowPublish.class);
				keyBack();
			}
			break;
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.linearlayout_title_lend:
			startActivity(ActivityLendInfo.class);
			keyBack();
			break;
		}
	}

	/**
	 * Checks run in a fixed order: identity first, then the photo, then review still pending. Only
	 * after all of them does publishing open; ActivityLendInfo runs the same ones.
	 */
	protected boolean checksPassed() {
		if (!Utils.isIdnoCheck(getActivity())) {
				new AlertDialog.Builder(getActivity())
						.setMessage("您未实名认证或照片认证？")
						.setPositiveButton("认证", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With isFirst false, ActivityCertification shows no skip button
								// and does not open ActivityMain after success.
								Bundle bundle = new Bundle();
								bundle.putBoolean("isFirst", false);
								startActivityForResult(
										ActivityCertification.class, bundle, 1);
							}
						})
						.setNegativeButton("下次认证", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			} else if (!Utils.isRankCheck(getActivity())) {
				new AlertDialog.Builder(getActivity())
						.setMessage("您未实名认证或照片认证？")
						.setPositiveButton("认证", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the photo step is still needed here, so the photo page
								// opens directly.
								startActivityForResult(ActivityPicAuth.class, 1);
							}
						})
						.setNegativeButton("下次认证", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}else if(Utils.getEntityUserInfo(getActivity()).is_rank_check.equals("2")){
				Toast.makeText(getActivity(), "您的身份证和照片正在审核中！", Toast.LENGTH_SHORT).show();
			} else {
				return true;
			}
			// Every branch that showed a prompt or toast ends here.
			return false;
	}
}
