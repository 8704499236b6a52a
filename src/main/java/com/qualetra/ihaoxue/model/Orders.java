/*
 * An immutable order id and status; getOrderid gives the id typed as Serializable, and
 * MyOrderAdapter joins it into its text.
 */
package com.qualetra.ihaoxue.model;

import java.io.Serializable;

/**
 * One order: its id and its status (未完成, 已查看, 已发货, 已到账, 已收货, 已完成, ...).
 */
public class Orders {
	private final String orderid;
	private final String states;

	public Orders(String orderid, String states) {
		this.orderid = orderid;
		this.states = states;
	}

	public Serializable getOrderid() {
		return orderid;
	}

	public String getStates() {
		return states;
	}
}
