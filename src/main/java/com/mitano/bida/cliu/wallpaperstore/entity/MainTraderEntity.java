/*
 * Wraps a trader id in a Serializable object so order pages can pass it through fragment
 * arguments.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

import java.io.Serializable;

public class MainTraderEntity {

	public static class TraderInfo implements Serializable {
		private String traderId;

		public TraderInfo(String traderId) {
			this.traderId = traderId;
		}

		public String getTraderId() {
			return traderId;
		}
	}
}
