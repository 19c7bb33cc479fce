package com.dorrefen.bk.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.messages.controller.DiscussionController;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the {@link Notification}s
 */
public class BkNotificationHandler {

	/**
	 * class.toString() prefixes "class ", so the tag reads "class com.dorrefen...".
	 */
	public static final String TAG = BkNotificationHandler.class.toString();

	/** delay added to the time of every scheduled notification */
	public static final int TIME_DELAYER = 1000 * 10;

	/** The key for the arguments bundle for the time */
	public static final String KEY_TIME = "time";

	/**
	 * This is the event type for inactivity reminders. mustFire always lets it through, and it is
	 * not part of ALL_NOTIFICATION_KEYS.
	 */
	public static final int KEY_TYPE_REMINDER = 10;

	/** The key for the arguments bundle for the mission finished */
	public static final int KEY_TYPE_MISSION_FINISHED = 3;

	/** The key for the arguments bundle for the building finished */
	public static final int KEY_TYPE_BUILDING_FINISHED = 4;

	/** The key for the arguments bundle for the unit finished */
	public static final int KEY_TYPE_UNIT_FINISHED = 5;

	/** The key for the arguments bundle for the knowledge finished */
	public static final int KEY_TYPE_KNOWLEDGE_FINISHED = 6;

	/** The key for the arguments bundle for the transit finished */
	public static final int KEY_TYPE_TRANSIT_FINISHED = 7;

	/** The key for the arguments bundle for the battle was fought */
	public static final int KEY_TYPE_BATTLE_FOUGHT = 8;

	/**
	 * This type fires only while PREF_KEY_RESOURCE_STOCK is enabled.
	 */
	public static final int KEY_TYPE_RESOURCE_STOCK = 9;

	/**
	 * This is the bundle key under which postNotification expects the event type.
	 */
	public static final String KEY_EVENT_TYPE = "event_type";

	/**
	 * This lists only the preference-gated local types. Reminders and types 0, 1 and 2 are not in
	 * it.
	 */
	public static final int[] ALL_NOTIFICATION_KEYS = new int[] { KEY_TYPE_MISSION_FINISHED,
			KEY_TYPE_BUILDING_FINISHED, KEY_TYPE_UNIT_FINISHED, KEY_TYPE_KNOWLEDGE_FINISHED, KEY_TYPE_TRANSIT_FINISHED,
			KEY_TYPE_BATTLE_FOUGHT, KEY_TYPE_RESOURCE_STOCK };

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_MISSION = "notification_mission";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_BUILDING = "notification_building";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_UNIT = "notification_unit";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_KNOWLEDGE = "notification_knowledge";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_TRANSIT = "notification_transit";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_BATTLE_FOUGHT = "notification_battle";

	/** the preference-key for the phone notification, if set, the app has to fire a notification to the phone title */
	public static final String PREF_KEY_RESOURCE_STOCK = "notification_resource_stock";

	/**
	 * This holds the reminder type, one of REMINDER_1..REMINDER_4. postNotification passes it on
	 * with 0 when absent.
	 */
	public static final String KEY_BUNDLE_REMINDER_TYPE = "reminder-type";

	/** Last time the app woke up defined as date string */
	public static final String PREF_KEY_LAST_APP_START = "last-app-start";

	/**
	 * Reminder types are hour counts. Each is multiplied by reminderUnitInMs, so with a one-hour
	 * unit REMINDER_2 fires 72 hours after the stored app start.
	 */
	public static final int REMINDER_1 = 24; // 1 Tag
	public static final int REMINDER_2 = 72; // 3 Tage
	public static final int REMINDER_3 = 168; // 1 Woche
	public static final int REMINDER_4 = 720; // 1 Monat

	/**
	 * This is read only when the support app is installed. It shrinks the reminder unit to 100 ms.
	 */
	public static final String PREF_KEY_REMINDER_OVERWRITE = "notification-reminder_overwrite";

