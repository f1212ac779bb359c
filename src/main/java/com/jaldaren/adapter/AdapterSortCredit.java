/*
 * Shows a letter-grouped list of sort models. Each row has a name, a phone number and a check
 * icon, and the first row of each letter group also has a letter header. getView asks the
 * SectionIndexer methods whether its position is the first index whose sortLetters starts with the
 * row's letter. The whole list is replaced through updateListView.
 */
package com.jaldaren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.entity.EntitySortModel;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AdapterSortCredit extends BaseAdapter implements SectionIndexer {

	private ArrayList<EntitySortModel> entitySortModels = new ArrayList<EntitySortModel>();
	private Context context;
 
	public boolean itemcheck = false;

	public AdapterSortCredit(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then asks attached views to redraw.
	 */
	public void updateListView(ArrayList<EntitySortModel> models) {
		entitySortModels = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entitySortModels.size();
	}

	@Override
	public EntitySortModel getItem(int position) {
		return entitySortModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final EntitySortModel entitySortModel = entitySortModels.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LinearLayout.inflate(context, R.layout.row_sort_credit, null);

			viewHolder.textView_letter = (TextView) view.findViewById(R.id.textview_sort_letter);

			viewHolder.textView_name = (TextView) view.findViewById(R.id.textview_sort_name);

			viewHolder.textView_phone = (TextView) view.findViewById(R.id.textview_sort_phone);

			viewHolder.imageView_check = (ImageView) view.findViewById(R.id.imageview_sort_check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Example with sortLetters A, A, B: positions 0 and 2 are the first of their sections and
		// show a header, while position 1 maps back to 0 and hides it. Rows sharing a letter must
		// be contiguous, or later runs of that letter get no header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.textView_letter.setVisibility(View.VISIBLE);
			viewHolder.textView_letter.setText(entitySortModel.sortLetters);
		} else {
			viewHolder.textView_letter.setVisibility(View.GONE);
		}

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
	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw char code of the first character, e.g. 65 for "A". sortLetters must be
		// non-empty.
		return getItem(position).sortLetters.charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan, so each bound row costs one pass over the list. Only the stored
		// letter is uppercased, so a lowercase first character never matches its own section and
		// yields -1.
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
