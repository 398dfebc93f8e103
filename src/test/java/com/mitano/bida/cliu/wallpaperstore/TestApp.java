package com.mitano.bida.cliu.wallpaperstore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import portal.SalesPortal;

public class TestApp {
	public static SalesPortal portal;

	/** Starts the portal with its data anew and saves its user of this role on the device, as login does. */
	public static BIDAMainActivity start(int roleId) throws Exception {
		portal = SalesPortal.start();
		JSONObject user = portal.user(roleId);
		BaseActivity.getUserPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("login_entity", new JSONObject().put("user", user).toString())
				.putString("md5_password", user.getString("password")).commit();
		return Robolectric.buildActivity(BIDAMainActivity.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, where Volley answers, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** What a page shows: a list's items, one a line, or a text. */
	public static String shown(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder items = new StringBuilder();
		ListView list = (ListView) view;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			items.append(list.getAdapter().getItem(i)).append('\n');
		return items.toString();
	}
}
