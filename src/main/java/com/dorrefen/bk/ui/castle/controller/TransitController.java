/*
 * Lists the transits of one habitat and fetches them from the server when needed. onCreate
 * registers for transit notifications and reads the habitat and the unit-overview flag from the
 * arguments. Each update either redraws from existing data or, when transits are not loaded or the
 * session marks them as needing an update, fetches them for the current habitat as a network task.
 * When opened from the unit overview and the shown habitat is one of the player's own, the screen
 * follows the selected habitat. It reloads only for a newly visited habitat that has transits.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.castle.datasource.TransitDataSource;
import com.dorrefen.bk.ui.castle.section.TransitSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransitController extends ListViewController {

	public static final String KEY_HABITAT = "Habitat";
	public static final String KEY_IS_FROM_UNIT_OVERVIEW = "IsFromUnitOverview";

	private TransitDataSource mTransitDataSource;
	private PublicHabitat mHabitat;
	private boolean mIsFromUnitOverview;
	/**
	 * Set to true inside the network task just before the request, so later updates redraw instead
	 * of fetching again.
	 */
	private boolean mTransitsLoaded = false;

	/**
	 * Ids of habitats already shown in unit-overview mode; switching back to one of them does not
	 * by itself clear mTransitsLoaded.
	 */
	private final Set<Integer> mLoadedHabitatTransits = new HashSet<Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		super.addNotificationType(Controller.OBSERVER_TYPE.TRANSIT);
		final Bundle arg = getArguments();
		mHabitat = (PublicHabitat)arg.getSerializable(KEY_HABITAT);
		mIsFromUnitOverview = arg.getBoolean(KEY_IS_FROM_UNIT_OVERVIEW);
	}

	@Override
	public void update() {
		if (mIsFromUnitOverview)
		{
			// Only habitats found in the player's private habitat map are followed; otherwise
			// mHabitat stays as passed in.
			if (context().session.player.getPrivateHabitats().get(mHabitat.getId()) != null) {
				// When opened from the unit overview, follow the currently selected habitat.
				if (context().session.getSelectedHabitat().getId() != mHabitat.getId()) {
					mHabitat = context().session.getSelectedHabitat();

					// Reload transits if they were not loaded for this habitat yet and it has any.
					if (!mLoadedHabitatTransits.contains(mHabitat.getId()) && context().session.getSelectedHabitat().getTransitCount() > 0) {
						mTransitsLoaded = false;
					}
				}
				mLoadedHabitatTransits.add(mHabitat.getId());
			}
		}
		if (mTransitsLoaded && !session().isTransitsNeedUpdate()) {
			super.update();
		} else {
			loadTransits();
		}
	}

	private void loadTransits() {
		runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				mTransitsLoaded = true;
				session().getTransits(mHabitat.getId());
			}
		});

	}

	@Override
	protected List<SectionListView> generateSectionList() {

		final List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		final Player player = context().session.player;
		final Transits aHabitatTransitList = HabitatUtils.getTransitsForHabitat(context(), mHabitat, player);

		mTransitDataSource.setFromUnitOverview(mIsFromUnitOverview);
		mTransitDataSource.setHabitat(mHabitat);
		mTransitDataSource.setTitle(getString(R.string.transits));
		mTransitDataSource.setTransits(aHabitatTransitList);
		mTransitDataSource.generateSectionItemList(context(), this);

		final List<SectionItem> aTransitList = mTransitDataSource.getSectionItemList();
		// The section is added only when the data source produced items, so a null or empty list
		// gives an empty section list.
		if (aTransitList != null && !aTransitList.isEmpty()) {
			aSectionList
				.add(new TransitSection(mTransitDataSource, session().getSelectedHabitat(), activity(), this, this, new TransitEventListener(this)));
		}
		return aSectionList;
	}

	@Override
	protected void generateDataSourceList() {
		mTransitDataSource = new TransitDataSource();
		// The data source is configured once here; generateSectionList refreshes its habitat and
		// transits on every build.
		mTransitDataSource.setMoreTransitsButtonVisible(false);
		mTransitDataSource.setSilverCellVisible(session().defaultvalues.featureTransitSilverCount);
	}
}
