/*
 * Holds one alliance report read from a property list: sending and receiving player, alliance,
 * type, date and an optional nested Variables block. updateFromNSObject copies the present keys
 * onto an existing instance. For variables it builds a new Variables, which in turn parses its
 * alliance entry with BkServerAllianceRanking.instantiateFromNSObject. Scalar fields keep earlier
 * values when a key is missing, while the nested block is replaced wholesale.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerAllianceReport implements IParseableObject {
    public int receivingPlayer;

    public Date date;

    public int alliance;

    public int id;

    public int type;

    public int sendingPlayer;

    public BkContext context;

    public Variables variables;

    /**
     * Leaves every int at 0 and date, context and variables null until parsing sets them.
     */
    public BkServerAllianceReport() {
    }

    public static BkServerAllianceReport instantiateFromNSObject(NSObject pObject) {
        BkServerAllianceReport element = new BkServerAllianceReport();
        updateFromNSObject(element, pObject);
        return element;
    }

    /**
     * Keys are read independently: a dictionary without date leaves date unchanged, and a pObject
     * that is not a dictionary leaves the whole instance unchanged.
     */
    public static void updateFromNSObject(BkServerAllianceReport pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject field;

            field = dictionary.get("receivingPlayer");
            if (field != null) {
                pData.receivingPlayer = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("date");
            if (field != null) {
                pData.date = BkServerUtils.getDateFrom(field);
            }

            field = dictionary.get("alliance");
            if (field != null) {
                pData.alliance = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("id");
            if (field != null) {
                pData.id = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("type");
            if (field != null) {
                pData.type = BkServerUtils.getIntFrom(field);
            }

            field = dictionary.get("sendingPlayer");
            if (field != null) {
                pData.sendingPlayer = BkServerUtils.getIntFrom(field);
            }

            // A present variables key yields a new Variables object each time, so values from an
            // earlier block are not merged with the new one.
            field = dictionary.get("variables");
            if (field != null) {
                pData.variables = Variables.instantiateFromNSObject(field);
            }

        }
    }

    @Override
    public void onUpdate(IParseableObject pParsedInstance) {
    }

    @Override
    public void onCreate() {
    }

    /**
     * Extra values attached to a report; which of them are filled depends on the keys the server
     * sends, and absent ones stay 0 or null.
     */
    public static class Variables {
        public BkServerAllianceRanking alliance;

        public int newDiplomaticRelation;

        public int oldDiplomaticRelation;
        
        public int newAlliancePermission;

        public int oldAlliancePermission;

        public static Variables instantiateFromNSObject(NSObject pObject) {
            Variables element = new Variables();
            updateFromNSObject(element, pObject);
            return element;
        }

        public static void updateFromNSObject(Variables pData, NSObject pObject) {
            if (pObject instanceof NSDictionary) {
                NSDictionary dictionary = (NSDictionary) pObject;
                NSObject field;

                // The nested alliance is parsed as a ranking entry, so only name, id, rank,
                // rankAverage, points and pointsAverage are read from it.
                field = dictionary.get("alliance");
                if (field != null) {
                    pData.alliance = BkServerAllianceRanking.instantiateFromNSObject(field);
                }

                // Old and new values are read as separate keys, so a dictionary holding one
                // without the other leaves the missing side at 0.
                field = dictionary.get("newDiplomaticRelation");
                if (field != null) {
                    pData.newDiplomaticRelation = BkServerUtils.getIntFrom(field);
                }

                field = dictionary.get("oldDiplomaticRelation");
                if (field != null) {
                    pData.oldDiplomaticRelation = BkServerUtils.getIntFrom(field);
                }

                field = dictionary.get("newAlliancePermission");
                if (field != null) {
                    pData.newAlliancePermission = BkServerUtils.getIntFrom(field);
                }

                field = dictionary.get("oldAlliancePermission");
                if (field != null) {
                    pData.oldAlliancePermission = BkServerUtils.getIntFrom(field);
                }

            }
        }
    }
}
