/*
 * Binds bank-card entries to list rows, each showing a masked card number, a bank name and a bank
 * logo. The constructor turns three parallel arrays into two maps keyed by bank code, and getView
 * looks each row's bank_code up in both maps. A row whose bank_code is null or empty is drawn as
 * an add-card entry with the add icon.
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
import com.jaldaren.entity.EntityBankCard;

import java.util.HashMap;

public class AdapterMyBankCard extends AdapterBase<EntityBankCard>  {

	/** 银行标识（icbc，boc，ccb）和银行名称上对应，银行logo地址和银行名称对应 */
	private int[] bank_logo = new int[] { R.drawable.pic_bank1, R.drawable.pic_bank2, R.drawable.pic_bank3, R.drawable.pic_bank4, R.drawable.pic_bank5, R.drawable.pic_bank6, R.drawable.pic_bank7, R.drawable.pic_bank8,
			R.drawable.pic_bank9, R.drawable.pic_bank10, R.drawable.jtyh, R.drawable.gzyh, R.drawable.gfyh,R.drawable.msyh,R.drawable.xyyh };
	/**
	 * Index i in bank_code, bank_name and bank_logo describes the same bank, so any entry added to
	 * one array must go at the same index in the other two.
	 */
	private String[] bank_code = new String[] { "ICBC", "CEB", "HXB", "CCB", "ABC", "PINGAN", "SPDB", "CMBCHINA", "BOC", "CITIC", "BOCO", "GZCB", "GDB", "CMBC", "CIB" };
	private String[] bank_name = new String[] { "工商银行", "光大银行", "华夏银行", "建设银行", "农业银行", "平安银行", "浦发银行", "招商银行", "中国银行", "中信银行", "交通银行", "广州银行", "广发银行", "民生银行", "兴业银行" };

	private HashMap<String, String> map_bank_name = new HashMap<String, String>();
	private HashMap<String, Integer> map_bank_logo = new HashMap<String, Integer>();

	public AdapterMyBankCard(Activity activity) {
		super(activity);
		// The loop is bounded by bank_code.length, so bank_name and bank_logo must be at least as
		// long. Later lookups match codes exactly and are case-sensitive.
		for (int i = 0; i < bank_code.length; i++) {
			map_bank_name.put(bank_code[i], bank_name[i]);
			map_bank_logo.put(bank_code[i], bank_logo[i]);
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(activity, R.layout.row_bank_card, null);

			viewHolder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageview_bank_card_icon);

			viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textview_bank_card_name);

			viewHolder.textView_num = (TextView) convertView.findViewById(R.id.textview_bank_card_num);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder in its tag, so child views are looked
			// up only once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final EntityBankCard entityBankCard = getItem(position);

		/** 银行帐号 */
		String number = entityBankCard.card_no;
		if (number != null && !number.equals("")) {
			// Keeps everything but the last 11 characters, then seven asterisks, then the last two
			// characters. A 19-digit number gives its first 8 digits, seven asterisks and its
			// final 2 digits, 17 characters in all. The number must have at least 11 characters
			// for the first substring to be valid.
			number = number.substring(0, number.length() - 11) + "*******" + number.substring(number.length() - 2);
			viewHolder.textView_num.setText(number);
			viewHolder.textView_num.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textView_num.setText("");
			viewHolder.textView_num.setVisibility(View.GONE);
		}

		/** 银行名称 */
		String code = entityBankCard.bank_code;
		if (code != null && !code.equals(""))
			viewHolder.textView_name.setText(map_bank_name.get(code));
		else {
			viewHolder.textView_name.setText("添加银行卡");
		}

		/** 银行logo */
		String bank_code = entityBankCard.bank_code;
		// Uses the same key as the name lookup above. The logo map holds a drawable id for each of
		// the fifteen codes.
		if (bank_code != null && !bank_code.equals(""))
			viewHolder.imageView_icon.setImageResource(map_bank_logo.get(bank_code));
		else {
			viewHolder.imageView_icon.setImageResource(R.drawable.icon_add_1);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView_icon;
		public TextView textView_name;
		public TextView textView_num;
	}
}
