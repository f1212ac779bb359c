/*
 * Hosts four board fragments in a JViewPager under a bottom bar of four tab items. Tapping a tab,
 * or calling jump2Rank, goes through boardBtnSelect. It switches the page and notifies every
 * fragment, either to refresh or to leave. It also swaps each tab icon between its pressed and
 * unpressed drawable. Back uses the same two-press exit window as the login screen.
 */
package com.jaldaren.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldaren.JApplication;
import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;
import com.jaldaren.custom.JViewPager;
import com.jaldaren.fragment.FragmentBase;
import com.jaldaren.fragment.FragmentBoard1;
import com.jaldaren.fragment.FragmentBoard2;
import com.jaldaren.fragment.FragmentBoard3;
import com.jaldaren.fragment.FragmentBoard4;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends ActivityBase {

	private JViewPager jViewPager;
	private static final int time2Finish = 2000;
	private boolean isFinish = false;
	/**
	 * Indexed by tab position, so their order must match the fragments and the bar's children. A
	 * fifth tab child would run past the end of these arrays.
	 */
	private static final int[] btn_board_d = { R.drawable.btn_board1_d, R.drawable.btn_board2_d, R.drawable.btn_board3_d, R.drawable.btn_board4_d };
	private static final int[] btn_board_u = { R.drawable.btn_board1_u, R.drawable.btn_board2_u, R.drawable.btn_board3_u, R.drawable.btn_board4_u };
	private ArrayList<ImageView> img_boards = new ArrayList<ImageView>();
	private ArrayList<LinearLayout> linearlayout_boards = new ArrayList<LinearLayout>();
	private ArrayList<FragmentBase> fragmentBases;
	private AdapterViewPager adapterViewPager;

	@Override
	public void initView() {
		setContentView(R.layout.activity_main);
		jViewPager = (JViewPager) findViewById(R.id.jviewpager_main);
		fragmentBases = new ArrayList<FragmentBase>();
		fragmentBases.add(new FragmentBoard1());
		fragmentBases.add(new FragmentBoard2());
		fragmentBases.add(new FragmentBoard3());
		fragmentBases.add(new FragmentBoard4());
		adapterViewPager = new AdapterViewPager(getSupportFragmentManager(), fragmentBases);
		jViewPager.setAdapter(adapterViewPager);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_board);
		// Each bar child must be a LinearLayout whose first child is the tab's ImageView, or these
		// casts fail.
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			LinearLayout linearLayout_item = (LinearLayout) linearLayout.getChildAt(i);
			linearlayout_boards.add(linearLayout_item);
			img_boards.add((ImageView) linearLayout_item.getChildAt(0));
		}
		for (int i = 0; i < linearlayout_boards.size(); i++) {
			// A final copy of i, so each listener keeps its own tab index.
			final int j = i;
			linearlayout_boards.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boardBtnSelect(j);
				}
			});
		}
	}

	@Override
	public void keyBack() {
		// Unlike the login screen, there is no finish() here: this screen stays in JApplication's
		// list, and exit() covers it.
		if (!isFinish) {
			Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
			isFinish = true;
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					isFinish = false;
				}
			}, time2Finish);
		} else {
			JApplication.getInstance().exit();
		}
	}

	/**
	 * Index 1 is the FragmentBoard2 added second in initView, which is what makes the cast hold.
	 */
	public void jump2Rank() {
		boardBtnSelect(1);
		((FragmentBoard2) fragmentBases.get(1)).btnSelect(2);
	}

	/**
	 * Select BoardLen one item
	 * 
	 * @param id
	 *            Position
	 */
	public void boardBtnSelect(final int id) {
		// Switches without animation. For id=2, pages 0, 1 and 3 get onLeavePage, page 2 gets
		// onRefresh, and tab 2 shows btn_board3_d.
		jViewPager.setCurrentItem(id, false);
		for (int i = 0; i < img_boards.size(); i++) {
			if (id == i) {
				adapterViewPager.getItem(i).onRefresh();
				img_boards.get(i).setImageResource(btn_board_d[i]);
			} else {
				adapterViewPager.getItem(i).onLeavePage();
				img_boards.get(i).setImageResource(btn_board_u[i]);
			}
		}
	}
}
