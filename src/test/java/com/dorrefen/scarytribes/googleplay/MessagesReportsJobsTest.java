/*
 * Robolectric tests that drive the app's forum, message and report screens through AppDriver
 * against a GameServer started fresh for each test. setUp creates the player "Robo", and every
 * MessagesWorld call and expected text depends on that name. A test typically shapes the server's
 * world with MessagesWorld, calls sessionUpdate so the app learns of it, then clicks its way
 * through controllers and checks both the visible texts and what the server now holds. The private
 * helpers locate views by drawable resource id, by text or by list row, always searching the roots
 * from the last to the first. The server and app fields are the only state the tests share, and
 * setUp renews both for each test.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.controller.AllianceController;
import com.dorrefen.bk.ui.alliance.controller.AllianceMemberSelectionController;
import com.dorrefen.bk.ui.alliance.controller.ForumController;
import com.dorrefen.bk.ui.alliance.controller.ForumThreadController;
import com.dorrefen.bk.ui.alliance.controller.MultiLineController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.messages.controller.DiscussionController;
import com.dorrefen.bk.ui.messages.controller.DiscussionEntryController;
import com.dorrefen.bk.ui.messages.controller.ReportBattleDetailController;
import com.dorrefen.bk.ui.messages.controller.SystemMessageController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.report.controller.ReportController;
import com.dorrefen.bk.ui.report.controller.ReportDetailController;
import com.dorrefen.bk.ui.report.controller.ReportSettingController;

import gameserver.GameServer;
import gameserver.MessagesWorld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The forum, message and report jobs through the app's screens against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class MessagesReportsJobsTest {
	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The server is started with 0, and the real port is read back with getPort to build the
		// base URL, so the app always talks to this test's own server.
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
		// Every later step assumes this player exists and is the one logged in, so setUp must
		// finish before any test body runs.
		app.startAndCreatePlayer("Robo");
	}

	@After
	public void tearDown() {
		// the app's one-second ticker outlives the test: without receivers it asks no stopped server for updates
		AppDriver.context().timer.clearReceivers();
		server.stop();
	}

	/** Clicks the visible image button showing this drawable (title bar and edit menu buttons). */
	private void clickImage(int drawable) {
		// The last root is searched first, and the first match ends the search, so an image on a
		// later root wins over the same image on an earlier one.
		for (int i = app.roots().size() - 1; i >= 0; i--) {
			View v = findImage(app.roots().get(i), drawable);
			if (v != null) {
				v.performClick();
				app.idle();
				return;
			}
		}
		// The failure message lists every text currently shown, which makes a missing button easy
		// to diagnose.
		throw new AssertionError("no image " + drawable + " in " + app.texts());
	}

	private static View findImage(View v, int drawable) {
		// A view matches only if it is an ImageView with a drawable, and Robolectric's shadow
		// recorded that drawable as created from this resource id. The null check comes first
		// because shadowOf needs a drawable.
		return AppDriver.find(v, x -> x instanceof ImageView && ((ImageView) x).getDrawable() != null
				&& shadowOf(((ImageView) x).getDrawable()).getCreatedFromResId() == drawable);
	}

	/** The list row (the child of a ListView) showing this text. */
	private View row(String text) {
		for (int i = app.roots().size() - 1; i >= 0; i--) {
			View v = findText(app.roots().get(i), text);
			// The walk climbs from the matching text view until its direct parent is a ListView.
			// If the chain reaches a parent that is not a View, v becomes null and the next root
			// is tried instead.
			while (v != null && !(v.getParent() instanceof ListView)) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no row " + text + " in " + app.texts());
	}

	private static View findText(View v, String text) {
		// contentEquals compares characters, so a styled CharSequence still matches the plain
		// string.
		return AppDriver.find(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
	}

	/** Taps (or long-presses) the body of the list row showing this text. */
	private void clickRow(String text, boolean longPress) {
		// The row is located only after the activity stops reporting locked input, so the click
		// targets the settled screen.
		app.waitFor(() -> !app.activity.isInputLocked());
		View row = row(text);
		ListView list = (ListView) row.getParent();
		// The position comes from the list itself, so a row scrolled into a recycled view still
		// maps to its adapter position and id.
		int pos = list.getPositionForView(row);
		if (longPress) {
			// A long press calls the list's item long-click listener directly with the same
			// arguments a real long press would pass. A list without such a listener throws
			// NullPointerException here.
			list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		} else {
			// A plain tap goes through performItemClick, which dispatches to the list's item-click
			// listener.
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		app.idle();
	}

	/** Ticks the check box (right_checkbox of a list row, checkbox of an entry) in the row showing this text. */
	private void tick(String text) {
		View row = row(text);
		View box = row.findViewById(R.id.right_checkbox);
		(box != null && box.getVisibility() == View.VISIBLE ? box : row.findViewById(R.id.checkbox)).performClick();
		app.idle();
	}

	private void waitForController(Class<?> type) {
		// All three conditions must hold together: the controller is current, no dialog is open,
		// and input is unlocked. This is what makes the next click safe to aim at that screen.
		assertTrue("not on " + type.getSimpleName() + ": " + app.texts(), app.waitFor(() -> type.isInstance(app.current()) && app.dialog() == null
				&& !app.activity.isInputLocked()));
	}

	/** The app's periodic session update comes (now), so it learns what changed in the world meanwhile. */
	private void sessionUpdate() {
		// Firing the update by hand removes any wait for the periodic timer, so world changes made
		// through MessagesWorld just before this call reach the app at once.
		AppDriver.context().session.fireSessionUpdate();
	}

	/** Alliance tab, forum row. */
	private void openForum() {
		app.click("Alliance");
		assertTrue(app.waitForText("Forum"));
		clickRow("Forum", false);
		waitForController(ForumController.class);
	}

	/** The new player founds an alliance, so is its moderator. */
	private void foundAlliance() {
		app.click("Alliance");
		// Field 0 takes the alliance name. Once the alliance exists, the alliance tab shows its
		// Forum row, which is what the wait checks for.
		app.type(0, "Robo Guild");
		app.submit(0);
		assertTrue(app.waitForText("Forum"));
	}

	private void openThread(String topic) {
		assertTrue(app.waitForText(topic));
		clickRow(topic, false);
		waitForController(ForumThreadController.class);
	}

	// ------------------------------------------------------------------ L. Forum

	@Test
	public void forumThreads() {
		// Robo joins Rustbeard's alliance, whose forum already holds the "Welcome" thread this and
		// later tests open.
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		sessionUpdate();
		openForum();
		assertTrue(app.waitForText("Welcome"));
	}

	@Test
	public void startThread() {
		foundAlliance();
		openForum();
		clickImage(android.R.drawable.ic_menu_add);
		assertTrue(app.waitForText("New thread"));
		// Field 1 is the content and field 0 is the topic. The two refusals cover content without
		// a topic, then a topic with content cleared, and both raise the same dialog, which OK
		// dismisses.
		app.type(1, "Only content");
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please enter topic and content"));
		app.click("OK");
		app.type(0, "Plans");
		app.type(1, "");
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please enter topic and content"));
		app.click("OK");
		app.type(1, "We attack at dawn.");
		clickImage(R.drawable.button_submit);
		waitForController(ForumController.class);
		assertTrue(app.waitForText("Plans"));
		// forum lists each thread's topic followed by its entries as "nick: text", all in one flat
		// list.
		assertEquals(Arrays.asList("Plans", "Robo: We attack at dawn."), MessagesWorld.forum(server, "Robo"));
	}

	@Test
	public void readThread() {
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		sessionUpdate();
		openForum();
		openThread("Welcome");
		assertTrue(app.waitForText("Welcome to the Wasteland Raiders forum."));
		assertTrue(app.texts().contains("Rustbeard"));
		// A long press on an entry copies its text to the system clipboard, as the next assertion
		// reads back.
		clickRow("Welcome to the Wasteland Raiders forum.", true);
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Welcome to the Wasteland Raiders forum.", clipboard.getText().toString());
		app.click("Rustbeard");
		waitForController(PlayerProfileController.class);
		assertTrue(app.waitForText("Send message"));
	}

	@Test
	public void replyInThread() {
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		sessionUpdate();
		openForum();
		openThread("Welcome");
		// Reply is itself a row of the thread's list, so it is tapped like an entry.
		clickRow("Reply", false);
		// Only the controller type is checked here, because the reply editor is still building
		// when the next click happens.
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please enter content"));
		app.click("OK");
		app.type(0, "Glad to be here.");
		clickImage(R.drawable.button_submit);
		waitForController(ForumThreadController.class);
		assertTrue(app.waitForText("Glad to be here."));
		assertEquals(Arrays.asList("Welcome", "Rustbeard: Welcome to the Wasteland Raiders forum.", "Robo: Glad to be here."),
				MessagesWorld.forum(server, "Robo"));
	}

	@Test
	public void deleteThreads() {
		foundAlliance();
		MessagesWorld.thread(server, "Robo", "Old news", "Nothing to see.");
		MessagesWorld.thread(server, "Robo", "Keep", "Still relevant.");
		sessionUpdate();
		openForum();
		assertTrue(app.waitForText("Old news"));
		clickImage(android.R.drawable.ic_menu_edit);
		tick("Old news");
		// The delete button's label carries the number of ticked entries, so one tick yields
		// "(1)".
		assertTrue(app.texts().contains("Delete entries (1)"));
		app.click("Delete entries (1)");
		assertTrue(app.waitFor(() -> !app.texts().contains("Old news")));
		assertEquals(Arrays.asList("Keep", "Robo: Still relevant."), MessagesWorld.forum(server, "Robo"));
	}

	@Test
	public void deleteThreadEntries() {
		foundAlliance();
		// Every text after the topic becomes its own entry, so this thread holds two posts by
		// Robo.
		MessagesWorld.thread(server, "Robo", "Cleanup", "First post.", "Spam post.");
		sessionUpdate();
		openForum();
		openThread("Cleanup");
		assertTrue(app.waitForText("Spam post."));
		clickImage(android.R.drawable.ic_menu_edit);
		tick("Spam post.");
		app.click("Delete entries (1)");
		assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("First post.") && !app.texts().contains("Spam post.")));
		assertEquals(Arrays.asList("Cleanup", "Robo: First post."), MessagesWorld.forum(server, "Robo"));
	}

	@Test
	public void deleteWholeThread() {
		foundAlliance();
		MessagesWorld.thread(server, "Robo", "Doomed", "Delete me.");
		sessionUpdate();
		openForum();
		openThread("Doomed");
		clickImage(android.R.drawable.ic_menu_edit);
		// In edit mode the delete image removes the whole thread after confirmation, not just the
		// ticked entries.
		clickImage(android.R.drawable.ic_menu_delete);
		assertTrue(app.texts().contains("Delete thread"));
		app.click("OK");
		waitForController(ForumController.class);
		assertTrue(MessagesWorld.forum(server, "Robo").isEmpty());
		assertFalse(app.texts().contains("Doomed"));
	}

	@Test
	public void closeAndReopenThread() {
		foundAlliance();
		MessagesWorld.thread(server, "Robo", "Vote", "Yes or no?");
		sessionUpdate();
		openForum();
		openThread("Vote");
		clickImage(android.R.drawable.ic_menu_edit);
		clickImage(R.drawable.thread_closed_white);
		// Closing shows on the server as the " (closed)" suffix and in the app as the
		// disappearance of the Reply row. Reopening restores both, and each side is awaited
		// because it needs a server round trip.
		assertTrue(app.waitFor(() -> MessagesWorld.forum(server, "Robo").contains("Vote (closed)") && !app.texts().contains("Reply")));
		clickImage(R.drawable.thread_open_white);
		assertTrue(app.waitFor(() -> MessagesWorld.forum(server, "Robo").contains("Vote") && app.texts().contains("Reply")));
	}

	// ------------------------------------------------------------------ M. Messages

	/** Rustbeard has written to Robo, and the app has learnt of it; the messages tab is open. */
	private void messageFromRustbeard() {
		// Arguments are sender, title, text, then receiver. The discussion reaches the app only
		// with the session update that follows.
		MessagesWorld.message(server, "Rustbeard", "Raid tonight", "Join us at dusk.", "Robo");
		sessionUpdate();
		app.click("Messages");
		assertTrue(app.texts() + " " + app.dialog(), app.waitForText("Raid tonight"));
	}

	private void openDiscussion() {
		messageFromRustbeard();
		clickRow("Raid tonight", false);
		waitForController(DiscussionEntryController.class);
		assertTrue(app.waitForText("Join us at dusk."));
	}

	@Test
	public void messages() {
		app.click("Messages");
		assertTrue(app.waitForText("Welcome"));
		assertTrue(app.texts().contains("System messages"));
		// The first number counts unread messages, here only the system welcome; one unread
		// discussion from Rustbeard raises it to "2 / 0".
		assertTrue(app.texts().contains("1 / 0"));
		messageFromRustbeard();
		assertTrue(app.texts().contains("2 / 0"));
	}

	@Test
	public void readDiscussion() {
		openDiscussion();
		assertTrue(app.texts().contains("Rustbeard , Robo"));
		// Opening the discussion marks it read on the server: the title loses the " unread" suffix
		// that an unopened copy carries (compare the receiver's view in writeMessageToPlayer).
		assertTrue(app.waitFor(() -> MessagesWorld.discussions(server, "Robo").get(0).equals("Raid tonight [Rustbeard, Robo]")));
		clickRow("Join us at dusk.", true);
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Join us at dusk.", clipboard.getText().toString());
		app.click("Rustbeard");
		waitForController(PlayerProfileController.class);
		assertTrue(app.waitForText("Send message"));
	}

	@Test
	public void replyToDiscussion() {
		openDiscussion();
		clickRow("Reply", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please enter content"));
		app.click("OK");
		app.type(0, "Count me in.");
		clickImage(R.drawable.button_submit);
		waitForController(DiscussionEntryController.class);
		assertTrue(app.waitForText("Count me in."));
		assertEquals(Arrays.asList("Raid tonight [Rustbeard, Robo]", "Rustbeard: Join us at dusk.", "Robo: Count me in."),
				MessagesWorld.discussions(server, "Robo"));
	}

	@Test
	public void addAllianceMembers() {
		foundAlliance();
		MessagesWorld.addPlayer(server, "Sidekick");
		// Sidekick must be in Robo's alliance to appear in the member selection.
		MessagesWorld.join(server, "Sidekick", "Robo", 0);
		openDiscussion();
		clickImage(R.drawable.add_member_discussion);
		waitForController(AllianceMemberSelectionController.class);
		assertTrue(app.texts().contains("Sidekick"));
		// Submitting after this first tick is refused, which shows the row started ticked and the
		// tick cleared it; the second tick below selects Sidekick again.
		tick("Sidekick");
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please select at least one member"));
		app.click("OK");
		tick("Sidekick");
		clickImage(R.drawable.button_submit);
		// The new member is appended after the existing participants, both in the server's title
		// and in the header shown in the app.
		assertTrue(app.waitFor(() -> MessagesWorld.discussions(server, "Robo").get(0).equals("Raid tonight [Rustbeard, Robo, Sidekick]")));
		assertTrue(app.waitForText("Rustbeard , Robo , Sidekick"));
	}

	@Test
	public void deleteDiscussion() {
		openDiscussion();
		clickImage(android.R.drawable.ic_menu_delete);
		assertTrue(app.texts().contains("Delete message"));
		app.click("OK");
		waitForController(DiscussionController.class);
		assertTrue(MessagesWorld.discussions(server, "Robo").isEmpty());
		assertFalse(app.texts().contains("Raid tonight"));
	}

	/** The open discussion is gone from the player's list (a title list without it came meanwhile): delete still closes it. */
	@Test
	public void deleteDiscussionGoneFromList() {
		openDiscussion();
		// The server drops Robo from the discussion while the app still shows it, so the app's
		// list and the server now disagree.
		MessagesWorld.leave(server, "Robo", "Raid tonight");
		// a message written from Rustbeard's profile brings the title list, without the discussion
		app.click("Rustbeard");
		waitForController(PlayerProfileController.class);
		clickRow("Send message", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		app.type(0, "Truce");
		app.type(1, "Peace?");
		clickImage(R.drawable.button_submit);
		waitForController(PlayerProfileController.class);
		app.activity.onBackPressed();
		// back on the discussion, which the server no longer gives
		assertTrue(app.waitFor(() -> app.current() instanceof DiscussionEntryController && app.dialog() != null));
		// After the dialog is dismissed the entry screen stays current, and deleting still closes
		// it and returns to the list.
		app.click("OK");
		waitForController(DiscussionEntryController.class);
		clickImage(android.R.drawable.ic_menu_delete);
		app.click("OK");
		waitForController(DiscussionController.class);
	}

	@Test
	public void writeMessageToPlayer() {
		app.click("Profile");
		// The Rank row opens the ranking, where Rustbeard appears second behind Robo.
		clickRow("Rank", false);
		assertTrue(app.waitForText("2. Rustbeard"));
		clickRow("2. Rustbeard", false);
		waitForController(PlayerProfileController.class);
		clickRow("Send message", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		// Only the content field is filled first, so the topic check fires before anything is
		// sent.
		app.type(1, "Peace?");
		clickImage(R.drawable.button_submit);
		assertTrue(app.texts().contains("Please enter topic and content"));
		app.click("OK");
		app.type(0, "Truce");
		clickImage(R.drawable.button_submit);
		waitForController(PlayerProfileController.class);
		assertEquals(Arrays.asList("Truce [Robo, Rustbeard]", "Robo: Peace?"), MessagesWorld.discussions(server, "Robo"));
		// The sender's copy is not marked unread, while the receiver's copy is until he opens it.
		assertEquals(Arrays.asList("Truce [Robo, Rustbeard] unread", "Robo: Peace?"), MessagesWorld.discussions(server, "Rustbeard"));
	}

	@Test
	public void readSystemMessage() {
		app.click("Messages");
		assertTrue(app.waitForText("Welcome"));
		clickRow("Welcome", false);
		waitForController(SystemMessageController.class);
		String text = "Welcome to the wasteland, Robo! Build up your castle and find allies.";
		assertTrue(app.waitForText(text));
		// systemMessages gives the titles of the player's system messages; the welcome message is
		// the one every new player starts with in these tests.
		assertEquals(Arrays.asList("Welcome"), MessagesWorld.systemMessages(server, "Robo"));
		clickRow(text, true);
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getText().toString());
	}

	@Test
	public void deleteSystemMessage() {
		app.click("Messages");
		assertTrue(app.waitForText("Welcome"));
		clickRow("Welcome", false);
		waitForController(SystemMessageController.class);
		clickImage(android.R.drawable.ic_menu_delete);
		assertTrue(app.texts().contains("Delete message"));
		app.click("OK");
		waitForController(DiscussionController.class);
		assertTrue(MessagesWorld.systemMessages(server, "Robo").isEmpty());
		assertFalse(app.texts().contains("Welcome"));
	}

	@Test
	public void deleteSeveralMessages() {
		// This message is written before messageFromRustbeard's session update, so that single
		// update brings both discussions to the app.
		MessagesWorld.message(server, "Scrapqueen", "Trade?", "Copper for wood.", "Robo");
		messageFromRustbeard();
		clickImage(android.R.drawable.ic_menu_edit);
		tick("Welcome");
		tick("Raid tonight");
		// One system message and one discussion are ticked, so the label counts both: "(2)".
		app.click("Delete entries (2)");
		// the list shown anew: the kept discussion is there, the deleted entries are not
		assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("Trade?") && !app.texts().contains("Raid tonight") && !app.texts().contains("Welcome")));
		assertTrue(MessagesWorld.systemMessages(server, "Robo").isEmpty());
		assertEquals(Arrays.asList("Trade? [Scrapqueen, Robo] unread", "Scrapqueen: Copper for wood."), MessagesWorld.discussions(server, "Robo"));
	}

	// ------------------------------------------------------------------ N. Reports

	private static Map<Integer, Integer> map(int... keyValues) {
		// A TreeMap keeps the keys sorted. Arguments come as key, value pairs; with an odd count
		// the last key has no value and the loop throws ArrayIndexOutOfBoundsException, while no
		// arguments give an empty map.
		Map<Integer, Integer> m = new TreeMap<>();
		for (int n = 0; n < keyValues.length; n += 2) {
			m.put(keyValues[n], keyValues[n + 1]);
		}
		return m;
	}

	/** The category buttons' texts (defence, attack, trade, research, mission, spy). */
	private List<String> categories() {
		// The buttons' texts are the per-category counts. With no visible switch view, buttons is
		// null and this throws NullPointerException.
		ViewGroup buttons = switchView(app.activity.getWindow().getDecorView());
		List<String> out = new ArrayList<>();
		for (int n = 0; n < buttons.getChildCount(); n++) {
			out.add(((TextView) buttons.getChildAt(n)).getText().toString());
		}
		return out;
	}

	private static ViewGroup switchView(View v) {
		// Both INVISIBLE and GONE views are skipped along with their whole subtree, so a hidden
		// switch view on an earlier screen is never returned.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == R.id.switch_view) {
			return (ViewGroup) v;
		}
		// Children are searched depth first in index order, and the first visible match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewGroup found = switchView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void category(int index) {
		ViewGroup buttons = switchView(app.activity.getWindow().getDecorView());
		// Index 0 is the first category button; the click switches the shown list to that
		// category.
		buttons.getChildAt(index).performClick();
		app.idle();
	}

	/** Messages tab, reports button. */
	private void openReports() {
		app.click("Messages");
		waitForController(DiscussionController.class);
		clickImage(R.drawable.bar_reports);
		waitForController(ReportController.class);
	}

	/** Robo's reports of every category: a mission, a research, a transport to and a spy on Rustbeard, an attack conquering a free castle, an attack of Rustbeard. */
	private void everyKindOfReport() {
		// A finished mission and a finished research each yield one report in their own category.
		MessagesWorld.finished(server, "Robo", "mission", 1);
		MessagesWorld.finished(server, "Robo", "knowledge", 1);
		MessagesWorld.arrived(server, "Robo", 4, "Rustbeard", map(1, 5), map(1, 50));
		MessagesWorld.arrived(server, "Robo", 6, "Rustbeard", map(), map(5, 10));
		// An attack that conquers a free castle produces two reports, a battle and a conquest,
		// which is why the attack count is 2 in reportsByCategory.
		MessagesWorld.arrived(server, "Robo", 2, null, map(3, 5, 2, 5), map());
		MessagesWorld.arrived(server, "Rustbeard", 2, "Robo", map(1, 5), map());
		// A single update brings all six events to the app.
		sessionUpdate();
	}

	/** Reports, attack category, the battle report (1 / 2; the conquest is 2 / 2). */
	private void openBattleReport() {
		everyKindOfReport();
		openReports();
		category(1);
		// "Robo's castle 2" is the conquered castle, and its battle report is the first of the two
		// attack reports.
		clickRow("Robo's castle 2", false);
		waitForController(ReportDetailController.class);
		assertTrue(app.waitForText("Report 1 / 2"));
	}

	@Test
	public void reportsByCategory() {
		everyKindOfReport();
		openReports();
		// Counts are per category in button order, so "2" at index 1 is the battle plus the
		// conquest from the free-castle attack.
		assertTrue(app.waitFor(() -> categories().equals(Arrays.asList("1", "2", "1", "1", "1", "1"))));
		String[] shown = {"Robo's castle", "Conquered Robo's castle 2", "Robo's castle", "Smoke Signal", "Collect Scrap", "Rustbeard's castle"};
		for (int c = 0; c < 6; c++) {
			category(c);
			assertTrue(shown[c], app.waitForText(shown[c]));
		}
		// The last category shown was index 5 (spy). After leaving and reopening the reports, the
		// spy report "Rustbeard's castle" is still shown and the mission's "Collect Scrap" is not,
		// so the chosen category outlives the screen.
		app.activity.onBackPressed();
		waitForController(DiscussionController.class);
		clickImage(R.drawable.bar_reports);
		waitForController(ReportController.class);
		assertTrue(app.texts().contains("Rustbeard's castle"));
		assertFalse(app.texts().contains("Collect Scrap"));
	}

	@Test
	public void deleteReportsOfCategory() {
		everyKindOfReport();
		openReports();
		category(1);
		assertTrue(app.waitForText("Conquered Robo's castle 2"));
		clickImage(android.R.drawable.ic_menu_delete);
		assertTrue(app.texts().contains("Delete reports"));
		app.click("OK");
		// Only the attack count drops to 0; every other category keeps its report.
		assertTrue(app.waitFor(() -> categories().equals(Arrays.asList("1", "0", "1", "1", "1", "1"))));
		// reports gives the player's remaining reports as strings, in the server's order.
		assertEquals(Arrays.asList("2", "3", "6", "7", "8"), MessagesWorld.reports(server, "Robo"));
	}

	@Test
	public void chooseReports() {
		openReports();
		clickImage(R.drawable.bar_setup);
		waitForController(ReportSettingController.class);
		// Unticking "Mission report" clears bit 2 of the setup, which has value 1 << 2 = 4, and
		// leaves every other bit as it was.
		tick("Mission report");
		clickImage(R.drawable.button_submit);
		waitForController(ReportController.class);
		assertEquals(MessagesWorld.REPORT_SETTINGS & ~(1 << 2), MessagesWorld.reportSetup(server, "Robo"));
		MessagesWorld.finished(server, "Robo", "mission", 1);
		MessagesWorld.finished(server, "Robo", "knowledge", 1);
		sessionUpdate();
		// With mission reports switched off, the finished mission is never stored, so only the
		// research report counts: the fourth button shows 1 and all the others show 0.
		assertTrue(app.waitFor(() -> categories().equals(Arrays.asList("0", "0", "0", "1", "0", "0"))));
		assertEquals(Arrays.asList("3"), MessagesWorld.reports(server, "Robo"));
	}

	@Test
	public void readAndPageReports() {
		openBattleReport();
		assertTrue(app.texts().contains("Battle report"));
		assertTrue(app.texts().contains("A battle was fought at Robo's castle 2."));
		// Report 1 of 2 has no "<" button, and the last report has no ">" button.
		assertFalse(app.texts().contains("<"));
		app.click(">");
		assertTrue(app.waitForText("Report 2 / 2"));
		assertTrue(app.texts().contains("Robo's castle 2 was conquered"));
		assertFalse(app.texts().contains(">"));
		app.click("<");
		assertTrue(app.waitForText("Report 1 / 2"));
	}

	@Test
	public void battleDetails() {
		everyKindOfReport();
		openReports();
		// The reports screen opens on the defence category, whose row is the attack of Rustbeard
		// on Robo's castle.
		clickRow("Robo's castle", false);
		waitForController(ReportDetailController.class);
		assertTrue(app.texts().containsAll(Arrays.asList("All attacking units", "Losses", "5", "All defending units", "Survivors")));
		clickRow("Survivors", false);
		waitForController(ReportBattleDetailController.class);
		assertTrue(app.texts().containsAll(Arrays.asList("All defending units", "Own - Robo's castle", "Survivors", "Losses")));
		// Tapping a castle row in the battle details leads to the map.
		clickRow("Own - Robo's castle", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MapController));
	}

	/** A battle at a foreign castle, which the app knows from the report alone: its castle and units show too. */
	@Test
	public void battleDetailsAtAForeignCastle() {
		// Only this one report is created, so the foreign castle and its units are known to the
		// app only through the report.
		MessagesWorld.arrived(server, "Robo", 2, "Rustbeard", map(3, 5, 2, 5), map());
		sessionUpdate();
		openReports();
		category(1);
		assertTrue(app.waitForText("Rustbeard's castle"));
		clickRow("Rustbeard's castle", false);
		waitForController(ReportDetailController.class);
		clickRow("Survivors", false);
		waitForController(ReportBattleDetailController.class);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("All defending units", "Rustbeard's castle", "Survivors")));
	}

	@Test
	public void deleteOneReport() {
		openBattleReport();
		clickImage(android.R.drawable.ic_menu_delete);
		assertTrue(app.texts().contains("Delete report"));
		// This dialog is confirmed with "Yes", while the other delete dialogs use "OK".
		app.click("Yes");
		waitForController(ReportController.class);
		assertEquals(Arrays.asList("2", "3", "6", "7", "11", "8"), MessagesWorld.reports(server, "Robo"));
		// Removing the battle report leaves the conquest, so the attack count goes from 2 to 1.
		assertTrue(app.waitFor(() -> categories().get(1).equals("1")));
	}

	@Test
	public void publishReport() {
		openBattleReport();
		assertFalse(app.texts().contains("Copy report link"));
		clickRow("Publish report", false);
		assertTrue(app.waitForText("Copy report link"));
		// Publishing is a toggle: the server marks the report as published and the app adds the
		// copy-link row, and a second tap reverses both.
		assertTrue(MessagesWorld.reports(server, "Robo").contains("8 published"));
		clickRow("Publish report", false);
		assertTrue(app.waitFor(() -> !app.texts().contains("Copy report link")));
		assertFalse(MessagesWorld.reports(server, "Robo").contains("8 published"));
	}

	@Test
	public void copyReportLink() {
		openBattleReport();
		clickRow("Publish report", false);
		assertTrue(app.waitForText("Copy report link"));
		clickRow("Copy report link", false);
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("scarytribes://report?" + MessagesWorld.reportId(server, "Robo", 8) + "&" + MessagesWorld.castleId(server, "Robo") + "&1",
				clipboard.getText().toString());
		// Copying also shows a toast whose text repeats the row's label.
		assertEquals("Copy report link", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ rules

	/** The badge beside a tab's label ("" when hidden). */
	private String badge(String tab) {
		List<String> texts = app.texts();
		// The badge is taken to be the text right after the last occurrence of the tab label. An
		// absent label makes lastIndexOf return -1, so get(0) is checked instead; a label that is
		// the last text throws IndexOutOfBoundsException.
		String next = texts.get(texts.lastIndexOf(tab) + 1);
		// Only digits, spaces and slashes count as a badge, so an ordinary label that follows the
		// tab returns "".
		return next.matches("[0-9 /]+") ? next : "";
	}

	private boolean showsImage(int drawable) {
		return app.roots().stream().anyMatch(root -> findImage(root, drawable) != null);
	}

	@Test
	public void forumUnreadCountAndBadge() {
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		sessionUpdate();
		app.click("Alliance");
		// The alliance screen shows forum threads as unread / total, here "1 / 1", while the tab
		// badge shows just the unread count.
		assertTrue(app.waitForText("1 / 1"));
		assertEquals("1", badge("Alliance"));
		clickRow("Forum", false);
		waitForController(ForumController.class);
		openThread("Welcome");
		assertTrue(app.waitForText("Welcome to the Wasteland Raiders forum."));
		app.activity.onBackPressed();
		waitForController(ForumController.class);
		app.activity.onBackPressed();
		// Reading the only thread turns the count into "0 / 1", and a zero unread count hides the
		// badge entirely.
		assertTrue(app.waitForText("0 / 1"));
		assertEquals("", badge("Alliance"));
	}

	@Test
	public void messageAndReportCountsInBadge() {
		assertEquals("1 / 0", badge("Messages"));
		MessagesWorld.finished(server, "Robo", "mission", 1);
		sessionUpdate();
		// The badge reads unread messages / unread reports, so the finished mission turns "1 / 0"
		// into "1 / 1".
		assertTrue(app.waitFor(() -> badge("Messages").equals("1 / 1")));
		app.click("Messages");
		assertTrue(app.waitForText("Welcome"));
		clickRow("Welcome", false);
		waitForController(SystemMessageController.class);
		assertTrue(app.waitFor(() -> badge("Messages").equals("0 / 1")));
		app.activity.onBackPressed();
		waitForController(DiscussionController.class);
		clickImage(R.drawable.bar_reports);
		waitForController(ReportController.class);
		// Opening the reports clears the report count, and with both counts at zero the badge is
		// hidden.
		assertTrue(app.waitFor(() -> badge("Messages").equals("")));
	}

	@Test
	public void moderationNeedsPermission() {
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		MessagesWorld.message(server, "Rustbeard", "Raid tonight", "Join us at dusk.", "Robo");
		sessionUpdate();
		openForum();
		openThread("Welcome");
		// As a plain member, Robo sees no edit button in a thread, though he can still start
		// threads in the forum.
		assertFalse(showsImage(android.R.drawable.ic_menu_edit));
		app.activity.onBackPressed();
		waitForController(ForumController.class);
		assertTrue(showsImage(android.R.drawable.ic_menu_add));
		assertFalse(showsImage(android.R.drawable.ic_menu_edit));
		app.click("Messages");
		assertTrue(app.waitForText("Raid tonight"));
		clickRow("Raid tonight", false);
		waitForController(DiscussionEntryController.class);
		assertFalse(showsImage(R.drawable.add_member_discussion));
		// the founder grants forum moderation and mass mail; the screens show it when built anew
		MessagesWorld.permission(server, "Robo", 4 | 8);
		sessionUpdate();
		app.activity.onBackPressed();
		waitForController(DiscussionController.class);
		clickRow("Raid tonight", false);
		waitForController(DiscussionEntryController.class);
		assertTrue(app.waitFor(() -> showsImage(R.drawable.add_member_discussion)));
		app.click("Alliance");
		// The alliance tab still has its forum screen on top, so one back press reaches
		// AllianceController, and the forum opened next is built anew with the new rights.
		app.activity.onBackPressed();
		assertTrue(app.waitFor(() -> app.current() instanceof AllianceController));
		clickRow("Forum", false);
		waitForController(ForumController.class);
		assertTrue(showsImage(android.R.drawable.ic_menu_edit));
		openThread("Welcome");
		assertTrue(showsImage(android.R.drawable.ic_menu_edit));
	}

	@Test
	public void massMailReachesEveryReceiver() {
		foundAlliance();
		MessagesWorld.addPlayer(server, "Sidekick");
		MessagesWorld.addPlayer(server, "Henchman");
		MessagesWorld.join(server, "Sidekick", "Robo", 0);
		MessagesWorld.join(server, "Henchman", "Robo", 0);
		sessionUpdate();
		// The wait holds once "3" shows directly before "Members", meaning the update has brought
		// both new members into the count.
		assertTrue(app.waitFor(() -> app.texts().indexOf("3") == app.texts().indexOf("Members") - 1));
		clickRow("Members", false);
		// "Send mass mail" is a row on the members screen just opened.
		clickRow("Send mass mail", false);
		waitForController(AllianceMemberSelectionController.class);
		clickRow("Write message", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		app.type(0, "Muster");
		app.type(1, "Everyone to the gate.");
		clickImage(R.drawable.button_submit);
		// The wait is on Henchman's discussions, after which the loop checks both receivers'
		// titles for the topic and all three names.
		assertTrue(app.waitFor(() -> !MessagesWorld.discussions(server, "Henchman").isEmpty()));
		for (String nick : new String[]{"Sidekick", "Henchman"}) {
			String title = MessagesWorld.discussions(server, nick).get(0);
			assertTrue(title, title.startsWith("Muster [") && title.contains("Robo") && title.contains("Sidekick") && title.contains("Henchman"));
		}
	}

	@Test
	public void replyToDeletedThreadIsRefused() {
		MessagesWorld.join(server, "Robo", "Rustbeard", 0);
		sessionUpdate();
		openForum();
		openThread("Welcome");
		// The server deletes the thread behind the app's back; the app still shows it with its
		// Reply row.
		MessagesWorld.deleteThreads(server, "Rustbeard");
		clickRow("Reply", false);
		assertTrue(app.waitFor(() -> app.current() instanceof MultiLineController));
		app.type(0, "Anyone here?");
		clickImage(R.drawable.button_submit);
		// The server refuses the reply, and the app reports it in a dialog.
		assertTrue(app.waitFor(() -> app.texts().contains("The forum thread does not exist")));
		// After the refusal the editor stays current and nothing reaches the forum.
		assertTrue(app.current() instanceof MultiLineController);
		assertTrue(MessagesWorld.forum(server, "Robo").isEmpty());
	}
}
