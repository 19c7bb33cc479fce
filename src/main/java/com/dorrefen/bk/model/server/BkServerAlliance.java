/*
 * Holds one alliance as received from the server in property-list form. instantiateFromNSObject
 * builds an instance with sentinel defaults and passes it to updateFromNSObject. That method
 * copies each key that is present into the matching field, converting scalars through
 * BkServerUtils and lists into fresh ArrayLists. Because absent keys leave fields untouched, the
 * same instance can be updated again from a later, partial dictionary. isPrivateData then reads
 * which fields were ever filled, to tell a member view from a public one.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an alliance.
 */
public class BkServerAlliance implements IParseableObject {
    public String name;

    public int rankAverage;

    public int points;

    public List<String> diplomacyToArray;

    public List<String> allianceReportArray;

    /**
     * Unlike most list fields here, which hold strings, player entries are read as integers
     * through fillListOfIntFrom.
     */
    public List<Integer> playerArray;

    public List<String> invitedPlayerArray;

    public String descriptionText;

    public int pointsAverage;

    public int id;

    public int rank;

    public int countForumThreads;

    public int settingDurationOfPlayerHabitatReservation;

    public int settingNumberOfPlayerHabitatReservation;

    public List<Integer> habitatReservationArray;

    public List<Integer> postedClashBattleHabitatPrimaryKeysArray;

    public List<String> postedClashTransitPrimaryKeysArray;

    public List<String> allianceSharingSourceArray;

    public List<String> allianceSharingDestinationArray;

    /**
     * Starts the counters and identifiers at -1 so that a value the server never sent can be told
     * apart from a real zero; isPrivateData relies on this for countForumThreads.
     */
    public BkServerAlliance() {
        // The two reservation settings get fixed defaults of 14 and 2 instead of -1, and are
        // replaced only when the dictionary carries the matching keys.
        settingDurationOfPlayerHabitatReservation = 14;
        settingNumberOfPlayerHabitatReservation = 2;
        rank = -1;
        id = -1;
        pointsAverage = -1;
        points = -1;
        rankAverage = -1;
        countForumThreads = -1;
    }

    /**
     * Construction comes before parsing so the sentinel defaults are in place; any key missing
     * from pObject keeps its default in the returned instance.
     */
    public static BkServerAlliance instantiateFromNSObject(NSObject pObject) {
        BkServerAlliance element = new BkServerAlliance();
        updateFromNSObject(element, pObject);
        return element;
    }

    /**
     * Only overwrites fields whose key is present, so a second call with a dictionary holding just
     * points changes points and leaves name, the lists and the rest as they were. A pObject that
     * is not an NSDictionary, including null, changes nothing.
     */
    public static void updateFromNSObject(BkServerAlliance pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("name");
            if (field != null) {
                pData.name = BkServerUtils.getStringFrom(field);
            }

            field = dictionary.get("rankAverage");
            if (field != null) {
                pData.rankAverage = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("points");
            if (field != null) {
                pData.points = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("diplomacyToArray");
            if (field != null) {
                // A present list key must hold an NSArray, otherwise the cast throws
                // ClassCastException and the remaining keys are not read.
                NSArray array = (NSArray) field;
                // Each present array replaces the list with a new one sized to its count rather
                // than appending, so entries from an earlier update are dropped.
                pData.diplomacyToArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.diplomacyToArray);
            }

            field = dictionary.get("allianceReportArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.allianceReportArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.allianceReportArray);
            }

            field = dictionary.get("playerArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.playerArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.playerArray);
            }

            field = dictionary.get("invitedPlayerArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.invitedPlayerArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.invitedPlayerArray);
            }

            field = dictionary.get("descriptionText");
            if (field != null) {
                pData.descriptionText = BkServerUtils.getStringFrom(field);
            }

            field = dictionary.get("pointsAverage");
            if (field != null) {
                pData.pointsAverage = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("id");
            if (field != null) {
                pData.id = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("rank");
            if (field != null) {
                pData.rank = BkServerUtils.getIntFrom(field);
            }
            // Left at -1 unless sent; any value from the server, even 0, makes isPrivateData
            // return true.
            field = dictionary.get("countForumThreads");
            if (field != null) {
                pData.countForumThreads = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("settingDurationOfPlayerHabitatReservation");
            if (field != null) {
                pData.settingDurationOfPlayerHabitatReservation = BkServerUtils
                        .getIntFrom(field);
            }

            field = dictionary.get("settingNumberOfPlayerHabitatReservation");
            if (field != null) {
                pData.settingNumberOfPlayerHabitatReservation = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("habitatReservationArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.habitatReservationArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.habitatReservationArray);
            }

            field = dictionary.get("postedClashBattleHabitatPrimaryKeysArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.postedClashBattleHabitatPrimaryKeysArray =
                        new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.postedClashBattleHabitatPrimaryKeysArray);
            }

            field = dictionary.get("postedClashTransitPrimaryKeysArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.postedClashTransitPrimaryKeysArray =
                        new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.postedClashTransitPrimaryKeysArray);
            }

            field = dictionary.get("allianceSharingSourceArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.allianceSharingSourceArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.allianceSharingSourceArray);
            }

            field = dictionary.get("allianceSharingDestinationArray");
            if (field != null) {
                NSArray array = (NSArray) field;
                pData.allianceSharingDestinationArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.allianceSharingDestinationArray);
            }

        }
    }

    /**
     * Indicates whether the instance contains private alliance data.
     */
    public boolean isPrivateData() {
        // True as soon as any member-only field was filled: countForumThreads of 0 or more, or any
        // of the three lists non-null even if empty. A dictionary with only name, points and rank
        // leaves countForumThreads at -1 and the lists null, so the result is false.
        return (countForumThreads >= 0 || invitedPlayerArray != null || allianceReportArray != null ||
                diplomacyToArray != null);
    }

    /**
     * Both parsing callbacks required by IParseableObject do nothing here.
     */
    @Override
    public void onUpdate(IParseableObject pParsedInstance) {
    }

    @Override
    public void onCreate() {
    }

}
