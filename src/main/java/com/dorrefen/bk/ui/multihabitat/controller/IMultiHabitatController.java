/*
 * Declares what a multi-habitat list screen asks of its controller: per-habitat data
 * (selectability, top, bottom and left captions, an amount, a timer) and screen-wide data (title,
 * icons, info page, preferences key). MultiHabitatController implements the shared parts.
 * MultiHabitatEventListener calls executeAction, getInfoPage and selectAllHabitats when cells are
 * tapped.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;

import java.util.Date;
import java.util.List;

public interface IMultiHabitatController {

	public abstract boolean isHabitatSelectable(HabitatContainer pHabitatContainer);

	public abstract List<CaptionContainer> getTopCaptionItems(HabitatContainer pHabitatContainer);

	public abstract List<CaptionContainer> getBottomCaptionItems(HabitatContainer pHabitatContainer);

	public abstract int getHabitatAmount(HabitatContainer pHabitatContainer);

	public abstract List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer);

	public abstract int getRightSummaryAmount(HabitatContainer pHabitatContainer);

	public abstract int getRightSummaryIconId();

	/**
	 * The implementations shown return null when a habitat has no timer to show.
	 */
	public abstract Date getRightTimer(HabitatContainer pHabitatContainer);

	public abstract String getSharedPreferencesKey();

	public abstract int getControllerTitle();

	public abstract int getExecuteIconId();

	public abstract int getExecuteTextId();

	public abstract String getInfoPage();

	public abstract void executeAction();

	public abstract int getAmountOfAllSelectedHabitats();

	public abstract void selectAllHabitats(boolean selectAll);

}
