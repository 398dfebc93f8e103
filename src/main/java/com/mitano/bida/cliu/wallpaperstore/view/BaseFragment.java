/*
 * Base for the app's fragments. It forwards clicks and item clicks to overridable hooks, reaches
 * user data, the request queue and prompts through the hosting BaseActivity, and builds request
 * tokens from the saved login. It also keeps a per-tab stack of pages in the main activity's
 * record map. startFragment hides the top page and pushes a new one, and backToFragment pops back
 * to a named page; both need the host to be BIDAMainActivity.
 */
package com.mitano.bida.cliu.wallpaperstore.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dormevex.mmpaper.R;
import com.mitano.bida.cliu.wallpaperstore.BIDAMainActivity;
import com.mitano.bida.cliu.wallpaperstore.entity.DialogConfigEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.LoginEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected View rootView;

	@Override
	public void onClick(View v) {
		bidaOnClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		bidaonItemClick(parent, view, position, id);
	}

	protected void bidaOnClick(View v) {
	}

	protected void bidaonItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void refreshData() {
	}

	protected void LoadMoreData() {
	}

	public void onRefreshPage() {
	}

	public void configNavHeaderTitle(View view, String title) {
		((TextView) view.findViewById(R.id.tv_nav_header_title)).setText(title);
	}

	public ImageButton getRightButton(View view) {
		return view.findViewById(R.id.btn_nav_header_right);
	}

	private BaseActivity getBaseActivity() {
		// Casts the host, so the host must be a BaseActivity.
		return (BaseActivity) getActivity();
	}

	public LoginEntity getLoginEntity() {
		return getBaseActivity().getLoginEntity();
	}

	public String getUserInfor(String key) {
		return getBaseActivity().getUserInfor(key);
	}

	public void saveUserInfor(String key, String value) {
		getBaseActivity().saveUserInfor(key, value);
	}

	public RequestQueue getRequestQueue() {
		return getBaseActivity().getRequestQueue();
	}

	public void showPrompt(Context context, int type, String message, DialogConfigEntity dce) {
		getBaseActivity().showPrompt(context, type, message, dce);
	}

	protected Map<String, String> tokenParams(String traderId) {
		// Uses the saved user id and md5_password, so a login must be stored first.
		return ShoppingCartModel.tokenParams(getLoginEntity().getUser().getUserId(), getUserInfor("md5_password"), traderId);
	}

	public double keep2Point(double value) {
		// Rounds half up to two places. BigDecimal.valueOf uses the double's shortest decimal
		// form, so 2.345 gives 2.35 and 2.344 gives 2.34.
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 当前标签页中打开的页面，第一个为标签页的根页面
	 */
	private List<BaseFragment> getTabFragments() {
		BIDAMainActivity activity = (BIDAMainActivity) getActivity();
		// The activity owns this map, keyed by content container id, so each tab keeps its own
		// stack.
		Map<Integer, List<BaseFragment>> records = activity.getFragmentRecords();
		int contentId = activity.getCurrentContentId();
		List<BaseFragment> fragments = records.get(contentId);
		// The first time a tab is used, its stack is seeded with the fragment already in its
		// container.
		if (fragments == null) {
			fragments = new ArrayList<BaseFragment>();
			fragments.add((BaseFragment) activity.getSupportFragmentManager().findFragmentById(contentId));
			records.put(contentId, fragments);
		}
		return fragments;
	}

	public void startFragment(BaseFragment fragment, Bundle bundle) {
		List<BaseFragment> fragments = getTabFragments();
		fragment.setArguments(bundle);
		// The current top page is hidden, not removed, so going back shows it with its state
		// intact.
		getFragmentManager().beginTransaction().hide(fragments.get(fragments.size() - 1))
				.add(((BIDAMainActivity) getActivity()).getCurrentContentId(), fragment).commit();
		// The stack updates at once, while the committed transaction runs later on the main
		// thread.
		fragments.add(fragment);
	}

	public void backToFragment(String className) {
		List<BaseFragment> fragments = getTabFragments();
		// Searches from the top, so the nearest page of that class wins; with no match nothing
		// changes.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i).getClass().getName().equals(className)) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// Removes every page above the match from both the stack and the manager in one
				// transaction, then shows the match.
				while (fragments.size() > i + 1)
					transaction.remove(fragments.remove(fragments.size() - 1));
				transaction.show(fragments.get(i)).commit();
				return;
			}
		}
	}

	public Fragment findFragment(String className) {
		// Searches the whole activity manager, not just this tab, and returns the first fragment
		// of that class or null.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		for (Fragment fragment : manager.getFragments()) {
			if (fragment.getClass().getName().equals(className))
				return fragment;
		}
		return null;
	}
}
