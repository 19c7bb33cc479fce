package com.dorrefen.bk.ui.multihabitat.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceInmutable;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController;

import java.util.List;

/** Container contains all necessary information for a habitat cell */
public class HabitatContainer {

	/** The habitat */
	protected final Habitat mHabitat;
	/** Resource status of the habitat */
	private final ResourceList mResources;
	/** Icon which is shown on the right side of the view */
	private final int mSummaryRightIconId;
	/** List of captions to be shown on the top of the view */
	protected List<CaptionContainer> mTopCaptionList;
	/** List of captions to be shown on the bottom of the view */
	protected List<CaptionContainer> mBottomCaptionList;
	/** The counter which is shown in the right top corner of the cell */
	private int mRightSummaryCounter;
	
	/**
	 * Constructor
	 * @param pContext
	 *			Current context
	 * @param pHabitat
	 *			Inmutable habitat containing, private attributes
	 * @param pIMultiHabitatController
	 *			Controller providing the icon, the summary counter and the captions
	 */
	public HabitatContainer(BkContext pContext, Habitat pHabitat, IMultiHabitatController pIMultiHabitatController) {
		super();
		mHabitat = pHabitat;
		// mHabitat and mResources must be filled before the controller calls below receive this.
		// The restock controller's getHabitatAmount reads both.
		mSummaryRightIconId = pIMultiHabitatController.getRightSummaryIconId();
		// Create a copy of the habitat's resources
		mResources = new ResourceList();
		// Entries are keyed by resource id, so a repeated id keeps only the last one. The
		// container's list is a separate ResourceList from the habitat's own map.
		for (Resource res : pHabitat.getResources().values()) {
			mResources.put(res.getResourceId(), new ResourceInmutable(res, pContext.session));
		}
		// Retrieve the summary counter
		mRightSummaryCounter = pIMultiHabitatController.getHabitatAmount(this);
		// Retrieve and cache caption items
		mTopCaptionList = pIMultiHabitatController.getTopCaptionItems(this);
		// Counter and captions are computed once here. They stay as they are until the container
		// is rebuilt.
		mBottomCaptionList = pIMultiHabitatController.getBottomCaptionItems(this);
	}

	/**
	 * @return the topCaptionList
	 */
	public List<CaptionContainer> getTopCaptionList() {
		return mTopCaptionList;
	}
	
	/**
	 * @return the bottomCaptionList
	 */
	public List<CaptionContainer> getBottomCaptionList() {
		return mBottomCaptionList;
	}

	/**
	 * @return the rightSummaryCounter
	 */
	public int getRightSummaryCount() {
		return mRightSummaryCounter;
	}

	/**
	 * @return the habitat
	 */
	public Habitat getHabitat() {
		return mHabitat;
	}

	/**
	 * @return the resources
	 */
	public ResourceList getResources() {
		return mResources;
	}

	/**
	 * @return the summaryRightIconId
	 */
	public int getSummaryRightIconId() {
		return mSummaryRightIconId;
	}
	
	public IPersistentValue<Boolean> getSelected() {
		// No selection state in the base container; MultiHabitatContainer overrides this.
		return null;
	}
}
