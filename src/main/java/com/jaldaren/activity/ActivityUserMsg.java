/*
 * Lists the user's messages as a paged pull-to-refresh list and records in shared preferences that
 * messages have been read. initView sets up the list and starts a pull-down in code, which goes
 * into onPullDownToRefresh and the first loadData call. Each gesture sets the adapter's direction
 * first. Then loadData requests the adapter's current page with the stored token and passes
 * non-empty results to the adapter.
 */
package com.jaldaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterUserMsg;
import com.jaldaren.custom.TitleView;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityUserMsg;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * Description：消息
 */
public class ActivityUserMsg extends ActivityBase
        implements PullToRefreshBase.OnRefreshListener<ListView>{

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Holds the loaded messages and supplies the page index that loadData sends.
     */
    private AdapterUserMsg adapterUserMsg;

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_msg);
        titleView = new TitleView(getActivity(), this);
        titleView.setTitle("消息");
        titleView.isBack(true);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_user_msg);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        // A 10 dp top padding, converted to pixels, gives the first message some space below the
        // top edge.
        listView.setPadding(0,Utils.dip2px(getActivity(),10),0,0);
        adapterUserMsg = new AdapterUserMsg(getActivity());
        listView.setSelector(R.drawable.list_select);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable());
        listView.setAdapter(adapterUserMsg);
        listView.setBackgroundResource(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // Triggers onPullDownToRefresh, so the first page loads through the normal refresh path.
        pullToRefreshListView.doPullRefreshing(true, 0);
        //已读
        Utils.getSharedPreferences(this).edit().putBoolean("MSG_READED",true).commit();
    }

    /**
     * Writes the MSG_READED flag again when the screen stops, repeating the write made in
     * initView; commit() stores it synchronously before returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //确保read状态
        Utils.getSharedPreferences(this).edit().putBoolean("MSG_READED",true).commit();
    }

    private void loadData() {
        String token = Utils.getEntityUserInfo(getActivity()).token;
        JApi.getInstance(getActivity()).ucenterMsgList(token,
                adapterUserMsg.getPageIndex(),getTAG(),new OnResponse<ArrayList<EntityUserMsg>>() {
            @Override
            public void responseOk(ArrayList<EntityUserMsg> temp, int total) {
                // An empty page keeps the current rows and only toasts that loading is finished,
                // which marks the end of the list on pull-up.
                if(temp.size() == 0){
                    Toast.makeText(getActivity(),"数据加载完毕",Toast.LENGTH_SHORT).show();
                }else {
                    adapterUserMsg.setObjs(temp);
                }
                // Both indicators are closed because the callback does not know which gesture
                // started the request.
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
        adapterUserMsg.pullDown();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The direction is set before loadData because loadData reads the page index from the
        // adapter.
        adapterUserMsg.pullUp();
        loadData();
    }

}
