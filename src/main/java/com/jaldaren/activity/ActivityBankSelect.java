/*
 * Lets the user pick a bank from a fixed list of fifteen and returns the choice to the caller.
 * Three parallel arrays hold the logo resource ids, codes and display names, and index i in each
 * describes the same bank, so they must keep the same order and length. initView turns each bank
 * into a map with "logo" and "name" keys for a SimpleAdapter. onItemClick uses the clicked
 * position to pick the code and name, returns them under "code" and "name" with result code 105,
 * and finishes.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityBankSelect extends ActivityBase implements
		AdapterView.OnItemClickListener {

	// 开户行logo
	private int[] bank_logo = new int[] { R.drawable.pic_bank1,
			R.drawable.pic_bank2, R.drawable.pic_bank3, R.drawable.pic_bank4,
			R.drawable.pic_bank5, R.drawable.pic_bank6, R.drawable.pic_bank7,
			R.drawable.pic_bank8, R.drawable.pic_bank9, R.drawable.pic_bank10,
			R.drawable.jtyh, R.drawable.gzyh, R.drawable.gfyh,
			R.drawable.msyh, R.drawable.xyyh };
	// 开户行代号
	private String[] bank_codes = new String[] { "ICBC", "CEB", "HXB", "CCB",
			"ABC", "PINGAN", "SPDB", "CMBCHINA", "BOC", "CITIC", "BOCO",
			"GZCB", "GDB", "CMBC", "CIB" };
	// 开户行
	private String[] bank_name = new String[] { "工商银行", "光大银行", "华夏银行", "建设银行",
			"农业银行", "平安银行", "浦发银行", "招商银行", "中国银行", "中信银行", "交通银行",
			"广州银行", "广发银行", "民生银行", "兴业银行" };
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_bank_select);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("选择开户行");
		titleView.isBack(true);
		ListView listView = (ListView) findViewById(R.id.listview_bank_select);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The bound comes from bank_codes while the loop also indexes bank_name and bank_logo. A
		// shorter names or logos array would throw here.
		for (int i = 0; i < bank_codes.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("name", bank_name[i]);
			item.put("logo", bank_logo[i]);
			list.add(item);
		}
		// "logo" binds to the image view and "name" to the text view. SimpleAdapter treats an
		// Integer bound to an ImageView as a drawable resource id.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
				R.layout.row_bank_select, new String[] { "logo", "name" },
				new int[] { R.id.imageview_bank_select,
						R.id.textview_bank_select });
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list holds no headers and was built in array order, so position maps straight to the
		// array index. For example, position 3 gives "CCB".
		String selectedCode = bank_codes[position];
		String selectedName = bank_name[position];
		Bundle bundle = new Bundle();
		bundle.putString("code", selectedCode);
		bundle.putString("name", selectedName);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Callers that used startActivityForResult read the code and name extras when they get
		// result code 105.
		setResult(105, intent);
		finish();
	}

}
