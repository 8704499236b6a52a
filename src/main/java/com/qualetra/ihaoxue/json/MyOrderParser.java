/*
 * Parses the order list into Orders in array order. Any JSON error, including one bad item,
 * discards every order and gives null, while [] gives an empty list.
 */
package com.qualetra.ihaoxue.json;

import com.qualetra.ihaoxue.model.Orders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the order list [{"orderid":..,"states":..}, ...].
 */
public class MyOrderParser {

	/**
	 * The orders, or null when the answer is not an order list.
	 */
	public ArrayList<Orders> getOrders(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<Orders> orders = new ArrayList<Orders>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getString throws on a missing orderid or states, which ends the whole parse.
				orders.add(new Orders(item.getString("orderid"), item.getString("states")));
			}
			return orders;
		} catch (JSONException e) {
			return null;
		}
	}
}
