/*
 * Keeps the client-side model objects built from server responses, indexed by id in SparseArrays
 * and HashMaps, and hands them out through the IDatabase getters. Each call to update first runs a
 * memory trim and then makes two passes over the response. The first pass creates or refreshes
 * model objects through onUpdate. The second pass calls updateRelationship on the stored objects
 * so they can look up each other through this database, which is why every object of a response
 * must be stored before any links are resolved. Memory pressure read from the device profile
 * drives onMemoryTrim and onLowMemory. These drop cached objects but keep the current player, its
 * own habitats, and the habitats, players and alliances that reservations reach, as recorded after
 * each update.
 */
package com.dorrefen.bk.model;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.Toast;

import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.map.data.PoliticalMapTile;
import com.dorrefen.bk.map.data.PoliticalMapTiles;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.map.data.Tiles;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceBattleClash;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReports;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.BkServerAllianceBattleClash;
import com.dorrefen.bk.model.server.BkServerAllianceClashTransit;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.model.server.BkServerAllianceSharing;
import com.dorrefen.bk.model.server.BkServerBuildingUpgrade;
import com.dorrefen.bk.model.server.BkServerData;
import com.dorrefen.bk.model.server.BkServerDiplomacy;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatBuff;
import com.dorrefen.bk.model.server.BkServerHabitatMission;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerKnowledgeOrder;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.BkServerPlayerArtifact;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.BkServerReservation;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerTransit;
import com.dorrefen.bk.model.server.BkServerUnitOrder;
import com.dorrefen.bk.model.server.map.BkServerTile;
import com.dorrefen.bk.util.BkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The database of the library. It keeps the client models mapped by their ids, so that all
 * objects of the same class can be iterated and each object can be found quickly.
 * <p>
 * 
 * This class is for internal use only.
 */
public class BkDatabase implements IDatabase {


	/**
	 * The levels are compared as plain numbers, so IMPORTANT (3) is the strongest:
	 * getDatabaseMemoryLevel maps a reading of 80 or more to it, 70 to 79 to CRITICAL, 60 to 69 to
	 * OK and anything lower to NONE.
	 */
	public static final int DATABASE_CLEANUP_LEVEL_NONE = 0;
	public static final int DATABASE_CLEANUP_LEVEL_OK = 1;
	public static final int DATABASE_CLEANUP_LEVEL_CRITICAL = 2;
	public static final int DATABASE_CLEANUP_LEVEL_IMPORTANT = 3;
	
	/**
	 * Logging tag.
	 */
	private static final String TAG = BkDatabase.class.toString();

	/**
	 * Cache of the map that is sortable by quadrant.
	 */
	private final Tiles mSortedMapCache;

	/**
	 * Player map.
	 */
	private final SparseArray<PublicPlayer> mPlayers;
	/**
	 * Map containing all habitats.
	 */
	private final SparseArray<PublicHabitat> mHabitats;
	/**
	 * Map containing all alliances.
	 */
	private final SparseArray<PublicAlliance> mAlliances;
	/**
	 * Map containing all building upgrades.
	 */
	private final Map<String, BuildingUpgrade> mBuildingUpgrades;
	/**
	 * Map containing all habitat units.
	 */
	private final Map<String, BkServerHabitatUnit> mHabitatUnit;
	/**
	 * Map containing all transits.
	 */
	private final Map<String, Transit> mTransits;
	/**
	 * Map containing all unit orders.
	 */
	private final Map<String, UnitOrder> mUnitOrder;
	/**
	 * Map containing all habitat missions.
	 */
	private final Map<String, HabitatMission> mHabitatMission;
	/**
	 * Map containing all habitat knowledge orders.
	 */
	private final Map<String, HabitatKnowledgeOrder> mHabitatKnowledge;
	/**
	 * Map containing all diplomacies.
	 */
	private final Map<String, Diplomacy> mDiplomacy;
	/**
	 * Map containing all tiles.
	 */
	private final Map<String, Tile> mMapTiles;
	/**
	 * Map containing all player artifacts.
	 */
	private final Map<String, PlayerArtifact> mPlayerArtifacts;
	/**
	 * Map containing all reports.
	 */
	private final SparseArray<Report> mReports;
	/**
	 * Map containing all habitat related reports.
	 */
	private final SparseArray<ReportHabitat> mReportHabitats;
	/**
	 * List containing all political map tiles.
	 */
	private final PoliticalMapTiles mPoliticalMapTiles;
	/**
	 * Map containing all habitat buffs.
	 */
	private final Map<String, HabitatBuff> mHabitatBuffs;
	/**
	 * Tracking event definitions.
	 */
	private final Map<String, TrackableEventDefinition> mTrackableEventMap;
	/**
	 * Tracking events.
	 */
	private final Map<String, TrackingEvent> mTrackingEventMap;
	/**
	 * Map containing all reservations.
	 */
	private final Map<Integer, HabitatReservation> mReservations;

	/**
	 * Alliance reports.
	 */
	private AllianceReports mAllianceReports;
	/**
	 * Forum threads.
	 */
	private Map<String, ForumThread> mForumThread;

	/**
	 * Forum thread entries keyed by their id; not final because removeForumThreadList,
	 * onMemoryTrim, onLowMemory and update replace the whole map with a new one instead of editing
	 * it in place.
	 */
	private Map<String, ForumThreadEntry> mForumThreadEntries;
	/**
	 * Player discussion.
	 */
	private final Map<String, Discussion> mDiscussions;

	/**
	 * Discussion entries keyed by id; onMemoryTrim keeps only the ids of entries reachable from
	 * the current player's discussions.
	 */
	private final Map<String, DiscussionEntry> mDiscussionEntries;

	/**
	 * System messages keyed by id; onMemoryTrim keeps only those also held in the current player's
	 * message list.
	 */
	private final Map<String, SystemMessage> mSystemMessages;

	/**
	 * Both flags start true in the constructor, are set true again by onLowMemory, and become
	 * false only through resetDisussionsCleanedUp and resetReportsCleanedUp; callers read them
	 * through discussionsCleanedUp() and reportsCleanedUp().
	 */
	private AtomicBoolean discussionsCleanedUp = new AtomicBoolean();
	private AtomicBoolean reportsCleanedUp = new AtomicBoolean();
	/**
	 * Stays -1 until the first update, which takes it from that response's selectedPlayer; no
	 * shown method changes it after that.
	 */
	private int ownPlayerId = -1;

	/**
	 * Clashes keyed by their integer id; both maps are cleared whenever a response carries either
	 * kind of clash data.
	 */
	private Map<Integer, AllianceBattleClash> mAllianceBattleClashes;
	private Map<Integer, AllianceTransitClash> mAllianceTransitClashes;
	/**
	 * Lazily built sorted copies of the clash maps; update sets them to null when new clash data
	 * arrives so the getters rebuild them.
	 */
	private List<AllianceBattleClash> mAllianceClashBattleList;
	private List<AllianceTransitClash> mAllianceClashTransitList;

	/**
	 * Sharing objects keyed by id; the map is cleared and refilled whenever a response carries an
	 * AllianceSharing array.
	 */
	private final Map<String, AllianceSharing> mAllianceSharing;

	// improved garbage collection properties
	Set<Integer> habitatIds = new HashSet<Integer>();
	/**
	 * Together with habitatIds above, these hold the ids reached from the stored reservations,
	 * rebuilt by generateNotDeletableObjects at the end of each update; the cleanup methods skip
	 * any habitat, player or alliance whose id is in them.
	 */
	Set<Integer> playerIds = new HashSet<Integer>();
	Set<Integer> allianceIds = new HashSet<Integer>();

	/**
	 * Last tutorial event seen by addTrackableEvent; popTutorial returns it once and clears it,
	 * and update resets it to null before reading a new TrackingEvent array for the own player.
	 */
	private TrackingEvent mTutorial;

	/**
	 * The context of this database.
	 */
	private final BkContext context;

