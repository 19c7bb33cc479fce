package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.datasource.UnitAndResourceDataSource;
import com.dorrefen.bk.ui.castle.section.UnitAndResourceSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.MultiHabitatExchangeController;
import com.dorrefen.bk.ui.multihabitat.controller.SelectUnitController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows all units and alls resources, such that you can send resources or units.
 * 
 */
public class UnitAndResourceController extends ListViewController {

	// -----------
	// START keys for the arguments
	// --------------------------

	/**
	 * Key for the wanted resource.
	 */
	public static final String KEY_WANTED_RESOURCE = "WantedResource";

	/**
	 * Key for the id of the transit.
	 */
	public static final String KEY_TRANSIT_ID = "transit";

	/**
	 * The key used for the type of action.
	 */
	public static final String KEY_ACTION = "action";

	/**
	 * Key for the destination habitat.
	 */
	public static final String KEY_DESTINATION_HABITAT = "destinationHabitat";

	// -----------
	// END keys for the arguments
	// --------------------------

	/**
	 * Action for mass market.
	 */
	public static final int ACTION_EXCHANGE_RESOURCES = 20 + 1;

	/**
	 * Action for sending resources.
	 */
	public static final int ACTION_SEND_RESOURCES = 20 + 2;

	/**
	 * Action for sending sppies.
	 */
	public static final int ACTION_SEND_SPY = 20 + 3;

	/**
	 * Action for sending support.
	 */
	public static final int ACTION_SEND_SUPPORT = 20 + 4;

	/**
	 * Action for sending attacks.
	 */
	public static final int ACTION_SEND_ATTACK = 20 + 5;

	/**
	 * This is the {@link Building} that is needed for the mass market, else it will be
	 * <code>null</code>.
	 */
	private Building mBuilding;

	/**
	 * The {@link GameResource} that is wanted for the mass market. For other actions this should be
	 * <code>null</code>
	 */
	private GameResource mWantedResource;

	/**
	 * The destination {@link Habitat} where the transit if about to go.
	 */
	private PublicHabitat mDestinationHabitat;

	/**
	 * The DataSource for this section.
	 */
	private UnitAndResourceDataSource mDataSource;

	/**
	 * The {@link UnitAndResourceEventListener} for this section.
	 */
	private UnitAndResourceEventListener mEventListener;

	/**
	 * The action that is requested.
	 */
	private int mAction;

	/**
	 * Transit for the case you send units.
	 */
	private Transit mTransit;

	/**
	 * Every argument is optional. A missing key leaves its field null, or leaves mAction at 0,
	 * which matches none of the ACTION_ values (21 to 25).
	 */
	@Override
	public void onCreate() {
		/*
		 * Loading the needed data
		 */
		if (getArguments().containsKey("currentBuilding")) {
			// The literal key "currentBuilding" must match the one openExchangeResourceController
			// writes.
			mBuilding = context().session.model.buildings.findById(getArguments().getInt(
					"currentBuilding"));
		}
		if (getArguments().containsKey(KEY_WANTED_RESOURCE)) {
			mWantedResource = session().model.resources.findById(getArguments().getInt(KEY_WANTED_RESOURCE));
		}
		if (getArguments().containsKey(KEY_DESTINATION_HABITAT)) {
			mDestinationHabitat = (PublicHabitat) getArguments().getSerializable(
					KEY_DESTINATION_HABITAT);
		}
		if (getArguments().containsKey(KEY_ACTION)) {
			mAction = getArguments().getInt(KEY_ACTION);
		}
		/*
		 * Adding the right button if needed
		 */
		if (mAction == ACTION_EXCHANGE_RESOURCES) {
			// The multi-castle button appears only for the exchange action, and only once the
			// habitat count reaches massMarketCastleCount. For example, with a count of 3, exactly
			// 3 habitats is enough.
			if (session().player.getHabitats().size() >= session().defaultvalues.massMarketCastleCount) {
				setRightButton(R.drawable.button_multi_castle, multiExchangeListener);
			}
		}
		// Called last, so all fields and the right button are already set when the base class
		// runs.
		super.onCreate();
	}

	@Override
	protected void generateDataSourceList() {
		// Sets the data source
		mDataSource = new UnitAndResourceDataSource();
		mEventListener = new UnitAndResourceEventListener(this, mDataSource);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		// Creates and sets the section in the section list.
		List<SectionListView> sectionList = new ArrayList<SectionListView>(2);

		// The transit is looked up by its id string each time sections are built. Only the
		// transit-based support and attack openers put this key, so mTransit stays null otherwise.
		if (getArguments().containsKey(KEY_TRANSIT_ID)) {
			mTransit = context().session.database.getTransit(getArguments().getString(KEY_TRANSIT_ID));
		}

		// All parameters must be set before generateSectionItemList, because the item list is
		// built from them.
		mDataSource.setAction(mAction);
		mDataSource.setExchangeParameters(mBuilding, mWantedResource);
		mDataSource.setDestinationHabitat(mDestinationHabitat);
		mDataSource.setTransit(mTransit);

		mDataSource.generateSectionItemList(context(), this);
		// mDataSource is passed twice: once as the data source and once as the last constructor
		// argument.
		UnitAndResourceSection section = new UnitAndResourceSection(mDataSource, activity(), this,
				mEventListener, mDataSource);
		sectionList.add(section);
		return sectionList;
	}

