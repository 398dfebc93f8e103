/*
 * Runs the app under Robolectric as a launcher rather than a check. It starts the main activity
 * for the role given by the role system property (default 1) and waits until the main page shows
 * content. It then prints each tab's tag, followed by the main page text.
 */
package com.mitano.bida.cliu.wallpaperstore;

import android.view.View;

import com.dormevex.mmpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: mvn -q test -Dtest=AppStart -Drole=1 (1 store, 2 clerk, 3 boss, 4 operator).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BIDAMainActivity activity = TestApp.start(Integer.getInteger("role", 1));
		View mainPage = activity.getSupportFragmentManager().findFragmentById(R.id.frag_main).getView();
		TestApp.waitFor(() -> !TestApp.shown(mainPage).isEmpty());
		// Visits every tab from last to first, ending on tab 0.
		for (int tab = activity.getTabWidget().getTabCount() - 1; tab >= 0; tab--) {
			activity.getTabHost().setCurrentTab(tab);
			System.out.println("tab " + tab + ": " + activity.getTabHost().getCurrentTabTag());
		}
		System.out.println("main page:\n" + TestApp.shown(mainPage));
	}
}
