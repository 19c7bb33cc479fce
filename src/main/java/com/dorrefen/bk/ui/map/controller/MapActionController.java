package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.castle.controller.HabitatUnitOverviewListener;
import com.dorrefen.bk.ui.castle.controller.TransitEventListener;
import com.dorrefen.bk.ui.castle.datasource.TransitDataSource;
import com.dorrefen.bk.ui.castle.datasource.UnitOutboundAttackingDataSource;
import com.dorrefen.bk.ui.castle.datasource.UnitStationedDataSource;
import com.dorrefen.bk.ui.castle.section.TransitSection;
import com.dorrefen.bk.ui.castle.section.UnitSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.map.datasource.HabitatInfoDataSource;
import com.dorrefen.bk.ui.map.datasource.MapCastleActionDataSource;
import com.dorrefen.bk.ui.map.datasource.MapGeneralActionDataSource;
import com.dorrefen.bk.ui.map.section.HabitatInfoSection;
import com.dorrefen.bk.ui.map.section.MapCastleActionSection;
import com.dorrefen.bk.ui.map.section.MapCastleGeneralActionSection;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller that managed all information regarding when a
 * player cast attacks, transports, support other castles.
 * It also contains information about the target castle or
 * player selected.
 * 
 */
public class MapActionController extends ListViewController {

    public static final String BUNDLE_ARG_MAP_HABITAT_ID = "map_habitat_id";
    public static final String BUNDLE_ARG_MAP_HABITAT = "map_habitat";

    private HabitatInfoDataSource mHabitatInfoDataSource;
    private TransitDataSource mTransitDataSource;
    private MapGeneralActionDataSource mMapGeneralActionDataSource;
    private MapCastleActionDataSource mMapCastleActionDataSource;
    private UnitStationedDataSource mUnitAttackingDataSource;
    private UnitStationedDataSource mUnitDefendingDataSource;
    private UnitOutboundAttackingDataSource mUnitOutboundAttackingDataSource;
    private UnitStationedDataSource mUnitOutboundDefendingDataSource;
    private PublicHabitat mDestHabitat;

	/**
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateDataSourceList()
	 */
	@Override
	protected void generateDataSourceList() {
		mHabitatInfoDataSource = new HabitatInfoDataSource();
		mMapGeneralActionDataSource = new MapGeneralActionDataSource();
		mTransitDataSource = new TransitDataSource();
		mUnitAttackingDataSource = new UnitStationedDataSource();
		mUnitDefendingDataSource = new UnitStationedDataSource();
		mUnitOutboundAttackingDataSource = new UnitOutboundAttackingDataSource();
		mUnitOutboundDefendingDataSource = new UnitStationedDataSource();
				
		
		// The "more transits" button is always on. The silver cell follows the session's feature
		// flag. Both are set once, when the data sources are created.
		this.mTransitDataSource.setMoreTransitsButtonVisible(true);
		this.mTransitDataSource.setSilverCellVisible(session().defaultvalues.featureTransitSilverCount);
	}
	
	/**
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// This subscribes the controller to transit notifications in addition to what the base
		// class registers.
		addNotificationType(Controller.OBSERVER_TYPE.TRANSIT);
	}
	
    /**
     * @see com.dorrefen.bk.ui.common.controller.ListViewController#update()
     */
    @Override
    public void update() {
    	
    	final int destinationHabitatId = getArguments().getInt(BUNDLE_ARG_MAP_HABITAT_ID);
    	
    	// Try to extract the destination habitat from the database.
    	mDestHabitat = context().session.database.getHabitat(destinationHabitatId);
    	
    	// If the destination habitat is not found or the player could not be fetch, send a request.
    	if (mDestHabitat == null || mDestHabitat.getPlayer() == null) {
    	
    		// Neither the habitat nor its player is known locally, so only the request is started
    		// here. The list is not rebuilt in this branch, because every section builder
    		// dereferences mDestHabitat.
    		runNetworkTask(new NetworkTask() {
    			/**
    			 * @see com.dorrefen.engine.net.NetworkTask#doNetwork()
    			 */
    			@Override
    			public void doNetwork() throws NetworkException, NetworkClientCommand {
    				// destinationHabitatId is captured as a final local so the anonymous task can
    				// read it when doNetwork runs.
    				MapActionController.this.session().getHabitatInformation(destinationHabitatId);
    			}
    		});
    	}
    	else {
    		// This is the only path that rebuilds the sections. It is reached only when
    		// mDestHabitat and its player are both non-null.
    		super.update(); // All is good so we just update the list
    	}
         
    }