	/**
	 * Opens the {@link UnitAndResourceController} to exchange resources.
	 * 
	 * @param pController The controller which needs to open this {@link UnitAndResourceController}.
	 * @param pBuildingId The id of the {@link Building} needed for the mass market.
	 * @param pWantedResourceId The id of the wanted resource.
	 */
	public static void openExchangeResourceController(Controller pController, int pBuildingId,
			int pWantedResourceId) {
		final Bundle arguments = new Bundle();
		arguments.putInt(KEY_ACTION, ACTION_EXCHANGE_RESOURCES);
		arguments.putInt(KEY_WANTED_RESOURCE, pWantedResourceId);
		arguments.putInt("currentBuilding", pBuildingId);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}

	/**
	 * Opens the {@link UnitAndResourceController} to send resources.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pDestination The habitat where the transit is going.
	 */
	public static void openSendResourceController(Controller pController, PublicHabitat pDestination) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pDestination);
		arguments.putInt(KEY_ACTION, ACTION_SEND_RESOURCES);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}

	/**
	 * Opens the {@link UnitAndResourceController} to send spies.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pDestination The habitat where the transit is going.
	 */
	public static void openSendSpyController(Controller pController, PublicHabitat pDestination) {
		final Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pDestination);
		arguments.putInt(KEY_ACTION, ACTION_SEND_SPY);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}


	/**
	 * Opens the {@link UnitAndResourceController} to send support for a transit.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pTransit The transit for which you want to send support.
	 */
	public static void openSendSupportController(Controller pController, Transit pTransit) {
		final Bundle arguments = new Bundle();
		// Only the transit id is stored. The controller resolves the Transit from the database in
		// generateSectionList.
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pTransit.getDestination());
		// KEY_TRANSIT_ID is a String because Transit.getId() is read back with getString.
		arguments.putString(KEY_TRANSIT_ID, pTransit.getId());
		arguments.putInt(KEY_ACTION, ACTION_SEND_SUPPORT);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}

	/**
	 * Opens the {@link UnitAndResourceController} to send support to a habitat.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pDestination The habitat to which you want to send support.
	 */
	public static void openSendSupportController(Controller pController, PublicHabitat pDestination) {
		final Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pDestination);
		arguments.putInt(KEY_ACTION, ACTION_SEND_SUPPORT);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}

	/**
	 * Opens the {@link UnitAndResourceController} to send an attack on a transit.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pTransit The transit on which you want to send an attack.
	 */
	public static void openSendAttackController(Controller pController, Transit pTransit) {
		final Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pTransit.getDestination());
		arguments.putString(KEY_TRANSIT_ID, pTransit.getId());
		arguments.putInt(KEY_ACTION, ACTION_SEND_ATTACK);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}

	/**
	 * Opens the {@link UnitAndResourceController} to send an attack on a habitat.
	 * 
	 * @param pController The controller which wants to open the {@link UnitAndResourceController}.
	 * @param pDestination The habitat on which you want to send an attack.
	 */
	public static void openSendAttackController(Controller pController, PublicHabitat pDestination) {
		final Bundle arguments = new Bundle();
		// Without a transit id, mTransit stays null and the data source gets only the destination
		// habitat.
		arguments.putSerializable(KEY_DESTINATION_HABITAT, pDestination);
		arguments.putInt(KEY_ACTION, ACTION_SEND_ATTACK);
		pController.parent().openController(UnitAndResourceController.class, arguments);
	}


	/**
	 * This is just a simple listener which opens the exchange resources for multiple habitats.
	 */
	private final View.OnClickListener multiExchangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View pV) {
			Bundle arguments = new Bundle();

			// This listener is attached only for the exchange action, whose opener always puts
			// KEY_WANTED_RESOURCE. With any other action, mWantedResource would be null here.
			arguments.putInt("mResourceId",
					mWantedResource.primaryKey);

			// The multi-habitat exchange screen opens only when isGlobalSilver() is true and the
			// wanted resource's key is 6. Every other case goes to SelectUnitController with the
			// same arguments.
			if (isGlobalSilver() && mWantedResource.primaryKey == 6) {
				parent().openController(MultiHabitatExchangeController.class, arguments);
			}
			else {
				parent().openController(SelectUnitController.class, arguments);
			}
		}
	};
}
