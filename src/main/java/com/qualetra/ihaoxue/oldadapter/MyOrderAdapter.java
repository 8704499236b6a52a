/*
 * Feeds a list view with order rows, each showing the id after a fixed prefix and then the status
 * text. The list starts empty and setContentList replaces it whole; getList returns that same
 * list, so a caller can change it in place. After either change the view has to be told that the
 * data changed before it redraws.
 */
package com.qualetra.ihaoxue.oldadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.model.Orders;

import java.util.ArrayList;

/**
 * Order rows: the order's id and its status.
 */
public class MyOrderAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<Orders> list = new ArrayList<Orders>();

	public MyOrderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null shows no rows.
	 */
	public void setContentList(ArrayList<Orders> list) {
		// Swaps the reference, so the previous list is dropped, not merged.
		this.list = list == null ? new ArrayList<Orders>() : list;
	}

	public ArrayList<Orders> getList() {
		return list;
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
			// A recycled view is reused as it is; both texts are set on every call, so no text
			// from an old row stays behind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
		}
		Orders order = list.get(position);
		((TextView) convertView.findViewById(R.id.order_id)).setText("订单号：" + order.getOrderid());
		((TextView) convertView.findViewById(R.id.order_state)).setText(order.getStates());
		return convertView;
	}
}
