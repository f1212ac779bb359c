/*
 * Shows the user's awards in three FragmentMyAward pages, built with "", "0" and "1", under a row
 * of buttons. loadData fetches the list once with the stored token and caches it. btnSelect hands
 * that same list to whichever page is chosen and disables that page's button. A button tap and a
 * swipe both lead to btnSelect, so the buttons and the pages stay in step.
 */
package com.jaldaren.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityAward;
import com.jaldaren.fragment.FragmentBase;
import com.jaldaren.fragment.FragmentMyAward;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

public class ActivityMyAward extends ActivityBase implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private ArrayList<Button> btns = new ArrayList<Button>();

	ArrayList<FragmentBase> fragmentBases = new ArrayList<FragmentBase>();
	private ArrayList<EntityAward> entityAwards = new ArrayList<EntityAward>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_award);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("我的奖励");
		titleView.isBack(true);
		viewPager = (ViewPager) findViewById(R.id.viewpager_my_award);
		viewPager.setOnPageChangeListener(this);
		// The fragment order must match the Button order, because button j opens page j.
		fragmentBases.add(new FragmentMyAward(""));
		fragmentBases.add(new FragmentMyAward("0"));
		fragmentBases.add(new FragmentMyAward("1"));
		viewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager(), fragmentBases));
		LinearLayout linearLayout_btns = (LinearLayout) findViewById(R.id.linearlayout_my_award_btns);
		for (int i = 0; i < linearLayout_btns.getChildCount(); i++) {
			// Only Button children are collected, so other views in the row do not shift the
			// indexes.
			if (linearLayout_btns.getChildAt(i) instanceof Button) {
				btns.add((Button) linearLayout_btns.getChildAt(i));
			}
		}

		for (int i = 0; i < btns.size(); i++) {
			final int j = i;
			btns.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Changing the page also reaches btnSelect through onPageSelected.
					btnSelect(j);
					viewPager.setCurrentItem(j);
				}
			});
		}
		loadData();

	}

	/**
	 * Get the data
	 */
	public void loadData() {
		// Relies on a user saved at login; with none stored, this dereference throws.
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).AwardList(token, getTAG(), new OnResponse<ArrayList<EntityAward>>() {

			@Override
			public void responseOk(ArrayList<EntityAward> temp, int total) {
				// The list is cached so later page switches refresh without another request; only
				// the current page is fed now.
				entityAwards = temp;
				fragmentBases.get(viewPager.getCurrentItem()).onRefreshData(temp);
			}

			@Override
			public void responseFail(String msg) {
				Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
				// The current page gets null, while entityAwards keeps its last value (an empty
				// list at start) for later switches.
				fragmentBases.get(viewPager.getCurrentItem()).onRefreshData(null);
			}
		});
	}

	/**
	 * Select a Button
	 * 
	 * @param id
	 */
	private void btnSelect(int id) {
		// For id=1: page 1 gets the cached list, button 1 is disabled and buttons 0 and 2 are
		// enabled.
		fragmentBases.get(id).onRefreshData(entityAwards);
		for (int i = 0; i < btns.size(); i++) {
			if (id == i) {
				btns.get(i).setEnabled(false);
			} else {
				btns.get(i).setEnabled(true);
			}
		}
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
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		btnSelect(arg0);
	}

}
