/*
 * Hosts three friend-circle pages in a ViewPager, with a row of page buttons and an edit/done
 * toggle. Tapping a button and swiping both go through btnSelect, which moves the pager, calls
 * onCancle on pages 1 and 2, resets the toggle and disables the current page's button. Edit and
 * done are forwarded to whichever page is current.
 */
package com.jaldaren.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterViewPager;

import java.util.ArrayList;

/**
 * 
 * @ClassName: FragmentBoard2 
 * @Description: 朋友圈tab
 *
 */
public class FragmentBoard2 extends FragmentBase implements ViewPager.OnPageChangeListener{
	private TextView textView_sure;//编辑完成按钮
	private ImageButton imageButton_edit;//编辑按钮
	private ViewPager viewPager;//划屏viewPager
	/**
	 * Index i matches page i, filled from the button row's children in layout order.
	 */
	private ArrayList<Button> btns=new ArrayList<Button>();//划屏按钮
	private ArrayList<FragmentBase> fragmentBases=new ArrayList<FragmentBase>();//划屏页面列表
	@Override
	public void initView() {	
		setContentView(R.layout.fragment_board2);
		textView_sure=(TextView) contentView.findViewById(R.id.textview_board2_sure);
		imageButton_edit=(ImageButton) contentView.findViewById(R.id.imagebutton_board2_edit);
		final LinearLayout linearLayout_btns=(LinearLayout) contentView.findViewById(R.id.linearlayout_board2_btns);
		viewPager=(ViewPager) contentView.findViewById(R.id.viewpager_board2);
		textView_sure.setOnClickListener(this);
		imageButton_edit.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		fragmentBases.add(new FragmentFriendCircle3());
		fragmentBases.add(new FragmentFriendCircle2());
		fragmentBases.add(new FragmentFriendCircle1());
		viewPager.setAdapter(new AdapterViewPager(getFragmentManager(), fragmentBases));
		// Each child is cast to Button, and its index becomes the page it selects.
		for (int i = 0; i <linearLayout_btns.getChildCount(); i++) {
			Button btn=(Button)linearLayout_btns.getChildAt(i);
			btns.add(btn);
			final int j=i;
			//注意此处不能使用for循环索引
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    btnSelect(j);
				}
			});
		}
	}
	/**
	   * 页数按钮选中状态
	   */
	  public void btnSelect(int position){
			viewPager.setCurrentItem(position);
			// Pages 1 and 2, but not page 0, get onCancle on every selection, and done is hidden,
			// so switching pages never leaves done showing.
			fragmentBases.get(1).onCancle();
			fragmentBases.get(2).onCancle();
			textView_sure.setVisibility(View.GONE);
			// Position 2 hides the edit button, and positions 0 and 1 show it.
			imageButton_edit.setVisibility(position==2?View.GONE:View.VISIBLE);
			for (int i = 0; i < btns.size(); i++) {
				if (position==i) {
					btns.get(i).setEnabled(false);
				}else {
					btns.get(i).setEnabled(true);
				}
			}
      }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_board2_edit://点击编辑
			imageButton_edit.setVisibility(View.GONE);
			textView_sure.setVisibility(View.VISIBLE);
			fragmentBases.get(viewPager.getCurrentItem()).onEdit();
			break;
		case R.id.textview_board2_sure://点击完成
			imageButton_edit.setVisibility(View.VISIBLE);
			textView_sure.setVisibility(View.GONE);
			fragmentBases.get(viewPager.getCurrentItem()).onFinish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPageSelected(int position) {
		// Swipes reuse btnSelect so the button row and toggle match the page swiped to.
		btnSelect(position);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
}
