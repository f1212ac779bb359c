/*
 * Lists FAQ entries as numbered questions, recycling convertView with a ViewHolder.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntityIntroduction;

public class AdapterFAQ extends AdapterBase<EntityIntroduction>{

	public AdapterFAQ(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_faq, null);
			viewHolder.textView_asked = (TextView) convertView.findViewById(R.id.textview_faq_asked);
			viewHolder.textView_questions = (TextView) convertView.findViewById(R.id.textview_faq_questions);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EntityIntroduction entityIntroduction = getItem(position);
		// Numbers start at 1 from the zero-based position, so position 0 with title "X" shows
		// "1、X". The numbering follows list order, not any field of the entity.
		viewHolder.textView_asked.setText((position+1)+"、"+entityIntroduction.title);
		return convertView;
	}

	/**
	 * Kept as the row's tag, so the lookups run only when a row is first inflated.
	 */
	private class ViewHolder{
		public TextView textView_asked;
		public TextView textView_questions;
	}
	
}
