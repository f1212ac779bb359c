/*
 * Gives the pull-to-refresh container a plain ListView of its own and decides when that list sits
 * at an end. Pull-down counts as ready when row 0 is shown with its top not above the list.
 * Pull-up counts as ready when the adapter's last row is shown with its bottom within the list's
 * height. A missing or empty adapter counts as ready both ways.
 */
package com.jaldaren.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView of its own. The ListView has no header views, so item
 * positions index its adapter directly.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// With no rows there is nothing to scroll, so either pull may start at once.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = listView.getLastVisiblePosition();
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible one. For example, with rows 10 to 14 shown, position 14 is child 4.
		View last = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
		return lastPosition >= adapter.getCount() - 1 && last != null
				&& last.getBottom() <= listView.getHeight();
	}
}
