/*
 * Builds rows for the borrow board, keeping one inflated view per entity id in the inherited
 * viewMap. convertView is never used, and a row is filled only when it is first created. An
 * optional expression marker in the entity's expression text picks one of ten face drawables. The
 * borrow amount and the remaining amount count up with a short animation.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.jaldaren.R;
import com.jaldaren.entity.EntityBorrowLend;
import com.jaldaren.utile.Utils;

public class AdapterBoard1Borrow extends AdapterBase<EntityBorrowLend>{

	/**
	 * Drawables for expression numbers 1 to 10, stored at index number minus one.
	 */
	private int[] expression = {
			R.drawable.pic_expression1,
			R.drawable.pic_expression2,
			R.drawable.pic_expression3,
			R.drawable.pic_expression4,
			R.drawable.pic_expression5,
			R.drawable.pic_expression6,
			R.drawable.pic_expression7,
			R.drawable.pic_expression8,
			R.drawable.pic_expression9,
			R.drawable.pic_expression10
	};
	
	public AdapterBoard1Borrow(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EntityBorrowLend entityBorrowLend = getItem(position);
		String key = entityBorrowLend.id;
		// A cached view for this id is returned as it was built, so later field changes for the
		// same id do not appear unless the cache entry is removed.
		View view = viewMap.get(key);
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();
			view = View.inflate(activity, R.layout.row_board1_borrow, null);
			viewHolder.textView_friendnum=(TextView) view.findViewById(R.id.textview_board1_borrow_friendnum);
			viewHolder.textView_money=(TextView) view.findViewById(R.id.textview_board1_borrow_money);
			viewHolder.textView_surplus=(TextView) view.findViewById(R.id.textview_board1_borrow_surplus);
			viewHolder.textView_percent=(TextView) view.findViewById(R.id.textview_board1_borrow_percent);
			viewHolder.textView_title=(TextView) view.findViewById(R.id.textview_board1_borrow_title);
			viewHolder.textView_time=(TextView) view.findViewById(R.id.textview_board1_borrow_time);
			viewHolder.imageView_expression=(ImageView) view.findViewById(R.id.imageview_board1_borrow_title);
			viewHolder.textView_friendnum.setText("("+entityBorrowLend.friendsum+"个共同好友)");
			viewHolder.textView_time.setText(entityBorrowLend.repay_time);
			viewHolder.textView_percent.setText(entityBorrowLend.rate);
			String title = entityBorrowLend.expression;
			
			if(title.indexOf("&expression")!=-1){
				// Cuts from the marker to the end, so an '&' before it stays out of the tag.
				String tag = title.substring(title.indexOf("&expression"),title.length());
				title = title.substring(0,title.indexOf(tag));
				
				// The digits after the marker give a 1-based index: "abc&expression3" yields tag
				// "&expression3", number 3 and index 2. A number outside 1 to 10, or text that is
				// not numeric, throws.
				int expressionNum = Integer.parseInt(tag.replace("&expression", ""))-1;
				int expressionRes = expression[expressionNum];
				viewHolder.imageView_expression.setImageResource(expressionRes);
				viewHolder.imageView_expression.setVisibility(View.VISIBLE);
			}
			
			viewHolder.textView_title.setText(entityBorrowLend.name);
			// borrow_amount and repaymoney must be whole-number strings, since Integer.parseInt
			// throws on decimals or empty text.
			setTextAnimation(viewHolder.textView_money,Integer.parseInt(entityBorrowLend.borrow_amount));
			setTextAnimation(viewHolder.textView_surplus,Integer.parseInt(entityBorrowLend.repaymoney));
			view.setTag(viewHolder);
			viewMap.put(key, view);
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
		// Each animation frame passes the current integer to Utils.setSeparate, so the text steps
		// through intermediate amounts for 400 ms before settling on money.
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
		public TextView textView_money;
		public TextView textView_surplus;
		public TextView textView_percent;
		public TextView textView_title;
		public TextView textView_time;
		public ImageView imageView_expression;
	}
}
