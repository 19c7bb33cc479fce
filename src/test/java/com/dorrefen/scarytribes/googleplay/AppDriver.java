package com.dorrefen.scarytribes.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.SupportAppConfig;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.scarytribes.googleplay.activity.StActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives StActivity under Robolectric: starts it, lets its network tasks finish, reads and taps the screen. */
public class AppDriver {

	public ActivityController<StActivity> controller;
	public StActivity activity;

	/** Points the app at a game server at baseUrl ("http://127.0.0.1:PORT/") through SupportAppConfig's test switch. */
	public static void useServer(String baseUrl, String deviceId) {
		SupportAppConfig config = ((StContext) RuntimeEnvironment.getApplication()).getUnitTestSupportApp();
		config.unitTestMode = true;
		config.loginServerUrl = baseUrl;
		config.updatePlistUrl = baseUrl + "update/[package].plist";
		config.notificationPlistUrl = baseUrl + "notification/[client].plist";
		config.accountType = AccountManager.Type.DEVICE;
		config.deviceId = deviceId;
		config.deviceType = "Robolectric";
	}

	public StActivity start() {
		controller = Robolectric.buildActivity(StActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs what is due on the main looper (never idleFor: the start screen's hand animations restart each other). */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while background network tasks run, until the condition holds (or 20 s pass). */
	public boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	public boolean waitForText(String text) {
		return waitFor(() -> texts().stream().anyMatch(t -> t.contains(text)));
	}

	/** The showing dialog (the latest one), or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The root views on screen: the activity's window, then a showing dialog on top. */
	public List<View> roots() {
		List<View> roots = new ArrayList<>();
		roots.add(activity.getWindow().getDecorView());
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		}
		return roots;
	}

	/** The texts of the visible text views, in screen order (the dialog's last). */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the innermost visible view showing exactly this text, or its nearest clickable parent; topmost window first. */
	public void click(String text) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				while (!v.isClickable() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no view shows \"" + text + "\" in " + texts());
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		return null;
	}

	/** Saves a picture of the activity's window (and a showing dialog drawn over it) as a PNG. */
	public void savePicture(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
