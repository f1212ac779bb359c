/*
 * Binds repayment records to list rows: a title, a formatted amount, a creation date, a repayment
 * date and a status label. setStatus stores one screen-level status that getView reads for every
 * row, so it should be set before the list is drawn. The value "4" shows the arrow and hides the
 * per-row status label.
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
import com.jaldaren.entity.EntityRepayInfo;
import com.jaldaren.utile.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdapterRefundHistory extends AdapterBase<EntityRepayInfo> {

	private String status = "";
	/**
	 * Formats to the minute in the device's default time zone. One instance is shared by all rows
	 * of this adapter.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public AdapterRefundHistory(Activity activity) {
		super(activity);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_refund_history_1, null);

			viewHolder.textView_date = (TextView) convertView.findViewById(R.id.textview_refund_history_date);

			viewHolder.textView_money = (TextView) convertView.findViewById(R.id.textview_refund_history_money);

			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textview_refund_history_title);

			viewHolder.imageView_arrow = (ImageView) convertView.findViewById(R.id.imageview_refund_history_arrow);

			viewHolder.tvRepayTime = (TextView) convertView.findViewById(R.id.textview_refund_history_repay_time);

			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.textview_refund_history_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final EntityRepayInfo entityRepayInfo = getItem(position);
		// Only the "4" case changes visibility. For any other value, the arrow and status label
		// keep whatever visibility they already have.
		if ("4".equals(status)) {
			viewHolder.imageView_arrow.setVisibility(View.VISIBLE);
			viewHolder.tvStatus.setVisibility(View.GONE);
		}

		/** 标题 */
		String title = entityRepayInfo.name;
		viewHolder.textView_title.setText(title);

		/** 金额 */
		String money = entityRepayInfo.borrow_amount;
		Utils.setSeparate(viewHolder.textView_money, money, "", false);

		// create_time and repay_time hold seconds since the epoch as decimal strings. Multiplying
		// by 1000 gives the milliseconds Date expects, e.g. "1500000000" becomes 1500000000000. A
		// null or non-numeric value makes parseLong throw NumberFormatException.
		long time = Long.parseLong(entityRepayInfo.create_time) * 1000;
		Date date = new Date(time);
		long time2 = Long.parseLong(entityRepayInfo.repay_time) * 1000;
		Date date2 = new Date(time2);
		/** 日期 */
		String dateString = simpleDateFormat.format(date);
		viewHolder.textView_date.setText(dateString);

		/** 还款日期 */
		dateString = simpleDateFormat.format(date2);
		viewHolder.tvRepayTime.setText(dateString);

		String recordStatus = entityRepayInfo.status;
		// Status codes map to labels: "2" is awaiting disbursement, "4" is not yet repaid and "5"
		// is repaid. Any other code sets no text.
		if (recordStatus.equals("2")) {
			viewHolder.tvStatus.setText("待放款");
		} else if (recordStatus.equals("4")) {
			viewHolder.tvStatus.setText("未还款");
		} else if (recordStatus.equals("5")) {
			viewHolder.tvStatus.setText("已还款");
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView textView_date;
		public TextView textView_money;
		public TextView textView_title;
		public TextView tvStatus;
		public TextView tvRepayTime;
		public ImageView imageView_arrow;
	}
}
