/*
 * Parses a dictionary into a forum thread: id, topic, last-message date, a closed flag and a list
 * of message strings. Each present key is converted through BkServerUtils. The message list is
 * built as a new ArrayList passed to fillListOfStringFrom. Keys that are absent leave their field
 * as it was.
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

public class BkServerForumThread implements IParseableObject {
    public String id;
    public String topic;
    public Date lastMessageDate;
    /**
     * Stays false when "closed" is absent, so a thread reads as open unless the dictionary says
     * otherwise.
     */
    public boolean closed = false;
    public List<String> forumMessageArray;

    /**
     * Not filled by parsing; transient marks it to be skipped by serializers that honour the
     * keyword.
     */
    public transient BkContext context;

    public static BkServerForumThread instantiateFromNSObject(NSObject pObject) {
        BkServerForumThread instance = new BkServerForumThread();
        updateFromNSObject(instance, pObject);
        return instance;
    }

    public static void updateFromNSObject(BkServerForumThread pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject object = dictionary.get("id");
            if (object != null) {
                pData.id = BkServerUtils.getStringFrom(object);
            }
            object = dictionary.get("closed");
            if (object != null) {
                pData.closed = BkServerUtils.getBoolFrom(object);
            }
            object = dictionary.get("forumMessageArray");
            if (object != null) {
                NSArray array = (NSArray) object;
                pData.forumMessageArray = new ArrayList<String>(array.count());
                BkServerUtils.fillListOfStringFrom(array, pData.forumMessageArray);
            }
            object = dictionary.get("lastMessageDate");
            if (object != null) {
                pData.lastMessageDate = BkServerUtils.getDateFrom(object);
            }
            object = dictionary.get("topic");
            if (object != null) {
                pData.topic = BkServerUtils.getStringFrom(object);
            }
        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * Left empty, so merging another parsed thread through this hook leaves this one unchanged.
     */
    @Override
    public void onUpdate(IParseableObject pParsedInstance) {

    }
}
