/*
 * Turns taps on settings rows into changes. The row subtype picks the action, and within a row, a
 * body tap and a right checkbox tap can do different things. Checkbox taps on subtypes 3 to 12
 * write a boolean preference, and subtype 2 flips advertising. Subtypes 13 and 14 recompute the
 * push notification type from the pair of attack and new-message flags. Body taps on 6 to 12 post
 * a test notification, while body taps on 0 and 1 open the support app's settings or the memory
 * debug screen. After a checkbox change on 6 to 12, the session's game timers are updated.
 */
package com.dorrefen.bk.ui.general.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dorrefen.advertising.base.AdvertisingManager;
import com.dorrefen.bk.PushNotificationHandler;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Date;

public class SettingsEventListener extends DefaultSectionListener {
    /**
     * Typed as SettingsController so getSelectionMap and close are available.
     */
    private SettingsController mController;

    public SettingsEventListener(SettingsController pController) {
        super(pController);
        
        mController = pController;
    }
    
    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView item = (SectionCellView) pEvent.getView();

            // Uses the default shared preferences, the same store that SettingsController reads
            // and setupSettings fills, so a write here shows on the next rebuild.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            switch (pEvent.getItem().getSubType()) {
                // An explicit ComponentName targets the support app's settings activity, and this
                // app's package name goes in the package extra.
                case 0:
                    if (item.isItemViewClicked(pEvent)) {
                        Intent psActivity = new Intent();
                        psActivity.putExtra("package", context.getPackageName());
                        psActivity.setComponent(
                              new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
                        controller.activity().startActivity(psActivity);
                        clicked = true;
                    }
                    break;
                case 1:
                    if (item.isItemViewClicked(pEvent)) {
                        controller.showModalController(DebugMemoryController.class, null);
                        clicked = true;
                    }
                    break;
                // The checkbox flips the current advertising state instead of using
                // pEvent.isSelected. A body tap fires a test interstitial and leaves clicked
                // false.
                case 2:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        AdvertisingManager advertisingManager = context.getAdvertisingManagers();
                        advertisingManager.setEnabled(!advertisingManager.isEnabled());
                        clicked = true;
                    } else if (item.isItemViewClicked(pEvent)) {
                        context.getAdvertisingManagers().onEnteredInterstitialPointWithName("Test");
                    }
                    
                    break;
                // Checkbox rows 3 to 5 store pEvent.isSelected under the key that
                // SettingsController reads for the same subtype.
                case 3:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit().putBoolean("notification-reminder_overwrite", pEvent.isSelected()).commit();
                        clicked = true;
                    }
                    break;
                case 4:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit().putBoolean("musicOn", pEvent.isSelected()).commit();
                        clicked = true;
                    }
                    
                    break;
                case 5:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit().putBoolean("soundOn", pEvent.isSelected()).commit();
                        clicked = true;
                    }

                    break;
                // Subtypes 6 to 12 share one shape: a body tap sends a test notification of the
                // given event type, and a checkbox tap stores the flag. The body check comes
                // first, so if both hold, only the notification is sent.
                case 6:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(3);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_mission", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 7:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(4);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_building", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 8:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(6);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_knowledge", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 9:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(5);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_unit", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 10:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(7);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_transit", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 11:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(9);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_resource_stock", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 12:
                    if (item.isItemViewClicked(pEvent)) {
                        sendLocalNotification(8);
                        clicked = true;
                    } else if (item.isRightCheckBoxClicked(pEvent)) {
                        prefs.edit()
                                .putBoolean("notification_battle", pEvent.isSelected())
                                .commit();
                        clicked = true;
                    }

                    break;
                case 13:
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        // The checkbox has already written its new state into the selection
                        // map, so the old attack flag is the opposite of the new one. The new
                        // type changes only the attack flag.
                        // getNotificationType takes the new-message flag first.
                        boolean attackWarning = !pEvent.isSelected();
                        boolean newMessage = mController.getSelectionMap().contains(14);
                        int oldType = PushNotificationHandler.getNotificationType(newMessage, attackWarning);

                        int newType = PushNotificationHandler.getNotificationType(newMessage, pEvent.isSelected());
                        context.getNotificationHandler().updateNotificationSettings(newType, oldType);
                        clicked = true;
                    }

                    break;
                case 14:
                    // This mirrors subtype 13 with the flags swapped. For example, turning new
                    // messages on while attack warnings are on gives oldType from (false, true)
                    // and newType from (true, true).
                    if (item.isRightCheckBoxClicked(pEvent)) {
                        boolean attackWarning = mController.getSelectionMap().contains(13);
                        boolean newMessage = !pEvent.isSelected();
                        int oldType = PushNotificationHandler.getNotificationType(newMessage, attackWarning);

                        int newType = PushNotificationHandler.getNotificationType(pEvent.isSelected(), attackWarning);
                        context.getNotificationHandler().updateNotificationSettings(newType, oldType);
                        clicked = true;
                    }

                    break;
            }
            
            // push notification settings changed
            if (item.isRightCheckBoxClicked(pEvent)
                  && pEvent.getItem().getSubType() >= 6
                  && pEvent.getItem().getSubType() <= 12) {
                // Runs only after a checkbox tap on 6 to 12, so the flag has already been
                // committed above when the timers are updated.
                context.session.updateGameTimers(0L);
            }
        }
        
        return clicked;
    }

    /**
     * Posts a local notification through BkNotificationHandler with a bundle of fire time, the
     * selected habitat's name and the event type. It then shows a toast and closes the settings
     * screen. It dereferences context.session and its selected habitat, so both must be present.
     */
    private void sendLocalNotification(int pNotificationType) {
        // prepare time and message
        Bundle b = new Bundle();
        // The fire time is Date.getTime in epoch milliseconds plus 1000, which is one second from
        // now.
        b.putLong("time", (new Date()).getTime() + 1000L);
        b.putString("habitatName", context.session.getSelectedHabitat().getName());
        b.putInt("event_type", pNotificationType);

        BkNotificationHandler.postNotification(context, b);
        Toast.makeText(context, "notification in 10 seconds", Toast.LENGTH_SHORT).show();
        mController.close();
    }
}
