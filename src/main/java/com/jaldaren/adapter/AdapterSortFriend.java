/*
 * Shows a letter-grouped friend list in which each row has an avatar, a username, and either a
 * credit limit or an adjust button. isEdit switches every row between the two: edit mode shows the
 * button and normal mode shows the limit text. Each button carries its friend and row position in
 * tags and shares one click listener supplied through setOnClickListener, so that listener can
 * tell rows apart.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.JVolley;
import com.jaldaren.R;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.entity.EntityFriend;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AdapterSortFriend extends BaseAdapter implements SectionIndexer {

	private boolean isEdit = false;
	private ArrayList<EntityFriend> entityFriends = new ArrayList<EntityFriend>();
	private View.OnClickListener onClickListener;
	private Context context;

	/**
	 * Leaves context null; rows can only be inflated after the context-taking constructor is used.
	 */
	public AdapterSortFriend() {

	}

	public AdapterSortFriend(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list with the caller's own instance and redraws. setEntityFriends replaces it
	 * without redrawing.
	 */
	public void updateListView(ArrayList<EntityFriend> arrayList) {
		entityFriends = arrayList;
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ArrayList<EntityFriend> getEntityFriends() {
		return entityFriends;
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Does not redraw; visible rows switch mode on their next getView, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return entityFriends.size();
	}

	@Override
	public EntityFriend getItem(int position) {
		return entityFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setEntityFriends(ArrayList<EntityFriend> entityFriends) {
		this.entityFriends = entityFriends;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LinearLayout.inflate(context, R.layout.row_sort_friend, null);

			viewHolder.textView_letter = (TextView) view.findViewById(R.id.textview_sort_letter);

			viewHolder.textView_name = (TextView) view.findViewById(R.id.textview_sort_name);

			viewHolder.textView_limit = (TextView) view.findViewById(R.id.textview_sort_limit);

			viewHolder.circularImage_header = (CircularImage) view.findViewById(R.id.imageview_sort_header);

			viewHolder.button_adjust = (Button) view.findViewById(R.id.button_sort_adjust);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		EntityFriend entityFriend = entityFriends.get(position);

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.textView_letter.setVisibility(View.VISIBLE);
			viewHolder.textView_letter.setText(entityFriend.sortLetters);
		} else {
			viewHolder.textView_letter.setVisibility(View.GONE);
		}

		viewHolder.button_adjust.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		viewHolder.textView_limit.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		// An empty money string shows the adjust label; any other value becomes the button text.
		viewHolder.button_adjust.setText("".equals(entityFriend.money) ? "调整" : entityFriend.money);

		// The untagged slot holds the friend and the R.id.friend_money slot holds its position.
		// Both are reset on every bind because buttons are reused across rows. Rows bound before
		// setOnClickListener is called keep a null listener until they are rebound.
		viewHolder.button_adjust.setTag(entityFriend);
		viewHolder.button_adjust.setTag(R.id.friend_money, position);
		viewHolder.button_adjust.setOnClickListener(onClickListener);

		viewHolder.textView_name.setText(entityFriend.username);
		// An empty credit_money shows the not-yet-granted label instead of an amount.
		viewHolder.textView_limit.setText("".equals(entityFriend.credit_money) ? "未授信" : entityFriend.credit_money);

		String imgUrl = entityFriend.avatar;
		JVolley.getInstance(context).LoadImage(imgUrl, viewHolder.circularImage_header, R.drawable.pic_header_default1, R.drawable.pic_header_default1);
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		return getItem(position).sortLetters.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first friend whose uppercased first letter equals the section char.
		// It returns -1 when none matches, which hides the header. Friends sharing a letter must
		// be adjacent for each group to get exactly one header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItem(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private class ViewHolder {
		private TextView textView_letter;
		private TextView textView_name;
		private TextView textView_limit;
		private Button button_adjust;
		private CircularImage circularImage_header;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
