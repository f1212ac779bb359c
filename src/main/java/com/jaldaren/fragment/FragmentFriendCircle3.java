/*
 * Lists the phone's contacts that the server does not report as imported, and lets the user search
 * them, tick some and import the ticked ones. initView sets up the list and starts a pull-down
 * refresh right away; the refresh calls loadData. loadData reads the contacts, asks the server for
 * the imported phones, keeps the rest in originalData and passes them through the current search
 * text into the adapter. Rows can be ticked only after onEdit and before onFinish. Submit hands
 * originalData to ActivityImportDirectory.importChecked and refreshes again on success.
 */
package com.jaldaren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityImportDirectory;
import com.jaldaren.adapter.AdapterSortDirectory;
import com.jaldaren.custom.SideBar;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntitySortModel;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * Friend circle, page 0: the phone's contacts not imported yet, grouped by letter and
 * searchable by name or number. Between edit and done a tap chooses a row; submit imports the
 * chosen ones.
 */
public class FragmentFriendCircle3 extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, TextWatcher {

	private EditText editText_search;
	private PullToRefreshListView pullToRefreshListView;
	private AdapterSortDirectory adapterSortDirectory;
	// The contacts not imported yet, sorted; the search filters from it.
	private ArrayList<EntitySortModel> originalData = new ArrayList<EntitySortModel>();
	/**
	 * While true, a tap on a row toggles its tick.
	 */
	private boolean isEdit = false;

	@Override
	public void initView() {
		setContentView(R.layout.fragment_friend_circle3);
		editText_search = (EditText) contentView.findViewById(R.id.edittext_friend_circle1_search);
		editText_search.addTextChangedListener(this);
		contentView.findViewById(R.id.button_friend_circle1_submit).setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pulltorefresh_friend_circle1);
		// Only pull-down is used: loadData fetches the whole list at once, so there is nothing to
		// load by pulling up.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		ListView listView = pullToRefreshListView.getRefreshableView();
		// The 25 dp right padding is converted to pixels for the screen's density.
		listView.setPadding(0, 0, Utils.dip2px(getActivity(), 25), 0);
		listView.setSelector(R.drawable.list_select);
		listView.setDivider(new ColorDrawable());
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The adapter starts empty; searchInList later gives it the filtered rows, so its items
		// are the search result, not originalData.
		adapterSortDirectory = new AdapterSortDirectory(getActivity(), new ArrayList<EntitySortModel>());
		listView.setAdapter(adapterSortDirectory);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {
					// position indexes the adapter directly, because the ListView has no headers.
					// isCheck is set on the same EntitySortModel object that originalData holds,
					// and submit reads originalData.
					adapterSortDirectory.getItem(position).isCheck = !adapterSortDirectory.getItem(position).isCheck;
					adapterSortDirectory.notifyDataSetChanged();
				}
			}
		});
		ActivityImportDirectory.bindSideBar((SideBar) contentView.findViewById(R.id.sidebar_friend_circle1),
				(TextView) contentView.findViewById(R.id.textview_friend_circle1_show), listView, adapterSortDirectory);

		// Starts a refresh without the user pulling, so the list fills when the page opens;
		// onPullDownToRefresh below loads the data.
		pullToRefreshListView.doPullRefreshing(true, 0);
	}

	/**
	 * Reads the contacts and leaves out the phones of friends and of contacts imported before.
	 */
	private void loadData() {
		// Contacts are read on the calling thread before the request; the final local keeps them
		// for the reply callback.
		final ArrayList<EntitySortModel> contacts = ActivityImportDirectory.readContacts(getActivity());
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).getImportedPhones(token, getTAG(), new OnResponse<ArrayList<String>>() {
			@Override
			public void responseOk(ArrayList<String> temp, int total) {
				// Rebuilt from this read of the contacts. For example, contacts A, B and C, with
				// B's phone in the reply, leave A and C.
				originalData = new ArrayList<EntitySortModel>();
				for (EntitySortModel contact : contacts) {
					// An exact string match on the phone, so one number written in two ways counts
					// as two different phones.
					if (!temp.contains(contact.phone)) {
						originalData.add(contact);
					}
				}
				// Reapplies whatever is in the search box, so a refresh made while searching still
				// shows only the matches.
				searchInList(editText_search.getText().toString());
				// Ended on both success and failure.
				pullToRefreshListView.onPullDownRefreshComplete();
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	private void searchInList(String input) {
		ArrayList<EntitySortModel> temp = new ArrayList<EntitySortModel>();
		for (EntitySortModel contact : originalData) {
			// This is a case-sensitive substring match. An empty input matches every contact, so
			// clearing the search shows the full list again.
			if (contact.name.contains(input) || contact.phone.contains(input)) {
				temp.add(contact);
			}
		}
		adapterSortDirectory.updateListView(temp);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_friend_circle1_submit) {
			// The dialog is shown only when importChecked returns true, and both callbacks dismiss
			// it.
			boolean sent = ActivityImportDirectory.importChecked(getActivity(), originalData, getTAG(), new OnResponse<String>() {
				@Override
				public void responseOk(String temp, int total) {
					dismissProgressDialog();
					Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
					// Reloads the list from the server after the import.
					pullToRefreshListView.doPullRefreshing(true, 0);
					// The friend lists and rankings reload too.
					getActivity().sendBroadcast(new Intent("TZEDSUCESS"));
				}

				@Override
				public void responseFail(String msg) {
					showErrorMsg(msg);
					dismissProgressDialog();
				}
			});
			if (sent) {
				showProgressDialog();
			}
		}
	}

	@Override
	public void onEdit() {
		isEdit = true;
	}

	@Override
	public void onFinish() {
		// Taps stop toggling; ticks already made are kept.
		isEdit = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke filters originalData afresh rather than the previous result, so deleting
		// characters widens the list again.
		searchInList(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
