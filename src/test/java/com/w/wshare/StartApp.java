/*
 * Runs the app under Robolectric with native graphics against the local server. It starts
 * AppService, builds MainActivity and waits for the MAIN fragment to appear. It then prints every
 * visible non-empty text and draws the window at 480 by 800 into a PNG.
 */
package com.w.wshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.w.wshare.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, under Robolectric with the server replacement: prints the texts
 * on the screen and saves a screenshot as target/main-screen.png. Not a test; run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		AppHost.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Up to 15 seconds for the MAIN fragment to appear.
		AppHost.waitFor(15000, () -> main.getSupportFragmentManager().findFragmentByTag("MAIN") != null);
		// The condition never holds, so this just runs the looper for about a second to let the
		// screen settle.
		AppHost.waitFor(1000, () -> false);
		View screen = main.getWindow().getDecorView();
		System.out.println("Texts on the screen:");
		print(screen);
		// Measuring and laying out at a fixed 480 by 800 gives the decor view a size to draw at.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		AppHost.stopService();
	}

	private static void print(View v) {
		// Hidden views are skipped along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
