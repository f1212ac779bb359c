/*
 * Shows the user's friends in a pull-to-refresh list sorted by the first letter of each name's
 * spelling, with a letter side bar for jumping, a name search box and an edit mode for batch
 * credit changes. A pull-down refresh runs loadData, which keeps the server list in originalData
 * and passes it, filtered by the current search text or not, through sortData to the adapter. In
 * edit mode a row's amount button opens a popup where one of six fixed amounts is picked; each
 * confirm queues a mobile/amount pair in data and updates the row at once, and onFinish uploads
 * the queue in one request. The data queue is created only by onEdit, onFinish and onCancle, so
 * onEdit must run before any confirm or finish.
 */
package com.jaldaren.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.ListRefreshReceiver;
import com.jaldaren.R;
import com.jaldaren.activity.ActivityFriendCredit;
import com.jaldaren.activity.ActivityMyCredit;
import com.jaldaren.adapter.AdapterSortFriend;
import com.jaldaren.custom.SideBar;
import com.jaldaren.custom.pulltorefresh.PullToRefreshBase;
import com.jaldaren.custom.pulltorefresh.PullToRefreshListView;
import com.jaldaren.entity.EntityFriend;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.CharacterParser;
import com.jaldaren.utile.PinyinComparatorFriend;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 内容摘要: 列表
 */
