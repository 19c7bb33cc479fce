/*
 * Turns alarm broadcasts scheduled by BkNotificationHandler.postNotification into notification
 * texts. The extras carry the event type as a string plus world, habitat and reminder type. Each
 * type picks a title and sub message, and the reminder type also schedules the following reminder.
 * The result goes to showNotification, which itself decides whether to post.
 */
package com.dorrefen.bk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;

/**
 * Receives the scheduled alarms and shows the matching notification.
 * 
 */
public class BkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		Bundle b = pIntent.getExtras();
		// The type arrives as a string, so missing or non-numeric extras throw here. Types without
		// a case keep empty texts and still go to showNotification.
		int type = Integer.parseInt(b.getString("type"));
		String msg = "";
		String subMsg = "";
		String world = b.getString("worldName");
		String habitatName = b.getString("habitatName");
		boolean toFire = true;
		switch (type) {
		case 3:
			msg = pContext.getString(R.string.mission_completed, world);
			subMsg = pContext.getString(R.string.a_mission_completed_in_x, world);
			break;
		case 4:
			msg = pContext.getString(R.string.building_completed, world);
			subMsg = pContext.getString(R.string.a_building_completed_in_x, world);
			break;
		case 5:
			msg = pContext.getString(R.string.unit_completed, world);
			subMsg = pContext.getString(R.string.a_unit_completed_in_x, world);
			break;
		case 6:
			msg = pContext.getString(R.string.research_completed, world);
			subMsg = pContext.getString(R.string.a_research_completed_in_x, world);
			break;
		case 7:
			msg = pContext.getString(R.string.transit_completed, world);
			subMsg = pContext.getString(R.string.a_transit_completed_in_x, world);
			break;
		case 8:
			msg = pContext.getString(R.string.battle_fought, world);
			// Battle and storage texts name the habitat, not the world.
			subMsg = pContext.getString(R.string.a_battle_was_fought_at_x, habitatName);
			break;
		case 9:
			msg = pContext.getString(R.string.storage_full, world);
			subMsg = pContext
					.getString(R.string.one_of_your_stocks_in_x_is_filled_up_to_the_brim_my_lord_return_to_build_a_mighty_empire, habitatName);
			break;
		case 10:
			// A reminder is dropped when the last app start preference is absent or unparsable,
			// which is the state calculateReminderNotification leaves after being called with no
			// start date.
			Date date = DateTimeUtils.getDateFromString(PreferenceManager.getDefaultSharedPreferences(pContext)
					.getString(BkNotificationHandler.PREF_KEY_LAST_APP_START, ""));
			if (date == null) {
				toFire = false;
			}
			else {
				final int currentReminderType = b.getInt(BkNotificationHandler.KEY_BUNDLE_REMINDER_TYPE, -1);
				msg = pContext.getString(R.string.bkclient);
				
				switch (currentReminderType) {
				case BkNotificationHandler.REMINDER_1:
					subMsg = pContext.getString(R.string.remembermessage0);
					break;
					
				case BkNotificationHandler.REMINDER_2:
					subMsg = pContext.getString(R.string.remembermessage1);
					break;
					
				case BkNotificationHandler.REMINDER_3:
					subMsg = pContext.getString(R.string.remembermessage2);
					break;
					
				case BkNotificationHandler.REMINDER_4:
					subMsg = pContext.getString(R.string.remembermessage3);
					break;
				}
				
				BkContext context = (BkContext) pContext.getApplicationContext();
				// Chains the next reminder, counted from the last app start rather than from now:
				// 24 leads to 72, 72 to 168 and 168 to 720. 720 or an unknown type, such as the -1
				// default, schedules nothing.
				BkNotificationHandler.calculateReminderNotification(context, currentReminderType, null);
			}
			break;
		}
		if (toFire) {
			BkNotificationHandler.showNotification(pContext, BkNotificationManager.generateArguments(type, msg, subMsg, world, habitatName),
					((BkContext) pContext.getApplicationContext()).activityClass());
		}
	}
}