    @Override
    public List<SectionListView> generateSectionList() {
    	// Sections are added in display order. A builder that returns null is simply left out.
    	List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        
    	SectionListView section;
	
    	// Show the castle information
        section = generateDestinationCastleData();
        if (section != null) {
        	aSectionList.add(section);
        }

        // Show the general action buttons (For example: transport, attack, etc.)
        section = generateDestinationGeneralActionsData();
        if (section != null) {
        	aSectionList.add(section);
        }
        
        // Show the castle specific action button (For example: send native troops, spy, etc.)
        section = generateDestinationActionsData();
        if (section != null) {
        	aSectionList.add(section);
        }
 
        // Show the transit information
        section = generateTransitData();
        if (section != null) {
        	aSectionList.add(section);
        }
        
        // Show the offending troops from my own castles
        section = generateAttackingTroopsData();
        if (section != null) {
        	aSectionList.add(section);
        }

        // Show the offending troops from my other castles
        section = generateExternalAttackingTroopsData();
        if (section != null) {
        	aSectionList.add(section);
        }
        
        // Show the defending troops from my own castles
        section = generateDefendingTroopsData();
        if (section != null) {
        	aSectionList.add(section);
        }
        
        // Show the defending troops from my other castles
        if(session().player.getPrivateHabitats().get(mDestHabitat.getId()) == null)
        {
        	//Only display this option if the castle is outside

        	section = generateExternalDefendingTroopsData();
        	if (section != null) {
        		aSectionList.add(section);
        	}
        }

        return aSectionList;
    }


    /**
     * Creates the section with Castle information
     * 
     * @see HabitatInfoDataSource
     * @see HabitatInfoSection
     */
    public HabitatInfoSection generateDestinationCastleData() {

        // Noob protection is always requested for the destination habitat shown here.
        mHabitatInfoDataSource.setHabitat(mDestHabitat);
        mHabitatInfoDataSource.setShouldShowNoobProtection(true);
        
        return new HabitatInfoSection(
                mHabitatInfoDataSource.generateSectionItemList(context(), this),
                activity(), this, new HabitatInfoEventListener(this));
    }

    /**
     * Creates the section with general actions for the destination castle
     * 
     * @see MapGeneralActionDataSource
     * @see MapCastleGeneralActionSection
     */
    public MapCastleGeneralActionSection generateDestinationGeneralActionsData() {

    	mMapGeneralActionDataSource.setDestinationHabitat(mDestHabitat);
    	mMapGeneralActionDataSource.generateSectionItemList(context(), this);
        return new MapCastleGeneralActionSection(mMapGeneralActionDataSource, activity(),
                this, new MapGeneralActionSectionListener(this));
    }

    /**
     * Creates the section with castle specific actions
     * 
     * @see MapCastleActionDataSource
     * @see MapCastleActionSection
     */
    public MapCastleActionSection generateDestinationActionsData() {
        
    	mMapCastleActionDataSource = new MapCastleActionDataSource(mDestHabitat);
    	mMapCastleActionDataSource.generateSectionItemList(context(), this);
        return new MapCastleActionSection(mMapCastleActionDataSource, activity(), this,
                new MapHabitatActionSectionListener(this, mDestHabitat));
    }

    /**
     * Use this method to determine the defending troops of my other (own) castles on the map 
     * 
     * @return the map containing the unit type ids and their amounts.
     */
    private Map<Integer, Integer> determineExternalDeffTroops(){
    	Map<Integer, Integer> troops = new HashMap<Integer, Integer>();
    	
    	//Now populate with all data from the outside own units.
    	Habitats privateHabitats = context().session.player.getPrivateHabitats();
		for(int i = 0; i < privateHabitats.size(); i++)
		{
			Habitat habitat =  privateHabitats.valueAt(i);
			// This sums the defending troops every own habitat has stationed at the destination,
			// per unit type id. For example, {3:10} from one castle and {3:5, 7:2} from another
			// give {3:15, 7:2}. If no castle has troops there, the result is an empty map, never
			// null.
			Map<Integer, Integer> deffTroops = habitat.getExternalHabitatUnits().getDeffTroopsForHabitat(mDestHabitat.getId());
			
			Set<Integer> keys = deffTroops.keySet();
			for(Integer k : keys){
				if(!troops.containsKey(k)){
					troops.put(k, deffTroops.get(k));
				}
				else{
					int amount = troops.get(k);
					troops.put(k, amount + deffTroops.get(k));
				}
			}
		}
		return troops;
    }
    
