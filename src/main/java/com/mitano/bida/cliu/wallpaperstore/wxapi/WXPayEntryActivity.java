/*
 * Receives the WeChat Pay result and turns its error code into a status message. It broadcasts
 * that message under the data extra, then finishes at once.
 */
package com.mitano.bida.cliu.wallpaperstore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后回到这里，把结果广播给 PayFragment.WXPayReceiveBroadCast
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the WeChat app id saved under WxpayAppId in the user preferences.
		String appId = BaseActivity.getUserPreferences(this).getString("WxpayAppId", null);
		WXAPIFactory.createWXAPI(this, appId).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0 成功，-2 用户取消
		String data = resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付已取消" : "支付失败";
		// The pay page hears the result only if its receiver filters on this exact action string.
		sendBroadcast(new Intent("com.mitano.bida.cliu.wallpaperstore.wxapi.WXPayReceiveBroadCast").putExtra("data", data));
	}
}
