// Stand-in for the WeChat SDK, a billing service that can't be had here. sendReq refuses a request with a missing
// field or an unregistered app id, else answers unpaid: <package>.wxapi.WXPayEntryActivity gets a cancelled result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {
	public static final Set<String> registeredAppIds = new HashSet<String>();

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				if (TextUtils.isEmpty(appId))
					return false;
				registeredAppIds.add(appId);
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				for (String field : new String[]{req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign})
					if (TextUtils.isEmpty(field))
						return false;
				if (!registeredAppIds.contains(req.appId))
					return false;
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("errCode", -2));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode"))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
