/*
 * Drives the app through market trades, troop and resource transits and map browsing against a
 * local GameServer, then checks the rules behind those screens. Each test starts a server and the
 * app as a new player. It acts through the UI as a finger does, with list rows, slider buttons,
 * title buttons and touches on the map canvas, and reads results back from the server through
 * TransitMapWorld and from the app's Session. The app's AsyncTasks run on one counted background
 * thread, so settle can wait until none runs and the main looper has drained. HostSurfaceView
 * gives the map canvas a bitmap surface once it is laid out, and takes it back on detach or at
 * teardown, before the server stops.
 */
package com.dorrefen.scarytribes.googleplay;

import static com.dorrefen.scarytribes.googleplay.AppDriver.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.map.data.PmapHabitat;
import com.dorrefen.bk.map.data.PoliticalMapTile;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.map.controller.MapActionController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.view.canvas.MapCanvas;

import gameserver.GameServer;
import gameserver.TransitMapWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The market, transit and map jobs run as a user runs them against the stand-in game server, then the rules they rest on.
 * The map canvas is a SurfaceView: {@link HostSurfaceView} gives it the surface a device's compositor would, and a
 * test taps a castle by sending the canvas a finger's MotionEvents at the castle's place on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp", shadows = TransitMapJobsTest.HostSurfaceView.class)
public class TransitMapJobsTest {

	/**
	 * The host's surfaces: a laid-out SurfaceView gets a bitmap surface (surfaceCreated, surfaceChanged with its size),
	 * which lockCanvas draws on, and loses it when it leaves the window (surfaceDestroyed), as a device's compositor does.
	 */
	@Implements(SurfaceView.class)
	public static class HostSurfaceView extends ShadowSurfaceView {
		/**
		 * The SurfaceView behind this shadow, filled in by Robolectric, so its size and attach
		 * state are read from the real view.
		 */
		@RealObject
		private SurfaceView view;
		/** The surfaces handed out in this test, taken back at its end. */
		private static final List<HostSurfaceView> SHOWN = new ArrayList<>();
		/**
		 * Holder callbacks in the order they were added; a second add of the same callback is
		 * ignored. Each dispatch works on an array copy, so a callback may remove itself mid-loop.
		 */
		private final Set<SurfaceHolder.Callback> callbacks = new LinkedHashSet<>();
		/**
		 * The current surface: null before the first usable layout and after destroy. Volatile
		 * because lockCanvas may run on the map's drawing thread while destroy clears it on the
		 * main thread.
		 */
		private volatile Bitmap bitmap;
		/**
		 * Kept so that detach removes the layout listener from the same observer it was added to.
		 */
		private ViewTreeObserver observer;
		/**
		 * Every global layout passes the view's current size to resize, which ignores a repeat of
		 * the same size.
		 */
		private final ViewTreeObserver.OnGlobalLayoutListener layout = () -> resize(view.getWidth(), view.getHeight());
		/**
		 * Only the surface calls do work here: type, size, format and keep-screen-on requests are
		 * accepted and dropped, and isCreating is always false.
		 */
		private final SurfaceHolder holder = new SurfaceHolder() {
			public void addCallback(Callback callback) { callbacks.add(callback); }
			public void removeCallback(Callback callback) { callbacks.remove(callback); }
			public boolean isCreating() { return false; }
			public void setType(int type) { }
			public void setFixedSize(int width, int height) { }
			public void setSizeFromLayout() { }
			public void setFormat(int format) { }
			public void setKeepScreenOn(boolean screenOn) { }
			// Reads bitmap once into a local, so a destroy between the null check and the Canvas
			// construction cannot leave a canvas over null. With no surface the caller gets null.
			public Canvas lockCanvas() { Bitmap b = bitmap; return b == null ? null : new Canvas(b); }
			public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			// Drawing goes straight into the bitmap, so there is nothing to post.
			public void unlockCanvasAndPost(Canvas canvas) { }
			// The frame has the bitmap's size, e.g. Rect(0, 0, 360, 700) for a 360×700 surface, or
			// null while there is none.
			public Rect getSurfaceFrame() { Bitmap b = bitmap; return b == null ? null : new Rect(0, 0, b.getWidth(), b.getHeight()); }
			// No Surface object backs the bitmap, so callers asking for one get null.
			public Surface getSurface() { return null; }
		};

