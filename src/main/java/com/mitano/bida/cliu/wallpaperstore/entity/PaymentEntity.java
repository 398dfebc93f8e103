/*
 * Payment query reply whose data carries the Alipay and WeChat Pay identifiers and charge rates,
 * all as strings filled by Gson from JSON keys of the same names.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

public class PaymentEntity extends BaseEntity<PaymentEntity.PayParameter> {

	public static class PayParameter {
		private String alipayPID, alipayChargeRate, wxpayAppId, wxpayChargeRate;

		public String getAlipayPID() {
			return alipayPID;
		}

		public String getAlipayChargeRate() {
			return alipayChargeRate;
		}

		public String getWxpayAppId() {
			return wxpayAppId;
		}

		public String getWxpayChargeRate() {
			return wxpayChargeRate;
		}
	}
}