	/**
	 * Creates a new database containing all maps for the client model.
	 * 
	 * @param pContext
	 *            The context of this database.
	 */
	public BkDatabase(final BkContext pContext) {
		// Every container starts empty, except mAllianceReports and the two clash lists, which
		// stay null until data for them arrives or a getter builds them.
		super();
		this.context = pContext;
		mPlayers = new SparseArray<PublicPlayer>();
		mHabitats = new SparseArray<PublicHabitat>();
		mAlliances = new SparseArray<PublicAlliance>();
		mBuildingUpgrades = new HashMap<String, BuildingUpgrade>();
		mHabitatUnit = new HashMap<String, BkServerHabitatUnit>();
		mTransits = new HashMap<String, Transit>();
		mUnitOrder = new HashMap<String, UnitOrder>();
		mHabitatMission = new HashMap<String, HabitatMission>();
		mHabitatKnowledge = new HashMap<String, HabitatKnowledgeOrder>();
		mDiplomacy = new HashMap<String, Diplomacy>();
		mMapTiles = new HashMap<String, Tile>();
		mSortedMapCache = new Tiles();
		mPlayerArtifacts = new HashMap<String, PlayerArtifact>();
		mReports = new SparseArray<Report>();
		mReportHabitats = new SparseArray<ReportHabitat>();
		mPoliticalMapTiles = new PoliticalMapTiles();
		mHabitatBuffs = new HashMap<String, HabitatBuff>();
		mTrackableEventMap = new HashMap<String, TrackableEventDefinition>();
		mTrackingEventMap = new HashMap<String, TrackingEvent>();
		mReservations = new HashMap<Integer, HabitatReservation>();
		mAllianceReports = null;
		mForumThread = new HashMap<String, ForumThread>();
		mForumThreadEntries = new HashMap<String, ForumThreadEntry>();
		mDiscussions = new HashMap<String, Discussion>();
		mDiscussionEntries = new HashMap<String, DiscussionEntry>();
		mSystemMessages = new HashMap<String, SystemMessage>();

		// Both cleanup flags start true, so before any reset a caller sees the same state as right
		// after onLowMemory.
		reportsCleanedUp.set(true);
		discussionsCleanedUp.set(true);

		mAllianceBattleClashes = new HashMap<Integer, AllianceBattleClash>();
		mAllianceTransitClashes = new HashMap<Integer, AllianceTransitClash>();

		mAllianceSharing = new HashMap<String, AllianceSharing>();
	}

	/**
	 * Adds a player to the database.
	 * 
	 * @param pPlayer
	 *            The player to add.
	 * @param ownPlayerId
	 *            The id of the own player.
	 * @return true if an object was updated, false if one was created.
	 */
	private boolean addPlayer(BkServerPlayer pPlayer, int ownPlayerId) {
		// The context is attached before onUpdate so the new or refreshed model can reach it while
		// reading the record.
		pPlayer.context = this.context;
		boolean updated = false;
		// The first record for an id decides the class: a Player when the id equals the passed own
		// id, otherwise a PublicPlayer. Later records only refresh that object through onUpdate,
		// so the stored instance keeps its class. For example, a player first seen under another
		// selected id stays a PublicPlayer.
		PublicPlayer p = mPlayers.get(pPlayer.id);
		if (p == null) {
			if (ownPlayerId == pPlayer.id) {
				p = new Player();
			} else {
				p = new PublicPlayer();
			}
			p.onUpdate(pPlayer);
			mPlayers.put(pPlayer.id, p);
		} else {
			p.onUpdate(pPlayer);
			updated = true;
		}
		return updated;
	}

	/**
	 * Adds a habitat to the database.
	 * 
	 * @param pHabitat
	 *            The habitat to add.
	 * @param ownPlayerId
	 *            The id of the own player.
	 * @return true if an object was updated. false if was created.
	 */
	private boolean addHabitat(BkServerHabitat pHabitat, int ownPlayerId) {
		// The first record for an id decides the class: a private Habitat when the habitat's
		// player is the own player, otherwise a PublicHabitat.
		pHabitat.context = context;
		boolean updated = false;
		PublicHabitat tmpHabitat = mHabitats.get(pHabitat.id);
		if (tmpHabitat == null) {
			if (ownPlayerId == pHabitat.player) {
				tmpHabitat = new Habitat();
			} else {
				tmpHabitat = new PublicHabitat();
			}
			tmpHabitat.onUpdate(pHabitat);
			mHabitats.put(pHabitat.id, tmpHabitat);
		} else {
			// A record carrying private data for a habitat stored as a PublicHabitat replaces the
			// stored object with a fresh Habitat. Objects that still hold the old instance no
			// longer see the stored one, while the second pass of update works on the new one.
			// Both existing-id paths report true.
			if (pHabitat.isPrivateData() == true && !(tmpHabitat instanceof Habitat)) {
				tmpHabitat = new Habitat();
				tmpHabitat.onUpdate(pHabitat);
				mHabitats.put(pHabitat.id, tmpHabitat);
			} else {
				tmpHabitat.onUpdate(pHabitat);
			}
			updated = true;
		}
		return updated;
	}

	/**
	 * Adds an alliance to the database.
	 * 
	 * @param pAlliance
	 *            The alliance to add.
	 * @param ownPlayerId
	 *            The id of the own player.
	 * @return true if an object was updated, false if one was created
	 */
	private boolean addAlliance(BkServerAlliance pAlliance, int ownPlayerId) {
		// The stored object is a private Alliance when the own player id appears in the record's
		// player array, and a PublicAlliance otherwise, including when that array is null.
		boolean updated = false;
		PublicAlliance pubAlliance = mAlliances.get(pAlliance.id);
		if (pubAlliance == null) {
			if (pAlliance.playerArray != null && pAlliance.playerArray.contains(ownPlayerId)) {
				pubAlliance = new Alliance();
			} else {
				pubAlliance = new PublicAlliance();
			}
			pubAlliance.onUpdate(pAlliance);
			mAlliances.put(pAlliance.id, pubAlliance);
		} else {
			// On a private record for a public alliance, the stored object is swapped for a new
			// Alliance before onUpdate, so the single onUpdate call below fills the new object
			// rather than the discarded one.
			if (pAlliance.isPrivateData() == true && !(pubAlliance instanceof Alliance)) {
				Alliance alliance = new Alliance();
				mAlliances.put(pAlliance.id, alliance);
				pubAlliance = alliance;
			}
			pubAlliance.onUpdate(pAlliance);
			updated = true;
		}
		return updated;
	}

	/**
	 * SparseArray.get returns null for an unknown id; the Integer is unboxed for the lookup, so a
	 * null argument throws a NullPointerException.
	 */
	@Override
	public PublicPlayer getPlayer(Integer pIdentifier) {
		return mPlayers.get(pIdentifier);
	}

	@Override
	public PublicHabitat getHabitat(Integer pHabitat) {
		return mHabitats.get(pHabitat);
	}

	@Override
	public PublicAlliance getAlliance(Integer pAlliance) {
		return mAlliances.get(pAlliance);
	}

	/**
	 * Adds a building upgrade to the database.
	 * 
	 * @param serverUpgrade
	 *            The upgrade.
	 * @return Always returns true
	 */
	private boolean addBuildingUpgrade(BkServerBuildingUpgrade serverUpgrade) {
		// Always builds a new object and keys it by upgrade.getId() after onUpdate. update clears
		// the map before calling this, so upgrades missing from the latest array disappear.
		BuildingUpgrade upgrade = new BuildingUpgrade();
		serverUpgrade.context = this.context;
		upgrade.onUpdate(serverUpgrade);
		mBuildingUpgrades.put(upgrade.getId(), upgrade);
		return true;
	}

	/**
	 * Always builds a new artifact that replaces any stored one with the same id; the shown code
	 * never clears this map.
	 */
	private boolean addPlayerArtifact(BkServerPlayerArtifact serverArtifact) {
		PlayerArtifact artifact = new PlayerArtifact();
		serverArtifact.context = this.context;
		artifact.onUpdate(serverArtifact);
		mPlayerArtifacts.put(serverArtifact.id, artifact);
		return true;
	}

	@Override
	public PlayerArtifact getPlayerArtifact(String playerArtifactId) {
		return mPlayerArtifacts.get(playerArtifactId);
	}

	@Override
	public BuildingUpgrade getBuildingUpgrade(String pBuildingUpgradeId) {
		return mBuildingUpgrades.get(pBuildingUpgradeId);
	}

	/**
	 * Adds a habitat unit to the database.
	 * 
	 * @param pServerUnit
	 *            The server's unit.
	 * @return Always returns true
	 */
	@Override
	public boolean addHabitatUnit(NSObject pServerUnit) {
		// Stores the parsed server object itself rather than a client model, replacing any unit
		// with the same id; update clears the map before refilling it.
		BkServerHabitatUnit bkServerHabitat = BkServerHabitatUnit.instantiateFromNSObject(pServerUnit);
		mHabitatUnit.put(bkServerHabitat.id, bkServerHabitat);
		return true;
	}

	@Override
	public BkServerHabitatUnit getHabitatUnit(String habitatUnitsId) {
		return mHabitatUnit.get(habitatUnitsId);
	}

	@Override
	public Discussion getDiscussion(String discussionId) {
		return mDiscussions.get(discussionId);
	}

	@Override
	public DiscussionEntry getDiscussionEntry(String discussionEntryId) {
		return mDiscussionEntries.get(discussionEntryId);
	}

