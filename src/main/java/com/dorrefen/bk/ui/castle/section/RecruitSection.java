/*
 * Fills the rows of the recruitment page. A row is either a cell view or a slider, and its
 * sub-type picks what is drawn. Cell rows carry a pair whose first element is the unit. They show
 * either the unit's poster or the cost of recruiting the amount held by the data source: modified
 * resource costs, the transport volume and the build duration. Slider rows carry the unit itself
 * and run from 1 to the most recruitments the selected habitat can afford, starting at the data
 * source's progress. That progress is the shared state both row kinds read.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.ui.castle.datasource.RecruitDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

/**
 * A section for the recruitment page.
 * 
 */
public class RecruitSection extends AbstractSection {
	public static final int TYPE_POSTER = 0;

	public static final int TYPE_COSTS = 1;

	/**
	 * Shares the value 1 with TYPE_COSTS without clashing, because costs apply only to cell views
	 * and amount only to sliders, and the view class is checked before the sub-type.
	 */
	public static final int TYPE_AMOUNT = 1;

	/**
	 * Kept as the concrete data source type so setupViewItem can read the chosen amount through
	 * getProgress.
	 */
	private RecruitDataSource mDataSource = null;

	/**
	 * Constructor.
	 * 
	 * @param pDataSource
	 *            the datasource.
	 * @param pActivity
	 *            the activity.
	 * @param pTimeController
	 *            the timer.
	 * @param pClickListener
	 *            changelistener.
	 */
	public RecruitSection(RecruitDataSource pDataSource, BkActivity pActivity,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
		mDataSource = pDataSource;

	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View,
	 *      com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			Pair<Unit, String> unitAndType = (Pair<Unit, String>) pItem
					.getObject();
			Unit unit = unitAndType.first;
			// The amount currently chosen on the slider. Each cost and the duration below are
			// multiplied by it, so an amount of 0 shows zero costs and a zero duration.
			int unitAmount = mDataSource.getProgress();
			SectionCellView view = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_POSTER:
				view.setPoster(unit.posterId);
				view.setBackgroundResource(android.R.color.transparent);
				break;
			case TYPE_COSTS:
				// setup cost
				view.setPrimaryText(context.getString(R.string.cost));
				GameResourceList gameResourceList = context.session.model.resources;
				// Each entry maps a resource id to the unit's base cost, which is passed through
				// the modifier helper before being scaled. For example, a base of 10 modified to 9
				// with an amount of 3 shows "27".
				for (Integer resourceKey : unit.buildResourceDictionary
						.keySet()) {
					// get amount
					Integer amount = HabitatUtils
							.getUnitResourceAmountWithModifiers(
									context,
									unit.buildResourceDictionary
											.get(resourceKey));
					GameResource resource = gameResourceList
							.findById(resourceKey);
					view.addToBottomCaptionSection(resource.iconId,
							String.valueOf(amount * unitAmount));
				}
				// add transport capacity usage
				if (unit.volumeResource > 0 && unitAmount > 0) {
					GameResource resource = gameResourceList
							.findById(unit.volumeResource);
					view.addToBottomCaptionSection(resource.iconId,
							String.valueOf(unitAmount));
				}
				// set the buildtime
				Modifiers habitatModifiers = HabitatUtils
						.getModifierForHabitat(context.session
								.getSelectedHabitat(), context.session.model);
				// The per-unit build duration is in seconds. Multiplying by 1000 gives
				// milliseconds, and then by the amount: 30 s for 4 units formats 120000 ms.
				String time = DateTimeUtils
						.getFormattedTimeWithSeconds((habitatModifiers
								.getBuildDurationWithModifier(context, unit) * 1000)
								* unitAmount);
				view.addToBottomCaptionSection(R.drawable.duration, time);
				view.setBackgroundResource(android.R.color.transparent);
				break;
			default:
				break;
			}
		} else if (pItem.isOfType(BkSlider.class)) {
			// set the amount
			BkSlider view = (BkSlider) pView;
			switch (pItem.getSubType()) {
			case TYPE_AMOUNT:
				Unit unit = (Unit) pItem.getObject();
				// setup the slider initial position
				int maxRecruitAmount = HabitatUtils
						.getMaxPossibleRecruitments(
								context.session.getSelectedHabitat(),
								context.session.getSelectedHabitat()
										.getResources(), unit,
								context.session.model, context);
				view.setIcon(unit.iconId);
				view.setProgressStep(1);
				// The maximum and the available maximum are both the affordable count, and the
				// labels below show the range 1 to that count.
				view.setMax(maxRecruitAmount);
				view.setMin(1);
				view.setMaxAvailable(maxRecruitAmount);
				view.setButtonText("-", "+");
				view.setCenterButtonBottom(R.drawable.recruit);
				view.setBottomButtons(true);
				view.setLeftRightLabelText(String.valueOf(1),
						String.valueOf(maxRecruitAmount));
				// Restores the amount already held by the data source, so a redrawn row keeps the
				// user's choice.
				view.setProgress(mDataSource.getProgress());
				view.updateButtons();
				// When nothing is affordable the maximum is 0, below the minimum of 1, so the
				// slider is disabled instead of being left usable.
				if (maxRecruitAmount == 0) {
					view.setEnabled(false);
				}
				view.setBackgroundResource(android.R.color.transparent);
				break;
			default:
				break;
			}
		}
	}
}
