package com.dorrefen.bk.ui.castle.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dd.plist.BinaryPropertyListParser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvas;
import com.dorrefen.bk.util.BuildingState;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Switches between the habitat canvas and a building list. The list's data sources and sections
 * are delegated to HabitatController.
 */
public class HabitatAndCanvasController extends ListViewController implements HabitatCanvas.OnBuildingSelectionListener {
	
	
	/*************************************
	 * Constants
	 **************************************/
	/** asset file with the building states shown on the HabitatCanvas */
	private static final String FILENAME = "BuildingStageOfExpansion.plist";
    
    /** argument key which determines which view to display */
    public static final String BUNDLE_KEY_PREFERRED_VIEW = "preferredView";
    
    /** value for <code>BUNDLE_KEY_PREFERRED_VIEW</code> - display the canvas */
    public static final int BUNDLE_PREFERRED_VIEW_CANVAS = 1;
    
    /** value for <code>BUNDLE_KEY_PREFERRED_VIEW</code> - display the building cells */
    public static final int BUNDLE_PREFERRED_VIEW_BUILDINGS = 2;
	
	/*************************************
	 * Instance Variables
	 *************************************/
	/* Views */
	private FrameLayout mLayoutCanvas;
	private LinearLayout mLayoutBuilding;
	
	/* Dynamically instantiated views */
	private HabitatCanvas mViewCanvas;
	
	/* Controllers */
	private HabitatController mHabitatController;
	
	/** List of building states */
	private List<HabitatCanvas.Building> mBuildingList;
	