	/**
	 * Schedules an alarm for the notification described by the arguments. The notification type is used as the
	 * intent request code, so a new alarm replaces the pending one of the same type.
	 * 
	 * @param arguments the time, type and extras of the notification to post
	 */
	public static void postNotification(BkContext context, Bundle arguments) {
		// KEY_TIME is an absolute wall-clock time in ms. The alarm goes off TIME_DELAYER (10 s)
		// after it.
		long timeToFire = arguments.getLong(KEY_TIME);
		int type = arguments.getInt(KEY_EVENT_TYPE);
		// check first, if the message should be fired
		if (mustFire(context, type)) {
			BkLog.i(TAG, "Next notification in " + new Date(timeToFire + TIME_DELAYER) + " from type:" + type);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, BkBroadcastReceiver.class);
			Bundle ex = new Bundle();
			// The type is stored as a string because the receiver reads it with Integer.parseInt.
			ex.putString("type", String.valueOf(type));
			if (context.worlds != null) {
				if (context.worlds.getSelected() != null) {
					// The world name is set only if a world is selected. Otherwise the receiver
					// gets null.
					ex.putString("worldName", context.worlds.getSelected().name);
				}
			}
			ex.putString("habitatName", arguments.getString("habitatName"));
			ex.putInt(KEY_BUNDLE_REMINDER_TYPE, arguments.getInt(KEY_BUNDLE_REMINDER_TYPE));	
			intent.putExtras(ex);
			// FLAG_CANCEL_CURRENT drops the old PendingIntent, so the new extras are delivered
			// instead of stale ones.
			PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			alarmManager.cancel(recurringAlarm);
			// An RTC alarm does not wake the device. It is delivered once the device is awake.
			alarmManager.set(AlarmManager.RTC, timeToFire + TIME_DELAYER, recurringAlarm);
		}
	}

	/**
	 * Cancels the pending alarm for a specified notification type, if there is one.
	 * 
	 * @param context
	 * @param notificationTypeKey the type of the notification to delete
	 */
	public static void removeNotificationType(BkContext context, int notificationTypeKey) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentToDelete = new Intent(context, BkBroadcastReceiver.class);
		// This matches by request code and target component only, since extras do not count when
		// PendingIntents are compared.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationTypeKey, intentToDelete, PendingIntent.FLAG_NO_CREATE);

		// FLAG_NO_CREATE yields null if no alarm of this type is pending
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Should the Message be send to the phone? Types 2 and {@link #KEY_TYPE_REMINDER} always fire, the other types
	 * only if their preference or push setting is enabled.
	 * 
	 * @param context the context of the application
	 * @param notificationType the type of the notification to check
	 * @return true if the message should be send false otherwise
	 */
	public static boolean mustFire(BkContext context, int notificationType) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		boolean result = false;
		// Type 2 and reminders bypass all settings. Types 0 and 1 follow the push settings rather
		// than preferences.
		if (2 == notificationType || KEY_TYPE_REMINDER == notificationType) {
			result = true;
		}
		else {
			// && binds tighter than ||, so each pair means "preference on and type matches". Unset
			// preferences count as off, and unknown types give false.
			result = sharedPreferences.getBoolean(PREF_KEY_MISSION, false) && KEY_TYPE_MISSION_FINISHED == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_BUILDING, false) && KEY_TYPE_BUILDING_FINISHED == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_UNIT, false) && KEY_TYPE_UNIT_FINISHED == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_KNOWLEDGE, false) && KEY_TYPE_KNOWLEDGE_FINISHED == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_TRANSIT, false) && KEY_TYPE_TRANSIT_FINISHED == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_BATTLE_FOUGHT, false) && KEY_TYPE_BATTLE_FOUGHT == notificationType
					|| context.getNotificationHandler().isPushNewMessageEnabled()
					&& 1 == notificationType
					|| context.getNotificationHandler().isPushAttackEnabled()
					&& 0 == notificationType
					|| sharedPreferences.getBoolean(PREF_KEY_RESOURCE_STOCK, false) && KEY_TYPE_RESOURCE_STOCK == notificationType;
		}
		return result;
	}

	/**
	 * shows a notification on the screen
	 * 
	 * @param pContext the context
	 * @param pArguments the arguments
	 */
	public static void showNotification(Context pContext, Map<String, String> pArguments, Class<? extends Activity> pClass) {

		// A missing or non-numeric type becomes -1, which mustFire rejects, so nothing is shown.
		int type = -1;
		try {
			type = Integer.parseInt(pArguments.get("type"));
		}
		catch (NumberFormatException e) {
			type = -1;
		}
		String title = pArguments.get("messageTitle");
		String message = pArguments.get("message");
		String worldName = pArguments.get("worldName");
		String habitatName = pArguments.get("habitatName");

		// Without a BkContext, nothing is shown and no update is made.
		BkContext context = null;
		if (pContext instanceof BkContext) {
			context = (BkContext) pContext;
		}
		else if (pContext.getApplicationContext() instanceof BkContext) {
			context = (BkContext) pContext.getApplicationContext();
		}
		if (context != null) {
			BkServerWorld world = context.worlds.getWorldByName(worldName);
			// An unknown world name gives worldId 0.
			int worldId = 0;
			if (world != null) {
				worldId = world.identifier;
			}
			// This is shown only while no activity is visible. When one is visible, only an attack
			// push (type 0) acts, by updating the session.
			if (!context.isActivityVisible() && mustFire(context, type)) {
				Intent intentToShow = new Intent("autologin", null, pContext, pClass);
				Bundle extras = new Bundle();
				Bundle addExtras = new Bundle();
				addExtras.putInt("type", type);
				addExtras.putString("messageTitle", title);
				addExtras.putString("message", message);
				// reminders and type 2 start the app in the default way; for the other
				// types ensure after login that the intent redirects to the
				// selected world of the notification
				if (type != KEY_TYPE_REMINDER && type != 2
						&& (context.session == null
						|| !context.session.isConnected()
						|| (context.worlds.getSelected() != null && !context.worlds.getSelected().name.equals(worldName)))) {
					// The autologin flag is set both in the intent extras and in the inner bundle.
					extras.putInt("autologin", 1);
					addExtras.putInt("autologin", 1);
					addExtras.putInt("worldId", worldId);
					addExtras.putString("world", worldName);
					addExtras.putString("habitatName", habitatName);
					BkLog.i(TAG, "GCM Receiver message type:" + type);
					switch (type) {
					case 0:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case 1:
						addExtras.putInt("tabId", R.id.bar_messages_button);
						addExtras.putSerializable("controller", DiscussionController.class);
						break;
					case KEY_TYPE_MISSION_FINISHED:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_BUILDING_FINISHED:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_UNIT_FINISHED:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_KNOWLEDGE_FINISHED:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_TRANSIT_FINISHED:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_BATTLE_FOUGHT:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					case KEY_TYPE_RESOURCE_STOCK:
						addExtras.putInt("tabId", R.id.bar_habitat_button);
						break;
					}
				}
				extras.putParcelable("bundle", addExtras);
				intentToShow.putExtras(extras);
				RemoteViews remoteView = new RemoteViews(pContext.getPackageName(), R.layout.notification_layout);
				remoteView.setTextViewText(R.id.notification_title, title);
				remoteView.setTextViewText(R.id.notification_content, message);
				// The probed colours stay null where the platform gives the probe notification no
				// content view (apps targeting Android 7 or later); the layout's colours apply then.
				if (context.getStoreManager() != null && context.getStoreManager().getBkNotificationManager().getNotificationTitleColor() != null) {
					remoteView.setTextColor(R.id.notification_title, context.getStoreManager().getBkNotificationManager()
							.getNotificationTitleColor());
					remoteView.setTextColor(R.id.notification_content, context.getStoreManager().getBkNotificationManager()
							.getNotificationContentColor());
				}
				remoteView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
				// The type is the request code, so each notification shown keeps its own PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(pContext, type, intentToShow, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(pContext).setSmallIcon(R.drawable.ic_launcher);
				mBuilder.setContentIntent(pendingIntent);
				if (type == 0) {
					// Only attack pushes play the notification sound.
					mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 5);
				}
				Notification notification = mBuilder.build();
				// The custom layout is set after build, so it replaces the content view the
				// builder produced.
				notification.contentView = remoteView;
				// Assigning flags replaces any the builder set. Tapping removes the notification.
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
				NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is the type, so a new notification of the same type replaces the one
				// shown.
				notificationManager.notify(type, notification);
			}
			else if (context.isActivityVisible() && mustFire(context, type)) {
				// do a session update since an incoming attack was pushed
				// while the app is in the foreground
				if (type == 0 && context.session != null) {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("isFromPushNotification", "true");
					context.session.fireSessionUpdate(reqParams);
				}
			}
		}
	}

	
	/**
	 * Schedules the next reminder notification.
	 * 
	 * @return the type of the scheduled reminder in hours, or -1 if none was scheduled
	 */
	public static int calculateReminderNotification(BkContext pContext, int pCurrentReminderType, Date pAppStartDate) {
		// The chain starts with a type below REMINDER_1 (for example -1) and a start date.
		// REMINDER_1 comes 24 units from now, then REMINDER_2, 3 and 4 come 72, 168 and 720 units
		// after the stored start. A null date clears the stored start and ends the chain.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
		Bundle arguments = new Bundle();
		long timeNextReminder = 0;
		int nextReminderInHours = -1;
		
		// ---------------------------------------------------------------------------------------------------------------------------------------------------------- --------------------------
		// this section is for testing and tweaking
		// it contains various overwrite values for testing and tweaking
		// ----------------------------------------------------------------------------------------------------------------------------------------------------------
		long reminderUnitInMs = DateTimeUtils.ONE_HOUR_IN_MS;
		if (pContext.isSupportAppInstalled()) {
			boolean isLocalReminderOverwrite = sharedPreferences.getBoolean(PREF_KEY_REMINDER_OVERWRITE, false);
			if (isLocalReminderOverwrite) {
				// At 100 ms per unit, REMINDER_1 fires after 2.4 s and REMINDER_4 after 72 s.
				reminderUnitInMs = 100L;
			}
		}
		// ---------------------------------------------------------------------------------------------------------------------------------------------------------- --------------------------
		
		if (pCurrentReminderType < REMINDER_1) { // first call: schedule the initial reminder
			
			if (pAppStartDate == null) {
				// Removing the date also makes the receiver drop an already pending reminder,
				// since it finds no start date.
				sharedPreferences.edit().remove(PREF_KEY_LAST_APP_START).commit();
				
				
			} else {
				// The first reminder counts from now, while the stored date is the one later steps
				// count from.
				timeNextReminder = (new Date()).getTime() + reminderUnitInMs * REMINDER_1;
				nextReminderInHours = REMINDER_1;
				sharedPreferences.edit().putString(PREF_KEY_LAST_APP_START, DateTimeUtils.getStringFromDate(pAppStartDate)).commit();
			}
		}
		else {
			// Without a stored start, nothing is scheduled. REMINDER_4 and unknown types have no
			// next step.
			Date lastAppStart = DateTimeUtils.getDateFromString(sharedPreferences.getString(PREF_KEY_LAST_APP_START, ""));
			if (lastAppStart != null) {
				switch (pCurrentReminderType) {
				case REMINDER_1:
					timeNextReminder = lastAppStart.getTime() + reminderUnitInMs * REMINDER_2;
					nextReminderInHours = REMINDER_2;
					break;
					
				case REMINDER_2:
					timeNextReminder = lastAppStart.getTime() + reminderUnitInMs * REMINDER_3;
					nextReminderInHours = REMINDER_3;
					break;
					
				case REMINDER_3:
					timeNextReminder = lastAppStart.getTime() + reminderUnitInMs * REMINDER_4;
					nextReminderInHours = REMINDER_4;
					break;
				}
			}
		}
		
		// timeNextReminder stays 0 when nothing is due, and -1 is returned.
		if (timeNextReminder > 0) {
			arguments.putInt(KEY_BUNDLE_REMINDER_TYPE, nextReminderInHours);
			arguments.putLong(KEY_TIME, timeNextReminder);
			arguments.putInt(KEY_EVENT_TYPE, KEY_TYPE_REMINDER);
			postNotification(pContext, arguments);
		}
		
		return nextReminderInHours;
	}
	
}