@SuppressLint("DefaultLocale")
public class FragmentFriendCircle2 extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, TextWatcher,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	@Override
	public void initView() {

		setContentView(R.layout.fragment_friend_circle2);

		editText_search = (EditText) contentView
				.findViewById(R.id.edittext_friend_circle2_search);
		editText_search.addTextChangedListener(this);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pulltorefresh_friend_circle2);

		intentFilter = new IntentFilter();
		// The receiver is given the list and listens for the same action that uploadAdjust
		// broadcasts, so a successful batch upload also reaches this fragment's own receiver.
		listRefreshReceiver = new ListRefreshReceiver(pullToRefreshListView);
		intentFilter.addAction("TZEDSUCESS");
		context.registerReceiver(listRefreshReceiver, intentFilter);

		((LinearLayout) contentView
				.findViewById(R.id.linearlayout_friend_circle2_mydetail)).setOnClickListener(this);
		sideBar = (SideBar) contentView.findViewById(R.id.sidebar_friend_circle2);
		sideBar.setTextView((TextView) contentView
				.findViewById(R.id.textview_friend_circle2_show));
		// Only pull-down refresh is used; it reaches loadData through onPullDownToRefresh, while
		// pull-up loading stays off.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullRefreshEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setPadding(0, 0, Utils.dip2px(getActivity(), 25), 0);
		adapterSortFriend = new AdapterSortFriend(getActivity());
		listView.setSelector(R.drawable.list_select);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable());
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapterSortFriend);
		listView.setOnItemClickListener(this);
		listView.setBackgroundResource(0);
		listView.setLongClickable(true);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);

		// The adapter must tag the clicked view with its EntityFriend and tag it under
		// R.id.friend_money with the row position, or these casts fail.
		adapterSortFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EntityFriend entityFriend = (EntityFriend) v.getTag();
				final int position = (Integer) v.getTag(R.id.friend_money);
				showAdjustAmount(entityFriend, position);
			}
		});
		characterParser = new CharacterParser();
		pinyinComparatorFriend = new PinyinComparatorFriend();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapterSortFriend.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no friend starts with the touched letter,
				// and the list then stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// Starts a refresh as soon as the view is built, so the list fills without a user pull.
		pullToRefreshListView.doPullRefreshing(true, 0);
	}

	private SideBar sideBar;
	private EditText editText_search;
	private PullToRefreshListView pullToRefreshListView;
	private AdapterSortFriend adapterSortFriend;
	private CharacterParser characterParser;
	private PinyinComparatorFriend pinyinComparatorFriend;
	private ListRefreshReceiver listRefreshReceiver;
	private IntentFilter intentFilter;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		context.unregisterReceiver(listRefreshReceiver);
	}

	private void loadData() {
		String token = Utils.getEntityUserInfo(getActivity()).token;

		JApi.getInstance(getActivity()).getCreditFriend(token, getTAG(),
				new OnResponse<ArrayList<EntityFriend>>() {
					@Override
					public void responseOk(ArrayList<EntityFriend> temp, int total) {
						// The unfiltered list is kept so later searches filter from all friends;
						// sortData sorts it in place, so it ends up sorted too.
						originalData = temp;
						String search = editText_search.getText().toString();
						// A refresh reapplies any text already in the search box, so reloading
						// does not drop the filter.
						if (!"".equals(search)) {
							searchInList(search);
						} else {
							sortData(temp);
						}
						// Called on both success and failure so the refresh header always stops.
						pullToRefreshListView.onPullDownRefreshComplete();
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						pullToRefreshListView.onPullDownRefreshComplete();
					}
				});
	}

	/**
	 * 调整金额
	 */
	private void uploadAdjust() {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;

		// Sends every pair queued by confirms since onEdit in a single request.
		JApi.getInstance(getActivity()).upBatchCreditMoney(token, data, getTAG(),
				new OnResponse<String>() {
					@Override
					public void responseOk(String temp, int total) {
						dismissProgressDialog();
						Toast.makeText(getActivity(), "批量调整授信成功",
								Toast.LENGTH_SHORT).show();
						// Reloads the list so it shows the server's amounts instead of the locally
						// edited ones.
						pullToRefreshListView.doPullRefreshing(true, 0);
						getActivity().sendBroadcast(new Intent("TZEDSUCESS"));
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	/**
	 * 删除好友
	 *
	 * @param friendMobile
	 */
	private void delFriend(String friendMobile) {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;

		JApi.getInstance(getActivity()).DelFriend(token, friendMobile, getTAG(),
				new OnResponse<String>() {
					@Override
					public void responseOk(String temp, int total) {
						dismissProgressDialog();
						pullToRefreshListView.doPullRefreshing(true, 0);
					}

					@Override
					public void responseFail(String msg) {
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	// 授信批量调整提交数据源
	private ArrayList<HashMap<String, String>> data;

	/**
	 * Each confirm appends a new entry, so a friend confirmed twice before finishing appears twice
	 * in the queue.
	 */
	private void addAdjust(String mobile, String money) {
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("friendMobile",mobile);
        map.put("creditMoney", money);
		data.add(map);
	}

	/**
	 * Holds the amount last picked in the popup; dotSelect overwrites it on every open, so a
	 * confirm never submits a stale choice.
	 */
	private String adjustMoney = "0";

	private PopupWindow popupWindow_adjust_amount;
	private TextView textView_adjust_money;
	private Button button_sure;
	private TextView textView_uname;
	private TextView textView_surplus_money;
	/**
	 * Filled once when the popup is first built; index i in dots, numbers and adjustMoneies always
	 * refers to the same amount.
	 */
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	private ArrayList<TextView> numbers = new ArrayList<TextView>();
	/**
	 * The six amounts in dot order; dotSelect reads this array by dot index, so the layout may
	 * hold at most six dots.
	 */
	private String[] adjustMoneies = { "0", "1000", "5000", "10000", "30000",
			"50000" };

	private void showAdjustAmount(final EntityFriend entityFriend, final int position) {

		// The popup and its dot listeners are built only once and reused on later opens.
		if (popupWindow_adjust_amount == null) {
			View view = LinearLayout.inflate(
					getActivity(), R.layout.pop_adjust_amount, null);

			textView_adjust_money = (TextView) view
					.findViewById(R.id.textview_adjust_amount_money);
			textView_uname = (TextView) view
					.findViewById(R.id.textview_adjust_amount_uname);
			button_sure = (Button) view
					.findViewById(R.id.button_adjust_amount_submit);
			textView_surplus_money = (TextView) view
					.findViewById(R.id.textview_adjust_amount_surplus_money);
			LinearLayout linearLayout_dot = (LinearLayout) view
					.findViewById(R.id.linearlayout_adjust_amount_number_dot);
			LinearLayout linearLayout_number_up = (LinearLayout) view
					.findViewById(R.id.linearlayout_adjust_amount_number_up);
			LinearLayout linearLayout_number_down = (LinearLayout) view
					.findViewById(R.id.linearlayout_adjust_amount_number_down);
			for (int i = 0; i < linearLayout_dot.getChildCount(); i++) {
				final int j = i;
				dots.add((ImageView) linearLayout_dot.getChildAt(i));
				dots.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dotSelect(j);
					}
				});
			}
			// Number labels alternate between the two rows by index: even indexes come from the
			// lower row, odd ones from the upper row, each at the same child index (0 from the
			// lower row, 1 from the upper, 2 from the lower), so both rows need as many children
			// as the upper row.
			for (int i = 0; i < linearLayout_number_up.getChildCount(); i++) {
				if (i % 2 == 0) {
					numbers.add((TextView) linearLayout_number_down
							.getChildAt(i));
				} else {
					numbers.add((TextView) linearLayout_number_up.getChildAt(i));
				}
			}

			// The popup is focusable, and together with the background drawable set below, touches
			// outside it dismiss it.
			popupWindow_adjust_amount = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow_adjust_amount.setOutsideTouchable(true);
			popupWindow_adjust_amount
					.setBackgroundDrawable(new ColorDrawable());
			popupWindow_adjust_amount.setAnimationStyle(R.style.popupwindow_anim);
		}

		// Every open shows the current remaining quota, and the friend's current credit as the
		// chosen amount.
		Utils.setSeparate(textView_surplus_money,
				entityFriend.surplusCreditMoney, "", true);
		progressDShow(entityFriend);
		// The name field shows this friend on every open.
		textView_uname.setText(entityFriend.username);
		// The listener is replaced on every open so it captures this friend and this row position,
		// not those of an earlier open.
		button_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_adjust_amount.dismiss();
				addAdjust(entityFriend.mobile, adjustMoney);
				if (!"".equals(adjustMoney)) {
					// The row's amount changes locally at once, so the list shows the choice
					// before onFinish uploads it.
					adapterSortFriend.getEntityFriends().get(position).money = adjustMoney;
					adapterSortFriend.notifyDataSetChanged();
				}

			}
		});

		popupWindow_adjust_amount
				.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Maps the friend's current credit to a dot index: the value is parsed as a double, cut to an
	 * int and compared with the fixed amounts, e.g. "5000.00" becomes "5000" and index 2. Any
	 * amount not in the list, such as "2000", and any value that does not parse fall through to
	 * index 0.
	 */
	private void progressDShow(final EntityFriend entityFriend) {
		String creditMoney;
		try {
			creditMoney = ((int) Double
					.parseDouble(entityFriend.credit_money)) + "";
		} catch (NumberFormatException e) {
			creditMoney = "后台返回数据错误";
		}
		int n = 0;
		if (creditMoney.equals("0")) {
			n = 0;
		} else if (creditMoney.equals("1000")) {
			n = 1;
		} else if (creditMoney.equals("5000")) {
			n = 2;
		} else if (creditMoney.equals("10000")) {
			n = 3;
		} else if (creditMoney.equals("30000")) {
			n = 4;
		} else if (creditMoney.equals("50000")) {
			n = 5;
		} else if (creditMoney.equals("后台返回数据错误")) {
			n = 0;
		}
		// Selected as a tap would, so the highlighted amount is the one a confirm submits until
		// another dot is tapped.
		dotSelect(n);
	}

	/**
	 * Marks one amount as chosen and resets every other one, then records that amount for the next
	 * confirm.
	 */
	private void dotSelect(int id) {
		for (int i = 0; i < dots.size(); i++) {
			if (id == i) {
				// A disabled dot ignores taps, so tapping the chosen amount again does nothing.
				dots.get(i).setEnabled(false);
				numbers.get(i).setTextColor(Color.WHITE);
				// The highlight background follows the row the label came from: even indexes use
				// the lower-row drawable and odd ones the upper-row drawable.
				if (i % 2 == 0) {
					numbers.get(i).setBackgroundResource(
							R.drawable.bg_amont_number_down);
				} else {
					numbers.get(i).setBackgroundResource(
							R.drawable.bg_amont_number_up);
				}
				// The preselection on open and each tap set the amount a confirm submits.
				adjustMoney = adjustMoneies[i];
				Utils.setSeparate(textView_adjust_money, numbers.get(i).getText()
						.toString(), "", false);
			} else {
				dots.get(i).setEnabled(true);
				// Unselected labels go back to an opaque gray with no background.
				numbers.get(i).setTextColor(0xff999999);
				numbers.get(i).setBackgroundResource(0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result reloads the list, whatever the request code, including the one from
		// the friend credit screen.
		pullToRefreshListView.doPullRefreshing(true, 0);
	}

	private ArrayList<EntityFriend> originalData = new ArrayList<EntityFriend>();

	/**
	 * Tags each friend with the first letter of the spelling of their name, uppercased, e.g. a
	 * spelling starting with "z" gives "Z", and "#" for anything outside A to Z; it then sorts the
	 * given list in place and hands it to the adapter.
	 */
	private void sortData(ArrayList<EntityFriend> temp) {
		for (int i = 0; i < temp.size(); i++) {
			String sortString = characterParser
					.getSpelling(temp.get(i).username).substring(0, 1)
					.toUpperCase();
			if (sortString.matches("[A-Z]")) {
				temp.get(i).sortLetters = sortString.toUpperCase();
			} else {
				temp.get(i).sortLetters = "#";
			}
		}
		Collections.sort(temp, pinyinComparatorFriend);
		adapterSortFriend.updateListView(temp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearlayout_friend_circle2_mydetail:
				startActivity(ActivityMyCredit.class);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering runs on every keystroke rather than after a submit.
		searchInList(s.toString());
	}

	/**
	 * Matches a case-sensitive substring of the username, and empty input shows the whole list
	 * again.
	 */
	private void searchInList(String input) {
		if (!"".equals(input)) {
			ArrayList<EntityFriend> temp = new ArrayList<EntityFriend>();
			for (int i = 0; i < originalData.size(); i++) {
				if (originalData.get(i).username.indexOf(input) != -1) {
					temp.add(originalData.get(i));
				}
			}
			sortData(temp);
		} else {
			sortData(originalData);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putString("friendMobile", adapterSortFriend.getItem(position).mobile);
		// Request code 2 starts the friend's credit screen, and onActivityResult reloads the list
		// when it returns.
		startActivityForResult(ActivityFriendCredit.class, bundle, 2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The delete is carried out only when the user confirms; cancelling leaves the list as it
		// is.
		new AlertDialog.Builder(getActivity()).setMessage("确认删除后，清空该联系人所有数据，是否执行？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getActivity(),
								"已删除" + adapterSortFriend.getItem(position).username,
								Toast.LENGTH_SHORT).show();
						// The friend is looked up again by position when the user confirms, so the
						// row at that position then is the one deleted.
						delFriend(adapterSortFriend.getItem(position).mobile);
					}
				}).setNegativeButton("否", null).show();
		// Consumed, so the row's click does not also open the friend's credit screen.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。滚动条滚动时，即使手指离开屏幕，也会从单击之时起开始回调，直到停止滚动才停止回调
		// firstVisibleItem:当前能看见的第一个列表项ID（从0开始）visibleItemCount:当前能看见的列表项个数（小半个也算）totalItemCount:列表项共数
		if (adapterSortFriend.getCount() > 0) {
			// Only when the first visible row starts a section does the side bar move; for the "#"
			// section the index is '#' - 'A', which is -30.
			int section = adapterSortFriend.getSectionForPosition(firstVisibleItem);
			if (firstVisibleItem == adapterSortFriend
					.getPositionForSection(section)) {
				// Sections are character codes, so 'A' maps to index 0 and 'B' to 1.
				sideBar.setChoose(section - 'A');
			}
		}
	}

	@Override
	public void onEdit() {
		// Entering edit mode shows the rows' amount buttons and starts an empty queue for
		// confirms.
		adapterSortFriend.setEdit(true);
		adapterSortFriend.notifyDataSetChanged();
		data = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onFinish() {
		// A request is sent only when at least one amount was confirmed; the queue is replaced
		// afterwards, and that reassignment does not change the list object already handed to
		// uploadAdjust.
		if (data.size() != 0) {
			uploadAdjust();
		}
		adapterSortFriend.setEdit(false);
		adapterSortFriend.notifyDataSetChanged();
		data = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onCancle() {
		// Cancelling discards the queue without uploading, but amounts already changed on rows
		// stay shown until the next refresh.
		if (adapterSortFriend != null) {
			adapterSortFriend.setEdit(false);
			adapterSortFriend.notifyDataSetChanged();
		}
		data = new ArrayList<HashMap<String, String>>();
	}
}
