/*
 * Feeds a list view one row per Classes entry and shows only the title. The list is fixed when the
 * adapter is made, and null is replaced by an empty list so getCount gives 0.
 */
package com.qualetra.ihaoxue.oldadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.model.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Class rows: the class's title. A null list shows no rows.
 */
public class ClassesAdapter extends BaseAdapter {
	private final Context context;
	private final List<Classes> list;

	public ClassesAdapter(Context context, List<Classes> list) {
		this.context = context;
		// Keeps the caller's own list, not a copy, so later changes to it show only after the view
		// is told that the data changed.
		this.list = list == null ? new ArrayList<Classes>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled view; the cast on the next line needs the
			// root of item_class to be a TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getClasstitle());
		return convertView;
	}
}
