package com.dorrefen.scarytribes.googleplay;

import static com.dorrefen.scarytribes.googleplay.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkEventDialog;
import com.dorrefen.bk.dialog.BkLegacyTutorialDialog;
import com.dorrefen.bk.dialog.BkTutorialDialog;
import com.dorrefen.bk.ui.artifact.controller.ArtifactController;
import com.dorrefen.bk.ui.artifact.controller.ArtifactInventarController;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.profile.controller.ProfileController;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.profile.controller.EventListController;
import com.google.android.gcm.GCMRegistrar;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;

import gameserver.GameServer;
import gameserver.StoreWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the store, billing and offerwall; notifications; tutorial; artifacts; events. Driven through the app against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class StoreTutorialJobsTest {

	private static final String[] PRODUCT_IDS = {"bkandroid.st.googleplay.gold.100", "bkandroid.st.googleplay.gold.500", "bkandroid.st.googleplay.gold.1000"};

	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		// end the app as the host does, so its session timer sends nothing once the server is gone
		if (app.activity != null) {
			if (app.context().isActivityVisible()) {
				app.controller.pause().stop();
			}
			app.controller.destroy();
		}
		InAppBillingService.PAID_FOR_TESTS = false;
		// purchases outlive the app on the store: consume what a test left owned
		InAppBillingService store = new InAppBillingService();
		for (InAppBillingService.Purchase p : store.queryProducts(java.util.Arrays.asList(PRODUCT_IDS)).values()) {
			if (p != null) {
				store.consume(p);
			}
		}
		server.stop();
	}

	// ---- Q. Store, billing & offerwall

	/** Logs in as "Robo" and opens the gold shop from the profile's gold row. */
	private void openShop() {
		app.startAndCreatePlayer("Robo");
		app.click("Profile");
		clickRow("Gold");
		assertTrue(app.current() instanceof BillingController);
		assertTrue("no products in " + app.texts(), app.waitForText("100 Gold"));
	}

	@Test
	public void openGoldShop() {
		openShop();
		List<String> rows = rows();
		assertEquals("500", rows.get(rows.indexOf("Gold") - 1));
		assertTrue(rows.contains("Free gold"));
	}

	@Test
	public void loadShopProducts() {
		openShop();
		List<String> rows = rows();
		int i = rows.indexOf("100 Gold");
		assertEquals(List.of("0.99 $", "100 Gold", "3.99 $", "500 Gold", "6.99 $", "1000 Gold"), rows.subList(i - 1, i + 5));
	}

	@Test
	public void buyGoldPackage() {
		openShop();
		InAppBillingService.PAID_FOR_TESTS = true;
		clickRow("500 Gold");
		assertEquals("Do you want to buy 500 Gold for 3.99 $?", dialogText().split("\\|")[1]);
		app.click("Yes");
		assertTrue(app.waitFor(() -> app.dialog() != null && app.texts().contains("The gold was bought successfully.")));
		assertEquals(1000, StoreWorld.gold(server, "Robo"));
		app.click("OK");
		assertTrue("gold row not updated: " + rows(), app.waitFor(() -> rows().contains("1000") && rows().indexOf("Gold") == rows().indexOf("1000") + 1));
	}

	/** The store stand-in answers unpaid: the purchase ends without a dialog, nothing is credited, nothing stays pending. */
	@Test
	public void unpaidPurchaseCreditsNothing() {
		openShop();
		clickRow("100 Gold");
		app.click("Yes");
		settle();
		assertNull(app.dialog());
		assertEquals(500, StoreWorld.gold(server, "Robo"));
		assertTrue(new InAppBillingService().queryProducts(List.of(PRODUCT_IDS[0])).get(PRODUCT_IDS[0]) == null);
	}

	@Test
	public void freeGoldOfferwall() {
		openShop();
		clickRow("Free gold");
		Intent offerwall = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(OfferWallActivity.class.getName(), offerwall.getComponent().getClassName());
		java.util.Map<?, ?> params = (java.util.Map<?, ?>) offerwall.getSerializableExtra("EXTRA_KEYS_VALUES_MAP");
		assertEquals("1", params.get("pub0"));
		assertEquals("US", params.get("pub1"));
	}

	/** The SponsorPay stand-in reports no videos, so the shop offers none (a video row needs an available video). */
	@Test
	public void noVideoRowWithoutVideos() {
		openShop();
		settle();
		assertFalse(rows().contains("Watch videos"));
	}

	@Test
	public void notEnoughGoldPrompt() {
		app.startAndCreatePlayer("Robo");
		StoreWorld.setGold(server, "Robo", 3);
		app.context().session.fireSessionUpdate();
		assertTrue(app.waitFor(() -> app.context().session.player.getGold() == 3));
		clickId(R.id.button_left);
		clickRow("Fence");
		settle();
		// the Fence raises the banner (a buff for gold)
		rightAction("24:00:00");
		app.click("OK");
		assertTrue(app.waitFor(() -> app.texts().contains("Not enough gold")));
		assertTrue(dialogText(), dialogText().contains("You need 20 gold but have only 3."));
		settle();
		app.click("OK");
		assertTrue(app.waitFor(() -> app.current() instanceof BillingController));
	}

	// ---- R. Notifications

	@Test
	public void pushRegistrationAfterLogin() {
		app.startAndCreatePlayer("Robo");
		String regId = GCMRegistrar.getRegistrationId(app.context());
		assertTrue(regId, regId.startsWith("gcm-"));
		assertEquals(regId, StoreWorld.deviceToken(server, "Robo"));
		assertEquals(3, StoreWorld.notificationBitmap(server, "Robo"));
	}

	@Test
	public void registrationCallbackReachesManager() {
		app.startAndCreatePlayer("Robo");
		assertEquals(GCMRegistrar.getRegistrationId(app.context()), app.context().getDevicePushRegistrationId());
		assertEquals(GCMRegistrar.getRegistrationId(app.context()), app.context().getServerPushRegistrationId());
	}

	@Test
	public void pushMessageWhileHidden() {
		app.startAndCreatePlayer("Robo");
		app.controller.pause().stop();
		push("type", "1", "worldName", "Wasteland");
		app.waitFor(() -> notification(1) != null);
		Notification n = notification(1);
		assertNotNull("no notification", n);
		assertEquals(List.of("New message", "Wasteland: You have a new message."), notificationTexts(n));
	}

	@Test
	public void attackPushWhileVisibleUpdatesSession() {
		app.startAndCreatePlayer("Robo");
		StoreWorld.setGold(server, "Robo", 42);
		push("type", "0", "worldName", "Wasteland", "habitatName", "Robo's castle");
		assertTrue(app.waitFor(() -> app.context().session.player.getGold() == 42));
		assertNull(notification(0));
	}

	/** Upgrades the HQ through its detail screen (an upgrade of 60 s). */
	private void upgradeHq() {
		clickId(R.id.button_left);
		clickRow("HQ");
		rightAction("Level 2");
		assertTrue(app.texts().toString(), app.waitFor(() -> !app.context().session.getSelectedHabitat().getUpgrades().isEmpty()));
	}

	@Test
	public void alarmForRunningUpgrade() {
		app.startAndCreatePlayer("Robo");
		upgradeHq();
		long complete = app.context().session.getSelectedHabitat().getUpgrades().get(0).getComplete().getTime();
		assertTrue("no building alarm", app.waitFor(() -> alarm("4") != null));
		ShadowAlarmManager.ScheduledAlarm alarm = alarm("4");
		assertEquals(complete + 10000, alarm.getTriggerAtMs(), 2000);
	}

	@Test
	public void localNotificationWhileHidden() {
		app.startAndCreatePlayer("Robo");
		upgradeHq();
		assertTrue(app.waitFor(() -> alarm("4") != null));
		app.controller.pause().stop();
		alarms().fireAlarm(alarm("4"));
		app.idle();
		Notification n = notification(4);
		assertNotNull("no notification", n);
		assertEquals(List.of("Building completed", "A building was completed in Wasteland."), notificationTexts(n));
	}

	@Test
	public void inactivityReminders() {
		app.startAndCreatePlayer("Robo");
		long stopped = System.currentTimeMillis();
		app.controller.pause().stop();
		ShadowAlarmManager.ScheduledAlarm first = alarm("10");
		assertEquals(stopped + 24 * 3600000L + 10000, first.getTriggerAtMs(), 5000);
		alarms().fireAlarm(first);
		app.idle();
		assertEquals(List.of(app.context().getString(R.string.bkclient), "Your castle misses you, my lord!"), notificationTexts(notification(10)));
		// the next reminder: 72 h after the last start
		assertEquals(stopped + 72 * 3600000L + 10000, alarm("10").getTriggerAtMs(), 5000);
	}

	@Test
	public void openAppFromSpecialMessageNotification() {
		app.startAndCreatePlayer("Robo");
		app.controller.pause().stop();
		push("type", "2", "messageTitle", "Big offer", "message", "All gold packages cost less today.");
		assertTrue(app.waitFor(() -> notification(2) != null));
		// a newer notification leaves the older one its own target
		push("type", "1", "worldName", "Wasteland");
		assertTrue(app.waitFor(() -> notification(1) != null));
		tap(notification(2));
		assertTrue(app.waitFor(() -> app.dialog() != null));
		assertEquals("Big offer|All gold packages cost less today.|OK", dialogText());
	}

	// ---- S. Tutorial

	/** A new player (a new castle has 13 points, up to 20 get the legacy tutorial): the tutorial shows on the first login, beneath the world's events. */
	private void newPlayerWithFewPoints() {
		createPlayer("Robo");
		app.joinEvents();
		assertTrue("no tutorial", app.waitFor(() -> app.dialog() instanceof BkLegacyTutorialDialog));
	}

	/** The page the legacy tutorial dialog shows. */
	private String tutorialPage() {
		WebView web = app.dialog().findViewById(R.id.webview);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void legacyTutorial() {
		newPlayerWithFewPoints();
		assertTrue(tutorialPage().contains("Welcome, my lord!"));
		app.click("Continue");
		assertTrue(tutorialPage(), tutorialPage().contains("<h3>Buildings</h3>"));
		// the building step waits for the HQ upgrade: Continue closes it
		app.click("Continue");
		assertNull(app.dialog());
		settle();
		upgradeHq();
		assertTrue(app.waitFor(() -> app.dialog() instanceof BkLegacyTutorialDialog));
		assertTrue(tutorialPage(), tutorialPage().contains("<h3>Units</h3>"));
	}

	@Test
	public void resumeLegacyTutorial() {
		app.startAndCreatePlayer("Robo");
		app.click("Profile");
		settle();
		assertNull("a paused tutorial stays away", app.dialog());
		clickRow("Resume tutorial");
		assertTrue(app.waitFor(() -> app.dialog() instanceof BkLegacyTutorialDialog));
		assertTrue(tutorialPage().contains("Welcome, my lord!"));
	}

	// ---- S. Server-tracked tutorial: the stand-in's world "Badlands" runs it for its new players

	/** A new player in the tutorial world: the tutorial dialog shows the start question. */
	private void newPlayerInTutorialWorld() {
		app.startAndCreatePlayer("Robo", "Badlands");
		assertTrue(app.waitFor(() -> tutorialText().contains("Shall I show you around your new castle?")));
	}

	/** The latest showing tutorial dialog (a loading dialog may have come and gone after it), or null. */
	private BkTutorialDialog tutorialDialog() {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof BkTutorialDialog && shown.get(i).isShowing()) {
				return (BkTutorialDialog) shown.get(i);
			}
		}
		return null;
	}

	private String tutorialText() {
		return tutorialDialog() == null ? "" : ((TextView) tutorialDialog().findViewById(R.id.txt_content)).getText().toString();
	}

	/** Taps the tutorial dialog's button and waits for the text the dialog shows next. */
	private void tutorial(int button, String next) {
		tutorialDialog().findViewById(button).performClick();
		assertTrue(tutorialText(), app.waitFor(() -> tutorialText().contains(next)));
	}

	@Test
	public void serverTrackedTutorial() {
		newPlayerInTutorialWorld();
		assertEquals(java.util.List.of("tutorial.question"), StoreWorld.trackedEvents(server, "Robo"));
	}

	@Test
	public void advanceTutorial() {
		newPlayerInTutorialWorld();
		// OK skips the question (the server hands out the next event), Next advances within the event
		tutorial(R.id.button_next, "This is your castle.");
		tutorial(R.id.button_next, "The title bar shows the name of your castle.");
	}

	@Test
	public void abandonTutorial() {
		newPlayerInTutorialWorld();
		// abandoned, the step ends without success: its closing step, acknowledged, ends the tutorial
		tutorialDialog().findViewById(R.id.button_cancel).performClick();
		app.click("OK");
		assertTrue(tutorialText(), app.waitFor(() -> tutorialText().contains("Received reward")));
		tutorialDialog().findViewById(R.id.button_next).performClick();
		assertTrue(app.waitFor(() -> tutorialDialog() == null && StoreWorld.trackedEvents(server, "Robo").isEmpty()));
	}

	/** Through the start question and the general information to the registration step. */
	private void toRegistrationStep() {
		newPlayerInTutorialWorld();
		tutorial(R.id.button_next, "This is your castle.");
		tutorial(R.id.button_next, "The title bar");
		tutorial(R.id.button_next, "It also shows the resources");
		tutorial(R.id.button_next, "Use the tabs");
		tutorial(R.id.button_next, "Register with your email address");
	}

	/** An error confirmed with OK during the registration step leaves the step's buttons shown. */
	@Test
	public void registrationButtonsStayAfterError() {
		toRegistrationStep();
		StoreWorld.clientCommand(server, "Robo", "Internal error.");
		app.context().session.fireSessionUpdate();
		assertTrue(app.waitFor(() -> app.dialog() != tutorialDialog() && app.texts().contains("Error")));
		app.click("OK");
		settle();
		assertTrue(app.waitFor(() -> app.dialog() == tutorialDialog() && tutorialDialog().findViewById(R.id.button_registration_continue).isShown()));
	}

	/** Taps where the tutorial points (its touchable area over the highlighted view) until that leads on, as a user does. */
	private void tapHighlight(java.util.function.BooleanSupplier ledOn) {
		View touchable = tutorialDialog().findViewById(R.id.view_touchable);
		for (int i = 0; i < 10 && !ledOn.getAsBoolean(); i++) {
			if (touchable.getVisibility() == View.VISIBLE) {
				for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
					touchable.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
				}
			}
			settle();
		}
		assertTrue(tutorialText(), ledOn.getAsBoolean());
	}

	@Test
	public void registerInTutorial() {
		toRegistrationStep();
		tutorialDialog().findViewById(R.id.button_email).performClick();
		List<android.widget.EditText> fields = new ArrayList<>();
		assertTrue(app.waitFor(() -> !(fields(tutorialDialog().getWindow().getDecorView(), fields)).isEmpty()));
		for (int i = 0; i < 4; i++) {
			fields.get(i).setText(i < 2 ? "robo@example.com" : "secret");
		}
		View send = find(tutorialDialog().getWindow().getDecorView(), v -> v instanceof TextView && "Send registration".contentEquals(((TextView) v).getText()));
		while (!(send.getParent() instanceof ListView)) {
			send = (View) send.getParent();
		}
		ListView list = (ListView) send.getParent();
		list.performItemClick(send, list.getPositionForView(send), 0);
		assertTrue(app.texts().toString(), app.waitForText("Thank you for registering!"));
		app.click("OK");
		// the login is checked again: the registered account completes the step, whose reward is acknowledged
		assertTrue(tutorialText(), app.waitFor(() -> tutorialText().contains("Received reward")));
		tutorial(R.id.button_next, "Your castle deserves a name.");
	}

	@Test
	public void renameInTutorial() {
		toRegistrationStep();
		tutorial(R.id.button_registration_continue, "Your castle deserves a name.");
		tapHighlight(() -> tutorialText().contains("Tap the name of your castle."));
		tapHighlight(() -> app.dialog() instanceof com.dorrefen.bk.dialog.BkEditTextDialog);
		app.type(0, "Fortress");
		app.click("OK");
		// the renamed castle completes the step: its reward, then back to the castle, which acknowledges it
		assertTrue(tutorialText(), app.waitFor(() -> tutorialText().contains("Received reward")));
		tutorial(R.id.button_next, "Your castle has a new name now.");
		tapHighlight(() -> tutorialText().contains("Your stores must grow as well."));
		assertTrue(app.texts().contains("Fortress"));
	}

	private static List<android.widget.EditText> fields(View v, List<android.widget.EditText> out) {
		if (v.isShown() && v instanceof android.widget.EditText) {
			out.add((android.widget.EditText) v);
		} else if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	// ---- T. Artifacts (this game defines no artifacts: AbstractStContext maps none, the stand-in sends none)

	private void openArtifacts() {
		app.startAndCreatePlayer("Robo");
		app.click("Profile");
		row("Artifacts").findViewById(R.id.right_icon).performClick();
		assertTrue(app.waitFor(() -> app.dialog() instanceof InfoDialog));
		assertTrue(((String) shadowOf((WebView) app.dialog().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data).contains("artifact"));
		app.dialog().dismiss();
		clickRow("Artifacts");
		assertTrue(app.waitFor(() -> app.current() instanceof ArtifactController));
	}

	@Test
	public void arrangeArtifacts() {
		openArtifacts();
		assertTrue(app.texts().contains("Place artifacts in the slots of the pattern to get their bonuses."));
		clickId(R.id.button_right);
		assertTrue(app.waitFor(() -> app.current() instanceof ProfileController));
	}

	@Test
	public void slotInventory() {
		openArtifacts();
		clickId(R.id.cell_2_2);
		assertTrue(app.waitFor(() -> app.current() instanceof ArtifactInventarController));
		// no artifacts to place: only the slot's (empty) current row
		assertEquals(List.of("Selected artifact", "Empty slot"), rows());
		settle();
		app.activity.onBackPressed();
		assertTrue(app.waitFor(() -> app.current() instanceof ArtifactController));
	}

	// ---- U. Events

	private static final String FEST = "world.scrapfest";

	/** A new player logs in: the world's events show (over the tutorial), the festival (the closest deadline) first. */
	private void festivalShown() {
		createPlayer("Robo");
		assertTrue("no event", app.waitFor(() -> app.dialog() instanceof BkEventDialog));
	}

	@Test
	public void eventPopup() {
		festivalShown();
		List<String> texts = List.of(dialogText().split("\\|"));
		assertTrue(texts.toString(), texts.containsAll(List.of("Event", "Scrap festival", "Bring scrap to the market.", "More", "Join", "Continue")));
	}

	@Test
	public void answerEvent() {
		festivalShown();
		app.click("More");
		Intent browser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8787/forum", browser.getDataString());
		assertTrue("a link does not close the event", app.dialog() instanceof BkEventDialog);
		app.click("Join");
		assertFalse(app.dialog() instanceof BkEventDialog && dialogText().contains("Scrap festival"));
	}

	@Test
	public void sendEventAnswers() {
		festivalShown();
		app.click("Join");
		// the answers go to the server in one batch once nothing is left to show
		app.joinEvents();
		assertEquals(List.of(FEST, "world.gasrush", "task.foundry"), StoreWorld.trackedEvents(server, "Robo"));
		settle();
		assertFalse("an answered event is not shown again", app.dialog() instanceof BkEventDialog);
	}

	@Test
	public void browseEvents() {
		app.startAndCreatePlayer("Robo");
		settle();
		app.click("Profile");
		clickRow("Events");
		assertTrue(app.waitFor(() -> app.current() instanceof EventListController));
		assertTrue(String.valueOf(rows()), app.waitFor(() -> rows().containsAll(List.of("Event", "Scrap festival", "Quest", "Foundry worker", "1/2 Metal Foundry level"))));
		clickRow("Scrap festival");
		assertTrue(app.waitFor(() -> app.dialog() instanceof BkEventDialog));
		assertTrue(dialogText().contains("Scrap festival"));
	}

	@Test
	public void loadEventTranslations() {
		festivalShown();
		assertTrue(app.context().session.localizationManager.isLocalizationLoaded());
		assertEquals("Scrap festival", app.context().session.localizationManager.getText(FEST + ".title").toString());
	}

	/** World events by closest deadline: the festival (24 h left) before the gas rush (72 h left, listed first by the world). */
	@Test
	public void closestWorldEventFirst() {
		festivalShown();
		assertTrue(dialogText(), dialogText().contains("Scrap festival"));
		app.click("Continue");
		assertTrue(app.waitFor(() -> app.dialog() instanceof BkEventDialog && dialogText().contains("Gas rush")));
	}

	/** The quest completes once the player's Metal Foundry reaches level 2: its pop-up shows, and Continue acknowledges it. */
	@Test
	public void questCompletedByBuilding() {
		app.startAndCreatePlayer("Robo");
		clickId(R.id.button_left);
		rightAction("Metal Foundry");
		assertTrue(app.waitForText("Running building upgrades"));
		// speeded up, then finished at once with gold
		for (int i = 0; i < 2; i++) {
			settle();
			rightAction(app.texts().stream().filter(t -> t.startsWith("Level 2, done in")).findFirst().get());
			app.click("OK");
		}
		assertTrue(app.waitFor(() -> app.dialog() instanceof BkEventDialog));
		assertTrue(dialogText(), dialogText().startsWith("Congratulation|Foundry worker"));
		app.click("Continue");
		assertTrue(app.waitFor(() -> !StoreWorld.trackedEvents(server, "Robo").contains("task.foundry")));
	}

	/** An event that ended before the answer arrived: the server refuses it, the player is told, and it is not shown again. */
	@Test
	public void refusedEventIsBlackListed() {
		festivalShown();
		StoreWorld.removeEvent(server, FEST);
		app.click("Join");
		for (String next : List.of("Gas rush", "Foundry worker")) {
			assertTrue(app.waitFor(() -> app.dialog() instanceof BkEventDialog && dialogText().contains(next)));
			app.click("Continue");
		}
		assertTrue(app.waitFor(() -> app.dialog() != null && dialogText().contains("The following event(s) could not be accepted: (Scrap festival)")));
		app.click("OK");
		settle();
		assertFalse(app.dialog() instanceof BkEventDialog);
	}

	// ---- rules of Q and R

	/** A purchase still owned for another player is not verified here: its row waits, and a tap names the owner. */
	@Test
	public void pendingPurchaseOfAnotherPlayerIsNotCredited() {
		InAppBillingService.PAID_FOR_TESTS = true;
		new InAppBillingService().purchase(PRODUCT_IDS[0], "{\"playerId\":77,\"playerName\":\"Other\",\"worldId\":2,\"worldName\":\"Oasis\"}");
		InAppBillingService.PAID_FOR_TESTS = false;
		createPlayer("Robo");
		assertTrue(app.waitFor(() -> app.dialog() != null));
		assertTrue(dialogText(), dialogText().contains("It belongs to world Oasis, player Other: 100 Gold."));
		app.click("OK");
		app.skipIntroduction();
		app.click("Profile");
		clickRow("Gold");
		assertTrue(app.waitForText("100 Gold"));
		clickRow("100 Gold");
		// a loading dialog shows first
		assertTrue(app.waitFor(() -> String.valueOf(dialogText()).contains("It belongs to world Oasis, player Other. Please")));
		assertEquals(500, StoreWorld.gold(server, "Robo"));
	}

	/** One alarm per type, at the earliest of its events: the first of two queued upgrades. */
	@Test
	public void buildingAlarmAtEarliestUpgrade() {
		app.startAndCreatePlayer("Robo");
		upgradeHq();
		settle();
		app.activity.onBackPressed();
		settle();
		clickRow("Metal Foundry");
		rightAction("Level 2");
		assertTrue(app.waitFor(() -> app.context().session.getSelectedHabitat().getUpgrades().size() == 2));
		long first = Long.MAX_VALUE;
		long last = 0;
		for (com.dorrefen.bk.model.habitat.BuildingUpgrade u : app.context().session.getSelectedHabitat().getUpgrades()) {
			first = Math.min(first, u.getComplete().getTime());
			last = Math.max(last, u.getComplete().getTime());
		}
		assertTrue(last > first + 5000);
		long expected = first + 10000;
		assertTrue(app.waitFor(() -> alarm("4") != null && Math.abs(alarm("4").getTriggerAtMs() - expected) < 2000));
	}

	/** Coming back to the app stops the reminder chain: the pending reminder shows nothing and schedules no next one. */
	@Test
	public void returningCancelsReminder() {
		app.startAndCreatePlayer("Robo");
		app.controller.pause().stop();
		ShadowAlarmManager.ScheduledAlarm reminder = alarm("10");
		app.controller.start().resume();
		app.idle();
		alarms().fireAlarm(reminder);
		app.idle();
		assertNull(notification(10));
		assertNull(alarm("10"));
	}

	/** While the app is visible a message push shows no notification (only attacks act, by updating). */
	@Test
	public void messagePushWhileVisibleShowsNothing() {
		app.startAndCreatePlayer("Robo");
		push("type", "1", "worldName", "Wasteland");
		settle();
		assertNull(notification(1));
	}

	// ---- helpers

	/** First start on a new device, as AppDriver.startAndCreatePlayer, up to the castle tab, whatever dialog shows on it. */
	private void createPlayer(String nick) {
		app.start();
		assertTrue(app.waitForText("another device"));
		app.click("No");
		app.waitFor(() -> !app.edits().isEmpty());
		app.type(0, nick);
		app.submit(0);
		assertTrue(app.waitFor(() -> app.current() instanceof HabitatAndCanvasController));
	}

	/** Lets the screen transitions (and input lock) run out. */
	private void settle() {
		int[] n = {0};
		app.waitFor(() -> ++n[0] > 30);
	}

	/** Delivers a GCM push message to the app the way GCM does: a RECEIVE broadcast with string extras. */
	private void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.context().getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.context().sendBroadcast(intent);
		app.idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.context().getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm of this local notification type, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(String type) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (type.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("type"))) {
				return a;
			}
		}
		return null;
	}

	/** The user taps the notification: the running (singleTask) activity gets its intent and comes to the front. */
	private void tap(Notification n) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		app.controller.newIntent(intent).start().resume();
		app.idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The texts of a notification's own layout. */
	private List<String> notificationTexts(Notification n) {
		List<String> out = new ArrayList<>();
		collectTexts(n.contentView.apply(app.context(), new FrameLayout(app.context())), out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private String dialogText() {
		if (app.dialog() == null) {
			return null;
		}
		List<String> out = new ArrayList<>();
		collectTexts(app.dialog().getWindow().getDecorView(), out);
		return String.join("|", out);
	}

	private void clickId(int id) {
		View v = find(app.top(), x -> x.getId() == id);
		assertNotNull("no view " + id, v);
		v.performClick();
		app.idle();
	}

	/** The shown list's texts (rows of the current screen's list), in order. */
	private List<String> rows() {
		List<String> out = new ArrayList<>();
		View list = find(app.current().getView(), v -> v instanceof ListView);
		if (list != null) {
			collectTexts(list, out);
		}
		return out;
	}

	/** The list row (of the topmost window) that shows this text. */
	private View row(String text) {
		View label = find(app.top(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && inList(v));
		assertNotNull("no row " + text + " in " + app.texts(), label);
		View row = label;
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps the button at the right end of the list row that shows this text. */
	private void rightAction(String text) {
		row(text).findViewById(R.id.right_action).performClick();
		app.idle();
	}

	/** Taps the list row of the topmost window that shows this text. */
	private void clickRow(String text) {
		View row = row(text);
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		app.idle();
	}

	private static boolean inList(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ListView) {
				return true;
			}
		}
		return false;
	}
}
