/*
 * Drives the app under Robolectric against a local game server started fresh for each test, then
 * checks both the screens shown and the state the server recorded. Input goes in as row taps,
 * title-button taps and VIEW intents. Most tests log in through loginWithCastles, which claims
 * castles on the server and then forces a request so the session learns of them. All helpers share
 * the app field and rely on settle to wait for network tasks and screen slides before the next
 * tap. The last group of tests checks encodings, link parsing, client commands and error answers
 * that the multi-castle jobs and links depend on.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Pair;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.ext.sound.BkSoundManager;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.castle.controller.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.report.controller.ReportDetailController;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.util.MultiHabitatResourceExchangeObject;
import com.dorrefen.bk.util.StringUtils;
import com.sun.net.httpserver.HttpServer;
import com.dorrefen.bk.ui.messages.controller.DiscussionController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatBuffController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatExchangeController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatRestockController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatMissionController;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatRecruitmentController;

import com.dorrefen.scarytribes.googleplay.activity.StActivity;

import gameserver.GameServer;
import gameserver.MultiLinkWorld;
import gameserver.TransitMapWorld;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/** The jobs of multi-castle actions, deep links and the rest; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiLinkJobsTest {
	/**
	 * Replaced in setUp before every test and stopped in tearDown; tests read and change its state
	 * through MultiLinkWorld and TransitMapWorld.
	 */
	private GameServer server;
	/**
	 * serverLink replaces this with a second driver on the same server, and tearDown then acts on
	 * whichever driver is current.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one; getPort
		// reads the chosen port back.
		server = GameServer.start(0);
		// The base URL carries the port picked above, so the app talks only to this test's server.
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		// the last answer is read and the session timers stop before the server goes
		if (app.activity != null) {
			settle();
			// Pause comes before stop, as in the Android lifecycle; the activity is not destroyed
			// here.
			app.controller.pause().stop();
		}
		server.stop();
	}

	// ------------------------------------------------------------------ V. multi-castle

	@Test
	public void recruitInManyCastles() {
		// The list is read at indexes 0 to 2 below, so it holds three castle ids in the order the
		// server returned them.
		List<Integer> castles = loginWithCastles();
		openMulti("Bar");
		tapRow("Scout");
		// The multi screen opens asynchronously, so the test polls instead of checking once.
		assertTrue(app.waitFor(() -> app.current() instanceof MultiHabitatRecruitmentController));
		tapRow("Select all castles");
		// The toggle row's label flips once all three castles are marked.
		assertTrue(app.texts().contains("Deselect all castles"));
		tapRow("Unit recruiting");
		// Three orders means one per castle once the request has landed.
		assertTrue(app.waitFor(() -> MultiLinkWorld.orders(server, "Robo", "unit").size() == 3));
		for (int i = 0; i < 3; i++) {
			// Order i starts with castle i's id followed by 1, which ties each order to its own
			// castle.
			assertTrue(MultiLinkWorld.orders(server, "Robo", "unit").get(i).startsWith(castles.get(i) + ":1:"));
		}
		assertTrue(app.waitForText("Speed up recruiting"));
	}

	@Test
	public void speedupAllRecruitments() {
		// The setup runs before the refreshing request, so the app already sees running
		// recruitments in every castle.
		loginWithCastles(() -> MultiLinkWorld.recruitEverywhere(server, "Robo", 1, 5));
		openMulti("Bar");
		tapRow("Scout");
		tapRow("Speed up recruiting");
		// Gold starts at 500; the quoted 15 is exactly the drop checked below, 500 to 485.
		assertTrue(app.texts().contains("Halving the recruitment time costs 15 Gold.\nYou have 500 Gold."));
		app.click("OK");
		assertTrue(app.waitFor(() -> MultiLinkWorld.gold(server, "Robo") == 485));
		// Every order ending in :0.5 shows that the halving reached each castle's order, not only
		// the first.
		assertTrue(MultiLinkWorld.orders(server, "Robo", "unit").stream().allMatch(o -> o.endsWith(":0.5")));
	}

	@Test
	public void finishAllRecruitments() {
		List<Integer> castles = loginWithCastles(() -> {
			MultiLinkWorld.recruitEverywhere(server, "Robo", 1, 5);
			// Running the speed-up first is what makes the screen offer Finish recruiting, which
			// is tapped next.
			MultiLinkWorld.speedupEverywhere(server, "Robo", "unit");
		});
		openMulti("Bar");
		tapRow("Scout");
		tapRow("Finish recruiting");
		assertTrue(app.texts().contains("Completing the recruitment immediately costs 15 Gold.\nYou have 500 Gold."));
		app.click("OK");
		// Finishing removes all unit orders at once.
		assertTrue(app.waitFor(() -> MultiLinkWorld.orders(server, "Robo", "unit").isEmpty()));
		assertEquals(485, MultiLinkWorld.gold(server, "Robo"));
		// Castle index 2 now holds 5 of unit 1, the count the setup recruited.
		assertEquals(Integer.valueOf(5), MultiLinkWorld.units(server, castles.get(2)).get(1));
	}

	@Test
	public void missionsInManyCastles() {
		// The castles get troops first, so their missions have units to send.
		List<Integer> castles = loginWithCastles(() -> MultiLinkWorld.giveUnits(server, "Robo", 2, 2));
		openMulti("HQ");
		// No polling is needed here, because openMulti has already settled.
		assertTrue(app.current() instanceof MultiHabitatMissionController);
		tapRow("Select all missions");
		tapRow("Select all castles");
		tapRow("Mission factory");
		// The check waits for the last castle, then confirms the first two, because one request
		// covers all castles.
		assertTrue(app.waitFor(() -> MultiLinkWorld.orders(server, "Robo", "mission").stream().anyMatch(o -> o.startsWith(castles.get(2) + ":"))));
		List<String> missions = MultiLinkWorld.orders(server, "Robo", "mission");
		// The message prints the orders when a castle is missing.
		assertTrue(missions.toString(), missions.stream().anyMatch(o -> o.startsWith(castles.get(0) + ":")) && missions.stream().anyMatch(o -> o.startsWith(castles.get(1) + ":")));
		assertTrue(app.waitForText("Speed up all running missions"));
	}

	@Test
	public void speedupAllMissions() {
		loginWithCastles(() -> {
			MultiLinkWorld.giveUnits(server, "Robo", 2, 2);
			// Starts mission 13 in each castle; the dialog below counts these as 3 missions.
			MultiLinkWorld.missionEverywhere(server, "Robo", 13);
		});
		openMulti("HQ");
		tapRow("Speed up all running missions");
		// On failure, the shown texts are printed instead of a bare false.
		assertTrue(app.texts().toString(), app.texts().contains("Halving the time of 3 missions costs 15 Gold. You have 500 Gold."));
		app.click("OK");
		assertTrue(app.waitFor(() -> MultiLinkWorld.gold(server, "Robo") == 485));
		// Exactly three halved orders, one for each running mission.
		assertEquals(3, MultiLinkWorld.orders(server, "Robo", "mission").stream().filter(o -> o.endsWith(":0.5")).count());
	}

	@Test
	public void exchangeInManyCastles() {
		// Unit 10001 is the same id that the exchange encoding test carries as its picked units.
		List<Integer> castles = loginWithCastles(() -> MultiLinkWorld.giveUnits(server, "Robo", 10001, 1));
		tapRow("Market");
		tapRow("Metal");
		// Here the title button comes after choosing Metal, and Pickup is then chosen on the
		// screen it opens.
		tapTitle(R.id.button_right);
		tapRow("Pickup");
		assertTrue(app.current() instanceof MultiHabitatExchangeController);
		tapRow("Select all castles");
		tapRow("Exchange resources");
		// one pickup carries 100: 50 metal for 100 plastic and gas at 2:1; the first castle's six carry 600
		assertTrue(app.waitFor(() -> MultiLinkWorld.resource(server, castles.get(2), 1) == 550));
		// The first castle's 800 is also the figure the screen must show afterwards.
		assertEquals(800, MultiLinkWorld.resource(server, castles.get(0), 1));
		assertTrue(app.waitForText("800"));
	}

	@Test
	public void conquestPointsInManyCastles() {
		// Uses the Badlands world, whose tutorial the helper ends, with nothing done between claim
		// and refresh.
		List<Integer> castles = loginWithCastles("Badlands", () -> { });
		tapRow("Market");
		tapRow("Ammo");
		tapTitle(R.id.button_right);
		assertTrue(app.current() instanceof MultiHabitatExchangeController);
		tapRow("Select all castles");
		tapRow("Exchange resources");
		// 1500 resources a castle at 10:1
		assertTrue(app.waitFor(() -> AppDriver.context().session.player.getConquestPoints() == 50 + 3 * 150));
		// Reads the client session, not the server: the traded resource of castle index 2 is
		// emptied.
		assertEquals(0, AppDriver.context().session.player.getPrivateHabitats().get(castles.get(2)).getResources().get(1).amount(AppDriver.context().session));
	}

	@Test
	public void bannersInManyCastles() {
		List<Integer> castles = loginWithCastles();
		openMulti("Fence");
		assertTrue(app.current() instanceof MultiHabitatBuffController);
		tapRow("Select all castles");
		tapRow("Raise the banners");
		// the code's cost: banners x sum of their prices, per castle
		assertTrue(app.texts().contains("Raising the banner costs 60 gold coins. You currently own 500 gold coins."));
		app.click("OK");
		// Charging the quoted 60 leaves 440 of the 500.
		assertTrue(app.waitFor(() -> MultiLinkWorld.gold(server, "Robo") == 440));
		for (int castle : castles) {
			// Each castle's buff list holds only buff 1.
			assertEquals("[1]", MultiLinkWorld.buffs(server, "Robo").get(castle).toString());
		}
	}

	@Test
	public void restockManyCastles() {
		List<Integer> castles = loginWithCastles();
		openMulti("Metal Store");
		assertTrue(app.current() instanceof MultiHabitatRestockController);
		tapRow("Fill up the stock");
		// With no castle selected, the screen shows a notice instead of a cost dialog.
		assertTrue(app.texts().contains("Select at least one castle"));
		app.click("OK");
		tapRow("Select all castles");
		tapRow("Fill up the stock");
		// The 45 covers all three castles, which matches the 455 checked below (500 − 45).
		assertTrue(app.texts().contains("Filling up the stock of resources costs 45 gold coins. You own 500 gold coins. The stock can only be filled up every 1 hours."));
		app.click("OK");
		// Resource 2 of castle index 1 is filled to 1000.
		assertTrue(app.waitFor(() -> MultiLinkWorld.resource(server, castles.get(1), 2) == 1000));
		assertEquals(455, MultiLinkWorld.gold(server, "Robo"));
	}

	// ------------------------------------------------------------------ W. deep links

	@Test
	public void coordinatesLink() {
		app.startAndCreatePlayer("Robo");
		// The trailing &1 supplies the world, since rule_linksWithoutWorldOrMalformedTargetNothing
		// shows that a link without it does nothing.
		openLink("scarytribes://coordinates?17,24&1");
		// The cast fails the test if the link opened any other screen.
		MapController map = (MapController) app.current();
		// the map keeps its centre when the tab is left
		app.click("Castle");
		settle();
		// The map controller captured before leaving the tab still holds the linked point.
		assertEquals(new Point(17, 24), map.getSelectedCoordinates());
	}

	@Test
	public void playerLink() {
		app.startAndCreatePlayer("Robo");
		// The id is looked up on the server, so the link points at a real profile.
		openLink("scarytribes://player?" + MultiLinkWorld.playerId(server, "Rustbeard") + "&1");
		assertTrue(app.current() instanceof PlayerProfileController);
		assertTrue(app.texts().containsAll(Arrays.asList("Rustbeard", "Wasteland Raiders")));
	}

	@Test
	public void allianceLink() {
		app.startAndCreatePlayer("Robo");
		openLink("scarytribes://alliance?" + MultiLinkWorld.allianceId(server, "Scrapqueen") + "&1");
		assertTrue(app.current() instanceof AllianceProfileController);
		assertTrue(app.texts().containsAll(Arrays.asList("Dust Devils", "We come with the wind.")));
	}

	@Test
	public void reportLink() {
		// The report is published before the app starts; its two numbers become the link's first
		// two parameters.
		int[] report = MultiLinkWorld.publishedReport(server, "Rustbeard");
		app.startAndCreatePlayer("Robo");
		openLink("scarytribes://report?" + report[0] + "&" + report[1] + "&1");
		assertTrue(app.current() instanceof ReportDetailController);
		assertTrue(app.texts().containsAll(Arrays.asList("Rustbeard's castle", "Mission Collect Scrap accomplished")));
		// A null result means no shown view in the top view has button_right as its id.
		assertNull("no delete button on a foreign report", shown(app.top(), v -> v.getId() == R.id.button_right));
		// Viewing a foreign report through a link does not store it in the local database.
		assertNull(AppDriver.context().session.database.getReport(report[0]));
	}

	@Test
	public void shopLink() {
		app.startAndCreatePlayer("Robo");
		openLink("scarytribes://shop");
		assertTrue(app.current() instanceof BillingController);
		// The shop shows the player's starting 500 gold.
		assertTrue(app.texts().contains("500 Gold"));
	}

	@Test
	public void openLink_keepsTheScreen() {
		app.startAndCreatePlayer("Robo");
		app.click("Map");
		settle();
		Controller map = app.current();
		// A link with no target keeps the current controller and opens no dialog.
		openLink("scarytribes://open");
		assertSame(map, app.current());
		assertNull(app.dialog());
	}

	@Test
	public void serverLink() {
		app.startAndCreatePlayer("Robo");
		// the device's login also plays in the second world, where it is now
		app.controller.pause().stop().destroy();
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
		app.start();
		app.joinWorld("Robo", "Badlands");
		// The app must switch to the Wasteland world, show the castle and leave no dialog open.
		openLink("scarytribes://server?id=1");
		assertTrue(app.texts().toString(), app.waitFor(() -> app.current() instanceof HabitatAndCanvasController
				&& "Wasteland".equals(AppDriver.context().worlds.getSelected().name) && app.dialog() == null));
	}

	@Test
	public void linkInGameText() {
		app.startAndCreatePlayer("Robo");
		// The message body embeds a profile link with plain text before and after it.
		MultiLinkWorld.message(server, "Rustbeard", "Robo", "Meet me", "Look at scarytribes://player?" + MultiLinkWorld.playerId(server, "Scrapqueen") + "&1 first");
		app.click("Messages");
		assertTrue(app.waitForText("Meet me"));
		settle();
		tapRow("Meet me");
		// Finds the shown text view whose text contains the link.
		TextView text = (TextView) shown(app.current().getView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("scarytribes://"));
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// Exactly one span means the link, and nothing else, became clickable.
		assertEquals(1, links.length);
		// Clicking the span starts a VIEW intent, which deliver then feeds back to the activity as
		// Android would.
		links[0].onClick(text);
		deliver(shadowOf(app.activity).getNextStartedActivity());
		assertTrue(app.current() instanceof PlayerProfileController);
		assertTrue(app.texts().contains("Scrapqueen"));
	}

	// ------------------------------------------------------------------ X. other

	@Test
	public void sessionUpdatesOnTimers() {
		app.startAndCreatePlayer("Robo");
		// a 10 s mission that took 2 of the 10 rangers
		MultiLinkWorld.missionEverywhere(server, "Robo", 1);
		app.click("Messages");
		settle();
		app.click("Castle");
		settle();
		tapTitle(R.id.button_right);
		// The count sits just before the Ranger label in the text list: 8 while 2 rangers are
		// away.
		assertEquals("8", app.texts().get(app.texts().indexOf("Ranger") - 1));
		// The count returns to 10 with no further tap, so the session refreshes on its own timer.
		assertTrue(app.waitFor(() -> "10".equals(app.texts().get(app.texts().indexOf("Ranger") - 1))));
	}

	@Test
	public void clientCommands() {
		app.startAndCreatePlayer("Robo");
		// With false and 1, the message appears as an Error dialog on the next request.
		MultiLinkWorld.sendClientCommand(server, "Robo", "Not enough gold available.", false, 1);
		app.click("Messages");
		settle();
		assertTrue(app.texts().containsAll(Arrays.asList("Error", "Not enough gold available")));
		app.click("OK");
		// With true and 5, pressing OK leads out of the game.
		MultiLinkWorld.sendClientCommand(server, "Robo", "Good bye", true, 5);
		app.click("Castle");
		app.click("Messages");
		settle();
		assertTrue(app.texts().contains("Good bye"));
		app.click("OK");
		// A null controller with the world name shown means the game screens are gone after
		// logging out.
		assertTrue(app.waitFor(() -> app.current() == null && app.texts().contains("Wasteland")));
	}

	@Test
	public void rule_tooFarMessageGivesTheRangeInFields() {
		// Multiplier 2 is the divisor applied to the castle's points below.
		TransitMapWorld.defaultValue(server, "transitDistanceMultiplier", 2);
		app.startAndCreatePlayer("Robo");
		MultiLinkWorld.sendClientCommand(server, "Robo", "No actions available. Castle is too far away."
				+ " Troops of selected castle are only trained for distances up to %d fields.", false, 1);
		app.click("Messages");
		settle();
		// Integer division by the multiplier of 2: for example, 11 points give 5 fields.
		int fields = app.context().session.getSelectedHabitat().getPoints() / 2;
		// The app rewords the server's text and fills in %d itself.
		assertTrue(app.texts().contains("No actions available. The castle is too far away: the troops of the selected castle"
				+ " are only trained for distances up to " + fields + " fields."));
	}

	@Test
	public void networkErrors() {
		app.startAndCreatePlayer("Robo");
		// With the server stopped, the next request hits a closed port.
		server.stop();
		app.click("Messages");
		assertTrue(app.waitFor(() -> app.texts().contains("No connection. Please check your internet connection.")));
	}

	@Test
	public void infoPages() {
		loginWithCastles();
		openMulti("Bar");
		tapRow("Scout");
		// The right_icon on the Scout screen opens the info dialog.
		shown(app.current().getView(), v -> v.getId() == R.id.right_icon).performClick();
		settle();
		assertTrue(app.dialog() instanceof InfoDialog);
		WebView page = (WebView) shown(app.top(), v -> v instanceof WebView);
		// Loading with the asset folder as base URL lets relative references resolve inside the
		// app's assets.
		assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		// The page must contain the 40 characters that start at the asset's body tag.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(asset("en/SelectAllUnitsInfo.html")));
	}

	@Test
	public void sound() throws Exception {
		app.startAndCreatePlayer("Robo");
		// R.bool.sound is on: the real manager; this flavour ships no sound files (its sound map is empty), so nothing plays
		assertTrue(AppDriver.context().getSoundManager() instanceof BkSoundManager);
		app.click("Map");
		settle();
		// Reflection reaches the private atmosphere player to show it is not playing.
		Field atmo = BkSoundManager.class.getDeclaredField("mAtmospherePlayer");
		atmo.setAccessible(true);
		assertFalse(((MediaPlayer) atmo.get(AppDriver.context().getSoundManager())).isPlaying());
	}

	@Test
	public void trackingAndAds() {
		loginWithCastles();
		// the "2 Castles" milestone went to the trackers once; the tracking stand-ins log what they get
		assertTrue(PreferenceManager.getDefaultSharedPreferences(AppDriver.context()).getBoolean("tracking-device-2_castles", false));
		assertEquals(1, ShadowLog.getLogsForTag("MobileAppTracker").stream().filter(l -> "measureAction 2 Castles".equals(l.msg)).count());
		assertTrue(AppDriver.logged("Chartboost", "startSession"));
		// interstitial point "Map": the ad stand-ins have no ad, the map shows
		app.click("Map");
		settle();
		assertTrue(app.current() instanceof MapController);
		assertNull(app.dialog());
		// An ad load was requested even though the map opened.
		assertTrue(AppDriver.logged("MoPub", "load"));
	}

	@Test
	public void syncAchievements() {
		app.startAndCreatePlayer("Robo");
		app.click("Alliance");
		settle();
		// Fills input field 0 with the alliance name and submits it.
		app.type(0, "Iron Wolves");
		app.submit(0);
		// the achievement of player.alliance, from the app's achievements.plist, reaches Play Games at 100 %
		assertTrue(app.waitFor(() -> AppDriver.logged("PlayGames", "unlock achievement_alliance")));
	}

	@Test
	public void googleAdIdUpload() {
		app.startAndCreatePlayer("Robo");
		settle();
		// After login the ad id exists, and the server holds the same value.
		assertNotNull(AppDriver.context().accountManager.getGoogleAdId());
		assertEquals(AppDriver.context().accountManager.getGoogleAdId(), MultiLinkWorld.googleAdId(server, "Robo"));
	}

	@Test
	public void copyByLongPress() {
		app.startAndCreatePlayer("Robo");
		app.click("Messages");
		settle();
		tapRow("Welcome");
		String content = "Welcome to the wasteland, Robo! Build up your castle and find allies.";
		ListView list = (ListView) shown(app.current().getView(), v -> v instanceof ListView);
		View row = row(list, content);
		int position = list.getPositionForView(row);
		// Calls the list's long-click listener with the row's position and id, the values ListView
		// passes for a real long press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		// Runs the queued main-thread work so the clipboard is written before it is read.
		app.idle();
		ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void backButton() {
		loginWithCastles();
		tapRow("Bar");
		assertTrue(app.current() instanceof BuildingDetailsController);
		// The first back press leaves the building; the second asks whether to quit.
		app.activity.onBackPressed();
		settle();
		assertTrue(app.current() instanceof HabitatAndCanvasController);
		app.activity.onBackPressed();
		settle();
		assertTrue(app.texts().contains("Do you really want to quit the game?"));
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	@Test
	public void rule_multiCastleEncodingsReadByServer() {
		// Missions 3 and 4 go to castle 12, and castle 13 gets an empty list, which must still
		// appear as [].
		MissionList missions = new MissionList();
		for (int pk : new int[]{3, 4}) {
			Mission m = new Mission();
			m.primaryKey = pk;
			missions.add(m);
		}
		// A TreeMap keeps the castle keys ordered, so the expected string does not depend on hash
		// order.
		Map<Integer, MissionList> byCastle = new TreeMap<>();
		byCastle.put(12, missions);
		byCastle.put(13, new MissionList());
		assertEquals("{12=[3, 4], 13=[]}", MultiLinkWorld.readHabitatLists(StringUtils.urlHabitatMissionListDict(byCastle)).toString());

		MultiHabitatResourceExchangeObject exchange = new MultiHabitatResourceExchangeObject();
		exchange.mResourceDictionary = new TreeMap<>();
		exchange.mResourceDictionary.put(2, 100);
		exchange.mResourceDictionary.put(3, 40);
		// Picks 2 of unit 10001 as the carriers.
		exchange.mUnitsPicked = new Pair<>(10001, 2);
		// The empty object must encode as {}/{} rather than being dropped.
		assertEquals("{12={2=100, 3=40}/{10001=2}, 13={}/{}}", MultiLinkWorld.readExchanges(StringUtils.urlMultiHabitatResourceExchange(
				Arrays.asList(new Pair<>(12, exchange), new Pair<>(13, MultiHabitatResourceExchangeObject.emptyObject())))).toString());
	}

	@Test
	public void rule_linksWithoutWorldOrMalformedTargetNothing() {
		app.startAndCreatePlayer("Robo");
		Controller castle = app.current();
		// The link has no world suffix, so it is ignored.
		openLink("scarytribes://coordinates?17,24");
		// The player id is not numeric, so the link is ignored.
		openLink("scarytribes://player?x&1");
		assertSame(castle, app.current());
		assertNull(app.dialog());
	}

	@Test
	public void rule_clientCommandActionBits() {
		app.startAndCreatePlayer("Robo");
		// The castles are claimed on the server only; the app learns of them through an update.
		MultiLinkWorld.claimFreeCastles(server, "Robo");
		// 2: update the session, no dialog: the next update brings the claimed castles
		MultiLinkWorld.sendClientCommand(server, "Robo", "x", true, 2);
		app.click("Messages");
		// Three habitats show that the update arrived.
		assertTrue(app.waitFor(() -> AppDriver.context().session.player.getHabitats().size() == 3));
		settle();
		assertNull(app.dialog());
		// 6: update and log out without a dialog: logging out wins
		MultiLinkWorld.sendClientCommand(server, "Robo", "x", true, 6);
		tapRow("Welcome");
		assertTrue(app.texts().toString(), app.waitFor(() -> app.current() == null && app.texts().contains("Wasteland")));
		assertNull(app.dialog());
	}

	@Test
	public void rule_newServerVersionLogsOut() {
		app.startAndCreatePlayer("Robo");
		// This exact text is turned into a notice that logs the player out.
		MultiLinkWorld.sendClientCommand(server, "Robo", "New server version", false, 1);
		app.click("Messages");
		assertTrue(app.waitForText("The game data has changed. Please log in again."));
		app.click("OK");
		assertTrue(app.waitFor(() -> app.current() == null && app.texts().contains("Wasteland")));
	}

	@Test
	public void rule_lockedLoginClosesApp() {
		app.startAndCreatePlayer("Robo");
		// For this text, pressing OK finishes the activity.
		MultiLinkWorld.sendClientCommand(server, "Robo", "The login is locked because of several login attempts with a wrong password.", false, 1);
		app.click("Messages");
		assertTrue(app.waitForText("The login is locked because of several login attempts with a wrong password"));
		app.click("OK");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void rule_worldNotAvailableAndUnreadableAnswers() throws Exception {
		app.startAndCreatePlayer("Robo");
		int port = server.getPort();
		// Stopping the game server frees its port, so a bare HTTP server can answer at the address
		// the app calls.
		server.stop();
		// the world's host answers, but 404 and then text that is no property list
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The status lives in an array, so the handler lambda sees the later change to 200.
		int[] status = {404};
		broken.createContext("/", ex -> {
			byte[] body = "<html>down</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status[0], body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		broken.start();
		try {
			app.click("Messages");
			assertTrue(app.texts().toString(), app.waitForText("This world is not available."));
			app.click("OK");
			// With status 200 the body is still HTML, which passes the status check but fails
			// parsing.
			status[0] = 200;
			app.click("Castle");
			app.click("Messages");
			assertTrue(app.texts().toString(), app.waitForText("Could not parse server output"));
		} finally {
			// Stops with no delay; tearDown then stops the game server again.
			broken.stop(0);
		}
	}

	@Test
	public void rule_fullRecruitmentListsCostPremium() {
		// Queues two orders in each castle before the refreshing request.
		List<Integer> castles = loginWithCastles(() -> {
			MultiLinkWorld.recruitEverywhere(server, "Robo", 1, 1);
			MultiLinkWorld.recruitEverywhere(server, "Robo", 1, 1);
		});
		openMulti("Bar");
		tapRow("Scout");
		tapRow("Select all castles");
		tapRow("Unit recruiting");
		// the full list of castle 2 and 3 each take 43 more scouts, the first castle's 43 too, at 1 gold a scout
		assertTrue(app.texts().toString(), app.texts().contains("At least one of your recruitment lists is full. You can expand them temporarily for 129 Gold.\nYou have 500 Gold."));
		app.click("OK");
		// Nine orders: the two queued in each castle plus one new order per castle.
		assertTrue(app.waitFor(() -> MultiLinkWorld.orders(server, "Robo", "unit").size() == 9));
		assertEquals(500 - 129, MultiLinkWorld.gold(server, "Robo"));
	}

	@Test
	public void rule_tooLittleGoldOpensGoldDialog() {
		// 30 gold is less than the 60 the banners cost.
		loginWithCastles(() -> MultiLinkWorld.setGold(server, "Robo", 30));
		openMulti("Fence");
		tapRow("Select all castles");
		tapRow("Raise the banners");
		app.click("OK");
		// Some text must name both the cost and the gold owned.
		assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.contains("60") && t.contains("30")));
		// Nothing was charged.
		assertEquals(30, MultiLinkWorld.gold(server, "Robo"));
	}

	@Test
	public void rule_selectionKeptPerScreen() {
		// The Metal Store selection survives leaving and reopening the screen, while Fence still
		// starts unselected.
		loginWithCastles();
		openMulti("Metal Store");
		tapRow("Select all castles");
		app.activity.onBackPressed();
		settle();
		tapTitle(R.id.button_right);
		assertTrue(app.texts().contains("Deselect all castles"));
		app.activity.onBackPressed();
		settle();
		app.activity.onBackPressed();
		settle();
		openMulti("Fence");
		assertTrue(app.texts().contains("Select all castles"));
	}

	// ------------------------------------------------------------------ helpers

	/** A link tapped in another app: Android hands the VIEW intent to the running singleTask activity. */
	private void openLink(String uri) {
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * Delivers an intent to the running StActivity as Android does for a singleTask activity (pause,
	 * onNewIntent, resume), and so on for the intents it starts for itself.
	 */
	private void deliver(Intent intent) {
		while (intent != null) {
			app.controller.pause().newIntent(intent).resume();
			settle();
			// getNextStartedActivity removes the intent it returns, so no intent is delivered
			// twice.
			intent = shadowOf(app.activity).getNextStartedActivity();
			// Any started intent must target StActivity; an intent for another activity fails the
			// test instead of being dropped.
			assertTrue(intent == null || StActivity.class.getName().equals(intent.getComponent().getClassName()));
		}
	}


	/**
	 * Nothing happens between the claim and the refresh.
	 */
	private List<Integer> loginWithCastles() {
		return loginWithCastles(() -> { });
	}

	/** A new player who has claimed both free castles, then did what meanwhile happens; the castle tab shows its building list. */
	private List<Integer> loginWithCastles(Runnable meanwhile) {
		// A null world means the default world, where no tutorial is ended.
		return loginWithCastles(null, meanwhile);
	}

	/** The same in the world of this name (its tutorial ended at once). */
	private List<Integer> loginWithCastles(String world, Runnable meanwhile) {
		if (world == null) {
			app.startAndCreatePlayer("Robo");
		} else {
			app.startAndCreatePlayer("Robo", world);
			app.endTutorial();
		}
		// The castles are claimed on the server before the app has refreshed.
		List<Integer> castles = MultiLinkWorld.claimFreeCastles(server, "Robo");
		meanwhile.run();
		// any request brings the new castles: here the message list's
		app.click("Messages");
		// Also waits until no dialog is open, so an error dialog cannot go unnoticed.
		assertTrue(app.waitFor(() -> app.current() instanceof DiscussionController && app.dialog() == null));
		settle();
		app.click("Castle");
		settle();
		// The left title button switches the castle tab to its building list, which tapRow reads.
		tapTitle(R.id.button_left);
		// Fails early if the refresh did not bring all three castles.
		assertEquals(3, AppDriver.context().session.player.getHabitats().size());
		return castles;
	}

	/** Opens a building of the castle list and taps its multi-castle title button. */
	private void openMulti(String building) {
		tapRow(building);
		tapTitle(R.id.button_right);
	}

	/** Lets started network tasks and screen slides finish (at least 0.5 s): input is taken again. */
	private void settle() {
		long start = System.currentTimeMillis();
		// Waits at least 500 ms even when input is free, since a slide may not have locked input
		// yet; the waitFor result is not checked, so a timeout does not fail here.
		app.waitFor(() -> System.currentTimeMillis() > start + 500 && !app.activity.isInputLocked());
	}

	/** Taps the list row showing this text (scrolled to first), as a finger does; waits for what it starts. */
	private void tapRow(String text) {
		ListView list = (ListView) shown(app.current().getView(), v -> v instanceof ListView);
		View v = row(list, text);
		int position = list.getPositionForView(v);
		// performItemClick goes through the list's item listener with the row's position and id,
		// as a real tap does.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The row of the list that shows this text, scrolled to. */
	private View row(ListView list, String text) {
		Predicate<View> showsText = x -> x instanceof TextView && text.contentEquals(((TextView) x).getText());
		// ListView builds views only for rows in sight, so the loop scrolls one position at a time
		// until the text is shown or the list ends.
		for (int i = 0; i < list.getCount() && shown(list, showsText) == null; i++) {
			list.setSelection(i);
			app.idle();
		}
		View v = shown(list, showsText);
		assertNotNull("no row shows " + text + " in " + app.texts(), v);
		// Climbs to the list's direct child, the row view that getPositionForView expects.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String asset(String path) {
		try (InputStream in = AppDriver.context().getAssets().open(path)) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The asset must contain <body followed by at least 40 characters, or substring
			// throws.
			return text.substring(text.indexOf("<body"), text.indexOf("<body") + 40);
		} catch (IOException e) {
			// A missing asset fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	/** Taps the shown title-bar button with this id (left, right, right second). */
	private void tapTitle(int id) {
		View v = shown(app.top(), x -> x.getId() == id);
		assertNotNull("no title button shown", v);
		v.performClick();
		settle();
	}

	/**
	 * Searches depth-first, testing a parent before its children, and returns the first view that
	 * matches and is shown; otherwise null.
	 */
	private static View shown(View v, Predicate<View> p) {
		// isShown also needs every ancestor to be visible, so views inside hidden containers are
		// skipped.
		if (p.test(v) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
