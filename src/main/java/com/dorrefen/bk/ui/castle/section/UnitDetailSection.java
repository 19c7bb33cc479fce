/*
 * Fills one row of a unit's detail list by writing into a SectionCellView, with the item's sub
 * type choosing which facet of the unit the row shows. Most rows carry a Unit as their object. The
 * required-knowledge and battle-value rows carry a Pair instead. Costs, durations and knowledge
 * checks are read from the session model and the currently selected habitat through the context
 * inherited from AbstractSection. Each sub type writes its own mix of primary text, icons and
 * captions into the cell.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class UnitDetailSection extends AbstractSection {

    public static final int TYPE_POSTER = 0, TYPE_COSTS = 1, TYPE_REQUIRED_KNOWLEDGE = 2,
        TYPE_DESCRIPTION = 3, TYPE_SPEED = 4, TYPE_CAPACITY = 5, TYPE_UNIT_TYPE = 6,
        TYPE_BATTLE_VALUE = 7;

    public UnitDetailSection(ISectionDataSource pDataSource, BkActivity pActivity,
        IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            // unit stays null when the item's object is not a Unit, as for the Pair-carrying rows;
            // the cases that read unit are expected to be given a Unit.
            Unit unit = null;
            if (pItem.getObject() instanceof Unit) {
                unit = (Unit) pItem.getObject();
            }

            SectionCellView scv = (SectionCellView) pView;
            // Each case matches one of the TYPE_ constants declared above; other sub types leave
            // the cell untouched.
            switch (pItem.getSubType()) {
            case TYPE_POSTER:
                scv.setPoster(unit.posterId);
                break;
            case TYPE_COSTS: {
                scv.setPrimaryText(context.getString(R.string.cost));

                GameResourceList resourceList = context.session.model.resources;

                // Each entry maps a resource id to a base cost. The cost is passed through
                // HabitatUtils so habitat modifiers apply, and the id is resolved to a
                // GameResource only to get its icon.
                for (Integer resourceKey : unit.buildResourceDictionary.keySet()) {
                    String text = "" + HabitatUtils.getUnitResourceAmountWithModifiers(context, unit.buildResourceDictionary.get(resourceKey).intValue());
                    GameResource resource = resourceList.findById(resourceKey);
                    scv.addToBottomCaptionSection(resource.iconId, text);
                }
                // The volume entry is added only when both its resource id and amount are
                // positive, and it is shown without modifiers.
                if (unit.volumeResource > 0 && unit.volumeAmount > 0) {
                    Integer text = unit.volumeAmount;
                    GameResource resource = resourceList.findById(unit.volumeResource);
                    scv.addToBottomCaptionSection(resource.iconId, text.toString());
                }

                // When the selected habitat has a non-empty modifier set, the duration comes from
                // the modifiers; otherwise the unit's base buildDuration is used. Both are seconds
                // and are multiplied by 1000 for the millisecond formatter, so 90 seconds becomes
                // 90000.
                Modifiers modifier = HabitatUtils.getModifierForHabitat(context.session.getSelectedHabitat(),
                        context.session.model);
                String buildDuration;
                if (modifier != null && modifier.size() > 0) {
                    buildDuration = DateTimeUtils.getFormattedTimeWithSeconds(modifier.getBuildDurationWithModifier(context, unit)*1000);
                } else {
                    buildDuration = DateTimeUtils.getFormattedTimeWithSeconds(unit.buildDuration*1000);
                }

                scv.addToBottomCaptionSection(R.drawable.duration, buildDuration);
                break;
            }
            case TYPE_REQUIRED_KNOWLEDGE: {
                Pair<Unit, Knowledge> unitKnowledge = (Pair<Unit, Knowledge>) pItem.getObject();
                Unit u = unitKnowledge.first;
                Knowledge k = unitKnowledge.second;
                scv.setLeftIcon(k.iconId);
                scv.setPrimaryText(context.getString(R.string.required));
                scv.setRightIconAndText(R.drawable.clickable_arrow, context.getString(k.nameId));
                // The knowledge name turns red when the selected habitat does not have that
                // knowledge yet; otherwise the default colour stays.
                if (!context.session.getSelectedHabitat().hasKnowledge(k)) {
                    scv.setRightTextColorRes(R.color.red);
                }
                break;
            }
            case TYPE_DESCRIPTION:
                scv.setDescriptionText(context.getString(unit.descriptionId));
                break;
            case TYPE_SPEED: {
                scv.setPrimaryText(context.getString(R.string.speed));

                // The formatter shows at most one fraction digit and drops it for whole values.
                // English symbols keep the decimal separator a dot on any device locale.
                DecimalFormat decFormat = new DecimalFormat();
                decFormat.setMaximumFractionDigits(1);
                decFormat.setMinimumFractionDigits(0);
                decFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
                // Dividing by 60.0d keeps fractional minutes: 90 seconds per field formats as 1.5,
                // and 120 formats as 2.
                Integer secondsPerField = unit.getSecondsPerField(context);
                String minutesText = context.getString(R.string.minutes_per_field_0_1f,
                    String.valueOf(decFormat.format(secondsPerField / 60.0d)));

                scv.setRightText(minutesText);
                break;
            }
            case TYPE_CAPACITY:
                scv.setPrimaryText(context.getString(R.string.transport_amount));
                scv.setRightText(String.valueOf(unit.storeAmount));
                break;
            case TYPE_UNIT_TYPE: {
                // The unit's corps key supplies both the icon and the name string shown on the
                // right.
                final CorpsResources corpsResource = context.getCorpsResource(unit.corps);
                scv.setPrimaryText(context.getString(R.string.corps));
                scv.setRightIconAndText(corpsResource.icon, context.getString(corpsResource.name));
                break;
            }
            case TYPE_BATTLE_VALUE:
                @SuppressWarnings("unchecked")
                Pair<BattleValues,String> pair = (Pair<BattleValues, String>) pItem.getObject();
                BattleValues battleValues = pair.first;
                String unitName = pair.second;

                // The unit name serves twice, first to look up the corps icon and name and then as
                // the key into BattleValues.
                final CorpsResources corpsResource = context.getCorpsResource(unitName);
                scv.setPrimaryText(context.getString(corpsResource.name));
                scv.setLeftIcon(corpsResource.icon);

                @SuppressWarnings("unchecked")
                Map<String, Integer> battleDataPerUnit = (Map<String, Integer>) battleValues.get(unitName);
                scv.addToRightCaptionSection(R.drawable.transit_attack, battleDataPerUnit.get("offense").toString());
                scv.addToRightCaptionSection(R.drawable.transit_defense, battleDataPerUnit.get("defense").toString());
                break;
            }
        }
    }
}
