// Stand-in for the JPush push SDK, which can't be had here: it keeps the registration id, alias and tags, and
// answers 0, or 6002 (timeout) when the network is down, on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static String alias;
	public static Set<String> tags;

	public static String getRegistrationID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		if (!preferences.contains("registration_id"))
			preferences.edit().putString("registration_id", UUID.randomUUID().toString()).commit();
		return preferences.getString("registration_id", null);
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final int code = network != null && network.isConnected() ? 0 : 6002;
		if (code == 0 && alias != null)
			JPushInterface.alias = alias;
		if (code == 0 && tags != null)
			JPushInterface.tags = tags;
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, alias, tags));
	}
}
