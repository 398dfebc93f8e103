// Stand-in for the WeChat SDK, a billing service that can't be had here.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}
