package com.dorrefen.bk.ui.multihabitat.controller;

/**
 * A public interface for all multihabitat controllers that show missions in
 * their info line
 */
public interface IMultiHabitatMissionController extends IMultiHabitatController {

	/**
	 * This function should return the amount of missions that can be sped up
	 * 
	 * @return amount of missions that can be sped up
	 */
	public int getSpeedupMissionAmount();

	/**
	 * This call tells the controller to speedup all missions in all selected
	 * habitats
	 */
	void onSpeedupAllMissions();

	/** This call tells the controller to select all missions */
	void onSelectAllMissions();

}
