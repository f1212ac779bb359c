/*
 * Shows the signed-in user's trade history as a paged list with pull-to-refresh at both ends.
 * initView sets up the list and immediately starts a pull-down, so the first page loads through
 * the same path as a manual refresh. Each gesture first tells the adapter its direction. Then
 * loadData requests the adapter's current page with the stored token and passes any non-empty
 * result back to the adapter.
 */
package com.jaldaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterTradeRecord;
import com.jaldaren.custom.TitleView;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityDealHistory;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * Description：我的P-我的交易【交易明细】
 */
public class ActivityTradeRecord extends ActivityBase
        implements PullToRefreshBase.OnRefreshListener<ListView>{

    /**
     * Wraps the ListView; both refresh callbacks and the completion calls in loadData go through
     * it.
     */
    private PullToRefreshListView pullToRefreshListView;

    /**
     * Owns the loaded rows and the page index that loadData sends.
     */
    private AdapterTradeRecord adapterTradeRecord;

    @Override
    public void initView() {
        setContentView(R.layout.activity_trade_record);
        titleView = new TitleView(getActivity(), this);
        titleView.setTitle("交易明细");
        titleView.isBack(true);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_trade_record);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        adapterTradeRecord = new AdapterTradeRecord(getActivity());
        listView.setSelector(R.drawable.list_select);
        listView.setVerticalScrollBarEnabled(false);
        // An empty ColorDrawable together with the zero divider height set below removes visible
        // dividers between rows.
        listView.setDivider(new ColorDrawable());
        listView.setAdapter(adapterTradeRecord);
        listView.setBackgroundResource(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // Starts a pull-down in code, which calls onPullDownToRefresh and so performs the first
        // load.
        pullToRefreshListView.doPullRefreshing(true, 0);
    }

    private void loadData() {
        String token = Utils.getEntityUserInfo(getActivity()).token;
        // The page index is read when the request is made, so it must already reflect the pullDown
        // or pullUp call made just before this method.
        JApi.getInstance(getActivity()).ucenterTradeRecord(token,
                adapterTradeRecord.getPageIndex(),getTAG(),new OnResponse<ArrayList<EntityDealHistory>>() {
            @Override
            public void responseOk(ArrayList<EntityDealHistory> temp, int total) {
                // An empty page leaves the adapter untouched and only shows a "data finished
                // loading" toast, which is how the end of the list shows up on pull-up.
                if(temp.size() == 0){
                    Toast.makeText(getActivity(),"数据加载完毕",Toast.LENGTH_LONG).show();
                }else {
                    adapterTradeRecord.setObjsNotNotify(temp);
                }
                // Both indicators are closed because the callback cannot tell which gesture
                // started the request; closing only one could leave the other spinning.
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
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The direction is set before loadData because loadData reads the page index from the
        // adapter.
        adapterTradeRecord.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapterTradeRecord.pullUp();
        loadData();
    }
}
