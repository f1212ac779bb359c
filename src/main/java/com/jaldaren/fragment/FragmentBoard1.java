/*
 * Builds the board page from three parts: a dismissible banner carousel, a chart fragment, and a
 * two-page ViewPager that switches between the borrow and lend lists. The chart stays hidden until
 * the borrow list reports no data. initView wires the views and child fragments and sets isCreate.
 * It then applies the saved banner visibility through onRefresh and requests banner data, and a
 * successful response fills the carousel and starts its timer. The borrow and lend buttons and the
 * ViewPager keep each other in step through onClick and onPageSelected. The "bannerState"
 * preference, written when the banner is closed, decides the banner's visibility on every later
 * refresh.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityBorrowInfo;
import com.jaldaren.activity.ActivityLendInfo;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityBanner;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * 看板3
 * 
 */
@SuppressLint("CommitPrefEdits")
public class FragmentBoard1 extends FragmentBase implements ViewPager.OnPageChangeListener {
	
	/**
	 * Chart fragment declared in the layout; initView hides it at once, and only notData shows it
	 * again.
	 */
	private FragmentChart fragmentChart;
	
	/**
	 * Container of the whole banner area, toggled by the close button and by the saved bannerState
	 * flag.
	 */
	private LinearLayout linearLayout_banner; //轮播图的布局
	
	/** 用于标记当界面创建完毕 */
	private boolean isCreate = false;
	/** 焦点图 高宽比 */
	private double focus_ratio = 0.47;
	/** 焦点图 轮播时间 */
	private int focus_during = 4000;
	
	/**
	 * Pager for banner images; its height is set from the screen width times focus_ratio.
	 */
	private ViewPager viewPager_focus;
	private Button button_lend;
	private Button button_borrow;
	
	/**
	 * Index 0 is the borrow list and 1 the lend list, matching the order they are added in
	 * initView.
	 */
	private ViewPager viewPager_borrow_lend;
	/**
	 * Holds one dot per banner; the selected page's dot uses icon_dot_d and the others icon_dot_u.
	 */
	private LinearLayout linearLayout_focus_dot;
	/** The banner carousel, cancelled when the page is destroyed. */
	private CountDownTimer focusTimer;
	
	@Override
	public void initView() {
		setContentView(R.layout.fragment_board1);
		titleView = new TitleView(contentView, this);
		titleView.setTitle("朋友范");
		
		linearLayout_banner = (LinearLayout) contentView.findViewById(R.id.linearlayout_board1_focus);
		
		// The chart is looked up by its layout id and hidden in its own transaction; notData later
		// shows it through a new one.
		fragmentChart = (FragmentChart) getFragmentManager().findFragmentById(R.id.fragment_chart);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.hide(fragmentChart);
		fragmentTransaction.commit();
		
		// Close button of the banner; its click hides the banner and saves that choice.
		ImageButton imageButton_focus_cancel = (ImageButton) contentView.findViewById(R.id.imagebutton_board1_focus_cancle);
		imageButton_focus_cancel.setOnClickListener(this);
		
		// Tapping either title area sends a broadcast and opens the borrow or lend info screen;
		// see onClick.
		LinearLayout linearLayoutBorrow = (LinearLayout) contentView.findViewById(R.id.linearlayout_title_borrow);
		linearLayoutBorrow.setOnClickListener(this);
		
		LinearLayout linearLayoutLend = (LinearLayout) contentView.findViewById(R.id.linearlayout_title_lend);
		linearLayoutLend.setOnClickListener(this);
		
		linearLayout_focus_dot = (LinearLayout) contentView.findViewById(R.id.linearlayout_board1_focus_dot);
		viewPager_focus = (ViewPager) contentView.findViewById(R.id.viewpager_board1_focus);
		// Sizes the banner to the full screen width and a height of width × focus_ratio; e.g. a
		// 1080 px wide screen gives (int)(1080 × 0.47) = 507 px.
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int widthPixels = dm.widthPixels;  
		ViewGroup.LayoutParams layoutParams = viewPager_focus.getLayoutParams();
		layoutParams.width = widthPixels;
		layoutParams.height = (int) (widthPixels * focus_ratio);
		viewPager_focus.setLayoutParams(layoutParams);
		
		
		button_lend = (Button) contentView.findViewById(R.id.button_board1_lend);
		button_borrow = (Button) contentView.findViewById(R.id.button_board1_borrow);
		viewPager_borrow_lend = (ViewPager) contentView.findViewById(R.id.viewpager_board1_borrow_lend);
		
		// Button clicks and page swipes both end in the same enabled states, so the disabled
		// button always marks the page on show.
		button_lend.setOnClickListener(this);
		button_borrow.setOnClickListener(this);
		viewPager_borrow_lend.setOnPageChangeListener(this);
		
		// The borrow page gets this board through setFragmentBoard1, which also sets it as the
		// target fragment. The lend page receives it through its constructor.
		ArrayList<FragmentBase> fragmentBases = new ArrayList<>();
		FragmentBoard1Borrow fragmentBoard1Borrow = new FragmentBoard1Borrow();
		fragmentBoard1Borrow.setFragmentBoard1(this);
		fragmentBases.add(fragmentBoard1Borrow);
		fragmentBases.add(new FragmentBoard1Lend(this));
		viewPager_borrow_lend.setAdapter(new AdapterViewPager(getFragmentManager(), fragmentBases));
		
		// isCreate must be set before onRefresh, because onRefresh does nothing until the banner
		// view has been found.
		isCreate = true;
		onRefresh();
		
		//加载焦点图数据
		loadFocusData();
	}
	
