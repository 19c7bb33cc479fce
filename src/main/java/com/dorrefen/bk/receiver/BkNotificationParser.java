/*
 * Turns a raw push-notification Bundle into a display-ready Bundle holding a type code, a title
 * and a message. determinePushContent first calls parsePush, which copies only the known keys and
 * converts the "type" and "messageType" strings to ints. It then branches on the push type to
 * build localized text from string resources, or takes the server-sent title and message.
 * Everything runs on the caller's thread and keeps no state between calls.
 */
package com.dorrefen.bk.receiver;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BkNotificationParser {

    /**
     * Returns an empty Bundle when pushBundle is null. Otherwise the result always carries the
     * type code, title and message, even when the title and message stayed null. A non-numeric
     * "type" or "messageType" string makes parsePush throw NumberFormatException, and nothing here
     * catches it.
     */
    public static Bundle determinePushContent(Context context, Bundle pushBundle) {
        Bundle bRet = new Bundle();
        if (pushBundle != null) {
            Bundle b = parsePush(pushBundle);
            // Bundle.getInt returns 0 for a missing key, so a push without "type" is handled as an
            // attack warning.
            int messageType = b.getInt(PUSH_KEY_TYPE);
            String worldName = b.getString(PUSH_KEY_WORLDNAME);
            String messageTitle = null;
            String message = null;
            switch (messageType) {
                case PUSH_TYPE_ATTACK:
                    messageTitle = context.getString(R.string.attack_warning);
                    String habitatName = b.getString(PUSH_KEY_HABITATNAME);
                    message = context.getString(R.string.you_are_under_attack,
                            worldName, habitatName);
                    // The world and habitat names are passed on so whoever receives the result can
                    // use them beyond the formatted text.
                    bRet.putString(PUSH_KEY_WORLDNAME, worldName);
                    bRet.putString(PUSH_KEY_HABITATNAME, habitatName);
                    break;
                case PUSH_TYPE_MESSAGE:
                    messageTitle = context.getString(R.string.new_message);
                    message = context.getString(R.string.you_have_a_new_message, worldName);
                    bRet.putString(PUSH_KEY_WORLDNAME, worldName);
                    break;
                case PUSH_TYPE_SPECIAL_MESSAGE:
                    // A value of 0 marks "no known special type" and leads to the server-text
                    // fallback below.
                    int specialMessageType = 0;
                    // This literal is the same key as PUSH_KEY_MESSAGE_TYPE, which parsePush has
                    // already stored as an int.
                    if (b.containsKey("messageType")) {
                        String messageArgs0 = "";
                        if (b.containsKey(PUSH_KEY_MESSAGE_ARGS)) {
                            String bundleString = b.getString(PUSH_KEY_MESSAGE_ARGS);
                            if (bundleString != null) {
                                // Single quotes are removed before JSON parsing, so a payload like
                                // ['Gold'] becomes [Gold].
                                bundleString = bundleString.replace("'", "");
                            }
                            try {
                                final JSONArray messageArgs = new JSONArray(bundleString);
                                // Only the first array element is used as the format argument; for
                                // ["Gold",3] messageArgs0 is "Gold". On a parse error it stays "".
                                if (messageArgs.length() >= 1) {
                                    messageArgs0 = messageArgs.getString(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        messageTitle = context.getString(R.string.new_message);
                        specialMessageType = b.getInt("messageType");
                        // For a special type with no case here, the title is set but the message
                        // stays null.
                        switch (specialMessageType) {
                            case GENERAL_SPECIAL_OFFER_EVENT:
                                message = context.getString(R.string.generalspecialofferevent,
                                        messageArgs0);
                                break;
                            case RECRUITEVENT:
                                message = context.getString(R.string.recruitevent, messageArgs0);
                                break;
                            case RESOURCEEVENT:
                                message = context.getString(R.string.resourceevent, messageArgs0);
                                break;
                            case NEWWORLDEVENT:
                                message = context.getString(R.string.newworldevent, messageArgs0);
                                break;
                            case NEWGLOBALEVENT:
                                message = context.getString(R.string.newglobalevent);
                                break;
                        }
                    }
                    // Covers pushes without "messageType" and those whose value is 0. Server text
                    // replaces the generated text only when a "message" key exists, and the title
                    // then comes from "messageTitle", which may be absent and so null.
                    if (specialMessageType == 0) {
                        if (b.containsKey(PUSH_KEY_MESSAGE)) {
                            messageTitle = b.getString(PUSH_KEY_MESSAGE_TITLE);
                            message = b.getString(PUSH_KEY_MESSAGE);
                        }
                    }
                    break;
            }
            bRet.putInt(PUSH_KEY_TYPE, messageType);
            bRet.putSerializable(PUSH_KEY_MESSAGE_TITLE, messageTitle);
            bRet.putString(PUSH_KEY_MESSAGE, message);
        }
        return bRet;
    }

    @Deprecated
    private static Bundle parsePush(final Bundle pBundle) {
        final Bundle bundle = new Bundle();
        if (pBundle != null) {
            if (pBundle.containsKey(PUSH_KEY_TYPE)) {
                bundle.putInt(PUSH_KEY_TYPE,
                        Integer.parseInt(pBundle.getString(PUSH_KEY_TYPE)));
            }
            if (pBundle.containsKey(PUSH_KEY_MESSAGE_TYPE)) {
                bundle.putInt(PUSH_KEY_MESSAGE_TYPE,
                        Integer.parseInt(pBundle.getString(PUSH_KEY_MESSAGE_TYPE)));
            }
            if (pBundle.containsKey(PUSH_KEY_MESSAGE)) {
                bundle.putString(PUSH_KEY_MESSAGE, pBundle.getString(PUSH_KEY_MESSAGE));
            }
            if (pBundle.containsKey(PUSH_KEY_HABITATNAME)) {
                bundle.putString(PUSH_KEY_HABITATNAME, pBundle.getString(PUSH_KEY_HABITATNAME));
            }
            if (pBundle.containsKey(PUSH_KEY_WORLDNAME)) {
                bundle.putString(PUSH_KEY_WORLDNAME, pBundle.getString(PUSH_KEY_WORLDNAME));
            }
            if (pBundle.containsKey(PUSH_KEY_MESSAGE_TITLE)) {
                bundle.putString(PUSH_KEY_MESSAGE_TITLE, pBundle.getString(PUSH_KEY_MESSAGE_TITLE));
            }
            if (pBundle.containsKey(PUSH_KEY_MESSAGE_ARGS)) {
                bundle.putString(PUSH_KEY_MESSAGE_ARGS, pBundle.getString(PUSH_KEY_MESSAGE_ARGS));
            }
        }
        return bundle;
    }

    /**
     * Key names shared by the incoming push, the intermediate Bundle and the result Bundle.
     */
    private final static String PUSH_KEY_TYPE = "type";
    private final static String PUSH_KEY_MESSAGE_TYPE = "messageType";
    private final static String PUSH_KEY_MESSAGE_ARGS = "messageArgs";
    private final static String PUSH_KEY_HABITATNAME = "habitatName";
    private final static String PUSH_KEY_MESSAGE_TITLE = "messageTitle";
    private final static String PUSH_KEY_WORLDNAME = "worldName";
    private final static String PUSH_KEY_MESSAGE = "message";

    /**
     * Values of the "type" key. Any other value leaves the title and message null.
     */
    private final static int PUSH_TYPE_ATTACK = 0;
    private final static int PUSH_TYPE_MESSAGE = 1;
    private final static int PUSH_TYPE_SPECIAL_MESSAGE = 2;

    /**
     * Values of the "messageType" key for special messages, where 0 means none of these.
     */
    private final static int GENERAL_SPECIAL_OFFER_EVENT = 1;
    private final static int RECRUITEVENT = 2;
    private final static int RESOURCEEVENT = 3;
    private final static int NEWWORLDEVENT = 4;
    private final static int NEWGLOBALEVENT = 5;
}
