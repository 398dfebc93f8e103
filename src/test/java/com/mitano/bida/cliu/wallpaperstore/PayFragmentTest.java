/*
 * Drives the pay page end to end: each test logs in a user of one role through TestApp.start,
 * which also reloads the SalesPortal data. It then waits for the main page's order list, opens the
 * pay page from the first order, picks Alipay or WeChat and submits. The portal's lastPayRequest
 * is checked for the amounts sent. The Alipay PayTask always answers 6001, and the WeChat API
 * starts WXPayEntryActivity with errCode -2, so every accepted payment ends cancelled. Tests edit
 * portal.data before submitting to force refusals and server errors.
 */
package com.mitano.bida.cliu.wallpaperstore;

import static com.mitano.bida.cliu.wallpaperstore.TestApp.idle;
import static com.mitano.bida.cliu.wallpaperstore.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevex.mmpaper.R;
import com.mitano.bida.cliu.wallpaperstore.view.main.MainQueryOrderFragment;
import com.mitano.bida.cliu.wallpaperstore.wxapi.PayFragment;
import com.mitano.bida.cliu.wallpaperstore.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BIDAMainActivity activity;
	private PayFragment pay;

	/**
	 * The page on top of the main container; it holds the order list first and the pay page after
	 * a tap.
	 */
	private Fragment topMainPage() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frag_main);
	}

	/** A user of this role taps the unpaid order on the main page; an order without a trader then fails the portal. */
	private void openPayPage(int role, boolean portalFails) throws Exception {
		activity = TestApp.start(role);
		ListView orders = (ListView) topMainPage().getView();
		waitFor(() -> orders.getCount() == 2);
		// An order with no traderId makes the portal's order filter throw on every later request.
		// The portal then answers 500, which Volley reports as a ServerError. The list already
		// loaded keeps its two items.
		if (portalFails)
			TestApp.portal.data.getJSONArray("orders").put(new JSONObject());
		orders.performItemClick(null, 0, 0);
		waitFor(() -> topMainPage() instanceof PayFragment && topMainPage().getView().getVisibility() == View.VISIBLE);
		pay = (PayFragment) topMainPage();
	}

	private void click(int id) {
		pay.getView().findViewById(id).performClick();
	}

	/**
	 * ProgressDialog extends AlertDialog, so while a request runs the latest dialog is the
	 * progress one. Only after it is replaced can the cancelled-payment title be checked.
	 */
	private AlertDialog orderCheckDialog() throws Exception {
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付已取消", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void alipayPaysTheTotalWithFeeThenCheckOrderOpensTheOrderPage() throws Exception {
		openPayPage(1, false);
		// 100.60 is the order's 100 yuan plus a 0.6 yuan fee.
		assertEquals("支付总金额100.60元(包含手续费0.6元)", ((TextView) pay.getView().findViewById(R.id.tv_amount_extra)).getText());
		click(R.id.rl_ali);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		AlertDialog dialog = orderCheckDialog();
		// Alipay sends totalFee in yuan, 100.6, whereas the WeChat test below gets fen.
		assertEquals(100.6, TestApp.portal.lastPayRequest.getDouble("totalFee"), 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the order page, passing the trader's details as trader_info.
		assertTrue(topMainPage() instanceof MainQueryOrderFragment);
		assertTrue(topMainPage().getArguments().containsKey("trader_info"));
	}

	@Test
	public void wechatPaysInFenThenOkClosesThePayPage() throws Exception {
		openPayPage(1, false);
		// Cleared so that the next started activity is the one the WeChat API starts for an
		// accepted request.
		shadowOf(app).clearNextStartedActivities();
		click(R.id.rl_wx);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		JSONObject request = TestApp.portal.lastPayRequest;
		// Amounts are in fen: 100.00 yuan is 10000, and 100.60 with its fee is 10060.
		assertEquals(10000, request.getInt("amount"));
		assertEquals(10060, request.getInt("totalFee"));
		Intent wechat = shadowOf(app).getNextStartedActivity();
		// Robolectric only records started activities, so the test builds WXPayEntryActivity
		// itself from the recorded intent. The intent named its class by string, hence setClass.
		Robolectric.buildActivity(WXPayEntryActivity.class, wechat.setClass(app, WXPayEntryActivity.class)).create();
		orderCheckDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(topMainPage() instanceof MainQueryOrderFragment);
	}

	@Test
	public void payErrorsAreShownAndARefusedWechatRequestClosesThePayPage() throws Exception {
		openPayPage(2, false);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		// With no method chosen, submitting only shows a toast and leaves the button enabled.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.getView().findViewById(R.id.btn_shopping_cart_express_devilery_submit_order).isEnabled());

		// A paid order makes the portal answer 140000 on both pay paths. For Alipay the page shows
		// that message as a toast; for WeChat the test only waits for the progress dialog to
		// close.
		JSONObject order = TestApp.portal.data.getJSONArray("orders").getJSONObject(0).put("paid", true);
		click(R.id.rl_ali);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		waitFor(() -> "订单不存在或已支付".equals(ShadowToast.getTextOfLatestToast()));
		click(R.id.rl_wx);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		order.put("paid", false);
		// An empty wxpayPartnerId comes back as an empty partnerid, and the WeChat API refuses a
		// request with any empty field. The page then shows order_wxpay_error and leaves the
		// fragment manager.
		TestApp.portal.data.getJSONObject("traders").getJSONObject("80762").put("wxpayPartnerId", "");
		click(R.id.rl_wx);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		waitFor(() -> app.getString(R.string.order_wxpay_error).equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertFalse(activity.getSupportFragmentManager().getFragments().contains(pay));
	}

	@Test
	public void aClerksPayPageShowsPortalFailuresAndCancelGoesBackToTheOrders() throws Exception {
		openPayPage(2, true);
		click(R.id.rl_wx);
		click(R.id.btn_shopping_cart_express_devilery_submit_order);
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The failure set up by portalFails shows as Volley's ServerError in the dialog message.
		assertEquals("com.android.volley.ServerError", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The header's right button cancels the pay page and returns to the order list.
		click(R.id.btn_nav_header_right);
		idle();
		assertTrue(topMainPage() instanceof MainQueryOrderFragment);
	}
}
