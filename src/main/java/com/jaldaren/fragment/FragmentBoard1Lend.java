/*
 * Shows the lend list (deal type "1") as a pull-to-refresh list whose pages from JApi are appended
 * to one row list that feeds the adapter. A pull-down clears the rows and requests page 1, and a
 * pull-up raises the page counter and requests the next page. Each response records in the
 * "showchart" preferences whether this list is empty, and tells the parent board there is no data
 * when the borrow flag there is set too. A "TZEDSUCESS" broadcast receiver lives from initView to
 * onDestroy.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.ListRefreshReceiver;
import com.jaldaren.R;
import com.jaldaren.adapter.AdapterBoard1Lend;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * 
 * @Description: 借款tab页
 *
 */
@SuppressLint("ValidFragment")
public class FragmentBoard1Lend extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>{
	private String dealtype="1";
	private AdapterBoard1Lend adapterBoard1Lend;
	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<EntityBorrowLend> entityBorrowLends=new ArrayList<EntityBorrowLend>();
	private SharedPreferences sp;
	private SharedPreferences.Editor se;
	/**
	 * Last page requested: 1 after a pull-down, raised by each pull-up and lowered again when that
	 * page fails.
	 */
	private int page=1;
	private FragmentBoard1 fragmentBoard1;
	private ListRefreshReceiver listRefreshReceiver;
	private IntentFilter intentFilter;
	
	public FragmentBoard1Lend() {
	}
	@SuppressLint("ValidFragment")
	public FragmentBoard1Lend(FragmentBoard1 fragmentBoard1) {
		this.fragmentBoard1=fragmentBoard1;
		// Kept as the target too, which the fragment manager restores when it recreates this page.
		setTargetFragment(fragmentBoard1, 0);
	}
	@Override
	public void initView() {
		// Null when the fragment was recreated through the no-argument constructor, so the parent
		// is recovered from the target fragment, which the notData() call below needs.
		if (fragmentBoard1 == null) {
			fragmentBoard1 = (FragmentBoard1) getTargetFragment();
		}
		setContentView(R.layout.fragment_board1_lend);
		pullToRefreshListView=(PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_board1_lend);
		intentFilter=new IntentFilter();
		listRefreshReceiver=new ListRefreshReceiver(pullToRefreshListView);
		intentFilter.addAction("TZEDSUCESS");
		// Paired with the unregister in onDestroy, which must receive this same receiver instance.
		context.registerReceiver(listRefreshReceiver, intentFilter);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		adapterBoard1Lend=new AdapterBoard1Lend(getActivity());
		listView.setSelector(R.drawable.list_select);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable());
		listView.setAdapter(adapterBoard1Lend);
		listView.setBackgroundResource(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(25);
		pullToRefreshListView.doPullRefreshing(true, 0L);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(listRefreshReceiver);
	}
	private void loadData(int page){
		sp=context.getSharedPreferences("showchart", Context.MODE_PRIVATE);
		se=sp.edit();
		JApi.getInstance(getActivity()).firstPageGetDealList(Utils.getEntityUserInfo(getActivity()).token, dealtype, page+"",getTAG(), new OnResponse<ArrayList<EntityBorrowLend>>() {
			@Override
			public void responseOk(ArrayList<EntityBorrowLend> temp,int totalPage) {	
	    		entityBorrowLends.addAll(temp);
                adapterBoard1Lend.setObjs(entityBorrowLends);
                pullToRefreshListView.onPullDownRefreshComplete();
                se.putBoolean("islend", false);
				se.commit();
				// "islend" is true only when the rows gathered so far are empty after this
				// response, and notData() runs only if "isborrow" in the same preferences is also
				// true.
				if (entityBorrowLends.size()==0) {
					se.putBoolean("islend", true);
					se.commit();
					if (sp.getBoolean("isborrow", false)) {
						fragmentBoard1.notData();
					}
				}else {
					// A non-empty list with an empty page means a pull-up went past the end, e.g.
					// page 4 returning no rows after pages 1 to 3 did.
					if (temp.size()==0) {
						Toast.makeText(getActivity(), "数据加载完毕！", Toast.LENGTH_SHORT).show();
					}
				}
			}
	    	@Override
			public void responseFail(String errorMsg) {
                pullToRefreshListView.onPullDownRefreshComplete();
                // A failed later page is asked for again by the next pull-up.
                if (page > 1 && page == FragmentBoard1Lend.this.page) {
                    // The equality check leaves the counter alone when a pull-down has reset it
                    // since this request was made; e.g. counter 3, a pull-up asks for page 4, and
                    // its failure puts the counter back to 3.
                    FragmentBoard1Lend.this.page--;
                }
	    		if (errorMsg!=null&&!errorMsg.equals("")) {
	    			showErrorMsg(errorMsg);
				}
	    	}
        });
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Cleared, with the adapter's stored rows, before requesting page 1 so the response does
		// not append to stale rows.
		entityBorrowLends.clear();
		adapterBoard1Lend.getViewMap().clear();
		loadData(1);
		// loadData already received 1 directly, so this assignment only affects later pull-ups and
		// the failure check.
		page=1;
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request, so after page 1 a pull-up asks for page 2; a failure
		// steps it back.
		page++;
		loadData(page);
		// Ends the pull-up indicator as soon as the request is issued, whatever its result.
		pullToRefreshListView.onPullUpRefreshComplete();
	}
}
