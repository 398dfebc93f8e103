/*
 * Builds the main tabbed screen for a logged-in user and registers the device for push messages.
 * onCreate finishes at once when no user is stored. Otherwise it starts UpdateVersionService with
 * the user id and the stored MD5 password, inflates one of four layouts chosen by role id and the
 * showShoppingCar flag, and lets initPage add the matching tabs. onTabChanged and getCorrespondTab
 * translate between tab tags, content ids and tab indexes, so they must agree with the order in
 * which each init method adds tabs. The push alias, a lowercased MD5 code of user id plus device
 * id, is set through mHandler, whose callbacks requeue the request after a timeout while the
 * network is connected.
 */
package com.mitano.bida.cliu.wallpaperstore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dormevex.mmpaper.R;
import android.support.v4.app.Fragment;
import com.mitano.bida.cliu.wallpaperstore.entity.LoginEntity;
import com.mitano.bida.cliu.wallpaperstore.service.UpdateVersionService;
import com.mitano.bida.cliu.wallpaperstore.ui.SimpleBadgeView;
import com.mitano.bida.cliu.wallpaperstore.util.JpushUtil;
import com.mitano.bida.cliu.wallpaperstore.util.PushUtil;
import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;
import com.mitano.bida.cliu.wallpaperstore.view.BaseFragment;
import com.mitano.bida.cliu.wallpaperstore.view.boss.BossFragmentV2;
import com.mitano.bida.cliu.wallpaperstore.wxapi.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 程序主界面
 */
