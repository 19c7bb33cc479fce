package com.dorrefen.scarytribes.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrefen.bk.SupportAppConfig;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkEventDialog;
import com.dorrefen.bk.dialog.BkLegacyTutorialDialog;
import com.dorrefen.bk.dialog.BkProgressDialog;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.scarytribes.googleplay.activity.StActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Drives StActivity under Robolectric: starts it, lets its network tasks finish, reads and taps the screen. */
public class AppDriver {

	public ActivityController<StActivity> controller;
	public StActivity activity;

	private String serverUrl;

	/** Points the app at a game server at baseUrl ("http://127.0.0.1:PORT/") through SupportAppConfig's test switch, for its start. */
	public AppDriver useServer(String baseUrl) {
		serverUrl = baseUrl;
		return this;
	}

	public static StContext context() {
		return (StContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts StActivity as a device does. The host's device has an ANDROID_ID. With a server given, the
	 * SupportAppConfig test switch holds during the start, when the activity reads its server settings.
	 */
	public StActivity start() {
		if (last != null && last != this) {
			last.close();
		}
		last = this;
		app = context();
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-android-id");
		ShadowView.setUseRealViewAnimations(true);
		com.facebook.Session.setActiveSession(null); // a new process holds no open Facebook session
		// nor animations of an earlier app: their frames were dropped with its looper, and left listed they hold back new ones
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		SupportAppConfig config = context().getUnitTestSupportApp();
		if (serverUrl != null) {
			config.accountType = context().accountManager.getAccountType();
			config.deviceId = context().accountManager.getDeviceId();
			config.deviceType = context().accountManager.getDeviceType();
			config.unitTestMode = true;
			config.loginServerUrl = serverUrl;
			config.updatePlistUrl = serverUrl + "update/[package].plist";
			config.notificationPlistUrl = serverUrl + "notification/[client].plist";
		}
		controller = Robolectric.buildActivity(StActivity.class).create().start();
		config.unitTestMode = false;
		controller.postCreate(null).resume().visible();
		activity = controller.get();
		idle();
		return activity;
	}

	private static AppDriver last;
	private StContext app;

	/** Ends an earlier test's app: its session timer would keep asking that test's stopped server and show its errors later. */
	private void close() {
		app.timer.clearReceivers();
		try {
			controller.pause().stop();
		} catch (RuntimeException e) {
			// already paused or stopped by its test
		}
	}

	/** Runs what is due on the main looper (never idleFor: the start screen's hand animations restart each other), and the services started meanwhile, as the host does. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(context()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Idles the main looper while background network tasks run, until the condition holds (or 20 s pass) with no loading
	 * dialog up, on two looks in a row: a request's loading dialog closes just before its answer is shown.
	 */
	public boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		boolean held = false;
		while (System.currentTimeMillis() < end) {
			idle();
			boolean holds = !(dialog() instanceof BkProgressDialog) && condition.getAsBoolean();
			if (holds && held) {
				return true;
			}
			held = holds;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return false;
	}

	public boolean waitForText(String text) {
		return waitFor(() -> texts().stream().anyMatch(t -> t.contains(text)));
	}

	/** Has the session ask the server for news (as the game's timers do) every half second until the condition holds (or 30 s pass). */
	public boolean updateUntil(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			context().session.fireSessionUpdate();
			// the update runs in the background: its answer's notifications are handled before the next one starts
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (waitFor(() -> !activity.isInputLocked()) && condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** The showing dialog (the latest one; else one of the activity's that a later dialog covered), or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			return d;
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && c != activity) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && c == activity) {
				return shown.get(i);
			}
		}
		return null;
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

	/** The topmost window's root view: a showing dialog's, else the activity's. */
	public View top() {
		List<View> roots = roots();
		return roots.get(roots.size() - 1);
	}

	/** The first visible view, depth first, that matches (null if none). */
	public static View find(View v, Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views, in screen order (the dialog's last). */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	/** Whether logcat holds this message under this tag (the stand-ins log the calls they get). */
	public static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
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
					if (v.getParent() instanceof AdapterView) {
						// a list row: the list reports the item click
						AdapterView<?> list = (AdapterView<?>) v.getParent();
						int position = list.getPositionForView(v);
						list.performItemClick(v, position, list.getItemIdAtPosition(position));
						idle();
						return;
					}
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

	/** The visible EditTexts of the topmost window, in screen order. */
	public List<EditText> edits() {
		List<View> roots = roots();
		List<EditText> out = new ArrayList<>();
		collectEdits(roots.get(roots.size() - 1), out);
		return out;
	}

	private static void collectEdits(View v, List<EditText> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectEdits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Types into the index-th visible text field of the topmost window. */
	public void type(int index, String text) {
		edits().get(index).setText(text);
		idle();
	}

	/** Sends the keyboard's submit (GO) from the index-th visible text field. */
	public void submit(int index) {
		edits().get(index).onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
	}

	/**
	 * First start on a new device against the server: answers "not playing elsewhere", chooses a nickname and waits for
	 * the castle tab; there ends the legacy tutorial and joins the world's events, as a player who starts at once.
	 */
	public void startAndCreatePlayer(String nick) {
		start();
		if (!waitForText("another device")) {
			throw new AssertionError("no first-start question in " + texts());
		}
		click("No");
		waitFor(() -> !edits().isEmpty());
		type(0, nick);
		submit(0);
		if (!waitFor(() -> current() instanceof HabitatAndCanvasController && dialog() != null)) {
			throw new AssertionError("not logged in: " + texts());
		}
		skipIntroduction();
	}

	/** A new player's first login: joins the world's events, then ends the legacy tutorial beneath them, as a player who starts at once. */
	public void skipIntroduction() {
		joinEvents();
		waitFor(() -> dialog() instanceof BkLegacyTutorialDialog);
		click("End tutorial");
		if (!waitFor(() -> dialog() == null && !activity.isInputLocked())) {
			throw new AssertionError("a dialog stays: " + texts());
		}
	}

	/** Joins each event the world offers as it shows (over the legacy tutorial a new player sees) with "Continue" until none is pending. */
	public void joinEvents() {
		context().session.fireSessionUpdate();
		Dialog[] answered = {null};
		while (waitFor(() -> dialog() instanceof BkEventDialog && dialog() != answered[0]
				|| java.util.Collections.emptyList().equals(context().session.player.getPendingEventList()))
				&& dialog() instanceof BkEventDialog && dialog() != answered[0]) {
			answered[0] = dialog();
			click("Continue");
		}
	}

	/** First start on a new device, joining the world of this name: leaves the create-player screen of the first-start answer "No", then joins. */
	public void startAndCreatePlayer(String nick, String world) {
		start();
		if (!waitForText("another device")) {
			throw new AssertionError("no first-start question in " + texts());
		}
		click("No");
		waitFor(() -> !edits().isEmpty() && !activity.isInputLocked());
		activity.onBackPressed();
		joinWorld(nick, world);
	}

	/**
	 * On the start screen: picks the world of this name with the world button, taps the background and chooses a
	 * nickname there; waits for the castle tab (a world's tutorial may show over it).
	 */
	public void joinWorld(String nick, String world) {
		waitFor(() -> current() == null && !activity.isInputLocked());
		click(context().worlds.getSelected().name);
		waitFor(() -> current() != null && !activity.isInputLocked());
		click(world);
		waitFor(() -> current() == null && !activity.isInputLocked());
		activity.findViewById(R.id.background).performClick();
		waitFor(() -> !edits().isEmpty());
		type(0, nick);
		submit(0);
		if (!waitFor(() -> current() instanceof HabitatAndCanvasController)) {
			throw new AssertionError("not logged in: " + texts());
		}
	}

	/** Ends the world's tutorial at its first question, as a player does: "Cancel", "OK" to its end, "OK" to its closing step. */
	public void endTutorial() {
		click("Cancel");
		click("OK");
		if (!waitForText("Received reward")) {
			throw new AssertionError("no closing step: " + texts());
		}
		click("OK");
		if (!waitFor(() -> dialog() == null && !activity.isInputLocked())) {
			throw new AssertionError("a dialog stays: " + texts());
		}
	}

	/** The controller on screen: a modal one, else the current one of the active tab (null before). */
	public Controller current() {
		try {
			return activity.getCurrentController();
		} catch (NullPointerException e) {
			return null;
		}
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