	/**
	 * Updates the database according to the server's model.
	 * 
	 * @param serverConnect
	 *            The server's connect with the data.
	 */
	@Override
	public void update(BkServerResponse serverConnect) {

		// Set while walking the players when the response includes the selected player's own
		// record; it gates the tracking-event branches and the reservation clear further down, so
		// the player loop must run before them.
		boolean isPrivatePlayerData = false;
		int privateAllianceId = -1;

		// The first response fixes ownPlayerId. Later responses with a negative selectedPlayer get
		// it filled in, so the add methods below always compare against a real id.
		if (ownPlayerId == -1) {
			ownPlayerId = serverConnect.selectedPlayer;
		} else if (serverConnect.selectedPlayer < 0) {
			serverConnect.selectedPlayer = ownPlayerId;
		}
		BkServerData serverData = serverConnect.Data;

		// Called with no activity, so a cleanup here never shows a toast; it runs before anything
		// is added so this response's objects are not trimmed.
		onMemoryTrim(null);

		// Update tile data.
		if (serverConnect.map != null) {
			// Tiles are merged by id and kept between updates; their relationships are resolved in
			// the second pass only when the response also has Data.
			for (BkServerTile t : serverConnect.map.tileArray) {
				addTile(t);
			}
		}

		// Update data if there is any
		if (serverData != null) {
			// Reports are merged by id and never cleared here, so old reports stay until
			// deleteReports or onLowMemory.
			if (serverData.Report != null) {
				for (BkServerReport r : serverData.Report) {
					addReport(r);
				}
			}
			if (serverData.Player != null) {
				for (BkServerPlayer p : serverData.Player) {
					addPlayer(p, serverConnect.selectedPlayer);
					if (p.id == serverConnect.selectedPlayer) {
						isPrivatePlayerData = true;
						privateAllianceId = p.alliance;
						// When the own player has no alliance (id 0 or below), the forum maps are
						// replaced by empty ones, but only when they are not already empty, which
						// avoids allocating a new map on every response.
						if (privateAllianceId <= 0) {
							if (mForumThread == null || !mForumThread.isEmpty()) {
								mForumThread = new HashMap<String, ForumThread>();
							}
							if (mForumThreadEntries == null || !mForumThreadEntries.isEmpty()) {
								mForumThreadEntries = new HashMap<String, ForumThreadEntry>();
							}
						}
					}
				}
			}
			// Tracking events are replaced as a whole, but only when the response also carried the
			// own player, so a partial response cannot wipe them.
			if (null != serverData.TrackingEvent && isPrivatePlayerData) {
				mTutorial = null;
				mTrackingEventMap.clear();
				for (BkServerTrackableEvent trackableEvent : serverData.TrackingEvent) {
					addTrackableEvent(trackableEvent);
				}
			}

			// Event definitions are replaced under the same own-player condition; they are keyed
			// by name, not id.
			if (null != serverData.TrackableEvent && isPrivatePlayerData) {
				mTrackableEventMap.clear();
				for (BkServerTrackableEvent bkServerTrackableEvent : serverData.TrackableEvent) {
					addTrackableEvent(bkServerTrackableEvent);
				}
			}
			// Diplomacies are rebuilt for this response only; the map is cleared again at the end
			// of update once relationships have been resolved.
			if (serverData.Diplomacy != null) {
				mDiplomacy.clear();
				for (BkServerDiplomacy d : serverData.Diplomacy) {
					addDiplomacy(d);
				}
			}
			if (serverData.HabitatBuildingUpgrade != null) {
				mBuildingUpgrades.clear();
				for (BkServerBuildingUpgrade upgrade : serverData.HabitatBuildingUpgrade) {
					addBuildingUpgrade(upgrade);
				}
			}
			if (serverData.HabitatUnitOrder != null) {
				mUnitOrder.clear();
				for (BkServerUnitOrder unitOrder : serverData.HabitatUnitOrder) {
					addUnitOrder(unitOrder);
				}
			}
			// Units are replaced as a whole from the raw array elements, which addHabitatUnit
			// parses one by one.
			if (serverData.HabitatUnit != null) {
				mHabitatUnit.clear();
				for (NSObject units : serverData.HabitatUnit.getArray()) {
					addHabitatUnit(units);
				}
			}
			// Outdated transits are dropped, and own habitats clean their transits, before new
			// ones are read, so stale entries do not survive this update.
			cleanupTransits();

			if (serverData.Transit != null) {
				// Time comes from the session clock rather than the device clock, so outdated
				// checks match cleanupTransits.
				Date currentTime = new Date(context.session.getTime());
				for (BkServerTransit transit : serverData.Transit) {
					addTransit(transit, currentTime);
				}
			}
			// Missions are cleared even when the response has none, so they only ever reflect the
			// latest response.
			mHabitatMission.clear();
			if (serverData.HabitatMission != null) {
				for (BkServerHabitatMission m : serverData.HabitatMission) {
					addHabitatMission(m);
				}
			}
			if (serverData.HabitatKnowledgeOrder != null) {
				mHabitatKnowledge.clear();
				for (BkServerKnowledgeOrder k : serverData.HabitatKnowledgeOrder) {
					addHabitatKnowledge(k);
				}
			}
			// Forum entries are stored before threads are handled, because the second pass links
			// threads to entries found in mForumThreadEntries.
			if (serverData.ForumMessage != null) {
				for (BkServerForumThreadEntry forumEntry : serverData.ForumMessage) {
					this.addForumThreadEntry(forumEntry);
				}
			}
			if (serverData.Alliance != null) {
				for (BkServerAlliance a : serverData.Alliance) {
					addAlliance(a, serverConnect.selectedPlayer);
					// When the own alliance's record carries a reservation array, the old
					// reservations are dropped so the HabitatReservation array further down
					// becomes the complete set.
					if ((a.id == privateAllianceId) && (a.habitatReservationArray != null)) {
						mReservations.clear();
					}
				}
			}
			// only clear when there is no alliance
			if (isPrivatePlayerData && privateAllianceId == -1) {
				mReservations.clear();
			}
			// Habitats come after players and alliances, so the first record for an own habitat
			// can be matched against the now-known selected player.
			if (serverData.Habitat != null) {
				for (BkServerHabitat h : serverData.Habitat) {
					addHabitat(h, serverConnect.selectedPlayer);
				}
			}
			if (serverData.HabitatBuff != null) {
				for (BkServerHabitatBuff hb : serverData.HabitatBuff) {
					addHabitatBuff(hb);
				}
			}
			if (serverData.Discussion != null) {
				for (BkServerDiscussion discussion : serverData.Discussion) {
					addDiscussion(discussion);
				}
			}
			if (serverData.DiscussionEntry != null) {
				for (BkServerDiscussionEntry entry : serverData.DiscussionEntry) {
					addDiscussionEntry(entry);
				}
			}

			if (serverData.SystemMessage != null) {
				for (BkServerSystemMessage msg : serverData.SystemMessage) {
					addSystemMessage(msg);
				}
			}
			if (serverData.PlayerArtifact != null) {
				for (BkServerPlayerArtifact a : serverData.PlayerArtifact) {
					addPlayerArtifact(a);
				}
			}

			// A new report list sized to the array replaces the old one; getAllianceReports later
			// hands it out and forgets it.
			if (serverData.AllianceReport != null) {
				mAllianceReports = new AllianceReports(serverData.AllianceReport.length);
				for (BkServerAllianceReport r : serverData.AllianceReport) {
					addAllianceReport(r);
				}
			}

			// Add reservations
			if (serverData.HabitatReservation != null) {
				for (BkServerReservation r : serverData.HabitatReservation) {
					addReservation(r);
				}
			}

			// Either kind of clash data resets both maps and both cached lists. A response with
			// battles only therefore also empties the transit clashes.
			if (serverData.AllianceClashBattle != null || serverData.AllianceClashTransit != null) {
				mAllianceClashBattleList = null;
				mAllianceClashTransitList = null;
				mAllianceBattleClashes.clear();
				mAllianceTransitClashes.clear();
			}

			if (serverData.AllianceClashBattle != null) {
				for (BkServerAllianceBattleClash c : serverData.AllianceClashBattle) {
					addAllianceBattleClash(c);
				}
			}

			if (serverData.AllianceClashTransit != null) {
				for (BkServerAllianceClashTransit c : serverData.AllianceClashTransit) {
					addAllianceTransitClash(c);
				}
			}
			if (serverData.AllianceSharing != null) {
				mAllianceSharing.clear();
				for (BkServerAllianceSharing c : serverData.AllianceSharing) {
					addAllianceSharing(c);
				}
			}

			// Update all references in the database.

			if (serverData.Report != null) {
				for (BkServerReport r : serverData.Report) {
					mReports.get(r.id).updateRelationship(this, r);
				}
			}
			if (serverData.Diplomacy != null) {
				for (BkServerDiplomacy d : serverData.Diplomacy) {
					mDiplomacy.get(d.id).updateRelationship(this, d);
				}
			}
			// addTransit may have removed an outdated transit instead of storing it, so a missing
			// entry is skipped here.
			if (serverData.Transit != null) {
				for (BkServerTransit transit : serverData.Transit) {
					// BkServerTransit could be obsolete right now.
					if (mTransits.get(transit.id) != null) {
						mTransits.get(transit.id).updateRelationship(this, transit);
					}
				}
			}

			if (serverData.Player != null) {
				for (BkServerPlayer p : serverData.Player) {
					mPlayers.get(p.id).updateRelationship(this, p);
				}
			}
			if (serverData.AllianceSharing != null) {
				for (BkServerAllianceSharing c : serverData.AllianceSharing) {
					mAllianceSharing.get(c.id).updateRelationship(this, c);
				}
			}

			if (serverData.Alliance != null) {
				for (BkServerAlliance a : serverData.Alliance) {
					mAlliances.get(a.id).updateRelationship(this, a);
				}
			}

			if (serverData.Habitat != null) {
				for (BkServerHabitat h : serverData.Habitat) {
					mHabitats.get(h.id).updateRelationship(this, h);
				}
			}

			// A reservation that is not valid after its references are resolved is removed at
			// once, before the habitat reservation refresh below.
			if (serverData.HabitatReservation != null) {
				for (BkServerReservation r : serverData.HabitatReservation) {
					mReservations.get(r.id).updateRelationship(this, r);
					if (!mReservations.get(r.id).isValid()) {
						mReservations.remove(r.id);
					}
				}
			}

			// Tile relationships are resolved here, inside the Data branch, so a response with a
			// map but no Data adds tiles without linking them.
			if (serverConnect.map != null) {
				for (BkServerTile t : serverConnect.map.tileArray) {
					mMapTiles.get(t.id).updateRelationship(this, t);
				}
			}

			if (serverData.DiscussionEntry != null) {
				for (BkServerDiscussionEntry serverEntry : serverData.DiscussionEntry) {
					DiscussionEntry entry = mDiscussionEntries.get(serverEntry.id);
					entry.updateRelationship(this, serverEntry);
				}
			}
			if (serverData.Discussion != null) {
				// The own player must already be stored as a Player for this cast, which holds
				// when its first record arrived with the selected id.
				Player currentPlayer = (Player) mPlayers.get(this.ownPlayerId);
				this.updateReferencesForDiscussions(serverData, currentPlayer);
			}

			if (serverData.SystemMessage != null) {
				Player currentPlayer = (Player) mPlayers.get(this.ownPlayerId);
				this.updateReferencesForSystemMessages(serverData, currentPlayer);
			}

			if (serverData.ForumMessage != null) {
				for (BkServerForumThreadEntry forumEntry : serverData.ForumMessage) {
					mForumThreadEntries.get(forumEntry.id).updateRelationship(this, forumEntry);
				}
			}

			if (serverData.HabitatBuff != null) {
				for (BkServerHabitatBuff hBuff : serverData.HabitatBuff) {
					mHabitatBuffs.get(hBuff.id).updateRelationship(this, hBuff);
				}
			}
			// Uses the response's selectedPlayer, which the top of update has set to ownPlayerId
			// when it came in negative.
			if (serverData.ForumThread != null) {
				Player player = (Player) this.getPlayer(serverConnect.selectedPlayer);
				this.addAndUpdateReferencesForForumThreads(serverData, player);
			}
			// Reports were added in array order, so index i in the stored list matches element i
			// of the response.
			if (serverData.AllianceReport != null) {
				int allianceReportSize = serverData.AllianceReport.length;
				for (int i = 0; i < allianceReportSize; i++) {
					mAllianceReports.get(i).updateRelationship(this, serverData.AllianceReport[i]);
				}
			}

			// Every stored habitat, not only those in this response, refreshes its reservations
			// against the own player once all reservations are final.
			for (int idx = 0; idx < mHabitats.size(); idx++) {
				mHabitats.valueAt(idx).updateReservations(this.context, this.getPlayer(this.ownPlayerId));
			}

			if (serverData.AllianceClashBattle != null) {
				for (BkServerAllianceBattleClash c : serverData.AllianceClashBattle) {
					mAllianceBattleClashes.get(c.id).updateRelationship(this, c);
				}
			}
			if (serverData.AllianceClashTransit != null) {
				for (BkServerAllianceClashTransit c : serverData.AllianceClashTransit) {
					mAllianceTransitClashes.get(c.id).updateRelationship(this, c);
				}
			}

			// Diplomacy objects live only for the length of update; after this getDiplomacy
			// returns null until the next response carries diplomacies.
			mDiplomacy.clear();
			// Rebuilds the protected id sets from the final reservations, which the next
			// onMemoryTrim or onLowMemory consults.
			this.generateNotDeletableObjects();
			System.gc();
		}
	}

