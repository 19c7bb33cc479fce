/*
 * Fills one row per diplomacy state on the page for changing the relationship with another
 * alliance. Each row shows the state's icon and label, plus a confirmation icon when the state
 * matches the current relationship. Only SectionCellView items of TYPE_DIPLOMACY are handled.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;

/**
 * Section populates the contents for the change relationship page
 */
public class ChangeAllianceRelationshipSection extends AbstractSection {
    public static final int TYPE_DIPLOMACY = 0;

    /**
     * Creates a new instance of ChangeAllianceRelationshipSection
     */
    public ChangeAllianceRelationshipSection(ISectionDataSource pDataSource, BkActivity pActivity,
            IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pListener) {
        super(pDataSource, pActivity, pTimeController, pListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_DIPLOMACY:
                    // Each item pairs a candidate state with the alliance being edited. The first
                    // value is unboxed into an int, so it must not be null.
                    Pair<Integer, PublicAlliance> diplomacyAllianceWrapper = (Pair<Integer, PublicAlliance>) pItem.getObject();
                    int state = diplomacyAllianceWrapper.first;
                    PublicAlliance alliance = diplomacyAllianceWrapper.second;
                    view.setLeftIcon(AllianceUtils.getDiplomacyDrawable(state));
                    view.setPrimaryText(context.getString(AllianceUtils
                            .getDiplomacyTranslatedStringId(state)));

                    // Marks the current relationship. With the alliance at relationship 2, a row
                    // whose state is 2 gets the confirmation icon, and rows with other states get
                    // none.
                    if (alliance.getRelationship() == state) {
                        view.setRightIcon(R.drawable.confirmation_icon);
                    }
                    break;
            }
        }
    }
}
