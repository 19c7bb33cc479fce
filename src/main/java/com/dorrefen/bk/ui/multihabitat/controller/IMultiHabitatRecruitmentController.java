/*
 * Adds recruitment counts, plus actions that finish or speed up all recruitments, to the
 * multi-habitat controller contract.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

public interface IMultiHabitatRecruitmentController extends IMultiHabitatController {

	public abstract int getFinishAmount();

	public abstract int getSpeedupAmount();

	public abstract void onFinishAllRecruitments();

	public abstract void onSpeedupAllRecruitments();

}