		/**
		 * Replaces SurfaceView.getHolder, so the app registers its callbacks and locks its
		 * canvases on this holder.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * Takes over the view's attach handling: from here on layouts may create or resize the
		 * surface, and the detach listener below takes it away.
		 */
		@Implementation
		protected void onAttachedToWindow() {
			observer = view.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(layout);
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				public void onViewAttachedToWindow(View v) { }
				public void onViewDetachedFromWindow(View v) {
					// The listener removes itself and the layout listener before destroying, so a
					// later attach registers fresh ones and no stale listener fires.
					v.removeOnAttachStateChangeListener(this);
					observer.removeOnGlobalLayoutListener(layout);
					destroy();
				}
			});
		}

		/**
		 * Acts only while a surface exists, so a second call after detach or destroyAll does
		 * nothing. The bitmap is cleared before the callbacks run, so lockCanvas already returns
		 * null when surfaceDestroyed arrives.
		 */
		private void destroy() {
			if (bitmap != null) {
				bitmap = null;
				SHOWN.remove(this);
				for (SurfaceHolder.Callback c : callbacks.toArray(new SurfaceHolder.Callback[0])) {
					c.surfaceDestroyed(holder);
				}
			}
		}

		/** Takes back every surface still shown, as when the window goes away. */
		static void destroyAll() {
			// Iterates over a copy because each destroy removes its own entry from SHOWN.
			for (HostSurfaceView s : new ArrayList<>(SHOWN)) {
				s.destroy();
			}
		}

		/**
		 * Creates or replaces the surface for a new size and tells each callback. Example: the
		 * first layout at 360×700 makes a bitmap, adds this shadow to SHOWN and sends
		 * surfaceCreated and then surfaceChanged(360, 700). A later layout at 360×650 sends only
		 * surfaceChanged, and a repeat of 360×650 returns early.
		 */
		private void resize(int width, int height) {
			Bitmap old = bitmap;
			// Zero or negative sizes and detached views get no surface.
			if (width <= 0 || height <= 0 || !view.isAttachedToWindow() || (old != null && old.getWidth() == width && old.getHeight() == height)) {
				return;
			}
			// A fresh bitmap for each size change, so earlier drawing is not carried over.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (old == null) {
				SHOWN.add(this);
			}
			for (SurfaceHolder.Callback c : callbacks.toArray(new SurfaceHolder.Callback[0])) {
				if (old == null) {
					c.surfaceCreated(holder);
				}
				c.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
			}
		}
	}

	/** Castles of the stand-in's world: Rustbeard's (20,20), Scrapqueen's (24,22), two free ones (17,24) and (27,18). */
	private static final int RUST = 1001, SCRAP = 1002, FREE = 1004;

	/**
	 * Started fresh for each test in setUp and stopped in tearDown.
	 */
	private GameServer server;
	private AppDriver app;

	/** The app's background network tasks run one after another, as AsyncTask's serial executor runs them, and are counted. */
	private final ExecutorService network = Executors.newSingleThreadExecutor();
	/**
	 * Number of app tasks queued or running on network; settle waits until it is zero.
	 */
	private final AtomicInteger running = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// The count rises when the task is handed over, not when it starts, so a task still
		// waiting in the queue keeps settle waiting. The finally lowers it even when the task
		// throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			network.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		// The device's memory as the host reports it: the app sets its heap use against the low-memory threshold and
		// clears its caches (map tiles among them) above 60 %. Here the heap holds the whole framework too, so the
		// threshold is the heap limit (Robolectric reports 0, which reads as "memory critical" on every answer).
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// With a 512 MB heap limit, for example, this reports 1024 MB total and 512 MB available,
		// so available memory sits exactly at the threshold.
		memory.threshold = Runtime.getRuntime().maxMemory();
		memory.totalMem = 2 * memory.threshold;
		memory.availMem = memory.threshold;
		shadowOf((ActivityManager) AppDriver.context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The app's base URL is built from the port that getPort reports after the start.
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		// the map's drawing (its render thread) stops before the server does
		HostSurfaceView.destroyAll();
		server.stop();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Drops app tasks still queued and interrupts a running one.
		network.shutdownNow();
	}

	/**
	 * Id of Robo's first castle, set by start. startInBadlands leaves it unset, so those tests
	 * read castles from the session instead.
	 */
	private int home;

	/** First start as "Robo": lands on the castle tab. */
	private void start() {
		app.startAndCreatePlayer("Robo");
		// The castle the app selected right after creating the player is taken as the home castle.
		home = session().getSelectedHabitat().getId();
	}

	/** First start as "Robo" in the second world, where silver is global (conquest points), its tutorial declined. */
	private void startInBadlands() {
		// The world name picks the second world. Ending the tutorial and then settling leaves no
		// tutorial in front of the screens the test opens next.
		app.startAndCreatePlayer("Robo", "Badlands");
		app.endTutorial();
		settle();
	}

	/**
	 * The app's live session, read directly so assertions see what the app holds rather than what
	 * the server holds.
	 */
	private static Session session() {
		return AppDriver.context().session;
	}

	// ------------------------------------------------------------------ H. market

	@Test
	public void exchangeResourcesAtMarket() {
		start();
		openBuilding("Market");
		tapRow("Plastic");
		tapRow("Barter Plastic");
		// With no transport unit chosen, the barter is refused for capacity first; only after a
		// pickup is added does the empty resource selection get its own refusal.
		closeDialog("Please assign more transport units or reduce the amount of resources");
		plus("Pickup", 1);
		tapRow("Barter Plastic");
		closeDialog("No resources were selected.");
		plus("2 Metal : 1 Plastic", 3);
		tapRow("Barter Plastic");
		// Amounts are read from the server. The delta of 1 lets production between the trade and
		// the read move them; 494 and 503 sit 6 below and 3 above 500, three steps at 2:1.
		Map<Integer, Integer> stock = TransitMapWorld.stock(server, home);
		assertEquals("6 metal for 3 plastic", 494, stock.get(1), 1);
		assertEquals(503, stock.get(2), 1);
		// After a successful barter the transport slider is back at 0.
		assertEquals("selection reset", "0", sliderValue("Pickup"));
	}

	@Test
	public void tradeResourcesForConquestPoints() {
		startInBadlands();
		openBuilding("HQ");
		// n counts from 0, so the second row reading Ammo is tapped.
		tapRow("Ammo", 1);
		tapRow("Barter Ammo");
		closeDialog("No resources were selected.");
		plus("10 Metal : 1 Ammo", 3);
		tapRow("Barter Ammo");
		// Three steps at 10 metal : 1 ammo raise the points from 50 to 53.
		assertEquals(53, session().player.getConquestPoints());
		assertEquals("30 metal for 3 points (plus what the foundry made meanwhile)", 470,
				session().getSelectedHabitat().getResources().get(1).amount(session()), 1);
		// The player tab's profile must show the new count next to the Ammo label.
		tab(R.id.bar_player_button);
		assertTrue("the profile shows the points", texts().containsAll(Arrays.asList("Ammo", "53")));
	}

	@Test
	public void conquestPointsAtTheMarket_takeTheMarketsRates() {
		startInBadlands();
		openBuilding("Market");
		tapRow("Ammo");
		// Two steps at the market's 10:1 rate trade 20 metal for 2 points, from 50 to 52.
		plus("10 Metal : 1 Ammo", 2);
		tapRow("Barter Ammo");
		assertEquals(52, session().player.getConquestPoints());
	}

	@Test
	public void buyNobleMetalForGold() {
		start();
		openBuilding("Market");
		tapRow("Iodine", 1);
		tapRow("Barter Iodine");
		closeDialog("No resources were selected.");
		plus("1 Gold : 10 Iodine", 2);
		tapRow("Barter Iodine");
		// A gold trade asks for confirmation, showing the gold spent, the goods received and the
		// gold owned.
		assertDialog("Would you like to trade 2 gold coins for 20 copper? You have 500 gold coins.");
		app.click("OK");
		settle();
		// 500 less the 2 coins confirmed.
		assertEquals(498, TransitMapWorld.gold(server, "Robo"));
		assertEquals(70, (int) TransitMapWorld.stock(server, home).get(5));
	}

	// ------------------------------------------------------------------ I. transits

	@Test
	public void attackCastle() {
		start();
		openCastle(RUST);
		// The first tap opens the attack screen; the second tries to send with nothing chosen and
		// is refused for capacity.
		tapRow("Attack castle");
		tapRow("Attack castle");
		closeDialog("Please assign more transport units or reduce the amount of resources");
		plus("Scout", 5);
		tapRow("Attack castle");
		// The server now holds exactly one transit from home to Rustbeard's castle, with the 5
		// scouts as {1=5} and no resources.
		assertEquals("[2 " + home + "->" + RUST + " {1=5} {}]", TransitMapWorld.transits(server).toString());
		assertEquals("selection reset", "0", sliderValue("Scout"));
		// The units sent become the remembered last formation.
		assertEquals("{1=5}", AppDriver.context().getLastFormation().toString());
	}

	@Test
	public void conquerCastle() {
		conquerFreeCastle();
		assertEquals("one castle's conquest points spent", 49, session().player.getConquestPoints());
	}

	/** In the world where silver is global, Robo sends scouts with the conquest unit to the free castle and takes it. */
	private void conquerFreeCastle() {
		startInBadlands();
		openCastle(FREE);
		tapRow("Attack castle");
		plus("Scout", 5);
		// Conquer sends in place of Attack castle and adds one conquest unit to the 5 scouts.
		tapRow("Conquer");
		assertEquals("the conquest unit goes along", "{1=5, 3=1}", session().database.getTransit("t1").getUnits().toString());
		// The castle appears among the player's castles only after the transit has arrived and the
		// app has taken in the result.
		assertTrue("arrived and conquered", app.updateUntil(() -> session().player.getHabitats().get(FREE) != null));
	}

	@Test
	public void shareConquestAndRateApp() {
		conquerFreeCastle();
		app.click("Messages");
		settle();
		// The reports button has no id to look for, so it is found by the drawable it was created
		// from. The second child of the shown switch view is tapped next.
		find(app.activity.getWindow().getDecorView(), v -> v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.bar_reports).performClick();
		settle();
		((ViewGroup) find(app.activity.getWindow().getDecorView(), v -> v.getId() == R.id.switch_view && v.isShown())).getChildAt(1).performClick();
		settle();
		// The conquest report of the castle taken in conquerFreeCastle.
		tapRow("Conquered Robo's castle 2");
		tapRow("Social share");
		// The started activity carries the share intent under EXTRA_INTENT, as a chooser intent
		// does.
		Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I have captured a castle! http://127.0.0.1:8787/", share.getStringExtra(Intent.EXTRA_TEXT));
		tapRow("Rate this application");
		// Rating opens the store page of this app's own package.
		assertEquals("market://details?id=" + app.activity.getPackageName(), shadowOf(app.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void attackWithLastFormation() {
		start();
		openCastle(RUST);
		// The row appears only once a formation has been sent.
		assertNull("no formation yet", row("Attack with last formation"));
		tapRow("Attack castle");
		plus("Ranger", 2);
		tapRow("Attack castle");
		// Back leaves the attack screen for the castle's action screen, which now offers the last
		// formation.
		back();
		tapRow("Attack with last formation");
		assertDialog("Do you really want to attack castle Rustbeard's castle with the last formation?");
		app.click("OK");
		settle();
		List<String> transits = TransitMapWorld.transits(server);
		// The newest transit repeats the 2 rangers without any slider step.
		assertEquals("2 " + home + "->" + RUST + " {2=2} {}", transits.get(transits.size() - 1));
		// Confirming closes the action screen.
		assertFalse(app.current() instanceof MapActionController);
	}

	@Test
	public void sendSupport() {
		start();
		openCastle(SCRAP);
		tapRow("Defend castle");
		plus("Knocker", 3);
		tapRow("Defend castle");
		// A support transit with the 3 knockers as {101=3} and no resources.
		assertEquals("[0 " + home + "->" + SCRAP + " {101=3} {}]", TransitMapWorld.transits(server).toString());
	}

	@Test
	public void sendResources() {
		start();
		openCastle(SCRAP);
		tapRow("Send resources");
		// A pickup gives capacity, so the next refusal is for the empty resource selection.
		plus("Pickup", 1);
		tapRow("Send resources");
		closeDialog("No resources were selected.");
		plus("Metal", 40);
		tapRow("Send resources");
		// The pickup goes as the unit and the 40 metal as resources.
		assertEquals("[4 " + home + "->" + SCRAP + " {10001=1} {1=40}]", TransitMapWorld.transits(server).toString());
	}

	@Test
	public void supportNeedsThePlayersPointsNotTheActiveCastles() {
		// The server's minimum player points for supporting another player's castle is raised to
		// 20 for this test only.
		TransitMapWorld.defaultValue(server, "minimumPlayerPointsForeignSupport", 20);
		start();
		openCastle(FREE);
		tapRow("Claim the castle");
		app.click("OK");
		settle();
		tapCastle(SCRAP);
		// The row shows because the player's total, not the active castle's share, reaches the
		// minimum.
		assertNotNull("26 player points, 13 in the active castle", row("Defend castle"));
		assertNotNull(row("Send resources"));
	}

	@Test
	public void sendSpy() {
		start();
		openCastle(RUST);
		tapRow("Send spy");
		tapRow("Send spy");
		// A spy needs resources rather than units, so the refusal lists what is needed.
		closeDialog("Resources needed:");
		plus("Iodine", 5);
		tapRow("Send spy");
		// The spy transit carries the 5 iodine and no units.
		assertEquals("[6 " + home + "->" + RUST + " {} {5=5}]", TransitMapWorld.transits(server).toString());
	}

	@Test
	public void joinTransit() {
		start();
		// A transit from home to Scrapqueen's castle, already on the server, for the app's new
		// transit to join.
		TransitMapWorld.transit(server, 0, home, SCRAP, units(101, 2), 300);
		openCastle(SCRAP);
		// The right action of the row for the own castle's transit opens the join screen.
		tapIn("Robo's castle", R.id.right_action);
		plus("Biker", 1);
		tapRow("Synchronize defense");
		List<String> transits = TransitMapWorld.transits(server);
		// The joining transit is the second entry on the server.
		assertEquals(transits.toString(), "0 " + home + "->" + SCRAP + " {201=1} {}", transits.get(1));
		// It takes the arrival time of the transit it joined.
		assertEquals("arrives with the joined transit", TransitMapWorld.eta(server, 0), TransitMapWorld.eta(server, 1));
	}

	@Test
	public void recallTroops() {
		start();
		// Two bikers of the home castle stationed at Scrapqueen's castle.
		TransitMapWorld.station(server, SCRAP, home, 1, 201, 2);
		openCastle(SCRAP);
		tapRow("Biker");
		// The slider starts with both bikers chosen; taking both away leaves none, and that is
		// refused.
		minus("Biker", 2);
		tapRow("Send troops home");
		closeDialog("No units were assigned.");
		plus("Biker", 1);
		tapRow("Send troops home");
		// One biker goes home and the other stays.
		assertEquals("[1 " + SCRAP + "->" + home + " {201=1} {}]", TransitMapWorld.transits(server).toString());
		assertEquals("{201=1}", TransitMapWorld.stationed(server, SCRAP, home).toString());
	}

	@Test
	public void outboundDefendersAllSentHomeLeaveTheActionScreen() {
		start();
		TransitMapWorld.station(server, SCRAP, home, 1, 201, 2);
		openCastle(SCRAP);
		assertNotNull(row("Outbound defending troops"));
		tapRow("Biker");
		// With the slider as it starts, all stationed bikers are sent home.
		tapRow("Send troops home");
		back();
		assertTrue(app.current() instanceof MapActionController);
		assertNull("no troops left there", row("Outbound defending troops"));
	}

	@Test
	public void sendAllTroopsHome() {
		start();
		// Foreign troops stationed in the home castle: 4 from Rustbeard's castle and 3 from
		// Scrapqueen's.
		TransitMapWorld.station(server, home, RUST, 1, 1, 4);
		TransitMapWorld.station(server, home, SCRAP, 1, 2, 3);
		openCastle(home);
		tapRow("Ranger");
		// On the troops screen the right title button sends every stationed foreign group back,
		// one transit per owner castle.
		titleButton(R.id.button_right);
		assertDialog("Do you really want to send all troops home?");
		app.click("Yes");
		settle();
		assertEquals("[1 " + home + "->" + RUST + " {1=4} {}, 1 " + home + "->" + SCRAP + " {2=3} {}]", TransitMapWorld.transits(server).toString());
		assertEquals("{}", TransitMapWorld.stationed(server, home, RUST).toString());
	}

	@Test
	public void callForHelpOnBesiegedCastle() {
		start();
		TransitMapWorld.join(server, "Robo", "Wasteland Raiders");
		// another player attacks with all his units: weaker than the castle's defenders, but not by half, so they besiege it
		new OtherDevice(server, 1, "Raider").attack(home);
		// Waits for the app to learn of the coming battle at its selected castle.
		assertTrue(app.updateUntil(() -> session().getSelectedHabitat().getNextBattleDate() != null));
		openCastle(home);
		tapRow("Scout");
		assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.startsWith("Next battle: ")));
		tapRow("Call help");
		// The alliance's clash list names the besieged castle and no transit.
		assertEquals("[" + home + "] []", TransitMapWorld.clashes(server, "Wasteland Raiders"));
		// Once help is called, the action is replaced by a notice.
		assertNotNull(row("You have already sought help for this attack"));
	}

	@Test
	public void callForHelpAgainstIncomingAttack() {
		start();
		TransitMapWorld.join(server, "Robo", "Wasteland Raiders");
		// An incoming attack from Scrapqueen's castle on the home castle.
		TransitMapWorld.transit(server, 2, SCRAP, home, units(2, 3), 300);
		openCastle(home);
		tapRow("Scrapqueen's castle");
		tapRow("Call help");
		// This time the clash names transit t1 and no castle.
		assertEquals("[] [t1]", TransitMapWorld.clashes(server, "Wasteland Raiders"));
		assertNotNull(row("You have already sought help for this attack"));
	}

	@Test
	public void endedTransitClashLeavesTheClashList() {
		start();
		TransitMapWorld.join(server, "Robo", "Wasteland Raiders");
		TransitMapWorld.transit(server, 2, SCRAP, home, units(2, 3), 300);
		// A second attack from the same castle, arriving later than the first.
		TransitMapWorld.transit(server, 2, SCRAP, home, units(2, 4), 600);
		openCastle(home);
		tapRow("Scrapqueen's castle");
		tapRow("Call help");
		// The app holds the one clash called for the first attack.
		assertEquals(1, session().database.getAllianceTransitClashes().size());
		// the first attack arrives; then help is called against the second one
		TransitMapWorld.arriveNow(server, 0);
		back();
		tapRow("Scrapqueen's castle", 1);
		tapRow("Call help");
		assertEquals("[] [t1, t2]", TransitMapWorld.clashes(server, "Wasteland Raiders"));
		// The server keeps both clash entries, but the app drops the one whose transit has ended.
		assertEquals("only the second attack's clash is left", 1, session().database.getAllianceTransitClashes().size());
	}

	@Test
	public void transitListOfCastle() {
		start();
		// Eleven transits from Rustbeard's castle, so row has to scroll through the list to reach
		// the last one.
		for (int i = 0; i < 11; i++) {
			TransitMapWorld.transit(server, 0, RUST, home, units(1, 1), 300);
		}
		openCastle(home);
		tapRow("Transits");
		// n = 10 asks for the 11th row with that text.
		assertNotNull("all 11 listed", row("Rustbeard's castle", 10));
	}

	@Test
	public void transitDetails() {
		start();
		TransitMapWorld.transit(server, 3, RUST, home, units(1, 5), 180);
		openCastle(home);
		tapRow("Rustbeard's castle");
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Rustbeard's castle", "Robo's castle", "Scout", "5")));
	}

	@Test
	public void speedUpReturningTransit() {
		start();
		TransitMapWorld.transit(server, 3, RUST, home, units(1, 10), 180);
		openCastle(home);
		tapIn("Rustbeard's castle", R.id.right_action);
		assertDialog("Speeding up the transit costs 6 gold coins. You own 500 gold coins.");
		app.click("OK");
		settle();
		assertEquals("[]", TransitMapWorld.transits(server).toString());
		// 500 less the 6 coins quoted.
		assertEquals(494, TransitMapWorld.gold(server, "Robo"));
		// The 10 returning scouts now count among those at home.
		assertEquals("back home", 30, (int) TransitMapWorld.stationed(server, home, home).get(1));
	}

	@Test
	public void speedUpAllReturningTransits() {
		start();
		TransitMapWorld.transit(server, 3, RUST, home, units(1, 10), 180);
		TransitMapWorld.transit(server, 1, SCRAP, home, units(201, 5), 120);
		openCastle(home);
		tapRow("Accelerate returning transit");
		assertDialog("Speeding up all transits costs 8 Gold. You own 500 Gold.");
		app.click("OK");
		settle();
		assertEquals("[]", TransitMapWorld.transits(server).toString());
		// 500 less 8 coins for both returning transits at once.
		assertEquals(492, TransitMapWorld.gold(server, "Robo"));
	}

	// ------------------------------------------------------------------ J. map

	@Test
	public void browseMap() {
		start();
		openMap();
		PublicHabitat own = session().database.getHabitat(home);
		assertNotNull("tile of the own castle loaded", tile(own.getMapX(), own.getMapY()));
		// A field 40 east lies outside the area loaded around the castle.
		assertNull(tile(own.getMapX() + 40, own.getMapY()));
		for (int i = 0; i < 6; i++) {
			MapCanvas c = canvas();
			// Each drag runs from near the right edge to 10 px from the left, pulling the view
			// east.
			touch(c.getWidth() - 10, c.getHeight() / 2f, 10, c.getHeight() / 2f);
		}
		// Waits until the tile 8 fields east has arrived and no dialog covers the map.
		app.waitFor(() -> tile(own.getMapX() + 8, own.getMapY()) != null && app.dialog() == null);
		assertNotNull("tiles east loaded after dragging", tile(own.getMapX() + 8, own.getMapY()));
	}

	@Test
	public void centreOnActiveCastle() {
		start();
		openMap();
		MapCanvas c = canvas();
		// A diagonal drag moves the active castle away from the centre.
		touch(c.getWidth() - 10, c.getHeight() - 10, 10, 10);
		assertFalse("dragged away", nearCentre(home));
		// On the map the left title button recentres on the active castle.
		titleButton(R.id.button_left);
		assertTrue("centred on the own castle", nearCentre(home));
	}

	@Test
	public void politicalMap() {
		start();
		openMap();
		// The right title button switches the map to the political mode.
		titleButton(R.id.button_right);
		MapController map = (MapController) app.current();
		assertEquals(MapController.MODE_POLITICAL, map.mode);
		assertTrue("political tile 0_0 loaded", app.waitFor(() -> {
			PoliticalMapTile t = session().database.getPoliticalMapTiles().get("0_0");
			// Waits until tile 0_0 reaches status 11 and has its bitmap.
			return t != null && t.getStatus() == 11 && t.bitmap != null;
		}));
		List<PmapHabitat> castles = session().database.getPoliticalMapTiles().get("0_0").getHabitats();
		assertEquals("the 6 castles in fields 0-31", 6, castles.size());
		for (PmapHabitat h : castles) {
			// Expected alliance ids: -1 for the two free castles and for the own castle, 1 for
			// Rustbeard's castle and 2 for the rest. Only the two free castles have no player.
			assertEquals(h.id == FREE || h.id == 1005 ? -1 : h.id == RUST ? 1 : h.id == home ? -1 : 2, h.allianceId);
			assertEquals(h.id == FREE || h.id == 1005, h.playerId == -1);
		}
		MapCanvas c = canvas();
		// A tap, with the same start and end, at the canvas centre.
		touch(c.getWidth() / 2f, c.getHeight() / 2f, c.getWidth() / 2f, c.getHeight() / 2f);
		app.waitFor(() -> map.mode == MapController.MODE_MAP);
		assertEquals("a tap goes back to the castle map", MapController.MODE_MAP, map.mode);
		assertTrue("centred on the tapped spot", nearCentre(home));
	}

	@Test
	public void resetMap() {
		start();
		openCastle(SCRAP);
		tapRow("Scrapqueen");
		tapRow("Scrapqueen");
		// After two taps on the Scrapqueen row the political map store holds her player id.
		assertEquals(TransitMapWorld.playerId(server, "Scrapqueen"), session().politicalMapStore.selectedPlayer);
		tab(R.id.bar_map_button);
		assertEquals("selection cleared", -1, session().politicalMapStore.selectedPlayer);
	}

	@Test
	public void castleActionScreen() {
		start();
		openCastle(RUST);
		assertTrue(texts().containsAll(Arrays.asList("Rustbeard's castle", "Rustbeard", "Wasteland Raiders", "Copy castle link",
				"Highlight castle", "Attack castle", "Defend castle", "Send resources", "Send spy")));
		assertNull("for own castles only", row("Set as active castle"));
	}

	@Test
	public void setActiveCastle() {
		start();
		openCastle(FREE);
		tapRow("Claim the castle");
		app.click("OK");
		settle();
		tapCastle(FREE);
		tapRow("Set as active castle");
		assertEquals(FREE, session().getSelectedHabitat().getId());
		assertNull("offered for other castles only", row("Set as active castle"));
	}

	@Test
	public void copyCastleLink() {
		start();
		openCastle(RUST);
		tapRow("Copy castle link");
		ClipboardManager clipboard = (ClipboardManager) AppDriver.context().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the app's link with the castle's coordinates 20,20.
		assertEquals("scarytribes://coordinates?20,20&1", clipboard.getText().toString());
		assertEquals("Copy castle link", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void highlightCastle() {
		start();
		openCastle(RUST);
		tapRow("Highlight castle");
		assertTrue(session().getHighlightedHabitats().contains(RUST));
		// The highlight set is stored per world, each id followed by |.
		assertEquals(RUST + "|", PreferenceManager.getDefaultSharedPreferences(AppDriver.context())
				.getString("highlighted_habitats_for_world_1", null));
		Tile t = tile(20, 20);
		// Tile cells are indexed [y - top][x - left]; for (20,20) in a tile framed from 16 that is
		// cell [4][4].
		assertEquals("drawn as highlighted", 7, t.getMap()[20 - t.getFrame().top][20 - t.getFrame().left].getRelationship());
		tapRow("Highlight castle");
		assertFalse(session().getHighlightedHabitats().contains(RUST));
	}

	@Test
	public void claimFreeCastle() {
		start();
		// With 50 gold the claim's 100 gold cost is refused.
		TransitMapWorld.setGold(server, "Robo", 50);
		openCastle(FREE);
		tapRow("Claim the castle");
		app.click("OK");
		assertDialog("You need 100 gold but have only 50.");
		app.click("Cancel");
		assertEquals("", TransitMapWorld.owner(server, FREE));
		TransitMapWorld.setGold(server, "Robo", 500);
		back();
		// browsing the map far enough to load new fields brings the player's new gold along
		for (int i = 0; i < 10 && session().player.getGold() != 500; i++) {
			// Each drag runs from the bottom of the canvas to its top, up to 10 times, until the
			// session shows 500 gold.
			touch(10, canvas().getHeight() - 10, 10, 10);
			settle();
		}
		tapCastle(FREE);
		tapRow("Claim the castle");
		assertDialog("Claiming the castle costs 100 gold coins. You currently own 500 gold coins.");
		app.click("OK");
		settle();
		assertEquals("Robo", TransitMapWorld.owner(server, FREE));
		// 500 less the 100 gold claim.
		assertEquals(400, TransitMapWorld.gold(server, "Robo"));
		assertFalse("the action screen closes", app.current() instanceof MapActionController);
	}

	@Test
	public void showOnMapFromProfile() {
		start();
		openCastle(SCRAP);
		// The first tap opens the player's profile, which lists her castles; tapping the second
		// castle shows it on the map.
		tapRow("Scrapqueen");
		tapRow("Scrapqueen's castle 2");
		assertTrue(app.current() instanceof MapController);
		// The selected castle is kept as its map coordinates.
		assertEquals(new Point(25, 26), session().politicalMapStore.selectedHabitat);
		assertTrue("centred on the castle", nearCentre(1003));
	}

	// ------------------------------------------------------------------ rules of the transit screens

	@Test
	public void capacityFillsAndShrinksWithTransportUnits() {
		start();
		openBuilding("Market");
		tapRow("Plastic");
		plus("Pickup", 1);
		// The right action of the second row reading Transport capacity fills the resources up to
		// the capacity.
		tapIn("Transport capacity", 1, R.id.right_action);
		// One pickup carries 100, and the fill uses all of it.
		assertEquals("filled up to the capacity of one pickup", "100 / 100", capacityText());
		minus("Pickup", 1);
		assertEquals("no transport, no resources", "0 / 0", capacityText());
	}

	@Test
	public void sendResourcesOffersNobleMetalToOwnCastlesOnly() {
		start();
		openCastle(SCRAP);
		tapRow("Send resources");
		// Iodine is not offered when sending to Scrapqueen's castle.
		assertNull(row("Iodine"));
		// Two backs leave the send screen and the action screen, back to the map.
		back();
		back();
		tapCastle(FREE);
		tapRow("Claim the castle");
		app.click("OK");
		settle();
		tapCastle(FREE);
		tapRow("Send resources");
		assertNotNull(row("Iodine"));
		assertNotNull(row("Ammo"));
	}

	@Test
	public void lastFormationIsKeptPerWorldAndNeedsItsUnitsAtHome() {
		start();
		openCastle(RUST);
		tapRow("Attack castle");
		plus("Scout", 5);
		plus("Ranger", 1);
		// A ranger added and removed again is not stored, since only units actually sent are kept.
		minus("Ranger", 1);
		tapRow("Attack castle");
		assertEquals("stored under the world id, units sent only", "1:5|",
				PreferenceManager.getDefaultSharedPreferences(AppDriver.context()).getString("1", null));
		back();
		assertNotNull(row("Attack with last formation"));
		back();
		tapCastle(SCRAP);
		tapRow("Defend castle");
		// Twelve scouts leave for Scrapqueen's castle, leaving fewer at home than the 5 the
		// formation needs.
		plus("Scout", 12);
		tapRow("Defend castle");
		back();
		back();
		tapCastle(RUST);
		assertNull("3 scouts at home, 5 in the formation", row("Attack with last formation"));
	}

	@Test
	public void joiningWithTooSlowTroopsIsRefused() {
		// A free castle at (21, 43) added on the server before the player starts.
		int far = TransitMapWorld.freeCastle(server, 21, 43);
		start();
		// 20 fields away: bikers need 20 s, knockers 60 s, the transit arrives in 40 s
		TransitMapWorld.transit(server, 0, home, far, units(1, 2), 40);
		openMap();
		tapCastle(far);
		tapIn("Robo's castle", R.id.right_action);
		plus("Knocker", 1);
		tapRow("Synchronize defense");
		assertDialog("Troops are too slow to arrive with selected transit");
		// The refused join sends nothing; only the first transit remains.
		assertEquals(1, TransitMapWorld.transits(server).size());
	}

	@Test
	public void speedUpNeedsTheGold() {
		start();
		// 3 gold is less than the 6 this speed-up costs.
		TransitMapWorld.setGold(server, "Robo", 3);
		TransitMapWorld.transit(server, 3, RUST, home, units(1, 10), 180);
		openCastle(home);
		tapIn("Rustbeard's castle", R.id.right_action);
		app.click("OK");
		assertDialog("You need 6 gold but have only 3.");
		assertEquals(1, TransitMapWorld.transits(server).size());
		assertEquals(3, TransitMapWorld.gold(server, "Robo"));
	}

	@Test
	public void actionsFollowRangeOwnerAndVacation() {
		// A castle far out at (22, 100), and Rustbeard put on vacation, both before the player
		// starts.
		int far = TransitMapWorld.freeCastle(server, 22, 100);
		TransitMapWorld.vacation(server, "Rustbeard");
		start();
		openCastle(RUST);
		assertNull("no attack on a player on vacation", row("Attack castle"));
		assertNotNull(row("Defend castle"));
		back();
		tapCastle(far);
		assertNotNull(row("No actions available. The castle is too far away: the troops of the selected castle are only trained for distances up to 13 fields."));
		assertNotNull("claiming is offered even out of range", row("Claim the castle"));
		assertNull(row("Send spy"));
	}

	@Test
	public void claimingWaitsForTheCooldown() {
		start();
		openCastle(FREE);
		tapRow("Claim the castle");
		app.click("OK");
		settle();
		// Right after one claim, a second is refused until the cooldown has passed.
		tapCastle(1005);
		tapRow("Claim the castle");
		assertDialog("The selected castle can only be annexed after the cooldown.");
		assertEquals("", TransitMapWorld.owner(server, 1005));
	}

	// ------------------------------------------------------------------ rules of the map

	@Test
	public void tilesCover8x8FieldsAndExpireAfterTheSessionTimeout() {
		start();
		openMap();
		Tile t = tile(20, 20);
		// The tile holding (20,20) spans 16 to 23 on both axes: 20 rounded down to a multiple of
		// 8.
		assertEquals(new Rect(16, 16, 24, 24), t.getFrame());
		assertSame(t, tile(23, 23));
		assertNotSame(t, tile(24, 16));
		long now = session().getTime();
		// 600000 ms is 10 minutes; the delta of 60000 allows for time between the fetch and this
		// read.
		assertEquals("refetched one session timeout later", now + 600000, t.getTimestamp(), 60000);
		assertFalse(t.needsUpdate(now));
		// A refetch is due only once the timestamp has passed.
		assertTrue(t.needsUpdate(t.getTimestamp() + 1));
	}

	@Test
	public void mapLoadsTheVisibleFieldsWidenedBy8() {
		start();
		openMap();
		// the canvas shows columns 21-22 of row 23; with two fields of margin and 8 more on each side it asks for 11..32
		assertNotNull(tile(8, 23));
		assertNotNull(tile(32, 23));
		assertNull(tile(7, 23));
		assertNull(tile(40, 23));
	}

	// ------------------------------------------------------------------ helpers

	private static Map<Integer, Integer> units(int... unitAndAmount) {
		// Pairs of unit id and amount. A TreeMap keeps the ids in order, so toString gives the
		// expected text such as {1=5, 3=1}. An odd number of arguments throws on the missing
		// amount.
		Map<Integer, Integer> m = new TreeMap<>();
		for (int i = 0; i < unitAndAmount.length; i += 2) {
			m.put(unitAndAmount[i], unitAndAmount[i + 1]);
		}
		return m;
	}

	private void openBuilding(String name) {
		// The left title button on the castle tab opens the building list.
		titleButton(R.id.button_left);
		tapRow(name);
	}

	private void openMap() {
		tab(R.id.bar_map_button);
		// Ready once no dialog covers the screen, the canvas is shown and the tile under the
		// active castle is loaded.
		app.waitFor(() -> app.dialog() == null && canvas() != null && tile(session().getSelectedHabitat().getMapX(), session().getSelectedHabitat().getMapY()) != null);
		settle();
	}

	/** The castle's action screen, opened by a tap on it on the map. */
	private void openCastle(int habitatId) {
		openMap();
		tapCastle(habitatId);
	}

	/**
	 * The loaded map tile holding the point (null if none). The app's tile cache may be being rebuilt by another thread
	 * meanwhile, so a missing tile is looked up a few times.
	 */
	private static Tile tile(int x, int y) {
		// Up to 10 tries 20 ms apart, about 200 ms, before null is returned.
		for (int i = 0; i < 10; i++) {
			try {
				Tile t = session().mapStore.tile(x, y);
				if (t != null) {
					return t;
				}
			} catch (ConcurrentModificationException e) {
				// looked up again
			}
			SystemClock.sleep(20);
		}
		return null;
	}

	/** Whether the castle is drawn at the middle of the map canvas. */
	private boolean nearCentre(int habitatId) {
		app.waitFor(() -> true);
		MapController map = (MapController) app.current();
		MapCanvas c = canvas();
		int[] at = new int[2];
		c.getLocationOnScreen(at);
		Rect r = map.getRectOnScreenForHabitat(session().database.getHabitat(habitatId));
		// Compares the castle's centre, taken relative to the canvas origin, with the canvas
		// middle, within one castle width and height. Example: a 360 px wide canvas at x 0 and a
		// 40 px wide rect centred at 200 give |200 - 180| = 20 < 40, so near.
		return r != null && Math.abs(r.centerX() - at[0] - c.getWidth() / 2) < r.width() && Math.abs(r.centerY() - at[1] - c.getHeight() / 2) < r.height();
	}

	private void back() {
		// Runs the activity's own back handling, then settles.
		app.activity.onBackPressed();
		settle();
	}

	/** Asserts that a dialog shows the text (leaving it open). */
	private void assertDialog(String text) {
		assertNotNull("no dialog, screen: " + texts(), app.dialog());
		List<String> all = texts();
		assertTrue(text + " not in " + all, all.stream().anyMatch(t -> t.contains(text)));
	}

	/** Asserts that a dialog shows the text, and closes it. */
	private void closeDialog(String text) {
		assertDialog(text);
		// The dialog is dismissed directly rather than through one of its buttons.
		app.dialog().dismiss();
		settle();
	}

	/** The "used / available" text of the resource section's capacity row. */
	private String capacityText() {
		// n = 1 picks the second row reading Transport capacity, the one with the used and
		// available amounts.
		return ((TextView) row("Transport capacity", 1).findViewById(R.id.right_text)).getText().toString();
	}

	/** The selected amount of the slider row with this label. */
	private String sliderValue(String label) {
		// The chosen count is shown on the slider's + button, so it is read from there.
		return ((TextView) row(label).findViewById(R.id.right_button)).getText().toString();
	}

	private MapCanvas canvas() {
		// Only a shown canvas counts, since a screen kept behind may still hold one.
		return (MapCanvas) find(app.activity.getWindow().getDecorView(), v -> v instanceof MapCanvas && v.isShown());
	}

	/** A finger on the canvas: down, moves, up (a drag when the points differ, a tap when they match). */
	private void touch(float fromX, float fromY, float toX, float toY) {
		MapCanvas c = canvas();
		// All events share the down time t; moves come 10 ms apart and the up comes 60 ms after
		// the down.
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Five evenly spaced moves for a drag and none for a tap. From x 350 to 10 the moves land
		// at 282, 214, 146, 78 and 10.
		for (int i = 1; i <= 5 && (fromX != toX || fromY != toY); i++) {
			c.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
		}
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		app.idle();
	}

	/** Drags the map until the castle is on screen, then taps it. */
	private void tapCastle(int habitatId) {
		MapController map = (MapController) app.current();
		PublicHabitat h = session().database.getHabitat(habitatId);
		MapCanvas c = canvas();
		int[] at = new int[2];
		c.getLocationOnScreen(at);
		// Where the castle is drawn now. r must not be null here, so the castle has to lie on a
		// loaded part of the map.
		Rect r = map.getRectOnScreenForHabitat(h);
		// Drags from the canvas centre by minus the castle's offset from it. Example: a canvas at
		// x 0, 360 wide, with the castle centred at 300: the finger goes from 180 to 60, pulling
		// the castle 120 px left to the centre.
		touch(c.getWidth() / 2f, c.getHeight() / 2f, c.getWidth() / 2f - (r.centerX() - at[0] - c.getWidth() / 2f), c.getHeight() / 2f - (r.centerY() - at[1] - c.getHeight() / 2f));
		settle();
		// Read again after the drag, since the castle has moved.
		r = map.getRectOnScreenForHabitat(h);
		// A tap at the bottom middle of the castle's rectangle, in canvas coordinates.
		touch(r.centerX() - at[0], r.bottom - at[1], r.centerX() - at[0], r.bottom - at[1]);
		app.waitFor(() -> app.current() instanceof MapActionController);
		settle();
	}

	/** Waits until no network task runs and input is unlocked, then lets animations and posted results land. */
	private void settle() {
		// First every app task must be done and input unlocked.
		app.waitFor(() -> running.get() == 0 && !app.activity.isInputLocked());
		// Then 25 rounds of 20 ms of main-looper time, 500 ms in all, so animations and delayed
		// posts run.
		for (int i = 0; i < 25; i++) {
			app.waitFor(() -> true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Waits again, since the posts run above may have started new tasks or locked input.
		app.waitFor(() -> running.get() == 0 && !app.activity.isInputLocked());
	}

	/** The texts of the current screen (the current controller's view), then those of a showing dialog. */
	private List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(app.current().getView(), out);
		if (app.dialog() != null) {
			collect(app.dialog().getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// INVISIBLE or GONE views are skipped with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The screen on top: a showing dialog, else the current controller's view. */
	private View top() {
		return app.dialog() != null ? app.dialog().getWindow().getDecorView() : app.current().getView();
	}

	/** The row of the shown list that shows this text, scrolled into view (null if none). */
	private View row(String text) {
		return row(text, 0);
	}

	private View row(String text, int n) {
		// The list is searched on the top screen, so a dialog's list wins over the screen behind
		// it.
		ListView list = (ListView) find(top(), v -> v instanceof ListView && v.isShown());
		assertNotNull("no list in " + texts(), list);
		// Adapter positions found so far, sorted and without repeats, since one row may be seen on
		// several passes.
		TreeSet<Integer> found = new TreeSet<>();
		// Pass i scrolls to position i, so each row is inflated at some point; the loop stops once
		// n + 1 matches are found. The bound is <= count, so the rows shown after the last scroll
		// are also scanned.
		for (int i = 0; i <= list.getCount() && found.size() <= n; i++) {
			for (int c = 0; c < list.getChildCount(); c++) {
				if (find(list.getChildAt(c), x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())) != null) {
					// The child index plus the first visible position gives the row's adapter
					// position.
					found.add(list.getFirstVisiblePosition() + c);
				}
			}
			if (found.size() <= n && i < list.getCount()) {
				list.setSelection(i);
				app.idle();
			}
		}
		if (found.size() <= n) {
			return null;
		}
		// The n-th match in list order; e.g. n = 10 takes the 11th.
		int position = found.toArray(new Integer[0])[n];
		// Scrolled back into view if the scan left it off screen, since only visible rows have a
		// child view.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			app.idle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the list row showing this text, as a finger does. */
	private void tapRow(String text) {
		tapRow(text, 0);
	}

	/** Taps the n-th (from 0) list row showing this text. */
	private void tapRow(String text, int n) {
		View v = row(text, n);
		assertNotNull("no row shows " + text + " in " + texts(), v);
		// The row's parent is taken to be the list itself.
		ListView list = (ListView) v.getParent();
		int position = list.getPositionForView(v);
		// Goes through the list's item-click path with the row's adapter position and id, as a tap
		// does.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Taps the part (view id) of the row showing this text. */
	private void tapIn(String text, int id) {
		tapIn(text, 0, id);
	}

	private void tapIn(String text, int n, int id) {
		View v = row(text, n);
		assertNotNull("no row shows " + text + " in " + texts(), v);
		// Clicks the part with this id inside the row, not the row itself.
		v.findViewById(id).performClick();
		settle();
	}

	/** Taps the slider's - button of the row showing this label, times over. */
	private void minus(String label, int times) {
		View v = row(label);
		assertNotNull("no slider " + label + " in " + texts(), v);
		for (int i = 0; i < times; i++) {
			// left_button is the slider's minus. Each click is followed by idle, so the row
			// updates before the next click.
			v.findViewById(R.id.left_button).performClick();
			app.idle();
		}
	}

	/** Taps the slider's + button of the row showing this label, times over. */
	private void plus(String label, int times) {
		View v = row(label);
		assertNotNull("no slider " + label + " in " + texts(), v);
		for (int i = 0; i < times; i++) {
			v.findViewById(R.id.right_button).performClick();
			app.idle();
		}
	}

	private void tab(int id) {
		// Takes the first view with this id, shown or not.
		find(app.activity.getWindow().getDecorView(), v -> v.getId() == id).performClick();
		settle();
	}

	private void titleButton(int id) {
		// Only a shown button counts, since hidden screens may hold the same id.
		View v = find(app.activity.getWindow().getDecorView(), x -> x.getId() == id && x.isShown());
		assertNotNull("no title button " + id, v);
		v.performClick();
		settle();
	}
}
