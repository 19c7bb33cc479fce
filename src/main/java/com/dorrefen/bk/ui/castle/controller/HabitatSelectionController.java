/*
 * Shows the player's own habitats as one filterable, sortable list and makes the tapped habitat
 * the session's selected habitat. generateSectionList keeps the private habitats whose names match
 * the search field, sorts them with the comparator of the checked title-bar radio button, and
 * hands the result to HabitatSelectionDataSource and a single MultiHabitatSection. That section
 * calls back into the IMultiHabitatController methods for each row's captions. The sort key and
 * direction are read from preferences on creation and written back in onPause, and the shared
 * mAscending sign flips every comparator at once. onViewCreated must run before any list build,
 * because filtering and sorting read the search view and buttons it creates.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.ui.castle.datasource.HabitatSelectionDataSource;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController;
import com.dorrefen.bk.ui.multihabitat.controller.SelectUnitController;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatSection;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HabitatSelectionController extends ListViewController implements IMultiHabitatController {
	
	/**
	 * The unit key is also written by saveSelectedUnitSortingId as a literal string, so the two
	 * values must stay equal.
	 */
	private static final String PREF_KEY_SORTING = "habitat_selection_controller_sorting";
	private static final String PREF_KEY_SORTING_ORDER = "habitat_selection_controller_sorting_order";
	private static final String PREF_KEY_SORTING_UNIT = "habitat_selection_controller_unit_selected";
	
	private HabitatSelectionDataSource dataSource;
	/**
	 * Holds 1 or -1: it starts from the saved value (default 1) and only changes by multiplying by
	 * -1. Every comparator multiplies its result by it, so flipping the sign reverses the whole
	 * list.
	 */
	private int mAscending;
	
	private RadioButton mBtnSortingAlphabetical;
	private RadioButton mBtnSortingPoints;
	private RadioButton mBtnSortingConquerPoints;
	private RadioButton mBtnSortingUnits;
	private RadioButton mBtnSortingDistance;
	private RadioButton mBtnSortingAttacks;
	
	private HabitatSelectionSectionListener habitatSelectionEventListener;
	
	private SectionCellView mHabitatSearch;
	
	/**
	 * True only from onViewCreated until the first update() after it, so the list jumps to the
	 * selected habitat once per view creation rather than on every refresh.
	 */
	private boolean mShouldScrollToSelectedHabitat;
	
	/**
	 * These ordinals are what gets persisted under PREF_KEY_SORTING, so reordering the constants
	 * would map saved choices to other sortings.
	 */
	private enum SortingLogic {
		NAME, POINT, CONQUER_ITEM, UNIT, DISTANCE, ATTACKED;
	}
	
	private View.OnClickListener mOnSortingListener;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.setTitle(R.string.castle_selection);
		
		this.setNotificationType(Controller.OBSERVER_TYPE.PLAYER);
		this.mAscending = this.prefs().getInt(PREF_KEY_SORTING_ORDER, 1);
		
		this.habitatSelectionEventListener = new HabitatSelectionSectionListener(this);
		
		// set onclick listener
		this.mOnSortingListener = new View.OnClickListener() {
			public void onClick(View v) {
				HabitatSelectionController.this.mAscending *= -1;
				HabitatSelectionController.this.session().notifyObservers(Controller.OBSERVER_TYPE.PLAYER);
			}
		};
	}
	
	@Override
	public void onViewCreated() {		
		this.mHabitatSearch = new SectionCellView(activity());		
		this.mHabitatSearch.setMultiTextEditSubmit(true);
		// Only a submit of the search text calls update(), which rebuilds the filtered list; every
		// other event reports itself as not handled.
		this.mHabitatSearch.setSectionListener(new DefaultSectionListener(this) {
			public boolean onActionPerformed(SectionEvent pEvent) {
				boolean result = false;
				SectionCellView view = (SectionCellView) pEvent.getView();
				if (view.isOnSubmitMultiTextEdit(pEvent)) {
					HabitatSelectionController.this.update();
					result = true;
				}

				return result;
			}
		});
		this.mHabitatSearch.setMultiTextEditValue("", 0, false);
		
		LinearLayout titleBar = (LinearLayout) this.getView().findViewById(R.id.content_layer);		
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, context().getResources().getDimensionPixelSize(R.dimen.title_height));
		this.mHabitatSearch.setLayoutParams(lp);
		this.mHabitatSearch.setBackgroundResource(R.drawable.bar_background_top_repeat);
		
		// Index 1 places the search bar after the first child of content_layer.
		titleBar.addView(this.mHabitatSearch, 1);
		
		
		this.mSwitchView.setVisibility(View.VISIBLE);
		this.mSwitchView.setBackgroundResource(R.drawable.bar_background_top_repeat);
		// All six buttons must exist before getButtonId below and before generateSectionList
		// compares the checked id against them.
		this.mBtnSortingAlphabetical = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_alphabetical);
		this.mBtnSortingPoints = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_points);
		this.mBtnSortingConquerPoints = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_silver);
		this.mBtnSortingUnits = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_units);
		this.mBtnSortingDistance = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_distance);
		this.mBtnSortingAttacks = this.mSwitchView.addTitleBarButton(activity(), R.drawable.sorting_attacks);
		
		this.mShouldScrollToSelectedHabitat = true;
		
		// load the correct sorting
		int savedSorting = this.prefs().getInt(PREF_KEY_SORTING, SortingLogic.NAME.ordinal());
		SortingLogic selectedSortingLogic = this.getSortingLogicByOrdinal(savedSorting);
		this.mSwitchView.checkWithoutUpdate(getButtonId(selectedSortingLogic));
		
		super.onViewCreated();
	}

	@Override
	public void onPause() {
		// If no button is checked, getSortingLogic maps the id to NAME, so NAME is what gets
		// stored. commit writes the values synchronously.
		SortingLogic sortingLogic = this.getSortingLogic(this.mSwitchView.getCheckedRadioButtonId());
		
		SharedPreferences.Editor editPrefs = this.prefs().edit();
		editPrefs.putInt(PREF_KEY_SORTING, sortingLogic.ordinal());
		editPrefs.putInt(PREF_KEY_SORTING_ORDER, this.mAscending);
		editPrefs.commit();
		
		// Clears focus and hides the soft keyboard so it does not stay open over whatever is shown
		// after this controller pauses.
		this.mHabitatSearch.clearFocus();
		InputMethodManager imm = (InputMethodManager)context().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mHabitatSearch.getWindowToken(), 0);
		
		super.onPause();
	}

	@Override
	public void update() {
		super.update();
		
		if (this.mShouldScrollToSelectedHabitat) {
		    List<Habitat> habitatList = this.dataSource.getSortedHabitatList();
		    // indexOf returns -1 when the selected habitat is filtered out, which gives position
		    // 2; a selected habitat at index 5 scrolls to position 8. saveScrollPos then records
		    // that position.
		    this.scrollListToPositionDirectly(habitatList.indexOf(session().getSelectedHabitat()) + 3);
		    
			this.saveScrollPos();
			
			this.mShouldScrollToSelectedHabitat = false;
		}
	}
	
	@Override
	protected void generateDataSourceList() {
		this.dataSource = new HabitatSelectionDataSource(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		if (this.mAscending > 0) {
			setLeftButton(R.drawable.castle_sorting, this.mOnSortingListener);
		} else {
			setLeftButton(R.drawable.castle_sorting, this.mOnSortingListener);
		}	
		
		// Runs on every rebuild so the right title-bar button follows the currently checked
		// sorting.
		this.setupSortingUnits();
		
		List<Habitat> tmpHabitats = new ArrayList<Habitat>();
		Habitats habitats = context().session.player.getPrivateHabitats();
		String searchedText = this.mHabitatSearch.getMultiLineTextEditValue();
		// Null search text is treated as empty, which keeps every habitat. Lowercasing both sides
		// with Locale.US makes the match case-insensitive and locale-independent, so "ber" matches
		// "Berg".
		if (searchedText == null) {
			searchedText = "";
		}
		searchedText = searchedText.toLowerCase(Locale.US);
		for (int i = 0; i < habitats.size(); i++) {
			Habitat habitat = habitats.valueAt(i);
			if (searchedText.length() == 0) {
				tmpHabitats.add(habitat);
			} else if (habitat.getName().toLowerCase(Locale.US).contains(searchedText)) {
				tmpHabitats.add(habitat);
			}
		}
		
		// If the checked id matches no button, the list keeps the iteration order of the habitats
		// collection.
		int checkedRadioButtonId = mSwitchView.getCheckedRadioButtonId();
		if (checkedRadioButtonId == this.mBtnSortingAlphabetical.getId()) {
			Collections.sort(tmpHabitats, this.NAME_COMPARATOR);
		} else if (checkedRadioButtonId == this.mBtnSortingPoints.getId()) {
			Collections.sort(tmpHabitats, this.POINT_COMPARATOR);
		} else if (checkedRadioButtonId == this.mBtnSortingConquerPoints.getId()) {
			Collections.sort(tmpHabitats, this.CONQUER_ITEM_COMPARATOR);
		} else if (checkedRadioButtonId == this.mBtnSortingUnits.getId()) {
			Collections.sort(tmpHabitats, this.UNIT_COMPARATOR);
		} else if (checkedRadioButtonId == this.mBtnSortingDistance.getId()) {
			Collections.sort(tmpHabitats, this.DISTANCE_COMPARATOR);
		} else if (checkedRadioButtonId == this.mBtnSortingAttacks.getId()) {
			Collections.sort(tmpHabitats, this.ATTACKED_COMPARATOR);
		}
		
		// The raw search text is passed, not the lowercased copy, and it may be null.
		this.dataSource.setSorting(tmpHabitats, this.mHabitatSearch.getMultiLineTextEditValue());
		this.dataSource.generateSectionItemList(context(), this);
		
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new MultiHabitatSection(this.dataSource, activity(), this, this.habitatSelectionEventListener, this));
		return aSectionList;
	}
	
	public class HabitatSelectionSectionListener extends DefaultSectionListener {
		public HabitatSelectionSectionListener(ListViewController pController) {
			super(pController);
		}

		public boolean onActionPerformed(SectionEvent pEvent) {
			boolean clicked = false;
			
			// Only items of sub type 2 are handled: their object is cast to HabitatContainer and
			// its habitat selected. All other items return false.
			if (pEvent.getItem().getSubType() == 2) {
				HabitatSelectionController.this.onSelectHabitat(((HabitatContainer) pEvent.getItem().getObject()).getHabitat());
				clicked = true;
			}

			return clicked;
		}
	}
	
	/**
	 * Closes the active modal without an update, stores the new selection and then notifies both
	 * PLAYER and MAP observers so that views depending on the selected habitat refresh.
	 */
	private void onSelectHabitat(Habitat pHabitat) {
		activity().destroyActiveModalControllerWithoutUpdate();
		this.session().setSelectedHabitat(pHabitat.getId());
		
		this.session().notifyObservers(Controller.OBSERVER_TYPE.PLAYER, Controller.OBSERVER_TYPE.MAP);
	}

	/**
	 * String.compareTo is case-sensitive, so uppercase names sort before lowercase ones. Any
	 * exception, such as from a null name, is printed and the pair compares as equal.
	 */
	public Comparator<Habitat> NAME_COMPARATOR = new Comparator<Habitat>() {
		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				String lhsName = lhs.getName();
				String rhsName = rhs.getName();
				
				result = lhsName.compareTo(rhsName) * mAscending;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * rhs is compared against lhs, so with mAscending 1 higher points come first (20 before 10);
	 * with -1 the order is 10 before 20.
	 */
	public Comparator<Habitat> POINT_COMPARATOR = new Comparator<Habitat>() {
		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				Integer lhsValue = lhs.getPoints();
				Integer rhsValue = rhs.getPoints();
				
				result = rhsValue.compareTo(lhsValue) * mAscending;
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Sorts by the amount of resource id 6 in each habitat's resource list, largest first when
	 * mAscending is 1. If an exception is thrown, for example when that entry is missing, it is
	 * printed and the pair stays equal.
	 */
	public Comparator<Habitat> CONQUER_ITEM_COMPARATOR = new Comparator<Habitat>() {

		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				Integer lhsValue = lhs.getResources().get(6).amount(context().session);
				Integer rhsValue = rhs.getResources().get(6).amount(context().session);
				
				result = rhsValue.compareTo(lhsValue) * mAscending;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * The unit key is read from preferences on every comparison. With -1 the value is the sum of
	 * all stationed units, so counts 3 and 4 give 7. Otherwise it is the count of that one unit,
	 * and an absent unit or no stationed units counts as 0. Larger values come first when
	 * mAscending is 1.
	 */
	public Comparator<Habitat> UNIT_COMPARATOR = new Comparator<Habitat>() {
		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				int unitSortId = prefs().getInt(PREF_KEY_SORTING_UNIT, -1);
				
				Integer lhsAmount = 0;
				Integer rhsAmount = 0;
				
				HabitatUnits lStationed = lhs.getHabitatUnits().getStationedUnit();
				if (lStationed != null) {
					if (unitSortId == -1) {
						SparseIntArray units = lStationed.getHabitatUnitDictionary();
						for (int i = 0; i < units.size(); i++) {
							lhsAmount += units.valueAt(i);
						}
					} else if (lStationed.getHabitatUnitDictionary().get(unitSortId, -1) != -1) {
						lhsAmount = lStationed.getHabitatUnitDictionary().get(unitSortId);
					}
				}
				
				HabitatUnits rStationed = rhs.getHabitatUnits().getStationedUnit();
				if (rStationed != null) {
					if (unitSortId == -1) {
						SparseIntArray units = rStationed.getHabitatUnitDictionary();
						for (int i = 0; i < units.size(); i++) {
							rhsAmount += units.valueAt(i);
						}
					} else if (rStationed.getHabitatUnitDictionary().get(unitSortId, -1) != -1) {
						rhsAmount = rStationed.getHabitatUnitDictionary().get(unitSortId);
					}
				}
				
				result = rhsAmount.compareTo(lhsAmount) * mAscending;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Distances are measured to the session's selected habitat. Comparing rhs against lhs puts the
	 * farthest habitat first when mAscending is 1, so 12 fields sorts before 3.
	 */
	public Comparator<Habitat> DISTANCE_COMPARATOR = new Comparator<Habitat>() {

		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				Integer lhsValue = MapUtil.distance(lhs, session().getSelectedHabitat());
				Integer rhsValue = MapUtil.distance(rhs, session().getSelectedHabitat());

				result = rhsValue.compareTo(lhsValue) * mAscending;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Boolean.compareTo ranks true above false, and comparing rhs against lhs puts habitats under
	 * attack first when mAscending is 1.
	 */
	public Comparator<Habitat> ATTACKED_COMPARATOR = new Comparator<Habitat>() {
		public int compare(Habitat lhs, Habitat rhs) {
			int result = 0;
			try {
				Boolean lhsValue = lhs.isUnderAttack(context());
				Boolean rhsValue = rhs.isUnderAttack(context());

				result = rhsValue.compareTo(lhsValue) * mAscending;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Every habitat row can be selected. The -1 from getHabitatAmount is also what
	 * getRightSummaryAmount returns.
	 */
	public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
		return true;
	}

	public int getHabitatAmount(HabitatContainer pHabitatContainer) {
		return -1;
	}

	public List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> leftItems = new ArrayList<CaptionContainer>();

		// The distance caption is shown for every habitat except the selected one, which gets it
		// only when its alliance id is above 0.
		if (pHabitatContainer.getHabitat().getAllianceId() > 0 || !pHabitatContainer.getHabitat().equals(session().getSelectedHabitat())) {
			CaptionContainer c = new CaptionContainer(0, context().getString(R.string.s_fields, MapUtil.distance(pHabitatContainer.getHabitat(), session().getSelectedHabitat())), context().getResources().getColor(R.color.text_black));
			leftItems.add(c);
		}

		return leftItems;
	}

	public int getRightSummaryAmount(HabitatContainer pHabitatContainer) {
		return getHabitatAmount(pHabitatContainer);
	}

	public Date getRightTimer(HabitatContainer pHabitatContainer) {
		return null;
	}

	public List<CaptionContainer> getTopCaptionItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captionList = new ArrayList<CaptionContainer>();
		ResourceList resources = pHabitatContainer.getResources();

		// When isGlobalSilver() holds, resources with id 6 or above are skipped on ordinary rows
		// but kept on the HabitatSummaryContainer row. Each caption uses the game resource's icon
		// and a colour from HabitatUtils.
		for (Resource resource : resources.values()) {
			if (isGlobalSilver() && isGlobalSilver() && (!(pHabitatContainer instanceof HabitatSelectionDataSource.HabitatSummaryContainer) && resource.getResourceId() >= 6)) {
				continue;
			}

			GameResource gameResource = context().session.model.resources.findById(resource.getResourceId());
			int resourceColor = HabitatUtils.getResourceColor(context(), resource);
			captionList.add(new CaptionContainer(gameResource.iconId, String.valueOf(resource.amount(session())), resourceColor));
		}
		
		return captionList;
	}

	/**
	 * Adds one caption per stationed unit type, in getSortedKeys order, showing that unit's count;
	 * a habitat with no stationed units yields an empty list.
	 */
	public List<CaptionContainer> getBottomCaptionItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captionList = new ArrayList<CaptionContainer>();
		HabitatUnits stationed = pHabitatContainer.getHabitat().getHabitatUnits().getStationedUnit();
		if (stationed != null) {
			for (int unitEntry : stationed.getSortedKeys()) {
				Unit unit = context().session.model.units.findById(unitEntry);
				captionList.add(new CaptionContainer(unit.iconId, String.valueOf(stationed.getHabitatUnitDictionary().get(unitEntry)), context().getResources().getColor(R.color.text_black)));
			}
		}
		return captionList;
	}

	/**
	 * The multi-selection count, select-all and execute callbacks return 0 or do nothing in this
	 * controller.
	 */
	public int getAmountOfAllSelectedHabitats() {
		return 0;
	}

	public void selectAllHabitats(boolean pSelect) {
		
	}

	public void executeAction() {
		
	}
	
	@Override
	public String getSharedPreferencesKey() {
		return null;
	}
	
	@Override
	public int getControllerTitle() {
		return 0;
	}
	
	@Override
	public int getRightSummaryIconId() {
		return 0;
	}
	
	@Override
	public int getExecuteIconId() {
		return 0;
	}

	public int getExecuteTextId() {
		return 0;
	}

	@Override
	public String getInfoPage() {
		return null;
	}
	
	/**
	 * RadioGroup reports -1 when the check is cleared; only a real selection rebuilds the list
	 * with the new sorting.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId != -1) {
			this.update();
		}
	}
	
	/**
	 * Saves the unit id which will be used for sorting
	 */
	public static void saveSelectedUnitSortingId(BkContext context, int unitSortingId) {
		// Writes to the default shared preferences under the same literal as
		// PREF_KEY_SORTING_UNIT. A stored -1 makes UNIT_COMPARATOR sum all units.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("habitat_selection_controller_unit_selected", unitSortingId).commit();
	}
	
	/**
	 * The right button appears only for unit sorting. Its icon is the chosen unit's white icon, or
	 * the default icon for -1, and a click opens SelectUnitController with the current unit id and
	 * hasAllUnits set. Other sortings clear the button, and updateTitlebar applies either change.
	 */
	private void setupSortingUnits() {
		if (this.mSwitchView.getCheckedRadioButtonId() == this.mBtnSortingUnits.getId()) { 
			int unitId = prefs().getInt(PREF_KEY_SORTING_UNIT, -1);
			
			int drawable = R.drawable.sorting_units;
			
			if (unitId != -1) {
				drawable = session().model.units.findById(unitId).whiteIcon;
			}
			
			setRightButton(drawable, new View.OnClickListener() {
			
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("action", 0);
					b.putInt("currentUnit", unitId);
					b.putBoolean("hasAllUnits", true);
					b.putString("title", context().getString(R.string.unit_selection));
					showModalController(SelectUnitController.class, b);
				}
			});
		} else {
			this.setRightButton(0, null);
		}
		
		this.updateTitlebar();
	}
	
	/**
	 * Every constant has a case, so -1 is returned only if a button's id is itself -1.
	 */
	private int getButtonId(SortingLogic sortingLogic) {
		int buttonId = -1;
		switch (sortingLogic) {
			case ATTACKED:
				buttonId = this.mBtnSortingAttacks.getId();
				break;
			case CONQUER_ITEM:
				buttonId = this.mBtnSortingConquerPoints.getId();
				break;
			case DISTANCE:
				buttonId = this.mBtnSortingDistance.getId();
				break;
			case NAME:
				buttonId = this.mBtnSortingAlphabetical.getId();
				break;
			case POINT:
				buttonId = this.mBtnSortingPoints.getId();
				break;
			case UNIT:
				buttonId = this.mBtnSortingUnits.getId();
				break;
		}
		return buttonId;
	}
	
	/**
	 * Works as the inverse of getButtonId: any unknown id, including -1 for no checked button,
	 * maps to NAME.
	 */
	private SortingLogic getSortingLogic(int buttonId) {
		SortingLogic sortingLogic = SortingLogic.NAME;
		
		if (buttonId == this.mBtnSortingAttacks.getId()) {
			sortingLogic = SortingLogic.ATTACKED;
		} else if (buttonId == this.mBtnSortingConquerPoints.getId()) {
			sortingLogic = SortingLogic.CONQUER_ITEM;
		} else if (buttonId == this.mBtnSortingDistance.getId()) {
			sortingLogic = SortingLogic.DISTANCE;
		} else if (buttonId == this.mBtnSortingPoints.getId()) {
			sortingLogic = SortingLogic.POINT;
		} else if (buttonId == this.mBtnSortingUnits.getId()) {
			sortingLogic = SortingLogic.UNIT;
		}
		
		return sortingLogic;
	}
	
	/**
	 * Compares against each ordinal instead of indexing values(), so a negative or too-large saved
	 * value falls back to NAME rather than throwing.
	 */
	private SortingLogic getSortingLogicByOrdinal(int ordinal) {
		SortingLogic sortingLogic = SortingLogic.NAME;
		
		if (ordinal == SortingLogic.ATTACKED.ordinal()) {
			sortingLogic = SortingLogic.ATTACKED;
		} else if (ordinal == SortingLogic.CONQUER_ITEM.ordinal()) {
			sortingLogic = SortingLogic.CONQUER_ITEM;
		} else if (ordinal == SortingLogic.DISTANCE.ordinal()) {
			sortingLogic = SortingLogic.DISTANCE;
		} else if (ordinal == SortingLogic.POINT.ordinal()) {
			sortingLogic = SortingLogic.POINT;
		} else if (ordinal == SortingLogic.UNIT.ordinal()) {
			sortingLogic = SortingLogic.UNIT;
		}
		
		return sortingLogic;
	}
}
