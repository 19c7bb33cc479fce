package com.dorrefen.bk.ui.castle.section;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.castle.datasource.SelectedItemContainer;
import com.dorrefen.bk.ui.castle.datasource.UnitAndResourceDataSource;

/**
 * Holds the data for a resource slider.
 * 
 */
public class ResourceSliderContainer {
	/** The GameResource. */
	private GameResource mResource;

	/** Max transport capacity for this transport. */
	private final UnitAndResourceDataSource.PersistentMaxCapacity mMaxTransportCapacity;

	/** The used transport capacity. */
	private final UnitAndResourceDataSource.PersistentUsedCapacity mUsedTransportCapacity;

	/** Amount of this resource stored in the habitat. */
	private int mMaxAmount;

	/** The rate. */
	private int mRate;

	/** The container, which contains the informations about selected resources for this transport. */
	private final SelectedItemContainer mResourceSelectionMap;

	/**
	 * Instance a new ResourceSliderContainer
	 * 
	 * @param pContext
	 *            the context
	 * @param pResource
	 *            the represented {@link GameResource}
	 * @param pHabitatResource
	 *            the {@link Resource} of the habitat
	 * @param pRate
	 *            the rate
	 * @param pResourceSelectionMap
	 *            the mapping containing the amounts of the selected resources
	 * @param maxTransportCapacity
	 *            max transport
	 * @param usedTransportCapacity
	 *            used transport
	 */
	public ResourceSliderContainer(BkContext pContext, GameResource pResource,
			Resource pHabitatResource, int pRate,
			SelectedItemContainer pResourceSelectionMap,
			UnitAndResourceDataSource.PersistentMaxCapacity maxTransportCapacity,
			UnitAndResourceDataSource.PersistentUsedCapacity usedTransportCapacity) {

		mResource = pResource;
		mMaxTransportCapacity = maxTransportCapacity;
		mUsedTransportCapacity = usedTransportCapacity;

		// The stored amount is read once, when the container is built.
		mMaxAmount = pHabitatResource.amount(pContext.session);
		mRate = pRate;
		mResourceSelectionMap = pResourceSelectionMap;
	}

	/**
	 * Get the amount added to the transporter.
	 * 
	 * @return the amount added.
	 */
	public int getAmount() {
		// A selection above the tradeable amount is clamped and written back to the map, so later
		// reads see the clamped value.
		int res = getMapAmount();

		int tradeableAmount = getMaxTradeableAmount();
		if (res > tradeableAmount) {
			mResourceSelectionMap.setValue(mResource.primaryKey,
					tradeableAmount);
			res = tradeableAmount;
		}

		return res;
	}

	public GameResource getResource() {
		return mResource;
	}

	public int getMaxStoreAmount() {
		return mMaxAmount;
	}

	/**
	 * @return the maximum amount of resources the sender can send away in his transports
	 */
	public int getMaxTradeableAmount() {
		// This resource's own selection is added back to the free capacity, so its share of the
		// used capacity stays available to it.
		int res = getMapAmount();

		int max = mMaxTransportCapacity.getValue();
		int used = mUsedTransportCapacity.getValue();
		// Used capacity above the maximum is treated as zero, which makes the whole maximum free.
		if (used > max)
			used = 0;

		// Example: max 1000, used 700 with 300 of this resource selected and 5000 stored gives
		// min(5000, 300 + 300) = 600.
		return Math.min(mMaxAmount, (max - used) + res);
	}

	public void setAmount(int pAmount) {
		// The value is stored unclamped; getAmount clamps it on the next read.
		mResourceSelectionMap.setValue(mResource.primaryKey, pAmount);
	}

	public int getRate() {
		return mRate;
	}

	public String toString() {
		return mResource.toString() + String.valueOf(mRate) + "/"
				+ String.valueOf(mMaxAmount);
	}

	public int getMapAmount() {
		return mResourceSelectionMap.getValue(mResource.primaryKey);
	}
}