	@Override
	public int getDatabaseMemoryLevel() {
		// The fifth value of DeviceProfile.getMemoryInfo is compared against 80, 70 and 60 in
		// turn. For example, 75 fails the first test and passes the second, giving CRITICAL; 59
		// passes none and stays NONE.
		int level = DATABASE_CLEANUP_LEVEL_NONE;
		final long[] memInfo = DeviceProfile.getMemoryInfo(context);
		
		if (memInfo[4] >= 80) {
			level = DATABASE_CLEANUP_LEVEL_IMPORTANT;
		} else {
		    if(memInfo[4] >= 70) {
		    	level = DATABASE_CLEANUP_LEVEL_CRITICAL;
		    } else {
		    	if(memInfo[4] >= 60) {
		    		level = DATABASE_CLEANUP_LEVEL_OK;
		        }
		    }	
		}
		
		
		// an installed support app may override the memory state
	    if (context.isSupportAppInstalled() && context.getMemoryState() != -1) {
	    	level = context.getMemoryState();	
	    }
		
		return level;
	}

	/**
	 * Logs the database status.
	 */
	private void printDatabaseStatus() {
		// Writes one log line per counter from getDatabaseStatus.
		BkLog.i(TAG, "Database: update status");
		Map<String, Integer> statusMap = this.getDatabaseStatus();
		for (final String key : statusMap.keySet()) {
			BkLog.i(TAG, "Database: " + key + " <" + statusMap.get(key) + ">");
		}
	}

	@Override
	public Map<String, Integer> getDatabaseStatus() {
		// Collects the size of each listed container and the current player id into a new map on
		// every call; AllianceReports counts 0 while the list is null.
		final Map<String, Integer> statusMap = new HashMap<String, Integer>();
		statusMap.put("Players", mPlayers.size());
		statusMap.put("Habitats", mHabitats.size());
		statusMap.put("Alliances", mAlliances.size());
		statusMap.put("BuildingUpgrades", mBuildingUpgrades.size());
		statusMap.put("HabitatUnit", mHabitatUnit.size());
		statusMap.put("Transits", mTransits.size());
		statusMap.put("UnitOrder", mUnitOrder.size());
		statusMap.put("HabitatMission", mHabitatMission.size());
		statusMap.put("HabitatKnowledge", mHabitatKnowledge.size());
		statusMap.put("Diplomacy", mDiplomacy.size());
		statusMap.put("MapTiles", mMapTiles.size());
		statusMap.put("PlayerArtifacts", mPlayerArtifacts.size());
		statusMap.put("Reports", mReports.size());
		statusMap.put("ReportHabitats", mReportHabitats.size());
		statusMap.put("AllianceReports", mAllianceReports != null ? mAllianceReports.size() : 0);
		statusMap.put("ForumThread", mForumThread.size());
		statusMap.put("ForumThreadEntries", mForumThreadEntries.size());
		statusMap.put("Discussions", mDiscussions.size());
		statusMap.put("DiscussionEntries", mDiscussionEntries.size());
		statusMap.put("SystemMessages", mSystemMessages.size());
		statusMap.put("mPoliticalMapTiles", mPoliticalMapTiles.size());
		statusMap.put("selected player id", this.getCurrentPlayerId());
		return statusMap;
	}

	/**
	 * Adds an alliance report to the database.
	 * 
	 * @param bkReport
	 *            The report.
	 */
	private void addAllianceReport(BkServerAllianceReport bkReport) {
		// Requires mAllianceReports to exist; update creates it just before the loop that calls
		// this.
		AllianceReport report = new AllianceReport();
		bkReport.context = this.context;
		report.onUpdate(bkReport);
		mAllianceReports.add(report);
	}

	/**
	 * Adds a transit to the database if it is not outdated, otherwise removes it.
	 * 
	 * @param bkServerTransit
	 *            The transit.
	 * @param pCurrentTime
	 *            The current time.
	 * @return Always returns true
	 */
	private boolean addTransit(BkServerTransit bkServerTransit, Date pCurrentTime) {
		// A new Transit is built first so its outdated check can run. An outdated record also
		// removes any stored transit with the same id; otherwise it replaces the stored one.
		Transit transit = new Transit();
		bkServerTransit.context = this.context;
		transit.onUpdate(bkServerTransit);
		if (transit.isOutdated(pCurrentTime)) {
			mTransits.remove(bkServerTransit.id);
		} else {
			mTransits.put(bkServerTransit.id, transit);
		}

		return true;
	}

	@Override
	public Transit getTransit(String transitId) {
		return mTransits.get(transitId);
	}

	/**
	 * Adds a unit order to the database.
	 * 
	 * @param bkServerUnitOrder
	 *            The unit order.
	 * @return Always returns true
	 */
	private boolean addUnitOrder(BkServerUnitOrder bkServerUnitOrder) {
		// Always a new object that replaces any unit order with the same id; update clears the map
		// before refilling it.
		UnitOrder unitOrder = new UnitOrder();
		bkServerUnitOrder.context = context;
		unitOrder.onUpdate(bkServerUnitOrder);
		mUnitOrder.put(bkServerUnitOrder.id, unitOrder);
		return true;
	}

	@Override
	public UnitOrder getUnitOrder(String unitOrderId) {
		return mUnitOrder.get(unitOrderId);
	}

