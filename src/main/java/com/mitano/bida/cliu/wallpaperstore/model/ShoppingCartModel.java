/*
 * Sends POST requests to the sales portal through a shared Volley queue and reports each reply as
 * a Message to the caller's Handler.Callback. The request number picks both the URL path and the
 * Gson class from two parallel arrays, and it also becomes Message.what. arg1 is 1 with the parsed
 * entity in obj, or 0 with the error text. A progress dialog can be shown per request; the caller
 * closes it with dismissProgressDialog.
 */
package com.mitano.bida.cliu.wallpaperstore.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.mitano.bida.cliu.wallpaperstore.AppConstants;
import com.mitano.bida.cliu.wallpaperstore.entity.MainQueryOrderEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.PayURLEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.PaymentEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.WXPayEntity;
import com.mitano.bida.cliu.wallpaperstore.service.UpdateVersionService;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向销售门户发请求，回调 Message：arg1 为 1 时 obj 为实体，为 0 时为错误信息
 */
public class ShoppingCartModel {
	/**
	 * Request numbers double as indexes into PATHS and ENTITIES. Indexes 0, 3, 4 and 6 hold null
	 * there, so only these six numbers have a path and a reply class.
	 */
	public static final int QUERY_ORDER = 1, SHOPPING_CART = 2, ALIPAY_ORDER = 5, PAYMENT = 7, WXPAY_ORDER = 8, LATEST_VERSION = 9;
	// 按请求号排列
	private static final String[] PATHS = {null, "/order/query", "/shoppingcart/query", null, null, "/alipay/order",
			null, "/payment/query", "/wxpay/order", "/version/latest"};
	/**
	 * Must stay aligned with PATHS. For example, ALIPAY_ORDER is 5, so index 5 gives /alipay/order
	 * in PATHS and PayURLEntity here.
	 */
	private static final Class<?>[] ENTITIES = {null, MainQueryOrderEntity.class, ShoppingCartFragment.ShoppingCartEntity.class,
			null, null, PayURLEntity.class, null, PaymentEntity.class, WXPayEntity.class, UpdateVersionService.VersionEntity.class};

	private final Handler handler;
	private final Activity activity;
	private final RequestQueue requestQueue;
	private ProgressDialog progressDialog;

	public ShoppingCartModel(Handler.Callback callback, Activity activity, RequestQueue requestQueue) {
		// A Handler built from a callback alone binds to the constructing thread's looper, so
		// replies are handled on that thread.
		this.handler = new Handler(callback);
		this.activity = activity;
		this.requestQueue = requestQueue;
	}

	/**
	 * 请求都带的 token：用户、密码与商家
	 */
	public static Map<String, String> tokenParams(String userId, String password, String traderId) {
		// Packs the three values into one JSON object sent as the single form field token. The
		// returned map is a HashMap, so callers can add fields such as data.
		JSONObject token = new JSONObject();
		try {
			token.put("userId", userId);
			token.put("password", password);
			token.put("traderId", traderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token.toString());
		return params;
	}

	public void doRequest(final int what, boolean showProgress, boolean cancelable, final Map<String, String> params, String progressMessage) {
		if (showProgress && activity != null) {
			// Closes any earlier dialog first so only one stays open. With a null activity, as
			// from the update service, no dialog is shown.
			dismissProgressDialog();
			progressDialog = ProgressDialog.show(activity, null, progressMessage, true, cancelable);
		}
		// The path and class come from the same index. A successful reply is parsed with Gson
		// before being sent to the handler; a failure sends error.toString() instead.
		requestQueue.add(new StringRequest(Request.Method.POST, AppConstants.BASE_URL + PATHS[what],
				response -> handler.sendMessage(handler.obtainMessage(what, 1, 0, new Gson().fromJson(response, ENTITIES[what]))),
				error -> handler.sendMessage(handler.obtainMessage(what, 0, 0, error.toString()))) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Cleared in every case, so a second call does nothing.
		progressDialog = null;
	}
}
