/*
 * Serializable order-submit reply carrying a subject, a body and the order numbers, all read
 * through getters.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

import java.io.Serializable;

public class OrderSubmitRepEntity implements Serializable {
	private String subject, orderNos, body;

	public String getSubject() {
		return subject;
	}

	public String getOrderNos() {
		return orderNos;
	}

	public String getBody() {
		return body;
	}
}
