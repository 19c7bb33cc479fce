/*
 * Presents report settings as a selectable list backed by a bit mask from the player's report
 * setup. generateSectionItemList decodes the mask into a ReportSettingList, adds one row per
 * setting and records the ordinals of active settings in the selection set. The edited state is
 * read back through getReportSettingList().getMask(). The active flags live on the shared enum
 * constants, so building a new ReportSettingList resets the flags any earlier list shows.
 */
package com.dorrefen.bk.ui.report.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Quick and dirty datasource to fill a list with report settings.
 */
public class ReportSettingDataSource extends DefaultDataSource {

    private ReportSettingList mReportSettingList;
    /**
     * Holds ordinals of active settings. It is replaced, not cleared, on each generation, so a
     * reference obtained earlier keeps the old contents.
     */
    private Set<Integer> mSelectionSet = new HashSet<Integer>();

    public Set<Integer> getSelectionSet() {
        return mSelectionSet;
    }

    @Override
    public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
        mReportSettingList = new ReportSettingList(context.session.player.getReportSetup());
        mSelectionSet = new HashSet<Integer>();
        mItemList = new ArrayList<SectionItem>();

        for (ReportSetting reportSetting : mReportSettingList) {
            // Each row wraps the setting's ordinal and the list. This works because the list
            // constructor adds values() in declaration order, so list index equals ordinal.
            mItemList.add(new SectionItem(SectionCellView.class, new ReportSettingObject(reportSetting.ordinal(), mReportSettingList), false, 0));
            if (reportSetting.isActive) {
                mSelectionSet.add(reportSetting.ordinal());
            }
        }
        return this;
    }

    public ReportSettingList getReportSettingList() {
        return mReportSettingList;
    }

    public enum ReportSetting {
        // Defense
        ATTACK_WARNING(1, R.drawable.transit_defense, R.string.attack_warning),
        LOST_FOREIGN_DEFENDER(9, R.drawable.transit_defense, R.string.lost_foreign_defenders),
        // Attack
        BATTLE_ROUND_FINISHED(8, R.drawable.transit_attack, R.string.battle_report),
        CONQUEST(11, R.drawable.transit_attack, R.string.successful_conquest),
        CONQUEST_FAILED(10, R.drawable.transit_attack, R.string.failed_conquest),
        // Trade / Transit
        TRANSIT_FINISHED(6, R.drawable.trade, R.string.transit_report),
        DELIVERED_RESOURCES(14, R.drawable.trade, R.string.delivered_resources),
        // Science
        KNOWLEDGE_RESEARCHED(3, R.drawable.research, R.string.knowledge_researched_report),
        // Missions
        MISSION_FINISHED(2, R.drawable.mission, R.string.mission_report),
        // Spy
        SPY_FINISHED(7, R.drawable.transit_spy, R.string.spy_report),
        SPY_CAPTURED(13, R.drawable.spy_captured, R.string.spy_captured_report);

        public int textResId;
        public int iconResId;
        /**
         * Bit value for the report type id. For example, ATTACK_WARNING (1) gives 2,
         * BATTLE_ROUND_FINISHED (8) gives 256 and SPY_CAPTURED (13) gives 8192. The highest id,
         * 14, still fits in an int mask.
         */
        public long value;
        /**
         * Mutable state on an enum constant, so it is shared by every list and row that refers to
         * the same setting.
         */
        private boolean isActive;

        ReportSetting(int bit, int iconResId, int textResId) {
            // the report type id is used as the bit position in the setup mask
            this.value = 1 << bit;
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.isActive = false;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean isActive) {
            this.isActive = isActive;
        }

        @Override
        public String toString() {
            return name() + " - " + (isActive ? "YES" : "NO");
        }
    }

    public static class ReportSettingList extends ArrayList<ReportSetting> {
        public ReportSettingList(int mask) {
            super(ReportSetting.values().length);
            for (ReportSetting setting : ReportSetting.values()) {
                // Decodes the mask. For example, mask 258 (2 | 256) activates ATTACK_WARNING and
                // BATTLE_ROUND_FINISHED and clears every other setting.
                setting.isActive = (mask & setting.value) != 0 ? true : false;
                add(setting);
            }
        }

        /**
         * The inverse of the constructor: it ORs the bit values of active settings, so an
         * unchanged list returns the mask it was built from, apart from bits no setting uses.
         */
        public int getMask() {
            int mask = 0;
            for (ReportSetting setting : this) {
                if (setting.isActive) {
                    mask |= setting.value;
                }
            }
            return mask;
        }
    };

    /**
     * A row payload that reads and writes the active flag through the shared list, by ordinal,
     * rather than holding its own copy.
     */
    public class ReportSettingObject {
        private final int mOrdinal;
        private final ReportSettingList mReportSettingList;

        public ReportSettingObject(final int ordinal, final ReportSettingList reportSettingList) {
            mOrdinal = ordinal;
            mReportSettingList = reportSettingList;
        }

        public ReportSetting getReportSetting() {
            return mReportSettingList.get(mOrdinal);
        }

        public void setActive(boolean isActive) {
            mReportSettingList.get(mOrdinal).isActive = isActive;
        }

        public boolean isActive() {
            return mReportSettingList.get(mOrdinal).isActive;
        }
    }
}
