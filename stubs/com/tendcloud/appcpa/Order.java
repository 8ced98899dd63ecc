/*
 * Stand-in for TalkingData's Order (com.tendcloud.appcpa), which is not served here: an order with its
 * items, as the plug-ins build it.
 */
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Order {
	public final String orderId;
	public final int amount;
	public final String currencyType;
	public final List<List<Object>> items = new ArrayList<List<Object>>();

	private Order(String orderId, int amount, String currencyType) {
		this.orderId = orderId;
		this.amount = amount;
		this.currencyType = currencyType;
	}

	public static Order createOrder(String orderId, int amount, String currencyType) {
		return new Order(orderId, amount, currencyType);
	}

	public Order addItem(String id, String category, String name, int unitPrice, int count) {
		items.add(Arrays.<Object>asList(id, category, name, unitPrice, count));
		return this;
	}
}
