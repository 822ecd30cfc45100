/*
 * Starts the demo with startDemo, then calls idle(3000). It draws the window's decor view into an
 * ARGB bitmap of the same size and saves it as a PNG under target, printing the path.
 */
package com.apps.insert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The demo app's start, not a test: runs the stand-in ad server, launches ShowActivity under
 * Robolectric as Android would, lets the main looper run, and writes the screen to
 * target/show-activity.png. Run it with: mvn -q test -Dtest=DemoStart
 */
public class DemoStart extends SdkTestCase {
	@Test
	public void start() throws Exception {
		ShowActivity activity = startDemo();
		idle(3000);
		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a width or height of 0 would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/show-activity.png");
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("ShowActivity is up; its screen is in " + file.getAbsolutePath());
	}
}