public class BIDAMainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Only newTab assigns this badge, and only for the shopping cart tag, so it stays null in the
	 * clerk and trader layouts, which have no such tab.
	 */
	private SimpleBadgeView shoppingCartBadge;
	private TabWidget tabWidget;
	public static final String FRAG_MAIN = "frag_main";
	public static final String FRAG_FUNCTION = "frag_function";
	public static final String FRAG_SHOPPING_CART = "frag_shopping_cart";
	public static final String FRAG_INDIVIDUAL_CENTER = "frag_individual_center";
	public static final String FRAG_UNION_ACCOUNT = "frag_union_account";
	public static final String FRAG_CONTACT_US = "frag_contact_us";

	private TabHost tabHost;
	/**
	 * Created empty in initPage, so it is null until onCreate gets that far; callers reach it
	 * through getFragmentRecords.
	 */
	private Map<Integer, List<BaseFragment>> fragmentRecords;
	private Context mContext;

	/**
	 * Both ids start at the first tab's content id, matching setCurrentTab(0) in each init method;
	 * onTabChanged copies the current id into previous before replacing it.
	 */
	private int currentContentId = R.id.frag_main;
	private int previousContentId = R.id.frag_main;
	/**
	 * Request code handed to requestPermissions; onRequestPermissionsResult never checks it.
	 */
	private final int SDK_PERMISSION_REQUEST = 127;
	private String permissionInfo;

   /**
    * Runs only on API 23 and up, where runtime permissions exist, and gathers the missing
    * permissions into one list so a single batched request is made; nothing is requested when the
    * list is empty.
    */
   @TargetApi(Build.VERSION_CODES.M)
	private void getPermissions() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
		ArrayList<String> permissions = new ArrayList<String>();
		if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// Storage and phone state go through addPermission, which also leaves out a permission
		// whose rationale should be shown, unlike the two location checks above.
		if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
		}
		if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
			permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
		}

		if (permissions.size() > 0) {
			requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
		}}
	}

	/**
	 * Adds the permission and returns false only when it is not granted and no rationale is due;
	 * when it is already granted or a rationale should be shown, it returns true and leaves the
	 * list unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(ArrayList<String> permissionsList,String permission) {
		boolean flag=true;
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
		
			if (!shouldShowRequestPermissionRationale(permission)){
				permissionsList.add(permission);
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Passes results straight to the superclass; the requested permissions are not checked again
	 * in this class.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		getPermissions();
		// The stored login is dereferenced, so it must exist; a null user finishes the activity
		// before any layout is set, so nothing below runs without a user.
		LoginEntity loginEntity = getLoginEntity();
		LoginEntity.UserInfo user = loginEntity.getUser();
		if (user != null) {
			Intent intent = new Intent();
			String password = getUserInfor("md5_password");
			String userId = user.getUserId();
			intent.putExtra("password", password);
			intent.putExtra("userId", userId);
			intent.setClass(this, UpdateVersionService.class);
			startService(intent);
		} else {
			finish();
			return;
		}

		// Role 1, or role 2 with the cart flag, uses activity_main; role 2 without the cart uses
		// the clerk layout, role 3 the boss layout and role 4 the operator layout. initPage
		// repeats this choice for the tabs, so the two switches must stay in step.
		int roleId = getRoleId();
		boolean showShoppingCar = getLoginEntity().getUser()
				.isShowShoppingCar();
		switch (roleId) {
		case 1:
			rootView = getLayoutInflater().inflate(R.layout.activity_main, null);
			break;
		case 2:
			if (showShoppingCar) {
				rootView = getLayoutInflater().inflate(R.layout.activity_main, null);
			} else {
				rootView = getLayoutInflater().inflate(
						R.layout.activity_main_clerk, null);
			}
			break;
		case 3:
			rootView = getLayoutInflater()
					.inflate(R.layout.activity_main_boss, null);
			break;
		case 4:
			rootView = getLayoutInflater().inflate(
					R.layout.activity_main_operator, null);
			break;
		}
		// rootView must be set before initPage, because newTab inflates tab indicators with it as
		// the parent; that is what gives them the layout params whose width newTab sets.
		setContentView(rootView);
		initPage();
		setAlias();
	}

	/**
	 * Selects a tab by content id, so callers need not know the role-dependent tab index.
	 */
	public void setTab(int contentId) {
		int tab = getCorrespondTab(contentId);
		tabHost.setCurrentTab(tab);
	}

	public SimpleBadgeView getShoppingCartBadge() {
		return shoppingCartBadge;
	}

	public TabWidget getTabWidget() {
		return tabWidget;
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	@Override
	protected void bidaOnClick(View v) {

	}

	/**
	 * Keeps currentContentId in step with the selected tab. An empty tag changes nothing, while a
	 * non-empty unknown tag still copies the current id into previousContentId and leaves the
	 * current id as it was.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (!TextUtils.isEmpty(tabId)) {
			previousContentId = currentContentId;
			if (tabId.equals(FRAG_MAIN)) {
				currentContentId = R.id.frag_main;
				// Returning to the main tab refreshes it only when the fragment in frag_main is a
				// BossFragmentV2; the exact class-name match means subclasses are not refreshed.
				Fragment fragment = getSupportFragmentManager().findFragmentById(currentContentId);
				String fullName = fragment.getClass().getName();
				String bossFullName = BossFragmentV2.class.getName();
				if (fullName.equals(bossFullName)) {
					BossFragmentV2 bossFragment = (BossFragmentV2) fragment;
					bossFragment.onRefreshPage();
				}
			} else if (tabId.equals(FRAG_FUNCTION)) {
				currentContentId = R.id.frag_function;
			} else if (tabId.equals(FRAG_SHOPPING_CART)) {
				currentContentId = R.id.frag_shopping_cart;
			} else if (tabId.equals(FRAG_UNION_ACCOUNT)) {
				currentContentId = R.id.frag_union_account;
			} else if (tabId.equals(FRAG_INDIVIDUAL_CENTER)) {
				currentContentId = R.id.frag_individual_center;
			} else if (tabId.equals(FRAG_CONTACT_US)) {
				currentContentId = R.id.frag_contact_us;
			}
		}
	}

	/**
	 * Tab index that was selected before the last tab change, mapped by getCorrespondTab for the
	 * current role.
	 */
	public int getPreviousTab() {
		return getCorrespondTab(previousContentId);
	}

	/**
	 * Maps a tab content id to its tab index for the current role layout.
	 */
	public int getCorrespondTab(int contentId) {
		// Unlisted ids, including frag_main, give index 0. Indexes follow the add order in the
		// init methods. In the store layout, main is 0, cart 1, union 2, individual 3 and contact
		// 4. In the clerk layout, main is 0, union 1, individual 2 and contact 3. In the trader
		// layout, main is 0, function 1, individual 2 and contact 3. For example, role 2 without
		// the cart and frag_contact_us take the inner else branch and return 3.
		int tabFlag = 0;
		int roleId = getRoleId();
		boolean showShoppingCar = getLoginEntity().getUser()
				.isShowShoppingCar();

		switch (contentId) {
		case R.id.frag_function:
			tabFlag = 1;
			break;
		case R.id.frag_shopping_cart:
			tabFlag = 1;
			break;
		case R.id.frag_union_account:
			// True for the store layout (role 1, or role 2 with the cart); roles 3 and 4 also pass
			// but add no union tab.
			if (showShoppingCar || roleId != 2) {
				tabFlag = 2;
			} else {
				tabFlag = 1;
			}
			break;
		case R.id.frag_individual_center:
			if (roleId == 4 || roleId == 3) {
				tabFlag = 2;
			} else {
				if (showShoppingCar || roleId != 2) {
					tabFlag = 3;
				} else {
					tabFlag = 2;
				}
			}
			break;
		case R.id.frag_contact_us:
			if (roleId == 4 || roleId == 3) {
				tabFlag = 3;
			} else {
				if (showShoppingCar || roleId != 2) {
					tabFlag = 4;
				} else {
					tabFlag = 3;
				}
			}
			break;
		}
		return tabFlag;
	}

	public int getCurrentContentId() {
		return currentContentId;
	}

	/**
	 * Changes only the stored id, not the visible tab; the next recognised tab change overwrites
	 * it.
	 */
	public void setCurrentContentId(int currentContentId) {
		this.currentContentId = currentContentId;
	}

	public Map<Integer, List<BaseFragment>> getFragmentRecords() {
		return fragmentRecords;
	}

	/**
	 * Used for roles 3 and 4: four tabs, each a quarter of the screen wide, whose add order fixes
	 * the indexes getCorrespondTab returns.
	 */
	private void initTraderPage() {
		this.tabHost = findViewById(R.id.tabhost);
		this.tabHost.setup();

		this.tabHost.addTab(newTab(FRAG_MAIN, R.string.main_activity_label_main,
				R.drawable.main_style, R.id.frag_main, 4));
		this.tabHost.addTab(newTab(FRAG_FUNCTION,
				R.string.main_activity_label_function,
				R.drawable.tab_function, R.id.frag_function, 4));
		this.tabHost.addTab(newTab(FRAG_INDIVIDUAL_CENTER,
				R.string.main_activity_label_individual_center,
				R.drawable.individual_center_style, R.id.frag_individual_center, 4));
		this.tabHost.addTab(newTab(FRAG_CONTACT_US,
				R.string.main_activity_label_abount, R.drawable.contact_us_style,
				R.id.frag_contact_us, 4));
		this.tabHost.setCurrentTab(0);
	}

	/**
	 * Five tabs, each a fifth of the screen wide; the only layout with a shopping cart tab, and so
	 * the only one with a badge.
	 */
	private void initStorePage() {
		this.tabHost = findViewById(R.id.tabhost);
		this.tabHost.setup();

		this.tabHost.addTab(newTab(FRAG_MAIN, R.string.main_activity_label_main,
				R.drawable.main_style, R.id.frag_main, 5));
		this.tabHost.addTab(newTab(FRAG_SHOPPING_CART, R.string.main_activity_label_shopping_cart,
				R.drawable.shopping_cart_style, R.id.frag_shopping_cart, 5));
		this.tabHost.addTab(newTab(FRAG_UNION_ACCOUNT,
				R.string.main_activity_label_union_account,
				R.drawable.union_account_style, R.id.frag_union_account, 5));
		this.tabHost.addTab(newTab(FRAG_INDIVIDUAL_CENTER,
				R.string.main_activity_label_individual_center,
				R.drawable.individual_center_style, R.id.frag_individual_center, 5));
		this.tabHost.addTab(newTab(FRAG_CONTACT_US,
				R.string.main_activity_label_contact_us, R.drawable.contact_us_style,
				R.id.frag_contact_us, 5));

		this.tabHost.setCurrentTab(0);
	}

	/**
	 * Same as the store layout without the shopping cart tab, so every later tab sits one index
	 * lower.
	 */
	private void initClerkPage() {
		this.tabHost = findViewById(R.id.tabhost);
		this.tabHost.setup();

		this.tabHost.addTab(newTab(FRAG_MAIN, R.string.main_activity_label_main,
				R.drawable.main_style, R.id.frag_main, 4));
		this.tabHost.addTab(newTab(FRAG_UNION_ACCOUNT,
				R.string.main_activity_label_union_account,
				R.drawable.union_account_style, R.id.frag_union_account, 4));
		this.tabHost.addTab(newTab(FRAG_INDIVIDUAL_CENTER,
				R.string.main_activity_label_individual_center,
				R.drawable.individual_center_style, R.id.frag_individual_center, 4));
		this.tabHost.addTab(newTab(FRAG_CONTACT_US,
				R.string.main_activity_label_contact_us, R.drawable.contact_us_style,
				R.id.frag_contact_us, 4));

		this.tabHost.setCurrentTab(0);
	}

	@SuppressLint("UseSparseArrays")
	private void initPage() {
		int roleId = getRoleId();
		boolean showShoppingCar = getLoginEntity().getUser()
				.isShowShoppingCar();
		switch (roleId) {
		case 1:
			initStorePage();
			break;
		case 2:
			if (showShoppingCar) {
				initStorePage();
			} else {
				initClerkPage();
			}
			break;
		case 3:
			initTraderPage();
			break;
		case 4:
			initTraderPage();
			break;
		}
		// The listener is attached after the tabs exist and tab 0 is selected, so that first
		// selection does not reach onTabChanged.
		this.tabHost.setOnTabChangedListener(this);
		fragmentRecords = new HashMap<Integer, List<BaseFragment>>();
		tabWidget = findViewById(android.R.id.tabs);
	}

	/**
	 * Builds one tab: an indicator inflated from R.layout.tab that shows iconId, takes an equal
	 * share of the screen width, and has the view tabContentId as its content.
	 */
	private TabHost.TabSpec newTab(String tag, int labelId, int iconId,int tabContentId, int length) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab,(ViewGroup) rootView, false);
		((ImageView) indicator.findViewById(R.id.image)).setImageResource(iconId);

		if (FRAG_SHOPPING_CART.equals(tag)) {
			// The badge is attached to this tab's icon image and starts hidden.
			shoppingCartBadge = new SimpleBadgeView(this, indicator.findViewById(R.id.image), R.id.sbv_shopping_cart_badge);
			shoppingCartBadge.setBadgePosition(2);
			shoppingCartBadge.setBackgroundResource(R.drawable.shopping_cart_badge);
			shoppingCartBadge.setBadgeMargin(0, 0);
			shoppingCartBadge.setGravity(Gravity.CENTER);
			shoppingCartBadge.setTextColor(getResources().getColor(R.color.white));
			shoppingCartBadge.hide();
		}

		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// length is the number of tabs in the layout, so the tabs fill the width. A 1080-pixel
		// screen gives 216 pixels each with 5 tabs and 270 with 4; integer division drops any
		// remainder.
		params.width = screenWidth / length;
		indicator.setLayoutParams(params);
		indicator.setBackgroundResource(R.drawable.tab_background_style);

		// onTabChanged receives this tag when the tab is selected.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);

		return tabSpec;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String regId = JPushInterface.getRegistrationID(this);
		String isSetAlias = getUserInfor("is_set_alias");
		String alias = getUserInfor("alias");
		// For example, a stored alias with is_set_alias equal to "1" skips the call, and an empty
		// registration id always skips it.
		boolean setAlias = TextUtils.isEmpty(alias) || !"1".equals(isSetAlias);
		if (!TextUtils.isEmpty(regId) && setAlias) {
			// Uses the same lowercased MD5 code of user id plus device id that setAlias builds.
			PushUtil.setAlias(getApplicationContext(), MD5.GetMD5Code(getLoginEntity().getUser().getUserId() + getDeviceId_2()).toLowerCase());
		}
	}
	
	/**
	 * Called once from onCreate; posts the alias to mHandler, so the push call and any timeout
	 * retry both run through the handler.
	 */
	private void setAlias() {
		LoginEntity loginEntity = getLoginEntity();
		String userId = loginEntity.getUser().getUserId();
		String hardID = getDeviceId_2();
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,  MD5.GetMD5Code(userId + hardID).toLowerCase()));
	}
	
	/**
	 * Message codes for mHandler; the callbacks reuse them to requeue a request.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * activity. Each message carries its payload in obj: an alias String or a tag Set.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// The tag set arrives in obj, and the alias argument is null here.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Handles results of tag requests. Code 0 means success, and 6002 is a timeout that is
	 * requeued 60 seconds later while connected. Any other code is logged as an error, and every
	 * outcome is also shown as a toast.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (JpushUtil.isConnected(getApplicationContext())) {
					// The delay is 1000 × 60 = 60000 ms, and the retry resends the same tag set.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
			JpushUtil.showToast(logs, getApplicationContext());
		}

	};

	/**
	 * Handles alias results the same way as mTagsCallback, but without a toast. A 6002 timeout
	 * requeues MSG_SET_ALIAS with the same alias after 60 seconds, and this repeats on each
	 * further timeout while the network is connected.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (JpushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
    
}
