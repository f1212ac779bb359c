/*
 * Shows a paged repayment list for one status, with the page index held by the adapter and moved
 * by pullDown and pullUp before each loadData. initView starts with a programmatic pull-down and
 * registers a receiver for "com.pengyou.activityrefund", which reloads the first page after a
 * repayment. onDestroy unregisters it. For status "4", tapping a row opens ActivityRefund with
 * that deal's id and amount.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityRefund;
import com.jaldaren.adapter.AdapterRefundHistory;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityRepayInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentRefundHistory extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {
    private PullToRefreshListView pullToRefreshListView;

    private AdapterRefundHistory adapterRefundHistory;
    /**
     * status is sent to the server as the filter, given to the adapter, and checked in
     * onItemClick.
     */
    private String status = "";

    /**
     * 监听还款广播，重新加载
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only "com.pengyou.activityrefund" is handled: a repayment changed the lists, so
            // the first page is loaded again.
            if (intent.getAction().equals("com.pengyou.activityrefund")) {
                // doPullRefreshing fires onPullDownToRefresh, which resets the adapter to the
                // first page before loading.
                pullToRefreshListView.doPullRefreshing(true, 0);
            }
        }
    };

    @SuppressLint("ValidFragment")
    public FragmentRefundHistory(String status) {
        this.status = status;
    }

    @Override
    public void initView() {
        // This reuses the invite-history layout and its list id.
        setContentView(R.layout.fragment_invite_history);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_invite_history);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        adapterRefundHistory = new AdapterRefundHistory(getActivity());
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapterRefundHistory);
        listView.setDivider(new ColorDrawable());

        adapterRefundHistory.setStatus(status);
        listView.setOnItemClickListener(this);
        listView.setBackgroundResource(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // This first pull-down performs the initial load through onPullDownToRefresh.
        pullToRefreshListView.doPullRefreshing(true, 0);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.pengyou.activityrefund");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered only once the page was built; a closed screen's pages must not reload.
        if (pullToRefreshListView != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void loadData() {
        // The page number comes from the adapter, so pullDown or pullUp must run first.
        JApi.getInstance(getActivity()).ucenterRepayList(Utils.getEntityUserInfo(getActivity()).token,
                adapterRefundHistory.getPageIndex(), status, getTAG(),
                new OnResponse<ArrayList<EntityRepayInfo>>() {
                    @Override
                    public void responseOk(ArrayList<EntityRepayInfo> temp, int total) {
                        // An empty later page means no more data: rows already shown stay. An
                        // empty first page (all repaid) clears them. Both spinners end either way.
                        if (temp.size() == 0) {
                            Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                        }
                        // If page 1 comes back empty, setObjs receives the empty list and the old
                        // rows are cleared. If page 3 comes back empty, the call is skipped and
                        // pages 1 and 2 stay on screen.
                        if (temp.size() != 0 || adapterRefundHistory.getPageIndexInt() == 1) {
                            adapterRefundHistory.setObjs(temp);
                        }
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to the first page makes a pull-down reload from the top.
        adapterRefundHistory.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advancing the page makes the next request fetch the following page.
        adapterRefundHistory.pullUp();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are only actionable for status "4". For every other status a tap does nothing.
        if ("4".equals(status)) {
            Bundle bundle = new Bundle();
            bundle.putString("dealId", adapterRefundHistory.getObjs().get(position).id);
            bundle.putString("money", adapterRefundHistory.getObjs().get(position).borrow_amount);
            startActivity(ActivityRefund.class, bundle);
        }
    }
}
