package com.jaldaren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.adapter.AdapterSortDirectory;
import com.jaldaren.custom.SideBar;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntitySortModel;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.CharacterParser;
import com.jaldaren.utile.PinyinComparator;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Imports the phone's contacts as friends: an A–Z list with its side bar, the count, select-all and
 * tap-to-toggle; submit sends the checked rows. After a first login (extra "isFirstLogin") the main
 * screen follows. FragmentFriendCircle3 reuses the static helpers.
 */
public class ActivityImportDirectory extends ActivityBase {

	private ArrayList<EntitySortModel> contacts = new ArrayList<EntitySortModel>();
	private AdapterSortDirectory adapterSortDirectory;
	private CheckBox checkBox_all;
	// True while a row's own uncheck clears the select-all box, so the other rows stay as they are.
	private boolean itemcheck = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_import_directory);
		titleView = new TitleView(getActivity(), this);
		titleView.isGreenBackground(true);
		titleView.setTitle("导入通讯录");
		titleView.isBack(true);

		ListView listView = (ListView) findViewById(R.id.listview_directory);
		adapterSortDirectory = new AdapterSortDirectory(getActivity(), contacts);
		listView.setAdapter(adapterSortDirectory);
		bindSideBar((SideBar) findViewById(R.id.sidebar_directory), (TextView) findViewById(R.id.textview_directory_show), listView,
				adapterSortDirectory);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EntitySortModel contact = adapterSortDirectory.getItem(position);
				contact.isCheck = !contact.isCheck;
				if (!contact.isCheck) {
					itemcheck = true;
					checkBox_all.setChecked(false);
					itemcheck = false;
				}
				adapterSortDirectory.notifyDataSetChanged();
			}
		});
		checkBox_all = (CheckBox) findViewById(R.id.checkbox_import_directory_selected);
		checkBox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!itemcheck) {
					for (EntitySortModel contact : contacts) {
						contact.isCheck = isChecked;
					}
				}
				adapterSortDirectory.notifyDataSetChanged();
			}
		});
		findViewById(R.id.button_import_directory_submit).setOnClickListener(this);
		loadContacts();
	}

	private void loadContacts() {
		contacts = readContacts(getActivity());
		adapterSortDirectory.updateListView(contacts);
		((TextView) findViewById(R.id.textview_import_directory_count)).setText("共有" + contacts.size() + "位联系人");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.button_import_directory_submit:
			boolean sent = importChecked(getActivity(), contacts, getTAG(), new OnResponse<String>() {
				@Override
				public void responseOk(String temp, int total) {
					dismissProgressDialog();
					Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_SHORT).show();
					// The server now counts the account as imported, so later logins open the main
					// screen.
					if (getBoolean("isFirstLogin")) {
						startActivity(ActivityMain.class);
					}
					finish();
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
			break;
		}
	}

	/**
	 * The phone's contacts, one row per number (digits only, without a leading 86 before eleven
	 * digits), named by the contact or else the number, sorted by letter. Without the contacts
	 * permission it is asked for and the list is empty.
	 */
	public static ArrayList<EntitySortModel> readContacts(Activity activity) {
		ArrayList<EntitySortModel> list = new ArrayList<EntitySortModel>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS }, 0);
			return list;
		}
		Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null,
				null, null);
		if (cursor == null) {
			return list;
		}
		CharacterParser characterParser = new CharacterParser();
		HashSet<String> phones = new HashSet<String>();
		while (cursor.moveToNext()) {
			EntitySortModel contact = new EntitySortModel();
			contact.phone = String.valueOf(cursor.getString(1)).replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "");
			contact.name = cursor.getString(0) == null || "".equals(cursor.getString(0)) ? contact.phone : cursor.getString(0);
			if (!"".equals(contact.phone) && phones.add(contact.phone)) {
				String letter = characterParser.getSpelling(contact.name).substring(0, 1).toUpperCase();
				contact.sortLetters = letter.matches("[A-Z]") ? letter : "#";
				list.add(contact);
			}
		}
		cursor.close();
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	/**
	 * Letter touches on the side bar scroll the list to that letter's first row.
	 */
	public static void bindSideBar(SideBar sideBar, TextView show, final ListView listView, final AdapterSortDirectory adapter) {
		sideBar.setTextView(show);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	/**
	 * Sends the checked contacts through importContacts and returns true; with none checked it
	 * only shows a toast and returns false.
	 */
	public static boolean importChecked(Context context, ArrayList<EntitySortModel> contacts, String tag, OnResponse<String> onResponse) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> phones = new ArrayList<String>();
		for (EntitySortModel contact : contacts) {
			if (contact.isCheck) {
				names.add(contact.name);
				phones.add(contact.phone);
			}
		}
		if (phones.isEmpty()) {
			Toast.makeText(context, "请至少导入一个联系人", Toast.LENGTH_SHORT).show();
			return false;
		}
		JApi.getInstance(context).importContacts(Utils.getEntityUserInfo(context).token, names, phones, tag, onResponse);
		return true;
	}
}