    /**
     * Create the section containing the troops of my other (own) castles outside the 
     * selected destination castle
     * 
     * @see UnitStationedDataSource
     * @see UnitSection
     * @return section containing the outbound defending troops.
     */
    private UnitSection generateExternalDefendingTroopsData() {
    	Map<Integer, Integer> unitMap = determineExternalDeffTroops();

    	// The troop type 4 given to the data source must match the 4 given to
    	// MapUnitsSectionListener below.
    	mUnitOutboundDefendingDataSource.setTroopMap(unitMap);
    	// troop type 4: outbound defending
    	mUnitOutboundDefendingDataSource.setTroopType(4);
    	mUnitOutboundDefendingDataSource.setTitle(getString(R.string.outbound_defending_troops));
		// Items are regenerated whenever there is a unit map. The section is then returned
		// only if the item list is non-null and non-empty; otherwise the method returns null.
		if(unitMap != null) {
			mUnitOutboundDefendingDataSource.generateSectionItemList(context(), this);
		}

    	return (mUnitOutboundDefendingDataSource.getSectionItemList() != null && !mUnitOutboundDefendingDataSource.getSectionItemList().isEmpty()) ? new UnitSection(mUnitOutboundDefendingDataSource, activity(), this,
    			new MapUnitsSectionListener(this, mDestHabitat, 4)): null;
    }
    
    private UnitSection generateAttackingTroopsData() {
    	
    	// The lookup returns null for habitats that are not the player's own. In that case there
    	// is no attacking section.
    	if(session().player.getPrivateHabitats().get(mDestHabitat.getId()) != null)
    	{
    		
    		HabitatUnitsList aUnitsInHabitatList = session().player.getPrivateHabitats().get(mDestHabitat.getId()).getHabitatUnits();

    		mUnitAttackingDataSource.setTitle(getString(R.string.offending_troops));
    		// troop type 1: attacking
    		mUnitAttackingDataSource.setTroopType(1);
    		// Type 1 here must match the 1 passed to HabitatUnitOverviewListener.
    		mUnitAttackingDataSource.setTroopMap(aUnitsInHabitatList.getCumulatedAttackingTroops());
    		mUnitAttackingDataSource.generateSectionItemList(context(), this);

    		List<SectionItem> aUnitsList = mUnitAttackingDataSource.getSectionItemList();
    		
    		if(aUnitsList != null && !aUnitsList.isEmpty()) {
    			return new UnitSection(mUnitAttackingDataSource, activity(), this,
    					new HabitatUnitOverviewListener(this, 1));
    		}
    	}
    	
		return null;
    }
    
    
    /**
     * Creates the section with information about defending units of the current player
     * 
     * @see UnitStationedDataSource
     * @see UnitSection
     */
    private UnitSection generateDefendingTroopsData() {

      	if(session().player.getPrivateHabitats().get(mDestHabitat.getId()) != null)
      	{
      		HabitatUnitsList aUnitsInHabitatList = session().player.getPrivateHabitats().get(mDestHabitat.getId()).getHabitatUnits();
      		mUnitDefendingDataSource.setTitle(getString(R.string.defending_troops));
      		// troop type 2: defending
      		mUnitDefendingDataSource.setTroopType(2);
			// Type 2 here must match the 2 passed to MapUnitsSectionListener.
			mUnitDefendingDataSource.setTroopMap(aUnitsInHabitatList .getCumulatedDefendingTroops());

			mUnitDefendingDataSource.generateSectionItemList(context(), this);
			if(!mUnitDefendingDataSource.getSectionItemList().isEmpty()) {
				return new UnitSection(mUnitDefendingDataSource, activity(), this,
						new MapUnitsSectionListener(this, mDestHabitat, 2));
			}
      	}
      	
		
    	return null;
    }

