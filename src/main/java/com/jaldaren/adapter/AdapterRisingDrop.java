/*
 * Binds ranking entries to list rows with an avatar, a username and an amount in yuan. When an
 * entry carries poor_money, the row shows that change with a sign chosen by credit_status;
 * otherwise it shows the full credit_money.
 */
package com.jaldaren.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.JVolley;
import com.jaldaren.R;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.entity.EntityRank;

public class AdapterRisingDrop extends AdapterBase<EntityRank> {

	public AdapterRisingDrop(Activity activity) {
		super(activity);
	}
	/**
	 * Set only by the two-argument constructor; the one-argument constructor leaves it null.
	 */
	private String credit_status;
 
	public AdapterRisingDrop(Activity activity, String credit_status) {
		super(activity);
		this.credit_status = credit_status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_rising_drop_list, null);

			viewHolder.circularImage_header = (CircularImage) convertView.findViewById(R.id.imageview_rising_drop_list);
			viewHolder.textView_limit = (TextView) convertView.findViewById(R.id.textview_rising_drop_list_limit);
			viewHolder.textView_uname = (TextView) convertView.findViewById(R.id.textview_rising_drop_list_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EntityRank entityRank = getItem(position);

		String imgUrl = entityRank.avatar;
		// The same default avatar drawable is passed for both fallback arguments of the image
		// load.
		JVolley.getInstance(activity).LoadImage(imgUrl, viewHolder.circularImage_header, R.drawable.pic_header_default1, R.drawable.pic_header_default1);
		viewHolder.textView_uname.setText(entityRank.username);
		if(entityRank.poor_money==null||entityRank.poor_money.equals("")){
		viewHolder.textView_limit.setText(entityRank.credit_money +"元");
		}else{
			// credit_status "2" prefixes a plus and "1" a minus, so poor_money "500" becomes
			// "+500元" or "-500元". Any other value sets no text. This branch calls equals on
			// credit_status, so adapters whose entries carry poor_money need the two-argument
			// constructor.
			if(credit_status.equals("2")){ 
				viewHolder.textView_limit.setText("+"+entityRank.poor_money+"元");
			}else if(credit_status.equals("1")){
				viewHolder.textView_limit.setText("-"+entityRank.poor_money+"元");
				
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public CircularImage circularImage_header;
		public TextView textView_uname;
		public TextView textView_limit;
	}
}
