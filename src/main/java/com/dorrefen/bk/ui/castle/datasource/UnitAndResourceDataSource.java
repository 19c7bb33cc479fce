package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.section.ResourceSliderContainer;
import com.dorrefen.bk.ui.castle.section.UnitSliderContainer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.ResourceCalculationObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnitAndResourceDataSource extends DefaultDataSource {
    private Building mBuilding;
    private GameResource mWantedResource;
    private Map<Integer, Integer> mResourceRates = new HashMap<>();
    private Map<Integer, UnitSliderContainer> mUnits = new HashMap<>();
    private Map<Integer, ResourceSliderContainer> mResources = new HashMap<>();
    private SelectedItemContainer mUnitSelectionMap = null;
    private SelectedItemContainer mResourceSelectionMap = null;
    private int mDistance;
    private PublicHabitat mDestinationHabitat;
    private int mUsedCapacity;
    private int mMaxCapacity;
    private Habitat mSrcHabitat;
    private Habitat mCachedSrcHabitat;
    private int mAction;
    private int mTradeAmount;
    boolean mHasDuration;
    private boolean mHasCapacity;
    private Transit mTransit;
    private Unit mSlowestUnit;
    private UnitSliderContainer mConquerUnit;
    private GameResource mConquerResource;
    private int mNeededConquerAmount = 0;
    private int mConquerUnitAmount = 0;
    private int mConquerSecondsToArrive;
    private int mSecondsToArrive;


    /**
     * These views are handed to the slider containers so they read the current capacity and
     * selection from this data source.
     */
    private final PersistentUsedCapacity mPersistentUsedCapacity = new PersistentUsedCapacity();
    private final PersistentMaxCapacity mPersistentMaxCapacity = new PersistentMaxCapacity();
    private final PersistentUnitSelection mPersistentUnitSelection = new PersistentUnitSelection();

    // resource 6 is always sorted before the others
    private final Comparator<Integer> RESOURCE_COMPARATOR = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            // Whenever the right-hand id is 6 the left one is ordered first; otherwise ids compare
            // numerically. For ids up to 6 this puts 6 last, so the keys 6, 1, 5, 3, 2 sort to 1,
            // 2, 3, 5, 6.
            if (rhs == 6)
                return -1;
            return lhs.compareTo(rhs);
        }
    };

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {

        mItemList = new ArrayList<>();

        // Selection maps are created once and kept across rebuilds, so the user's choices survive
        // regeneration of the list.
        if (mUnitSelectionMap == null) {
            mUnitSelectionMap = new SelectedItemContainer();
            SelectedItemContainer.initializeWithUnits(context.session.model, mUnitSelectionMap);
        }

        if (mResourceSelectionMap == null) {
            mResourceSelectionMap = new SelectedItemContainer();
            SelectedItemContainer.initializeWithResources(context.session.model, mResourceSelectionMap);
        }

        mSrcHabitat = context.session.getSelectedHabitat();

        // A different source habitat clears both selections and the slowest unit, so counts picked
        // for the old habitat are not sent from the new one. Clearing mSlowestUnit also forces the
        // travel time to be recomputed.
        if (mCachedSrcHabitat != null && !mCachedSrcHabitat.equals(mSrcHabitat)) {
            mSlowestUnit = null;
            SelectedItemContainer.initializeWithUnits(context.session.model, mUnitSelectionMap);
            SelectedItemContainer.initializeWithResources(context.session.model, mResourceSelectionMap);
        }
        mCachedSrcHabitat = mSrcHabitat;


        Map<Integer, Integer> resourceRatesTemp = new HashMap<>();

        // Any other action adds no rates, so no resource sliders are built. mHasCapacity and
        // mHasDuration then keep whatever the previous call set.
        switch (mAction) {
            case 22: {
                mHasCapacity = true;
                mHasDuration = true;
                mDistance = MapUtil.distance(mSrcHabitat, mDestinationHabitat);

                for (int i = 1; i < 4; i++) {
                    resourceRatesTemp.put(i, 1);
                }

                // Resource 5, and resource 6 only without global silver, may be sent only when the
                // setting allows it and the target is one of the player's own habitats.
                if (context.session.defaultvalues.transportNobleMetal && context.session.player.getHabitats().get(mDestinationHabitat.getId()) != null) {
                    resourceRatesTemp.put(5, 1);
                    if (!context.session.globalSilver()) {
                        resourceRatesTemp.put(6, 1);
                    }
                }

                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.target_habitat)));
                mItemList.add(new SectionItem(SectionCellView.class, null, 7));

                Habitat privateHabitat = context.session.player.getPrivateHabitats().get(mDestinationHabitat.getId());

                if (privateHabitat != null) {
                    final GameResourceList gameModelResourceList = context.session.model.resources;
                    final List<ResourceContainer> resourceList = new ArrayList<>();
                    for (Map.Entry<Integer, Resource> integerResourceEntry : privateHabitat.getResources().entrySet()) {
                        // Resource 4 is left out of the target's resource overview.
                        if (integerResourceEntry.getKey() != 4) {
                            GameResource gameResource = gameModelResourceList.findById(integerResourceEntry.getKey());
                            Resource resource = integerResourceEntry.getValue();
                            ResourceContainer resourceContainer = new ResourceContainer(gameResource.iconId, resource.amount(context.session), resource.getStoreAmount());
                            resourceList.add(resourceContainer);
                        }
                    }
                    mItemList.add(new SectionItem(SectionCellView.class, resourceList, 15));
                }
                break;
            }
            case 21: {
                mHasCapacity = true;
                mHasDuration = true;
                // the distance is given by the market building
                if (mBuilding != null && mWantedResource != null) {
                    mDistance = mBuilding.marketDistance;
                    if (isGlobalSilverExchange(context)) {
                        resourceRatesTemp.putAll(mBuilding.conquestPointsRateDictionary);
                    } else {
                        // The rates come from the building's table for the wanted resource. A rate
                        // of N means N of that resource per traded unit; see the division in
                        // calculateSliders.
                        resourceRatesTemp.putAll(mBuilding.marketRateDictionary.get(mWantedResource.primaryKey));
                    }
                }

                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.wanted_resource)));
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 0));

                break;
            }

            case 23: {
                // initialise items
                mHasCapacity = false;
                mHasDuration = true;
                mDistance = MapUtil.distance(mSrcHabitat, mDestinationHabitat);
                resourceRatesTemp.put(5, 1);
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.target_habitat)));
                mItemList.add(new SectionItem(SectionCellView.class, null, 7));
                break;
            }
            case 24: {
                mDistance = MapUtil.distance(mSrcHabitat, mDestinationHabitat);
                mHasCapacity = false;
                mHasDuration = true;
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.target_habitat)));
                mItemList.add(new SectionItem(SectionCellView.class, null, 7));
                break;
            }
            case 25:
                mDistance = MapUtil.distance(mSrcHabitat, mDestinationHabitat);
                mHasCapacity = true;
                mHasDuration = true;
                resourceRatesTemp.put(6, 1);
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.target_habitat)));
                mItemList.add(new SectionItem(SectionCellView.class, null, 7));
                break;
        }
        // The rates are replaced as a whole before update(), because initResources builds one
        // slider per key of this map and calculateSliders uses their rates.
        mResourceRates = resourceRatesTemp;

        if (mTransit != null) {
            mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.destination_eta) + ": " + DateTimeUtils.getFormattedDateAndTime(context, mTransit.getDestinationEta())));
        }

        // update() must run before the sections are added, since addUnitSection and
        // addResourceSection read mUnits and mResources as rebuilt here.
        update(context);

        addUnitSection(context);

        if (isConquerAction(context)) {

            // conquest section
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, null, mAction));
            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.conquestsectiontitle)));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 9));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 10));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 11));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 12));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 13));

            // The final cell is shown only when at least one conquer unit is present and the
            // player holds enough conquest points.
            if (mConquerUnitAmount > 0 && mNeededConquerAmount <= context.session.player.getConquestPoints()) {
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, null, 14));
            }
        } else {
            addResourceSection(context);
            if (mAction == 25) {
                // The count is habitats × multiplier, computed before string concatenation. For
                // example, 4 habitats with a multiplier of 2 gives "8 " followed by the item name.
                mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.needed_for_conquest_x, context.session.player.getHabitats().size() * context.session.defaultvalues.conquerHabitatMultiplier + " " + context.getString(context.getConquerItem()))));
            }
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, null, mAction));
        }

        return this;
    }

    /**
     * Updates the data.
     *
     * @param pContext Context
     */
    public void update(BkContext pContext) {
        // The global silver exchange uses no units, so mUnits keeps its previous contents.
        if (!isGlobalSilverExchange(pContext)) {
            initUnits(pContext);
        }
        initResources(pContext);
        calculateSliders(pContext);
        if (isConquerAction(pContext)) {
            calculateConquerSection(pContext);
        }
    }

    /**
     * The conquer amounts and unit count are reset first, so a missing resource or unit leaves
     * them at 0 rather than at stale values.
     */
    private void calculateConquerSection(BkContext pContext) {

        mNeededConquerAmount = 0;
        mConquerUnitAmount = 0;
        int conquerSecondsPerField = 0;

        Set<Integer> keySet = pContext.session.player.getConquerResourceAmountArray().keySet();

        if (!keySet.isEmpty()) {
            // Only the first key the set yields is used as the conquer resource.
            final Integer resourceId = keySet.iterator().next();
            mConquerResource = pContext.session.model.resources.findById(resourceId);
            if (mConquerResource != null) {
                mNeededConquerAmount = pContext.session.player.getConquerResourceAmountArray().get(resourceId);
                ResourceSliderContainer container = new ResourceSliderContainer(pContext, mConquerResource, mSrcHabitat.getResources().get(mConquerResource.primaryKey), 1, mResourceSelectionMap, mPersistentMaxCapacity, mPersistentUsedCapacity);
                // A copy is filled and swapped in, so a map handed out earlier by getResources()
                // is not changed.
                Map<Integer, ResourceSliderContainer> resourcesTemp = new HashMap<>(mResources);
                resourcesTemp.put(mConquerResource.primaryKey, container);
                mResources = resourcesTemp;
            }
        }

        // calculate conquer section
        if (pContext.session.defaultvalues.unitsNeededForConquest != null && !pContext.session.defaultvalues.unitsNeededForConquest.isEmpty()) {
            final int unitId = pContext.session.defaultvalues.unitsNeededForConquest.get(0);
            final Unit conquerUnit = pContext.session.model.units.findById(unitId);
            HabitatUnits conquerHabitatUnits = null;

            if (conquerUnit != null) {
                for (HabitatUnits hu : pContext.session.getSelectedHabitat().getHabitatUnits()) {
                    // -1 marks a unit id that is absent from the dictionary. When several entries
                    // hold the unit, the last one wins.
                    if (hu.getHabitatUnitDictionary().get(conquerUnit.primaryKey, -1) != -1) {
                        conquerHabitatUnits = hu;
                        mConquerUnitAmount = hu.getHabitatUnitDictionary().get(conquerUnit.primaryKey);
                    }
                }
                // Units with a corps get their speed from the context, and others use their fixed
                // seconds per field.
                if (conquerUnit.corps != null) {
                    conquerSecondsPerField = conquerUnit.getSecondsPerField(pContext);
                } else {
                    conquerSecondsPerField = conquerUnit.secondsPerField;
                }
            }
            // The container is built even when the unit id is unknown, and then it holds a null
            // unit.
            mConquerUnit = new UnitSliderContainer(conquerUnit, conquerHabitatUnits, null);
        }
        // With no conquer unit the speed stays 0, so the arrival time is 0. Otherwise, for
        // example, a distance of 5 fields at 120 s per field gives 600 s.
        mConquerSecondsToArrive = MapUtil.distance(mSrcHabitat, mDestinationHabitat) * conquerSecondsPerField;
    }


    /**
     * Adds the unit section to the adapters list of items.
     *
     * @param pContext Context.
     */
    private void addUnitSection(BkContext pContext) {
        // The spy action (23) has no unit section. Its duration and cell 3 are added with the
        // resources instead.
        if (mAction != 23 && !mUnits.isEmpty()) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.transport_units)));
            // Conquest units are skipped because initUnits never creates containers for them, so
            // mUnits.get would return null for those ids.
            final List<Integer> sortedKeys = mSrcHabitat.getHabitatUnits().getStationedUnit().getSortedKeys();
            for (int unitId : sortedKeys) {
                if (!pContext.session.defaultvalues.unitsNeededForConquest.contains(unitId)) {
                    final UnitSliderContainer c = mUnits.get(unitId);
                    mItemList.add(new SectionItem(BkSlider.class, c.getUnit(), 1));
                }
            }
            if (mHasDuration) {
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 2));
            }

            if (mTransit != null) {
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 8));
            }
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 3));
            if (mHasCapacity) {
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 4));
            }
        }
    }

    /**
     * Adds the resource section to the adapters list of items.
     *
     * @param pContext Context.
     */
    private void addResourceSection(BkContext pContext) {
        if (!mResources.isEmpty()) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.available_resources)));
            final ArrayList<Integer> resources = new ArrayList<>(mResourceRates.keySet());
            Collections.sort(resources, RESOURCE_COMPARATOR);
            for (int resourceId : resources) {
                final ResourceSliderContainer c = mResources.get(resourceId);
                mItemList.add(new SectionItem(BkSlider.class, c.getResource(), 5));
            }
            if (mAction == 23) {
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 2));
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 3));
            } else {
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 6));
            }
        }
    }


    /**
     * Sets the parameters to properly calculate the capacity and resource split for the exchange action.
     *
     * @param pBuilding       Building that acts as source habitat for this exchange.
     * @param wantedResource  the resource the user wants to get.
     */
    public void setExchangeParameters(Building pBuilding, GameResource wantedResource) {
        mBuilding = pBuilding;
        mWantedResource = wantedResource;
    }

    /**
     * Sets the destination habitat this action targets.
     *
     * @param pDestinationHabitat Habitat
     */
    public void setDestinationHabitat(PublicHabitat pDestinationHabitat) {
        mDestinationHabitat = pDestinationHabitat;
    }

    /**
     * Calculates how many different resource and units the user selected (sliders and text fields).
     *
     * @param pContext Context.
     */
    private void calculateSliders(BkContext pContext) {
        int capacity = 0;
        int selectedCapacity;
        int tradeAmount = 0;
        if (mAction == 23) {
            // For spying, the time is distance × spy seconds per field (10 fields × 60 s = 600 s).
            // The capacity is what the source habitat holds of the allowed resources.
            mSecondsToArrive = mDistance * pContext.session.defaultvalues.spyAttackSecondsPerField;
            for (int resourceId : mResourceRates.keySet()) {
                capacity += mSrcHabitat.getResources().get(resourceId).amount(pContext.session);
            }
        } else {
            if (!isGlobalSilverExchange(pContext)) {
                for (UnitSliderContainer container : mUnits.values()) {
                    if (container.getAmount() > 0) {
                        // The capacity adds storeAmount × count for each unit, so 20 units
                        // carrying 10 each add 200.
                        capacity = capacity + container.getUnit().storeAmount * container.getAmount();
                        this.mUnitSelectionMap.setValue(container.getUnit().primaryKey, container.getAmount());
                    } else {
                        this.mUnitSelectionMap.setValue(container.getUnit().primaryKey, 0);
                    }
                }
                // find out the slowest unit of all units
                final Set<Integer> selectionSet = mUnitSelectionMap.getSelectionSet();
                final Unit slowestUnit = pContext.session.model.units.getSlowestUnit(selectionSet);
                // The travel time is recomputed only when the slowest unit changes, so a change of
                // distance alone needs mSlowestUnit cleared (as on a habitat change) to take
                // effect. When nothing is selected the time is zero.
                if (slowestUnit != null && !slowestUnit.equals(mSlowestUnit)) {
                    final int secondsPerField = Unit.getSecondsPerField(pContext, slowestUnit);
                    mSecondsToArrive = mDistance * secondsPerField;
                } else if (slowestUnit == null) {
                    mSecondsToArrive = 0;
                }
                mSlowestUnit = slowestUnit;
            } else {
                // For the global silver exchange no units are involved, and the capacity is the
                // sum of the sliders' maximum store amounts.
                for (Map.Entry<Integer, ResourceSliderContainer> resourceEntry : mResources.entrySet()) {
                    capacity += resourceEntry.getValue().getMaxStoreAmount();
                }
            }
        }

        // check if capacity has been lowered, if so, recalculate sliders
        if (mMaxCapacity > capacity && capacity > 0 && mUsedCapacity > capacity) {
            // The ratio is computed in float, so 1000 / 300 gives about 3.33 rather than 3.
            double unitFactor = (float) mMaxCapacity / (float) capacity;
            for (ResourceSliderContainer container : mResources.values()) {
                int containerTradeAmount = container.getMapAmount() / container.getRate();
                containerTradeAmount = (int) (containerTradeAmount / unitFactor);
                container.setAmount(containerTradeAmount * container.getRate());
            }
        }

        mMaxCapacity = capacity;
        selectedCapacity = 0;
        // here is the place where the real resource amount gets summed for the display of needed/available capacity
        for (ResourceSliderContainer container : mResources.values()) {
            // With no capacity at all, every resource slider is forced to zero.
            if (capacity == 0) {
                container.setAmount(0);
            }

            // Integer division means an amount below one rate step adds no trade. With rate 3, an
            // amount of 8 counts as 2 trades.
            tradeAmount += container.getAmount() / container.getRate();

            selectedCapacity = selectedCapacity + container.getAmount();
        }

        // if over capacity then reduce resource sliders
        while (selectedCapacity > capacity) {
            for (ResourceSliderContainer container : mResources.values()) {
                if (container.getAmount() > 0 && (container.getAmount() + container.getRate() > 0)) {
                    selectedCapacity -= container.getRate();
                    tradeAmount--;
                    container.setAmount(container.getAmount() - container.getRate());
                }
                if (selectedCapacity <= capacity) {
                    break;
                }
            }
        }

        // The selection map mirrors the clamped slider amounts, so whatever reads it sees the
        // final values.
        for (ResourceSliderContainer container : mResources.values()) {
            if (container.getAmount() > 0) {
                mResourceSelectionMap.setValue(container.getResource().primaryKey, container.getAmount());
            } else {
                mResourceSelectionMap.setValue(container.getResource().primaryKey, 0);
            }
        }

        mUsedCapacity = selectedCapacity;
        mTradeAmount = tradeAmount;
    }

    /**
     * Returns the total available capacity which results from the selected units.
     *
     * @return Available capacity.
     */
    public int getMaxCapacity() {
        return mMaxCapacity;
    }

    /**
     * Returns the capacity used by the selected resources.
     *
     * @return Used capacity
     */
    public int getUsedCapacity() {
        return mUsedCapacity;
    }

    /**
     * Creates and initializes a unit slider object for each unit that is present in the habitat this section is loaded for.
     *
     * @param pContext Context.
     */
    private void initUnits(BkContext pContext) {

        Map<Integer, UnitSliderContainer> unitTemp = new HashMap<>();
        HabitatUnits habitatUnits = mSrcHabitat.getHabitatUnits().getStationedUnit();
        if (habitatUnits != null && mSrcHabitat.getHabitatUnits().size() > 0) {
            final List<Integer> sortedKeys = habitatUnits.getSortedKeys();

            // Conquest units are zeroed in the selection so they never add capacity or speed to a
            // normal transport.
            for (Integer integer : pContext.session.defaultvalues.unitsNeededForConquest) {
                mUnitSelectionMap.setValue(integer, 0);
            }

            for (Integer unitPk : sortedKeys) {
                final Unit unit = pContext.session.model.units.findById(unitPk);
                if (!unitTemp.containsKey(unitPk) && !pContext.session.defaultvalues.unitsNeededForConquest.contains(unitPk)) {
                    final UnitSliderContainer container = new UnitSliderContainer(unit, habitatUnits, mPersistentUnitSelection);
                    unitTemp.put(unitPk, container);
                }
            }
        }
        mUnits = unitTemp;
    }

    /**
     * Creates and initializes a resource slider object for each resource this action can send, using the habitat's resources.
     *
     * @param pContext Context
     */
    private void initResources(BkContext pContext) {
        Map<Integer, ResourceSliderContainer> resourcesTemp = new HashMap<>();
        final Map<Integer, Integer> resourceRatesTemp = mResourceRates;

        final ArrayList<Integer> resources = new ArrayList<>(resourceRatesTemp.keySet());
        Collections.sort(resources, RESOURCE_COMPARATOR);
        final ResourceList habitatResources = mSrcHabitat.getResources();

        // Selections for resources the current action cannot send are zeroed, so they do not carry
        // over from another action.
        Iterator<Integer> keyIterator = mResourceSelectionMap.iterator();
        while (keyIterator.hasNext()) {
            Integer key = keyIterator.next();
            if (!resources.contains(key)) {
                mResourceSelectionMap.setValue(key, 0);
            }
        }

        for (Integer resPk : resources) {
            GameResource resource = pContext.session.model.resources.findById(resPk);
            if (!resourcesTemp.containsKey(resPk)) {
                ResourceSliderContainer container = new ResourceSliderContainer(pContext, resource, habitatResources.get(resPk), resourceRatesTemp.get(resPk), mResourceSelectionMap, mPersistentMaxCapacity, mPersistentUsedCapacity);
                resourcesTemp.put(resPk, container);
            }
        }

        mResources = resourcesTemp;
    }

    /**
     * Retrieve the resource slider containers by resource id.
     *
     * @return Resource slider containers
     */
    public Map<Integer, ResourceSliderContainer> getResources() {
        return mResources;
    }

    /**
     * Returns the amount of  this exchange will trade.
     *
     * @return Trade amount.
     */
    public int getTradeAmount() {
        return mTradeAmount;
    }

    public GameResource getWantedResource() {
        return mWantedResource;
    }

    /**
     * After calculateSliders the used capacity never exceeds the maximum, except when the capacity
     * is 0 or negative.
     */
    public int getCapacityLeft() {
        return mMaxCapacity - mUsedCapacity;
    }

    /**
     * Fill up the remaining capacity by a predefined priority of resources.
     *
     * @param pContext Context.
     */
    public void fillCapacity(BkContext pContext) {

        final List<ResourceCalculationObject> sliderResources = new ArrayList<>();
        final ResourceList habitatResources = mSrcHabitat.getResources();
        if (habitatResources != null && habitatResources.size() > 0) {
            final Map<Integer, Integer> resourceRates = mResourceRates;

            for (Integer resPk : resourceRates.keySet()) {
                ResourceSliderContainer container = mResources.get(resPk);
                // Each slider's ceiling is in trade steps: min(store, capacity) / rate. For
                // example, min(500, 300) / 3 = 100.
                sliderResources.add(new ResourceCalculationObject(resPk, container.getAmount() / container.getRate(), Math.min(container.getMaxStoreAmount(), getMaxCapacity()) / container.getRate(), container.getRate()));
            }

            Map<Integer, Integer> calculatedResources = ResourceList.calculateResourceMax(sliderResources, mMaxCapacity);

            for (Integer resPk : resourceRates.keySet()) {
                if (calculatedResources.containsKey(resPk)) {
                    final ResourceSliderContainer container = mResources.get(resPk);
                    // Results come back in trade steps and are multiplied by the rate to get
                    // resource amounts.
                    container.setAmount((calculatedResources.get(resPk)) * resourceRates.get(resPk));
                }
            }
        }
        // update() runs afterwards so capacity clamping and the selection maps reflect the filled
        // values.
        update(pContext);
    }

    /**
     * Setter method for the action that determines which section gets loaded into the adapter (the last cell containing the go button).
     *
     * @param pAction Behavior.
     */
    public void setAction(int pAction) {
        mAction = pAction;
    }

    /**
     * Retrieve the behavior that dictates which section will be added at the end of the list (the go button).
     *
     * @return Section type.
     */
    public int getAction() {
        return mAction;
    }

    /**
     * Returns an array which contains the number of units selected for each unit slider.
     *
     * @return Unit selection array.
     */
    public SelectedItemContainer getUnitSelectionMap() {
        return mUnitSelectionMap;
    }

    /**
     * Returns an array which contains the number of different resources selected for each resource slider.
     *
     * @return Resource selection array.
     */
    public SelectedItemContainer getResourceSelectionMap() {
        return mResourceSelectionMap;
    }

    /**
     * Reinitializes the selection map arrays and recalculates all sliders.
     *
     * @param context Context
     */
    public void resetUnitAndResourceSelection(BkContext context) {
        // The selection maps exist only after generateSectionItemList has run once, so this must
        // not be called before it.
        if (!mUnitSelectionMap.isEmpty())
            SelectedItemContainer.initializeWithUnits(context.session.model, mUnitSelectionMap);
        if (!mResourceSelectionMap.isEmpty())
            SelectedItemContainer.initializeWithResources(context.session.model, mResourceSelectionMap);
        update(context);
    }

    /**
     * Returns <code>true</code> if global silver is active and the wanted resource is resource 6.
     *
     * @param pContext Context
     * @return <code>true</code> if currently viewing the silver exchange section of the market
     */
    public boolean isConquestExchange(BkContext pContext) {
        return pContext.session.globalSilver() && mWantedResource != null && mWantedResource.primaryKey == 6;
    }


    /**
     * Returns <code>true</code> if this is a conquer action and global silver is active.
     *
     * @param pContext Context
     * @return <code>true</code> if currently viewing the conquer player section
     */
    public boolean isConquerAction(BkContext pContext) {
        return pContext.session.globalSilver() && mDestinationHabitat != null && mAction == 25;
    }

    /**
     * Returns <code>true</code> if this is an exchange action for resource 6 while global silver is active.
     *
     * @param pContext Context
     * @return <code>true</code> if currently viewing the silver exchange section of the market
     */
    public boolean isGlobalSilverExchange(BkContext pContext) {
        return pContext.session.globalSilver() && mAction == 21 && mWantedResource != null && mWantedResource.primaryKey == 6;
    }

    /**
     * Returns the habitat this exchange/donation targets.
     *
     * @return Habitat this items applies to.
     */
    public PublicHabitat getDestinationHabitat() {
        return mDestinationHabitat;
    }

    /**
     * Sets the transit if this is a recall action.
     *
     * @param pTransit Transit
     */
    public void setTransit(Transit pTransit) {
        mTransit = pTransit;
    }

    /**
     * Getter method for the correspondent transit. <code>Null</code> if no transit exists.
     *
     * @return Transit
     */
    public Transit getTransit() {
        return mTransit;
    }

    /**
     * @return Seconds until the selected units arrive at their destination.
     */
    public int getSecondsToArrive() {
        return mSecondsToArrive;
    }

    /**
     * Retrieve unit container for conquer action(s).
     *
     * @return unit slider container for conquer unit.
     */
    public UnitSliderContainer getConquerUnit() {
        return mConquerUnit;
    }

    /**
     * {@link GameResource} that will be count for player as conquer resource.
     *
     * @return Conquer {@link GameResource}
     */
    public GameResource getConquerResource() {
        return mConquerResource;
    }

    /**
     * Returns all unit slider container under the unit section (gets all units, except conquer units)
     *
     * @return Unit slider container.
     */
    public Map<Integer, UnitSliderContainer> getUnits() {
        return mUnits;
    }

    /**
     * Total amount of seconds the players conquer units will arrive at their destination.
     *
     * @return Conquest arrival in seconds.
     */
    public int getConquerSecondsToArrive() {
        return mConquerSecondsToArrive;
    }

    /**
     * Class which wraps the information for one cell that contains a resource and its quantity and max store amount.
     */
    public static class ResourceContainer {

        public final int iconId;
        public final int amount;

        public final int storeCapacity;

        public ResourceContainer(int iconId, int amount, int storeCapacity) {
            this.iconId = iconId;
            this.amount = amount;
            this.storeCapacity = storeCapacity;
        }

    }

    /**
     * This is a read-only view of mUnitSelectionMap's counterpart values: setValue ignores its
     * argument, and the value changes only in calculateSliders.
     */
    public class PersistentUsedCapacity implements IPersistentValue<Integer> {

        @Override
        public Integer getValue() {
            return mUsedCapacity;
        }

        @Override
        public void setValue(Integer pValue) {

        }
    }

    /**
     * This is a read-only view of the maximum capacity, and writes through setValue are ignored.
     */
    public class PersistentMaxCapacity implements IPersistentValue<Integer> {

        @Override
        public Integer getValue() {
            return mMaxCapacity;
        }

        @Override
        public void setValue(Integer pValue) {

        }
    }

    /**
     * This exposes the live unit selection map, and setValue does not replace it.
     */
    public class PersistentUnitSelection implements IPersistentValue<SelectedItemContainer> {

        @Override
        public SelectedItemContainer getValue() {
            return mUnitSelectionMap;
        }

        @Override
        public void setValue(SelectedItemContainer pValue) {

        }
    }
}
