/*
 * Routes taps and text submits on alliance section cells to screens and server actions. A tap on a
 * cell's item view uses the item's subtype to pick what happens: the parent controller opens
 * another screen, or a confirmation dialog for disbanding or leaving appears. A submit with
 * subtype 11 creates an alliance from the entered text. Disband, leave and create make their
 * server calls inside a NetworkTask passed to controller.runNetworkTask. The inherited controller
 * and context fields supply the activity, the parent controller and the session.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.map.controller.HabitatReservationController;
import com.dorrefen.bk.ui.profile.controller.AllianceRankingsController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * Manages user input
 */
public class AllianceEventListener extends DefaultSectionListener {
    public AllianceEventListener(ListViewController pController) {
        super(pController);
    }

    /**
     * Returns true for any tap on a SectionCellView's item view, even when the subtype matches no
     * case. Submits and all other events return false.
     */
    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {

            SectionCellView view = (SectionCellView) pEvent.getView();

            if (view.isItemViewClicked(pEvent)) {

                // Stays null when the item's object is not an Alliance. Cases 0, 1, 3, 9 and 10
                // use this value, and the other cases ignore it.
                Alliance alliance = null;

                if (pEvent.getItem().getObject() instanceof Alliance) {
                    alliance = (Alliance) pEvent.getItem().getObject();
                }

                // The subtype chooses the target. For example, subtype 1 puts the alliance under
                // "alliance" and opens AllianceMemberController, while 4 to 8 and 12 open their
                // screens with an empty Bundle.
                switch (pEvent.getItem().getSubType()) {

                    case 0: {
                        AllianceProfileController.onShowAllianceProfile(controller, alliance.getId());
                        break;
                    }

                    case 1: {
                        Bundle arguments = new Bundle();
                        // AllianceMemberController.onViewCreated reads this "alliance" key back
                        // and casts it to PublicAlliance.
                        arguments.putSerializable("alliance", alliance);
                        controller.parent().openController(
                                AllianceMemberController.class,
                                arguments);
                        break;
                    }

                    case 3: {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("alliance", alliance);
                        controller.parent().openController(
                                AllianceRankingsController.class,
                                arguments);
                        break;
                    }

                    case 4: {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(
                                ForumController.class,
                                arguments);
                        break;
                    }

                    case 5: {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(
                                AllianceReportController.class,
                                arguments);
                        break;
                    }

                    case 6: {
                        controller.parent().openController(
                                HabitatReservationController.class,
                                new Bundle());
                        break;
                    }
                    case 7: {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(
                                AllianceDiplomacyController.class,
                                arguments);
                        break;
                    }
                    case 8: {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(
                                AllianceInvitationListSentController.class,
                                arguments);
                        break;
                    }
                    case 9: {
                        onDisbandAlliance(alliance);
                        break;
                    }
                    case 10: {
                        onLeaveAlliance(alliance);
                        break;
                    }

                    case 12: {
                        Bundle arguments = new Bundle();
                        controller.parent().openController(
                                AllianceClashController.class,
                                arguments);
                        break;
                    }
                    default:
                        break;
                }
                // Set after the switch, so an unmatched subtype still counts as handled.
                clicked = true;
            } else {
                // Events that are not item-view taps are handled only when they are submits, and
                // only for subtype 11.
                if (pEvent.isSubmit()) {
                    switch (pEvent.getItem().getSubType()) {

                        // alliance name submitted for creation
                        case 11: {
                            // The edit text goes through StringUtils.trimString before
                            // onSubmitAllianceCreation checks its length.
                            onSubmitAllianceCreation(StringUtils.trimString(view.getRightTextEditValue()));
                            break;
                        }

                        default:
                            break;
                    }
                }
            }

        }
        return clicked;
    }


    /**
     * Shows a dialog that cannot be cancelled by back or an outside touch. Cancel uses the shared
     * BkAlertDialog.cancelListener, and only OK dismisses the dialog and starts the network task.
     */
    private void onDisbandAlliance(Alliance pAlliance) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the task is queued. Inside the task the session's
                // player is updated first, then the session removes the alliance by the id
                // captured from pAlliance.
                controller.runNetworkTask(new NetworkTask() {
                    @Override
                    public void doNetwork() throws NetworkException, NetworkClientCommand {
                        context.session.player.disbandAlliance();
                        context.session.disbandAlliance(pAlliance.getId());
                    }
                });

            }
        };


        new BkAlertDialog.Builder(controller.activity())
                .setCancelable(false)
                .setTitle(context.getString(R.string.disband_alliance))
                .setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
                .setPositiveButton(R.string.ok, okListener)
                .build().show();

    }

    /**
     * Has the same dialog shape as onDisbandAlliance but with the leave title. Its task's second
     * call, session.leaveAlliance, takes no id, so pAlliance is not read.
     */
    private void onLeaveAlliance(Alliance pAlliance) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                controller.runNetworkTask(new NetworkTask() {
                    @Override
                    public void doNetwork() throws NetworkException, NetworkClientCommand {
                        context.session.player.disbandAlliance();
                        context.session.leaveAlliance();
                    }
                });

            }
        };


        new BkAlertDialog.Builder(controller.activity())
                .setCancelable(false)
                .setTitle(context.getString(R.string.leave_alliance))
                .setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
                .setPositiveButton(R.string.ok, okListener)
                .build().show();
    }

    /**
     * pNewAllianceName must not be null. An empty name shows an invalid-input dialog whose OK only
     * dismisses it, so "" leads to the dialog and no request. Any other name, such as "Red", leads
     * to createAlliance("Red") in a network task.
     */
    private void onSubmitAllianceCreation(final String pNewAllianceName) {

        if (pNewAllianceName.length() == 0) {
            String title = context.getString(R.string.invalid_input);
            String message = context.getString(R.string.please_enter_alliance_name);

            new BkAlertDialog.Builder(controller.activity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        } else {
            controller.runNetworkTask(new NetworkTask() {
                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    context.session.createAlliance(pNewAllianceName);
                }
            });
        }
    }

}
