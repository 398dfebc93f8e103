/*
 * Two small helpers: a check for a connected active network and a short toast.
 */
package com.mitano.bida.cliu.wallpaperstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class JpushUtil {

	public static boolean isConnected(Context context) {
		// When there is no active network, info is null and the check returns false.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(String toast, Context context) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
}
