/*
 * Lets the user publish a lending offer: an amount typed in, a term and a rate picked from
 * drop-down lists, and a set of contacts to invite. These are sent to the server with the saved
 * login token. The term, rate and contact-import popups are built on first tap and reused after
 * that. Contacts come from the server, are sorted by the pinyin of their names, and are shown in a
 * checkable list with a letter side bar. Checked contacts are copied into the page's list, where a
 * long press removes one; a successful publish closes this screen and opens the main one.
 */
package com.jaldaren.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterCreditFriend;
import com.jaldaren.adapter.AdapterSortCredit;
import com.jaldaren.custom.SideBar;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityFriend;
import com.jaldaren.entity.EntitySortModel;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.CharacterParser;
import com.jaldaren.utile.PinyinComparator;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the form state across taps. The term and rate pickers write into time and rate, the import
 * popup fills adapterCreditFriend, and submit reads all of them together with friendMobile.
 */
@SuppressLint("DefaultLocale")
public class ActivityLendPublish extends ActivityBase implements
		TextWatcher, AdapterView.OnItemLongClickListener {
	/**
	 * Stays empty unless the starting intent carries a number. When it is set, that number is
	 * added to the invited phones, and the contact list may then be left empty.
	 */
	private String friendMobile = "";// 联系人电话

	private TextView textView_rate, textView_time;
	private EditText editText_money;
	private ListView listView_friend;
	private LinearLayout linearLayout_bg;
	private LinearLayout linearLayout_nil;
	/**
	 * Holds the contacts chosen for this offer; their phone numbers are joined into the publish
	 * request.
	 */
	private AdapterCreditFriend adapterCreditFriend;
	/**
	 * Select-all checkbox inside the import popup; it is only assigned once that popup has been
	 * built.
	 */
	private CheckBox box;
	private Button button_lend_publish_submit;
	private PopupWindow popupWindow_time, popupWindow_rate;
	private AdapterSortCredit adapterSortCredit;// 导入通讯录adapter
	/**
	 * Empty until a term is picked from the popup; submit refuses to send while it is empty. The
	 * same holds for rate on the next line.
	 */
	private String time = "";// 期限
	private String rate = "";// 利率
	private PopupWindow popupWindow_credit;

	/**
	 * Parallel to time_value: the label at an index is shown, and the value at the same index is
	 * sent. For example, index 0 shows "半个月" and sends "0.5". Both arrays must keep the same
	 * length and order.
	 */
	private String[] time_str = { "半个月", "1个月", "2个月", "3个月", "4个月", "5个月",
			"6个月" };
	private String[] time_value = { "0.5", "1", "2", "3", "4", "5", "6" };
	/**
	 * Parallel to rate_value in the same way: picking "5%" sends "5".
	 */
	private String[] rate_str = { "5%", "6%", "7%", "8%", "9%", "10%", "11%",
			"12%", "13%", "14%", "15%" };
	private String[] rate_value = { "5", "6", "7", "8", "9", "10", "11", "12",
			"13", "14", "15" };

	@Override
	public void initView() {
		setContentView(R.layout.activity_lend_publish);
		// Extras are checked for null first because the screen can also be opened without any.
		if (getIntent().getExtras() != null) {
			friendMobile = getIntent().getExtras().getString("friendMobile", "");
		}
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("出借邀约");
		titleView.isBack(true);

		editText_money = (EditText) findViewById(R.id.edittext_lend_publish_money);
		textView_rate = (TextView) findViewById(R.id.textview_lend_publish_rate);
		textView_time = (TextView) findViewById(R.id.textview_lend_publish_time);
		listView_friend = (ListView) findViewById(R.id.listview_lend_publish_friend);
		linearLayout_bg = (LinearLayout) findViewById(R.id.linearlayout_lend_publish_bg);
		linearLayout_nil = (LinearLayout) findViewById(R.id.linearlayout_lend_publish_nil);

		adapterCreditFriend = new AdapterCreditFriend(getActivity());

		listView_friend.setAdapter(adapterCreditFriend);

		findViewById(R.id.button_lend_publish_add).setOnClickListener(this);
		button_lend_publish_submit = (Button) findViewById(R.id.button_lend_publish_submit);
		button_lend_publish_submit.setClickable(true);
		button_lend_publish_submit.setOnClickListener(this);
		findViewById(R.id.linearlayout_lend_publish_rate)
				.setOnClickListener(this);
		findViewById(R.id.linearlayout_lend_publish_time).setOnClickListener(
				this);
		findViewById(R.id.linearlayout_lend_publish_protocol)
				.setOnClickListener(this);

		editText_money.addTextChangedListener(this);

		listView_friend.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Asks before removing. Position is captured as final so the dialog's callback removes the
		// row that was long-pressed.
		new AlertDialog.Builder(getActivity())
				.setMessage("确认删除后，清空该联系人所有数据，是否执行？ ")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(
										getActivity(),
										"已删除"
												+ adapterCreditFriend.getItem(position).name,
										Toast.LENGTH_SHORT).show();
								// Removes the item from the adapter's own list, then refreshes, so
								// the next publish no longer includes that phone.
								adapterCreditFriend.getObjs().remove(
										adapterCreditFriend.getItem(position));
								adapterCreditFriend.notifyDataSetChanged();
							}
						}).setNegativeButton("否", null).show();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_lend_publish_time:// 选择期限
			showTimePop();
			break;
		case R.id.linearlayout_lend_publish_rate:// 选择利率
			showRatePop();
			break;
		case R.id.button_lend_publish_add:// 添加联系人
			showCreditList();
			break;
		case R.id.linearlayout_lend_publish_protocol:// 出借协议
			Bundle bundle = new Bundle();
			bundle.putString("title", "出借协议");
			bundle.putString("url",
					"http://lending.example/UserAgreement/LendingAgreement");
			startActivity(ActivityWAPAgreement.class, bundle);
			break;
		case R.id.button_lend_publish_submit:// 立即发布
			String money = editText_money.getText().toString();// 金额
			// Disabled before validating so that a second tap cannot send twice. Every early
			// return below turns it back on, and after publishData it stays off until the request
			// fails.
			button_lend_publish_submit.setClickable(false);
			if ("".equals(money)) {
				button_lend_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "出借金额不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(time)) {
				button_lend_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "期限不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if ("".equals(rate)) {
				button_lend_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "利率不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Publishing needs at least one invitee, either the number passed in or a contact in
			// the list.
			if ("".equals(friendMobile) && adapterCreditFriend.getCount() == 0) {
				button_lend_publish_submit.setClickable(true);
				Toast.makeText(getActivity(), "授信列表不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			publishData(money);
			break;
		case R.id.linearlayout_title_back:// 返回
			keyBack();
			break;
		}
	}

	// 发布请求
	private void publishData(String money) {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;

		StringBuffer stringBuffer = new StringBuffer();
		// Joins the phones with commas and no trailing comma. For example, rows with phones a and
		// b give "a,b".
		for (int i = 0; i < adapterCreditFriend.getCount(); i++) {
			stringBuffer.append(adapterCreditFriend.getItem(i).phone);
			if (i != adapterCreditFriend.getCount() - 1)
				stringBuffer.append(",");
		}
		// Appends the passed-in number last. A comma is added only if the list already produced
		// something, so with rows a and b and number c the result is "a,b,c", and with no rows it
		// is just "c".
		if (!"".equals(friendMobile)) {
			if (!"".equals(stringBuffer.toString())) {
				stringBuffer.append(",");
			}

			stringBuffer.append(friendMobile);
		}

		JApi.getInstance(this).invesInvita(token, money, time, rate,
				stringBuffer.toString(), getTAG(), new OnResponse<String>() {

					@Override
					public void responseOk(String temp, int total) {
						dismissProgressDialog();
						Toast.makeText(getActivity(), "出借项目发布成功！",
								Toast.LENGTH_SHORT).show();
						// The form screen is closed before the main screen is opened, so it does
						// not stay behind it.
						finish();
						startActivity(ActivityMain.class);
					}

					@Override
					public void responseFail(String msg) {
						// Re-enables the submit button so the user can retry after an error.
						button_lend_publish_submit.setClickable(true);
						showErrorMsg(msg);
						dismissProgressDialog();
					}
				});
	}

	/** 导入界面 */
	private void showCreditList() {
		// The popup is built once and cached. Later calls only show it again, so the friend list
		// is requested once per screen instance (again only after a failed request), and check
		// states survive closing the popup.
		if (popupWindow_credit == null) {
			View contentView = LinearLayout.inflate(getActivity(),
					R.layout.pop_import_credit_friend, null);
			box = (CheckBox) contentView
					.findViewById(R.id.checkbox_import_directory_selected);

			final ListView listView = (ListView) contentView
					.findViewById(R.id.listview_import_credit_friend);
			SideBar sideBar = (SideBar) contentView
					.findViewById(R.id.sidebar_import_credit_friend);
			adapterSortCredit = new AdapterSortCredit(getActivity());
			listView.setAdapter(adapterSortCredit);
			sideBar.setTextColor(Color.WHITE);

			sideBar.setTextView((TextView) contentView
					.findViewById(R.id.textview_import_credit_friend_show));
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
					int position = adapterSortCredit
							.getPositionForSection(s.charAt(0));
					// A result of -1 means no contact sorts under that letter, so the list is left
					// where it is.
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			});
			// 导入通讯录listView条目点击
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Toggles only the tapped contact.
					adapterSortCredit.getItem(position).isCheck = !adapterSortCredit
							.getItem(position).isCheck;
					// When a contact is unchecked, select-all is cleared. itemcheck is raised
					// first so that the checkbox listener below sees it and skips its loop, which
					// would otherwise also uncheck every other contact; the flag is lowered again
					// right after.
					if (!adapterSortCredit.getItem(position).isCheck) {
						adapterSortCredit.itemcheck = true;
						box.setChecked(false);
					}
					adapterSortCredit.itemcheck = false;
					adapterSortCredit.notifyDataSetChanged();
				}
			});
			// 点击全选
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Applies the new state to every contact only when the change comes from the
					// user touching the checkbox, not from an item tap clearing it.
					if (!adapterSortCredit.itemcheck) {
						for (int i = 0; i < adapterSortCredit.getCount(); i++) {
							adapterSortCredit.getItem(i).isCheck = isChecked;
						}
					}
					adapterSortCredit.notifyDataSetChanged();
				}
			});
			// 取消
			((Button) contentView
					.findViewById(R.id.button_import_credit_friend_cancel))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow_credit.dismiss();
						}
					});

			// 提交
			((Button) contentView
					.findViewById(R.id.button_import_credit_friend_submit))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Collects the checked contacts in list order. Nothing is passed on if
							// none are checked.
							ArrayList<EntitySortModel> temp = new ArrayList<EntitySortModel>();
							for (int i = 0; i < adapterSortCredit.getCount(); i++) {
								if (adapterSortCredit.getItem(i).isCheck) {
									temp.add(adapterSortCredit.getItem(i));
								}
							}// 取出全部选中的数据
							if (temp.size() > 0) {// 判断是否有选中数据
								setCreditFriend(temp);
								popupWindow_credit.dismiss();
							} else
								Toast.makeText(getActivity(), "请至少导入一个联系人",
										Toast.LENGTH_SHORT).show();
						}
					});
			final ProgressBar progressBar = (ProgressBar) contentView
					.findViewById(R.id.progress_import_credit_friend);
			TextView textView_count = (TextView) contentView
					.findViewById(R.id.textview_import_credit_friend_count);
			loadCreditFriendList(progressBar, textView_count);

			// The popup height is taken from the measured height of the page's background layout,
			// so it covers that area from the bottom.
			popupWindow_credit = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, linearLayout_bg
							.getMeasuredHeight(), true);
			popupWindow_credit.setOutsideTouchable(true);
			popupWindow_credit.setBackgroundDrawable(new ColorDrawable());
			popupWindow_credit.setAnimationStyle(R.style.popupwindow_anim);
		}
		popupWindow_credit.showAtLocation(linearLayout_bg, Gravity.BOTTOM, 0, 0);
	}

	private void setCreditFriend(ArrayList<EntitySortModel> entitySortModels) {
		// Hides the empty-list placeholder once contacts exist. It uses INVISIBLE, which keeps its
		// layout space.
		if (linearLayout_nil.getVisibility() == View.VISIBLE)
			linearLayout_nil.setVisibility(View.INVISIBLE);
		adapterCreditFriend.setObjs(entitySortModels);
		// Called after the adapter gets the new rows so it works on the updated list.
		Utils.setListViewHeightBasedOnChildren(listView_friend);
	}

	private void loadCreditFriendList(final ProgressBar progressBar,
			final TextView textView_count) {
		String token = Utils.getEntityUserInfo(getActivity()).token;

		JApi.getInstance(getActivity()).getCreditFriend(token, getTAG(),
				new OnResponse<ArrayList<EntityFriend>>() {
					@Override
					public void responseOk(ArrayList<EntityFriend> temp,
							int total) {
						// An empty result leaves the popup open with its list empty and shows a
						// notice; the progress bar is hidden in both cases.
						if (temp.size() > 0) {
							CharacterParser characterParser = new CharacterParser();
							PinyinComparator pinyinComparator = new PinyinComparator();

							ArrayList<EntitySortModel> entitySortModels = new ArrayList<EntitySortModel>();
							for (int i = 0; i < temp.size(); i++) {
								EntitySortModel entitySortModel = new EntitySortModel();
								entitySortModel.name = temp.get(i).username;
								entitySortModel.phone = temp.get(i).mobile;
								// 汉字转换成拼音
								String pinyin = characterParser
										.getSpelling(temp.get(i).username);
								// The sort letter is the first character of the name's spelling,
								// upper-cased. A spelling starting with "z" gives "Z", while
								// anything outside A–Z, such as a digit, is filed under "#".
								String sortString = pinyin.substring(0, 1)
										.toUpperCase();

								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									entitySortModel.sortLetters = sortString
											.toUpperCase();
								} else {
									entitySortModel.sortLetters = "#";
								}

								entitySortModels.add(entitySortModel);
							}
							textView_count.setText("共有" + entitySortModels.size()
									+ "位联系人");
							// Sorted before reaching the adapter, so the side bar's section lookup
							// works on the ordered list.
							Collections.sort(entitySortModels,
									pinyinComparator);
							adapterSortCredit.updateListView(entitySortModels);
						} else
							Toast.makeText(getActivity(), "暂无已授信好友",
									Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void responseFail(String msg) {
						// The popup is closed and dropped, so the next tap on add builds it and
						// asks again.
						showErrorMsg(msg);
						popupWindow_credit.dismiss();
						popupWindow_credit = null;
					}
				});

	}

	/** 期限选择 */
	private void showTimePop() {
		// Built on first tap, when textView_time has already been laid out, so its measured width
		// and height are non-zero. The popup is as wide as the label and six times its height.
		if (popupWindow_time == null) {
			ListView listView = new ListView(getActivity());
			listView.setDividerHeight(1);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFadingEdgeLength(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(R.drawable.list_select);
			listView.setBackgroundResource(android.R.color.white);// 创建listview
			listView.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.row_pop_list_text, R.id.textview_row_list,
					time_str));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Stores the value to send and shows the matching label; both are read by
					// position from the parallel arrays.
					popupWindow_time.dismiss();
					time = time_value[position];
					textView_time.setText(time_str[position]);
				}
			});
			popupWindow_time = new PopupWindow(listView,
					textView_time.getMeasuredWidth(),
					textView_time.getMeasuredHeight() * 6, true);
			popupWindow_time.setOutsideTouchable(true);// 设置下拉菜单需要空白处点击消失
			popupWindow_time.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 背景显示透明
		}
		popupWindow_time.showAsDropDown(textView_time);// 显示弹出窗口到附属组件下
	}

	/** 利率选择 */
	private void showRatePop() {
		// Built the same way as the term popup, sized from textView_rate.
		if (popupWindow_rate == null) {
			ListView listView = new ListView(getActivity());
			listView.setDividerHeight(1);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setFadingEdgeLength(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setSelector(R.drawable.list_select);
			listView.setBackgroundResource(android.R.color.white);// 创建listview
			listView.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.row_pop_list_text, R.id.textview_row_list,
					rate_str));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow_rate.dismiss();
					// For example, the fourth row stores "8" and shows "8%".
					rate = rate_value[position];
					textView_rate.setText(rate_str[position]);
				}
			});
			popupWindow_rate = new PopupWindow(listView,
					textView_rate.getMeasuredWidth(),
					textView_rate.getMeasuredHeight() * 6, true);
			popupWindow_rate.setOutsideTouchable(true);// 设置下拉菜单需要空白处点击消失
			popupWindow_rate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 背景显示透明
		}
		popupWindow_rate.showAsDropDown(textView_rate);// 显示弹出窗口到附属组件下
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String money = s.toString();

		if (!"".equals(money)) {
			// Caps the amount at 50000. Setting the text calls this listener again, but "50000" is
			// not above the limit, so it does not loop.
			if (Integer.parseInt(money) > 50000)
				editText_money.setText("50000");
		}// 自动填充
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
