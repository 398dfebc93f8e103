// Stand-in for the Alipay SDK, a billing service that can't be had here: it answers unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={};result={}";
	}
}