	/**
	 * Adds a HabitatMission.
	 * 
	 * @param bkServerHabitatMission
	 *            The mission.
	 * @return Always returns true
	 */
	private boolean addHabitatMission(BkServerHabitatMission bkServerHabitatMission) {
		// Always a new object keyed by the server id; update clears all missions before each
		// refill.
		HabitatMission mission = new HabitatMission();
		bkServerHabitatMission.context = context;
		mission.onUpdate(bkServerHabitatMission);
		mHabitatMission.put(bkServerHabitatMission.id, mission);
		return true;
	}

	@Override
	public HabitatMission getHabitatMission(String missionId) {
		return mHabitatMission.get(missionId);
	}

	/**
	 * Adds a diplomacy.
	 * 
	 * @param bkServerDiplomacy
	 *            The diplomacy.
	 * @return Always returns true
	 */
	private boolean addDiplomacy(BkServerDiplomacy bkServerDiplomacy) {
		// Always a new object keyed by the server id. It is reachable only during update, since
		// the map is cleared again before update returns.
		Diplomacy diplomacy = new Diplomacy();
		diplomacy.onUpdate(bkServerDiplomacy);
		mDiplomacy.put(bkServerDiplomacy.id, diplomacy);
		return true;
	}

	@Override
	public Diplomacy getDiplomacy(String diplomacyId) {
		return mDiplomacy.get(diplomacyId);
	}

	@Override
	public ForumThreadList getForumThreadList() {
		ForumThreadList threadList = new ForumThreadList(mForumThread.values());
		threadList.sort();
		return threadList;
	}

	/**
	 * Adds a knowledge order.
	 * 
	 * @param bkServerKnowledge
	 *            The knowledge order.
	 * @return Always returns true
	 */
	private boolean addHabitatKnowledge(BkServerKnowledgeOrder bkServerKnowledge) {
		// Always a new order that replaces any with the same id; update clears the map when the
		// response carries knowledge orders.
		HabitatKnowledgeOrder knowledge = new HabitatKnowledgeOrder();
		bkServerKnowledge.context = this.context;
		knowledge.onUpdate(bkServerKnowledge);
		mHabitatKnowledge.put(bkServerKnowledge.id, knowledge);
		return true;
	}

	@Override
	public HabitatKnowledgeOrder getHabitatKnowledge(String knowledgeId) {
		return mHabitatKnowledge.get(knowledgeId);
	}

	/**
	 * Adds a tile to the map.
	 * 
	 * @param bkServerTile
	 *            The tile.
	 * @return Always returns true
	 */
	private boolean addTile(BkServerTile bkServerTile) {
		// An existing Tile is updated in place rather than replaced, so objects already holding
		// it, including the sorted cache, keep a valid reference.
		bkServerTile.context = this.context;
		if (!mMapTiles.containsKey(bkServerTile.id)) {
			final Tile tile = new Tile();
			tile.onUpdate(bkServerTile);
			mMapTiles.put(bkServerTile.id, tile);
		} else {
			final Tile tile = mMapTiles.get(bkServerTile.id);
			tile.onUpdate(bkServerTile);
		}

		return true;
	}

	/**
	 * Adds a report to the database.
	 * 
	 * @param bkServerReport
	 *            The report.
	 * @return Always returns true
	 */
	private boolean addReport(BkServerReport bkServerReport) {
		// An existing Report is updated in place so its identity stays stable for callers holding
		// it from getAllReports.
		bkServerReport.context = this.context;
		Report report = mReports.get(bkServerReport.id);
		if (report == null) {
			report = new Report();
			report.onUpdate(bkServerReport);
			mReports.put(bkServerReport.id, report);
		} else {
			report.onUpdate(bkServerReport);
		}
		return true;
	}

	@Override
	public Tiles getTiles() {
		// The cache is rebuilt only when its size differs from the tile map's. For example, with
		// 100 cached tiles and 105 stored after an update, it is refilled by quadrant. Tiles
		// refreshed in place keep the same count and the same objects, so they need no rebuild.
		if (mMapTiles.size() != mSortedMapCache.size()) {
			mSortedMapCache.clear();
			final Collection<Tile> tiles = mMapTiles.values();
			for (final Tile tile : tiles) {
				mSortedMapCache.put(tile.getCuadrant(), tile);
			}
		}
		return mSortedMapCache;
	}

	@Override
	public AllianceReports getAllianceReports() {
		// Hands the list over once: the stored list is forgotten on every call, so a second call
		// returns null until the next update with alliance reports. The current player must be
		// stored, or the lookup throws before the list is released. When that player has no
		// alliance, null is returned and the list is still dropped.
		AllianceReports reports = null;
		if (mPlayers.get(this.getCurrentPlayerId()).getAlliance() != null) {
			reports = mAllianceReports;
		}
		mAllianceReports = null;
		return reports;
	}

	/**
	 * Adds a new forum thread to the given map of threads.
	 * 
	 * @param bkServerForumThread
	 *            The thread.
	 * @param forumThreadMap
	 *            A map of new threads.
	 * @return The added thread.
	 */
	private ForumThread addForumThread(BkServerForumThread bkServerForumThread,
			Map<String, ForumThread> forumThreadMap) {
		// Works on the map passed in rather than mForumThread, so
		// addAndUpdateReferencesForForumThreads can fill a new map and swap it in at the end.
		bkServerForumThread.context = context;
		ForumThread forumThread = forumThreadMap.get(bkServerForumThread.id);
		if (forumThread == null) {
			forumThread = new ForumThread();
			forumThread.onUpdate(bkServerForumThread);
			forumThreadMap.put(bkServerForumThread.id, forumThread);
		} else {
			forumThread.onUpdate(bkServerForumThread);
		}
		return forumThread;
	}

	@Override
	public ForumThreadEntry getForumThreadEntry(String forumThreadEntryId) {
		return mForumThreadEntries.get(forumThreadEntryId);
	}

	private void addForumThreadEntry(BkServerForumThreadEntry bkServerForumThreadEntry) {
		// Existing entries are updated in place so threads that already list them stay linked to
		// the stored object.
		ForumThreadEntry entry = mForumThreadEntries.get(bkServerForumThreadEntry.id);
		bkServerForumThreadEntry.context = this.context;
		if (entry == null) {
			entry = new ForumThreadEntry();
			entry.onUpdate(bkServerForumThreadEntry);
			mForumThreadEntries.put(bkServerForumThreadEntry.id, entry);
		} else {
			entry.onUpdate(bkServerForumThreadEntry);
		}
	}

	@Override
	public ForumThread getForumThread(String forumThreadId) {
		return mForumThread.get(forumThreadId);
	}

	@Override
	public void removeForumThreadList(String[] forumThreadIdArray) {
		// The thread map is copied only when at least one of the given ids is stored; otherwise
		// nothing is allocated or replaced.
		Set<String> keySet = mForumThread.keySet();
		boolean isForumThreadGoingToBeModified = false;
		for (String threadId : forumThreadIdArray) {
			if (keySet.contains(threadId)) {
				isForumThreadGoingToBeModified = true;
				break;
			}
		}
		if (isForumThreadGoingToBeModified) {
			Map<String, ForumThread> forumThreadMap = null;
			// New maps are built and then swapped in. For example, with ids a and b and only a
			// stored: the map is copied, a's entry ids are collected, a and b are removed (b has
			// no effect), and the entry map is copied and trimmed only when a had entries.
			forumThreadMap = new HashMap<String, ForumThread>(mForumThread);
			List<String> threadEntryIds = new ArrayList<String>();
			for (String threadId : forumThreadIdArray) {
				ForumThread forumThread = forumThreadMap.get(threadId);
				if (forumThread != null && !forumThread.getEntries().isEmpty()) {
					for (ForumThreadEntry forumThreadEntry : forumThread.getEntries()) {
						threadEntryIds.add(forumThreadEntry.getId());
					}
				}
				forumThreadMap.remove(threadId);
			}
			mForumThread = forumThreadMap;
			if (!threadEntryIds.isEmpty()) {
				Map<String, ForumThreadEntry> forumThreadEntryMap = new HashMap<String, ForumThreadEntry>(
						mForumThreadEntries);
				forumThreadEntryMap.keySet().removeAll(threadEntryIds);
				mForumThreadEntries = forumThreadEntryMap;
			}
		}
	}

	/**
	 * Adds a new discussion to the database if it does not exist yet. If it is existent it will be
	 * updated without changing the existing discussion object.
	 * 
	 * @param pBkDiscussion
	 *            The discussion.
	 */
	private void addDiscussion(BkServerDiscussion pBkDiscussion) {
		// The context is set before onUpdate. A new object is stored before it is filled, so both
		// paths share the single onUpdate call below.
		pBkDiscussion.context = this.context;
		Discussion discussion = mDiscussions.get(pBkDiscussion.id);
		if (discussion == null) {
			discussion = new Discussion();
			mDiscussions.put(pBkDiscussion.id, discussion);
		}
		discussion.onUpdate(pBkDiscussion);
	}

