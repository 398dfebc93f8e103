/*
 * Base for the app's activities. It routes clicks to bidaOnClick and reads and writes user data in
 * the user_infor preferences. It parses the saved login into a LoginEntity, keeps one lazily built
 * Volley queue per activity, and builds two kinds of prompt dialog.
 */
package com.mitano.bida.cliu.wallpaperstore.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dormevex.mmpaper.R;
import com.google.gson.Gson;
import com.mitano.bida.cliu.wallpaperstore.entity.DialogConfigEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.LoginEntity;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/** 用户信息：登录保存的 login_entity（JSON）、md5_password、alias 等 */
	public static final String USER_INFOR = "user_infor";
	/**
	 * Simple name of the concrete subclass, for use as a log tag.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected View rootView;
	private RequestQueue requestQueue;

	public interface PromptListener {
		void postiveOnclick();

		void NagativeOnClick();
	}

	@Override
	public void onClick(View v) {
		bidaOnClick(v);
	}

	protected abstract void bidaOnClick(View v);

	public LoginEntity getLoginEntity() {
		// With no saved login_entity, Gson returns null and an empty LoginEntity is returned
		// instead; its user is then null.
		LoginEntity loginEntity = new Gson().fromJson(getUserInfor("login_entity"), LoginEntity.class);
		return loginEntity == null ? new LoginEntity() : loginEntity;
	}

	public int getRoleId() {
		// Needs a saved login, since an empty LoginEntity has no user.
		return getLoginEntity().getUser().getRoleId();
	}

	public static SharedPreferences getUserPreferences(Context context) {
		// Static so services and SDK callbacks without an activity reach the same preferences
		// file.
		return context.getSharedPreferences(USER_INFOR, Context.MODE_PRIVATE);
	}

	public String getUserInfor(String key) {
		return getUserPreferences(this).getString(key, null);
	}

	public void saveUserInfor(String key, String value) {
		// apply writes to disk in the background, while later reads see the new value at once.
		getUserPreferences(this).edit().putString(key, value).apply();
	}

	public String getDeviceId_2() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public RequestQueue getRequestQueue() {
		// Built on the application context, so the queue does not hold this activity.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		return requestQueue;
	}

	/**
	 * type 6：提示信息与确定按钮；type 2：按 DialogConfigEntity 配置的对话框
	 */
	public void showPrompt(Context context, int type, String message, final DialogConfigEntity dce) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		// Type 2 dialogs cannot be cancelled and need a dce with its listener set. Every other
		// type, not just 6, gets a plain OK button and ignores dce.
		if (type == 2) {
			builder.setTitle(dce.getCancelDialogTitle()).setCancelable(false)
					.setPositiveButton(dce.getCanceDialogPostiveButtonName(), (dialog, which) -> dce.getCanceDialogPromptListener().postiveOnclick())
					.setNegativeButton(dce.getCanceDialogNagativeButtonName(), (dialog, which) -> dce.getCanceDialogPromptListener().NagativeOnClick());
		} else {
			builder.setPositiveButton(R.string.btn_ok, null);
		}
		builder.show();
	}
}
