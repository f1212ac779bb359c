package com.jaldaren.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.custom.TitleView;
import com.jaldaren.fragment.FragmentBase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A screen of pages under a row of tab buttons, one button per page in the same order; the button
 * of the page shown is disabled, which marks it selected.
 */
public abstract class ActivityTabPager extends ActivityBase implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ArrayList<Button> btns = new ArrayList<Button>();

	/**
	 * Shows layout with title, the pages in the pager pagerId and their buttons in btnsId.
	 */
	protected void initPages(int layout, String title, int btnsId, int pagerId, FragmentBase... pages) {
		setContentView(layout);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle(title);
		titleView.isBack(true);
		viewPager = (ViewPager) findViewById(pagerId);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager(), new ArrayList<FragmentBase>(Arrays.asList(pages))));
		LinearLayout linearLayout_btns = (LinearLayout) findViewById(btnsId);
		for (int i = 0; i < linearLayout_btns.getChildCount(); i++) {
			final int j = i;
			btns.add((Button) linearLayout_btns.getChildAt(i));
			btns.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// onPageSelected follows and marks the button.
					viewPager.setCurrentItem(j);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linearlayout_title_back) {
			keyBack();
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < btns.size(); i++) {
			btns.get(i).setEnabled(i != position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