	@Override
	public void onRefresh() {
		// Guards against calls before initView has assigned linearLayout_banner.
		if (isCreate) {
			// bannerState defaults to true, so the banner shows until the close button saves
			// false.
			if (Utils.getBooleanState("bannerState", true, getActivity())) {
				linearLayout_banner.setVisibility(View.VISIBLE);
			}else {
				linearLayout_banner.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called when a load finds both lists empty: shows the chart, the first load included.
	 */
	public void notData(){
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.show(fragmentChart);
		fragmentTransaction.commit();
	}
	
	/**
	 * 加载焦点图数据
	 */
	private void loadFocusData(){
		// Requests banners with the saved user token. Success fills the carousel; failure only
		// shows the message, leaving the pager without an adapter and no timer started.
		JApi.getInstance(getActivity()).getBanner(Utils.getEntityUserInfo(getActivity()).token, getTAG(), new OnResponse<EntityBanner>() {
			
			@Override
			public void responseOk(EntityBanner temp, int total) {
				setFocusData(temp.banners);
			}
			
			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
			}
		});
	}
	
	/**
	 * 设置焦点图数据
	 * @param banners
	 */
	private void setFocusData(final ArrayList<EntityBanner.Banner> banners){
		
		// dots is final so the page listener below can recolour the same ImageViews created in the
		// loop.
		final ArrayList<ImageView> dots = new ArrayList<>();
		ArrayList<FragmentBase> fragmentImages = new ArrayList<>();
		
		// Makes one image page and one dot per banner; with three banners there are pages 0–2 and
		// dots 0–2, and dot 0 starts selected.
		for(int i = 0; i < banners.size(); i++){
			// j copies i because the click listener needs an effectively final index.
			final int j = i;
			FragmentImage fragmentImage = new FragmentImage(banners.get(i).imgUrl, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the link in an external viewer only when Utils.isUrl accepts it;
					// otherwise the tap does nothing.
					String href = banners.get(j).hrefUrl;
					if (Utils.isUrl(href)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
					}
				}
			});
			fragmentImages.add(fragmentImage);
			
			ImageView dot = new ImageView(getActivity());
			if (i == 0) {
				dot.setImageResource(R.drawable.icon_dot_d);
			}else{
				dot.setImageResource(R.drawable.icon_dot_u);
			}
			// A 15 px left padding spaces the dots apart.
			dot.setPadding(15, 0, 0, 0);
			dots.add(dot);
			linearLayout_focus_dot.addView(dot);
		}
		// Uses the same adapter class as the list pager, here backed by FragmentImage pages.
		viewPager_focus.setAdapter(new AdapterViewPager(getFragmentManager(), fragmentImages));
		viewPager_focus.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Recolours every dot, so only the dot at the selected index shows icon_dot_d.
				for (int i = 0; i < dots.size(); i++) {
					if (index == i) {
						dots.get(i).setImageResource(R.drawable.icon_dot_d);
					}else{
						dots.get(i).setImageResource(R.drawable.icon_dot_u);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		//轮播
		focusTimer = new CountDownTimer(focus_during, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				// Moves one page forward and wraps to 0 after the last; with three banners the
				// order is 0→1→2→0.
				int index = viewPager_focus.getCurrentItem();
				if (index != banners.size() - 1) {
					viewPager_focus.setCurrentItem(++index);
				}else{
					viewPager_focus.setCurrentItem(0);
				}
				// Restarting from onFinish keeps the carousel running until onDestroy cancels it.
				start();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// focusTimer stays null when the banner request never succeeded, hence the check.
		if (focusTimer != null) {
			focusTimer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hiding the banner also stores false under bannerState, so later onRefresh calls keep it
		// hidden.
		case R.id.imagebutton_board1_focus_cancle:
			linearLayout_banner.setVisibility(View.GONE);
			Utils.setBooleanState("bannerState", false, getActivity());
			break;
		// Selects page 0 and disables this button. setCurrentItem calls onPageSelected when the
		// page changes, and that sets the same button states.
		case R.id.button_board1_borrow:
			button_lend.setEnabled(true);
			button_borrow.setEnabled(false);
			viewPager_borrow_lend.setCurrentItem(0);
			break;
		// Selects page 1 and disables the lend button; the mirror of the borrow case.
		case R.id.button_board1_lend:
			button_lend.setEnabled(false);
			button_borrow.setEnabled(true);
			viewPager_borrow_lend.setCurrentItem(1);
			break;
		// Sends the action_recharg_success broadcast, then opens the lend info screen.
		case R.id.linearlayout_title_lend:
			getActivity().sendBroadcast(new Intent("action_recharg_success"));
			startActivity(ActivityLendInfo.class);
			break;
		// Same broadcast as the lend case, then opens the borrow info screen.
		case R.id.linearlayout_title_borrow:
			getActivity().sendBroadcast(new Intent("action_recharg_success"));
			startActivity(ActivityBorrowInfo.class);
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	/**
	 * Keeps the buttons in step with swipes: on page 0 (borrow) lend is enabled and borrow
	 * disabled, and on page 1 the reverse.
	 */
	@Override
	public void onPageSelected(int arg0) {
		button_lend.setEnabled(arg0 == 0);
		button_borrow.setEnabled(arg0 == 1);
	}
	
}
