/*
 * Lists borrow and lend history records, recycling convertView with a ViewHolder and rebinding
 * every field on each call. Amounts go through Utils.setSeparate, and the creation time is
 * formatted as a year-month-day date. deal_type chooses between the in icon and the out icon.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntityBorrowLendHistory;
import com.jaldaren.utile.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdapterInviteHistory extends AdapterBase<EntityBorrowLendHistory>{

	/**
	 * Created once per adapter and reused for every row's date.
	 */
	private SimpleDateFormat df ;
	
	public AdapterInviteHistory(Activity activity) {
		super(activity);
		df = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_invite_history, null);
			viewHolder.imageView_status = (ImageView) convertView.findViewById(R.id.imageview_invite_history);
			viewHolder.textView_date = (TextView) convertView.findViewById(R.id.textview_invite_history_date);
			viewHolder.textView_money = (TextView) convertView.findViewById(R.id.textview_invite_history_money);
			viewHolder.textView_percent = (TextView) convertView.findViewById(R.id.textview_invite_history_percent);
			viewHolder.textView_time = (TextView) convertView.findViewById(R.id.textview_invite_history_time);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_invite_history_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EntityBorrowLendHistory entityBorrowLendHistory = getItem(position);
		viewHolder.textView_title.setText(entityBorrowLendHistory.name);
		Utils.setSeparate(viewHolder.textView_money, entityBorrowLendHistory.borrow_amount, "", false);
		Utils.setSeparate(viewHolder.textView_percent, entityBorrowLendHistory.rate, "", false);
		String time = entityBorrowLendHistory.repay_time;
		// Only the exact string "901" is replaced by 半; any other repay_time is shown as given.
		if(time.equals("901"))
			viewHolder.textView_time.setText("半");
		else
			viewHolder.textView_time.setText(time);
		// create_time is in seconds and is multiplied by 1000 to give the milliseconds Date
		// expects. A non-numeric or empty value makes Long.parseLong throw.
		Date date=new Date(Long.parseLong(entityBorrowLendHistory.create_time)*1000);
		viewHolder.textView_date.setText(df.format(date));
		String deal_type = entityBorrowLendHistory.deal_type;
		// "0" sets the in icon, while "1" hides the title and sets the out icon. Any other value
		// leaves the icon and the title as the row already had them.
		if("0".equals(deal_type)){
			viewHolder.imageView_status.setImageResource(R.drawable.icon_invite_in);
		}else if("1".equals(deal_type)){
			viewHolder.textView_title.setVisibility(View.GONE);
			viewHolder.imageView_status.setImageResource(R.drawable.icon_invite_out);
		}
		return convertView;
	}

	private class ViewHolder{
		public TextView textView_date;
		public TextView textView_title;
		public TextView textView_money;
		public TextView textView_percent;
		public TextView textView_time;
		public ImageView imageView_status;
	}

}
