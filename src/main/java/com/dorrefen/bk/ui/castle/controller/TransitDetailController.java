package com.dorrefen.bk.ui.castle.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.datasource.TransitDetailDataSource;
import com.dorrefen.bk.ui.castle.section.TransitDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.map.controller.HabitatInfoEventListener;
import com.dorrefen.bk.ui.map.datasource.HabitatInfoDataSource;
import com.dorrefen.bk.ui.map.section.HabitatInfoSection;

import java.util.ArrayList;
import java.util.List;

/**
 * View showing the details of a transit.
 * To create a new controller you can supply a {@link Transit} as a single object to the extras
 */
public class TransitDetailController extends ListViewController {

	/**
	 * This transit is used for this view
	 */
	private Transit mTransit;

	/**
	 * This datsource contains the habitat of the {@link Transit#destination}.
	 */
	private HabitatInfoDataSource mDestinationDataSource;

	/**
	 * This datasource contains the habitat of the {@link Transit#source}.
	 */
	private HabitatInfoDataSource mSourceDataSource;

	/**
	 * This datasource contains all other neccessary information like {@link Transit}, etc.
	 */
	private TransitDetailDataSource mDataSource;

	// --------------------
	// START controller
	// -------------------

	/**
	 * Creates the datasources for the sections and the eventlisteners which are needed for this
	 * controller.
	 */
	@Override
	protected void generateDataSourceList() {
		// Information about the source habitat.
		mSourceDataSource = new HabitatInfoDataSource();
		mSourceDataSource.setHeader(context().getString(R.string.source_habitat));
		// Each habitat section gets its own listener instance, so source and destination events
		// never share one listener.
		mSourceEventListener = new HabitatInfoEventListener(this);

		// Information about the destination habitat.
		mDestinationDataSource = new HabitatInfoDataSource();
		mDestinationDataSource.setHeader(context().getString(R.string.target_habitat));
		// Only the destination section gets the transit's own icon. The source section keeps
		// whatever icon HabitatInfoDataSource uses by default.
		mDestinationDataSource.setHabitatIconResourceId(mTransit.getIconId());
		mDestinationEventListener = new HabitatInfoEventListener(this);

		// all other data of the transit.
		mDataSource = new TransitDetailDataSource();
		mEventListener = new TransitDetailEventListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The key "currentTransit" must match the one TransitEventListener writes when it opens
		// this controller. mTransit stays null until this line runs.
		mTransit = (Transit) getArguments().getSerializable("currentTransit");
	}

	/**
	 * Generates the list, including the two datasources witht the habitat information.
	 */
	@Override
	protected List<SectionListView> generateSectionList() {
		// The capacity of 3 matches the three sections added below.
		List<SectionListView> sectionList = new ArrayList<SectionListView>(3);

		// Add source section
		mSourceDataSource.setHabitat(mTransit.getSource());
		mSourceDataSource.generateSectionItemList(context(), this);
		// The order of the adds is the order on screen: source, then destination, then transit
		// details.
		sectionList.add(new HabitatInfoSection(mSourceDataSource, activity(), this,
				mSourceEventListener));
		// Add destination section
		mDestinationDataSource.setHabitat(mTransit.getDestination());
		mDestinationDataSource.generateSectionItemList(context(), this);
		sectionList.add(new HabitatInfoSection(mDestinationDataSource, activity(), this,
				mDestinationEventListener));
		// Add data section
		mDataSource.setTransit(mTransit);
		mDataSource.generateSectionItemList(context(), this);
		SectionListView section = new TransitDetailSection(mDataSource, activity(), this, mEventListener);
		sectionList.add(section);

		return sectionList;
	}

	// -----------------
	// END controller
	// -----------------

	// ---------------------------
	// START Eventlistener for source and destination habitat
	// ---------------------------

	/**
	 * This implementation of al {@link HabitatInfoEventListener} is used in order to be the
	 * {@link HabitatInfoEventListener} for the {@link HabitatInfoSection}.
	 */
	private HabitatInfoEventListener mSourceEventListener;

	/**
	 * This implementation of al {@link HabitatInfoEventListener} is used in order to be the
	 * {@link HabitatInfoEventListener} for the {@link HabitatInfoSection}.
	 */
	private HabitatInfoEventListener mDestinationEventListener;

	/**
	 * This eventlistener is needed for the other data of a {@link Transit} which is not
	 * necessarily a {@link Habitat}.
	 */
	private TransitDetailEventListener mEventListener;

	// ---------------------------
	// END Eventlistener for source and destination habitat
	// ---------------------------

}
