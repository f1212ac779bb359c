/*
 * Wraps the views of a shared title bar so screens can set its title, background, buttons and
 * message badge. The two constructors find the same ids, in an Activity or in an inflated content
 * view. They attach one click listener to the right text, both image buttons and the back area, so
 * that listener has to tell them apart by view. isSetting works on the left button, while isMsg
 * and isEdit both change the right button's icon, so whichever of them runs last decides what it
 * shows.
 */
package com.jaldaren.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;

@SuppressLint("NewApi")
public class TitleView {
	private FrameLayout frameLayout;
	private TextView textView_title, textView_right, textView_msg_count;
	private ImageButton imageButton_left, imageButton_right;
	private LinearLayout linearLayout_back;

	/**
	 * The layout must contain all seven ids; a missing view leaves null from findViewById, and the
	 * four that get a listener then throw NullPointerException.
	 */
	public TitleView(Activity activity, OnClickListener onClickListener){
		frameLayout = (FrameLayout) activity.findViewById(R.id.framelayout_title);
		textView_title = (TextView) activity.findViewById(R.id.textview_title);
		textView_right = (TextView) activity.findViewById(R.id.textview_title_right);
		imageButton_left = (ImageButton) activity.findViewById(R.id.imagebutton_title_left);
		imageButton_right = (ImageButton) activity.findViewById(R.id.imagebutton_title_right);
		linearLayout_back = (LinearLayout) activity.findViewById(R.id.linearlayout_title_back);
		textView_msg_count = (TextView) activity.findViewById(R.id.textview_title_msg);
		
		textView_right.setOnClickListener(onClickListener);
		imageButton_left.setOnClickListener(onClickListener);
		imageButton_right.setOnClickListener(onClickListener);
		linearLayout_back.setOnClickListener(onClickListener);
	}

	/**
	 * Same lookup as the Activity constructor but within contentView, for layouts that are not an
	 * Activity's own.
	 */
	public TitleView(View contentView, OnClickListener onClickListener) {
		frameLayout = (FrameLayout) contentView.findViewById(R.id.framelayout_title);
		textView_title = (TextView) contentView.findViewById(R.id.textview_title);
		textView_right = (TextView) contentView.findViewById(R.id.textview_title_right);
		imageButton_left = (ImageButton) contentView.findViewById(R.id.imagebutton_title_left);
		imageButton_right = (ImageButton) contentView.findViewById(R.id.imagebutton_title_right);
		linearLayout_back = (LinearLayout) contentView.findViewById(R.id.linearlayout_title_back);
		textView_msg_count = (TextView) contentView.findViewById(R.id.textview_title_msg);
		
		textView_right.setOnClickListener(onClickListener);
		imageButton_left.setOnClickListener(onClickListener);
		imageButton_right.setOnClickListener(onClickListener);
		linearLayout_back.setOnClickListener(onClickListener);
	}

	public ImageButton getImageButton_right() {
		return imageButton_right;
	}

	public void setTitle(String msg) {
		textView_title.setText(msg);
	}

	/**
	 * "2" shows msg, hiding it but keeping its space when it is empty. "1" removes the view from
	 * the layout. Any other value changes nothing, and a null mode throws.
	 */
	public void setTextRight(String msg, String mode) {
		if (mode.equals("2")) {
			textView_right.setText(msg);
			textView_right.setVisibility(!"".equals(msg) ? View.VISIBLE : View.INVISIBLE);
		} else if (mode.equals("1")) {
			textView_right.setVisibility(View.GONE);
		}
	}

	public void isGreenBackground(boolean flag) {
		// true gives bg_green, false gives bg_blue.
		frameLayout.setBackgroundResource(flag?R.color.bg_green:R.color.bg_blue);
	}

	/**
	 * Hiding uses INVISIBLE, not GONE, here and in the other flag setters, so hidden views keep
	 * their space in the layout.
	 */
	public void isBack(boolean flag) {
		linearLayout_back.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
	}
	
	public void isSetting(boolean flag){
		imageButton_left.setImageResource(R.drawable.icon_setting);
		imageButton_left.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
	}

	public void isMsg(boolean flag) {
		imageButton_right.setImageResource(R.drawable.icon_msg);
		imageButton_right.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
	}
	
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void showMsgCount(String count){
		if(!"0".equals(count)){
			textView_msg_count.setVisibility(View.VISIBLE);
			textView_msg_count.setX(imageButton_right.getX()-15);
			textView_msg_count.setY(15);
			textView_msg_count.setText(count);
		}else{
			textView_msg_count.setVisibility(View.INVISIBLE);
		}
	}

	public void isEdit(boolean flag) {
		imageButton_right.setImageResource(R.drawable.icon_edit);
		imageButton_right.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
	}
}
