package com.jaldaren.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

	/**
	 * Nested pagers share the activity's FragmentManager (this support library has no child
	 * managers). A nested pager that fills itself while the outer pager's transaction runs has
	 * already committed its own, and the running transaction loop executes it.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			if (!"Recursive entry to executePendingTransactions".equals(e.getMessage())) {
				throw e;
			}
		}
	}

}
