/*
 * Starts CampaignServer on a port, prepares TestHost, launches the launcher activity, runs the
 * services it started and lets the looper run. If the first screen has started another activity,
 * that activity becomes the screen reported. It prints the screen's text and any open dialog's
 * text, writes PNGs of both, and always stops the server in finally.
 */
package vn.soldarix.womma;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import campaignserver.CampaignServer;

/**
 * The start (README): runs the app as Android would, from the launcher entry, with the campaign server
 * replacement running; prints what the screen and an open dialog show and writes target/start.png.
 * Not part of the test run (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The port comes from the http.proxyPort system property; Integer.getInteger falls back to
		// DEFAULT_PORT when the property is missing or not a number.
		CampaignServer server = CampaignServer.start(Integer.getInteger("http.proxyPort", CampaignServer.DEFAULT_PORT));
		try {
			TestHost.prepare();
			Activity screen = TestHost.launch().get();
			TestHost.runStartedServices();
			TestHost.idle(2500);
			// A launcher screen that hands off to another activity leaves that activity queued
			// here. Starting it and idling 500 ms lets it draw before it is read.
			if (org.robolectric.Shadows.shadowOf(TestHost.app()).peekNextStartedActivity() != null) {
				screen = TestHost.startNext();
				TestHost.idle(500);
			}
			System.out.println("Top activity: " + screen.getClass().getName());
			System.out.println("Screen shows:\n" + TestHost.texts(screen.getWindow().getDecorView()));
			AlertDialog dialog = TestHost.dialog();
			View shown = screen.getWindow().getDecorView();
			if (dialog != null) {
				shown = dialog.getWindow().getDecorView();
				System.out.println("Dialog shows:\n" + TestHost.texts(shown));
			}
			File png = new File("target/start.png");
			write(screen.getWindow().getDecorView(), png);
			if (dialog != null) {
				// The dialog has its own window, so it goes to its own file, separate from the
				// screen behind it.
				write(shown, new File("target/start-dialog.png"));
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void write(View v, File file) throws Exception {
		// A view never laid out reports a width or height of 0, so 480 by 800 is used instead;
		// createBitmap rejects a zero size.
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
