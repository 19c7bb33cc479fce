package com.dorrefen.scarytribes.googleplay;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (README): Robolectric, the app's host here, launches StActivity with StContext against the game server
 * that R.string.host names (the stand-in, started first), prints the texts of the screen that shows and saves a
 * picture of it as target/screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.start();
		// the world list has loaded (a world is selected), or an error dialog shows
		app.waitFor(() -> AppDriver.context().worlds.getSelected() != null
				|| app.dialog() != null);
		// let the start screen's animations settle before the picture
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Screen texts:");
		for (String text : app.texts()) {
			System.out.println("  " + text);
		}
		app.savePicture(new File("target/screen.png"));
		System.out.println("Picture: target/screen.png");
	}
}
