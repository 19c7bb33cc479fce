/*
 * Drives the app's alliance screens under Robolectric against a local GameServer. Each test seeds
 * the world through AllianceWorld, ProfileWorld or OtherDevice, and pulls the change into the app
 * with update. It then acts through the helpers at the bottom and checks both the screen texts and
 * the server's state. The helpers find views by their shown text, trying dialogs before the
 * current screen before the rest of the window, and tap list rows through their ListView. Most UI
 * helpers end in settle, so the next lookup sees a screen that is neither locked nor loading.
 */
package com.dorrefen.scarytribes.googleplay;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.controller.HabitatReservationDetailController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;
import gameserver.AllianceWorld;
import gameserver.GameServer;
import gameserver.ProfileWorld;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The alliance jobs run as a user runs them against the stand-in game server, then the rules they rest on.
 * "Robo" is the player on the device; the stand-in world also holds Rustbeard ("Wasteland Raiders") and
 * Scrapqueen ("Dust Devils"). A tall screen keeps every row of the longer lists on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AllianceJobsTest {
	/**
	 * Iron Wolves is founded by Robo through ownAlliance; the other two names already exist on the
	 * server with their own members.
	 */
	private static final String WOLVES = "Iron Wolves", RAIDERS = "Wasteland Raiders", DEVILS = "Dust Devils";

	/**
	 * A fresh server is started for each test and stopped in tearDown, so no world state carries
	 * from one test to the next.
	 */
	private GameServer server;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The URL is built from the port the server reports, so the driver reaches whichever port
		// it bound.
		server = GameServer.start(0);
		app = new AppDriver().useServer("http://127.0.0.1:" + server.getPort() + "/");
		// Robo is created as the device's player before every test; tests that need an alliance
		// set it up themselves.
		app.startAndCreatePlayer("Robo");
	}

	@After
	public void tearDown() {
		// the app's one-second ticker outlives the test: without receivers it asks no stopped server for updates
		AppDriver.context().timer.clearReceivers();
		server.stop();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void ownAllianceOverview() {
		AllianceWorld.join(server, RAIDERS, "Robo", 0);
		AllianceWorld.invite(server, DEVILS, "Robo");
		// A server-side change reaches the app only on a session update, so the test waits for it
		// before tapping anything.
		update(() -> AppDriver.context().session.player.hasAlliance());
		tap("Alliance");
		see(RAIDERS, "Profile", "Members", "2", "Points", "Rank", "Forum", "Reports", "Castle reservations", "Clashes",
				"Diplomacy", "Invitations", "Leave alliance", "Invitations to other alliances", DEVILS);
		assertFalse("a member without the right may not disband", app.texts().contains("Disband alliance"));
	}

	@Test
	public void createAlliance() {
		tap("Alliance");
		see("Form a new alliance");
		assertFalse("a player in no alliance is no alliance member", AppDriver.logged("MobileAppTracker", "measureAction Alliance Member"));
		// Submitting with the name field empty only shows a prompt, and the server still has no
		// alliance for Robo.
		app.submit(0);
		see("Please enter alliance name");
		tap("OK");
		assertNull(AllianceWorld.allianceOf(server, "Robo"));
		app.type(0, "Iron Wolves");
		app.submit(0);
		see(WOLVES, "Disband alliance", "Leave alliance");
		assertEquals(WOLVES, AllianceWorld.allianceOf(server, "Robo"));
		assertEquals(-1, AllianceWorld.permissionOf(server, "Robo"));
		// The tracker call can come after the screen shows, so it is polled instead of checked
		// once.
		assertTrue(app.waitFor(() -> AppDriver.logged("MobileAppTracker", "measureAction Alliance Member")));
	}

	@Test
	public void allianceProfile() {
		AllianceWorld.join(server, RAIDERS, "Robo", 0);
		update(() -> AppDriver.context().session.player.hasAlliance());
		tap("Alliance");
		tap("Profile");
		// The average is points over members: 26 over 2 gives 13.
		see(RAIDERS, "Points", "26", "Average points", "13", "Rank", "Members", "2", "Raiders of the dry lands.", "Copy alliance link");
		for (String row : new String[]{"Nickname", "Edit description", "Diplomacy relationship"}) {
			assertFalse(row + " needs a right", app.texts().contains(row));
		}
	}

	@Test
	public void renameAlliance() {
		ownAlliance();
		tap("Profile");
		see("Nickname");
		app.type(0, "Iron Hounds");
		app.submit(0);
		// The rename is checked on the server first; the overview shows the new name once the test
		// goes back to it.
		await(() -> AllianceWorld.exists(server, "Iron Hounds"), "renamed on the server");
		back();
		see("Iron Hounds");
	}

	@Test
	public void editDescription() {
		ownAlliance();
		tap("Profile");
		tap("Edit description");
		see("Description (0/500)");
		// The text goes into the last edit field on screen, the one under the Description counter,
		// not field 0, which renameAlliance uses for the name.
		app.type(app.edits().size() - 1, "We bite.");
		clickId(R.id.button_right);
		see("We bite.");
		assertEquals("We bite.", AllianceWorld.description(server, WOLVES));
	}

	@Test
	public void copyDescription() {
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		// A long press on the description row puts its text on the clipboard, here on another
		// alliance's profile that Robo has not joined.
		longClick("We come with the wind.");
		assertEquals("We come with the wind.", clipboard());
	}

	@Test
	public void copyAllianceLink() {
		ownAlliance();
		tap("Profile");
		tap("Copy alliance link");
		// The expected link is built from the id the server gave the new alliance, so it does not
		// depend on id order.
		assertEquals("scarytribes://alliance?" + AllianceWorld.allianceId(server, WOLVES) + "&1", clipboard());
		assertEquals("Copy alliance link", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showAllianceOnMap() {
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		tap(DEVILS);
		// Tapping the alliance's name on its profile opens the map with that alliance selected in
		// the session's political map store.
		await(() -> app.current() instanceof MapController, "map shown");
		assertEquals(AllianceWorld.allianceId(server, DEVILS), session().politicalMapStore.selectedAlliance);
	}

	@Test
	public void members() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Brute", 0);
		// Only Brute takes a castle, so his points differ from the others; the default order is
		// expected to put him first.
		AllianceWorld.takeFreeCastle(server, "Brute");
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 8);
		update(() -> session().player.getPrivateAlliance().getMemberCount() == 3);
		tap("Members");
		see("Send mass mail", "Brute", "26 Points");
		assertEquals("Brute", memberOrder().get(0));
		tap("Nickname");
		assertEquals(Arrays.asList("Ashwalker", "Brute", "Robo"), memberOrder());
		tap("Permission");
		// Sorting by permission puts the founder Robo first, then Ashwalker, added with 8, before
		// Brute, added with 0.
		assertEquals(Arrays.asList("Robo", "Ashwalker", "Brute"), memberOrder());
		tap("Brute");
		await(() -> app.current() instanceof PlayerProfileController, "member's profile");
		see("Brute", "Dismiss member");
	}

	@Test
	public void massMail() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		update(() -> session().player.getPrivateAlliance().getMemberCount() == 2);
		tap("Members");
		tap("Send mass mail");
		see("Select members", "Write message", "Deselect all members");
		tap("Deselect all members");
		// With nobody selected, writing is refused with a prompt.
		tap("Write message");
		see("Please select at least one member");
		tap("OK");
		tap("Select all members");
		tap("Write message");
		// Selecting all fills the recipient field with every member, comma separated in member
		// order.
		see("New message", "Robo,Ashwalker");
		// Field 1 is the body and field 0 the topic; filling only the body first checks that a
		// missing topic is refused and nothing reaches the server.
		app.type(1, "Tomorrow we ride.");
		clickId(R.id.button_right);
		see("Please enter topic and content");
		tap("OK");
		assertNull(AllianceWorld.discussionMembers(server, "Orders"));
		app.type(0, "Orders");
		clickId(R.id.button_right);
		await(() -> AllianceWorld.discussionMembers(server, "Orders") != null, "mail sent");
		assertEquals(Arrays.asList("Robo", "Ashwalker"), AllianceWorld.discussionMembers(server, "Orders"));
	}

	@Test
	public void acceptInvitation() {
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		tap("Accept invitation");
		// From no alliance the confirmation reads Accept invitation;
		// rules_acceptingWhileInAllianceChangesAlliance checks the Change alliance wording.
		see("Accept invitation", "Cancel", "OK");
		tap("OK");
		await(() -> DEVILS.equals(AllianceWorld.allianceOf(server, "Robo")), "joined");
		tap("Alliance");
		see(DEVILS, "Leave alliance");
	}

	@Test
	public void declineInvitation() {
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		tap("Decline invitation");
		await(() -> AllianceWorld.invitationsOf(server, "Robo").isEmpty(), "declined");
		assertNull(AllianceWorld.allianceOf(server, "Robo"));
		back();
		// Once the last invitation is declined, the overview drops the whole invitations section.
		assertFalse(app.texts().contains("Invitations to other alliances"));
	}

	@Test
	public void declineSeveralInvitations() {
		AllianceWorld.invite(server, DEVILS, "Robo");
		AllianceWorld.invite(server, RAIDERS, "Robo");
		update(() -> session().player.getAllianceInvitationArray().size() == 2);
		tap("Alliance");
		see(DEVILS, RAIDERS);
		// The right title button switches the list into selection mode, with a checkbox on each
		// invitation row.
		clickId(R.id.button_right);
		row(DEVILS).findViewById(R.id.right_checkbox).performClick();
		row(RAIDERS).findViewById(R.id.right_checkbox).performClick();
		// Idling lets the delete button relabel with the selection count, 2 here, before it is
		// looked up by that text.
		app.idle();
		tap("2 Delete");
		await(() -> AllianceWorld.invitationsOf(server, "Robo").isEmpty(), "both declined");
		// The list refreshes only after the server change, so the screen settles before the row is
		// checked as gone.
		settle();
		assertFalse(app.texts().contains(DEVILS));
	}

	@Test
	public void leaveAlliance() {
		AllianceWorld.join(server, RAIDERS, "Robo", 0);
		update(() -> session().player.hasAlliance());
		tap("Alliance");
		tap("Leave alliance");
		see("Leave alliance", "Cancel", "OK");
		tap("OK");
		see("Form a new alliance");
		assertNull(AllianceWorld.allianceOf(server, "Robo"));
		// Leaving keeps the alliance alive for its other member; disbanding, below, removes it for
		// everyone.
		assertTrue(AllianceWorld.exists(server, RAIDERS));
	}

	@Test
	public void disbandAlliance() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		tap("Disband alliance");
		tap("OK");
		see("Form a new alliance");
		assertFalse(AllianceWorld.exists(server, WOLVES));
		// Disbanding also drops Ashwalker, who joined only on the server without an update
		// reaching the app.
		assertNull(AllianceWorld.allianceOf(server, "Ashwalker"));
	}

	@Test
	public void invitePlayer() {
		ownAlliance();
		openRustbeard();
		tap("Send invitation");
		await(() -> AllianceWorld.invitationsOf(server, "Rustbeard").contains(WOLVES), "invited");
		// The profile's button switches from Send to Revoke once the server holds the invitation.
		see("Revoke invitation");
	}

	@Test
	public void revokeInvitation() {
		ownAlliance();
		AllianceWorld.invite(server, WOLVES, "Rustbeard");
		openRustbeard();
		tap("Revoke invitation");
		await(() -> AllianceWorld.invitationsOf(server, "Rustbeard").isEmpty(), "revoked");
		see("Send invitation");
	}

	@Test
	public void sentInvitations() {
		ownAlliance();
		AllianceWorld.invite(server, WOLVES, "Rustbeard");
		AllianceWorld.invite(server, WOLVES, "Scrapqueen");
		update(() -> session().player.getPrivateAlliance().getInvitations().size() == 2);
		// The overview's Invitations row shows the number of sent invitations beside it.
		see("Invitations", "2");
		tap("Invitations");
		see("Rustbeard", "Scrapqueen", "13 Points");
		tap("Scrapqueen");
		await(() -> app.current() instanceof PlayerProfileController, "profile");
		see("Scrapqueen", "Revoke invitation");
	}

	@Test
	public void dismissMember() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		update(() -> session().player.getPrivateAlliance().getMemberCount() == 2);
		tap("Members");
		tap("Ashwalker");
		tap("Dismiss member");
		// The confirmation names the member being dismissed.
		see("Do you really want to dismiss Ashwalker from the alliance?");
		tap("Yes");
		await(() -> AllianceWorld.allianceOf(server, "Ashwalker") == null, "dismissed");
	}

	@Test
	public void changePermissions() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		update(() -> session().player.getPrivateAlliance().getMemberCount() == 2);
		tap("Members");
		tap("Ashwalker");
		tap("Permission");
		see("Ashwalker", "Mass mail", "Invite player", "Disband alliance");
		row("Mass mail").findViewById(R.id.right_checkbox).performClick();
		row("Invite player").findViewById(R.id.right_checkbox).performClick();
		clickId(R.id.button_right);
		// Ashwalker started with 0; ticking the Mass mail and Invite player boxes stores 9 for
		// him.
		await(() -> AllianceWorld.permissionOf(server, "Ashwalker") == 9, "permission stored");
	}

	@Test
	public void diplomacy() {
		ownAlliance();
		AllianceWorld.relation(server, WOLVES, DEVILS, 2);
		AllianceWorld.relation(server, WOLVES, RAIDERS, -1);
		update(() -> session().player.getPrivateAlliance().getDiplomacies().size() == 2);
		tap("Diplomacy");
		see("Allies", DEVILS, "Enemy", RAIDERS);
		List<String> texts = app.texts();
		// see ignores order, so the section order is checked through the positions of the two
		// headers.
		assertTrue("allies before enemies", texts.indexOf("Allies") < texts.indexOf("Enemy"));
		tap(RAIDERS);
		see("Raiders of the dry lands.");
	}

	@Test
	public void changeRelation() {
		ownAlliance();
		tap("Rank");
		// The relation row sits on another alliance's profile, reached here through the ranking,
		// where Dust Devils are first.
		tap("1. " + DEVILS);
		tap("Diplomacy relationship");
		see("Enemy", "Neutral", "NAP", "Ally", "Vassal / liege lord");
		tap("Ally");
		// Choosing Ally stores relation 2, the same value the diplomacy test seeds for an ally.
		await(() -> AllianceWorld.relationOf(server, WOLVES, DEVILS) == 2, "relation stored");
		see("We come with the wind.");
	}

	@Test
	public void allianceReports() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		tap("Reports");
		// Ashwalker's joining on the server leaves an Invitation accepted report in the alliance's
		// list.
		see("Invitation accepted");
		tap("Invitation accepted");
		see("Alliance report", "From player", "Ashwalker");
		tap("Ashwalker");
		await(() -> app.current() instanceof PlayerProfileController, "reporting player's profile");
	}

	@Test
	public void clashes() throws Exception {
		ownAlliance();
		// a member's castle is besieged by another player's attack, and the member calls for help on his device
		OtherDevice ashwalker = new OtherDevice(server, 1, "Ashwalker");
		AllianceWorld.join(server, WOLVES, "Ashwalker", 0);
		// The attack is awaited before the help call is posted, so the call refers to a castle
		// already under attack.
		OtherDevice.await(new OtherDevice(server, 1, "Raider").attack(ashwalker.castle));
		ashwalker.post("AllianceAction/postBattleClash", "habitatID", String.valueOf(ashwalker.castle));
		update(() -> session().player.getPrivateAlliance().getPostHabitats().size() == 1);
		tap("Clashes");
		see("Attack", "Defense");
		// The clashes open on the Attack side; the member's castle appears only under Defense.
		assertFalse(app.texts().contains("Ashwalker's castle"));
		tap("Defense");
		see("Ongoing battles", "Ashwalker's castle");
		tap("Ashwalker's castle");
		await(() -> app.current() instanceof MapController, "map at the castle");
	}

	@Test
	public void rankings() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		AllianceWorld.takeFreeCastle(server, "Ashwalker");
		tap("Rank");
		// By points Iron Wolves lead with 39 from two members, shown as 19 average because 19.5
		// loses its fraction.
		see("1. " + WOLVES, "39 Points (19 average)", "2. " + DEVILS, "3. " + RAIDERS);
		tap("Average points");
		// By average Dust Devils come first, so their average is above 19.
		see("1. " + DEVILS, "2. " + WOLVES, "19 average (39 Points)", "3. " + RAIDERS);
		tap("3. " + RAIDERS);
		see("Raiders of the dry lands.");
	}

	@Test
	public void rankings_earlierRanksListEachAllianceOnce() {
		// Sixty more clans push the ranking, so it opens around Iron Wolves rather than at rank 1.
		for (int n = 1; n <= 60; n++) {
			ProfileWorld.addPlayer(server, "Raider" + n, 2);
			AllianceWorld.found(server, "Raider" + n, "Clan " + n);
		}
		ownAlliance();
		tap("Rank");
		// find returns the last visible match in drawing order, and isShown also rules out a list
		// on a screen underneath.
		ListView list = (ListView) AppDriver.find(app.top(), v -> v instanceof ListView && v.isShown());
		// Collects only ranking entries, skipping headers and cell rows such as the one that loads
		// earlier ranks.
		Supplier<List<String>> names = () -> {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object o = ((SectionItem) list.getAdapter().getItem(i)).getObject();
				if (o instanceof BkServerAllianceRanking) {
					out.add(((BkServerAllianceRanking) o).name);
				}
			}
			return out;
		};
		await(() -> names.get().contains(WOLVES), "ranking around " + WOLVES);
		// Ranks 13 to 63 inclusive give 63 − 13 + 1 = 51 names.
		assertEquals("13 to 63 listed", 51, names.get().size());
		// the first cell row (subtype 0) loads the earlier ranks
		int earlier = 0;
		while (!((SectionItem) list.getAdapter().getItem(earlier)).isOfType(SectionCellView.class)) {
			earlier++;
		}
		assertEquals(0, ((SectionItem) list.getAdapter().getItem(earlier)).getSubType());
		// After scrolling to the top, child views line up with adapter positions, so child index
		// earlier is the row at position earlier.
		list.setSelection(0);
		await(() -> list.getFirstVisiblePosition() == 0, "top of the list");
		list.performItemClick(list.getChildAt(earlier), earlier, earlier);
		await(() -> names.get().size() > 51, "earlier ranks loaded");
		List<String> ranking = names.get();
		// A set of the names as large as the list proves that loading earlier ranks added no
		// alliance twice; on failure the message prints the whole ranking.
		assertEquals(ranking.toString(), new HashSet<>(ranking).size(), ranking.size());
	}

	@Test
	public void searchAlliance() {
		ownAlliance();
		tap("Rank");
		clickId(R.id.button_right);
		see("Search alliance");
		// Two letters are refused as too short; "dust" in lower case still finds Dust Devils, and
		// no row may mention Wasteland Raiders.
		app.type(0, "Du");
		app.submit(0);
		see("The search text you entered is too short");
		tap("OK");
		app.type(0, "dust");
		app.submit(0);
		see("1. " + DEVILS);
		assertFalse(app.texts().stream().anyMatch(t -> t.contains(RAIDERS)));
		tap("1. " + DEVILS);
		see("We come with the wind.");
	}

	@Test
	public void reservations() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		AllianceWorld.reserve(server, "Ashwalker", AllianceWorld.castleOf(server, "Rustbeard"));
		AllianceWorld.accept(server, AllianceWorld.reserve(server, "Robo", AllianceWorld.castleOf(server, "Scrapqueen")));
		update(() -> session().database.getHabitatReservations().size() == 2);
		// Before a sort tab is chosen, the list shows Robo's accepted reservation but not
		// Ashwalker's open request.
		see("Castle reservations", "1/1");
		tap("Castle reservations");
		see("Scrapqueen's castle", "There are 1 of 2 active reservations.");
		assertFalse(app.texts().contains("Rustbeard's castle"));
		tap("Date");
		see("Rustbeard's castle", "Ashwalker", "Scrapqueen's castle");
		tap("Player");
		see("Ashwalker", "Robo");
	}

	@Test
	public void reservationDetails() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		AllianceWorld.newMember(server, WOLVES, "Brute", 0);
		AllianceWorld.reserve(server, "Ashwalker", AllianceWorld.castleOf(server, "Rustbeard"));
		// Two members request the same castle, so the details name Ashwalker as requester and list
		// Brute under Already requested by.
		AllianceWorld.reserve(server, "Brute", AllianceWorld.castleOf(server, "Rustbeard"));
		update(() -> session().database.getHabitatReservations().size() == 2);
		openReservations();
		tap("Player");
		tap("Rustbeard's castle");
		await(() -> app.current() instanceof HabitatReservationDetailController, "details");
		see("Request", "Ashwalker", "Rustbeard's castle", "Rustbeard", RAIDERS, "Already requested by", "Brute", "Approve", "Reject");
	}

	@Test
	public void requestAndWithdrawReservation() {
		ownAlliance();
		openCastleOnMap(AllianceWorld.castleOf(server, "Scrapqueen"));
		tap("Reserve castle");
		// A fresh request is stored with state 0; accepting gives 1 and rejecting 2, as
		// acceptDeclineDeleteReservations checks.
		await(() -> AllianceWorld.reservationStates(server, "Robo").equals(Arrays.asList(0)), "requested");
		see("Withdraw request");
		tap("Withdraw request");
		see("Do you really want to delete this request?");
		tap("Yes");
		await(() -> AllianceWorld.reservationStates(server, "Robo").isEmpty(), "withdrawn");
		see("Reserve castle");
	}

	@Test
	public void rules_ownOlderRequestFoundBehindAcceptedReservation() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		int scrap = AllianceWorld.castleOf(server, "Scrapqueen");
		// Robo's request is backdated so it is older than Ashwalker's, which is then accepted; the
		// castle's screen must still find Robo's own request behind it.
		AllianceWorld.backdate(server, AllianceWorld.reserve(server, "Robo", scrap), 1);
		AllianceWorld.accept(server, AllianceWorld.reserve(server, "Ashwalker", scrap));
		update(() -> session().database.getHabitatReservations().size() == 2);
		openCastleOnMap(scrap);
		see("Withdraw request");
	}

	@Test
	public void acceptDeclineDeleteReservations() {
		ownAlliance();
		AllianceWorld.newMember(server, WOLVES, "Ashwalker", 0);
		int rust = AllianceWorld.castleOf(server, "Rustbeard"), scrap = AllianceWorld.castleOf(server, "Scrapqueen");
		AllianceWorld.reserve(server, "Ashwalker", rust);
		AllianceWorld.reserve(server, "Ashwalker", scrap);
		update(() -> session().database.getHabitatReservations().size() == 2);
		openReservations();
		tap("Date");
		row("Rustbeard's castle").findViewById(R.id.right_action).performClick();
		// The first state belongs to the Rustbeard request, accepted through the row's action
		// button, and the second to the Scrapqueen request.
		await(() -> AllianceWorld.reservationStates(server, "Ashwalker").equals(Arrays.asList(1, 0)), "accepted from the list");
		tap("Scrapqueen's castle");
		tap("Reject");
		await(() -> AllianceWorld.reservationStates(server, "Ashwalker").equals(Arrays.asList(1, 2)), "declined in the details");
		tap("Delete");
		see("Withdraw request", "Do you really want to delete this request?");
		tap("Yes");
		await(() -> AllianceWorld.reservationStates(server, "Ashwalker").equals(Arrays.asList(1)), "deleted in the details");
		// Deleting in the details closes them and returns to the list.
		await(() -> !(app.current() instanceof HabitatReservationDetailController), "details closed");
		longClick("Rustbeard's castle");
		// Declining the long-press prompt leaves the accepted reservation in place.
		tap("No");
		assertEquals(Arrays.asList(1), AllianceWorld.reservationStates(server, "Ashwalker"));
		clickId(R.id.button_right);
		row("Rustbeard's castle").findViewById(R.id.right_checkbox).performClick();
		// The delete button's label carries the number of checked rows.
		tap("Delete selection (1)");
		see("Do you really want to delete all requests and reservations?");
		tap("Yes");
		await(() -> AllianceWorld.reservationStates(server, "Ashwalker").isEmpty(), "deleted from the list");
	}

	@Test
	public void reservationRules() {
		ownAlliance();
		openReservations();
		// The second title button opens the alliance's reservation rules and sharing.
		clickId(R.id.button_right_second);
		see("Reservations per player", "2", "Reservation period", "5 days");
		// One tap on + and one on − move the defaults of 2 and 5 days to 3 and 4 days.
		tapInRow("Reservations per player", "+");
		tapInRow("Reservation period", "-");
		see("3", "4 days");
		clickId(R.id.button_right);
		// The server reports the rules as limit/days, here 3/4, and the list's counter takes the
		// new limit.
		await(() -> AllianceWorld.reservationRules(server, WOLVES).equals("3/4"), "rules stored");
		see("There are 0 of 3 active reservations.");
	}

	@Test
	public void shareReservations() {
		ownAlliance();
		AllianceWorld.relation(server, WOLVES, DEVILS, 2);
		update(() -> session().player.getPrivateAlliance().getDiplomacies().size() == 1);
		openReservations();
		clickId(R.id.button_right_second);
		tap("Share");
		// The Share list groups candidates by relation, with Dust Devils under Allies.
		see("Selection", "Allies", DEVILS);
		row(DEVILS).findViewById(R.id.right_checkbox).performClick();
		clickId(R.id.button_right);
		await(() -> AllianceWorld.sharings(server).equals(Arrays.asList(WOLVES + ">" + DEVILS)), "sharing requested");
		see("Own requests", DEVILS);
	}

	@Test
	public void acceptSharing() {
		ownAlliance();
		AllianceWorld.requestSharing(server, RAIDERS, WOLVES);
		update(() -> session().player.getPrivateAlliance().getAllianceSharingArray().size() == 1);
		openReservations();
		clickId(R.id.button_right_second);
		see("Requests", RAIDERS);
		tap(RAIDERS);
		see("Approve", "Reject");
		tap("Approve");
		// An approved sharing is listed by the server with a trailing +, which a pending request
		// lacks.
		await(() -> AllianceWorld.sharings(server).equals(Arrays.asList(RAIDERS + ">" + WOLVES + "+")), "sharing accepted");
		see("Reject sharing reservations");
	}

	@Test
	public void rejectWithdrawEndSharing() {
		ownAlliance();
		AllianceWorld.requestSharing(server, RAIDERS, WOLVES);
		AllianceWorld.requestSharing(server, WOLVES, DEVILS);
		update(() -> session().player.getPrivateAlliance().getAllianceSharingArray().size() == 2);
		openReservations();
		clickId(R.id.button_right_second);
		see("Requests", RAIDERS, "Own requests", DEVILS);
		tap(RAIDERS);
		// Rejecting the Raiders' request leaves only the own request to Dust Devils on the server.
		tap("Reject");
		await(() -> AllianceWorld.sharings(server).equals(Arrays.asList(WOLVES + ">" + DEVILS)), "request rejected");
		back();
		see("Own requests", DEVILS);
		tap(DEVILS);
		tap("Withdraw reservation");
		await(() -> AllianceWorld.sharings(server).isEmpty(), "own request withdrawn");
		back();
		// The list updates only after the server answers, so the test polls for the row to vanish.
		await(() -> !app.texts().contains(DEVILS), "no sharing left");
		AllianceWorld.requestSharing(server, DEVILS, WOLVES);
		update(() -> app.texts().contains(DEVILS));
		// A third request, now from Dust Devils, is rejected through the long-press prompt instead
		// of the details.
		longClick(DEVILS);
		see("Reject", "Do you really want to delete this request?");
		tap("OK");
		await(() -> AllianceWorld.sharings(server).isEmpty(), "request rejected by a long press");
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void rules_permissionBitsDecideRows() {
		// Robo joins with permission 8: the member list offers mass mail, but no other right-bound
		// row is shown, nor the reservation accept action or the rules button.
		AllianceWorld.join(server, RAIDERS, "Robo", 8);
		AllianceWorld.newMember(server, RAIDERS, "Ashwalker", 0);
		AllianceWorld.reserve(server, "Ashwalker", AllianceWorld.castleOf(server, "Scrapqueen"));
		update(() -> session().player.hasAlliance() && session().database.getHabitatReservations().size() == 1);
		tap("Alliance");
		see(RAIDERS, "Leave alliance");
		assertFalse(app.texts().contains("Disband alliance"));
		tap("Profile");
		see("Raiders of the dry lands.");
		assertFalse(app.texts().contains("Nickname"));
		assertFalse(app.texts().contains("Edit description"));
		back();
		tap("Members");
		see("Send mass mail", "Rustbeard");
		tap("Rustbeard");
		see("Send message");
		assertFalse(app.texts().contains("Permission"));
		assertFalse(app.texts().contains("Dismiss member"));
		back();
		back();
		openReservations();
		tap("Date");
		see("Scrapqueen's castle", "Ashwalker");
		assertFalse("accepting needs the diplomacy right", row("Scrapqueen's castle").findViewById(R.id.right_action).isShown());
		// find returns null when no visible view in the whole window has the rules button's id.
		assertNull("the rules need the diplomacy right", find(app.activity.getWindow().getDecorView(), v -> v.getId() == R.id.button_right_second));
	}

	@Test
	public void rules_duplicateAllianceNameIsRefused() {
		tap("Alliance");
		app.type(0, DEVILS);
		app.submit(0);
		// A name already taken shows an error dialog, and the form stays for another try.
		see("Error", "The alliance name already exists");
		tap("OK");
		assertNull(AllianceWorld.allianceOf(server, "Robo"));
		see("Form a new alliance");
	}

	@Test
	public void rules_acceptingWhileInAllianceChangesAlliance() {
		AllianceWorld.join(server, RAIDERS, "Robo", 0);
		update(() -> session().player.hasAlliance());
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		tap("Accept invitation");
		// When Robo is already in an alliance, the confirmation reads Change alliance instead of
		// Accept invitation.
		see("Change alliance", "Cancel", "OK");
		tap("OK");
		await(() -> DEVILS.equals(AllianceWorld.allianceOf(server, "Robo")), "changed");
		tap("Alliance");
		see(DEVILS, "Members", "2");
	}

	@Test
	public void rules_revokedInvitationCannotBeAccepted() {
		tap("Alliance");
		tapInvitedProfile(DEVILS);
		// The invitation is revoked on the server after the profile opened, so the app still
		// offers Accept and the server refuses it.
		AllianceWorld.revoke(server, DEVILS, "Robo");
		tap("Accept invitation");
		tap("OK");
		see("The player has never been invited to this alliance");
		assertNull(AllianceWorld.allianceOf(server, "Robo"));
	}

	@Test
	public void rules_reservationLimitCountsRequestsNotDeclined() {
		ownAlliance();
		// Two requests fill the default limit of 2 per player.
		AllianceWorld.reserve(server, "Robo", AllianceWorld.castleOf(server, "Rustbeard"));
		int declined = AllianceWorld.reserve(server, "Robo", AllianceWorld.castleOf(server, "Scrapqueen"));
		update(() -> session().database.getHabitatReservations().size() == 2);
		// The second castle is used because the first already carries one of Robo's requests.
		openCastleOnMap(AllianceWorld.castlesOf(server, "Scrapqueen").get(1));
		tap("Reserve castle");
		see("You have reached the number of reservations allowed per player.");
		tap("OK");
		assertEquals(2, AllianceWorld.reservationStates(server, "Robo").size());
		AllianceWorld.decline(server, declined);
		tap("Reserve castle");
		// After one request is declined, a third is allowed, so the states read request, declined,
		// request.
		await(() -> AllianceWorld.reservationStates(server, "Robo").equals(Arrays.asList(0, 2, 0)), "reserved once one is declined");
	}

	@Test
	public void rules_acceptedSharingShowsPartnersReservations() {
		ownAlliance();
		AllianceWorld.reserve(server, "Rustbeard", AllianceWorld.castleOf(server, "Scrapqueen"));
		AllianceWorld.requestSharing(server, RAIDERS, WOLVES);
		update(() -> session().player.getPrivateAlliance().getAllianceSharingArray().size() == 1);
		openReservations();
		tap("Date");
		// Rustbeard's request belongs to Wasteland Raiders, so Iron Wolves see it only while the
		// sharing is approved.
		assertFalse(app.texts().contains("Scrapqueen's castle"));
		clickId(R.id.button_right_second);
		tap(RAIDERS);
		tap("Approve");
		see("Reject sharing reservations");
		back();
		back();
		tap("Date");
		see("Scrapqueen's castle", "Rustbeard");
		clickId(R.id.button_right_second);
		tap(RAIDERS);
		tap("Reject sharing reservations");
		await(() -> AllianceWorld.sharings(server).isEmpty(), "sharing ended");
		back();
		back();
		// The partner's row disappears only on a later refresh, so the test polls for it.
		await(() -> !app.texts().contains("Scrapqueen's castle"), "partner's reservation hidden again");
	}

	@Test
	public void rules_withdrawingAcceptedReservationAsksForTheReservation() {
		ownAlliance();
		AllianceWorld.accept(server, AllianceWorld.reserve(server, "Robo", AllianceWorld.castleOf(server, "Scrapqueen")));
		update(() -> session().database.getHabitatReservations().size() == 1);
		openCastleOnMap(AllianceWorld.castleOf(server, "Scrapqueen"));
		// An accepted reservation offers Withdraw reservation, and its prompt asks about the
		// reservation rather than a request.
		see("Withdraw reservation");
		tap("Withdraw reservation");
		see("Do you really want to withdraw your reservation?");
		tap("Yes");
		await(() -> AllianceWorld.reservationStates(server, "Robo").isEmpty(), "withdrawn");
	}

	@Test
	public void rules_emptyDescriptionCopiesPlaceholder() {
		ownAlliance();
		tap("Profile");
		// An empty description is shown as No description, and the long press copies that
		// placeholder text.
		see("No description");
		longClick("No description");
		assertEquals("No description", clipboard());
	}

	// ------------------------------------------------------------------ helpers

	private static Session session() {
		return AppDriver.context().session;
	}

	/** Robo founds "Iron Wolves" and the alliance tab shows it. */
	private void ownAlliance() {
		AllianceWorld.found(server, "Robo", WOLVES);
		update(() -> session().player.hasAlliance());
		tap("Alliance");
		// The Disband alliance row confirms the app shows Robo's founder rights.
		see(WOLVES, "Disband alliance");
	}

	/** The session's next update (as the game's timers fire one) brings the world's changes; waits until it shows. */
	private void update(BooleanSupplier arrived) {
		// Firing the update directly avoids waiting on the app's timer; the condition tells when
		// its answer has been applied.
		session().fireSessionUpdate();
		await(arrived, "session update");
		settle();
	}

	/** Dust Devils invite Robo; the invitation's alliance profile from the overview. */
	private void tapInvitedProfile(String alliance) {
		// Whichever alliance is passed invites Robo on the server before the update, so each call
		// adds a new invitation.
		AllianceWorld.invite(server, alliance, "Robo");
		update(() -> session().player.getAllianceInvitationArray().size() > 0);
		see("Invitations to other alliances", alliance);
		tap(alliance);
		await(() -> app.current() instanceof AllianceProfileController, "profile");
		settle();
	}

	/** Rustbeard's profile: rankings, his alliance, its members. */
	private void openRustbeard() {
		tap("Rank");
		see("Ranking");
		// The ranking row is matched by pattern because its rank number depends on the world's
		// points; findFirst().get() fails the test if no such row is shown.
		tap(app.texts().stream().filter(t -> t.matches("\\d+\\. " + RAIDERS)).findFirst().get());
		tap("Members");
		tap("Rustbeard");
		await(() -> app.current() instanceof PlayerProfileController, "Rustbeard's profile");
		settle();
	}

	private void openReservations() {
		tap("Castle reservations");
		see("Date", "Player", "Own");
	}

	/** The map's action screen of the castle (what a tap on it on the map opens). */
	private void openCastleOnMap(int habitat) {
		tap("Map");
		await(() -> app.current() instanceof MapController, "map");
		((MapController) app.current()).onSelect(session().database.getHabitat(habitat));
		see("Copy castle link");
	}

	/** The nicks of the member rows, top to bottom. */
	private List<String> memberOrder() {
		// retainAll keeps the screen order of the copied texts and drops everything but the three
		// nicks; a nick shown twice stays twice.
		List<String> order = new ArrayList<>(app.texts());
		order.retainAll(Arrays.asList("Robo", "Brute", "Ashwalker"));
		return order;
	}

	private String clipboard() {
		// Reads the primary clip as text; callers use it only after an action that copies.
		return ((ClipboardManager) AppDriver.context().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private void await(BooleanSupplier condition, String what) {
		// The failure message carries every text on screen, which shows what appeared instead.
		assertTrue(what + ": " + app.texts(), app.waitFor(condition));
	}

	/** Waits until input is unlocked and nothing is loading. */
	private void settle() {
		// The wait's result is ignored, so settle never fails on its own; a timeout surfaces in
		// the next see or await.
		app.waitFor(() -> !app.activity.isInputLocked() && !app.texts().contains("Loading…"));
	}

	/** Waits until the screen shows all these texts. */
	private void see(String... texts) {
		// containsAll checks presence only, not order or count, so each listed text needs just one
		// matching view.
		await(() -> app.texts().containsAll(Arrays.asList(texts)), "expected " + Arrays.toString(texts));
		settle();
	}

	private void back() {
		// Settling on both sides keeps the press from landing while input is locked or while the
		// screen is still loading.
		settle();
		app.activity.onBackPressed();
		settle();
	}

	/** The last visible view (in drawing order) that matches: a modal screen's before the one below it. */
	private static View find(View v, Predicate<View> p) {
		// A view that is not visible prunes its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ViewGroup) {
			// Children are tried from the last one, which is drawn on top, and any match inside
			// them wins over the group itself.
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return p.test(v) ? v : null;
	}

	/** The view showing this text: in a dialog, else on the current screen, else anywhere (the tab bar). */
	private View findText(String text) {
		settle();
		// contentEquals compares the shown characters, so styled text matches a plain string.
		Predicate<View> shows = x -> x instanceof TextView && text.contentEquals(((TextView) x).getText());
		List<View> roots = new ArrayList<>(app.roots());
		// The current screen goes in at index 1, after the first root and before any dialogs, so
		// the reverse loop tries dialogs, then the screen, then the first root; app.roots() must
		// hold at least one root for this insert.
		roots.add(1, app.current().getView());
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), shows);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view shows " + text + " in " + app.texts());
	}

	private void clickId(int id) {
		settle();
		// Only the topmost root is searched, so a dialog's button is found ahead of one with the
		// same id underneath.
		View v = find(app.roots().get(app.roots().size() - 1), x -> x.getId() == id);
		assertNotNull("no view " + id, v);
		v.performClick();
		settle();
	}

	/** Taps the view showing this text: a list row through its list, else the nearest clickable view. */
	private void tap(String text) {
		View v = findText(text);
		// Climbs to the nearest clickable ancestor, but stops at a list row, whose clicks go
		// through the ListView, or at the window's root.
		while (!v.isClickable() && !(v.getParent() instanceof ListView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v.isClickable() || !(v.getParent() instanceof ListView)) {
			v.performClick();
		} else {
			// A list row is clicked through performItemClick with its adapter position and id,
			// which calls the list's item listener as a real tap does.
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	/** The list row showing this text. */
	private View row(String text) {
		View v = findText(text);
		// The text must sit inside a ListView row; the row is the ancestor whose parent is the
		// list.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the view with this text inside the row after the header with the given text (a slider's buttons). */
	private void tapInRow(String header, String text) {
		View headerRow = row(header);
		ListView list = (ListView) headerRow.getParent();
		// The row after the header is taken among the list's child views, so both must be on
		// screen, which the tall screen allows.
		View next = list.getChildAt(list.indexOfChild(headerRow) + 1);
		View v = find(next, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
		assertNotNull("no " + text + " after " + header, v);
		v.performClick();
		settle();
	}

	/** Long-presses the list row showing this text. */
	private void longClick(String text) {
		View v = row(text);
		ListView list = (ListView) v.getParent();
		int position = list.getPositionForView(v);
		// The long-press listener is called directly with the row's position and id, so the list
		// must have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
		settle();
	}
}
