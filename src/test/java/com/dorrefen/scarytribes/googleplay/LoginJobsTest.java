/*
 * Drives the app's start screen, first-start questions, world choice, player creation and account
 * jobs (e-mail, Facebook, password, logout, updates, announcements) through Robolectric against a
 * local GameServer. setUp fixes the device's Wi-Fi MAC so the login ID is known, empties
 * preferences, builds a fresh AccountManager and points a new AppDriver at the server; tearDown
 * stops whichever server is current. The helpers find views by exact text in the topmost screen,
 * tap them, type into visible fields by index and wait for the input lock of sliding screens to
 * lift, and tests chain them as a user would. Server state is seeded and read back through
 * LoginWorld, and serverWith restarts the server with system properties to reach the version and
 * announcement paths.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.general.controller.WorldSelectionController;
import com.dorrefen.bk.ui.login.controller.CreateAccountController;
import com.dorrefen.bk.ui.login.controller.EmailController;
import com.dorrefen.bk.ui.login.controller.LoginManualController;
import com.dorrefen.bk.ui.login.controller.LoginOptionController;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.CryptoUtils;

import gameserver.GameServer;
import gameserver.LoginWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start and login jobs, driven through the app against the stand-in game server. A tall screen shows whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LoginJobsTest {

	/**
	 * The MAC given to the device's Wi-Fi; the app shows it as the login ID and LoginWorld looks
	 * device accounts up by it.
	 */
	private static final String DEVICE = "3c:5a:b4:00:00:01";
	private static final String MAIL = "robo@example.com";

	/**
	 * Replaced by serverWith, and the driver also by restart and supportAppOverrides, so helpers
	 * must always read these fields afresh rather than keep references.
	 */
	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port; url() reads the real one back from the server.
		server = GameServer.start(0);
		// this device's own Wi-Fi MAC, then the app's first-start account set-up as on that device
		WifiManager wifi = (WifiManager) AppDriver.context().getSystemService(Context.WIFI_SERVICE);
		// The MAC is set on the connection info and the info installed back on the manager, so the
		// app reads DEVICE when it builds the login ID.
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress(DEVICE);
		shadowOf(wifi).setConnectionInfo(info);
		// Clearing the default preferences drops any account, world or flag left by an earlier
		// test; commit() writes synchronously, so the next line already sees empty preferences.
		PreferenceManager.getDefaultSharedPreferences(AppDriver.context()).edit().clear().commit();
		// Built after the clear, so the account manager starts from the emptied preferences as on
		// a first start.
		AppDriver.context().accountManager = new AccountManager(AppDriver.context());
		app = new AppDriver().useServer(url());
	}

	@After
	public void tearDown() {
		// Stops the server held at the end of the test, which is the restarted one if serverWith
		// ran.
		server.stop();
	}

	private String url() {
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** Whether a view shows the stand-in's manual picture (240 x 400, unlike the app's 48 x 48 placeholder). */
	private static boolean showsPicture(View v) {
		// Only a BitmapDrawable exposes a bitmap whose width can be compared; any other drawable
		// falls through to the child search.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 240;
		}
		// The instanceof test sits in the loop condition, so a plain view runs no iterations; the
		// search is depth-first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsPicture(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** The stand-in started anew with the -D settings of its command (name, value, ...). */
	private void serverWith(String... settings) throws Exception {
		// Stopped before the properties are set, so the new instance reads them at start; settings
		// come in name/value pairs, and an odd count throws on settings[i + 1].
		server.stop();
		for (int i = 0; i < settings.length; i += 2) {
			System.setProperty(settings[i], settings[i + 1]);
		}
		try {
			server = GameServer.start(0);
		} finally {
			// Cleared in finally, even when start fails, so later tests start a server without
			// these settings.
			for (int i = 0; i < settings.length; i += 2) {
				System.clearProperty(settings[i]);
			}
		}
		// The restarted server has its own port, so the driver must be rebuilt with the new URL.
		app = new AppDriver().useServer(url());
	}

	// ------------------------------------------------------------------ helpers

	/** First start on a new device: waits for the question "already playing on another device?". */
	private void startFresh() {
		// The screen's texts are the failure message, so a failed wait shows what was on screen
		// instead.
		app.start();
		assertTrue(app.texts().toString(), app.waitForText("another device"));
	}

	/** Ends the activity and starts the app anew on the same device; waits for the world list. */
	private void restart() {
		// The old activity is taken through its full lifecycle before a new driver starts another
		// one, so two activities never run together.
		app.controller.pause().stop().destroy();
		app = new AppDriver().useServer(url());
		app.start();
		// The world name appearing marks that the start screen has loaded its world list.
		assertTrue(app.waitForText("Wasteland"));
	}

	private boolean onCastleTab() {
		// Requiring no dialog makes sure no popup still covers the castle tab.
		return app.waitFor(() -> app.current() instanceof HabitatAndCanvasController && app.dialog() == null);
	}

	/** A player's first login on this device: the castle tab, once the world's events and the legacy tutorial over it are answered. */
	private boolean firstOnCastleTab() {
		// This wait's result is ignored; skipIntroduction answers the popups and onCastleTab makes
		// the real check.
		app.waitFor(() -> app.current() instanceof HabitatAndCanvasController);
		app.skipIntroduction();
		return onCastleTab();
	}

	/** Waits until a modal screen has slid in or out (the activity locks input meanwhile). */
	private void settle() {
		// Taps made while the input is locked would be lost, so every tapping helper waits here
		// first.
		app.waitFor(() -> !app.activity.isInputLocked());
	}

	private void back() {
		// Settles before, so the press is not swallowed, and after, so the next step sees the
		// screen beneath.
		settle();
		app.activity.onBackPressed();
		app.idle();
		settle();
	}

	private void tapBackground() {
		// On the start screen a background tap enters the selected world, which the tests follow
		// with the castle checks or the create-player screen.
		app.activity.findViewById(R.id.background).performClick();
		app.idle();
	}

	/** The last visible view showing exactly this text in the topmost screen (a modal, else the activity), or null. */
	private View view(String text) {
		Controller top = app.current();
		// A modal's view is searched when it exists and is shown; otherwise the whole window is
		// searched, which is how start-screen texts are found with no modal open.
		View root = top != null && top.getView() != null && top.getView().isShown() ? top.getView() : app.activity.getWindow().getDecorView();
		List<View> found = new ArrayList<>();
		collect(root, text, found);
		// Depth-first order puts later children last, so the last match is the lowest or
		// innermost, e.g. a button under a title with the same text.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private static void collect(View v, String text, List<View> out) {
		// isShown also checks the ancestors, so a hidden subtree is pruned whole.
		if (!v.isShown()) {
			return;
		}
		// An exact match: "Login ID" does not match "Login ID <3c:5a:...>", which is how
		// loginOptions and startScreen tell the row from the button.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, out);
			}
		}
	}

	/** Taps the list row or button of the topmost screen that shows the text (the last one, e.g. a button below a same-named title). */
	private void tap(String text) {
		settle();
		View v = view(text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + app.texts());
		}
		// List rows are usually not clickable themselves, so the climb stops either at a clickable
		// ancestor or at a direct child of an AbsListView.
		while (!v.isClickable() && !(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		if (v.isClickable()) {
			v.performClick();
		} else {
			AbsListView list = (AbsListView) v.getParent();
			// The position comes from the row's view and the id from the adapter at that position,
			// so the item listener receives what a real tap would give it.
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		app.idle();
		settle();
	}

	/** Long-presses the list row showing the text. */
	private void longPress(String text) {
		View row = view(text);
		// Climbs from the text view to the row that is a direct child of the list.
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		// The list's long-click listener is invoked directly with the same position and id a real
		// long press would give.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		app.idle();
	}

	/** A device that answered the first-start question and created no player, started anew. */
	private void startAgain() {
		// "No" opens the create-player screen and back closes it; the restart then runs the start
		// checks (version, announcement) as on a later start of the same device.
		startFresh();
		app.click("No");
		back();
		restart();
	}

	/** The index-th visible text field of the topmost modal screen (background modals stay on screen beneath it). */
	private EditText field(int index) {
		// Fields are gathered in depth-first order, so index 0 is the first field on the screen;
		// too few fields makes get throw.
		List<EditText> fields = new ArrayList<>();
		fields(app.current().getView(), fields);
		return fields.get(index);
	}

	private static void fields(View v, List<EditText> out) {
		// A shown EditText is collected without looking inside it; only shown groups are
		// descended.
		if (v.isShown() && v instanceof EditText) {
			out.add((EditText) v);
		} else if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void type(int index, String text) {
		// setText fires the field's watchers, and idle runs whatever they post before the next
		// step.
		field(index).setText(text);
		app.idle();
	}

	private void submit(int index) {
		// Acts like the keyboard's Go key, so the screen's editor-action listener submits the
		// form.
		field(index).onEditorAction(EditorInfo.IME_ACTION_GO);
		app.idle();
	}

	private void titleButton(int id) {
		settle();
		// The id is looked up in the topmost modal's view, where buttons like R.id.button_left and
		// button_right exist for each modal.
		app.current().getView().findViewById(id).performClick();
		app.idle();
	}

	private String toast() {
		// Returns the newest toast shown so far, so each check reads the toast of the step just
		// before it.
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean shows(String text) {
		// A substring match, unlike view()'s exact match, so "Email <" finds the whole "Email
		// <address>" label.
		return app.texts().stream().anyMatch(t -> t.contains(text));
	}

	/** First start, "already playing elsewhere" Yes, "registered" Yes: the login options. */
	private void openLoginOptionsOnFirstStart() {
		startFresh();
		// The first Yes answers "already playing on another device?", the second "Are you already
		// registered?".
		app.click("Yes");
		app.click("Yes");
		settle();
		assertTrue(app.current() instanceof LoginOptionController);
	}

	/** Logs in with e-mail through the login options of the first start; back on the start screen. */
	private void emailLogin(String email, String password) {
		openLoginOptionsOnFirstStart();
		tap("Email login");
		type(0, email);
		type(1, password);
		submit(1);
		// current() null means every modal has closed; the label proves the e-mail account is the
		// active one.
		assertTrue(app.texts().toString(), app.waitFor(() -> app.current() == null && shows("Email <" + email + ">")));
		settle();
	}

	/** Connects the device account with Facebook through the login options (confirming the conversion); back on the start screen. */
	private String connectFacebook() {
		openLoginOptionsOnFirstStart();
		tap("Connect with Facebook");
		assertTrue(app.texts().toString(), app.waitForText("Do you wish to connect your mobile account to Facebook?"));
		app.click("OK");
		// Waits for both the account manager's switch and the start screen's new label, which can
		// arrive at different moments.
		assertTrue(app.texts().toString(), app.waitFor(() -> AppDriver.context().accountManager.isFacebookAccount() && shows("Facebook <")));
		back();
		// Reads the app's default preference file directly by its package-name-plus-"_preferences"
		// name; null if no id was stored.
		return AppDriver.context().getSharedPreferences(AppDriver.context().getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getString(AccountManager.FACEBOOK_ID, null);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startScreen() {
		// NATIVE graphics lays out real text sizes, which the height check below needs.
		startFresh();
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Connect with Facebook", "Wasteland", "Login data", "Login ID <" + DEVICE + ">", "1.0 GooglePlay")));
		// the button's second line shows whole
		TextView loginId = (TextView) view("Login ID <" + DEVICE + ">");
		// A height at least one line high means the second line is not clipped to zero.
		assertTrue(loginId.getHeight() + " < " + loginId.getLineHeight(), loginId.getHeight() >= loginId.getLineHeight());
		// the hint hand points at the world while no world is connected
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.hand).getVisibility());
	}

	@Test
	public void worldList() {
		// Creating a player connects the device login to the world, so the restart finds a
		// connected world.
		app.startAndCreatePlayer("Robo");
		restart();
		// the login's world is connected: no first-start question, no hint hand
		assertTrue(AppDriver.context().worlds.connected.get(0).name.equals("Wasteland"));
		assertNull(app.dialog());
		assertEquals(View.GONE, app.activity.findViewById(R.id.hand).getVisibility());
	}

	@Test
	public void firstStartQuestions() {
		startFresh();
		app.click("Yes");
		assertTrue(app.texts().toString(), shows("Are you already registered for Tribes?"));
		app.click("Yes");
		settle();
		assertTrue(app.current() instanceof LoginOptionController);
	}

	@Test
	public void chooseWorld() {
		// "No" then back leaves the start screen with no player and no modal.
		startFresh();
		app.click("No");
		back();
		app.click("Wasteland");
		settle();
		assertTrue(app.current() instanceof WorldSelectionController);
		assertTrue(app.texts().toString(), shows("Recommended worlds") && shows("Badlands"));
		tap("Badlands");
		// Picking a world closes the selection modal and makes it the selected world.
		assertNull(app.current());
		assertEquals("Badlands", AppDriver.context().worlds.getSelected().name);
		assertTrue(shows("Badlands"));
	}

	@Test
	public void loginUsesCachedModel() {
		app.startAndCreatePlayer("Robo");
		assertTrue(shows("Robo's castle"));
		// the game model is written to the cache and reads back
		File cache = new File(GameModel.pathForGameModel(AppDriver.context(), "standin-1"));
		// The model is written asynchronously, so the test waits for the file and then for it to
		// load back.
		assertTrue(app.waitFor(cache::exists));
		assertTrue(app.waitFor(() -> GameModel.getGameModel(AppDriver.context(), "standin-1").isLoaded()));
		// after a restart the login sends clientCacheVersion and gets no model: it runs on the cached one
		restart();
		tapBackground();
		assertTrue(app.texts().toString(), onCastleTab());
		assertTrue(shows("Robo's castle"));
		// Buildings come only from the model, so a non-empty list shows the cached one was used.
		assertFalse(AppDriver.context().session.model.buildings.isEmpty());
	}

	@Test
	public void createPlayer() {
		// The name is taken on the server before the player tries it.
		LoginWorld.emailAccount(server, "other@example.com", CryptoUtils.SHA256("x"), "Thornbeard Ashvale X");
		startFresh();
		app.click("No");
		settle();
		assertTrue(app.current() instanceof CreateAccountController);
		// Submitting the empty field is refused with the "not allowed" message.
		submit(0);
		assertTrue(shows("The name you entered is not allowed"));
		app.click("OK");
		type(0, "Robo of the Rusty Wastes");
		submit(0);
		assertTrue(app.waitForText("The name is too long"));
		app.click("OK");
		// a taken name of the longest length gets a suggestion no longer than that, which is accepted
		type(0, "Thornbeard Ashvale X");
		submit(0);
		// Both names have 20 characters: the suggestion replaces the last character rather than
		// adding one, so it stays within the length that passed.
		assertTrue(app.waitForText("The name Thornbeard Ashvale X is already taken. A possible name is Thornbeard Ashvale 2."));
		app.click("OK");
		// Confirming the message puts the suggestion into the name field, so submitting again
		// accepts it.
		assertEquals("Thornbeard Ashvale 2", field(0).getText().toString());
		submit(0);
		assertTrue(app.texts().toString(), firstOnCastleTab());
		// The server holds the new nick under the device login.
		assertEquals("Thornbeard Ashvale 2", LoginWorld.nick(server, DEVICE));
		assertTrue(shows("Thornbeard Ashvale 2's castle"));
	}

	@Test
	public void loginOptions() {
		openLoginOptionsOnFirstStart();
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Login ID", DEVICE, "Connect with Facebook", "Email login",
				"Email registration", "To instructions")));
	}

	@Test
	public void copyDeviceId() {
		openLoginOptionsOnFirstStart();
		// Long-pressing the "Login ID" row copies DEVICE to the clipboard and toasts "Copy".
		longPress("Login ID");
		ClipboardManager clipboard = (ClipboardManager) AppDriver.context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(DEVICE, String.valueOf(clipboard.getText()));
		assertEquals("Copy", toast());
	}

	@Test
	public void emailLogin_checksTheFieldsThenLogsIn() {
		// Passwords are kept as CryptoUtils.SHA256 values, the same form LoginWorld.password
		// returns in later tests.
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		openLoginOptionsOnFirstStart();
		tap("Email login");
		assertTrue(app.current() instanceof EmailController);
		// Empty fields are refused before the address format is checked.
		tap("Login");
		assertEquals("Required fields have been left blank", toast());
		type(0, "robo.example.com");
		type(1, "secret");
		tap("Login");
		assertEquals("Email address is invalid", toast());
		type(0, MAIL);
		// Submitting from the password field sends the login with the corrected address.
		submit(1);
		// all modals close, the world list is reloaded for the e-mail login: its world is connected
		assertTrue(app.texts().toString(), app.waitFor(() -> app.current() == null && shows("Email <" + MAIL + ">")));
		// Exactly one connected world shows the world list was reloaded for the e-mail login.
		assertEquals(1, AppDriver.context().worlds.connected.size());
		tapBackground();
		assertTrue(app.texts().toString(), firstOnCastleTab());
		assertTrue(shows("Robo's castle"));
	}

	@Test
	public void lostPassword() {
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		openLoginOptionsOnFirstStart();
		tap("Email login");
		// The lost-password screen opens from the e-mail login screen and reuses field 0 for the
		// address.
		tap("Lost password");
		type(0, MAIL);
		tap("Send email");
		assertTrue(app.texts().toString(), app.waitForText("An email was sent to you."));
		app.click("OK");
		settle();
		// After OK no modal remains open.
		assertNull(app.current());
	}

	@Test
	public void registerEmail() {
		openLoginOptionsOnFirstStart();
		tap("Email registration");
		// The four fields are address, repeated address, password and repeated password.
		type(0, MAIL);
		type(1, MAIL);
		type(2, "secret");
		type(3, "secret");
		tap("Send registration");
		assertTrue(app.texts().toString(), app.waitForText("Thank you for registering!"));
		app.click("OK");
		settle();
		assertNull(app.current());
		assertTrue(app.waitForText("Email <" + MAIL + ">"));
		// The password is stored under the address, and the device login has none.
		assertEquals(CryptoUtils.SHA256("secret"), LoginWorld.password(server, MAIL));
		assertNull(LoginWorld.password(server, DEVICE));
	}

	@Test
	public void changePassword() {
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		emailLogin(MAIL, "secret");
		// The "Login data" button opens the account screen for the active e-mail login.
		app.click("Login data");
		settle();
		assertTrue(shows("You are logged in with the address " + MAIL + "."));
		tap("Change password");
		type(0, "secret");
		type(1, "better");
		type(2, "better");
		submit(2);
		// The old password must match before the new pair is accepted.
		assertTrue(app.texts().toString(), app.waitForText("Password changed successfully"));
		app.click("OK");
		settle();
		assertNull(app.current());
		assertEquals(CryptoUtils.SHA256("better"), LoginWorld.password(server, MAIL));
		// the new password logs in
		tapBackground();
		// Entering the world again must succeed with the changed password.
		assertTrue(app.texts().toString(), firstOnCastleTab());
	}

	@Test
	public void logoutOfAccount() {
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		emailLogin(MAIL, "secret");
		app.click("Login data");
		// Disconnecting returns to the device login, whose label and empty world list are waited
		// for below.
		tap("Disconnect account from device");
		// back to the device account, whose world list has no connected world
		assertTrue(app.waitFor(() -> app.current() == null && shows("Login ID <" + DEVICE + ">")));
		assertTrue(app.waitFor(() -> AppDriver.context().worlds.connected.isEmpty()));
		assertTrue(AppDriver.context().accountManager.isDeviceAccount());
	}

	@Test
	public void connectWithFacebook() {
		// The id stored in preferences must equal the one the server linked to the device login.
		String fbId = connectFacebook();
		assertEquals(fbId, LoginWorld.facebookId(server, DEVICE));
		assertFalse(shows("Connect with Facebook"));
		// the Facebook account plays: a new player on the world, then the castle
		tapBackground();
		// The Facebook account has no player yet, so entering the world opens the name screen,
		// whose field 0 is typed into.
		settle();
		type(0, "Zuck");
		submit(0);
		assertTrue(app.texts().toString(), firstOnCastleTab());
		assertTrue(shows("Zuck's castle"));
	}

	@Test
	public void separateFromFacebook() {
		connectFacebook();
		app.click("Login data");
		settle();
		// The account screen text names the Facebook login rather than an address.
		assertTrue(shows("You are logged in with the Facebook account"));
		tap("Separate the game from Facebook");
		app.click("OK");
		settle();
		// Separating leads to the registration form, which needs an e-mail address to replace the
		// Facebook link.
		assertTrue(app.current() instanceof EmailController);
		type(0, MAIL);
		type(1, MAIL);
		type(2, "secret");
		type(3, "secret");
		submit(3);
		assertTrue(app.texts().toString(), app.waitForText("Thank you for registering!"));
		app.click("OK");
		assertTrue(app.waitForText("Email <" + MAIL + ">"));
		// The new e-mail login carries no Facebook id, only the password.
		assertNull(LoginWorld.facebookId(server, MAIL));
		assertEquals(CryptoUtils.SHA256("secret"), LoginWorld.password(server, MAIL));
	}

	@Test
	public void registrationManual() throws Exception {
		// the pictures come from R.string.manual_url: the README's server port (here unless that server runs)
		GameServer manualHost = null;
		try {
			manualHost = GameServer.start(8787);
		} catch (java.net.BindException e) {
			// the README's server serves them
		}
		startFresh();
		app.click("Yes");
		app.click("No");
		settle();
		assertTrue(app.current() instanceof LoginManualController);
		// Steps 1 to 4 each need their text and picture before the right button moves on.
		for (int step = 1; step < 5; step++) {
			assertTrue(app.texts().toString(), app.waitForText("Step " + step));
			assertTrue("the stand-in's picture of step " + step, app.waitFor(() -> showsPicture(app.current().getView())));
			titleButton(R.id.button_right);
		}
		// Step 5's picture is not checked, so the extra server can be stopped here.
		if (manualHost != null) {
			manualHost.stop();
		}
		assertTrue(app.waitForText("Step 5"));
		// Left goes back from step 5 to step 4; two rights then reach step 5 and close the manual.
		titleButton(R.id.button_left);
		assertTrue(shows("Step 4"));
		titleButton(R.id.button_right);
		titleButton(R.id.button_right);
		settle();
		assertNull(app.current());
	}

	@Test
	public void newVersion() throws Exception {
		// A server version of "2" differs from the app's "1.0", which makes the start check offer
		// an update.
		serverWith("gameserver.version", "2");
		startAgain();
		assertTrue(app.texts().toString(), app.waitForText("A new version is available"));
		app.click("Yes");
		// Yes opens the store page for this package.
		Intent market = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.dorrefen.scarytribes.googleplay", market.getDataString());
	}

	@Test
	public void autoLogin() {
		app.startAndCreatePlayer("Robo");
		restart();
		Bundle bundle = new Bundle();
		// The bundle names world 1; the intent carries it under the autologin key.
		bundle.putInt(BkActivity.KEY_WORLD_ID, 1);
		Intent link = new Intent(BkActivity.ACTION_AUTOLOGIN).putExtra(BkActivity.KEY_AUTOLOGIN_BUNDLE, bundle);
		// Pausing, delivering the intent and resuming reproduces a link opened while the app runs,
		// which must log straight into the castle tab.
		app.controller.pause().newIntent(link).resume();
		assertTrue(app.texts().toString(), onCastleTab());
	}

	@Test
	public void announcement() throws Exception {
		// The announcement carries a link, so OK opens it in a browser.
		serverWith("gameserver.announcement", "Maintenance tonight", "gameserver.announcementLink", "http://127.0.0.1/news");
		startAgain();
		assertTrue(app.texts().toString(), app.waitForText("Maintenance tonight"));
		app.click("OK");
		Intent browser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/news", browser.getDataString());
		// A plain announcement does not close the app, unlike the kill variant below.
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void announcementWithoutLink_keepsApp() throws Exception {
		serverWith("gameserver.announcement", "Maintenance tonight");
		startAgain();
		assertTrue(app.texts().toString(), app.waitForText("Maintenance tonight"));
		app.click("OK");
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void logoutOfGame() {
		app.startAndCreatePlayer("Robo");
		// Back on the castle tab asks whether to quit the game.
		app.activity.onBackPressed();
		app.idle();
		assertTrue(shows("Do you really want to quit the game?"));
		app.click("Yes");
		assertTrue(app.waitFor(() -> app.activity.controller.getCurrentController() instanceof StartScreenController));
		// Quitting drops the session before the start screen returns.
		assertNull(AppDriver.context().session);
		assertTrue(app.waitForText("Wasteland"));
	}

	@Test
	public void closeApp() {
		startFresh();
		app.click("No");
		// On the start screen with no modal, back finishes the activity.
		back();
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void startAnew() {
		// The helper leaves the "start anew?" question open; OK here accepts it.
		loseOnlyCastleToConquest();
		app.click("OK");
		assertTrue(app.texts().toString(), onCastleTab());
		// Starting anew gives exactly one castle again.
		assertEquals(1, AppDriver.context().session.player.getPrivateHabitats().size());
		assertTrue(shows("Robo's castle"));
	}

	/**
	 * Robo's only castle (in the world where silver is global) is conquered: three other players attack it, each with
	 * all their units and a conquest unit; the first ones besiege it, the last one's arrival ends the siege with the
	 * conquest, and Robo's next answer asks whether to start anew.
	 */
	private void loseOnlyCastleToConquest() {
		// The tutorial is ended so its popups do not hide the question waited for below.
		app.startAndCreatePlayer("Robo", "Badlands");
		app.endTutorial();
		// The selected castle is Robo's only one, so its id is the attack target.
		int home = AppDriver.context().session.getSelectedHabitat().getId();
		for (String nick : new String[]{"Raider", "Brute", "Cutter"}) {
			// Each attacker is a separate player on its own device; the list's order decides which
			// one arrives last.
			new OtherDevice(server, 2, nick).attack(home);
		}
		// updateUntil keeps fetching updates until the conquest reaches the app and the question
		// shows.
		assertTrue(app.texts().toString(), app.updateUntil(() -> shows("You have no castle left. Do you want to start anew?")));
	}

	@Test
	public void supportAppButton() {
		// Installing the package makes the support app look present to the app's package manager.
		shadowOf(AppDriver.context().getPackageManager()).installPackage(supportApp());
		startFresh();
		View button = app.activity.findViewById(R.id.xy_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent settings = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("com.dorrefen.support.SettingsActivity", settings.getComponent().getClassName());
		// The settings screen receives this client's package name as an extra.
		assertEquals("com.dorrefen.scarytribes.googleplay", settings.getStringExtra("package"));
	}

	@Test
	public void supportAppOverrides() throws Exception {
		shadowOf(AppDriver.context().getPackageManager()).installPackage(supportApp());
		// the support app's settings for this client: login host and the single host-and-world override
		AppDriver.context().createPackageContext("com.dorrefen.support", 0)
				.getSharedPreferences(AppDriver.context().getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("server_override", true).putString("server_override_url", url())
				.putBoolean("server_host_and_world_override_checkbox", true).putString("server_host_and_world_override_url", "w1")
				.putString("server_host_and_world_override_worldid", "1").putString("server_host_base_url", "http://127.0.0.1:" + server.getPort() + "/")
				.putString("server_map_base_url", "http://127.0.0.1:" + server.getPort() + "/map/").commit();
		// No useServer here: the host must come from the support app's overrides.
		app = new AppDriver();
		app.start();
		// Waits for a selected world, which exists only once the override world list has been
		// built.
		assertTrue(app.texts().toString(), app.waitFor(() -> AppDriver.context().worlds.getSelected() != null));
		assertEquals(url(), AppDriver.context().getHost());
		// The override world's name joins its URL part and world id, "w1" and "1", as "w1: 1".
		assertEquals("w1: 1", AppDriver.context().worlds.getSelected().name);
		assertEquals("http://127.0.0.1:" + server.getPort() + "/w1.woa", AppDriver.context().worlds.getSelected().url);
		// the world list is handed to the support app
		assertTrue(shadowOf(AppDriver.context()).getBroadcastIntents().stream()
				.anyMatch(i -> "support".equals(i.getAction()) && "w1: 1;".equals(i.getStringExtra("worlds"))));
		// the update check (its toasts show with the support app) ends within this test
		assertTrue(app.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("loading update-list (successful|.*makes no sense.*)")));
	}

	private static PackageInfo supportApp() {
		// The data dir sits beside the app's own, so createPackageContext in supportAppOverrides
		// has a place for the support app's preferences.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.dorrefen.support";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.dataDir = new File(AppDriver.context().getDataDir().getParentFile(), info.packageName).getPath();
		return info;
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void noWorldList_worldNotAvailableClosesApp() {
		// With the server down the world list cannot load, so the start shows the connection
		// error.
		server.stop();
		app.start();
		assertTrue(app.waitForText("No connection. Please check your internet connection."));
		app.click("OK");
		// Entering with no world list gives "not available", and its OK finishes the activity.
		tapBackground();
		assertTrue(shows("This world is not available."));
		app.click("OK");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void emailLogin_wrongPasswordShowsServerError() {
		// The account exists, so only the password check can fail.
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		openLoginOptionsOnFirstStart();
		tap("Email login");
		type(0, MAIL);
		type(1, "wrong");
		submit(1);
		assertTrue(app.texts().toString(), app.waitForText("Login invalid"));
		app.click("OK");
		// The error keeps the e-mail screen open and the device login active.
		assertTrue(app.current() instanceof EmailController);
		assertTrue(AppDriver.context().accountManager.isDeviceAccount());
	}

	@Test
	public void lostPassword_unknownAddressShowsServerError() {
		openLoginOptionsOnFirstStart();
		tap("Email login");
		tap("Lost password");
		type(0, "nobody@example.com");
		tap("Send email");
		// The server's error text is shown as the app's message.
		assertTrue(app.texts().toString(), app.waitForText("Login does not exist"));
	}

	@Test
	public void register_mismatchesAndBadAddressAreRefused() {
		openLoginOptionsOnFirstStart();
		tap("Email registration");
		// Only mismatched addresses here; each later step retypes just the fields it changes, so
		// the earlier check passes.
		type(0, MAIL);
		type(1, "other@example.com");
		type(2, "secret");
		type(3, "secret");
		tap("Send registration");
		assertEquals("The email addresses do not match. Please check your input.", toast());
		type(1, MAIL);
		// The addresses now match and only the repeated password differs.
		type(3, "secrets");
		tap("Send registration");
		assertEquals("Password verification does not match the password you entered", toast());
		// Both addresses match but are malformed, so only the format check can fail.
		type(0, "robo.example.com");
		type(1, "robo.example.com");
		type(3, "secret");
		tap("Send registration");
		assertEquals("Email address is invalid", toast());
		// No attempt reached the server, so nothing was stored for the malformed address.
		assertNull(LoginWorld.password(server, "robo.example.com"));
	}

	@Test
	public void changePassword_wrongOldPasswordShowsError() {
		LoginWorld.emailAccount(server, MAIL, CryptoUtils.SHA256("secret"), "Robo");
		emailLogin(MAIL, "secret");
		app.click("Login data");
		tap("Change password");
		// A wrong old password with a matching new pair isolates the server's old-password check.
		type(0, "guess");
		type(1, "better");
		type(2, "better");
		submit(2);
		assertTrue(app.texts().toString(), app.waitForText("Login invalid"));
		app.click("OK");
		assertTrue(app.current() instanceof EmailController);
		// The stored password stays unchanged after the refusal.
		assertEquals(CryptoUtils.SHA256("secret"), LoginWorld.password(server, MAIL));
	}

	@Test
	public void facebook_existingAccountLogsInWithoutConversion() {
		// The server already has the Facebook login 4242 with the player Zuck.
		LoginWorld.facebookAccount(server, "4242", "Zuck");
		// The same user id is preset for the app's Facebook login, so it finds the existing
		// account instead of converting the device one.
		AppDriver.context().getSharedPreferences("facebook_standin", Context.MODE_PRIVATE).edit().putString("userId", "4242").commit();
		openLoginOptionsOnFirstStart();
		tap("Connect with Facebook");
		// no conversion question: the Facebook login exists; its world list has the connected world
		assertTrue(app.texts().toString(), app.waitFor(() -> AppDriver.context().worlds.connected.size() == 1 && shows("Facebook <")));
		back();
		tapBackground();
		assertTrue(app.texts().toString(), firstOnCastleTab());
		assertTrue(shows("Zuck's castle"));
	}

	@Test
	public void forcedUpdate_closesAppForTheStore() throws Exception {
		// forceUpdate turns the offer into a requirement with only an OK.
		serverWith("gameserver.version", "2", "gameserver.forceUpdate", "true");
		startAgain();
		assertTrue(app.texts().toString(), app.waitForText("A new version is required."));
		app.click("OK");
		assertEquals("market://details?id=com.dorrefen.scarytribes.googleplay", shadowOf(app.activity).getNextStartedActivity().getDataString());
		// The store page opens and the app finishes.
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void killAnnouncement_closesApp() throws Exception {
		// A kill announcement finishes the app after OK.
		serverWith("gameserver.announcement", "Closed for good", "gameserver.announcementKill", "true");
		startAgain();
		assertTrue(app.texts().toString(), app.waitForText("Closed for good"));
		app.click("OK");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void noCastleLeft_logoutRejectsTheWorld() {
		// The same conquest as startAnew, answered with Logout instead of OK.
		loseOnlyCastleToConquest();
		app.click("Logout");
		assertTrue(app.waitFor(() -> AppDriver.context().worlds.connected.isEmpty() && app.dialog() == null));
		// The world is stored in the rejected list as "(2)".
		assertEquals("(2)", AppDriver.context().accountManager.loadRejectedWorlds());
		assertNull(app.current());
		// a rejected world, chosen again, logs in without a new player: the castle question comes back
		app.click("Wasteland");
		settle();
		tap("Badlands");
		tapBackground();
		assertTrue(app.texts().toString(), app.waitForText("You have no castle left."));
	}
}
