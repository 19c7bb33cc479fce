/*
 * Robolectric tests that drive the app's profile, ranking and settings screens on a tall screen
 * against a game server started for each test, then check both what the screens show and what the
 * server stored, read through ProfileWorld. setUp starts the server and points an AppDriver at its
 * port, and tearDown stops it again. The helpers find views by walking the whole view tree, and
 * each tap or key press first waits until the activity takes input again, because input sent
 * during a slide would be lost. Some tests change the player on the server, then log out and back
 * in so the app shows the change.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.general.controller.DebugDatabaseController;
import com.dorrefen.bk.ui.general.controller.DebugMemoryController;
import com.dorrefen.bk.ui.general.controller.SettingsController;
import com.dorrefen.bk.ui.profile.controller.FaqController;
import com.dorrefen.bk.ui.profile.controller.GlobalForumController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.profile.controller.PlayerRankingsController;
import com.dorrefen.bk.ui.profile.controller.PlayerSearchController;
import com.dorrefen.bk.ui.profile.controller.ProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;

import gameserver.GameServer;
import gameserver.ProfileWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The profile, ranking and settings jobs done through the app's screens against the stand-in game server, then the
 * rules they rest on. A tall screen shows whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ProfileJobsTest {

	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The server's real port is read back with getPort, so the app's url and every url the
		// tests build follow whatever port it reports.
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		// the app's one-second ticker outlives the test: without receivers it asks no stopped server for updates
		AppDriver.context().timer.clearReceivers();
		// The receivers are cleared before the server stops, so no tick in between reaches a
		// server that is shutting down.
		server.stop();
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in as a new player "Robo" and opens the player tab. */
	private void openProfile() {
		app.startAndCreatePlayer("Robo");
		tap("Profile");
		// This is checked straight after the tap, with no wait, so the tap must leave the profile
		// controller current by the time it returns.
		assertTrue(app.current() instanceof ProfileController);
	}

	/** Waits until the activity takes input again (it drops input while controllers slide). */
	private void still() {
		// waitFor reports whether the condition came true, so asserting it fails the test if the
		// lock never lifts, instead of sending input into a screen that drops it.
		assertTrue(app.waitFor(() -> !app.activity.isInputLocked()));
	}

	private void tap(String text) {
		still();
		app.click(text);
	}

	private void back() {
		still();
		app.activity.onBackPressed();
		// The back press only starts the pop; idling lets the controller change finish before the
		// caller looks at the screen.
		app.idle();
	}

	/** Clicks the last visible view with this id in the activity (e.g. the title bar's right button). */
	private void clickId(int id) {
		still();
		View found = null;
		// all lists parents before their children and the loop keeps overwriting found, so the
		// match kept is the last visible one in tree order. If none matches, found stays null and
		// the click below throws.
		for (View v : all(app.activity.getWindow().getDecorView())) {
			if (v.getId() == id && v.isShown()) {
				found = v;
			}
		}
		found.performClick();
		app.idle();
	}

	/** Clicks the visible view with this id nearest to the view showing the text (e.g. a row's checkbox). */
	private void clickIn(String text, int id) {
		still();
		// Only the last root from app.roots() is searched, so a dialog's text is found rather than
		// the same text behind it. The wait covers rows that are still loading.
		assertTrue(app.waitFor(() -> find(app.roots().get(app.roots().size() - 1), text) != null));
		// Walks up from the label through its ancestors and searches each one's subtree, so the
		// first visible match lies in the smallest group holding the label: a row's own checkbox
		// is found before another row's.
		for (View v = find(app.roots().get(app.roots().size() - 1), text); v != null; v = (View) v.getParent()) {
			View target = v.findViewById(id);
			if (target != null && target.isShown()) {
				target.performClick();
				app.idle();
				return;
			}
		}
		// The message lists every text on screen, to show what was there instead of the label.
		throw new AssertionError("no view " + id + " near \"" + text + "\" in " + app.texts());
	}

	private static View find(View root, String text) {
		for (View v : all(root)) {
			// contentEquals compares characters, so styled or spanned text matches a plain string.
			// Hidden views are skipped so that views from screens that slid away do not match.
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * A depth-first pre-order walk. A view that is not a ViewGroup fails the loop test at once and
	 * contributes only itself.
	 */
	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The value a list row shows beside its label (drawn before the label). */
	private String row(String label) {
		List<String> texts = app.texts();
		// indexOf takes the first occurrence of the label. For example, texts [..., "1",
		// "Castles", ...] give "1" for "Castles". A missing label makes indexOf -1 and get(-2)
		// throws.
		return texts.get(texts.indexOf(label) - 1);
	}

	/** The texts of the showing dialog, joined by "|" (null without one). */
	private String dialogText() {
		if (app.dialog() == null) {
			return null;
		}
		List<String> texts = new ArrayList<>();
		for (View v : all(app.dialog().getWindow().getDecorView())) {
			// Empty TextViews are left out, so the joined text has no empty fields, e.g. "Start
			// vacation|There is no vacation time remaining.|OK".
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return String.join("|", texts);
	}

	/** The page the stand-in serves at the url. */
	private static String get(String url) throws Exception {
		// Reads the whole response and decodes it as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The list on screen. */
	private ListView list() {
		ListView list = null;
		// The last visible ListView in tree order wins, and null comes back when none is shown, so
		// rows() and tapRow need a list on screen.
		for (View v : all(app.activity.getWindow().getDecorView())) {
			if (v instanceof ListView && v.isShown()) {
				list = (ListView) v;
			}
		}
		return list;
	}

	/** The rows of the list on screen. */
	private List<SectionItem> rows() {
		ListView list = list();
		List<SectionItem> rows = new ArrayList<>();
		// A list without an adapter gives no rows, not an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add((SectionItem) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** The subtypes of the list's cell rows that have one of these subtypes, in order. */
	private List<Integer> rows(int... subTypes) {
		List<Integer> out = new ArrayList<>();
		for (SectionItem item : rows()) {
			// Only cell rows are kept. The ranking tests treat subtype 0 as the row that loads
			// earlier ranks and subtype 1 as the one that loads later ranks.
			if (item.isOfType(SectionCellView.class) && Arrays.stream(subTypes).anyMatch(t -> t == item.getSubType())) {
				out.add(item.getSubType());
			}
		}
		return out;
	}

	/** The ranking entries of the list, as shown ("rank. nick"). */
	private List<String> ranking() {
		List<String> out = new ArrayList<>();
		for (SectionItem item : rows()) {
			if (item.getObject() instanceof BkServerPlayerRanking) {
				BkServerPlayerRanking entry = (BkServerPlayerRanking) item.getObject();
				// Formatted the same way as the list's text, so results compare directly with what
				// tap and waitForText use.
				out.add(entry.rank + ". " + entry.nick);
			}
		}
		return out;
	}

	/** Scrolls the list on screen to the row and taps it. */
	private void tapRow(int position) {
		still();
		ListView list = list();
		// setSelection only asks for the scroll, so the wait makes sure the row is laid out before
		// it is clicked.
		list.setSelection(position);
		assertTrue(app.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()));
		// getChildAt counts only the visible children, so the index is taken relative to the first
		// visible position; e.g. row 40 with row 35 at the top is child 5. The position is also
		// passed as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		app.idle();
	}

	/** Logs out from the profile and taps the start screen to log in again. */
	private void logoutAndLogin() {
		tap("Logout");
		assertTrue(app.waitForText("Login data"));
		clickId(R.id.background);
		// This wait is not asserted: whether a dialog or the castle screen followed is left for
		// the caller to check.
		app.waitFor(() -> app.dialog() != null || app.current() instanceof HabitatAndCanvasController);
	}

	/** Presses the Menu key (a long press when asked), once the screen is still. */
	private void menuKey(boolean longPress) {
		still();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		app.activity.dispatchKeyEvent(down);
		if (longPress) {
			// A repeat of the same down event, 600 ms later, with repeat count 1 and the
			// long-press flag set, comes before the up, which is the sequence of a held key.
			app.activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
		}
		// changeAction keeps the down event's times and key code, so the up matches the down that
		// came before it.
		app.activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		app.idle();
	}

	/** Whether the checkbox of the row showing the label is checked. */
	private boolean checked(String label) {
		still();
		assertTrue(app.waitFor(() -> find(app.roots().get(app.roots().size() - 1), label) != null));
		for (View v = find(app.roots().get(app.roots().size() - 1), label); v != null; v = (View) v.getParent()) {
			View box = v.findViewById(R.id.right_checkbox);
			if (box != null && box.isShown()) {
				// The checkbox's state is read through isSelected, the property these assertions
				// treat as checked.
				return ((BkCheckBox) box).isSelected();
			}
		}
		throw new AssertionError("no checkbox near " + label);
	}

	/** Closes the settings (Menu key) and opens them again from the profile, so they show what was stored. */
	private void reopenSettings() {
		// From the settings, the Menu key goes back to the profile (openSettings shows this), so
		// the reopened screen is built again from stored settings.
		menuKey(false);
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
		tap("Game options");
	}

	/** The local notification alarm of the type (an event type of BkNotificationHandler), or null. */
	private PendingIntent alarm(int type) {
		AlarmManager alarms = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			// The request code of the pending intent carries the event type. The first match is
			// returned and compared by identity in localNotificationSwitches.
			if (shadowOf(a.operation).getRequestCode() == type) {
				return a.operation;
			}
		}
		return null;
	}

	/** Installs the support app on the device, before the app starts. */
	private void installSupportApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.dorrefen.support";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// The support app's data directory is put next to the app's own data directory. Tests call
		// this before openProfile, so the app finds the package when it starts.
		info.applicationInfo.dataDir = new File(AppDriver.context().getDataDir().getParentFile(), "support-data").getPath();
		shadowOf(AppDriver.context().getPackageManager()).installPackage(info);
	}

	// ------------------------------------------------------------------ O. Profile & rankings

	@Test
	public void viewOwnProfile() {
		openProfile();
		// The first edit field holds the nickname.
		assertEquals("Robo", app.edits().get(0).getText().toString());
		assertEquals("1", row("Castles"));
		// Points and rank come from the server's own count, not fixed numbers, so the test holds
		// however the world scores Robo.
		assertEquals(String.valueOf(ProfileWorld.points(server, "Robo")), row("Points"));
		assertEquals(String.valueOf(ProfileWorld.rank(server, "Robo")), row("Rank"));
		assertEquals("500", row("Gold"));
		assertTrue(app.texts().containsAll(List.of("Artifacts", "Achievements", "Game options", "More apps", "Logout", "Global forum", "FAQ", "Start vacation")));
	}

	@Test
	public void changeNickname() {
		openProfile();
		// Padded with spaces: the server ends up with "Robo Prime", so the spaces are trimmed
		// before the name is stored.
		app.type(0, "  Robo Prime ");
		app.submit(0);
		assertTrue(app.waitFor(() -> ProfileWorld.hasPlayer(server, "Robo Prime") && app.dialog() == null));
		assertTrue(app.waitFor(() -> "Robo Prime".equals(app.edits().get(0).getText().toString())));
	}

	@Test
	public void changeNickname_emptyOrTooLongIsRefused_takenGetsASuggestion() {
		openProfile();
		app.type(0, "   ");
		app.submit(0);
		// Spaces only count as empty. The refusal shows without a wait, so it appears before the
		// call returns.
		assertTrue(dialogText(), dialogText().contains("The name you entered is not allowed"));
		tap("OK");
		app.type(0, "Robo of the Rusty Wastes");
		app.submit(0);
		assertTrue(app.waitFor(() -> app.dialog() != null && dialogText().contains("The name is too long")));
		tap("OK");
		// The world's player is "Rustbeard", so the taken check ignores case, and the suggestion
		// adds 2 to the typed spelling.
		app.type(0, "rustbeard");
		app.submit(0);
		assertTrue(app.waitFor(() -> app.dialog() != null && dialogText().contains("already taken")));
		assertTrue(dialogText(), dialogText().contains("The name rustbeard is already taken. A possible name is rustbeard2."));
		// None of the refused names replaced the old one on the server.
		assertTrue(ProfileWorld.hasPlayer(server, "Robo"));
	}

	@Test
	public void viewPlayerRankings() {
		openProfile();
		tap("Rank");
		assertTrue(app.current() instanceof PlayerRankingsController);
		assertTrue(app.waitForText("3. Robo"));
		assertTrue(app.texts().containsAll(List.of("1. Scrapqueen", "2. Rustbeard", "3. Robo")));
		// the list starts at rank 1, so there are no earlier ranks to load; later ones are asked for
		assertEquals(List.of(1), rows(0, 1));
		// Tapping the row second from the end asks for more ranks. With only three players, none
		// come back, and the list stays the same three entries.
		tapRow(rows().size() - 2);
		assertTrue(app.waitFor(() -> app.dialog() == null));
		assertEquals(List.of("1. Scrapqueen", "2. Rustbeard", "3. Robo"), ranking());
		tap("2. Rustbeard");
		assertTrue(app.waitFor(() -> app.current() instanceof PlayerProfileController && app.texts().contains("Rustbeard")));
	}

	@Test
	public void rankings_farDownOpenAroundThePlayerLoadEarlierRanksAndEndAtNoPoints() {
		// There are 64 players in all: Scrapqueen, Rustbeard, the 60 raiders, Robo and Ruined.
		// Robo is rank 63, behind every raider and ahead only of Ruined, who has no points.
		for (int n = 1; n <= 60; n++) {
			ProfileWorld.addPlayer(server, "Raider" + n, 2);
		}
		ProfileWorld.addPlayer(server, "Ruined", 0);
		openProfile();
		assertEquals("63", row("Rank"));
		tap("Rank");
		assertTrue(app.waitFor(() -> !ranking().isEmpty()));
		// ranks 13 to 113 are asked for; 64 players exist, the last without points
		List<String> ranking = ranking();
		assertEquals("13. Raider12", ranking.get(0));
		assertEquals("64. Ruined", ranking.get(ranking.size() - 1));
		// The asked range 13 to 113 lies 50 ranks either side of Robo's 63, but only ranks 13 to
		// 64 exist: 64 - 13 + 1 = 52 entries.
		assertEquals(52, ranking.size());
		// Only the earlier-ranks row is shown: the list ends at the last player, so there is
		// nothing later to ask for.
		assertEquals(List.of(0), rows(0, 1));
		// Row 1 loads the earlier ranks. Afterwards all 64 are listed from rank 1, the set check
		// proves that the merge added no duplicates, and no load row is left.
		tapRow(1);
		assertTrue(app.waitFor(() -> ranking().size() == 64));
		assertEquals("1. Scrapqueen", ranking().get(0));
		assertEquals(64, new HashSet<>(ranking()).size());
		assertEquals(List.of(), rows(0, 1));
	}

	@Test
	public void searchPlayer() {
		openProfile();
		tap("Rank");
		app.waitForText("3. Robo");
		// The ranking screen's right title button opens the search.
		clickId(R.id.button_right);
		assertTrue(app.current() instanceof PlayerSearchController);
		// Two characters are refused at once, without a server answer to wait for.
		app.type(0, "ab");
		app.submit(0);
		assertTrue(dialogText(), dialogText().contains("The search text you entered is too short"));
		tap("OK");
		// "QUEEN" finds Scrapqueen, so the search ignores case and matches inside names, and
		// Rustbeard is left out.
		app.type(0, "QUEEN");
		app.submit(0);
		assertTrue(app.waitForText("1. Scrapqueen"));
		assertFalse(app.texts().contains("2. Rustbeard"));
		tap("1. Scrapqueen");
		assertTrue(app.waitFor(() -> app.current() instanceof PlayerProfileController && app.texts().contains("Dust Devils")));
	}

	@Test
	public void otherPlayersProfileAndCopyLink() {
		openProfile();
		tap("Rank");
		app.waitForText("1. Scrapqueen");
		tap("1. Scrapqueen");
		assertTrue(app.waitFor(() -> app.current() instanceof PlayerProfileController && app.texts().contains("Dust Devils")));
		assertEquals("2", row("Castles"));
		assertTrue(app.texts().containsAll(List.of("Scrapqueen's castle", "Scrapqueen's castle 2", "Send message")));
		tap("Copy player link");
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link is built from the player's server id, so the expected text asks the server for
		// it. The toast repeats the button's label.
		assertEquals("scarytribes://player?" + ProfileWorld.id(server, "Scrapqueen") + "&1", clipboard.getText().toString());
		assertEquals("Copy player link", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startVacationMode() {
		openProfile();
		// The row's right icon opens a dialog of its own and does not start the vacation.
		clickIn("Start vacation", R.id.right_icon);
		assertTrue(app.dialog() != null);
		app.dialog().dismiss();
		tap("Start vacation");
		// 14 days is the full allowance of 336 hours checked in the login test.
		assertTrue(dialogText(), dialogText().contains("You have 14 days and 0 hours of vacation left. Vacation mode starts 0 hours after you confirm. You cannot log in for 12 hours"));
		tap("OK");
		assertTrue(app.waitFor(() -> ProfileWorld.vacationStart(server, "Robo") != null));
		assertTrue(app.waitForText("Vacation mode activated"));
		assertFalse(app.texts().contains("Start vacation"));
	}

	@Test
	public void vacation_noHoursLeftOnlyShowsANotice() {
		openProfile();
		// The hours are changed on the server after login, so the test logs in again before the
		// app shows them.
		ProfileWorld.setVacationHours(server, "Robo", 0);
		logoutAndLogin();
		tap("Profile");
		tap("Start vacation");
		assertEquals("Start vacation|There is no vacation time remaining.|OK", dialogText());
		tap("OK");
		assertNull(ProfileWorld.vacationStart(server, "Robo"));
	}

	@Test
	public void vacation_loginRefusedUntilTheMinimumTimeThenEndsIt() {
		openProfile();
		tap("Start vacation");
		tap("OK");
		assertTrue(app.waitFor(() -> ProfileWorld.vacationStart(server, "Robo") != null));
		logoutAndLogin();
		// Logging in right after the start is refused, since the 12 hours in the confirmation have
		// not passed.
		assertTrue(dialogText(), dialogText().contains("Minimum vacation time is not reached"));
		tap("OK");
		// Thirteen hours pass the 12-hour minimum, so the next login ends the vacation.
		ProfileWorld.passVacationTime(server, "Robo", 13);
		clickId(R.id.background);
		assertTrue(app.waitFor(() -> app.current() instanceof HabitatAndCanvasController));
		assertNull(ProfileWorld.vacationStart(server, "Robo"));
		// 336 hours (14 days) minus the 13 that passed leaves 323.
		assertEquals(336 - 13, ProfileWorld.vacationHours(server, "Robo"));
		tap("Profile");
		assertTrue(app.texts().contains("Start vacation"));
	}

	@Test
	public void achievements() {
		openProfile();
		tap("Achievements");
		// Only the action of the started intent is checked; the activity itself does not run under
		// Robolectric.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(app.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void moreGames() {
		openProfile();
		tap("More apps");
		// The player stays on the profile and no dialog opens.
		assertTrue(app.current() instanceof ProfileController);
		assertNull(app.dialog());
	}

	@Test
	public void globalForum() throws Exception {
		openProfile();
		tap("Global forum");
		assertTrue(app.current() instanceof GlobalForumController);
		WebView web = (WebView) app.activity.findViewById(R.id.view_web);
		String forum = "http://127.0.0.1:" + server.getPort() + "/forum";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
		// The stored login is URL-encoded in the url, while the password is appended as stored.
		assertEquals(forum + "?mobile=mobile&app=true&username=" + URLEncoder.encode(prefs.getString("account-login", null), "UTF-8")
				+ "&password=" + prefs.getString("account-password", null), shadowOf(web).getLastLoadedUrl());
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("Wasteland forum"));
		// links outside the forum are not loaded in the view
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, forum + "/thread/1"));
		// back goes through the pages seen first
		shadowOf(web).setCanGoBack(true);
		back();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(app.current() instanceof GlobalForumController);
		shadowOf(web).setCanGoBack(false);
		back();
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
	}

	@Test
	public void faq() throws Exception {
		openProfile();
		tap("FAQ");
		assertTrue(app.current() instanceof FaqController);
		WebView web = (WebView) app.activity.findViewById(R.id.view_web);
		// The FAQ url comes from a string resource. Its port is swapped for the server's so the
		// page can be fetched here.
		assertEquals(app.activity.getString(R.string.faq_url), shadowOf(web).getLastLoadedUrl());
		assertTrue(get(app.activity.getString(R.string.faq_url).replace(":8787/", ":" + server.getPort() + "/")).contains("FAQ"));
		// -2 is the error code passed along with the description; the toast shows "Oh no! "
		// followed by that description.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
		assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logout() {
		openProfile();
		tap("Logout");
		assertTrue(app.waitForText("Login data"));
		assertFalse(app.current() instanceof ProfileController);
		clickId(R.id.background);
		// Tapping the start screen logs in again with the stored account.
		assertTrue(app.waitFor(() -> app.current() instanceof HabitatAndCanvasController));
	}

	@Test
	public void openSettings() {
		openProfile();
		tap("Game options");
		assertTrue(app.current() instanceof SettingsController);
		assertTrue(app.texts().containsAll(List.of("Preferences", "Music", "Sound effects", "Mission completed", "Attack warning", "New message")));
		// The Menu key toggles: from the settings it returns to the profile, and from the profile
		// it opens the settings.
		menuKey(false);
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
		menuKey(false);
		assertTrue(app.current() instanceof SettingsController);
	}

	@Test
	public void musicAndSoundSwitches() {
		openProfile();
		tap("Game options");
		assertTrue(checked("Music") && checked("Sound effects"));
		clickIn("Music", R.id.right_checkbox);
		clickIn("Sound effects", R.id.right_checkbox);
		// Both switches were turned off, and music is read from the app context.
		assertFalse(AppDriver.context().isMusicEnabled());
		reopenSettings();
		assertFalse(checked("Music") || checked("Sound effects"));
		// Turning only music back on re-enables it; sound effects stay off.
		clickIn("Music", R.id.right_checkbox);
		assertTrue(AppDriver.context().isMusicEnabled());
	}

	@Test
	public void localNotificationSwitches() {
		openProfile();
		tap("Game options");
		String storageFull = "Storage full";
		// Type 9 is the storage-full alarm, which is already scheduled while its switch is on.
		PendingIntent scheduled = alarm(9);
		assertTrue(scheduled != null && checked(storageFull));
		clickIn(storageFull, R.id.right_checkbox);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
		assertFalse(prefs.getBoolean("notification_resource_stock", true));
		// Defaulting to false and asserting true shows that the building setting is stored and was
		// not touched by the storage switch.
		assertTrue(prefs.getBoolean("notification_building", false));
		reopenSettings();
		assertFalse(checked(storageFull));
		// switched on again, the alarm of the castle's next full storage is set anew at once
		clickIn(storageFull, R.id.right_checkbox);
		// Comparing by identity shows a new alarm was set, not the old one kept.
		assertTrue(alarm(9) != null && alarm(9) != scheduled);
	}

	@Test
	public void pushNotificationSwitches() {
		openProfile();
		assertEquals(3, ProfileWorld.notificationBitmap(server, "Robo"));
		tap("Game options");
		assertTrue(checked("Attack warning") && checked("New message"));
		clickIn("Attack warning", R.id.right_checkbox);
		// Both pushes start on as 3; without the attack warning the bitmap is 2, so the attack
		// warning is bit 1 and new message is bit 2.
		assertTrue(app.waitFor(() -> ProfileWorld.notificationBitmap(server, "Robo") == 2));
		clickIn("New message", R.id.right_checkbox);
		// With both off, the server stores -1, not 0.
		assertTrue(app.waitFor(() -> ProfileWorld.notificationBitmap(server, "Robo") == -1));
		reopenSettings();
		assertFalse(checked("Attack warning") || checked("New message"));
		clickIn("Attack warning", R.id.right_checkbox);
		// The attack warning alone gives 1, which fits bit 1.
		assertTrue(app.waitFor(() -> ProfileWorld.notificationBitmap(server, "Robo") == 1));
	}

	@Test
	public void pushSwitch_refusedByTheServerKeepsThePreviousSetting() {
		openProfile();
		tap("Game options");
		// The password is changed on the server, so the app's next request is refused.
		ProfileWorld.changePassword(server, "Robo", "changed-on-another-device");
		clickIn("New message", R.id.right_checkbox);
		// the checkbox shows the change until the refusal restores the stored setting
		assertTrue(app.waitFor(() -> app.dialog() == null && AppDriver.context().getServerPushBit() == 3));
		assertEquals(3, ProfileWorld.notificationBitmap(server, "Robo"));
		reopenSettings();
		assertTrue(checked("Attack warning") && checked("New message"));
	}

	@Test
	public void debugSettings() {
		installSupportApp();
		openProfile();
		tap("Game options");
		// These rows are listed only in this test, where the support app is installed.
		assertTrue(app.texts().containsAll(List.of("Open SupportApp", "Open DebugSettings", "Show ad | Ads enabled ->", "Overwrite reminder notification")));
		tap("Open SupportApp");
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("com.dorrefen.support.SettingsActivity", intent.getComponent().getClassName());
		// The extra names the app's own package.
		assertEquals(app.activity.getPackageName(), intent.getStringExtra("package"));
		clickIn("Show ad | Ads enabled ->", R.id.right_checkbox);
		assertFalse(AppDriver.context().getAdvertisingManagers().isEnabled());
		clickIn("Overwrite reminder notification", R.id.right_checkbox);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("notification-reminder_overwrite", false));
		// a notification row fires a test notification of its type and closes the settings
		tap("Battle fought");
		assertEquals("notification in 10 seconds", ShadowToast.getTextOfLatestToast());
		// Type 8 is the alarm of the test notification.
		assertTrue(alarm(8) != null);
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
		// the title button updates the session 5 s later
		tap("Game options");
		clickId(R.id.button_right);
		assertEquals("Updating will start in 5 seconds", ShadowToast.getTextOfLatestToast());
		// The wait lasts past the 5-second delay until the second toast arrives.
		assertTrue(app.waitFor(() -> "Session updated!".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void memoryAndDatabaseDebugScreens() {
		installSupportApp();
		openProfile();
		// A long press on Menu opens the memory debug screen, not the settings.
		menuKey(true);
		assertTrue(app.current() instanceof DebugMemoryController);
		clickIn("Show a toast", R.id.right_checkbox);
		assertTrue(AppDriver.context().isShowDatabaseCleanupToastEnabled());
		clickIn("Force database cleanup with level 'OK'", R.id.right_checkbox);
		assertEquals(1, AppDriver.context().getMemoryState());
		clickIn("Force database cleanup with level 'Critical'", R.id.right_checkbox);
		// Choosing the Critical level sets the state to 2 and unchecks the OK row, so only one
		// level is chosen at a time.
		assertEquals(2, AppDriver.context().getMemoryState());
		assertFalse(checked("Force database cleanup with level 'OK'"));
		tap("Force device profile to CRITICAL_LOW");
		// The row's text changes in place to show the forced profile.
		assertTrue(app.texts().contains("Device profile: CRITICAL_LOW"));
		tap("Database-State");
		assertTrue(app.current() instanceof DebugDatabaseController);
		assertEquals("3", row("Players"));
		back();
		assertTrue(app.waitFor(() -> app.current() instanceof DebugMemoryController));
		// Menu from the memory screen returns straight to the profile.
		menuKey(false);
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
	}
}
