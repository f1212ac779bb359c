/*
 * Fills rows of a user-message list with a status icon, an avatar, the message content and its
 * creation time. getView reuses rows through a ViewHolder tag and picks the status icon from
 * statusImgs. It hands the avatar URL to JVolley with a default header image. It formats
 * create_time, given in seconds, as "yyyy-MM-dd HH:mm".
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.JVolley;
import com.jaldaren.R;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.entity.EntityUserMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdapterUserMsg extends AdapterBase<EntityUserMsg> {
	/**
	 * Indexed directly by status, so "0" to "4" map to icon_umsg1 to icon_umsg5.
	 */
	private static final int[] statusImgs = new int[] {
			R.drawable.icon_umsg1,
			R.drawable.icon_umsg2,
			R.drawable.icon_umsg3,
			R.drawable.icon_umsg4,
			R.drawable.icon_umsg5
	};
	
	private SimpleDateFormat simpleDateFormat;

	public AdapterUserMsg(Activity activity) {
		super(activity);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled one; later calls take the holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_user_msg, null);
			viewHolder.imageView_header = (CircularImage) convertView.findViewById(R.id.imageview_user_msg_header);
			viewHolder.imageView_status = (ImageView) convertView.findViewById(R.id.imageview_user_msg_status);
			viewHolder.textView_credit = (TextView) convertView.findViewById(R.id.textview_user_msg_credit);
			viewHolder.textView_date = (TextView) convertView.findViewById(R.id.textview_user_msg_date);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_user_msg_title);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		EntityUserMsg entityUserMsg = getItem(position);
		
		// Known statuses 0-4 map to their icon, anything else falls back to a default icon
		if(entityUserMsg.status.equals("3") || entityUserMsg.status.equals("1") || entityUserMsg.status.equals("2") || entityUserMsg.status.equals("0") || entityUserMsg.status.equals("4")){
			viewHolder.imageView_status.setImageResource(statusImgs[Integer.parseInt(entityUserMsg.status)]);
		}else{
			viewHolder.imageView_status.setImageResource(R.drawable.icon_umsg2);
		}
		// The same pic_header_default1 resource is given for both resource arguments.
		JVolley.getInstance(activity).LoadImage(entityUserMsg.avatar,
				viewHolder.imageView_header, R.drawable.pic_header_default1,
				R.drawable.pic_header_default1);
		
		viewHolder.textView_title.setText(entityUserMsg.content);
		
		// Seconds times 1000 gives the milliseconds Date expects; a non-numeric create_time throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(entityUserMsg.create_time)*1000);
		viewHolder.textView_date.setText(simpleDateFormat.format(date));
		
		return convertView;
	}

	private class ViewHolder {
		public CircularImage imageView_header;
		public ImageView imageView_status;
		public TextView textView_date, textView_credit, textView_title;
	}
}
