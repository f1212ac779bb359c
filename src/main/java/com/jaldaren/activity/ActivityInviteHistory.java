package com.jaldaren.activity;

import com.jaldaren.R;
import com.jaldaren.fragment.FragmentInviteHistory;

/**
 * 邀请记录: the user's invitations, one page each in the order of the buttons: "0" borrow
 * requests, "1" lend offers.
 */
public class ActivityInviteHistory extends ActivityTabPager {

	@Override
	public void initView() {
		initPages(R.layout.activity_invite_history, "邀请记录", R.id.linearlayout_invite_history_btns,
				R.id.viewpager_invite_history, new FragmentInviteHistory("0"), new FragmentInviteHistory("1"));
	}
}
