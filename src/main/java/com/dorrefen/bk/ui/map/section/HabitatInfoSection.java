/*
 * Fills the cells of the habitat info section on the map. setupViewItem handles SectionCellView
 * items only and switches on the item's subtype, which also fixes the object the item carries: a
 * pair of habitat and icon id for the destination habitat, a habitat for the player and alliance
 * rows, and any object shown as text for the source habitat. Subtypes outside the four constants
 * leave the cell untouched. The id helpers and hasAlliance guard the lookups through a habitat's
 * player and alliance, either of which may be absent.
 */
package com.dorrefen.bk.ui.map.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;

public class HabitatInfoSection extends AbstractSection {

    public static final int TYPE_DESTINATION_HABITAT = 1;
    public static final int TYPE_DESTINATION_PLAYER = 2;
    public static final int TYPE_DESTINATION_ALLIANCE = 3;
    public static final int TYPE_SOURCE_HABITAT = 4;


    public HabitatInfoSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimerController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimerController, pClickListener);
    }

    /**
     * The warning suppression covers the cast to a generic Pair, whose type arguments cannot be
     * checked at run time.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {

            SectionCellView view = (SectionCellView) pView;
            PublicHabitat destHabitat;
            switch (pItem.getSubType()) {
                case TYPE_DESTINATION_HABITAT:
                    Pair<PublicHabitat, Integer> destHabitatIconPair = (Pair<PublicHabitat, Integer>) pItem.getObject();
                    destHabitat = destHabitatIconPair.first;
                    int iconId = destHabitatIconPair.second;
                    // Both ids fall back to -1 when the habitat has no player or alliance, and are
                    // passed that way to the diplomacy icon lookup.
                    int playerId = getPlayerId(destHabitat);
                    int allianceId = getAllianceId(destHabitat);
                    view.setLeftIcon(iconId);
                    view.setPrimaryText(context.getTextParser().parseText(destHabitat.getName()));
                    view.setSecondaryText(String.valueOf(destHabitat.getPoints()));

                    view.setRightIcon(AllianceUtils.getDiplomacyDrawable(context.session.player, allianceId, playerId));
                    break;

                case TYPE_DESTINATION_PLAYER:
                    destHabitat = (PublicHabitat) pItem.getObject();
                    view.setLeftIcon(R.drawable.button_player);
                    // A free habitat has no player to show. The row uses the outlaw text with the
                    // habitat id and the habitat's points, and gets no right arrow.
                    if (destHabitat.isFree()) {
                        view.setPrimaryText(context.getString(R.string.outlaw) + " " + destHabitat.getId());
                        view.setSecondaryText(String.valueOf(destHabitat.getPoints()));
                    } else {
                        PublicPlayer destPlayer = destHabitat.getPlayer();
                        view.setPrimaryText(context.getTextParser().parseText(destPlayer.getNick()));
                        view.setSecondaryText(String.valueOf(destPlayer.getPoints()));
                        view.setRightIcon(R.drawable.clickable_arrow);
                    }
                    break;
                case TYPE_DESTINATION_ALLIANCE:
                    destHabitat = (PublicHabitat) pItem.getObject();
                    view.setLeftIcon(R.drawable.button_alliance);

                    // Without an alliance the row shows the no-alliance text and 0 points and,
                    // unlike the branch below, has no right arrow.
                    if (!hasAlliance(destHabitat)) {
                        view.setPrimaryText(context.getString(R.string.no_alliance));
                        view.setSecondaryText(String.valueOf(0));
                    } else {
                        view.setRightIcon(R.drawable.clickable_arrow);
                        view.setPrimaryText(context.getTextParser().parseText(destHabitat.getPlayer().getAlliance().getName()));
                        view.setSecondaryText(String.valueOf(destHabitat.getPlayer().getAlliance().getPoints()));
                    }
                    break;

                case TYPE_SOURCE_HABITAT:
                    view.setLeftIcon(R.drawable.center_habitat);
                    // The object is shown through String.valueOf, so a null object appears as the
                    // text null.
                    view.setPrimaryText(String.valueOf(pItem.getObject()));
                    break;

            }
        }
    }

    private int getPlayerId(PublicHabitat publicHabitat) {
        int playerId = -1;
        if (publicHabitat.getPlayer() != null) {
            playerId = publicHabitat.getPlayer().getId();
        }
        return playerId;
    }

    private int getAllianceId(PublicHabitat publicHabitat) {
        int allianceId = -1;
        if (publicHabitat.getPlayer() != null && publicHabitat.getPlayer().getAlliance() != null) {
            allianceId = publicHabitat.getPlayer().getAlliance().getId();
        }
        return allianceId;
    }

    /**
     * Check if player is currently in an alliance
     *
     * @param destinationHabitat habitat
     * @return true if player is in an alliance, false otherwise
     */
    public static boolean hasAlliance(final PublicHabitat destinationHabitat) {
        // An alliance with id 0 or below counts as none. This check is therefore stricter than
        // getAllianceId, which returns any id present.
        return destinationHabitat.getPlayer() != null && destinationHabitat.getPlayer().getAlliance() != null && destinationHabitat.getPlayer().getAlliance().getId() > 0;
    }
}
