/*
 * Shows a paged call-record history filtered by deal_type. The adapter holds the page index: a
 * pull-down resets it through pullDown and a pull-up advances it through pullUp, then loadData
 * requests that page. initView starts with a programmatic pull-down. A single callback ends both
 * spinners, whichever gesture started the request.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterInviteHistory;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityBorrowLendHistory;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentInviteHistory extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullToRefreshListView;

    private AdapterInviteHistory adapterInviteHistory;
    /**
     * deal_type is passed unchanged to ucenterCallRecord as the server-side filter.
     */
    private String deal_type = "";

    @SuppressLint("ValidFragment")
    public FragmentInviteHistory(String deal_type) {
        this.deal_type = deal_type;
    }

    @Override
    public void initView() {
        setContentView(R.layout.fragment_invite_history);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_invite_history);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        adapterInviteHistory = new AdapterInviteHistory(getActivity());
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapterInviteHistory);
        listView.setDivider(new ColorDrawable());   
        listView.setBackgroundResource(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        pullToRefreshListView.doPullRefreshing(true, 0);
    }

    private void loadData() {
        // The page sent is whatever the adapter's pullDown or pullUp call just set, so those calls
        // must run before loadData.
        JApi.getInstance(getActivity()).ucenterCallRecord(Utils.getEntityUserInfo(getActivity()).token,
                adapterInviteHistory.getPageIndex(),deal_type, getTAG(), new OnResponse<ArrayList<EntityBorrowLendHistory>>() {
                    @Override
                    public void responseOk(ArrayList<EntityBorrowLendHistory> temp, int total) {
                        // An empty reply leaves the current rows in place and only shows the
                        // toast. This holds even after a pull-down, so an empty first page does
                        // not clear older rows.
                        if (temp.size() == 0) {
                            Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                        } else {
                            adapterInviteHistory.setObjs(temp);
                        }
                        // Both completions are called because the same callback answers both the
                        // pull-down and the pull-up.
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
        adapterInviteHistory.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapterInviteHistory.pullUp();
        loadData();
    }
}
