/*
 * Shows a letter-grouped contact list built from a list handed in at construction. Each row has a
 * name, a phone number, a check icon and, on the first row of each letter group, a letter header.
 * Rows are inflated with LayoutInflater from the stored context, and the SectionIndexer methods
 * decide where headers appear.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntitySortModel;

import java.util.ArrayList;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class AdapterSortDirectory extends BaseAdapter implements SectionIndexer {

	private ArrayList<EntitySortModel> entitySortModels = new ArrayList<EntitySortModel>();
	private Context mContext;

	// Leaves mContext null and the list empty. getView then cannot inflate rows, so displayed
	// lists need the two-argument constructor.
	public AdapterSortDirectory() {
		super();
	}


	public AdapterSortDirectory(Context mContext, ArrayList<EntitySortModel> list) {
		this.mContext = mContext;
		// Keeps the caller's list instance, so it must not be null for getCount to work.
		this.entitySortModels = list;
	}

	public void updateListView(ArrayList<EntitySortModel> list) {
		this.entitySortModels = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.entitySortModels.size();
	}

	public EntitySortModel getItem(int position) {
		return entitySortModels.get(position);
	}

	public long getItemId(int position) {
		// Ids here are the row positions.
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final EntitySortModel entitySortModel = getItem(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.row_sort_directory, null);

			viewHolder.textView_letter = (TextView) view.findViewById(R.id.textview_sort_letter);

			viewHolder.textView_name = (TextView) view.findViewById(R.id.textview_sort_name);

			viewHolder.textView_phone = (TextView) view.findViewById(R.id.textview_sort_phone);

			viewHolder.imageView_check = (ImageView) view.findViewById(R.id.imageview_sort_check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.textView_letter.setVisibility(View.VISIBLE);
			viewHolder.textView_letter.setText(entitySortModel.sortLetters);
		} else {
			viewHolder.textView_letter.setVisibility(View.GONE);
		}

		// isCheck is read fresh on each bind, so toggling it shows only after the row is redrawn,
		// e.g. via notifyDataSetChanged.
		if (entitySortModel.isCheck) {
			viewHolder.imageView_check.setImageResource(R.drawable.icon_check_d);
		} else {
			viewHolder.imageView_check.setImageResource(R.drawable.icon_check_u);
		}

		viewHolder.textView_name.setText(entitySortModel.name);
		viewHolder.textView_phone.setText(entitySortModel.phone);
		return view;
	}

	@SuppressLint("DefaultLocale")
	public int getSectionForPosition(int position) {
		// The section is the char code of the first character of sortLetters without any case
		// change, e.g. 66 for "B".
		return getItem(position).sortLetters.charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Returns the first index whose uppercased first letter equals the section, or -1. With
		// letters A, B, B, section 66 returns 1, so only row 1 shows the B header.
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
		private TextView textView_phone;
		private ImageView imageView_check;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