	/**
	 * Adds a new discussion entry to the database if it does not exist yet. If it is existent it
	 * will be updated without changing the existing discussion object.
	 * 
	 * @param pDiscussionEntry
	 *            The discussion entry.
	 */
	private void addDiscussionEntry(BkServerDiscussionEntry pDiscussionEntry) {
		// Existing entries are updated in place so discussions that already list them keep the
		// stored instance.
		pDiscussionEntry.context = this.context;
		DiscussionEntry entry = mDiscussionEntries.get(pDiscussionEntry.id);
		if (entry == null) {
			entry = new DiscussionEntry();
			entry.onUpdate(pDiscussionEntry);
			mDiscussionEntries.put(pDiscussionEntry.id, entry);
		} else {
			entry.onUpdate(pDiscussionEntry);
		}
	}

	/**
	 * Adds a new system message to database
	 * 
	 * @param pMessage
	 *            The system message.
	 */
	private void addSystemMessage(BkServerSystemMessage pMessage) {
		// Same create-then-update pattern as addDiscussion: a new message is stored first, and the
		// single onUpdate fills either one.
		pMessage.context = this.context;
		SystemMessage msg = mSystemMessages.get(pMessage.id);
		if (msg == null) {
			msg = new SystemMessage();
			mSystemMessages.put(pMessage.id, msg);
		}
		msg.onUpdate(pMessage);
	}

	/**
	 * Handles the discussion based information from the server data. Items are retrieved from the
	 * database and/or are added to the database.
	 * 
	 * @param serverData
	 *            the complete server response
	 * @param currentPlayer
	 *            The currently selected player
	 */
	private void updateReferencesForDiscussions(BkServerData serverData, Player currentPlayer) {
		// With entries in the same response, the player's list is merged: each discussion is
		// linked, and only the ones not listed yet are appended. Without entries, the list is
		// replaced by exactly the discussions in the response. Either way it is sorted afterwards.
		// currentPlayer must be non-null.
		if (serverData.DiscussionEntry != null) {
			for (BkServerDiscussion bkDiscussion : serverData.Discussion) {
				Discussion currentDiscussion = this.getDiscussion(bkDiscussion.id);
				currentDiscussion.updateRelationship(this, bkDiscussion);
				Discussion playerDiscussion = currentPlayer.getDiscussions().findById(
						bkDiscussion.id);
				if (playerDiscussion == null) {
					currentPlayer.getDiscussions().add(currentDiscussion);
				}
			}
			currentPlayer.getDiscussions().sort();
		} else {
			Messages<Discussion> discussions = new Messages<Discussion>();
			for (BkServerDiscussion bkDiscussion : serverData.Discussion) {
				Discussion discussion = mDiscussions.get(bkDiscussion.id);
				discussion.updateRelationship(this, bkDiscussion);
				discussions.add(discussion);
			}
			currentPlayer.getDiscussions().clear();
			currentPlayer.getDiscussions().addAll(discussions);
			currentPlayer.getDiscussions().sort();
		}
	}

	@Override
	public int getCurrentPlayerId() {
		return this.ownPlayerId;
	}

	/**
	 * @return the mReports
	 */
	@Override
	public SparseArray<Report> getAllReports() {
		// Returns the stored SparseArray itself, so changes made by the caller change the
		// database.
		return mReports;
	}

	@Override
	public Report getReport(int reportId) {
		return this.mReports.get(reportId);
	}

	@Override
	public void deleteReports(int... reports) {
		// SparseArray.delete ignores ids that are not stored, so unknown report ids are skipped.
		for (int report : reports) {
			this.mReports.delete(report);
		}
	}

	@Override
	public void addReportHabitat(BkServerReportHabitat serverReportHabitat) {
		// Public entry for habitat data attached to reports; it merges by id with the same
		// create-or-refresh pattern as addReport.
		serverReportHabitat.context = this.context;
		if (mReportHabitats.get(serverReportHabitat.id) == null) {
			ReportHabitat reportHabitat = new ReportHabitat();
			reportHabitat.onUpdate(serverReportHabitat);
			mReportHabitats.put(serverReportHabitat.id, reportHabitat);
		} else {
			mReportHabitats.get(serverReportHabitat.id).onUpdate(serverReportHabitat);
		}
	}

	@Override
	public ReportHabitat getReportHabitat(int habitatId) {
		return mReportHabitats.get(habitatId);
	}

	@Override
	public PoliticalMapTiles getPoliticalMapTiles() {
		return mPoliticalMapTiles;
	}

	/**
	 * Handles the forum thread based information from the server data. Items are retrieved from the
	 * database and/or are added to the database.
	 * 
	 * @param serverData
	 *            The complete server response.
	 * @param player
	 *            The currently selected player.
	 */
	private void addAndUpdateReferencesForForumThreads(BkServerData serverData, Player player) {
		// Runs only with a private alliance; without one, the thread map is emptied, replaced only
		// when not already empty.
		Alliance alliance = player.getPrivateAlliance();
		if (alliance != null) {
			Map<String, ForumThread> forumThreadMap;
			// When the alliance's thread count differs from the response, the response is treated
			// as partial and merged into a copy of all stored threads. When the counts match, it
			// is treated as the full set: the new map starts from only the stored threads named in
			// the response, so threads not in it are dropped.
			if (alliance.getCountForumThreads() != serverData.ForumThread.length) {
				forumThreadMap = new HashMap<String, ForumThread>(mForumThread);
			} else {
				forumThreadMap = new HashMap<String, ForumThread>(serverData.ForumThread.length);
				for (BkServerForumThread bkServerForumThread : serverData.ForumThread) {
					final ForumThread forumThread = this.mForumThread.get(bkServerForumThread.id);
					if (forumThread != null) {
						forumThreadMap.put(forumThread.getId(), forumThread);
					}
				}
			}

			// Each thread is created or refreshed in the new map and linked immediately, so it can
			// find its entries stored earlier in update.
			for (BkServerForumThread bkServerForumThread : serverData.ForumThread) {
				ForumThread forumThread = this.addForumThread(bkServerForumThread, forumThreadMap);
				forumThread.updateRelationship(this, bkServerForumThread);
			}
			mForumThread = forumThreadMap;
		} else if (mForumThread == null || !mForumThread.isEmpty()) {
			mForumThread = new HashMap<String, ForumThread>();
		}
	}

	private void updateReferencesForSystemMessages(BkServerData serverData, Player currentPlayer) {
		// check for the data in the message array. if data is
		// present: load them from db and put them into the
		// player.

		if (serverData.SystemMessage.length > 0) {
			Messages<SystemMessage> messages = currentPlayer.getSystemMessages();
			if (serverData.SystemMessage[0].content == null) {
				// clear old messages and add new to guarantee that
				// old messages are not displayed again

				messages.clear();
				for (BkServerSystemMessage bkMessage : serverData.SystemMessage) {
					SystemMessage msg = mSystemMessages.get(bkMessage.id);
					if (msg != null) messages.add(msg);
				}

			} else {

				// 1. If a message has been received just update the
				// text
				// and rest of the data.

				SystemMessage oldMsg = messages.findById(serverData.SystemMessage[0].id);
				SystemMessage newMsg = mSystemMessages.get(serverData.SystemMessage[0].id);
				if (oldMsg != null && newMsg != null) {
					oldMsg.content = newMsg.content;
				}
				// 2. If a new message has been received add it to
				// players
				// collection.

				else if (oldMsg == null && newMsg != null) {
					// The message is refreshed from the server record again before it is appended,
					// then the whole list is sorted.
					newMsg.onUpdate(serverData.SystemMessage[0]);
					messages.add(newMsg);
				}

			}
			messages.sort();
		}
		// else do nothing because there aren't
		// messages that should be
		// appended to list of messages
	}

