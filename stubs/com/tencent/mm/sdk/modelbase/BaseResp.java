// Stand-in for the WeChat SDK, a billing service that can't be had here.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
