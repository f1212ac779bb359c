/*
 * Lists deal-history records as rows with a date, title, type icon, status icon and a signed,
 * colored amount. setObjsNotNotify stores the records, flags the first record of each calendar day
 * as a group header, then notifies the list. getView fills a recycled or newly inflated row
 * through a ViewHolder. Both methods read log_time as seconds since the epoch and share one
 * formatter, so day boundaries follow the device's default time zone.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntityDealHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdapterTradeRecord extends AdapterBase<EntityDealHistory> {
	/**
	 * Indexed by type_id minus one, so ids 1 to 10 map to icons 1 to 10; an id outside that range
	 * throws ArrayIndexOutOfBoundsException in getView.
	 */
	private static final int[] typeImgs = new int[] {
			R.drawable.icon_trade_type1,
			R.drawable.icon_trade_type2,
			R.drawable.icon_trade_type3,
			R.drawable.icon_trade_type4,
			R.drawable.icon_trade_type5,
			R.drawable.icon_trade_type6,
			R.drawable.icon_trade_type7,
			R.drawable.icon_trade_type8,
			R.drawable.icon_trade_type9,
			R.drawable.icon_trade_type10
	};
	/**
	 * Indexed by status itself: "0" shows icon_trade_status4, "1" to "3" show status icons 1 to 3,
	 * and any other value throws.
	 */
	private static final int[] statusImgs = new int[] {
			R.drawable.icon_trade_status4,
			R.drawable.icon_trade_status1,
			R.drawable.icon_trade_status2,
			R.drawable.icon_trade_status3
	};
	private SimpleDateFormat simpleDateFormat;

	public AdapterTradeRecord(Activity activity) {
		super(activity);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	@Override
	public void setObjsNotNotify(ArrayList<EntityDealHistory> objs) {
		super.setObjsNotNotify(objs);
		
		// Mark the first record of each day as a group header
		String day = "";
		String tempDay;
		// Each record is compared only with the day of the last header, so grouping relies on
		// records arriving in time order; flags are only ever set to true here, never cleared.
		for(int i=0; i<getObjs().size(); i++){
			// Seconds times 1000 gives milliseconds, e.g. "90" becomes 90000; a non-numeric or
			// null log_time throws NumberFormatException.
			tempDay = simpleDateFormat.format(new Date(Long.parseLong(getObjs().get(i).log_time)*1000));
			// Cutting at the last space reduces the "yyyy-MM-dd HH:mm" output to its "yyyy-MM-dd"
			// part, so records from the same day compare equal.
			tempDay = tempDay.substring(0, tempDay.lastIndexOf(" "));
			if(!day.equals(tempDay)){
				day = tempDay;
				getObjs().get(i).isGroupHeader = true;
			}
				
		}
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled one; the holder is stored as the tag so
		// reused rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_trade_record_1, null);
			viewHolder.imageView_status = (ImageView) convertView.findViewById(R.id.imageview_trade_record_status);
			viewHolder.imageView_type = (ImageView) convertView.findViewById(R.id.imageview_trade_record_type);
			viewHolder.textView_date = (TextView) convertView.findViewById(R.id.textview_trade_record_date);
			viewHolder.textView_money = (TextView) convertView.findViewById(R.id.textview_trade_record_money);
			viewHolder.textView_msg = (TextView) convertView.findViewById(R.id.textview_trade_record_msg);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EntityDealHistory entityDealHistory = getItem(position);
		Date date = new Date(Long.parseLong(entityDealHistory.log_time)*1000);
		viewHolder.textView_date.setText(simpleDateFormat.format(date));
		viewHolder.textView_msg.setText(entityDealHistory.log_title);
		// Ids 10, 9 and 1 are set directly; every other id falls back to typeImgs[id - 1], e.g. id
		// 4 shows icon_trade_type4.
		if(Integer.parseInt(entityDealHistory.type_id)==10){
			viewHolder.imageView_type.setImageResource(R.drawable.icon_trade_type10);
		}else if(Integer.parseInt(entityDealHistory.type_id)==9){
			viewHolder.imageView_type.setImageResource(R.drawable.icon_trade_type9);
		}else if(Integer.parseInt(entityDealHistory.type_id)==1){
			viewHolder.imageView_type.setImageResource(R.drawable.icon_trade_type1);
		}else{
			viewHolder.imageView_type.setImageResource(typeImgs[Integer.parseInt(entityDealHistory.type_id) - 1]);
		}
		viewHolder.imageView_status.setImageResource(statusImgs[Integer.parseInt(entityDealHistory.status)]);
		// Types "2", "3" and "10" are shown with a minus sign in red; every other type gets a plus
		// sign in tx_green.
		if("2".equals(entityDealHistory.type_id) || "3".equals(entityDealHistory.type_id) || "10".equals(entityDealHistory.type_id)){
			viewHolder.textView_money.setText("-" + entityDealHistory.money);
			viewHolder.textView_money.setTextColor(Color.RED);
		}else{
			viewHolder.textView_money.setText("+" + entityDealHistory.money);
			viewHolder.textView_money.setTextColor(activity.getResources().getColor(R.color.tx_green));
		}
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView_type, imageView_status;
		public TextView textView_date, textView_money, textView_msg;
	}
}
