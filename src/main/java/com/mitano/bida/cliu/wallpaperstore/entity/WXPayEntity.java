/*
 * Reply to the WeChat Pay order request. Its data holds the app and partner ids, prepay id, nonce,
 * timestamp, package and signature.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

public class WXPayEntity extends BaseEntity<WXPayEntity.WXPayParameter> {

	public static class WXPayParameter {
		/**
		 * Gson fills each field only from a JSON key spelled exactly the same, packages included.
		 */
		private String appid, partnerid, prepayid, noncestr, timestamp, packages, sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getPackages() {
			return packages;
		}

		public String getSign() {
			return sign;
		}
	}
}
