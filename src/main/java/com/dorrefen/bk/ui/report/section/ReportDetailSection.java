/*
 * Fills the rows of a report detail list: each row carries a subtype code, and setupViewItem
 * switches on it to put icons, texts, counts and button styling onto a SectionCellView. The row
 * object is a Report, Pair, Artifact, Knowledge, Mission, Building or Object array, depending on
 * the subtype, so whoever builds the items must pair each subtype with the matching object.
 * Habitat names and formatted strings go through the activity's text parser before display.
 * Transit headers use the two private lookup helpers at the bottom to turn a numeric transit type
 * into an icon and a message template.
 */
package com.dorrefen.bk.ui.report.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.List;

/**
 * Renders cells only; the data source and click listener passed to the constructor decide which
 * rows exist and what tapping them does.
 */
public class ReportDetailSection extends AbstractSection {


	/**
	 * Subtype codes compared against SectionItem.getSubType() in setupViewItem; each value from 0
	 * to 22 appears once, so a new code must not reuse an existing number.
	 */
	public final static int TYPE_NAVIGATION = 0;

	public final static int TYPE_GENERAL_HEADER = 1;

	public final static int TYPE_TRANSIT_HEADER = 2;

	public final static int TYPE_MISSION_HEADER = 3;

	public final static int TYPE_PUBLISH = 4;

	public final static int TYPE_UNIT = 5;

	public final static int TYPE_RESOURCE = 6;

	public final static int TYPE_ARTIFACT = 7;

	public final static int TYPE_COPY_REPORT_LINK = 8;

	public final static int TYPE_KNOWLEDGE = 9;

	public final static int TYPE_BATTLE_ROUND_FINISHED = 10;

	public final static int TYPE_SURVIVORS = 11;

	public final static int TYPE_LOSSES = 12;

	public final static int TYPE_ATTACK_WARNING = 13;

	public final static int TYPE_LOST_FOREIGN_DEFENDER = 14;

	public final static int TYPE_CONQUERED = 15;

	public final static int TYPE_SHARE = 16;

	public final static int TYPE_RATE_APP = 17;

	public final static int TYPE_CONQUEST_FAILED = 18;

	public final static int TYPE_CONQUER_RESOURCE = 19;

	public final static int TYPE_SPY_CAPTURED = 20;

	public final static int TYPE_SPY_FINISHED = 21;

	public final static int TYPE_BUILDING = 22;

