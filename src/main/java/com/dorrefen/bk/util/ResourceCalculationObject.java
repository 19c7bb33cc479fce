/*
 * Counts fill steps for one resource up to maxSteps; the capacity is currentStep times stepRate.
 */
package com.dorrefen.bk.util;

public class ResourceCalculationObject
{

	private final int			stepRate;
	private final int			maxSteps;
	private int				currentStep;
	public int				resourceId;

	public ResourceCalculationObject(int resourceId, int currentStep, int maxSteps, int stepRate)
	{
		this.resourceId = resourceId;
		this.currentStep = currentStep;
		this.maxSteps = maxSteps;
		this.stepRate = stepRate;
	}

	public void increaseStep()
	{
		if (canIncrease())
		{
			this.currentStep = this.currentStep + 1;
		}
	}

	public boolean canIncrease()
	{
		// Blocks any step past maxSteps, so increaseStep does nothing once the object is full.
		if ((this.currentStep + 1) > this.maxSteps)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean isFull()
	{
		return this.currentStep == this.maxSteps;
	}
	
	public int getStepRate() {
		return this.stepRate;
	}

	public int getCurrentStep() {
		return this.currentStep;
	}
	public int getCapactiy() {
		// For example, 3 steps at a stepRate of 50 give 150.
		return this.currentStep * this.stepRate;
	}

	public int getResourceId() {
		return this.resourceId;
	}

}
