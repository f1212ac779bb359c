/*
 * Lists the user's awards with a date, a type label, an amount and a claim button. Tapping an
 * unclaimed award's button sends a Reward request through JApi with the user's token, the award id
 * and the tag set by setTag. On success a toast is shown and the ActivityMyAward given to
 * setActivityMyAward is asked to reload. On failure, showErrorMsg maps the returned code to a
 * message.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityMyAward;
import com.jaldaren.entity.EntityAward;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdapterMyAward extends AdapterBase<EntityAward>{
	private SimpleDateFormat simpleDateFormat;
	private ActivityMyAward activityMyAward;
	private String tag = "";
	/**
	 * Indexed by the numeric award_type, so only types 1 and 2 have a label, and values outside 0
	 * to 4 throw when a row is bound.
	 */
	private String[] award_type = {
			"",
			"推广奖励",
			"抽奖        ",
			"",
			""
	};
	
	public AdapterMyAward(Activity activity) {
		super(activity);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public void setActivityMyAward(ActivityMyAward activityMyAward) {
		this.activityMyAward = activityMyAward;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_my_award, null);
			viewHolder.textView_date = (TextView) convertView.findViewById(R.id.textview_my_award_data);
			viewHolder.textView_money = (TextView) convertView.findViewById(R.id.textview_my_award_money);
			viewHolder.textView_tag = (TextView) convertView.findViewById(R.id.textview_my_award_tag);
			viewHolder.button = (Button) convertView.findViewById(R.id.button_my_award);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final EntityAward entityAward = getItem(position);
		
		
		// paitime is a count of seconds, multiplied by 1000 into milliseconds for Date.
		Date date = new Date(Long.parseLong(entityAward.paitime)*1000);
		viewHolder.textView_date.setText(simpleDateFormat.format(date));
		viewHolder.textView_tag.setText(award_type[Integer.parseInt(entityAward.award_type)]);
		viewHolder.textView_money.setText(entityAward.money);
		// Only status "0" leaves the button enabled as unclaimed; any other status disables it.
		boolean enabled = "0".equals(entityAward.status);
		viewHolder.button.setEnabled(enabled);
		viewHolder.button.setText(enabled?"未领奖":"已领奖");
		// A new listener is set on every bind, so a recycled button acts on the entity for its
		// current position.
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String token = Utils.getEntityUserInfo(activity).token;
				JApi.getInstance(activity).Reward(token, entityAward.id, tag, new OnResponse<String>() {
					
					@Override
					public void responseOk(String string, int total) {
						Toast.makeText(activity, "领取成功", Toast.LENGTH_SHORT).show();
						// setActivityMyAward must have been called before the first successful
						// claim, since this line dereferences that field.
						activityMyAward.loadData();
					}
					
					@Override
					public void responseFail(String second) {
						showErrorMsg(second);
					}
				});
			}
		});
		
		return convertView;
	}
	
	public void showErrorMsg(String code){
		String msg = Utils.getErrorMsg(activity, code);
		if(msg==null)
			msg = "访问失败，请重试";
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	private class ViewHolder{
		public TextView textView_date;
		public TextView textView_money;
		public TextView textView_tag;
		public Button button;
	}
}