    /**
     * Creates the section with outbound attacking units
     * 
     * @see UnitOutboundAttackingDataSource
     * @see UnitSection
     */  
    private UnitSection generateExternalAttackingTroopsData(){
    	Map<Integer, Integer> unitMap = determineExternalAttackingTroops();
    	
    	UnitSection section = null;
    	// With no outbound attackers, the data source is left untouched and no section is shown.
    	if(unitMap != null && !unitMap.isEmpty()) {
			mUnitOutboundAttackingDataSource.setTitle(getString(R.string.outbound_attacking_troops));
			// troop type 3: outbound attacking
			mUnitOutboundAttackingDataSource.setTroopType(3);

			mUnitOutboundAttackingDataSource.setTroopMap(unitMap);
			// Besides the troop map, this data source also receives the destination habitat.
			mUnitOutboundAttackingDataSource.setDestinationHabitat(mDestHabitat);
			mUnitOutboundAttackingDataSource.generateSectionItemList(context(), this);

			section    = new UnitSection(mUnitOutboundAttackingDataSource, activity(), this,
					new MapUnitsSectionListener(this, mDestHabitat, 3));
		}
    	
    	return section;
    }
    
    private Map<Integer, Integer> determineExternalAttackingTroops(){
    	Map<Integer, Integer> troopMap = new HashMap<Integer, Integer>();
    	
		//Now populate with all data from the own castles and the outside castles
    	Habitats privateHabitats = context().session.player.getPrivateHabitats();
    	
        // Ids are walked in sorted order. The result is a HashMap, so that order does not carry
        // into it; only the per-type sums matter. This works the same way as
        // determineExternalDeffTroops, for example {5:4} plus {5:6} gives {5:10}.
        int[] habitatIds = privateHabitats.getSortedListOfIds();
        
		for(int habitatId : habitatIds) {

			Habitat habitat =  privateHabitats.get(habitatId);
			Map<Integer, Integer> deffTroops = habitat.getExternalHabitatUnits().getAttackingTroopsForHabitat(mDestHabitat.getId());
			
			Set<Integer> keys = deffTroops.keySet();
			for(Integer k : keys){
				if(!troopMap.containsKey(k)){
					troopMap.put(k, deffTroops.get(k));
				}
				else{
					int amount = troopMap.get(k);
					troopMap.put(k, amount + deffTroops.get(k));
				}
			}
		}

		return troopMap;
    }
    
    /**
     * Creates the section with information about pending transits to/from the destination habitat
     * 
     * @see TransitDataSource
     * @see TransitSection
     */
    public TransitSection generateTransitData() {

        Player player       = context().session.player;


        Transits aHabitatTransitList = HabitatUtils.getTransitsForHabitat(context(), mDestHabitat, player);

        TransitSection section = null;
       	
        // The transit list is shown inline only when the helper says a separate "more transits"
        // section is not needed. Otherwise this returns null and no transit section appears.
        if(!HabitatUtils.shouldDisplayMoreTransitsSection(context(), mDestHabitat, aHabitatTransitList))
        {
        	this.mTransitDataSource.setHabitat(mDestHabitat);
        	this.mTransitDataSource.setTitle(getString(R.string.transits));
        	
        	this.mTransitDataSource.setTransits(aHabitatTransitList);
        	this.mTransitDataSource.generateSectionItemList(context(), this);
    		// The controller is passed twice, as two separate constructor arguments.
    		section = new TransitSection(this.mTransitDataSource, mDestHabitat, activity(), this, this, new TransitEventListener(this));
        }

        return section;
     }
    
    /**
     * Shows the given habitat on the map through the parent controller.
     * 
     * @see com.dorrefen.bk.ui.common.controller.ListViewController#showOnMap(com.dorrefen.bk.model.habitat.PublicHabitat)
     */
    @Override
    public void showOnMap(PublicHabitat habitat) {

        // Map display is delegated to the parent controller.
        parent().showOnMap(habitat);
    }
    
	/**
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes this controller through the parent instead of using default navigation.
		parent().closeController();
	}
}
