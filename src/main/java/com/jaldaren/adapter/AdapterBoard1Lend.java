/*
 * Builds rows for the lend board, caching one inflated view per entity id in the inherited viewMap
 * and ignoring convertView, so each row's text is set only when the row is first created. The
 * remaining amount is shown through a 400 ms count-up animation.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.jaldaren.R;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.utile.Utils;

public class AdapterBoard1Lend extends AdapterBase<EntityBorrowLend>{
	
	public AdapterBoard1Lend(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EntityBorrowLend entityBorrowLend = getItem(position);
		// Because the cached view is reused, a changed entity with the same id keeps the text it
		// was first rendered with.
		View view = viewMap.get(entityBorrowLend.id);
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();
			view = View.inflate(activity, R.layout.row_board1_lend, null);
			viewHolder.textView_friendnum=(TextView) view.findViewById(R.id.textview_board1_lend_friendnum);
			viewHolder.textView_surplus=(TextView) view.findViewById(R.id.textview_board1_lend_surplus);
			viewHolder.textView_percent=(TextView) view.findViewById(R.id.textview_board1_lend_percent);
			viewHolder.textView_time=(TextView) view.findViewById(R.id.textview_board1_lend_time);
			viewHolder.textView_friendnum.setText("("+entityBorrowLend.friendsum+"个共同好友)");
			viewHolder.textView_time.setText(entityBorrowLend.repay_time);
			viewHolder.textView_percent.setText(entityBorrowLend.rate);
			// repaymoney must parse as an int; a decimal or empty value throws
			// NumberFormatException.
			setTextAnimation(viewHolder.textView_surplus,Integer.parseInt(entityBorrowLend.repaymoney));
			view.setTag(viewHolder);
			viewMap.put(entityBorrowLend.id, view);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		return view;
	}
	
	/**
	 * 从0到money的动画版
	 * @param textView
	 * @param money
	 */
	private void setTextAnimation(final TextView textView,int money){
		// Every update writes the animated integer through Utils.setSeparate, so intermediate
		// values are visible until the animation ends at money.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(money);
		valueAnimator.setDuration(400);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer integer = (Integer) animation.getAnimatedValue();
				Utils.setSeparate(textView, integer+"", "", false);
			}
		});
		valueAnimator.start();
	}

	private class ViewHolder{
		public TextView textView_friendnum;
		public TextView textView_surplus;
		public TextView textView_percent;
		public TextView textView_time;
	}
}
