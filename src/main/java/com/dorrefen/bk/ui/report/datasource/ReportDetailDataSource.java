/*
 * Turns one report into the item list of a detail screen. The report comes either from a list plus
 * an index (setReports) or from a single report (setCurrentReport). generateSectionItemList adds a
 * position cell and a title, then switches on the report's type and appends sections through the
 * private helpers. Each helper adds a category header and then one cell per entry, all into the
 * inherited mItemList. The nested Type enum maps numeric ids to named report kinds.
 */
package com.dorrefen.bk.ui.report.datasource;

import android.util.Pair;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.model.BattlePartyList;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReportDetailDataSource extends DefaultDataSource {

    /**
     * Set through setReports. When present, the report shown is the entry at mCurrentIndex, and
     * publish cells are added (see addPublishSection).
     */
    private List<Report> mReports;
    /**
     * When set, it takes precedence over the list entry and marks the screen as single-report
     * mode.
     */
    private Report mCurrentReport;
    /**
     * Must be a valid index into mReports, because generateSectionItemList calls get with it
     * directly.
     */
    private int mCurrentIndex;

    public void setCurrentReport(Report pCurrentReport) {
        mCurrentReport = pCurrentReport;
    }

    public void setReports(List<Report> pReports, int pCurrentIndex) {
        mReports = pReports;
        mCurrentIndex = pCurrentIndex;
    }

    @Override
    public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
        // Every item is appended in display order. If neither source is set, only this empty list
        // is returned.
        mItemList = new ArrayList<SectionItem>();
        Report report = null;
        boolean singleReport = false;
        if (mReports != null) {
            report = mReports.get(mCurrentIndex);
            // The payload is (current index, list size), for example (2, 10) for the third of ten
            // reports. The boolean argument, which addUnitsList fills from pIsClickable, is false
            // here.
            mItemList.add(new SectionItem(SectionCellView.class, new Pair<Integer, Integer>(mCurrentIndex, mReports.size()), false, 0));
        }

        // If both sources are set, two position cells end up in the list, and the report from
        // mCurrentReport is the one that gets detailed.
        if (mCurrentReport != null) {
            report = mCurrentReport;
            singleReport = true;
            mItemList.add(new SectionItem(SectionCellView.class, new Pair<Integer, Integer>(0, 1), false, 0));
        }

        if (report != null) {

            //Title
            mItemList.add(SectionItem.createSeparatorItem());
            // Each report cell carries the report itself plus a numeric code. The same report
            // object is added several times under different codes: 1 here, then for example 4 and
            // 8 in addPublishSection.
            mItemList.add(new SectionItem(SectionCellView.class, report, 1));

            // Each case first adds its own report cell, then calls addPublishSection, then adds
            // optional sections. Report kinds not listed leave only the position, separator and
            // title items.
            switch (report.getType()) {
                case ATTACK_WARNING:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 13));
                    addPublishSection(report);
                    break;
                case TRANSIT_FINISHED:
                case DELIVERED_RESOURCES:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 2));
                    addPublishSection(report);
                    addUnitsList(context, report.getUnits(), context.getString(R.string.units), true);
                    addResourcesList(context, report.getResources(), context.getString(R.string.resources));
                    break;
                case DELIVERED_DEFENSE:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 2));
                    addPublishSection(report);
                    addUnitsList(context, report.getUnits(), context.getString(R.string.units), true);
                    break;

                case SPY_FINISHED:
                    // A failed spy report is rendered exactly like a SPY_CAPTURED report, and the
                    // break skips all spied-data sections.
                    if (!report.isSuccessful()) {
                        addSpyCaptured(context, report);
                        break;
                    }
                    mItemList.add(new SectionItem(SectionCellView.class, report, 21));
                    addPublishSection(report);
                    // The cost cell uses the third-from-last entry of the model's resource list,
                    // so it depends on that list's order and on it having at least three entries.
                    // CONQUEST_FAILED uses the second-from-last entry with the silver amount
                    // instead.
                    addConquerCost(context.session.model.resources.get(context.session.model.resources.size() - 3), report.getCopperAmount(), context.getString(R.string.cost));
                    addUnitsList(context, report.getUnits(), context.getString(R.string.spied_units), false);
                    addResourcesList(context, report.getResources(), context.getString(R.string.spied_resources));
                    // addBuildingsList has no null check of its own, so this guard must stay in
                    // front of it.
                    if (report.getBuildings() != null && report.getBuildings().size() > 0) {
                        addBuildingsList(context, report.getBuildings(), context.getString(R.string.spied_buildings));
                    }
                    break;

                case LOST_FOREIGN_DEFENDER:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 14));
                    addPublishSection(report);
                    if (report.getUnits() != null && report.getUnits().size() > 0) {
                        addUnitsList(context, report.getUnits(), context.getString(R.string.deserted_units), true);
                    }
                    break;

                case BATTLE_ROUND_FINISHED:
                    //Battle result
                    mItemList.add(new SectionItem(SectionCellView.class, report, 10));
                    addPublishSection(report);

                    // The summary party is passed as the summary argument for the attack case's
                    // first block and for the home and defender cases' defending block. Other
                    // summary blocks use getUniqueBattlePartyUnits of their own list.
                    BattleParty tmpBattlePartyOwnDefenders = report.getSummaryBattleParty();

                    // A report with a battle type other than these three constants gets no summary
                    // sections, only the result cell and publish cells.
                    if (report.getBattleType() == Report.BATTLE_TYPE_ATTACK) {
                        BattlePartyList tmpBattlePartyOffenderList = new BattlePartyList();
                        tmpBattlePartyOffenderList.putAll(report.getOwnOffenderUnits());
                        setupBattleReportSummary(report, context.getString(R.string.your_attacking_units), tmpBattlePartyOwnDefenders, tmpBattlePartyOffenderList);

                        BattlePartyList tmpBattlePartyDeffenderList = new BattlePartyList();
                        tmpBattlePartyDeffenderList.putAll(report.getDefenderUnits());
                        setupBattleReportSummary(report, context.getString(R.string.all_defending_units), tmpBattlePartyDeffenderList.getUniqueBattlePartyUnits(), tmpBattlePartyDeffenderList);

                    } else if (report.getBattleType() == Report.BATTLE_TYPE_HOME) {
                        BattlePartyList tmpBattlePartyOffenderList = new BattlePartyList();
                        // The offender units are keyed by the report's habitat id, so the list has
                        // one entry. The detail list passed alongside is the report's battle
                        // parties filtered to battle type 2.
                        tmpBattlePartyOffenderList.put(report.getHabitat().getId(), report.getOffenderUnits());
                        setupBattleReportSummary(report, context.getString(R.string.all_attacking_units), tmpBattlePartyOffenderList.getUniqueBattlePartyUnits(), report.getBattleParties().filterByBattleType(2));

                        BattlePartyList tmpBattlePartyDefenderList = new BattlePartyList();
                        tmpBattlePartyDefenderList.putAll(report.getForeignDeffenderUnits());
                        // putAll on the same list merges the foreign defenders and all battle
                        // parties before filtering to battle types 0 and 1. Entries under an equal
                        // key are overwritten by the later call, if BattlePartyList follows Map
                        // semantics.
                        tmpBattlePartyDefenderList.putAll(report.getBattleParties());
                        setupBattleReportSummary(report, context.getString(R.string.all_defending_units), tmpBattlePartyOwnDefenders, tmpBattlePartyDefenderList.filterByBattleType(0, 1));

                    } else if (report.getBattleType() == Report.BATTLE_TYPE_DEFENDER) {
                        BattlePartyList tmpBattlePartyDefenderList = new BattlePartyList();
                        tmpBattlePartyDefenderList.putAll(report.getOwnDefenderUnits());
                        tmpBattlePartyDefenderList.putAll(report.getDefenderUnits());
                        setupBattleReportSummary(report, context.getString(R.string.your_defending_units), tmpBattlePartyOwnDefenders, tmpBattlePartyDefenderList.filterByBattleType(0, 1));
                    }
                    break;
                case CONQUEST:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 15));
                    addPublishSection(report);
                    // The share rows appear only in list mode (not singleReport) and only when the
                    // report's habitat belongs to the player.
                    if (!singleReport && isOwnHabitat(context, report)) {
                        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.share_with_friends)));
                        mItemList.add(new SectionItem(SectionCellView.class, report, 16));
                        mItemList.add(new SectionItem(SectionCellView.class, report, 17));
                    }
                    break;

                case CONQUEST_FAILED:
                    mItemList.add(new SectionItem(SectionCellView.class, report, 18));
                    addPublishSection(report);
                    addConquerCost(context.session.model.resources.get(context.session.model.resources.size() - 2), report.getSilverAmount(), context.getString(R.string.cost));
                    break;

                case SPY_CAPTURED:
                    addSpyCaptured(context, report);
                    break;
                case MISSION_FINISHED:
                    // The mission is looked up by id in the session model, and the result is used
                    // as the cell payload without a null check.
                    Mission mission = context.session.model.missions.findById(report.getMissionId());
                    mItemList.add(new SectionItem(SectionCellView.class, mission, 3));
                    addPublishSection(report);
                    addUnitsList(context, report.getUnitProduction(), context.getString(R.string.returned_units), true);
                    addResourcesList(context, report.getResourceProduction(), context.getString(R.string.carried_resources));
                    // An artifact id of 0 means no artifact section is added. Otherwise a footer
                    // item carries the section title, and a cell with code 7 follows it.
                    if (report.getArtifactId() != 0) {
                        Artifact artifact = context.session.model.artifacts.findById(report.getArtifactId());
                        mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.producedartifactsectiontitle)));
                        mItemList.add(new SectionItem(SectionCellView.class, artifact, 7));
                    }
                    break;
                case KNOWLEDGE_RESEARCHED:
                    Knowledge knowledge = context.session.model.knowledges.findById(report.getKnowledgeId());
                    mItemList.add(new SectionItem(SectionCellView.class, knowledge, 9));
                    addPublishSection(report);
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    /**
     * Shared by SPY_CAPTURED and failed SPY_FINISHED. The output is the code-20 report cell, the
     * publish cells and a copper cost block.
     */
    private void addSpyCaptured(BkContext pContext, Report pReport) {
        mItemList.add(new SectionItem(SectionCellView.class, pReport, 20));
        addPublishSection(pReport);
        addConquerCost(pContext.session.model.resources.get(pContext.session.model.resources.size() - 3), pReport.getCopperAmount(), pContext.getString(R.string.cost));
    }

    /**
     * Adds a header plus one non-clickable (resource, amount) cell. The amount is boxed, so a null
     * from the report is passed through as is.
     */
    private void addConquerCost(GameResource resource, Integer amount, String headline) {
        mItemList.add(SectionItem.createCategoryHeaderItem(headline));
        mItemList.add(new SectionItem(SectionCellView.class, new Pair<GameResource, Integer>(resource, amount), false, 19));
    }


    /**
     * Compares the report's habitat id with each of the player's habitats and returns true on the
     * first match. It returns false when the habitat collection is null or empty.
     */
    public boolean isOwnHabitat(BkContext pContext, Report pReport) {
        if (pContext.session.player.getHabitats() != null && pContext.session.player.getHabitats().size() > 0) {
            for (int i = 0; i < pContext.session.player.getHabitats().size(); i++) {
                // The loop bound comes from getHabitats, while the element is read by position
                // from getPrivateHabitats via valueAt.
                Habitat habitat = pContext.session.player.getPrivateHabitats().valueAt(i);
                if (habitat.getId() == pReport.getHabitat().getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds up to two blocks under the same header title: a unit block (code 11) when the summary's
     * unit dictionary is non-empty, and a loss block (code 12) when the loss dictionary is
     * non-empty. If both dictionaries are empty, nothing is added.
     */
    public void setupBattleReportSummary(Report pReport, String pHeaderTitle, BattleParty pBattlePartySummary, BattlePartyList pBattleParties) {

        if (pBattlePartySummary.getUnitDictionary() != null && !pBattlePartySummary.getUnitDictionary().isEmpty()) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pHeaderTitle));
            // The cell payload is a four-element array (report, title, summary, party list). The
            // cell is clickable only when the party list has entries.
            mItemList.add(new SectionItem(SectionCellView.class, new Object[]{pReport, pHeaderTitle, pBattlePartySummary, pBattleParties}, !pBattleParties.isEmpty(), 11));
        }

        if (pBattlePartySummary.getLossDictionary() != null && !pBattlePartySummary.getLossDictionary().isEmpty()) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pHeaderTitle));
            mItemList.add(new SectionItem(SectionCellView.class, new Object[]{pReport, pHeaderTitle, pBattlePartySummary, pBattleParties}, !pBattleParties.isEmpty(), 12));
        }
    }

    /**
     * A null or empty map adds nothing, not even the header. Keys are unit ids and values are
     * counts.
     */
    private void addUnitsList(BkContext pContext, Map<Integer, Integer> list, String headline, boolean pIsClickable) {
        if (list != null && list.size() > 0) {
            mItemList.add(SectionItem.createCategoryHeaderItem(headline));
            // Keys are copied and sorted ascending, so rows follow unit id order regardless of the
            // map's own iteration order. For example, keys {7, 2, 5} give rows 2, 5, 7.
            ArrayList<Integer> sortedKeys=new ArrayList<Integer>(list.keySet());
            Collections.sort(sortedKeys);
            for (Integer unitPk : sortedKeys) {
                Unit unit = pContext.session.model.units.findById(unitPk);
                // The unit from findById is wrapped without a null check. The clickable flag is
                // taken from the caller: true for own or returned units, false for spied units.
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<Unit, Integer>(unit, list.get(unitPk)), pIsClickable, 5));
            }
        }
    }

    /**
     * Works like addUnitsList but resolves resource ids, and every row is non-clickable (code 6).
     */
    public void addResourcesList(BkContext pContext, Map<Integer, Integer> list, String headline) {
        if (list != null && list.size() > 0) {
            mItemList.add(SectionItem.createCategoryHeaderItem(headline));
            ArrayList<Integer> sortedKeys=new ArrayList<Integer>(list.keySet());
            Collections.sort(sortedKeys);
            for (Integer resourcePk : sortedKeys) {
                GameResource resource = pContext.session.model.resources.findById(resourcePk);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair<GameResource, Integer>(resource, list.get(resourcePk)), false, 6));
            }
        }
    }

    /**
     * Publish cells depend only on list mode. When only setCurrentReport was used, this method
     * adds nothing.
     */
    private void addPublishSection(Report pReport) {
        if (mReports != null) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, pReport, 4));

            // A published report gets a second separator and an extra cell with code 8, after the
            // code-4 cell.
            if (pReport.isPublished()) {
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, pReport, 8));
            }
        }
    }

    /**
     * Only the map's keys are used; the counts are ignored. The display order comes from
     * Buildings.sort, not from the key order.
     */
    private void addBuildingsList(BkContext pContext, Map<Integer, Integer> list, String headline) {
        mItemList.add(SectionItem.createCategoryHeaderItem(headline));
        Buildings sortedBuildings = new Buildings();
        for (Integer buildingPk : list.keySet()) {
            Building building = pContext.session.model.buildings.findById(buildingPk);
            sortedBuildings.add(building);
        }
        sortedBuildings.sort();
        for (Building building : sortedBuildings) {
            mItemList.add(new SectionItem(SectionCellView.class, building, false, 22));
        }
    }

    /**
     * Maps numeric report type ids to names, using the same ids as ReportSetting's bit positions.
     * The ids are not contiguous: 4, 5 and 12 are absent.
     */
    public enum Type {

        ATTACK_WARNING(1),
        MISSION_FINISHED(2),
        KNOWLEDGE_RESEARCHED(3),
        TRANSIT_FINISHED(6),
        SPY_FINISHED(7),
        BATTLE_ROUND_FINISHED(8),
        LOST_FOREIGN_DEFENDER(9),
        CONQUEST_FAILED(10),
        CONQUEST(11),
        SPY_CAPTURED(13),
        DELIVERED_RESOURCES(14),
        DELIVERED_DEFENSE(15);

        public int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Filled once in the static initializer from values(). Each id appears once, so no entry
         * is overwritten.
         */
        private static final SparseArray<Type> lookup = new SparseArray<Type>();

        static {
            for (Type r : Type.values()) {
                lookup.put(r.id, r);
            }
        }

        /**
         * Overloads the generated valueOf(String). An id with no constant, such as 4, returns null
         * from SparseArray.get.
         */
        public static Type valueOf(int ID){
            return lookup.get(ID);
        }
    }

}
