/*
 * Drives the game through AppDriver against a local GameServer and checks both what the screen
 * shows and what the server recorded, through CastleWorld's queries and setters. Each test starts
 * with a fresh server and a newly created player on the castle tab. Helpers then tap buttons, list
 * rows or the castle canvas, or swipe, and waitFor idles through the app's background requests.
 * Gold and stock are checked on the server after each paid action, starting from the 500 gold the
 * cost prompts report. Screen changes are let run out with settle, and the castle canvas and view
 * animations get frames only when the test draws them.
 */
package com.dorrefen.scarytribes.googleplay;

import static com.dorrefen.scarytribes.googleplay.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.castle.controller.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.controller.BuildingPosterController;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.controller.HabitatSelectionController;
import com.dorrefen.bk.ui.castle.controller.HabitatUnitController;
import com.dorrefen.bk.ui.castle.controller.HabitatUnitsOverviewController;
import com.dorrefen.bk.ui.castle.controller.KnowledgeDetailController;
import com.dorrefen.bk.ui.castle.controller.MissionDetailController;
import com.dorrefen.bk.ui.castle.controller.RecruitController;
import com.dorrefen.bk.ui.castle.controller.UnitDetailController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.multihabitat.controller.SelectUnitController;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.view.AbstractSectionCellView;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvas;

