/*
 * Adds WeChat payment on top of the Alipay base fragment and holds the model and back-close
 * callback that subclasses share. changeY2F scales amounts by 100 to whole units, and sendWXReq
 * builds the SDK request from server-provided fields. If the request cannot be sent, it clears the
 * cart selection, closes, and returns to the earlier pages.
 */
package com.mitano.bida.cliu.wallpaperstore.wxapi;

import android.widget.Toast;

import com.dormevex.mmpaper.R;
import com.mitano.bida.cliu.wallpaperstore.bdinterface.IFragmentBackClose;
import com.mitano.bida.cliu.wallpaperstore.entity.WXPayEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;
import com.mitano.bida.cliu.wallpaperstore.view.main.MainQueryOrderFragment;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartExpressDeliveryFragment;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartFragment;
import com.com.alipay.sdk.pay.util.AliPayFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

public abstract class WXPayFragment extends AliPayFragment {
	private IWXAPI api;
	/**
	 * Set through setiFragmentBackClose and may stay null, so every close call checks it first.
	 */
	public IFragmentBackClose iFragmentBackClose;
	/**
	 * Assigned by subclasses (PayFragment sets it in initData); checked for null before the
	 * progress dialog is dismissed.
	 */
	public ShoppingCartModel model;

	public void setiFragmentBackClose(IFragmentBackClose iFragmentBackClose) {
		this.iFragmentBackClose = iFragmentBackClose;
	}

	//微信要求钱以分为单位
	public String changeY2F(double total) {
		// BigDecimal.valueOf works from the double's decimal string, so 0.29 becomes exactly 29.00
		// rather than 28.999...; Math.round then drops the scale, giving "29".
		String T = BigDecimal.valueOf(total).multiply(new BigDecimal(100)).toString();
		return String.valueOf(Math.round(Double.parseDouble(T)));
	}

	public void sendWXReq(WXPayEntity wxPayEntity) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity().getApplication(), null);
		WXPayEntity.WXPayParameter data = wxPayEntity.getData();
		// A fresh API instance registers the app id taken from the reply before the request is
		// sent.
		wxApi.registerApp(data.getAppid());
		PayReq req = new PayReq();
		req.appId = data.getAppid();
		req.partnerId = data.getPartnerid();
		req.prepayId = data.getPrepayid();
		req.nonceStr = data.getNoncestr();
		req.timeStamp = data.getTimestamp();
		req.packageValue = data.getPackages();
		req.sign = data.getSign();
		// false means the request was not handed to WeChat. A true result gives no feedback here,
		// and the subclass waits for its broadcast.
		boolean sendReq = wxApi.sendReq(req);
		if (!sendReq) {
			Toast.makeText(getActivity().getApplication(), getString(R.string.order_wxpay_error), Toast.LENGTH_LONG).show();
			ShoppingCartFragment cartFragment = (ShoppingCartFragment) findFragment(ShoppingCartFragment.class.getName());
			if (cartFragment != null) {
				cartFragment.clearCheckedItems();
				cartFragment.onRefreshPage();
			}
			if (iFragmentBackClose != null)
				iFragmentBackClose.close();
			backToFragment(ShoppingCartExpressDeliveryFragment.class.getName());
			backToFragment(MainQueryOrderFragment.class.getName());
			if (model != null)
				model.dismissProgressDialog();
		}
	}
}
