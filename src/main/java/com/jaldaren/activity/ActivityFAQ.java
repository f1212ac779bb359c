/*
 * Shows a paged list of frequently asked questions inside a pull-to-refresh list. Each pull, down
 * or up, first calls the adapter's pullDown or pullUp and then loadData. loadData requests the
 * page that adapterFAQ.getPageIndex() reports, using the user token, and hands a non-empty result
 * to setObjs. initView starts the first refresh itself. Tapping a row opens CommonQuestionActivity
 * with that row's url.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterFAQ;
import com.jaldaren.custom.TitleView;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityIntroduction;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

public class ActivityFAQ extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private AdapterFAQ adapterFAQ;

	@Override
	public void initView() {
		setContentView(R.layout.activity_faq);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("常见问题");
		titleView.isBack(true);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_faq);

		// Both pull directions are enabled, and both end in loadData; they differ only in which
		// adapter method runs first.
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setVerticalScrollBarEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();

		listView.setBackgroundResource(android.R.color.white);// 设置背景色
		listView.setDivider(new ColorDrawable(0xffe0e0e0));// 设置分割色
		listView.setSelector(R.drawable.list_select);
		listView.setVerticalScrollBarEnabled(false);

		adapterFAQ = new AdapterFAQ(getActivity());
		// 10 dp is converted to pixels so the rows get the same left and right inset on any screen
		// density.
		int dp10 = Utils.dip2px(getActivity(), 10);
		listView.setOnItemClickListener(this);
		listView.setPadding(dp10, 0, dp10, 0);
		listView.setAdapter(adapterFAQ);
		listView.setFadingEdgeLength(0);
		// A transparent cache colour hint keeps the list background from flashing dark while it scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(1);
		// loadData is reached only through the pull callbacks, so this programmatic pull-down
		// refresh with no delay is how the first page gets requested when the screen opens.
		pullToRefreshListView.doPullRefreshing(true, 0);
	}

	private void loadData() {
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// The page index is read from the adapter at call time. That is why pullDown or pullUp
		// must run before this call.
		JApi.getInstance(getActivity()).Introduction(token, adapterFAQ.getPageIndex(), getTAG(),
				new OnResponse<ArrayList<EntityIntroduction>>() {

					@Override
					public void responseOk(ArrayList<EntityIntroduction> temp, int total) {
						// An empty result leaves the adapter's rows unchanged and shows the "no
						// questions yet" toast. This happens on any empty page, including a
						// pull-up past the last page.
						if (temp.size() > 0) {
							adapterFAQ.setObjs(temp);
						} else {
							Toast.makeText(getActivity(), "目前还没有常见问题，欢迎反馈", Toast.LENGTH_SHORT).show();
						}
						// Both indicators are reset whichever gesture started the load, so the
						// active one is always cleared; the failure path does the same.
						pullToRefreshListView.onPullUpRefreshComplete();
						pullToRefreshListView.onPullDownRefreshComplete();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						pullToRefreshListView.onPullUpRefreshComplete();
						pullToRefreshListView.onPullDownRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The adapter is updated before loadData so that getPageIndex() already reflects this
		// gesture.
		adapterFAQ.pullDown();
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		adapterFAQ.pullUp();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's url is passed under the extra key "uri".
		String url = adapterFAQ.getItem(position).url;
		Intent intent = new Intent(this, CommonQuestionActivity.class);
		intent.putExtra("uri", url);
		startActivity(intent);
	}
}