	@Override
	public void onMemoryTrim(final Activity activity) {
		// Levels 1 and 2 trim discussions, forum entries and system messages to what the current
		// player reaches. Level 2 also prunes habitats and players. Level 3 skips both blocks and
		// runs onLowMemory instead. Nothing happens at level 0, nor when the current player is not
		// stored.
		final int pLevel = this.getDatabaseMemoryLevel();
		if (pLevel > DATABASE_CLEANUP_LEVEL_NONE) {
			Player currentPlayer = (Player) this.getPlayer(this.getCurrentPlayerId());
			if (currentPlayer !=null) {
				if (pLevel <= DATABASE_CLEANUP_LEVEL_CRITICAL) {
					// Collects the ids of entries in the player's discussions before the maps are
					// filtered, skipping null entries.
					List<String> ids = new ArrayList<String>();
					for (Discussion discussion : currentPlayer.getDiscussions()) {
						for (DiscussionEntry entry : discussion.getEntries()) {
							if (entry != null) {
								ids.add(entry.getId());
							}
						}
					}
					// retainAll on the values view removes every map entry whose discussion is not
					// in the player's list, which also removes its key.
					mDiscussions.values().retainAll(currentPlayer.getDiscussions());
					mDiscussionEntries.keySet().retainAll(ids);
					ids.clear();
	
					// With an alliance, the entry map is copied and filtered to entries reachable
					// from stored threads, then swapped in. Without one, both forum maps become
					// empty, replaced only when not already empty.
					if (currentPlayer.getPrivateAlliance() != null) {
						for (ForumThread thread : mForumThread.values()) {
							for (ForumThreadEntry entry : thread.getEntries()) {
								if (entry != null) {
									ids.add(entry.getId());
								}
							}
						}
						Map<String, ForumThreadEntry> forumThreadEntryMap = new HashMap<String, ForumThreadEntry>(
								mForumThreadEntries);
						forumThreadEntryMap.keySet().retainAll(ids);
						mForumThreadEntries = forumThreadEntryMap;
						ids.clear();
					} else {
						if (mForumThread == null || !mForumThread.isEmpty()) {
							mForumThread = new HashMap<String, ForumThread>();
						}
						if (mForumThreadEntries == null || !mForumThreadEntries.isEmpty()) {
							mForumThreadEntries = new HashMap<String, ForumThreadEntry>();
						}
					}
	
					mSystemMessages.values().retainAll(currentPlayer.getSystemMessages());
				}
				if (pLevel == DATABASE_CLEANUP_LEVEL_CRITICAL) {
	
					Habitats habitats = currentPlayer.getPrivateHabitats();
					// Walks from the end so removals do not disturb positions still to be visited.
					// A habitat survives when a reservation reaches it or it is one of the
					// player's own.
					for (int i = mHabitats.size() - 1; i >= 0; i--) {
						int habitatId = mHabitats.keyAt(i);
						if (!habitatIds.contains(habitatId) && habitats.get(habitatId) == null) {
							mHabitats.remove(habitatId);
						}
					}
					// Other players' habitat lists are emptied, since the habitats they point to
					// may have just been removed from the database.
					for (int i = 0; i < mPlayers.size(); i++) {
						PublicPlayer player = mPlayers.valueAt(i);
						if (player.getId() != currentPlayer.getId()) {
							player.getHabitats().clear();
						}
					}
	
					// A player is removed only when no reservation reaches it, it is not the
					// current player, and it has no alliance.
					for (int i = mPlayers.size() - 1; i >= 0; i--) {
						PublicPlayer publicPlayer = mPlayers.valueAt(i);
						if (!playerIds.contains(publicPlayer.getId())) {
							if (publicPlayer.getId() != currentPlayer.getId()
									&& publicPlayer.getAlliance() == null) {
								mPlayers.remove(publicPlayer.getId());
							}
						}
					}
				}
			} // endif current player != null
			
			BkLog.i(TAG, "database cleaned up with level <" + pLevel + ">");
			// The toast appears only when an activity was passed and the support app allows it. It
			// is posted through runOnUiThread so it shows on the UI thread whatever thread called
			// this.
			if (!(activity == null) && this.context.isSupportAppInstalled() && this.context.isShowDatabaseCleanupToastEnabled()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "database cleaned up with level <" + pLevel + ">",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			// above the critical level the full cleanup is run as well
			if (pLevel > DATABASE_CLEANUP_LEVEL_CRITICAL) {
				// Level 3 (IMPORTANT) lands here, so the full cleanup also runs.
				this.onLowMemory();
			}
			System.gc();

		}
	}

	/**
	 * this method is part of the improved memory trim and generates the ids of not deletable items
	 * for the case of caching
	 */
	private void generateNotDeletableObjects() {
		// All three sets are emptied and rebuilt from the current reservations. A habitat id is
		// added even when its player is unknown; a player id only when the habitat has a player;
		// an alliance id only when that player has an alliance.
		this.habitatIds.clear();
		this.playerIds.clear();
		this.allianceIds.clear();
		for (HabitatReservation r : mReservations.values()) {
			PublicHabitat habitat = r.getHabitat();
			if (habitat != null) {
				PublicPlayer player = habitat.getPlayer();
				this.habitatIds.add(habitat.getId());
				if (player != null) {
					this.playerIds.add(player.getId());
					PublicAlliance alliance = player.getAlliance();
					if (alliance != null) {
						this.allianceIds.add(alliance.getId());
					}
				}
			}
		}
	}

	@Override
	public boolean discussionsCleanedUp() {
		return this.discussionsCleanedUp.get();
	}

	@Override
	public boolean reportsCleanedUp() {
		return this.reportsCleanedUp.get();
	}

	@Override
	public void onLowMemory() {
		// Does nothing unless the current player is stored. Otherwise it drops the map caches,
		// messages, forums and reports outright and prunes alliances, players and habitats down to
		// what the current player and its reservations reach.
		Player currentPlayer = (Player) this.getPlayer(this.getCurrentPlayerId());
		if (currentPlayer !=null) {
			// The own alliance is read before anything is cleared, because the pruning below
			// compares against it and its diplomacies.
			Alliance alliance = currentPlayer.getPrivateAlliance();
			mSortedMapCache.clear();
			mMapTiles.clear();
			mPoliticalMapTiles.clear();
			mDiscussions.clear();
			mDiscussionEntries.clear();
			mSystemMessages.clear();
			currentPlayer.getDiscussions().clear();
			currentPlayer.getSystemMessages().clear();
			// Both flags are set once their data is gone, so readers can tell discussions and
			// reports must be fetched again.
			this.discussionsCleanedUp.set(true);
	
			if (mForumThread == null || !mForumThread.isEmpty()) {
				mForumThread = new HashMap<String, ForumThread>();
			}
			if (mForumThreadEntries == null || !mForumThreadEntries.isEmpty()) {
				mForumThreadEntries = new HashMap<String, ForumThreadEntry>();
			}
			this.reportsCleanedUp.set(true);
			mReports.clear();
			mReportHabitats.clear();
			if (alliance != null) {
				// Keeps alliances reached by reservations, the own alliance, and those in its
				// diplomacies; walking from the end keeps removals from disturbing later
				// positions.
				for (int i = mAlliances.size() - 1; i >= 0; i--) {
					PublicAlliance publicAlliance = mAlliances.valueAt(i);
					if (!this.allianceIds.contains(publicAlliance.getId()) && publicAlliance.getId() != alliance.getId() && !alliance.getDiplomacies().contains(publicAlliance)) {
						mAlliances.remove(publicAlliance.getId());
					}
				}
	
				// Runs after the alliance pruning on purpose. For example, a player in alliance 7,
				// not reached by a reservation, is removed once alliance 7 has just been dropped,
				// because the lookup of 7 now returns null.
				for (int i = mPlayers.size() - 1; i >= 0; i--) {
					PublicPlayer publicPlayer = mPlayers.valueAt(i);
					if (!this.playerIds.contains(publicPlayer.getId())) {
						if (publicPlayer.getId() != currentPlayer.getId() && (publicPlayer.getAlliance() == null ? true : mAlliances.get(publicPlayer.getAlliance().getId()) == null)) {
							mPlayers.remove(publicPlayer.getId());
						}
					}
				}
			} else {
				// Without an own alliance, every alliance is dropped, and only the current player
				// and players reached by reservations remain.
				mAlliances.clear();
				for (int i = mPlayers.size() - 1; i >= 0; i--) {
					int playerId = mPlayers.keyAt(i);
					if (!this.playerIds.contains(playerId) && playerId != currentPlayer.getId()) {
						mPlayers.remove(playerId);
					}
				}
			}
	
	
			// Habitats survive only when reached by a reservation or owned by the current player.
			Habitats habitats = currentPlayer.getPrivateHabitats();
			for (int i = mHabitats.size()-1; i>=0; i--) {
				int habitatId = mHabitats.keyAt(i);
				if (!this.habitatIds.contains(habitatId) && (habitats.get(habitatId) == null)) {
					mHabitats.remove(habitatId);
				}
			}
		}
	}

	@Override
	public void clearPoliticalMapTilesOutsideBounds(int minX, int maxX, int minY, int maxY) {
		// Only acts at the IMPORTANT level. The bounds are inclusive: with minX 10 and maxX 20, a
		// tile at x 20 stays and one at x 21 is removed. Tiles are collected first and removed
		// together so the collection is not changed while it is iterated.
		if (this.getDatabaseMemoryLevel() == DATABASE_CLEANUP_LEVEL_IMPORTANT) {
			List<PoliticalMapTile> deleteTiles = new ArrayList<PoliticalMapTile>();
			for (PoliticalMapTile pt : mPoliticalMapTiles) {
				if (pt.getTileX() < minX || pt.getTileX() > maxX || pt.getTileY() < minY
						|| pt.getTileY() > maxY) {
					deleteTiles.add(pt);
				}
			}
			mPoliticalMapTiles.removeAll(deleteTiles);
		}
	}

	@Override
	public void clearAllPoliticalMapTiles() {
		// Unlike the bounded variant, this clears every political tile at any memory level.
		mPoliticalMapTiles.clear();
	}

	@Override
	public void resetDisussionsCleanedUp() {
		// Marks discussions as loaded again, so discussionsCleanedUp() reports false until the
		// next onLowMemory.
		this.discussionsCleanedUp.set(false);
	}

	@Override
	public void resetReportsCleanedUp() {
		// Marks reports as loaded again, so reportsCleanedUp() reports false until the next
		// onLowMemory.
		this.reportsCleanedUp.set(false);
	}

	@Override
	public void removeAlliance(int allianceId) {
		// Removes only the map entry; SparseArray.remove ignores an id that is not stored.
		mAlliances.remove(allianceId);
	}

	/**
	 * Adds habitat buff to database
	 * 
	 * @param serverHabitatBuff
	 *            Buff to be added
	 * @return Always returns true
	 */
	private boolean addHabitatBuff(BkServerHabitatBuff serverHabitatBuff) {
		// Always a new buff that replaces any with the same id; update never clears this map.
		serverHabitatBuff.context = this.context;
		HabitatBuff buff = new HabitatBuff();
		buff.onUpdate(serverHabitatBuff);
		mHabitatBuffs.put(serverHabitatBuff.id, buff);
		return true;
	}

	@Override
	public HabitatBuff getHabitatBuff(String buffId) {
		return mHabitatBuffs.get(buffId);
	}

	/**
	 * Adds reservation to database
	 * 
	 * @param serverReservation
	 *            Reservation to be added
	 * @return Always returns true
	 */
	private boolean addReservation(BkServerReservation serverReservation) {
		// Always a new reservation keyed by its id. The second pass of update drops it again when
		// it is not valid once linked.
		serverReservation.context = this.context;
		HabitatReservation reservation = new HabitatReservation();
		reservation.onUpdate(serverReservation);
		mReservations.put(serverReservation.id, reservation);
		return true;
	}

	@Override
	public HabitatReservation getHabitatReservation(int reservationId) {
		return mReservations.get(reservationId);
	}

	@Override
	public HabitatReservationList getHabitatReservations() {
		// Wraps the current reservation values in a new list on every call.
		return new HabitatReservationList(mReservations.values());
	}

	@Override
	public TrackingEvent getTrackingEvent(String trackingEventId) {
		return this.mTrackingEventMap.get(trackingEventId);
	}

	@Override
	public TrackableEventDefinition getTrackableEventDefinition(String trackableEventDefinitionName) {
		return this.mTrackableEventMap.get(trackableEventDefinitionName);
	}

	/**
	 * Add the trackable event. Pick the proper one to proceed
	 * <p>
	 * If the {@link BkServerTrackableEvent#eventName} starts with tutorial save's this event as a
	 * {@link TrackingEvent}
	 * <p>
	 * Continue to process the {@link BkServerTrackableEvent}, now based on whether it is an event definition only
	 * <ul>
	 * <li>If not a {@link TrackingEvent} should be created (or updated), based on the {@link BkServerTrackableEvent}</li>
	 * <li>If so a {@link TrackableEventDefinition} should be created (or updated), based on the {@link BkServerTrackableEvent}</li>
	 * </ul>
	 * 
	 * @param pTrackableEvent
	 *            The received {@link BkServerTrackableEvent}
	 */
	public void addTrackableEvent(BkServerTrackableEvent pTrackableEvent) {
		// eventName must be non-null for the startsWith test. The tutorial check is independent of
		// the branch below, so a tutorial event is kept as mTutorial and also stored in one of the
		// maps.
		pTrackableEvent.context = this.context;

		if (pTrackableEvent.eventName.startsWith("tutorial")) {
			mTutorial = new TrackingEvent();
			mTutorial.onUpdate(pTrackableEvent);
		}

		// Definitions are keyed by name and tracking events by id; an existing object is updated
		// in place in either case.
		if (pTrackableEvent.isEventDefinitionOnly()) {
			TrackableEventDefinition aTrackableEvent = this.mTrackableEventMap.get(pTrackableEvent.eventName);
			if (aTrackableEvent == null) {
				TrackableEventDefinition newTrackableEvent = new TrackableEventDefinition();
				newTrackableEvent.onUpdate(pTrackableEvent);
				mTrackableEventMap.put(newTrackableEvent.getName(), newTrackableEvent);
			} else {
				aTrackableEvent.onUpdate(pTrackableEvent);
			}
		} else {
			TrackingEvent aTrackingEvent = mTrackingEventMap.get(pTrackableEvent.id);
			if (aTrackingEvent == null) {
				aTrackingEvent = new TrackingEvent();
				aTrackingEvent.onUpdate(pTrackableEvent);
				mTrackingEventMap.put(aTrackingEvent.getId(), aTrackingEvent);
			} else {
				aTrackingEvent.onUpdate(pTrackableEvent);
			}
		}
	}

	@Override
	public Collection<TrackingEvent> getTrackingEventList() {
		// Returns null rather than an empty collection when no events are stored; otherwise it
		// returns the live values view of the map.
		Collection<TrackingEvent> trackingEventList = null;
		if (!mTrackingEventMap.isEmpty()) {
			trackingEventList = mTrackingEventMap.values();
		}
		return trackingEventList;
	}

	@Override
	public TrackingEvent popTutorial() {
		// Returns the tutorial once; any later call returns null until addTrackableEvent sees
		// another tutorial event.
		TrackingEvent tutorial = mTutorial;
		// its intended to delete the already fetched tutorial
		mTutorial = null;
		return tutorial;
	}

	private void addAllianceBattleClash(BkServerAllianceBattleClash pAllianceClash) {
		// Creates a clash for an unknown id or updates the stored one in place, so its identity
		// survives repeated data for the same id.
		if (!mAllianceBattleClashes.containsKey(pAllianceClash.id)) {
			AllianceBattleClash allianceClash = new AllianceBattleClash();
			allianceClash.onUpdate(pAllianceClash);
			mAllianceBattleClashes.put(pAllianceClash.id, allianceClash);
		} else {
			mAllianceBattleClashes.get(pAllianceClash.id).onUpdate(pAllianceClash);
		}
	}

	/**
	 * Same create-or-update pattern as the battle clashes, on the transit clash map.
	 */
	private void addAllianceTransitClash(BkServerAllianceClashTransit pAllianceClash) {
		if (!mAllianceTransitClashes.containsKey(pAllianceClash.id)) {
			AllianceTransitClash allianceClash = new AllianceTransitClash();
			allianceClash.onUpdate(pAllianceClash);
			mAllianceTransitClashes.put(pAllianceClash.id, allianceClash);
		} else {
			mAllianceTransitClashes.get(pAllianceClash.id).onUpdate(pAllianceClash);
		}
	}

	@Override
	public List<AllianceBattleClash> getAllianceBattleClashes() {
		// The list is built once after each reset in update and then sorted in place on every
		// call. The caller receives the cached list itself, so changes to it last until the next
		// clash update.
		if (mAllianceClashBattleList == null) {
			mAllianceClashBattleList = new ArrayList<AllianceBattleClash>(mAllianceBattleClashes.values());
		}
		Collections.sort(mAllianceClashBattleList, AllianceClash.CLASH_COMPARATOR);
		return mAllianceClashBattleList;
	}

	@Override
	public List<AllianceTransitClash> getAllianceTransitClashes() {
		// Same caching and sorting as the battle list, built from the transit clash map.
		if (mAllianceClashTransitList == null) {
			mAllianceClashTransitList = new ArrayList<AllianceTransitClash>(mAllianceTransitClashes
					.values());
		}
		Collections.sort(mAllianceClashTransitList, AllianceClash.CLASH_COMPARATOR);
		return mAllianceClashTransitList;
	}

	private void addAllianceSharing(BkServerAllianceSharing pAllianceSharing) {
		// An existing sharing object is updated in place; update clears the map first when the
		// response carries sharings.
		AllianceSharing allianceSharing = mAllianceSharing.get(pAllianceSharing.id);
		if (allianceSharing == null) {
			allianceSharing = new AllianceSharing();
			allianceSharing.onUpdate(pAllianceSharing);
			mAllianceSharing.put(pAllianceSharing.id, allianceSharing);
		} else {
			allianceSharing.onUpdate(pAllianceSharing);
		}
	}

	@Override
	public AllianceSharing getAllianceSharing(String pAllianceSharingId) {
		return mAllianceSharing.get(pAllianceSharingId);
	}

	private void cleanupTransits() {
		// The keys are copied into an array first, because removing from the map while iterating
		// its key set would throw a ConcurrentModificationException.
		Date currentTime = new Date(context.session.getTime());
		if (!mTransits.isEmpty()) {
			String[] transitKeyArray = new String[mTransits.size()];
			mTransits.keySet().toArray(transitKeyArray);
			for (String transitKey : transitKeyArray) {
				Transit transit = mTransits.get(transitKey);
				if (transit.isOutdated(currentTime)) {
					mTransits.remove(transit.getId());
				}
			}
		}
		// Only stored private Habitat objects clean their own transits; public habitats are
		// skipped.
		int mHabitatsSize = mHabitats.size();
		for (int i = 0; i < mHabitatsSize; i++) {
			PublicHabitat h = mHabitats.get(mHabitats.keyAt(i));
			if (h instanceof Habitat) {
				Habitat ownHabitat = (Habitat) h;
				ownHabitat.cleanupTransits(context);
			}
		}
	}

}
