/*
 * Parses a dictionary describing a discussion into its id, its title, two dates and three lists.
 * Scalars go through BkServerUtils converters. Each list key is cast to NSArray and handed,
 * together with a new ArrayList, to a BkServerUtils fill helper. Missing keys leave their fields
 * untouched, and the context field is not set by parsing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BkServerDiscussion implements IParseableObject {
    public String id;
    public String title;
    /** creation date of the last entry. */
    public Date lastEntryDate;
    public Date lastReadDate;
    /** players in the discussion. */
    public List<Integer> playerArray;
    /** ids of the discussion listeners. */
    public List<Integer> discussionListenerArray;
    /** the discussion entries. */
    public List<String> discussionEntryArray;

    /** Context reference. */
    public BkContext context;


    public static BkServerDiscussion instantiateFromNSObject(NSObject pObject) {
        BkServerDiscussion instance = new BkServerDiscussion();
        updateFromNSObject(instance, pObject);
        return instance;
    }

    public static void updateFromNSObject(BkServerDiscussion pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject object = dictionary.get("id");
            if (object != null) {
                pData.id = BkServerUtils.getStringFrom(object);
            }
            object = dictionary.get("lastReadDate");
            if (object != null) {
                pData.lastReadDate = BkServerUtils.getDateFrom(object);
            }
            object = dictionary.get("title");
            if (object != null) {
                pData.title = BkServerUtils.getStringFrom(object);
            }
            object = dictionary.get("lastEntryDate");
            if (object != null) {
                pData.lastEntryDate = BkServerUtils.getDateFrom(object);
            }
            /* player id array */
            object = dictionary.get("playerArray");
            // The cast throws ClassCastException if the key holds a non-array value, stopping the
            // parse before the later list keys.
            if (object != null) {
                final NSArray array = (NSArray) object;
                // The ArrayList starts empty with an initial capacity of the array's count; its
                // contents come only from fillListOfIntFrom.
                pData.playerArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.playerArray);
            }
            /* discussionListener array */
            object = dictionary.get("discussionListenerArray");
            if (object != null) {
                final NSArray array = (NSArray) object;
                pData.discussionListenerArray = new ArrayList<Integer>(array.count());
                BkServerUtils.fillListOfIntFrom(array, pData.discussionListenerArray);
            }
            /* entries array */
            object = dictionary.get("discussionEntryArray");
            if (object != null) {
                NSArray array = (NSArray) object;
                // Entries are kept as plain strings here, unlike the BkServerDiscussionEntry
                // records that BkServerData builds from its own DiscussionEntry key.
                pData.discussionEntryArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.discussionEntryArray);
            }

        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * Left empty, so merging another parsed discussion through this hook leaves this one
     * unchanged.
     */
    @Override
    public void onUpdate(IParseableObject pParsedInstance) {

    }
}
