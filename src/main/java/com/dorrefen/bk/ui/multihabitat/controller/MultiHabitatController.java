/*
 * Shared base for multi-habitat list screens. On create it sets the title from the subclass's
 * resource id and makes the event listener. It then builds one MultiHabitatSection over a
 * MultiHabitatDataSource, which calls back into this controller for per-habitat data. The defaults
 * here show all resources as top captions and stationed units as bottom captions. The right
 * summary mirrors getHabitatAmount, so subclasses mostly supply amounts, left items, titles and
 * the execute action.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.MultiHabitatDataSource;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatSection;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base controller for the multi habitat views.
 * The controller displays information regarding the resources and units of all habitats.
 */
public abstract class MultiHabitatController extends ListViewController implements IMultiHabitatController {
	/** Keeps data items of the table view. */
	protected MultiHabitatDataSource multiHabitatDataSource;
	/**
	 * Made in onCreate and passed to each section built by generateSectionList.
	 */
	private MultiHabitatEventListener mMultiHabitatEventListener;

	/**
	 * Initializes the multi habitat controller.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// This calls getControllerTitle before any subclass steps that follow super.onCreate()
		// run, so the title must not depend on state those steps set.
		setTitle(context().getString(getControllerTitle()));
		mMultiHabitatEventListener = new MultiHabitatEventListener(this, this);
	}

	@Override
	protected void generateDataSourceList() {
		// The data source is built and its section items are generated at once; the result of
		// generateSectionItemList is cast back and kept.
		multiHabitatDataSource = (MultiHabitatDataSource) new MultiHabitatDataSource(context(), this)
				.generateSectionItemList(context(), this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// Items are regenerated on every section build, so rows reflect the current model and
		// selection.
		multiHabitatDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new MultiHabitatSection(multiHabitatDataSource, activity(), this,
				mMultiHabitatEventListener, this));
		return aSectionList;
	}

	@Override
	public int getAmountOfAllSelectedHabitats() {
		// Returns the data source's sum of habitat actions, not the number of selected keys.
		return multiHabitatDataSource.getSumOfAllHabitatActions();
	}

	@Override
	public void selectAllHabitats(boolean selectAll) {
		multiHabitatDataSource.selectAllHabitats(selectAll);
	}

	@Override
	public List<CaptionContainer> getTopCaptionItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captionList = new ArrayList<CaptionContainer>();
		ResourceList resources = pHabitatContainer.getResources();
		for (Resource resource : resources.values()) {
			// Without global silver every resource is shown. With global silver, only resource ids
			// below 6 are shown.
			if (!isGlobalSilver() || (isGlobalSilver() && resource.getResourceId() < 6)) {
				GameResource gameResource = context().session.model.resources.findById(resource.getResourceId());
				int resourceColor = HabitatUtils.getResourceColor(context(), resource);
				captionList.add(new CaptionContainer(gameResource.iconId, String.valueOf(resource.amount(session())),
						resourceColor));
			}
		}
		return captionList;
	}

	@Override
	public List<CaptionContainer> getBottomCaptionItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captionList = new ArrayList<CaptionContainer>();
		HabitatUnits stationed = pHabitatContainer.getHabitat().getHabitatUnits().getStationedUnit();
		// A habitat with no stationed units gets an empty bottom caption list.
		if (stationed != null) {
			for (int unitEntry : stationed.getSortedKeys()) {
				Unit unit = context().session.model.units.findById(unitEntry);
				captionList.add(new CaptionContainer(unit.iconId, String.valueOf(stationed.getHabitatUnitDictionary().get(
						unitEntry)), context().getResources().getColor(R.color.text_black)));
			}
		}
		return captionList;
	}

	@Override
	public int getRightSummaryAmount(HabitatContainer pHabitatContainer) {
		// Right summary is the same amount each subclass returns from getHabitatAmount.
		return getHabitatAmount(pHabitatContainer);
	}
}
