/*
 * Home page for the boss role showing how many orders the configured trader has and their total
 * amount. The view is a bare TextView. onRefreshPage sends the order query, and handleMessage
 * fills in the text.
 */
package com.mitano.bida.cliu.wallpaperstore.view.boss;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitano.bida.cliu.wallpaperstore.AppConstants;
import com.mitano.bida.cliu.wallpaperstore.entity.MainQueryOrderEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;

import java.text.DecimalFormat;

/**
 * 老板与操作员的首页：商家订单的笔数与总金额
 */
public class BossFragmentV2 extends BaseFragment implements Handler.Callback {
	private ShoppingCartModel model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = new TextView(getActivity());
		model = new ShoppingCartModel(this, getActivity(), getRequestQueue());
		onRefreshPage();
		return rootView;
	}

	@Override
	public void onRefreshPage() {
		// Sends with no progress dialog. Re-choosing the main tab calls this again, which makes
		// the counts reload.
		model.doRequest(ShoppingCartModel.QUERY_ORDER, false, true, tokenParams(AppConstants.TRADERID), null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A failed reply or one without data leaves the old text.
		if (msg.arg1 == 1 && ((MainQueryOrderEntity) msg.obj).getData() != null) {
			double sum = 0;
			MainQueryOrderEntity entity = (MainQueryOrderEntity) msg.obj;
			// Sums with plain double addition, then formats to two places. Orders of 100.0 and
			// 55.5 show as 订单 2 笔，合计 ￥155.50.
			for (MainQueryOrderEntity.QueryOrderInfo order : entity.getData())
				sum += order.getAmount();
			((TextView) rootView).setText("订单 " + entity.getData().size() + " 笔，合计 ￥" + new DecimalFormat("0.00").format(sum));
		}
		return false;
	}
}
