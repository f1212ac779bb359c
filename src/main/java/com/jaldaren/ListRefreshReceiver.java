/*
 * Listens for broadcasts and, when the action is exactly "TZEDSUCESS", starts a pull-to-refresh on
 * the list view it was built with. Other actions, or a null list view, do nothing.
 */
package com.jaldaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;

public class ListRefreshReceiver extends BroadcastReceiver {

	private PullToRefreshListView pullToRefreshListView;

	public ListRefreshReceiver(PullToRefreshListView pullToRefreshListView) {
		this.pullToRefreshListView = pullToRefreshListView;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("TZEDSUCESS")) {
			if (pullToRefreshListView != null) {// 刷新
				pullToRefreshListView.doPullRefreshing(true, 0L);
			}
		}

	}

}
