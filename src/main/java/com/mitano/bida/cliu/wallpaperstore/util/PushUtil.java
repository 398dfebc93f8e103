/*
 * Registers the device's JPush alias with no tags.
 */
package com.mitano.bida.cliu.wallpaperstore.util;

import android.content.Context;

import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;

import cn.jpush.android.api.JPushInterface;

public class PushUtil {

	/**
	 * 设置推送别名，成功后记下 alias 与 is_set_alias
	 */
	public static void setAlias(final Context context, String alias) {
		// Only result code 0 saves anything: the alias the SDK reports goes into the user
		// preferences, with is_set_alias set to 1.
		JPushInterface.setAliasAndTags(context, alias, null, (code, setAlias, tags) -> {
			if (code == 0)
				BaseActivity.getUserPreferences(context).edit().putString("alias", setAlias).putString("is_set_alias", "1").apply();
		});
	}
}
