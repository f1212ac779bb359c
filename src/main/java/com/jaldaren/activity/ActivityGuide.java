/*
 * Shows three guide images as swipeable fragment pages. Only the last page reacts to taps: it
 * opens the login screen and calls keyBack.
 */
package com.jaldaren.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.fragment.FragmentBase;
import com.jaldaren.fragment.FragmentImage;

import java.util.ArrayList;

public class ActivityGuide extends ActivityBase {

	private int[] imgs = new int[] { R.drawable.pic_guide1, R.drawable.pic_guide2, R.drawable.pic_guide3 };

	public void initView() {
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		ArrayList<FragmentBase> fragmentBases = new ArrayList<FragmentBase>();
		for (int i = 0; i < imgs.length; i++) {
			View.OnClickListener onClickListener = null;
			// Earlier pages get a null listener, so tapping them does nothing.
			if (i == imgs.length - 1) {
				onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(ActivityLogin.class);
						keyBack();
					}
				};
			}
			fragmentBases.add(new FragmentImage(imgs[i], onClickListener));
		}
		viewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager(), fragmentBases));

	}

}