import gameserver.CastleWorld;
import gameserver.GameServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The jobs of the castle, its buildings, units and recruiting, missions, knowledge and the troops overview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastleJobsTest {
	/**
	 * The player's nickname, by which the server is also queried; CASTLE is the name of that
	 * player's first castle, as the title bar shows it.
	 */
	private static final String ME = "Robo";
	private static final String CASTLE = "Robo's castle";

	/**
	 * One server and one driver per test, both made anew in setUp.
	 */
	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed in, and the URL is then built from getPort(), so the app talks to
		// whatever port the server reports.
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
		// Every test begins on the castle tab of a new player, with the first-start question, the
		// event dialogs and the legacy tutorial already passed by the driver.
		app.startAndCreatePlayer(ME);
	}

	@After
	public void tearDown() {
		// the last answer is read and the session timers stop before the server goes
		if (app.activity != null) {
			// settle also waits until no loading dialog is up; activity is null only when setUp
			// failed before the app was started.
			settle();
			app.controller.pause().stop();
		}
		server.stop();
	}

	// ------------------------------------------------------------------ B. castle

	@Test
	public void viewCastle() {
		// The title bar shows the castle name, and 500 matches the starting gold that later cost
		// prompts report.
		assertEquals(CASTLE, titleText());
		assertShows("500", "64", "50");
		// The castle picture is drawn on a surface, not into the view tree, so it is checked
		// through a frame drawn into a bitmap and searched for each building picture's colour.
		HabitatCanvas canvas = ((HabitatAndCanvasController) app.current()).getViewCanvas();
		Bitmap frame = drawFrame(canvas);
		assertNotNull("the HQ is drawn on the castle", findColor(frame, colorOf("hq")));
		assertNotNull("the Bar is drawn on the castle", findColor(frame, colorOf("bar")));
	}

	@Test
	public void toggleBuildingList() {
		// The left button swaps the canvas for the building list and back; the canvas is looked
		// for in the topmost window.
		clickId(R.id.button_left);
		assertNull(find(app.top(), v -> v instanceof HabitatCanvas));
		assertShows("Castle buildings", "HQ", "Level 1");
		// Only checks that the row can be reached, scrolling the list if need be; row fails the
		// test otherwise.
		row("Arsenal");
		// Starting an HQ upgrade adds the running-upgrades section that the wait below expects.
		rightAction("HQ");
		waitText("Running building upgrades");
		clickId(R.id.button_left);
		assertNotNull(find(app.top(), v -> v instanceof HabitatCanvas));
		assertFalse(app.texts().contains("Castle buildings"));
	}

	@Test
	public void swipeToAnotherCastle() throws Exception {
		String second = secondCastle();
		// The swipes go over the title view: a negative dx leads to the second castle, a positive
		// one back.
		View title = find(app.top(), v -> v.getId() == R.id.title);
		fling(title, -150);
		// Each look draws the window, since view animations advance only when drawn; without it
		// the title would not change.
		assertTrue(app.waitFor(() -> { drawWindow(); return second.equals(titleText()); }));
		assertEquals(second, app.context().session.getSelectedHabitat().getName());
		assertTrue(app.current() instanceof HabitatAndCanvasController);
		fling(title, 150);
		assertTrue(app.waitFor(() -> { drawWindow(); return CASTLE.equals(titleText()); }));
		// 20 pixels in 40 ms is too short a swipe, so the selection stays; fling only idles, so
		// the check can follow at once.
		fling(title, 20);
		assertEquals("a short swipe keeps the castle", CASTLE, app.context().session.getSelectedHabitat().getName());
	}

	@Test
	public void pickCastleFromList() {
		String second = secondCastle();
		clickId(R.id.title);
		assertTrue(app.current() instanceof HabitatSelectionController);
		// castleRows keeps rows whose first text begins with CASTLE, so both names share that
		// start.
		assertEquals(Arrays.asList(CASTLE, second), castleRows());
		clickId(R.id.button_left);
		assertEquals("the left button flips the order", Arrays.asList(second, CASTLE), castleRows());
		// search: only the matching castle stays
		app.type(0, "2");
		app.submit(0);
		assertEquals(Collections.singletonList(second), castleRows());
		app.type(0, "");
		app.submit(0);
		// each of the six sort buttons sorts (units: the first castle has all the troops)
		RadioGroup sorts = (RadioGroup) find(app.top(), v -> v instanceof RadioGroup);
		assertEquals(6, sorts.getChildCount());
		for (int i = 0; i < 6; i++) {
			sorts.getChildAt(i).performClick();
			settle();
			assertEquals(2, castleRows().size());
		}
		// The fourth button sorts by units; with the flip from the left button still on, the
		// castle without troops comes first.
		sorts.getChildAt(3).performClick();
		settle();
		assertEquals("fewest units first (order flipped)", Arrays.asList(second, CASTLE), castleRows());
		// the unit to sort by
		clickId(R.id.button_right);
		assertTrue(app.current() instanceof SelectUnitController);
		// After choosing Scout the order stays, as the first castle still holds every unit.
		clickRow("Scout");
		assertTrue(app.current() instanceof HabitatSelectionController);
		assertEquals(Arrays.asList(second, CASTLE), castleRows());
		// Tapping a row selects that castle in the session and returns to the castle tab with its
		// name as title.
		clickRow(second);
		assertTrue(app.current() instanceof HabitatAndCanvasController);
		assertEquals(second, titleText());
		assertEquals(second, app.context().session.getSelectedHabitat().getName());
		// the sorting (units, flipped) was saved and is used again
		clickId(R.id.title);
		RadioGroup again = (RadioGroup) find(app.top(), v -> v instanceof RadioGroup);
		assertEquals(again.getChildAt(3).getId(), again.getCheckedRadioButtonId());
		assertEquals(Arrays.asList(second, CASTLE), castleRows());
	}

	@Test
	public void renameCastle() {
		openBuilding("HQ");
		// The rename row opens a dialog whose text field is the first EditText of the topmost
		// window, which type(0, ...) fills.
		clickRow("Rename castle");
		assertTrue(app.texts().contains("Rename castle"));
		app.type(0, "Fortress");
		app.click("OK");
		assertTrue(app.waitFor(() -> "Fortress".equals(titleText())));
		// The server's name for the castle at index 0 must change too, not just the title.
		assertEquals("Fortress", CastleWorld.name(server, ME, 0));
		// an empty name is refused on the spot
		clickRow("Rename castle");
		app.type(0, "");
		app.click("OK");
		waitText("The name you entered is not allowed");
		app.click("OK");
		// After the refusal is closed, the server still holds the earlier name.
		assertEquals("Fortress", CastleWorld.name(server, ME, 0));
	}

	@Test
	public void tabBar() {
		// Before anything else, the welcome message shows as 1 / 0 on the tab bar.
		assertTrue("unread welcome message", app.texts().contains("1 / 0"));
		app.click("Map");
		assertTrue(app.waitFor(() -> app.current() instanceof MapController));
		app.click("Castle");
		assertTrue(app.current() instanceof HabitatAndCanvasController);
		openBuilding("Lab");
		// Tapping the tab already active pops its stack back to the castle canvas.
		app.click("Castle");
		settle();
		assertTrue("the current tab again pops to its root", app.current() instanceof HabitatAndCanvasController);
		// a castle under attack shows on the castle tab
		NavButtonBadge badge = new NavButtonBadge(R.id.bar_habitat_button);
		assertFalse(badge.shows("1"));
		// The attack is made on the server; the app shows it only after its next session update,
		// which refresh fires and waits for.
		CastleWorld.attack(server, "Rustbeard", ME);
		refresh(() -> badge.shows("1"));
		// unread forum threads of the own alliance show on the alliance tab (phones)
		NavButtonBadge forum = new NavButtonBadge(R.id.bar_alliance_button);
		assertFalse(forum.shows("1"));
		CastleWorld.joinAlliance(server, ME, "Wasteland Raiders");
		refresh(() -> forum.shows("1"));
	}

	@Test
	public void troopsButton() {
		clickId(R.id.button_right);
		assertTrue(app.current() instanceof HabitatUnitsOverviewController);
		assertTrue(app.texts().contains("Defending troops"));
	}

	@Test
	public void restockStorage() {
		// Filling up costs 15 of the 500 gold: the server must then hold 485 gold and 1000 in
		// stock 1.
		openBuilding("Market");
		clickRow("Fill up the stock");
		waitText("Filling up the stock of resources costs 15 gold coins. You own 500 gold coins.");
		app.click("OK");
		assertTrue(app.waitFor(() -> app.texts().contains("1000")));
		assertEquals(1000, CastleWorld.stock(server, ME, 1));
		// The resource bar is searched in the activity window, not a dialog, and the 1000 found
		// there must be drawn in the red colour.
		View resources = find(app.activity.getWindow().getDecorView(), v -> v.getId() == R.id.title_resources);
		TextView metal = (TextView) find(resources, v -> v instanceof TextView && "1000".contentEquals(((TextView) v).getText()));
		assertEquals("a full store shows red", app.activity.getResources().getColor(R.color.red), metal.getCurrentTextColor());
		assertEquals(485, CastleWorld.gold(server, ME));
		// The row stays listed, but its action is disabled right after use.
		assertFalse("only once an hour", row("Fill up the stock").isEnabled());
	}

	@Test
	public void raiseBanner() {
		openBuilding("Fence");
		// The banner row's right action asks for 20 gold; after OK the server's buffs must hold 1
		// and gold 500 - 20 = 480.
		rightAction("+25% resource production");
		waitText("Raising the banner costs 20 gold coins. You currently own 500 gold coins.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.buffs(server, ME).contains(1)));
		// The buff's countdown starts just under a day, so a text beginning 23:59: shows it is
		// running.
		assertTrue(app.waitFor(() -> app.texts().stream().anyMatch(t -> t.startsWith("23:59:"))));
		assertEquals(480, CastleWorld.gold(server, ME));
	}

	// ------------------------------------------------------------------ C. buildings

	@Test
	public void buildingDetails() {
		// The tap goes where the Lab's colour was found in a drawn frame, so it lands on the Lab
		// picture whatever the layout.
		HabitatCanvas canvas = ((HabitatAndCanvasController) app.current()).getViewCanvas();
		Bitmap frame = drawFrame(canvas);
		int[] lab = findColor(frame, colorOf("lab"));
		assertNotNull(lab);
		// The canvas gets a down and an up 50 ms apart at that point, which opens the building's
		// details.
		tap(canvas, lab[0], lab[1]);
		assertTrue(app.current() instanceof BuildingDetailsController);
		assertShows("Lab", "Available research", "Smoke Signal");
	}

	@Test
	public void buildingPoster() {
		openBuilding("HQ");
		// The building's own row, named like the building, opens its poster.
		clickRow("HQ");
		assertTrue(app.current() instanceof BuildingPosterController);
		assertNotNull(find(app.top(), v -> v.getId() == R.id.poster));
	}

	@Test
	public void upgradeBuilding() {
		clickId(R.id.button_left);
		// Orders level 2 of the HQ; the server lists it as 2x1.0, and the tests below expect 2x0.5
		// once its time is halved.
		rightAction("HQ");
		waitText("Upgrading to level 2");
		assertEquals(Collections.singletonList("2x1.0"), CastleWorld.orders(server, ME, "upgrade"));
		rightAction("Metal Store");
		waitText("Metal Store");
		// Two upgrades go in without a prompt; the third meets the full queue.
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "upgrade").size() == 2));
		// the queue is full: a third upgrade costs an extra slot
		rightAction("Gas Tank");
		waitText("Your building upgrade queue is full. An additional slot costs 10 Gold.");
		app.click("OK");
		// Paying the extra slot adds the third order: 500 - 10 = 490 gold.
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "upgrade").size() == 3));
		assertEquals(490, CastleWorld.gold(server, ME));
	}

	@Test
	public void speedUpUpgrade() {
		clickId(R.id.button_left);
		rightAction("HQ");
		waitText("Running building upgrades");
		// The running upgrade's row begins with this text; its right action offers to halve the
		// time.
		rightAction("Level 2, done in");
		waitText("Halving the build time of HQ level 2 costs 10 Gold. You have 500 Gold.");
		app.click("OK");
		// The order becomes 2x0.5 and gold drops by 10 to 490.
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "upgrade").equals(Collections.singletonList("2x0.5"))));
		assertEquals(490, CastleWorld.gold(server, ME));
	}

	@Test
	public void finishUpgrade() {
		clickId(R.id.button_left);
		rightAction("HQ");
		waitText("Running building upgrades");
		rightAction("Level 2, done in");
		// The halving prompt is answered without checking its text, which speedUpUpgrade covers.
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "upgrade").equals(Collections.singletonList("2x0.5"))));
		// settle lets the halving's screen change run out before the row is looked up and tapped
		// again.
		settle();
		rightAction("Level 2, done in");
		// The second tap on the same row now offers to finish at once, for another 10 of the 490
		// gold.
		waitText("Finishing HQ level 2 instantly costs 10 Gold. You have 490 Gold.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.buildings(server, ME).contains(2)));
		// Done means the running section is gone and the text right after HQ in the list reads
		// Level 2; on failure the texts shown are the message.
		assertTrue(app.texts().toString(), app.waitFor(() -> !app.texts().contains("Running building upgrades") && "Level 2".equals(textAfter("HQ"))));
	}

	@Test
	public void previewLevel() {
		openBuilding("Metal Store");
		// The Level 2 row opens a details screen for that level, with its capacity line and the
		// next level.
		clickRow("Level 2");
		assertTrue(app.current() instanceof BuildingDetailsController);
		assertShows("Metal Store", "Level 2", "500 / 2000", "Level 3");
		// a preview offers no multi-castle buttons and no upgrade of its own level
		assertFalse(app.texts().contains("Level 1"));
	}

	// ------------------------------------------------------------------ D. units

	@Test
	public void recruitUnits() {
		openBuilding("Bar");
		// The Scout row's action opens the recruit screen; one "+" on the starting 1 and the
		// centre button order 2 scouts, listed by the server as 1*2x1.0.
		rightAction("20 X Scout");
		assertTrue(app.current() instanceof RecruitController);
		app.click("+");
		clickId(R.id.center_button);
		assertTrue(app.current() instanceof BuildingDetailsController);
		waitText("Unit orders");
		assertEquals(Collections.singletonList("1*2x1.0"), CastleWorld.orders(server, ME, "unit"));
		// Recruiting takes from stock 1, which must read 478 afterwards.
		assertEquals(478, CastleWorld.stock(server, ME, 1));
	}

	@Test
	public void speedUpRecruitment() {
		recruitFiveScouts();
		// The order's row starts with Scout; its action offers to halve the time, 5 gold for 5
		// scouts, 500 to 495.
		rightAction("Scout");
		waitText("Halving the recruitment time of 5 Scout costs 5 Gold. You have 500 Gold.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "unit").equals(Collections.singletonList("1*5x0.5"))));
		assertEquals(495, CastleWorld.gold(server, ME));
	}

	@Test
	public void finishRecruitment() {
		recruitFiveScouts();
		rightAction("Scout");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "unit").equals(Collections.singletonList("1*5x0.5"))));
		settle();
		rightAction("Scout");
		waitText("instantly");
		app.click("OK");
		// The 5 finished scouts join the 20 at home: 25 on the server and in the row text; gold
		// 500 - 5 - 5 = 490.
		assertTrue(app.waitFor(() -> CastleWorld.units(server, ME).get(1) == 25));
		assertTrue(app.waitFor(() -> app.texts().contains("25 X Scout")));
		assertEquals(490, CastleWorld.gold(server, ME));
	}

	@Test
	public void unitDetails() {
		openBuilding("Bar");
		// Row texts start with the count, so the whole "10 X Ranger" is matched as a prefix.
		clickRow("10 X Ranger");
		assertTrue(app.current() instanceof UnitDetailController);
		assertShows("Ranger", "Cost", "Transport amount", "Corps");
	}

	// ------------------------------------------------------------------ E. missions

	@Test
	public void executeMission() {
		openBuilding("HQ");
		// The mission's right action starts it at once, with no prompt to answer.
		rightAction("Garbage Dump");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "mission").equals(Collections.singletonList("4x1.0"))));
		// A running mission shows a countdown right after its name.
		assertTrue(app.waitFor(() -> textAfter("Garbage Dump").startsWith("00:00:")));
		// The scouts at home drop from 20 to 18.
		assertEquals("the units went on the mission", Integer.valueOf(18), CastleWorld.units(server, ME).get(1));
	}

	@Test
	public void speedUpMission() {
		openBuilding("HQ");
		rightAction("Plant Remains");
		// Waiting for the countdown makes sure the mission runs before its row is tapped again for
		// the speed-up offer.
		waitText("00:00:");
		rightAction("Plant Remains");
		waitText("Halving the time of the mission Plant Remains costs 5 Gold. You have 500 Gold.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "mission").equals(Collections.singletonList("3x0.5"))));
		assertEquals(495, CastleWorld.gold(server, ME));
	}

	@Test
	public void speedUpAllMissions() {
		openBuilding("HQ");
		rightAction("Plant Remains");
		rightAction("Garbage Dump");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "mission").size() == 2));
		// Group selection shows a row that speeds up every running mission at once: 2 missions at
		// 5 gold each, 10 from 500.
		clickRow("Switch to group selection");
		clickRow("Speed up all running missions");
		waitText("Halving the time of 2 missions costs 10 Gold. You have 500 Gold.");
		app.click("OK");
		// Both orders are halved on the server, in the order it lists them.
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "mission").equals(Arrays.asList("3x0.5", "4x0.5"))));
		assertEquals(490, CastleWorld.gold(server, ME));
	}

	@Test
	public void runSeveralMissions() {
		openBuilding("HQ");
		clickRow("Switch to group selection");
		// Scrolls to the select-all row only to check it exists; it is not tapped.
		row("Select all missions");
		// This header row's right action starts the ticked missions and stays disabled until one
		// is ticked.
		View header = row("Switch to single selection").findViewById(R.id.right_action);
		assertFalse("nothing selected yet", header.isEnabled());
		for (String mission : new String[] {"Collect Scrap", "Garbage Dump"}) {
			// Each mission is ticked through its checkbox, with the screen let settle between the
			// two.
			row(mission).findViewById(R.id.right_checkbox).performClick();
			settle();
		}
		rightAction("Switch to single selection");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "mission").size() == 2));
		// Both missions go out in the one action, in the order the server lists them.
		assertEquals(Arrays.asList("1x1.0", "4x1.0"), CastleWorld.orders(server, ME, "mission"));
		// both missions count towards the missions achievement, 10 % each
		assertTrue(app.waitFor(() -> AppDriver.logged("PlayGames", "setSteps achievement_missions_10 20")));
	}

	@Test
	public void missionDetails() {
		openBuilding("HQ");
		// The details show the mission's 20 second duration and the 40 it produces.
		clickRow("Collect Trash");
		assertTrue(app.current() instanceof MissionDetailController);
		assertShows("Collect Trash", "Duration", "00:00:20", "Units needed", "Resources produced", "40");
	}

	// ------------------------------------------------------------------ F. knowledge

	@Test
	public void researchKnowledge() {
		openBuilding("Lab");
		rightAction("Smoke Signal");
		// Starting the research needs no prompt; stock 1 must read 440 afterwards and the row
		// shows a countdown.
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "knowledge").equals(Collections.singletonList("1x1.0"))));
		assertTrue(app.waitFor(() -> textAfter("Smoke Signal").startsWith("00:00:")));
		assertEquals(440, CastleWorld.stock(server, ME, 1));
		// A second research is accepted while the first runs.
		rightAction("CO2 Pipe");
		assertTrue("another research at the same time", app.waitFor(() -> CastleWorld.orders(server, ME, "knowledge").size() == 2));
	}

	@Test
	public void speedUpResearch() {
		openBuilding("Lab");
		rightAction("Smoke Signal");
		waitText("00:00:");
		rightAction("Smoke Signal");
		waitText("Halving the research time of Smoke Signal costs 10 Gold. You have 500 Gold.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "knowledge").equals(Collections.singletonList("1x0.5"))));
		assertEquals(490, CastleWorld.gold(server, ME));
	}

	@Test
	public void finishResearch() {
		openBuilding("Lab");
		rightAction("Smoke Signal");
		waitText("00:00:");
		// The first tap halves the research time; the second, after settle, offers the instant
		// finish.
		rightAction("Smoke Signal");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "knowledge").equals(Collections.singletonList("1x0.5"))));
		settle();
		rightAction("Smoke Signal");
		waitText("Finishing the research Smoke Signal instantly costs 10 Gold. You have 490 Gold.");
		app.click("OK");
		// The server's knowledge value must reach 2, and the countdown after the row's name must
		// go.
		assertTrue(app.waitFor(() -> CastleWorld.knowledgeBitmap(server, ME) == 2));
		assertTrue(app.waitFor(() -> !textAfter("Smoke Signal").startsWith("00:")));
	}

	@Test
	public void knowledgeDetails() {
		openBuilding("Lab");
		// The row's body, not its action, opens the description and cost.
		clickRow("CO2 Pipe");
		assertTrue(app.current() instanceof KnowledgeDetailController);
		assertShows("CO2 Pipe", "The CO2 Pipe improves your gas production.", "Cost", "80");
	}

	// ------------------------------------------------------------------ G. troops

	@Test
	public void troopsOverview() {
		openBuilding("HQ");
		// One mission is started first so the overview has a Missions section, with 18 scouts left
		// at home.
		rightAction("Garbage Dump");
		waitText("00:00:");
		back();
		clickId(R.id.button_right);
		assertTrue(app.current() instanceof HabitatUnitsOverviewController);
		assertShows("Defending troops", "18", "Scout", "10", "Ranger");
		// Scrolls the overview to its Missions section, whose rows open the mission details.
		row("Missions");
		clickRow("Garbage Dump");
		assertTrue(app.current() instanceof MissionDetailController);
	}

	@Test
	public void unitListByType() {
		clickId(R.id.button_right);
		// Tapping a unit type lists the castles holding it, with 20 scouts at the first castle.
		clickRow("Scout");
		assertTrue(app.current() instanceof HabitatUnitController);
		assertShows("Defending troops", CASTLE, "20", "Scout", "10", "Biker");
		clickRow("Biker");
		assertTrue(app.current() instanceof UnitDetailController);
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Gold is checked before the request: too little opens the gold dialog and nothing is sent. */
	@Test
	public void goldShortOpensGoldDialog() {
		clickId(R.id.button_left);
		rightAction("HQ");
		waitText("Running building upgrades");
		// Gold is set on the server and refreshed into the app, so the app's own check sees 3.
		CastleWorld.setGold(server, ME, 3);
		refresh(() -> app.context().session.player.getGold() == 3);
		rightAction("Level 2, done in");
		app.click("OK");
		// 3 gold is short of the 10 asked; Cancel leaves the order at 2x1.0 and gold at 3.
		waitText("You need 10 gold but have only 3.");
		app.click("Cancel");
		assertEquals(Collections.singletonList("2x1.0"), CastleWorld.orders(server, ME, "upgrade"));
		assertEquals(3, CastleWorld.gold(server, ME));
	}

	/** A full upgrade queue: the extra slot is asked for, and Cancel sends nothing. */
	@Test
	public void fullUpgradeQueueCancel() {
		clickId(R.id.button_left);
		rightAction("HQ");
		waitText("Upgrading to level 2");
		rightAction("Lab");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "upgrade").size() == 2));
		// settle after the second upgrade so the third tap meets the updated queue.
		settle();
		rightAction("Bar");
		waitText("Additional upgrade slot");
		app.click("Cancel");
		settle();
		// Cancel on the slot prompt keeps two orders and all 500 gold.
		assertEquals(2, CastleWorld.orders(server, ME, "upgrade").size());
		assertEquals(500, CastleWorld.gold(server, ME));
	}

	/** A full recruitment queue: the extra order slot costs gold. */
	@Test
	public void fullRecruitQueuePaysSlot() {
		fillRecruitQueue();
		// The slot costs 1 gold: 500 to 499, and a third order.
		waitText("Your unit order queue is full. An additional slot costs 1 Gold.");
		app.click("OK");
		assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "unit").size() == 3));
		assertEquals(499, CastleWorld.gold(server, ME));
	}

	/** Too little gold for that slot: the gold prompt's OK opens the shop over the modal recruit screen. */
	@Test
	public void fullRecruitQueueWithoutGoldOpensShop() {
		// With 0 gold on the server and in the app, the slot prompt's OK leads to the gold dialog
		// instead.
		CastleWorld.setGold(server, ME, 0);
		refresh(() -> app.context().session.player.getGold() == 0);
		fillRecruitQueue();
		// Answers the queue-full prompt left open by fillRecruitQueue.
		app.click("OK");
		waitText("You need 1 gold but have only 0.");
		app.click("OK");
		assertTrue(app.waitFor(() -> app.current() instanceof BillingController));
	}

	private void fillRecruitQueue() {
		openBuilding("Bar");
		// Two Ranger orders of 3 each (two "+" on the starting 1), each confirmed on the server
		// before the next.
		for (int i = 0; i < 2; i++) {
			rightAction("10 X Ranger");
			app.click("+");
			app.click("+");
			clickId(R.id.center_button);
			// i changes in the loop, so its value is copied into a final local for the lambda.
			int n = i + 1;
			assertTrue(app.waitFor(() -> CastleWorld.orders(server, ME, "unit").size() == n));
			settle();
		}
		// The Gunner order is the third and meets the full queue; nothing waits here, so callers
		// wait for the prompt.
		rightAction("10 X Gunner");
		clickId(R.id.center_button);
	}

	/** What the server refuses (resources spent elsewhere meanwhile) is shown as its message. */
	@Test
	public void serverRefusalIsShown() {
		openBuilding("Metal Store");
		// Resources are spent on the server after the screen is open, so the app still offers the
		// upgrade and only the server refuses.
		CastleWorld.spendResources(server, ME);
		rightAction("Level 2");
		waitText("Not enough resources available");
		assertTrue(CastleWorld.orders(server, ME, "upgrade").isEmpty());
	}

	// ------------------------------------------------------------------ helpers

	/** The player claims a free castle; the app learns of it with its next session update. */
	private String secondCastle() {
		// The name is the server's; the app knows the castle only once its habitat list holds two.
		String name = CastleWorld.claimFreeCastle(server, ME);
		refresh(() -> app.context().session.player.getPrivateHabitats().size() == 2);
		return name;
	}

	/** Lets the app fetch the world again (its session update) until the condition holds. */
	private void refresh(BooleanSupplier condition) {
		// The update runs in the background; waitFor idles until its answer is handled, and settle
		// lets resulting screen changes run out.
		app.context().session.fireSessionUpdate();
		assertTrue(app.waitFor(condition));
		settle();
	}

	private void openBuilding(String name) {
		// The castle tab's left button opens the building list, whose row opens the details.
		clickId(R.id.button_left);
		clickRow(name);
		assertTrue(app.current() instanceof BuildingDetailsController);
	}

	private void recruitFiveScouts() {
		openBuilding("Bar");
		rightAction("20 X Scout");
		// Four "+" on the starting 1 give the 5 scouts the speed-up prompts name.
		for (int i = 0; i < 4; i++) {
			app.click("+");
		}
		clickId(R.id.center_button);
		waitText("Unit orders");
	}

	private String titleText() {
		// Searched in the activity window only, so a dialog's title is never read.
		return ((TextView) find(app.activity.getWindow().getDecorView(), v -> v.getId() == R.id.title)).getText().toString();
	}

	/** The castle names in the castle list, in order (the list scrolled through). */
	private List<String> castleRows() {
		List<String> rows = new ArrayList<>();
		// Rows are read one position at a time: setSelection scrolls, a short wait lets the list
		// lay out, and the row is the child at pos minus the first visible position.
		ListView lv = (ListView) find(app.current().getView(), x -> x instanceof ListView);
		for (int pos = 0; pos < lv.getCount(); pos++) {
			lv.setSelection(pos);
			int[] n = {0};
			// The counter holds on its 4th look and waitFor returns on the 5th, about five looper
			// steps of 20 ms.
			app.waitFor(() -> ++n[0] > 3);
			List<String> texts = new ArrayList<>();
			collectTexts(lv.getChildAt(pos - lv.getFirstVisiblePosition()), texts);
			// Only rows whose first text starts with CASTLE count, which skips headers and other
			// rows.
			if (!texts.isEmpty() && texts.get(0).startsWith(CASTLE)) {
				rows.add(texts.get(0));
			}
		}
		return rows;
	}

	private static void collectTexts(View v, List<String> out) {
		// Unlike the driver's collect, a hidden group is still walked; only the text view itself
		// must be visible.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The text shown right after the given one. */
	private String textAfter(String text) {
		List<String> texts = app.texts();
		int i = texts.indexOf(text);
		// Empty when the text is missing or last, so callers' startsWith checks fail rather than
		// throw.
		return i < 0 || i + 1 >= texts.size() ? "" : texts.get(i + 1);
	}

	private void assertShows(String... texts) {
		// containsAll needs each whole text shown exactly, not as part of a longer one.
		assertTrue("not all of " + Arrays.asList(texts) + " in " + app.texts(), app.texts().containsAll(Arrays.asList(texts)));
	}

	private void waitText(String text) {
		assertTrue("no \"" + text + "\" in " + app.texts(), app.waitForText(text));
	}

	/** Lets screen transitions (and their input lock) run out: about 0.6 s of app time. */
	private void settle() {
		int[] n = {0};
		// The counter rises only on looks without a loading dialog: it holds on the 31st and
		// waitFor returns on the 32nd, about 32 × 20 ms = 0.64 s of looper time, or after 20 s at
		// most.
		app.waitFor(() -> ++n[0] > 30);
	}

	private void back() {
		app.activity.onBackPressed();
		settle();
	}

	/** Clicks the view with this id: of the current controller (a modal has its own title bar), else of the topmost window. */
	private void clickId(int id) {
		// With a dialog up or no controller, the topmost window is searched; else the controller's
		// view first, so a modal's own title bar wins over one beneath it.
		View v = app.current() == null || app.dialog() != null ? null : find(app.current().getView(), x -> x.getId() == id);
		if (v == null) {
			v = find(app.top(), x -> x.getId() == id);
		}
		assertNotNull("no view " + id + " in " + app.texts(), v);
		// A disabled view fails the test instead of being clicked without effect.
		assertTrue(v.isEnabled());
		v.performClick();
		settle();
	}

	/** The list row showing a text that starts with this one (the list scrolled to it if need be). */
	private AbstractSectionCellView row(String text) {
		// A row is a section cell holding a text view whose text begins with the given one, so
		// "Level 2, done in" matches the longer countdown text.
		Predicate<View> isRow = x -> x instanceof AbstractSectionCellView
				&& find(x, t -> t instanceof TextView && ((TextView) t).getText().toString().startsWith(text)) != null;
		View v = find(app.top(), isRow);
		ListView lv = (ListView) find(app.top(), x -> x instanceof ListView);
		// Steps by one screen less a row, so each screen overlaps the last by a row: with 8
		// children, positions 0, 7, 14; with 0 or 1 child, steps of 1.
		for (int pos = 0; v == null && lv != null && pos < lv.getCount(); pos += Math.max(1, lv.getChildCount() - 1)) {
			lv.setSelection(pos);
			int[] n = {0};
			app.waitFor(() -> ++n[0] > 3);
			v = find(app.top(), isRow);
		}
		assertNotNull("no row " + text + " in " + app.texts(), v);
		return (AbstractSectionCellView) v;
	}

	/** Taps the body of the list row. */
	private void clickRow(String text) {
		View row = row(text);
		// The row's parent is taken as the ListView; the item click goes through it as a user's
		// tap does.
		ListView lv = (ListView) row.getParent();
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Taps the right action button of the list row. */
	private void rightAction(String text) {
		// The row's own right_action view; the assertion names the row if it is disabled.
		View action = row(text).findViewById(R.id.right_action);
		assertTrue("right action of " + text + " disabled", action.isEnabled());
		action.performClick();
		settle();
	}

	/** The tab bar button's badge. */
	private final class NavButtonBadge {
		private final int id;

		NavButtonBadge(int id) {
			this.id = id;
		}

		boolean shows(String text) {
			// The tab button is looked up again on each call, and its texts compared exactly.
			View tab = app.activity.findViewById(id);
			return find(tab, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
		}
	}

	// --- the host's display: frames for the castle canvas and for view animations

	/** Plays the window system for the canvas: gives it a surface (a bitmap) and returns the bitmap once frames are posted. */
	private Bitmap drawFrame(HabitatCanvas canvas) {
		// The bitmap has the canvas view's size, so frame pixels map to view coordinates one to
		// one, as the tap in buildingDetails needs.
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		int[] frames = {0};
		// lockCanvas blocks on this latch until surfaceChanged has announced the size.
		CountDownLatch ready = new CountDownLatch(1);
		SurfaceHolder holder = new SurfaceHolder() {
			public void addCallback(Callback callback) {
			}

			public void removeCallback(Callback callback) {
			}

			public boolean isCreating() {
				return false;
			}

			public void setType(int type) {
			}

			public void setFixedSize(int width, int height) {
			}

			public void setSizeFromLayout() {
			}

			public void setFormat(int format) {
			}

			public void setKeepScreenOn(boolean screenOn) {
			}

			/** The surface can be drawn once the window has announced its size. */
			public Canvas lockCanvas() {
				try {
					// Waits at most 5 s; after that a canvas is handed out anyway.
					ready.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return new Canvas(bitmap);
			}

			public Canvas lockCanvas(Rect dirty) {
				return lockCanvas();
			}

			public void unlockCanvasAndPost(Canvas c) {
				// Reads and writes of the count share the array's lock, so the test's waitFor sees
				// posts made from another thread.
				synchronized (frames) {
					frames[0]++;
				}
			}

			public Rect getSurfaceFrame() {
				return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}

			public Surface getSurface() {
				return null;
			}
		};
		// Called in a window system's order: created, then the size, then the latch opens.
		canvas.surfaceCreated(holder);
		canvas.surfaceChanged(holder, 0, bitmap.getWidth(), bitmap.getHeight());
		ready.countDown();
		// Waits until more than two frames are posted, then pauses the canvas before the bitmap is
		// returned.
		assertTrue(app.waitFor(() -> {
			synchronized (frames) {
				return frames[0] > 2;
			}
		}));
		canvas.onPause();
		return bitmap;
	}

	/** The colour of a (one-coloured) building picture, found by name as the castle finds it. */
	private static int colorOf(String name) {
		StContext context = AppDriver.context();
		// The picture is looked up by name among the drawables and sampled at its centre.
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A point of the frame in about this colour (the castle picture is kept in 16 bit), or null. */
	private static int[] findColor(Bitmap frame, int color) {
		// Every other pixel in each direction is sampled, a quarter of the frame.
		for (int y = 0; y < frame.getHeight(); y += 2) {
			for (int x = 0; x < frame.getWidth(); x += 2) {
				int c = frame.getPixel(x, y);
				// 16-bit colour keeps 5 bits of red and blue and 6 of green, steps of 8 and 4,
				// hence the tolerances below 9 and below 5.
				if (Math.abs(Color.red(c) - Color.red(color)) < 9 && Math.abs(Color.green(c) - Color.green(color)) < 5
						&& Math.abs(Color.blue(c) - Color.blue(color)) < 9) {
					return new int[] {x, y};
				}
			}
		}
		return null;
	}

	/** Draws the window as the display does each frame: view animations advance only when drawn. */
	private void drawWindow() {
		View root = app.activity.getWindow().getDecorView();
		try {
			// The drawing time lives in the view's attach info, reached through reflection;
			// animations read it when drawn.
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object info = attachInfo.get(root);
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			// Set to the looper's clock, so animations advance by the time idled since the last
			// draw.
			drawingTime.setLong(info, SystemClock.uptimeMillis());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The drawing goes into a throwaway bitmap; only its effect on animations counts.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, then settle, so the opened screen is ready.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A quick horizontal swipe of dx pixels over the view. */
	private void fling(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// The swipe is centred on the view: with width 480 and dx -150 it goes from 315 through
		// 240 to 165, at y 10, over 40 ms.
		float x = v.getWidth() / 2f - dx / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 10, 0));
		// Only idles; callers wait for the swipe's animation themselves.
		app.idle();
	}
}
