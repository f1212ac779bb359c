/*
 * Shows awards filtered by status, with data supplied by the host ActivityMyAward instead of
 * fetched here. A pull-down asks the activity to load, and the list arrives through onRefreshData,
 * which filters it and ends the spinners. A list that arrives before initView has built the
 * adapter is held in pending and applied at the end of initView.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityMyAward;
import com.jaldaren.adapter.AdapterMyAward;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityAward;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentMyAward extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private String status = "";
    private AdapterMyAward adapterMyAward;
    /**
     * The cast requires the host to be an ActivityMyAward. The reference is used both by the
     * adapter and for reloads.
     */
    private ActivityMyAward activityMyAward;
    /** Data given before the page was built, shown once it is. */
    private Object pending;

    @SuppressLint("ValidFragment")
    public FragmentMyAward(String status) {
        this.status = status;
    }

    @Override
    public void initView() {
        setContentView(R.layout.fragment_my_award);
        activityMyAward = (ActivityMyAward) getActivity();

        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_my_award);
        // Pull-up is off because all awards come in one list from the activity, with no paging.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullRefreshEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        adapterMyAward = new AdapterMyAward(getActivity());
        adapterMyAward.setActivityMyAward(activityMyAward);
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable());
        listView.setAdapter(adapterMyAward);
        listView.setBackgroundResource(0);
        // The adapter receives this fragment's tag, presumably to tag its own requests.
        adapterMyAward.setTag(getTAG());
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // This applies a list that arrived before the adapter existed, so a page built late still
        // shows its data.
        if (pending != null) {
            onRefreshData(pending);
        }
    }

    /**
     * 按状态筛选并刷新奖励列表
     */
    @Override
    public void onRefreshData(Object object) {
        // The list can come before the pager builds this page (the first load, or a tab tapped
        // beyond the next page); it is kept for initView.
        if (adapterMyAward == null) {
            pending = object;
            return;
        }
        // A null object changes no rows but still ends both spinners, so a failed load does not
        // leave the list spinning.
        if (object != null) {
            ArrayList<EntityAward> entityAwards = (ArrayList<EntityAward>) object;
            // With status "1" and awards whose statuses are "1", "2" and "1", two rows are shown.
            // An empty status shows every award unfiltered. Each award's status must be non-null
            // for equals to work.
            if (!"".equals(status)) {
                ArrayList<EntityAward> temp = new ArrayList<EntityAward>();
                for (int i = 0; i < entityAwards.size(); i++) {
                    if (entityAwards.get(i).status.equals(status)) {
                        temp.add(entityAwards.get(i));
                    }
                }
                adapterMyAward.setObjs(temp);
            } else {
                adapterMyAward.setObjs(entityAwards);
            }
        }
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.onPullDownRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapterMyAward.pullDown();
        // This fragment makes no request itself; the rows come back through onRefreshData.
        activityMyAward.loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
