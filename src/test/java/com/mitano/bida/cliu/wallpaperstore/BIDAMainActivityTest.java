/*
 * Robolectric tests for the main activity and the pages and services it starts. They run against a
 * portal in TestApp whose data the tests change between requests. They check the tabs for each
 * role, that the screen closes without a login, the order list and boss totals, and the cart
 * badge. They also check the update download rule, push alias setup and permission requests, and
 * WeChat app registration on refresh.
 */
package com.mitano.bida.cliu.wallpaperstore;

import static com.mitano.bida.cliu.wallpaperstore.TestApp.idle;
import static com.mitano.bida.cliu.wallpaperstore.TestApp.shown;
import static com.mitano.bida.cliu.wallpaperstore.TestApp.start;
import static com.mitano.bida.cliu.wallpaperstore.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.dormevex.mmpaper.R;
import com.mitano.bida.cliu.wallpaperstore.service.UpdateVersionService;
import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class BIDAMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static BaseFragment mainPage(BIDAMainActivity activity) {
		// The main tab's page, found by its container id.
		return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_main);
	}

	@Test
	public void eachRoleShowsItsTabsAndSetTabSelectsContactUs() throws Exception {
		// Each row holds a role, its expected tab count, and the tab index where contact us lands.
		// Role 1 has one more tab than the others.
		int[][] roleTabsContactTab = {{1, 5, 4}, {2, 4, 3}, {3, 4, 3}, {4, 4, 3}};
		for (int[] role : roleTabsContactTab) {
			BIDAMainActivity activity = start(role[0]);
			assertEquals(role[1], activity.getTabWidget().getTabCount());
			activity.setTab(R.id.frag_contact_us);
			assertEquals(role[2], activity.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void withoutALoggedInUserTheMainScreenCloses() {
		// With no login saved, creating the activity alone must finish it.
		assertTrue(Robolectric.buildActivity(BIDAMainActivity.class).create().get().isFinishing());
	}

	@Test
	public void storeMainPageListsTheTradersOrders() throws Exception {
		BIDAMainActivity activity = start(1);
		waitFor(() -> !shown(mainPage(activity).getView()).isEmpty());
		// Rows follow the portal's order list, and amounts appear as raw doubles such as ￥100.0
		// and ￥55.5.
		assertEquals("壁纸套装  ￥100.0  未支付\n墙布  ￥55.5  已支付\n", shown(mainPage(activity).getView()));
	}

	@Test
	public void bossPageLoadsOrdersAgainWhenMainTabIsChosenAgain() throws Exception {
		BIDAMainActivity activity = start(3);
		// Orders of 100 and 55.5 give 155.50. Adding one of 10 below must raise the total to
		// 165.50 once the main tab is chosen again.
		waitFor(() -> shown(mainPage(activity).getView()).equals("订单 2 笔，合计 ￥155.50"));
		TestApp.portal.data.getJSONArray("orders").put(new JSONObject("{traderId:'80762',orderId:'3',amount:10,paid:false}"));
		// Leaving the main tab and choosing it again is what triggers the reload.
		activity.setTab(R.id.frag_function);
		activity.setTab(R.id.frag_main);
		waitFor(() -> shown(mainPage(activity).getView()).equals("订单 3 笔，合计 ￥165.50"));
	}

	@Test
	public void cartTabShowsItemsAndTheirCountOnTheBadge() throws Exception {
		BIDAMainActivity activity = start(1);
		activity.setTab(R.id.frag_shopping_cart);
		ShoppingCartFragment cart = (ShoppingCartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_shopping_cart);
		ListView items = (ListView) cart.getView();
		// Waits for the cart reply before checking the rows and the badge.
		waitFor(() -> items.getCount() == 2);
		assertEquals(View.VISIBLE, activity.getShoppingCartBadge().getVisibility());
		assertEquals("2", activity.getShoppingCartBadge().getText().toString());
		// Checks a row first so clearCheckedItems has something to clear.
		items.setItemChecked(1, true);
		cart.clearCheckedItems();
		assertEquals(0, items.getCheckedItemCount());

		// Empties the portal cart under 1001, so the next refresh returns no items and the badge
		// must hide.
		TestApp.portal.data.getJSONObject("carts").remove("1001");
		cart.onRefreshPage();
		waitFor(() -> items.getCount() == 0);
		assertEquals(View.GONE, activity.getShoppingCartBadge().getVisibility());
	}

	@Test
	public void updateServiceDownloadsOnlyANewerVersion() throws Exception {
		start(1);
		// The activity starts the update service, and its intent supplies the user extras for each
		// run below.
		Intent update = shadowOf(app).getNextStartedService();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Latest version 2, then 1. The first run must queue one download, and the second must
		// leave the count at 1, so an equal version queues nothing.
		for (int latest : new int[]{2, 1}) {
			TestApp.portal.data.getJSONObject("version").getJSONObject("android").put("versionCode", latest);
			UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, update).create().startCommand(0, latest).get();
			// The service stops itself after handling the reply, whatever the outcome.
			waitFor(() -> shadowOf(service).isStoppedBySelf());
			assertEquals(1, shadowOf(downloads).getRequestCount());
		}
	}

	@Test
	public void startSetsThePushAliasesOnceAndAsksForPermissions() throws Exception {
		// A fixed ANDROID_ID makes the alias checked below the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		BIDAMainActivity activity = start(1);
		idle();
		assertEquals("ea7432e41c1d700a22ea7728d7f66138", JPushInterface.alias);
		assertEquals("ea7432e41c1d700a22ea7728d7f66138", BaseActivity.getUserPreferences(app).getString("alias", null));
		// Clearing the SDK alias and resuming shows that a second resume does not set it again
		// once it is saved.
		JPushInterface.alias = null;
		activity.onResume();
		idle();
		assertNull(JPushInterface.alias);
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
	}

	@Test
	public void aliasIsNotRetriedWithoutNetwork() throws Exception {
		// With no active network, the activity must log No network and leave no retry scheduled on
		// the main looper.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(1);
		idle();
		assertTrue(ShadowLog.getLogsForTag("BIDAMainActivity").stream().anyMatch(log -> log.msg.equals("No network")));
		// A zero next task time means nothing is left queued on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void wechatRefreshBroadcastRegistersTheApp() {
		WXAPIFactory.registeredAppIds.clear();
		// The WeChat refresh action must lead the app to register its app id with WXAPIFactory.
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertTrue(WXAPIFactory.registeredAppIds.contains("WECHAT_APP_ID_PLACEHOLDER"));
	}
}
