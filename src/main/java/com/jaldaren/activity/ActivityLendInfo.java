package com.jaldaren.activity;

import android.view.View;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

/**
 * Lend invitation screen, the mirror of ActivityBorrowInfo: the same checks open the lend
 * publish screen, which gets the extra "friendMobile" this screen was given.
 */
public class ActivityLendInfo extends ActivityBorrowInfo {

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_lend_info);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("出借邀约");
		titleView.isBack(true);
		this.findViewById(R.id.button_lend_info).setOnClickListener(this);
		this.findViewById(R.id.linearlayout_title_borrow).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_lend_info:
			if (checksPassed()) {
				startActivity(ActivityLendPublish.class, getBundle());
				keyBack();
			}
			break;
		case R.id.linearlayout_title_borrow:
			startActivity(ActivityBorrowInfo.class);
			keyBack();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
