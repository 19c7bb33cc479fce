/*
 * Handles actions on the player's own profile cells, dispatching on item subtype. Subtype 0 edits
 * the nickname, 3 opens the rankings centred on the player, and 4, 8, 12, 13 and 15 open the
 * billing, settings, forum, FAQ and event list screens. Subtype 5 shows artifacts, 7 achievements,
 * 9 a "More games" interstitial, 10 logs out, 11 resumes the tutorial and 14 starts vacation mode.
 * Most cases react only to a click on the item view. Nickname changes and vacation start run as
 * network tasks on the controller, with results and errors shown in BkAlertDialog dialogs.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.ui.artifact.controller.ArtifactController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.controller.SettingsController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class ProfileEventListener extends DefaultSectionListener {
    public ProfileEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isCallHandled = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();

            switch (pEvent.getItem().getSubType()) {
                case 0: {
                    // The nickname cell reacts to submitting its edit field, not to clicks; the
                    // value is trimmed before it is checked.
                    if (pEvent.isSubmit()) {
                        final String playerName = StringUtils.trimString(view.getRightTextEditValue());

                        // onChangeNickname returns false only when the trimmed name equals the
                        // current nick.
                        boolean isNotHandled = !onChangeNickname(playerName);

                        // close the keyboard if the nickname was left unchanged
                        final View aView = this.controller.activity().getCurrentFocus();
                        // When the name is empty or new, a dialog or request follows and the
                        // keyboard is left alone. A null focus view means there is nothing to hide
                        // the keyboard from.
                        if (isNotHandled && aView != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
                        }
                        // Reported as handled for every submit, whatever the nickname outcome.
                        isCallHandled = true;
                    }
                }
                break;
                case 3:
                    if (view.isItemViewClicked(pEvent)) {
                        Bundle arguments = new Bundle();
                        // The session's own player is passed, so the rankings open around this
                        // player's rank.
                        arguments.putSerializable(PlayerRankingsController.KEY_PLAYER, context.session.player);
                        controller.parent().openController(PlayerRankingsController.class, arguments);
                        isCallHandled = true;
                    }
                    break;
                case 4:
                    if (view.isItemViewClicked(pEvent)) {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(BillingController.class, arguments);
                        isCallHandled = true;
                    }
                    break;
                case 5: {
                    if (view.isItemViewClicked(pEvent)) {
                        this.controller.showModalController(ArtifactController.class, null);
                        isCallHandled = true;
                    } else if (view.isRightIconClicked(pEvent)) {
                        // The info dialog does not set isCallHandled, so a right-icon tap still
                        // returns false.
                        new InfoDialog(this.controller.activity(), "ArtifactInfo.html").show();
                    }
                    break;
                }
                case 9: {
                    if (view.isItemViewClicked(pEvent)) {
                        // Only the placement name is given to the advertising managers; the
                        // interstitial itself is handled there.
                        context.getAdvertisingManagers().onEnteredInterstitialPointWithName("More games");
                        isCallHandled = true;
                    }
                    break;
                }
                case 8:
                    if (view.isItemViewClicked(pEvent)) {
                        this.controller.parent().showModalController(SettingsController.class, null);
                        isCallHandled = true;
                    }
                    break;
                case 14:
                    if (view.isItemViewClicked(pEvent)) {
                        Player player = (Player) pEvent.getItem().getObject();
                        // Starting vacation is offered only when no vacation start date is set.
                        // Otherwise the click does nothing and returns false.
                        if (player.getVacationStartDate() == null) {
                            onStartVacation();
                        }
                    } else if (view.isRightIconClicked(pEvent)) {
                        new InfoDialog(this.controller.activity(), "VacationInfo.html").show();
                    }
                    break;
                case 7:
                    if (view.isItemViewClicked(pEvent)) {
                        // Achievements open only when an achievement manager exists, but the click
                        // is marked handled either way.
                        if (context.getStoreManager().getAchievementManager() != null)
                            context.getStoreManager().getAchievementManager().onShowAchievements();
                        isCallHandled = true;
                    }
                    break;
                case 10:
                    if (view.isItemViewClicked(pEvent)) {
                        controller.activity().onLogOutPlayer(null);
                        isCallHandled = true;
                    }
                    break;
                case 11:
                    if (view.isItemViewClicked(pEvent)) {
                        context.session.tutorialManager.resumeLegacyTutorial();
                        isCallHandled = true;
                    }
                    break;
                case 12:
                    if (view.isItemViewClicked(pEvent)) {
                        controller.parent().openController(GlobalForumController.class, new Bundle());
                        isCallHandled = true;
                    }
                    break;
                case 13:
                    if (view.isItemViewClicked(pEvent)) {
                        controller.parent().openController(FaqController.class, new Bundle());
                        isCallHandled = true;
                    }
                    break;
                case 15:
                    if (view.isItemViewClicked(pEvent)) {
                        controller.parent().openController(EventListController.class, new Bundle());
                        isCallHandled = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return isCallHandled;
    }

    /**
     * Either tells the player no vacation time is left, or shows a confirmation built from the
     * remaining hours and the default delay and minimum values. Confirming starts vacation mode on
     * the server.
     */
    private void onStartVacation() {
        final int remainingVacationHours = context.session.player.getRemainingVacationHours();

        // Fewer than one remaining hour, including zero or negative values, gets a dismiss-only
        // dialog.
        if (remainingVacationHours < 1) {
            String title = context.getString(R.string.start_vacation);
            String message = context.getString(R.string.there_are_no_more_vacation_remaining);

            new BkAlertDialog.Builder(this.controller.activity())
                    .setTitle(title).setMessage(message)
                    .setDismissButton(R.string.ok).build().show();
        } else {
            String title = context.getString(R.string.start_vacation);
            // The remaining hours are split into days and hours. Example: 50 hours gives 50 / 24 =
            // 2 days and 50 % 24 = 2 hours.
            String message = context.getString(R.string.you_have_x1_d_and_x2_d_left_for_vacations_vacation_mode_starts_x3_d_after_you_confirm_you_can_not_log_in_for_x4_d_after_vacation_mode_started,
                    remainingVacationHours / 24, remainingVacationHours % 24, context.session.defaultvalues.vacationDelayHours,

                    context.session.defaultvalues.minimumVacationHours);
            IBkDialog alert = new BkAlertDialog.Builder(this.controller.activity())
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The dialog is dismissed before the request starts. The task has no
                            // onPostExecute, so this listener shows no confirmation afterwards.
                            dialog.dismiss();
                            controller.runNetworkTask(new NetworkTask() {
                                @Override
                                public void doNetwork() throws NetworkException, NetworkClientCommand {
                                    context.session.startVacationMode();
                                }

                            });
                        }
                    }).setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .build();
            alert.show();
        }
    }

    /**
     * Shown by onChangeNickname when the trimmed name is empty.
     */
    private void showPlayerNameError() {
        String title = context.getString(R.string.invalid_input);
        String message = context.getString(R.string.the_name_you_entered_is_not_allowed);

        IBkDialog alert = new BkAlertDialog.Builder(this.controller.activity())
                .setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build();
        alert.show();
    }


    /**
     * Returns true after showing the empty-name error or after sending a new name, and false when
     * the name matches the current nick exactly. compareTo is case-sensitive, so a change in
     * letter case counts as a new name.
     */
    private boolean onChangeNickname(final String name) {
        boolean isCallHandled = false;
        if (name.length() == 0) {
            //show dialog fill out full name
            showPlayerNameError();
            isCallHandled = true;
        } else if (name.compareTo(context.session.player.getNick()) == 0) {
            //user uses current name ... do nothing
            isCallHandled = false;
        } else {
            //send changed player name to server
            controller.runNetworkTask(new NetworkTask() {
                // Stays null when the change succeeds; a non-null value is the alternative the
                // session returned because the name was taken.
                private String possibleNickname = null;

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    possibleNickname = context.session.changeNickname(name);
                }

                @Override
                public void onPostExecute() {
                    // The error names both the requested nickname and the suggested one.
                    if (possibleNickname != null) {
                        new BkAlertDialog.Builder(controller.activity()).setTitle(context.getString(R.string.error))
                                .setMessage(context.getString(R.string.the_name_x_is_already_taken_a_possible_name_is_x, name, possibleNickname))
                                .setDismissButton(R.string.ok).build().show();
                    }
                }
            });
            isCallHandled = true;
        }
        return isCallHandled;
    }
}
