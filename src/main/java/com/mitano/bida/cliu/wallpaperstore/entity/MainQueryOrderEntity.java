/*
 * Order query reply whose data is a list of orders. Each order is Serializable so it can travel in
 * a Bundle to the pay page.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

import java.io.Serializable;
import java.util.List;

public class MainQueryOrderEntity extends BaseEntity<List<MainQueryOrderEntity.QueryOrderInfo>> {

	/**
	 * The boss page sums amount, and the order list prints it as a raw double.
	 */
	public static class QueryOrderInfo implements Serializable {
		private String orderId, subject, body;
		private double amount;
		private boolean paid;

		public String getOrderId() {
			return orderId;
		}

		public String getSubject() {
			return subject;
		}

		public String getBody() {
			return body;
		}

		public double getAmount() {
			return amount;
		}

		public boolean isPaid() {
			return paid;
		}
	}
}
