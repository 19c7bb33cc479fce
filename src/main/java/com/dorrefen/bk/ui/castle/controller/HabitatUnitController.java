/*
 * Shows the troops of one unit type at one target habitat. onCreate reads the type from the "type"
 * argument and an optional "destHabitatId"; a destination of 0 means the currently selected
 * habitat. generateDataSourceList creates one HabitatUnitDataSource and an event listener that
 * shares it, and generateSectionList fills that data source and wraps it in a single
 * HabitatUnitSection, so it depends on generateDataSourceList having run first. For type 2 on a
 * habitat the player owns, update shows or removes a right button that, after a yes/no
 * confirmation, runs a network task sending every troop home.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.ui.castle.datasource.HabitatUnitDataSource;
import com.dorrefen.bk.ui.castle.section.HabitatUnitSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class HabitatUnitController extends ListViewController {
	private HabitatUnitDataSource mDataSource;
	private HabitatUnitEventListener mEventListener;
	/**
	 * Unit type from the arguments; Bundle.getInt yields 0 when "type" is absent, and only the
	 * value 2 lets update touch the right button.
	 */
	private int mUnitType = 0;
	/**
	 * 0 stands for no explicit destination and is replaced by the selected habitat's id wherever a
	 * target is needed.
	 */
	private int mDestHabitatId = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		Bundle args = getArguments();
		mUnitType = args.getInt("type");
		// Reset before reading so that arguments without the key always fall back to the selected
		// habitat.
		mDestHabitatId = 0;
		if (args.containsKey("destHabitatId")) {
			mDestHabitatId = args.getInt("destHabitatId");
		}

	}

	@Override
	public void update() {
		super.update();
        // the "send all troops home" button is only offered for our own habitats
        int targetHabitat = mDestHabitatId;
        // Same fallback as in generateSectionList, so the button check and the list use the same
        // target.
        if (targetHabitat == 0) {
            targetHabitat = context().session.getSelectedHabitat().getId();
        }

        // Ownership test: the player's private habitats are looked up by id, and a non-null entry
        // means the target is ours.
        boolean isOurOwnHabitat = context().session.player.getPrivateHabitats().get(targetHabitat) != null;

        if(isOurOwnHabitat) {
            // The groups come from the selected habitat even when a destination id was given, and
            // are then narrowed to those defending the target.
            Habitat habitat = context().session.getSelectedHabitat();
            HabitatUnitsList unitsInHabitat = habitat.getHabitatUnits();
            HabitatUnitsList habitatUnits = unitsInHabitat.filterDefendingUnits(targetHabitat, true);
            // Only type 2 manages the button. In the test below, two groups where one is the
            // stationed unit give 2 > 1 and show the button; the stationed group alone gives 1 > 1
            // and removes it; no groups and no stationed unit give 0 > 0 and remove it.
            if (mUnitType == 2) {
                // The button is offered when a group other than the castle's own stationed
                // troops is present; otherwise it is removed.
                if (habitatUnits.size() > (habitatUnits.getStationedUnit() != null ? 1 : 0)) {
                    // Captured as final so the click and network callbacks use the id of the
                    // habitat that was selected when update ran.
                    final int sourceHabitatId = habitat.getId();
                    setRightButton(R.drawable.button_troops_return, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            //confirmation
                            DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is closed before the request starts, so it does
                                    // not stay open while the network task runs.
                                    dialog.dismiss();
                                    // send them home
                                    HabitatUnitController.this.runNetworkTask(new NetworkTask() {
                                        @Override
                                        public void doNetwork() throws NetworkException, NetworkClientCommand {
                                            // Runs inside doNetwork, whose declared
                                            // NetworkException and NetworkClientCommand are left
                                            // to runNetworkTask to handle.
                                            HabitatUnitController.this.context().session.transitReturnAllUnitsFromHabitat(sourceHabitatId);
                                        }
                                    });
                                }
                            };
                            DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            };
                            // The dialog is cancelable, so the back key and "no" both leave the
                            // troops where they are.
                            new BkAlertDialog.Builder(HabitatUnitController.this.activity()).setTitle(R.string.send_troops_home).setMessage(R.string.do_you_really_want_to_send_all_troops_home).setPositiveButton(R.string.yes, positiveCallback).setNegativeButton(R.string.no, negativeCallback).setCancelable(true).build().show();
                        }
                    });
                } else {
                    // Passing 0 and null clears a button that an earlier update may have set.
                    setRightButton(0, null);
                }
            }
        }

	}

	@Override
	protected void generateDataSourceList() {
		// A new data source is built each time, and the listener gets the same instance, so slider
		// selections stored by the listener are the ones the data source holds.
		mDataSource = new HabitatUnitDataSource();
		mEventListener = new HabitatUnitEventListener(this, mDataSource);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> sectionList = new ArrayList<SectionListView>(2);

		// Type and destination must be set before generateSectionItemList, which builds the rows
		// from them.
		mDataSource.setUnitType(mUnitType);
		// fall back to the selected habitat
		int targetHabitat = mDestHabitatId;
		if (targetHabitat == 0) {
			targetHabitat = context().session.getSelectedHabitat().getId();
		}
		mDataSource.setDestinationHabitatId(targetHabitat);
		mDataSource.generateSectionItemList(context(), this);
		SectionListView section = new HabitatUnitSection(mDataSource, activity(), this, mEventListener);
		sectionList.add(section);

		return sectionList;
	}

}
