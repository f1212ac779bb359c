package com.jaldaren.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldaren.fragment.FragmentBase;

import java.util.ArrayList;

/**
 * Pages of FragmentBase. getItem hands back the list's own instances, so callers can reach a
 * page's hooks (onRefresh, onLeavePage) through it.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

	private ArrayList<FragmentBase> fragmentBases;

	public AdapterViewPager(FragmentManager fm, ArrayList<FragmentBase> fragmentBases) {
		super(fm);
		this.fragmentBases = fragmentBases;
	}

	@Override
	public FragmentBase getItem(int position) {
		return fragmentBases.get(position);
	}

	@Override
	public int getCount() {
		return fragmentBases.size();
	}

}
