/*
 * Builds the action rows shown for a destination habitat on the map, judged against the session's
 * selected habitat. generateSectionItemList rebuilds mItemList on each call. When the destination
 * is in range, it adds an actions header and each row whose condition holds. It then adds the
 * buy-free-castle row or an out-of-range message. Last, whenever the destination is not the
 * selected habitat, it adds a separator and row 7. isLastFormationAvailable decides only row 1, by
 * comparing the formation remembered in the context with the selected habitat's stationed units.
 */
package com.dorrefen.bk.ui.map.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Map;

public class MapCastleActionDataSource extends DefaultDataSource {
    private final PublicHabitat mDestHabitat;

    /**
     * Constructor.
     *
     * @param destHabitat destination habitat
     */
    public MapCastleActionDataSource(final PublicHabitat destHabitat) {
        mDestHabitat = destHabitat;
    }

    @Override
    public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
        mItemList = new ArrayList<>();
        final Session session = context.session;
        final boolean isCastleOutOfRange = context.session.getSelectedHabitat().isOutOfRange(context, mDestHabitat);
        // Built even when the destination is in range. The range is the selected habitat's points
        // divided by the transit multiplier, cast to int so any fraction is dropped: 250 points
        // with a multiplier of 2 gives 125 fields.
        final String outOfRangeString = context.getString(R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_xs_fields, (int) (context.session.getSelectedHabitat().getPoints() / context.session.defaultvalues.transitDistanceMultiplier));
        if (!isCastleOutOfRange) {
            boolean isSelectedHabitat = (mDestHabitat.getId() == session.getSelectedHabitat().getId());

            final boolean isDestinationHabitatFree = mDestHabitat.isFree();
            // The destination counts as the player's own when its id is a key in the player's
            // private habitats.
            final boolean isDestinationHabitatOwnedByPlayer = session.player.getPrivateHabitats().get(mDestHabitat.getId()) != null;
            final boolean isDestinationHabitatOnVacation = mDestHabitat.getPlayer() == null ? false : mDestHabitat.getPlayer().isOnVacation();
            final boolean isDestinationHabitatNewbie = mDestHabitat.getNoobProtectionEndDate() != null && !mDestHabitat.isFree();
            // A player below the minimum point threshold still qualifies when the destination is
            // their own habitat.
            final boolean isSelectedHabitatEligibleForSupporting = session.player.getPoints() >= session.defaultvalues.minimumPlayerPointsForeignSupport || isDestinationHabitatOwnedByPlayer;

            /* This boolean states if the players last formation can be send to the other post */
            final boolean isLastFormation = !isSelectedHabitat && !isDestinationHabitatOwnedByPlayer && !isDestinationHabitatNewbie && !isDestinationHabitatOnVacation;

            // Same condition as isLastFormation and isRaidable: a habitat other than the selected
            // one, not owned by the player, without a protection end date (or free), and whose
            // owner is not on vacation.
            final boolean isAttack = !isSelectedHabitat && !isDestinationHabitatOwnedByPlayer && !isDestinationHabitatNewbie && !isDestinationHabitatOnVacation;
            final boolean isOutlaw = !isSelectedHabitat && !isDestinationHabitatFree && isSelectedHabitatEligibleForSupporting;

            final boolean isRaidable = !isSelectedHabitat && !isDestinationHabitatOwnedByPlayer && !isDestinationHabitatNewbie && !isDestinationHabitatOnVacation;

            // The header is added only if at least one row follows, counting row 6 from the
            // buy-free-castle check below. Because && binds tighter than ||, the formation check
            // pairs with isLastFormation alone.
            if (isLastFormation && isLastFormationAvailable(context, session) || isAttack || isOutlaw || isRaidable || HabitatUtils.isFeatureBuyFreeCastleEnabled(mDestHabitat, context)) {
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.actions)));
            }

            if (isLastFormation && isLastFormationAvailable(context, session)) {
                mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 1));
            }
            if (isAttack) {
                mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 2));
            }
            if (isOutlaw) {
                mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 3));
                mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 4));
            }
            if (isRaidable) {
                mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 5));
            }
        }

        // Checked regardless of range. With the feature on, the out-of-range text follows row 6 as
        // a footer. With it off, the text stands alone as a header.
        if (HabitatUtils.isFeatureBuyFreeCastleEnabled(mDestHabitat, context)) {
            mItemList.add(new SectionItem(SectionCellView.class, mDestHabitat, 6));
            if (isCastleOutOfRange) {
                mItemList.add(SectionItem.createCategoryFooterItem(outOfRangeString));
            }
        } else if (isCastleOutOfRange) {
            mItemList.add(SectionItem.createCategoryHeaderItem(outOfRangeString));
        }

        // Independent of range, so an out-of-range destination still gets row 7, which carries no
        // habitat object.
        if (session.getSelectedHabitat().getId() != mDestHabitat.getId()) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, null, 7));
        }
        return this;
    }

    /**
     * @param context BkContext
     * @param session Session
     * @return true if the last formation can be send to current destination
     */
    private boolean isLastFormationAvailable(final BkContext context, final Session session) {
        boolean allUnitAvailable = true;

        Map<Integer, Integer> lastFormation = context.getLastFormation();

        Habitat srcHabitat = session.getSelectedHabitat();
        HabitatUnits habitatUnit = null;

        // Stationed units are read only from a non-empty units collection. Otherwise habitatUnit
        // stays null and the result is false.
        if (srcHabitat.getHabitatUnits() != null && srcHabitat.getHabitatUnits().size() > 0) {
            habitatUnit = srcHabitat.getHabitatUnits().getStationedUnit();
        }

        if (srcHabitat.getId() == mDestHabitat.getId() || habitatUnit == null || habitatUnit.getHabitatUnitDictionary() == null || habitatUnit.getHabitatUnitDictionary().size() <= 0) {
            allUnitAvailable = false;
        } else {
            // Each unit id in the formation must be stationed, with -1 as the default marking an
            // absent id, and in at least the remembered count. A formation needing 10 of unit 3
            // against 8 stationed fails, and the loop stops at the first shortfall.
            for (Integer key : lastFormation.keySet()) {
                //if unit does not exist or not enough units are stationed
                if (habitatUnit.getHabitatUnitDictionary().get(key.intValue(), -1) == -1
                        || habitatUnit.getHabitatUnitDictionary().get(key.intValue()) < lastFormation.get(key).intValue()) {
                    allUnitAvailable = false;
                    break;
                }
            }
        }
        // An empty formation skips the loop and leaves the flag true, but it still yields false
        // here.
        return allUnitAvailable && !lastFormation.isEmpty();
    }

}
