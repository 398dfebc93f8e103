/*
 * Started service that asks the portal for the latest version and queues the download URL with
 * DownloadManager when its versionCode exceeds the installed one. onStartCommand sends the request
 * with the user id and password taken from the intent extras. handleMessage receives the reply,
 * makes the decision and stops the service.
 */
package com.mitano.bida.cliu.wallpaperstore.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mitano.bida.cliu.wallpaperstore.AppConstants;
import com.mitano.bida.cliu.wallpaperstore.entity.BaseEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;

import java.util.Map;

/**
 * 向销售门户查最新版本，比已装的新就下载
 */
public class UpdateVersionService extends Service implements Handler.Callback {
	private RequestQueue requestQueue;

	/**
	 * Gson target for the version reply; handleMessage reads versionCode and url directly.
	 */
	public static class VersionEntity extends BaseEntity<VersionEntity.Version> {
		public static class Version {
			private int versionCode;
			private String url;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> params = ShoppingCartModel.tokenParams(intent.getStringExtra("userId"),
				intent.getStringExtra("password"), AppConstants.TRADERID);
		// Adds the os field, as a small JSON string, next to the token.
		params.put("data", "{\"os\":\"" + AppConstants.OS + "\"}");
		// The queue is kept across start commands and stopped in onDestroy.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		new ShoppingCartModel(this, null, requestQueue).doRequest(ShoppingCartModel.LATEST_VERSION, false, false, params, null);
		return START_NOT_STICKY;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A failed request (arg1 0) downloads nothing, but the service still stops below.
		if (msg.arg1 == 1) {
			VersionEntity.Version version = ((VersionEntity) msg.obj).getData();
			try {
				int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				// Only a strictly greater code downloads. With installed code 1, a reply of 2
				// downloads and a reply of 1 does not; no data skips the download too.
				if (version != null && version.versionCode > installed) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.url));
					((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		stopSelf();
		return false;
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null)
			requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
