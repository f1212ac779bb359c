/*
 * Shows the title of each loan offer entry in a single-text row, reusing convertView and its
 * ViewHolder so that only the text is rebound.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntityGetLoanOfferText;

public class AdapterBorrowSpinner extends AdapterBase<EntityGetLoanOfferText>{

	public AdapterBorrowSpinner(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityGetLoanOfferText item = getItem(position);
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.row_pop_list_text, null);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_row_list);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, not only at creation, so a recycled row never keeps the previous
		// entry's title.
		viewHolder.textView_title.setText(item.title);
		return convertView;
	}

	private class ViewHolder{
		public TextView textView_title;
	}
	
}
