/*
 * Lists the user's bank cards under an add-card footer row that opens ActivityIncharge. loadData
 * fetches the cards with the stored token. setData fills the adapter and drops the footer once at
 * least one card exists. Every activity result reloads, so returning from ActivityIncharge
 * refreshes the list.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterMyBankCard;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityBankCard;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * 我的银行卡
 */
public class ActivityMyBankCard extends ActivityBase implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AdapterMyBankCard adapterMyBankCard;
	private View footerView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_bank_card);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("我的银行卡");
		titleView.isBack(true);
		listView = (ListView) findViewById(R.id.listview_my_bank_card);
		adapterMyBankCard = new AdapterMyBankCard(getActivity());
		// The footer is added before setAdapter, the order that older ListView versions require.
		listView.addFooterView(getFooter(), null, true);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapterMyBankCard);

		loadData();
		// The dialog opens after the request is sent; both callbacks dismiss it.
		showProgressDialog();
	}

	/**
	 * Get the data
	 */
	private void loadData() {
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).MyBankCard(token, getTAG(), new OnResponse<ArrayList<EntityBankCard>>() {

			@Override
			public void responseOk(ArrayList<EntityBankCard> temp, int total) {
				setData(temp);
				dismissProgressDialog();
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * set date to ListView
	 */
	private void setData(ArrayList<EntityBankCard> temp) {
		// An empty list changes nothing, so with no cards only the add-card footer shows.
		if (temp.size() != 0) {
			adapterMyBankCard.setObjs(temp);
			listView.removeFooterView(footerView);
		}

	}

	/**
	 * list view footer
	 * 
	 * @return
	 */
	private View getFooter() {
		// The reference is kept so that setData can remove this footer later.
		footerView = LinearLayout.inflate(getActivity(), R.layout.row_footer_add_card, null);
		LinearLayout linearLayout_add_card = (LinearLayout) footerView.findViewById(R.id.linearlayout_footer_add_card);
		linearLayout_add_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ActivityIncharge.class);
			}
		});
		return footerView;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any request or result code.
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's card; the add-card footer, past the rows, has its own listener.
		if (position < adapterMyBankCard.getCount() && adapterMyBankCard.getItem(position).getCard_no().equals("")) {
			// Request code 1; onActivityResult ignores the code and reloads the list.
			startActivityForResult(ActivityIncharge.class, 1);
		}
	}
}
