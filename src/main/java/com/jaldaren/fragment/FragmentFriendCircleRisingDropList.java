/*
 * Shows a friends list or a friend credit ranking in a pull-to-refresh list, depending on
 * credit_status: "0" fetches every friend and any other value fetches the ranking filtered by that
 * value. initView builds the list, registers a broadcast receiver for "TZEDSUCESS" and starts a
 * pull-down, which calls onPullDownToRefresh and then one of the two loaders. Each loader replaces
 * the adapter rows with the reply and ends the spinner. Coming back from a started activity
 * reloads the list, and tapping a row opens either the user's own credit screen or the friend's,
 * matched by mobile number.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.ListRefreshReceiver;
import com.jaldaren.R;
import com.jaldaren.activity.ActivityFriendCredit;
import com.jaldaren.activity.ActivityMyCredit;
import com.jaldaren.adapter.AdapterRisingDrop;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityRank;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentFriendCircleRisingDropList extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {
    private PullToRefreshListView pullToRefreshListView;

    private AdapterRisingDrop adapterRisingDrop;

    private ListRefreshReceiver listRefreshReceiver;
    private IntentFilter intentFilter;

    // "0": all friends, otherwise the friend ranking
    private String credit_status = "";

    /**
     * credit_status is fixed for the life of the fragment. It chooses the endpoint in
     * onPullDownToRefresh and is also handed to the adapter, so it must not be null.
     */
    @SuppressLint("ValidFragment")
    public FragmentFriendCircleRisingDropList(String credit_status) {
        this.credit_status = credit_status;
    }

    @Override
    public void initView() {
        setContentView(R.layout.fragment_friend_circle_rising_drop_list);
        pullToRefreshListView = (PullToRefreshListView) contentView
                .findViewById(R.id.pulltorefresh_friend_circle_rising_drop_list);

        // The receiver is registered in initView and unregistered in onDestroy, so those two calls
        // form a pair tied to this fragment's lifetime.
        intentFilter = new IntentFilter();
        listRefreshReceiver = new ListRefreshReceiver(pullToRefreshListView);
        // ListRefreshReceiver is handed the list view and is only registered for the "TZEDSUCESS"
        // action.
        intentFilter.addAction("TZEDSUCESS");
        context.registerReceiver(listRefreshReceiver, intentFilter);

        // Pull-up is switched on, but onPullUpToRefresh only ends its spinner. The list is never
        // paged and a pull-up loads nothing.
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        adapterRisingDrop = new AdapterRisingDrop(getActivity(),credit_status);
        listView.setSelector(R.drawable.list_select);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapterRisingDrop);
        listView.setOnItemClickListener(this);
        listView.setBackgroundResource(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(1);

        // A programmatic pull-down fires onPullDownToRefresh, which performs the first load. No
        // separate load call is needed.
        pullToRefreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(listRefreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request or result code, returning from ActivityMyCredit or
        // ActivityFriendCredit reloads the whole list, so changes made there show up.
        pullToRefreshListView.doPullRefreshing(true, 0);
    }
    
    /**
     * 获取好友排行榜
     */
    private void loadData() {
        // The token is read from the stored user info on every request, so a re-login is picked up
        // on the next refresh.
        String token = Utils.getEntityUserInfo(getActivity()).token;
        JApi.getInstance(getActivity()).FriendRanking(token,credit_status, getTAG(), new OnResponse<ArrayList<EntityRank>>() {
            @Override
            public void responseOk(ArrayList<EntityRank> temp, int total) {
                // The reply replaces the rows, an empty one too, which also shows a toast. Both
                // branches must end the pull-down spinner.
                adapterRisingDrop.setObjs(temp);
                if (temp.size() > 0) {
                    pullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    Toast.makeText(getActivity(), "没有数据了哦", Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onPullDownRefreshComplete();
                }

            }

            @Override
            public void responseFail(String msg) {
                showErrorMsg(msg);
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }
    /**
     * 获取全部好友列表
     */
    private void loadAllData() {
        String token = Utils.getEntityUserInfo(getActivity()).token;
        // Unlike loadData, this request does not send credit_status. The server returns the full
        // friend list.
        JApi.getInstance(getActivity()).FriendMyfirendlist(token, getTAG(), new OnResponse<ArrayList<EntityRank>>() {
            @Override
            public void responseOk(ArrayList<EntityRank> temp, int total) {
                adapterRisingDrop.setObjs(temp);
                if (temp.size() > 0) {
                    pullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    Toast.makeText(getActivity(), "没有数据了哦", Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onPullDownRefreshComplete();
                }

            }

            @Override
            public void responseFail(String msg) {
                showErrorMsg(msg);
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }
    

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The string comparison selects the endpoint: "0" calls loadAllData, and anything else,
        // including "", calls loadData.
        if(credit_status.equals("0")){
            loadAllData();
        }else{
            loadData();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's mobile is compared with the logged-in user's. A match opens ActivityMyCredit.
        // Any other row passes its mobile as "friendMobile" to ActivityFriendCredit. position
        // indexes getObjs() directly, which assumes the list view has no header rows.
        if (Utils.getEntityUserInfo(getActivity()).mobile.equals(adapterRisingDrop.getObjs().get(position).mobile)) {
            startActivity(ActivityMyCredit.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("friendMobile", adapterRisingDrop.getObjs().get(position).mobile);
            startActivity(ActivityFriendCredit.class, bundle);
        }
    }
}
