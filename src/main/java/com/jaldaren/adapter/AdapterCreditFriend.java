/*
 * Lists friends by name and phone, recycling convertView with a ViewHolder that caches the two
 * text views.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntitySortModel;

public class AdapterCreditFriend extends AdapterBase<EntitySortModel>{

	public AdapterCreditFriend(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_credit_friend, null);
			viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textview_credit_friend_name);
			viewHolder.textView_phone = (TextView) convertView.findViewById(R.id.textview_credit_friend_phone);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding happens after the recycle branch, so new and reused rows both show the current
		// position's name and phone.
		EntitySortModel entityFriend = getItem(position);
		viewHolder.textView_name.setText(entityFriend.name);
		viewHolder.textView_phone.setText(entityFriend.phone);
		return convertView;
	}

	/**
	 * Stored as the row's tag, so findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		public TextView textView_name;
		public TextView textView_phone;
	}
	
}
