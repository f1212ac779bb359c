/*
 * Pages through three FragmentFriendCircleRisingDropList lists built with "0", "2" and "1", with a
 * row of tab buttons kept in step with the pager. Tapping tab j marks it and moves the pager to j.
 * Swiping reaches the same marking through onPageSelected. Tabs and pages are matched only by list
 * index, so the layout's even-indexed children must follow the page order.
 */
package com.jaldaren.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;

import java.util.ArrayList;

public class FragmentFriendCircle1 extends FragmentBase implements ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private ArrayList<LinearLayout> btns=new ArrayList<LinearLayout>();
	private ArrayList<FragmentBase> fragmentBases=new ArrayList<FragmentBase>();
	
	@Override
	public void initView() {
		setContentView(R.layout.fragment_friend_circle1);
		viewPager=(ViewPager) contentView.findViewById(R.id.viewpager_friend_circle3);
		viewPager.setOnPageChangeListener(this);
		fragmentBases.add(new FragmentFriendCircleRisingDropList("0"));
		fragmentBases.add(new FragmentFriendCircleRisingDropList("2"));
		// Page order follows list order, so the second tab shows the "2" list and the third shows
		// the "1" list.
		fragmentBases.add(new FragmentFriendCircleRisingDropList("1"));
		viewPager.setAdapter(new AdapterViewPager(getFragmentManager(), fragmentBases));
		// 偶数位的子视图为标签按钮
		LinearLayout linearLayout_btns=(LinearLayout) contentView.findViewById(R.id.linearlayout_friend_circle3_btns);
		for(int i=0;i<linearLayout_btns.getChildCount();i++)
		{
			if(i%2==0)
			{
				btns.add((LinearLayout)linearLayout_btns.getChildAt(i));
			}
		}
		for(int i=0;i<btns.size();i++)
		{
			// A final copy lets the anonymous listener capture this tab's index.
			final int j=i;
			btns.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnSelect(j);
					viewPager.setCurrentItem(j);
				}
			});
		}
		// Marks the first tab to match the pager's initial page 0.
		btnSelect(0);
	}
	
	private void btnSelect(int id){
		for(int i=0;i<btns.size();i++)
		{
			if(id==i)
			{
				// The current tab is disabled, which marks it as selected and stops it taking
				// clicks, and every other tab is re-enabled.
				btns.get(i).setEnabled(false);
			}
			else
			{
				btns.get(i).setEnabled(true);
			}
		}
	}
	
	private void btnSelect0(int id){
		for(int i=0;i<btns.size();i++)
		{
				btns.get(i).setEnabled(true);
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
		// Keeps the tabs in step when the page changes by swiping.
		btnSelect(arg0);
	}
}
