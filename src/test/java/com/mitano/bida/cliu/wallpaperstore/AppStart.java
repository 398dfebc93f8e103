package com.mitano.bida.cliu.wallpaperstore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dormevex.mmpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: mvn -q test -Dtest=AppStart -Drole=1 (1 store, 2 clerk, 3 boss, 4 operator).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		int role = Integer.getInteger("role", 1);
		BIDAMainActivity activity = TestApp.start(role);
		View mainPage = activity.getSupportFragmentManager().findFragmentById(R.id.frag_main).getView();
		TestApp.waitFor(() -> !TestApp.shown(mainPage).isEmpty());
		for (int tab = activity.getTabWidget().getTabCount() - 1; tab >= 0; tab--) {
			activity.getTabHost().setCurrentTab(tab);
			System.out.println("tab " + tab + ": " + activity.getTabHost().getCurrentTabTag());
		}
		System.out.println("main page:\n" + TestApp.shown(mainPage));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app-start-role" + role + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
