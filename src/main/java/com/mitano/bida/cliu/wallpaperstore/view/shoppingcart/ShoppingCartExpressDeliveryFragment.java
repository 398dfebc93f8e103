package com.mitano.bida.cliu.wallpaperstore.view.shoppingcart;

import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;

/**
 * 购物车的快递下单页，这里只用到它的类名
 */
public class ShoppingCartExpressDeliveryFragment extends BaseFragment {
}
