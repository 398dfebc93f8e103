/*
 * Lists a trader's orders and opens the pay page for an unpaid one. The trader comes from the
 * trader_info argument, or falls back to the configured trader. onRefreshPage sends the query, and
 * handleMessage fills the list and keeps the orders. Tapping an unpaid row pushes a PayFragment
 * with this page as its close callback; close reloads the list.
 */
package com.mitano.bida.cliu.wallpaperstore.view.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitano.bida.cliu.wallpaperstore.AppConstants;
import com.mitano.bida.cliu.wallpaperstore.bdinterface.IFragmentBackClose;
import com.mitano.bida.cliu.wallpaperstore.entity.MainQueryOrderEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.MainTraderEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;
import com.mitano.bida.cliu.wallpaperstore.wxapi.PayFragment;

import java.util.List;

/**
 * 订单查询：商家的订单，点未支付的订单去支付
 */
public class MainQueryOrderFragment extends BaseFragment implements Handler.Callback, IFragmentBackClose {
	private ShoppingCartModel model;
	private MainTraderEntity.TraderInfo traderInfo;
	/**
	 * Kept from the last good reply; list rows map to it by position.
	 */
	private List<MainQueryOrderEntity.QueryOrderInfo> orders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = new ListView(getActivity());
		((ListView) rootView).setOnItemClickListener(this);
		// No arguments, or no trader_info in them, both lead to the configured trader id below.
		if (getArguments() != null)
			traderInfo = (MainTraderEntity.TraderInfo) getArguments().getSerializable("trader_info");
		if (traderInfo == null)
			traderInfo = new MainTraderEntity.TraderInfo(AppConstants.TRADERID);
		model = new ShoppingCartModel(this, getActivity(), getRequestQueue());
		onRefreshPage();
		return rootView;
	}

	@Override
	public void onRefreshPage() {
		model.doRequest(ShoppingCartModel.QUERY_ORDER, false, true, tokenParams(traderInfo.getTraderId()), null);
	}

	@Override
	public void close() {
		onRefreshPage();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The getActivity check drops replies that arrive after the page is detached.
		if (msg.arg1 == 1 && getActivity() != null && ((MainQueryOrderEntity) msg.obj).getData() != null) {
			orders = ((MainQueryOrderEntity) msg.obj).getData();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			for (MainQueryOrderEntity.QueryOrderInfo order : orders)
				adapter.add(order.getSubject() + "  ￥" + order.getAmount() + "  " + (order.isPaid() ? "已支付" : "未支付"));
			((ListView) rootView).setAdapter(adapter);
		}
		return false;
	}

	@Override
	protected void bidaonItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows were added in the same order as orders, so the tapped position indexes it directly.
		MainQueryOrderEntity.QueryOrderInfo order = orders.get(position);
		if (order.isPaid())
			return;
		Bundle bundle = new Bundle();
		// The amount is stored twice: under total and under the key named by paytype, PayOrder.
		bundle.putDouble("total", order.getAmount());
		bundle.putString("paytype", "PayOrder");
		bundle.putDouble("PayOrder", order.getAmount());
		bundle.putSerializable(MainQueryOrderEntity.class.getSimpleName(), order);
		bundle.putSerializable("trader_info", traderInfo);
		PayFragment payFragment = new PayFragment();
		// Set before the push, so the pay page can call close and make this list reload.
		payFragment.setiFragmentBackClose(this);
		startFragment(payFragment, bundle);
	}
}
