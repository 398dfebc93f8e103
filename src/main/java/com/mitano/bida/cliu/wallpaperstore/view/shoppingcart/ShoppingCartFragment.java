/*
 * Shows the user's cart as a multiple-choice list and keeps the cart badge on the main activity in
 * step with it. onRefreshPage queries the cart, handleMessage rebuilds the rows and sets the badge
 * count, and clearCheckedItems unchecks every row.
 */
package com.mitano.bida.cliu.wallpaperstore.view.shoppingcart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitano.bida.cliu.wallpaperstore.AppConstants;
import com.mitano.bida.cliu.wallpaperstore.BIDAMainActivity;
import com.mitano.bida.cliu.wallpaperstore.entity.BaseEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;
import com.mitano.bida.cliu.wallpaperstore.ui.SimpleBadgeView;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;

import java.util.List;

/**
 * 购物车：用户的购物车商品，可勾选
 */
public class ShoppingCartFragment extends BaseFragment implements Handler.Callback {
	private ShoppingCartModel model;

	/**
	 * Gson target for the cart reply; handleMessage reads the nested item fields directly.
	 */
	public static class ShoppingCartEntity extends BaseEntity<List<ShoppingCartEntity.CartItem>> {
		public static class CartItem {
			private String name;
			private int count;
			private double price;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = new ListView(getActivity());
		((ListView) rootView).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		model = new ShoppingCartModel(this, getActivity(), getRequestQueue());
		onRefreshPage();
		return rootView;
	}

	@Override
	public void onRefreshPage() {
		model.doRequest(ShoppingCartModel.SHOPPING_CART, false, true, tokenParams(AppConstants.TRADERID), null);
	}

	public void clearCheckedItems() {
		ListView listView = (ListView) rootView;
		// requestLayout makes the list redraw the rows that are now unchecked.
		listView.clearChoices();
		listView.requestLayout();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Ignored when the page is detached, the request failed or there is no data, so the badge
		// keeps its last count.
		if (msg.arg1 == 1 && getActivity() != null && ((ShoppingCartEntity) msg.obj).getData() != null) {
			List<ShoppingCartEntity.CartItem> items = ((ShoppingCartEntity) msg.obj).getData();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
			for (ShoppingCartEntity.CartItem item : items)
				adapter.add(item.name + " x" + item.count + "  ￥" + item.price);
			((ListView) rootView).setAdapter(adapter);
			SimpleBadgeView badge = ((BIDAMainActivity) getActivity()).getShoppingCartBadge();
			// The badge shows the number of rows, not the sum of quantities. An empty cart hides
			// it.
			badge.setText(String.valueOf(items.size()));
			if (items.isEmpty())
				badge.hide();
			else
				badge.show();
		}
		return false;
	}
}
