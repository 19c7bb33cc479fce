/*
 * Declares the data store the game model works against. Callers look up players, habitats,
 * alliances, reports, map tiles, orders, forum threads and events, most by an Integer, int or
 * String identifier, and read a few whole lists. A server response enters through update, reports
 * and political map tiles can be removed through their own calls, and memory-pressure callbacks
 * come in with an Activity for trims. Two pairs of calls query and reset a cleaned-up flag, one
 * pair for reports and one for discussions.
 */
package com.dorrefen.bk.model;

import android.app.Activity;
import android.util.SparseArray;

import com.dd.plist.NSObject;
import com.dorrefen.bk.map.data.PoliticalMapTiles;
import com.dorrefen.bk.map.data.Tiles;
import com.dorrefen.bk.model.alliance.AllianceBattleClash;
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
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IDatabase {

    void addReportHabitat(BkServerReportHabitat reportHabitat);

    boolean addHabitatUnit(NSObject data);

    /**
     * Takes varargs, so a call with no ids passes an empty array.
     */
    void deleteReports(int... reportIds);

	int getCurrentPlayerId();

	/**
	 * Takes a boxed Integer, unlike getReport's int.
	 */
	PublicPlayer getPlayer(Integer playerId);

	PublicHabitat getHabitat(Integer habitatId);

	Report getReport(int reportId);

    ReportHabitat getReportHabitat(int id);

	HabitatReservationList getHabitatReservations();

	HabitatReservation getHabitatReservation(int habitatId);

    BkServerHabitatUnit getHabitatUnit(String id);

	PlayerArtifact getPlayerArtifact(String id);

	TrackingEvent getTrackingEvent(String identifier);

	PoliticalMapTiles getPoliticalMapTiles();

	Tiles getTiles();

	/**
	 * Takes the four edges of a rectangle as minimum and maximum x and y.
	 */
	void clearPoliticalMapTilesOutsideBounds(int minX, int minY, int maxX, int maxY);

	void clearAllPoliticalMapTiles();

    AllianceReports getAllianceReports();

    PublicAlliance getAlliance(Integer allianceId);

    AllianceSharing getAllianceSharing(String id);

    Transit getTransit(String id);

    Diplomacy getDiplomacy(String id);

	HabitatBuff getHabitatBuff(String index);

	TrackableEventDefinition getTrackableEventDefinition(String id);

	HabitatMission getHabitatMission(String index);

	BuildingUpgrade getBuildingUpgrade(String id);

	HabitatKnowledgeOrder getHabitatKnowledge(String id);

	UnitOrder getUnitOrder(String id);

	Discussion getDiscussion(String id);

	void removeAlliance(int allianceId);

	void removeForumThreadList(String[] forumThreadIdArray);

	ForumThread getForumThread(String id);

	DiscussionEntry getDiscussionEntry(String id);

	Collection<TrackingEvent> getTrackingEventList();

	ForumThreadList getForumThreadList();

	ForumThreadEntry getForumThreadEntry(String id);

    /**
     * Pairs with reportsCleanedUp: this resets the flag that the other reads.
     */
    void resetReportsCleanedUp();

    boolean reportsCleanedUp();

    List<AllianceBattleClash> getAllianceBattleClashes();

	List<AllianceTransitClash> getAllianceTransitClashes();

    /**
     * Pairs with discussionsCleanedUp in the same way.
     */
    void resetDisussionsCleanedUp();

    boolean discussionsCleanedUp();

	/**
	 * Takes the whole parsed server response, not a single model object.
	 */
	void update(BkServerResponse response);

	void onLowMemory();

	/**
	 * Unlike onLowMemory, receives the Activity.
	 */
	void onMemoryTrim(Activity activity);

	/**
	 * Returns a SparseArray, so reports are keyed by a primitive int.
	 */
	SparseArray<Report> getAllReports();

	/**
	 * Returns status as a map from String labels to Integer values.
	 */
	Map<String, Integer> getDatabaseStatus();

	int getDatabaseMemoryLevel();

	TrackingEvent popTutorial();
}
