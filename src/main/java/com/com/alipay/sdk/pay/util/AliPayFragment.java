/*
 * Runs an Alipay payment for a fragment. pay() hands onlinePayInfo to the Alipay PayTask on a new
 * background thread. It then maps the returned result string to a short status message and posts
 * that message to handlePayFinish on the main thread. Set onlinePayInfo before calling pay().
 */
package com.com.alipay.sdk.pay.util;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;

/**
 * 支付宝支付：把 onlinePayInfo 交给支付宝，结果交给 handlePayFinish
 */
public abstract class AliPayFragment extends BaseFragment {
	public String total;
	public String onlinePayInfo;

	public void pay() {
		final PayTask payTask = new PayTask(getActivity());
		final String payInfo = onlinePayInfo;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String result = payTask.pay(payInfo, true);
			handler.post(() -> handlePayFinish(resultMessage(result)));
		}).start();
	}

	private static String resultMessage(String result) {
		// Keeps only the digits inside resultStatus={...}, so a result holding resultStatus={6001}
		// yields 6001. A result with no such field stays whole and falls to the failure message.
		String status = result.replaceAll(".*resultStatus=\\{(\\d*)\\}.*", "$1");
		switch (status) {
		case "9000":
			return "支付成功";
		case "8000":
			return "支付结果确认中";
		case "6001":
			return "支付已取消";
		default:
			return "支付失败";
		}
	}

	public abstract void handlePayFinish(String message);
}
