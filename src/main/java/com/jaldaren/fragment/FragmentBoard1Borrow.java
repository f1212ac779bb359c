/*
 * Shows the borrow list as a pull-to-refresh list inside the board's pager. initView registers a
 * receiver for "TZEDSUCESS" and starts a pull-down refresh. Pull-down clears the list and loads
 * page 1, pull-up loads the next page, and each response is appended to entityBorrowLends. When
 * the merged list is empty it stores isborrow=true in the "showchart" preferences. If islend is
 * also true there, it asks FragmentBoard1 to show its chart. Tapping a row opens the borrow
 * details for a result with request code 100.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.ListRefreshReceiver;
import com.jaldaren.R;
import com.jaldaren.activity.ActivityBorrowDetails;
import com.jaldaren.adapter.AdapterBoard1Borrow;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * 看板3的借款fragment
 * 
 */
@SuppressLint("ValidFragment")
public class FragmentBoard1Borrow extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener{

	
	/**
	 * Wrapper around the list; its inner ListView is configured in initView.
	 */
	private PullToRefreshListView pullToRefreshListView;
	
	private IntentFilter intentFilter;
	private ListRefreshReceiver listRefreshReceiver;
	/**
	 * The preferences and editor are fetched again on each loadData call.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor se;
	/**
	 * Parent board, given by setFragmentBoard1 or, after recreation, taken from the target
	 * fragment.
	 */
	private FragmentBoard1 fragmentBoard1;
	private AdapterBoard1Borrow adapterBoard1Borrow;
	
	/** 列表刷新类型 */
	private String dealtype = "0";
	/** 列表类型页数 */
	private int page = 1;
	/** 贷款列表数据 */
	private ArrayList<EntityBorrowLend> entityBorrowLends = new ArrayList<>();
	
	
	public void setFragmentBoard1(FragmentBoard1 fragmentBoard1){
		this.fragmentBoard1 = fragmentBoard1;
		// Kept as the target too, which the fragment manager restores when it recreates this page.
		setTargetFragment(fragmentBoard1, 0);
	}
	
	@Override
	public void initView() {
		// This is null when the fragment was recreated without setFragmentBoard1, so the target
		// fragment saved there is used instead.
		if (fragmentBoard1 == null) {
			fragmentBoard1 = (FragmentBoard1) getTargetFragment();
		}
		setContentView(R.layout.fragment_board1_borrow);
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_board1_borrow);
		
		intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy; a "TZEDSUCESS" broadcast is handled by
		// ListRefreshReceiver with this list view.
		listRefreshReceiver = new ListRefreshReceiver(pullToRefreshListView);
		intentFilter.addAction("TZEDSUCESS");// 刷新借款Fragment的数据
		// Registers on the context field from FragmentBase; onDestroy unregisters the same
		// receiver from the same context.
		context.registerReceiver(listRefreshReceiver, intentFilter);
		
		// Enables both directions: pull-down reloads from page 1, and pull-up fetches the next
		// page.
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		adapterBoard1Borrow = new AdapterBoard1Borrow(getActivity());
		
		listView.setSelector(R.drawable.list_select);
		listView.setVerticalScrollBarEnabled(false);
		// An empty ColorDrawable makes the divider invisible, while setDividerHeight still leaves
		// a 25 px gap between rows.
		listView.setDivider(new ColorDrawable());
		listView.setAdapter(adapterBoard1Borrow);
		listView.setOnItemClickListener(this);
		listView.setBackgroundResource(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT); //拖动背景过度颜色为透明
		listView.setDividerHeight(25);//设置线的高度
		// Starts the first load by triggering a pull-down refresh.
		pullToRefreshListView.doPullRefreshing(true, 0);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(listRefreshReceiver);
	}
	
	/**
	 * 加载列表数据
	 */
	private void loadData(int page){
		// Reads islend from the same "showchart" file; isborrow and islend together decide whether
		// the chart appears.
		sp = context.getSharedPreferences("showchart", Context.MODE_PRIVATE);
		se = sp.edit();
		// dealtype stays "0", and the page is sent as a string, e.g. page 3 as "3".
		JApi.getInstance(getActivity()).firstPageGetDealList(Utils.getEntityUserInfo(getActivity()).token, dealtype, page +"", getTAG(), new OnResponse<ArrayList<EntityBorrowLend>>() {
			
			@Override
			public void responseOk(ArrayList<EntityBorrowLend> temp, int total) {
				// Results are appended, so a pull-down must clear the list first, as
				// onPullDownToRefresh does.
				entityBorrowLends.addAll(temp);
				adapterBoard1Borrow.setObjs(entityBorrowLends);
				pullToRefreshListView.onPullDownRefreshComplete();
				// isborrow is reset to false on each success and set back to true only when the
				// merged list is empty.
				se.putBoolean("isborrow", false);
				se.commit();
				// An empty merged list with islend true shows the chart; e.g. page 1 returns no
				// rows after islend=true was already saved.
				if (entityBorrowLends.size() == 0) {
					se.putBoolean("isborrow", true);
					se.commit();
					if (sp.getBoolean("islend", false)) {
						//显示背景图
						fragmentBoard1.notData();
					}
				}else if(temp.size() == 0){
					// Reached when earlier rows exist but this page returned none, which is taken
					// as the end of the list.
					Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void responseFail(String msg) {
				pullToRefreshListView.onPullDownRefreshComplete();
				// A failed later page is asked for again by the next pull-up.
				if (page > 1 && page == FragmentBoard1Borrow.this.page) {
					// Example: pull-up raises page to 3 and the request fails, so page returns to
					// 2 and the next pull-up asks for 3 again.
					FragmentBoard1Borrow.this.page--;
				}
				// Null or empty messages are not shown.
				if (msg != null && !msg.equals("")) {
					showErrorMsg(msg);
				}
			}
		});
	}

	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pullToRefreshListView.doPullRefreshing(true, 0);
			// Clears the list and the adapter's stored rows before reloading, so the results
			// replace the old ones; page goes back to 1, and the next pull-up asks for page 2.
			entityBorrowLends.clear();
			adapterBoard1Borrow.getViewMap().clear();
			loadData(1);
			// loadData already received 1 directly, so setting page afterwards does not change
			// that request.
			page = 1;
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
			// page increases before the request; a failure steps it back, so the next pull-up asks
			// for the same page again.
			page++;
			loadData(page);
			// Ends the pull-up state right after the request is sent, without waiting for the
			// response.
			pullToRefreshListView.onPullUpRefreshComplete();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Bundle bundle = new Bundle();
		// Passes the row's id and is_me under "id" and "isMe"; request code 100 identifies the
		// result when the details screen returns.
		bundle.putString("id", adapterBoard1Borrow.getItem(position).id);
		bundle.putString("isMe", adapterBoard1Borrow.getItem(position).is_me);
		startActivityForResult(ActivityBorrowDetails.class, bundle,100 );
	}
}
