package com.jaldaren.activity;

import com.jaldaren.R;
import com.jaldaren.fragment.FragmentRefundHistory;

/**
 * 还款记录: the user's borrowings by status, one page each in the order of the buttons: "2"
 * 待放款, "4" 未还款 (a row opens ActivityRefund), "5" 已还款.
 */
public class ActivityRefundHistory extends ActivityTabPager {

	@Override
	public void initView() {
		initPages(R.layout.activity_refund_history, "还款记录", R.id.linearlayout_refund_history_btns,
				R.id.viewpager_refund_history, new FragmentRefundHistory("2"), new FragmentRefundHistory("4"),
				new FragmentRefundHistory("5"));
	}
}