	/** Whether this is the first run **/
	private boolean mIsFirstRun = true;
	
	
	/*************************************
	 * Lifecycle Methods
	 *************************************/
	@Override
	public void onCreate() {		
		super.onCreate();

		// The troops button is added only on the mobile screen spec.
		if (DeviceProfile.ScreenSpec.MOBILE.equals(context().deviceProfile.getCurrentScreenSpec())) {
			setRightButton(R.drawable.bar_troops, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Bundle arguments = new Bundle();
					parent().openController(HabitatUnitsOverviewController.class, arguments);
				}
			});
		}
		setLeftButton(R.drawable.bar_buildings, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleView();
			}
		});
		
		// get the HabitatCanvas mapping
		try {
			// Any failure to read or parse the plist is rethrown, so the controller cannot be
			// created without the building states.
			final InputStream fis = context().getResources().getAssets().open(FILENAME);
			try {
				mBuildingList = BuildingState.instantiateFromNSObject(BinaryPropertyListParser.parse(fis));
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not load habitat images", e);
		} catch (Exception e) {
			throw new RuntimeException("Could not load habitat images", e);
		}

		// generateDataSourceList and generateSectionList delegate to this, so it must exist before
		// the list is built.
		mHabitatController = new HabitatController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent) {		
		return inflater.inflate(R.layout.controller_habitat, parent);
	}
	
	@Override
	public void onViewCreated() {		
		// Both layouts are looked up and the canvas is built before super.onViewCreated, because
		// createHabitatView and isViewCanvasVisible need mLayoutCanvas.
		mLayoutBuilding = (LinearLayout)findViewById(R.id.content_layer);
		
		mLayoutCanvas = (FrameLayout)findViewById(R.id.layout_frame);
		
		createHabitatView();
		
		super.onViewCreated();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//rebuild the canvas unless this is the first run and the canvas already exists
		if(!mIsFirstRun || mViewCanvas == null){
			mLayoutCanvas.removeAllViews();
			if(isViewCanvasVisible())
				createHabitatView();
		}
		if(mIsFirstRun) mIsFirstRun = false;
	}
	
	@Override
	public void onPause() {
		// In building-list mode the canvas was already destroyed by toggleToBuilding.
		if(isViewCanvasVisible()){
			destroyHabitatView();
		}
		super.onPause();
	}
	
	@Override
	public void update() {	
		// A preferred view passed in later arguments can switch the mode here. Canvas mode
		// refreshes only the canvas; list mode rebuilds the sections through super.
		initializeFromBundle();		
		if(isViewCanvasVisible()){
			setupCanvas();
		}
		else{
			super.update();
		}		
	}
	
	@Override
	protected void generateDataSourceList() {
		mHabitatController.generateDataSourceList();
	}

	@Override
	protected List<SectionListView> generateSectionList() {		
		return mHabitatController.generateSectionList();		
	}
	
	private void setupCanvas(){
		if (mViewCanvas != null) mViewCanvas.update();
	}
	
	
	
	/*************************************
	 * Interface methods
	 *************************************/

	/* HabitatCanvas.OnBuildingSelectionListener */
	@Override
	public void onBuildingSelected(String identifier) {
		// Maps the canvas identifier to the selected habitat's building primary key.
		int selectedBuildingPrimaryKey = session().getSelectedHabitat().getBuildings().getPk(identifier, session().model);
		
		Bundle arguments = new Bundle();
		arguments.putInt(BuildingDetailsController.KEY_CURRENT_BUILDING_PK, selectedBuildingPrimaryKey);
		// Makes BuildingDetailsController resolve the habitat's building of the same base class
		// and turn off upgrade preview.
		arguments.putBoolean(BuildingDetailsController.KEY_FROM_OVERVIEW, true);
		parent().openController(BuildingDetailsController.class, arguments);
	}
	
	@Override
	public boolean isMultiTouch() {
		return isViewCanvasVisible();
	}
	
	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
		
		// initializeFromBundle calls setArguments(null) in turn. With null arguments it returns at
		// once, which ends the recursion.
		initializeFromBundle();
	}
	
	/** Move the displayed position of the view's HabitatCanvas so that a given building is fully visible.
	 * That means we offset the HabitatCanvas so that the given {@link Rect} in pVisibleRect will contain the
	 * building's canvas bounds on the screen.
	 * @param baseIdentifier the base identifier of the building in question without additional numbers like "TestThis2" --> TestThis
	 * @param pVisibleRect the area on screen which contains the building's canvas bounds.
	 */
	public void centerBuildingInRegion(String baseIdentifier, Rect pVisibleRect) {
		if (mViewCanvas != null) {
			HabitatCanvas.Building building = mViewCanvas.getBuildingForBaseIdentifier(baseIdentifier);
			if (building != null) {
				mViewCanvas.makeSureBuildingIsVisible(building, pVisibleRect);
			}
		}
	}
	
	/** Get the bounds of the given building on screen. 
	 * @param baseIdentifier the base identifier of the building in question without additional numbers like "TestThis2" --> TestThis
	 * @return the bounding box of the building as a {@link Rect} or <code>null</code> if none of the given identifier
	 * is used.
	 */
	public Rect getBuildingBounds(String baseIdentifier) {
		if (mViewCanvas != null) {
			HabitatCanvas.Building building = mViewCanvas.getBuildingForBaseIdentifier(baseIdentifier);
			if (building != null) {
				Rect buildingsCanvasBounds = mViewCanvas.getRectForBuilding(building);
				
				// translate this rect
				int locationLeftTop[] = new int[2];
				mViewCanvas.getLocationOnScreen(locationLeftTop);
				buildingsCanvasBounds.offset(locationLeftTop[0], locationLeftTop[1]);
				
				return buildingsCanvasBounds;
			}
		}
		
		return null;
	}
	
	/*************************************
	 * Accessors and Mutators
	 *************************************/	
	
	public HabitatCanvas getViewCanvas() {
		return mViewCanvas;
	}
	
	
	
	/*************************************
	 * Class Methods
	 *************************************/
	/**
	 * Switches between the canvas and the building list.
	 */
	private void toggleView() {
		if(isViewCanvasVisible())
			toggleToBuilding();
		else
			toggleToCanvas();
		update();
	}
	
	private void toggleToCanvas(){
		mLayoutCanvas.setVisibility(HabitatCanvas.VISIBLE);
		mLayoutBuilding.setVisibility(View.GONE);
		createHabitatView();
	}
	
	private void toggleToBuilding(){
		mLayoutBuilding.setVisibility(View.VISIBLE);
		mLayoutCanvas.setVisibility(HabitatCanvas.GONE);
		mLayoutCanvas.removeAllViews();
		destroyHabitatView();
	}
	
	/**
	 * Create the instance of the HabitatCanvas for this view
	 */
	private void createHabitatView() {
		// Habitat images are loaded before the canvas is built. The canvas is rebuilt after
		// destroyHabitatView may have cleared them.
		this.context().bitmapStore.loadHabitatImages(mBuildingList, 2);
		
		HabitatCanvas tmpHabitatCanvas = new HabitatCanvas(context(), mBuildingList);
		tmpHabitatCanvas.setOnBuildingSelectionListener(this);
		// Keeps a single canvas in the frame, even when it is called twice, as onViewCreated and
		// then toggleToCanvas can do.
		mLayoutCanvas.removeAllViews();
		mLayoutCanvas.addView(tmpHabitatCanvas);
		mViewCanvas = tmpHabitatCanvas;
		// Started only after being attached and stored, so later update calls reach this instance.
		mViewCanvas.onResume();
	}
	
	/**
	 * Destroys the HabitatView.
	 */
	private void destroyHabitatView() {
		if (mViewCanvas != null) {
			// Pauses before destroying. Setting the field to null turns setupCanvas,
			// centerBuildingInRegion and getBuildingBounds into no-ops until a new canvas is
			// built.
			mViewCanvas.onPause();
			mViewCanvas.onDestroy();
			mViewCanvas = null;
		}
		
		// On devices with memory below NORMAL, the cached habitat bitmaps are dropped;
		// createHabitatView loads them again.
		if (context().deviceProfile.isMemorySpecBelow(DeviceProfile.MemorySpec.NORMAL)) {
			context().bitmapStore.clearHabitatBitmap();
		}
	}
	
	/**
	 * Whether the canvas layout is currently shown.
	 */
	private boolean isViewCanvasVisible() {
		// Any visibility other than GONE, including INVISIBLE, counts as canvas mode.
		return mLayoutCanvas.getVisibility() != HabitatCanvas.GONE;
	}
	
	/**
	 * Finds out if the HabitatCanvas or the cells should be displayed and toggles if needed
	 * according to the value in the arguments bundle under the key <code>BUNDLE_KEY_PREFERRED_VIEW</code> and
	 * possible values <code>BUNDLE_PREFERRED_VIEW_CANVAS</code>, <code>BUNDLE_PREFERRED_VIEW_BUILDINGS</code>.
	 */
	private void initializeFromBundle() {
		// Each preference is applied once: every branch but the first clears the arguments. A
		// BUILDINGS preference on the first run only notifies PLAYER observers and keeps the
		// arguments. The next call, no longer the first run, then switches to the list and clears
		// them.
		final Bundle arguments = getArguments();
		if (arguments != null && !arguments.isEmpty()) {
			// The default 0 matches neither view, so such arguments are simply cleared.
			int preferredView = arguments.getInt(BUNDLE_KEY_PREFERRED_VIEW, 0);
			if (mIsFirstRun && preferredView == HabitatAndCanvasController.BUNDLE_PREFERRED_VIEW_BUILDINGS) {
				mIsFirstRun = false;
				context().session.notifyObservers(Controller.OBSERVER_TYPE.PLAYER);
			} else if (mIsFirstRun && preferredView == HabitatAndCanvasController.BUNDLE_PREFERRED_VIEW_CANVAS) {
				// the canvas is already shown on the first run
				setArguments(null);
			} 
			else if (preferredView == HabitatAndCanvasController.BUNDLE_PREFERRED_VIEW_CANVAS &&
					!isViewCanvasVisible()) {
				toggleToCanvas();
				setArguments(null);
			}
			else if (preferredView == HabitatAndCanvasController.BUNDLE_PREFERRED_VIEW_BUILDINGS &&
					isViewCanvasVisible()) {
				toggleToBuilding();
				setArguments(null);
			}
			else{
				setArguments(null);
			}
		}
	}
}
