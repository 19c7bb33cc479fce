package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * Ranking entry of an alliance.
 */
public class BkServerAllianceRanking {

    /**
     * The name of the alliance.
     */
    public String name;

    /**
     * The current average rank of the alliance.
     */
    public int rankAverage;

    /**
     * The current total amount of alliance points.
     */
    public int points;

    /**
     * The current average amount of alliance points.
     */
    public int pointsAverage;

    /**
     * The unique identifier of the alliance.
     */
    public int id;

    /**
     * The current rank of the alliance.
     */
    public int rank;

    /**
     * Creates an alliance ranking instance from the provided property list.
     *
     * @param pObject property list
     * @return new alliance ranking instance.
     */
    public static BkServerAllianceRanking instantiateFromNSObject(NSObject pObject) {
        // Each call starts from a fresh object, so a missing numeric key reads as 0, not the -1
        // that BkServerAlliance uses for not received. A missing name stays null.
        BkServerAllianceRanking element = new BkServerAllianceRanking();

        // Input that is not a dictionary returns an entry with all defaults, never null.
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("rankAverage");
            if (field != null) {
                element.rankAverage = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("points");
            if (field != null) {
                element.points = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("id");
            if (field != null) {
                element.id = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("pointsAverage");
            if (field != null) {
                element.pointsAverage = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("name");
            if (field != null) {
                element.name = BkServerUtils.getStringFrom(field);
            }

            field = dictionary.get("rank");
            if (field != null) {
                element.rank = BkServerUtils.getIntFrom(field);
            }

        }

        return element;
    }
}
