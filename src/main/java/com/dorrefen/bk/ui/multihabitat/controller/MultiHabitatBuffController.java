/*
 * Drives the banners screen. Every habitat is selectable and shows a fixed amount and caption of
 * one, with the expiry of its first buff as the timer. Executing collects every buff in the model,
 * prices them for each selected habitat and asks for confirmation. It then activates them through
 * the session, or opens the gold dialog when the player lacks gold. The controller builds its own
 * event listener and section instead of using the base-class ones.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.MultiHabitatDataSource;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatSection;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiHabitatBuffController extends MultiHabitatController {

	public static final String HABITATS_FOR_BUFFS = "BUFFS_";

	/**
	 * This controller's own listener. It is created in generateDataSourceList and handed to the
	 * section in generateSectionList, so the data source list must be generated before the
	 * sections.
	 */
	@SuppressWarnings("hiding")
	private MultiHabitatEventListener mEventListener;

	@Override
	protected void generateDataSourceList() {
		// Unlike the base class, no section items are generated here; generateSectionList does
		// that each time sections are built.
		multiHabitatDataSource = new MultiHabitatDataSource(context(), this);
		mEventListener = new MultiHabitatEventListener(this, this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		multiHabitatDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new MultiHabitatSection(multiHabitatDataSource, activity(), this, mEventListener, this));
		return aSectionList;
	}

	@Override
	public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController#getHabitatAmount(com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer)
	 */
	@Override
	public int getHabitatAmount(HabitatContainer pHabitatContainer) {
		// Every habitat counts as one. The base getRightSummaryAmount returns this value, so each
		// row's summary also shows 1.
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController#getLeftItems(com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer)
	 */
	@Override
	public List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captions = new ArrayList<CaptionContainer>();
		captions.add(new CaptionContainer(R.drawable.buff_resources, "1", context().getResources().getColor(R.color.text_black)));
		return captions;
	}

	@Override
	public Date getRightTimer(HabitatContainer pHabitatContainer) {
		List<HabitatBuff> habitatBuffs = pHabitatContainer.getHabitat().getHabitatBuffs();
		// Only the first buff's expiry is shown. A null or empty buff list gives no timer.
		return habitatBuffs == null || habitatBuffs.isEmpty() ? null : habitatBuffs.get(0).getExpirationDate();
	}

	@Override
	public void executeAction() {
		if (multiHabitatDataSource.getSelectedHabitatContainerMap().size() > 0) {
			// Maps each selected habitat id to the primary keys of the buffs to activate there.
			final Map<Integer, List<Integer>> habitatBuffs = new HashMap<Integer, List<Integer>>();
			int tmpGoldAmount = 0;
			// One list holds every buff in the model and is reused as the value for each selected
			// habitat, so all habitats receive the same buffs.
			final List<Integer> buffs = new ArrayList<Integer>();
			int buffGoldAmount = 0;
			for (Buff b : context().session.model.buffs) {
				buffs.add(b.primaryKey);
				buffGoldAmount += b.goldAmount;
			}

			for (int selectedHabitat : multiHabitatDataSource.getSelectedHabitatContainerMap().keySet()) {
				habitatBuffs.put(selectedHabitat, buffs);
				// Adds buffs.size() times the summed gold of all buffs for each habitat. For
				// example, with buffs costing 5 and 10 gold, buffGoldAmount is 15 and each habitat
				// adds 2 * 15 = 30, so three selected habitats give 90.
				tmpGoldAmount += buffs.size() * buffGoldAmount;

			}

			// A final copy is needed so the anonymous click listener can capture the total.
			final int goldAmount = tmpGoldAmount;
			new BkAlertDialog.Builder(activity())
					.setTitle(R.string.raise_the_banners)
					.setMessage(R.string.raising_the_banner_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins,
							goldAmount, context().session.player.getGold())
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Gold is compared again at click time against the player's current
							// balance. If the total exceeds it, the gold dialog is shown and
							// nothing is sent.
							if (goldAmount > context().session.player.getGold()) {
								showGoldDialog(goldAmount);
							}
							else {
								runNetworkTask(new NetworkTask() {

									@Override
									public void doNetwork() throws NetworkException {
										// Sends the whole habitat-to-buffs map in one network
										// call.
										session().activateBuffs(habitatBuffs);
									}

								});
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					}).build().show();
		}
		else {
			// With an empty selection, only an informational dialog is shown and no cost is
			// computed.
			new BkAlertDialog.Builder(activity()).setCancelable(true)
					.setTitle(getString(R.string.no_selection))
					.setMessage(getString(R.string.select_at_least_one_castle))
					.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					}).build().show();
		}

	}

	@Override
	public String getSharedPreferencesKey() {
		return HABITATS_FOR_BUFFS;
	}

	@Override
	public int getControllerTitle() {
		return R.string.banners;
	}

	@Override
	public int getRightSummaryIconId() {
		// Zero means no icon is given for the right summary.
		return 0;
	}

	@Override
	public int getExecuteIconId() {
		return R.drawable.buff_resources;
	}

	@Override
	public int getExecuteTextId() {
		return R.string.raise_the_banners;
	}

	@Override
	public String getInfoPage() {
		return "IntelligentResourceInfo.html";
	}
}
