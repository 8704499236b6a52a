/*
 * Launches the app the way the system would, by resolving the package's launch intent to its
 * activity class, while a StandInServer answers from the given JSON. Once a dialog has shown, it
 * draws the window's decor view into a bitmap and saves it as a PNG.
 */
package com.qualetra.ihaoxue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualetra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's launcher activity, against the stand-in server
 * with stubs/data/server.json. Writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = TestSupport.server("stubs/data/server.json");
		Application app = RuntimeEnvironment.getApplication();
		// Taking the class from the manifest's launch intent keeps this run in step with whichever
		// activity the manifest names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		System.out.println("started " + activity.getClass().getName());
		View decor = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; NATIVE graphics mode lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