	/**
	 * Constructor.
	 *
	 * @param pActivity
	 *            {@link BkActivity} that owns this view.
	 */
	public ReportDetailSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		// All collaborators are handed to AbstractSection, which supplies the context field used
		// for strings, text parsing and the session model below.
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		// Rows whose type is not SectionCellView are left alone; this guard is what makes the cast
		// on the next line valid.
		if(!pItem.isOfType(SectionCellView.class)) return;
		SectionCellView cellView = (SectionCellView) pView;
		switch (pItem.getSubType()) {
		// The row object is a Pair of resource and amount; the amount is unboxed to int and shown
		// as plain digits on the right, so 1500 shows as "1500".
		case TYPE_RESOURCE:
			@SuppressWarnings("unchecked")
			Pair<GameResource, Integer> resource = (Pair<GameResource, Integer>) pItem.getObject();
			cellView.setLeftIcon(resource.first.iconId);
			cellView.setPrimaryText(context.getString(resource.first.nameId));
			cellView.setRightText(String.valueOf((int) resource.second));
			break;
		case TYPE_ARTIFACT:
			Artifact artifact = (Artifact) pItem.getObject();
			cellView.setLeftIcon(artifact.icon);
			cellView.setPrimaryText(context.getString(artifact.name));
			break;

		// The row object is a Pair of unit and count; the unboxing into unitCount needs a non-null
		// count.
		case TYPE_UNIT:
			@SuppressWarnings("unchecked")
			Pair<Unit, Integer> unitP = (Pair<Unit, Integer>) pItem.getObject();
			Unit unit = unitP.first;
			int unitCount = unitP.second;
			cellView.setLeftIcon(unit.iconId);
			cellView.setPrimaryText(context.getString(unit.nameId));
			// Clickable unit rows get an arrow icon beside the count to hint that tapping leads
			// further; other rows show the count alone.
			if (pItem.isClickable()) {
				cellView.setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(unitCount));
			} else {
				cellView.setRightText(String.valueOf(unitCount));
			}
			break;
		// A destination habitat counts as known only when it is non-null with a positive id; then
		// the text names it as the place where your spy was caught. Otherwise the text uses the
		// source habitat and the report's own habitat.
		case TYPE_SPY_CAPTURED:
			Report captureSpyReport = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.spy_captured);
			if (captureSpyReport.getDestinationHabitat() != null && captureSpyReport.getDestinationHabitat().getId() >0){
			cellView.setPrimaryText(context.getTextParser().parseText(captureSpyReport.getDestinationHabitat().getName()));
			cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string.your_spy_was_captured_at_x, captureSpyReport.getDestinationHabitat().getName())));
			} else {
				cellView.setPrimaryText(context.getTextParser().parseText(captureSpyReport.getSourceHabitat().getName()));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string.a_spy_from_x_was_captured_at_x, captureSpyReport.getSourceHabitat().getName(), captureSpyReport.getHabitat().getName())));
			}
			break;
		// Unlike the captured case there is no fallback: with no valid destination habitat only
		// the icon is set.
		case TYPE_SPY_FINISHED:
			Report spyReport = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.transit_spy_return);
			if (spyReport.getDestinationHabitat() != null && spyReport.getDestinationHabitat().getId() > 0) {
				cellView.setPrimaryText(context.getTextParser().parseText(spyReport.getDestinationHabitat().getName()));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string.your_spy_returned_with_valuable_information_from_x, spyReport.getDestinationHabitat().getName())));
			}
			break;
		// Lost-defender, conquered and conquest-failed rows share one pattern: a fixed icon, then
		// two texts naming the destination habitat, set only when that habitat is non-null with a
		// positive id.
		case TYPE_LOST_FOREIGN_DEFENDER:
			Report lostDefenderReport = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.defense_report);
			if (lostDefenderReport.getDestinationHabitat() != null && lostDefenderReport.getDestinationHabitat().getId() >0) {
				cellView.setPrimaryText(context.getTextParser().parseText(context.getString(R.string.lost_defenders_from_x, lostDefenderReport.getDestinationHabitat().getName())));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string._was_conquered_its_soldiers_left, lostDefenderReport.getDestinationHabitat().getName())));
			}
			break;
		case TYPE_CONQUERED:
			Report conquered = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.transit_attack);
			if (conquered.getDestinationHabitat() != null && conquered.getDestinationHabitat().getId() > 0) {
				cellView.setPrimaryText(context.getTextParser().parseText(context.getString(R.string.conquered_x, conquered.getDestinationHabitat().getName())));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string._was_conquered, conquered.getDestinationHabitat().getName())));
			}
			break;
		case TYPE_CONQUEST_FAILED:
			Report conquestFailed = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.transit_attack);
			if (conquestFailed.getDestinationHabitat() != null && conquestFailed.getDestinationHabitat().getId() > 0) {
				cellView.setPrimaryText(context.getTextParser().parseText(context.getString(R.string.failed_to_conquer_x, conquestFailed.getDestinationHabitat().getName())));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string._could_not_be_conquered, conquestFailed.getDestinationHabitat().getName())));
			}
			break;
		// The label is the same whether or not the report is published; only the confirmation icon
		// on the right marks a published report.
		case TYPE_PUBLISH:
			Report report = (Report) pItem.getObject();
			if (report.isPublished()) {
				cellView.setPrimaryText(context.getString(R.string.publish_report));
			} else {
				cellView.setPrimaryText(context.getString(R.string.publish_report));
			}
			cellView.setButtonMode(true);
			if (report.isPublished()) {
				cellView.setRightIcon(R.drawable.confirmation_icon);
			}
			break;
		// The mission name is resolved once as the title and again as the argument of the
		// accomplishment sentence.
		case TYPE_MISSION_HEADER:
			Mission mission = (Mission) pItem.getObject();
			cellView.setLeftIcon(mission.iconId);
			cellView.setPrimaryText(context.getString(mission.nameId));
			cellView.setSecondaryDescriptionText(context.getString(R.string.mission_x_accomplished, context.getString(mission.nameId)));	
			break;
		// Picks the title from the source habitat when it is valid, otherwise from the destination
		// habitat; if neither is valid only the icon is set.
		case TYPE_TRANSIT_HEADER:
			Report r = (Report) pItem.getObject();
			cellView.setLeftIcon(getTransitIcon(r.getTransitType()));

			if (r.getSourceHabitat() != null && r.getSourceHabitat().getId() > 0) {
			cellView.setPrimaryText(context.getTextParser().parseText(r.getSourceHabitat().getName()));
			// The template chosen by getTransitReportString is filled with the source name first
			// and the destination name second.
			cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(getTransitReportString(r.getTransitType()), r.getSourceHabitat().getName(), r.getDestinationHabitat().getName())));
			} else if (r.getDestinationHabitat() != null && r.getDestinationHabitat().getId()>0) {
				cellView.setPrimaryText(context.getTextParser().parseText(r.getDestinationHabitat().getName()));
				// With no valid source, the text says the transit came from a market.
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(	R.string.a_transit_from_a_market_arrived_at_x, r.getDestinationHabitat().getName())));
			}
			break;
		case TYPE_RATE_APP:
			cellView.setLeftIcon(android.R.drawable.star_off);
			cellView.setPrimaryText(context.getString(R.string.rate_this_application));
			break;
		// The title is the report's own habitat name and the subtitle is the report date formatted
		// by DateTimeUtils.
		case TYPE_GENERAL_HEADER:
			Report gReport = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.center_habitat);
			cellView.setPrimaryText(context.getTextParser().parseText(gReport.getHabitat().getName()));
			cellView.setSecondaryDescriptionText(DateTimeUtils.getFormattedDateAndTime(context, gReport.getDate()));
			break;
		case TYPE_SHARE:
			cellView.setLeftIcon(android.R.drawable.ic_menu_share);
			cellView.setPrimaryText(context.getString(R.string.social_share));
			break;
		// The knowledge name serves both as the title and as the argument of the research-finished
		// sentence.
		case TYPE_KNOWLEDGE:
			Knowledge knowledge = (Knowledge) pItem.getObject();
			cellView.setLeftIcon(knowledge.iconId);
			cellView.setPrimaryText(context.getString(knowledge.nameId));
			cellView.setSecondaryDescriptionText(context.getString(R.string.research_of_x_finished, context.getString(knowledge.nameId)));
			break;
		// Copy-link, publish and navigation rows use button mode; the action itself belongs to the
		// click listener.
		case TYPE_COPY_REPORT_LINK:
			cellView.setPrimaryText(context.getString(R.string.copy_report_link));
			cellView.setButtonMode(true);
			break;
		// The index is zero based and shown one based: current 0 with count 3 gives "Report 1 /
		// 3", and current 2 gives "Report 3 / 3".
		case TYPE_NAVIGATION:
			// first: index of the current report, second: number of reports
			Pair<Integer, Integer> currentAndReportCount = (Pair<Integer, Integer>) pItem.getObject();
			cellView.setButtonMode(true);
			int current = currentAndReportCount.first;
			int count = currentAndReportCount.second;
			cellView.setPrimaryText(context.getString(R.string.report) + " " + (current + 1) + " / " + count);
			// A left arrow appears only when an earlier report exists, so the first report gets
			// none.
			if (current > 0) {
				cellView.setLeftTextAction("<", 0);
			}
			// A right arrow appears only when a later report exists: with current 2 and count 3, 3
			// < 3 fails and no arrow is added.
			if (current + 1 < count) {
				cellView.setRightTextAction(">", 0);
			}
			break;
		// Attack battles get the attack icon, defender battles the support icon, and any other
		// battle type the defense icon.
		case TYPE_BATTLE_ROUND_FINISHED:
			Report battleReport = (Report) pItem.getObject();
			if (battleReport.getBattleType()==Report.BATTLE_TYPE_ATTACK) {
				cellView.setLeftIcon(R.drawable.transit_attack);
			} else if (battleReport.getBattleType()==Report.BATTLE_TYPE_DEFENDER) {
				cellView.setLeftIcon(R.drawable.support_report);
			} else {
				cellView.setLeftIcon(R.drawable.defense_report);	
			}
			if (battleReport.getDestinationHabitat() != null && battleReport.getDestinationHabitat().getId() > 0) {
				cellView.setPrimaryText(context.getTextParser().parseText(battleReport.getDestinationHabitat().getName()));
				cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string.a_battle_was_fought_at_x, battleReport.getDestinationHabitat().getName())));
			}
			break;
		case TYPE_SURVIVORS:
			// The row object is an Object array whose third element is the BattleParty; the other
			// elements are not read here.
			BattleParty defenders = (BattleParty) ((Object[])pItem.getObject())[2];
			cellView.setPrimaryText(context.getString(R.string.survivors));
			cellView.setButtonMode(true);
			// For each unit id in the party's sorted survivor list, the unit is looked up in the
			// session model for its icon, and the count comes from the party's unit dictionary
			// under that id.
			List<Integer> survivalDefender = defenders.getSortedSurvivors();
			for (int unitId : survivalDefender) {
				Unit u = context.session.model.units.findById(unitId);
				cellView.addToBottomCaptionSection(u.iconId, String.valueOf(defenders.getUnitDictionary().get(unitId)));
			}
			break;
		case TYPE_LOSSES:
			// Same layout as survivors, but ids come from the sorted loss list and counts from the
			// loss dictionary.
			BattleParty attacker = (BattleParty) ((Object[])pItem.getObject())[2];
			cellView.setButtonMode(true);
			cellView.setPrimaryText(context.getString(R.string.losses));
			List<Integer> lossesAttack = attacker.getSortedLosses();
			for (int unitId : lossesAttack) {
				Unit u = context.session.model.units.findById(unitId);
				cellView.addToBottomCaptionSection(u.iconId, String.valueOf(attacker.getLossDictionary().get(unitId)));
			}
			break;
		// The warning names the attacking source habitat twice, alone in the title and together
		// with the report's own habitat in the subtitle.
		case TYPE_ATTACK_WARNING:
			Report warningReport = (Report) pItem.getObject();
			cellView.setLeftIcon(R.drawable.attack_warning);
			cellView.setPrimaryText(context.getTextParser().parseText(context.getString(R.string.attack_from_x, warningReport.getSourceHabitat().getName())));
			cellView.setSecondaryDescriptionText(context.getTextParser().parseText(context.getString(R.string._sent_an_attack_to_x, warningReport.getSourceHabitat().getName(), warningReport.getHabitat().getName())));

			break;
		// The building level is shown as the right-hand number.
		case TYPE_BUILDING:
			Building building = (Building) pItem.getObject();
			cellView.setLeftIcon(building.iconId);
			cellView.setPrimaryText(context.getString(building.nameId));
			cellView.setRightText(String.valueOf(building.level));
			break;
		// Rendered exactly like TYPE_RESOURCE; keeping a separate code lets the data source and
		// listener tell conquest resources apart.
		case TYPE_CONQUER_RESOURCE:
			Pair<GameResource, Integer> cResource = (Pair<GameResource, Integer>) pItem.getObject();
			cellView.setLeftIcon(cResource.first.iconId);
			cellView.setPrimaryText(context.getString(cResource.first.nameId));
			cellView.setRightText(String.valueOf((int) cResource.second));
			break;

		// Unknown subtypes leave the cell untouched.
		default:
			break;
		}
	}

	/**
	 * Get the resource for the icon to display for the specific transit type.
	 * 
	 * @param transittype
	 *            transit type of the report.
	 * @return Resource pointer of the icon.
	 */
	private int getTransitIcon(int transittype) {
		// Codes 0 to 4 pick defense, defense return, attack, attack return and transport icons;
		// every other value, negative ones included, falls to the transport return icon.
		int icon;
		switch (transittype) {
		case 0:
			icon = R.drawable.transit_defense;
			break;
		case 1:
			icon = R.drawable.transit_defense_return;
			break;
		case 2:
			icon = R.drawable.transit_attack;
			break;
		case 3:
			icon = R.drawable.transit_attack_return;
			break;
		case 4:
			icon = R.drawable.transit_transport;
			break;
		default:
			icon = R.drawable.transit_transport_return;
			break;
		}

		return icon;

	}

	/**
	 * Get the id of the localized text for the specific transit type.
	 * 
	 * @param transittype
	 *            transit type of the report.
	 * @return Resource pointer of the text.
	 */
	public int getTransitReportString(int transittype) {
		// Codes 0 to 3 pick the defender and attacker arrival and return templates; code 4 and
		// every other value get the transport arrival template, which like the others takes two
		// habitat names.
		int m;
		switch (transittype) {
		case 0:
			m = R.string.defenders_from_x_arrived_at_x;
			break;
		case 1:
			m = R.string.troops_defending_x_returned_to_x;
			break;
		case 2:
			m = R.string.offenders_from_x_arrived_at_x;
			break;
		case 3:
			m = R.string.troops_attacking_x_returned_to_x;
			break;
		default:
			m = R.string.a_transport_from_x_arrived_at_x;
			break;
		}
		return m;

	}
}
