/*
 * Fills each report row of a sectioned list. For a report item it sets a left icon, a headline, a
 * secondary line made of date and habitat name, and text colours, all chosen by the report's type
 * and a few of its fields. setupViewItem takes a cell view and its item. getTransitIcon maps a
 * transit type code to an icon for finished transits. Habitat names and dates go through the
 * context's text parser before display, and the player's last-read report date decides whether the
 * headline is greyed.
 */
package com.dorrefen.bk.ui.report.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.parsing.TextEmojiParser;

import java.text.DateFormat;

/**
 * Binds reports into SectionCellView rows; construction and the context field it reads come from
 * AbstractSection.
 */
public class ReportSection extends AbstractSection {

    /**
     * Item subtype that marks a row as a report; setupViewItem handles no other subtype and leaves
     * such rows untouched.
     */
    public static final int TYPE_REPORT = 0;

    /**
     * Passes every argument straight to AbstractSection; this class keeps no state of its own.
     */
    public ReportSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        // Items of any other view type get nothing here, so the cast below runs only when the item
        // declares SectionCellView.
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_REPORT: {
                    // For this subtype the item's object must be a Report, or the cast throws
                    // ClassCastException.
                    Report report = (Report) pItem.getObject();
                    // Short date with medium time in the default locale; it is built anew for each
                    // row and shared by every case below.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

                    // Reports dated strictly before the last-read date get a grey headline. A
                    // report at exactly the last-read date or later stays black: with last read at
                    // 12:00, a report at 11:59 is grey and one at 12:00 is black.
                    if (context.session.player.getLastReadReportDate().after(report.getDate()))
                        view.setPrimaryTextColorRes(R.color.text_grey);
                    else
                        view.setPrimaryTextColorRes(R.color.text_black);

                    // One parser from the context handles every text below that carries habitat
                    // names or dates.
                    TextEmojiParser txtParser = context.getTextParser();
                    // Each case sets the left icon, the headline, the secondary text and its
                    // colour. A report type with no case here gets none of these from this method,
                    // only the arrow set after the switch.
                    switch (report.getType()) {
                        case ATTACK_WARNING:
                            view.setLeftIcon(R.drawable.attack_warning);
                            // Attack warnings name the source habitat in the headline, while most
                            // cases that name a habitat use the destination.
                            view.setPrimaryText(txtParser.parseText(context.getString(R.string.attack_from_x,
                                            report.getSourceHabitat().getName())
                            ));
                            // Only this case joins date and habitat with a plain space instead of
                            // " - ".
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case BATTLE_ROUND_FINISHED:
                            // Battle rows are headed by the destination habitat; the icon and the
                            // secondary colour depend on the battle type below.
                            view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            // battle type 2: attack, 1: support, otherwise defense
                            if (report.getBattleType() == Report.BATTLE_TYPE_ATTACK) {
                                view.setLeftIcon(R.drawable.transit_attack);
                                // For attacks the colour grades the result. No losses (null or
                                // empty list) gives dark green. Losses with a null or empty unit
                                // list give red. Losses with a non-empty unit list give orange.
                                if (report.getLoss() == null || report.getLoss().size() == 0) {
                                    view.setSecondaryTextColorRes(R.color.darkgreen);
                                } else if (report.getUnits() == null || report.getUnits().size() == 0) {
                                    view.setSecondaryTextColorRes(R.color.red);
                                } else {
                                    view.setSecondaryTextColorRes(R.color.orange);
                                }
                            } else if (report.getBattleType() == Report.BATTLE_TYPE_DEFENDER)
                            {
                                view.setLeftIcon(R.drawable.support_report);
                                view.setSecondaryTextColorRes(R.color.text_grey);
                            }
                            else {
                                // Any battle type other than attack or BATTLE_TYPE_DEFENDER ends
                                // up here with the defense icon.
                                view.setLeftIcon(R.drawable.defense_report);
                                view.setSecondaryTextColorRes(R.color.text_grey);                              
                            }
                            break;
                        case CONQUEST:
                            view.setLeftIcon(R.drawable.transit_attack);
                            view.setPrimaryText(txtParser.parseText(context.getString(R.string.conquered_x,
                                            report.getDestinationHabitat().getName())
                            ));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        // Same layout as CONQUEST; only the headline string differs.
                        case CONQUEST_FAILED:
                            view.setLeftIcon(R.drawable.transit_attack);
                            view.setPrimaryText(txtParser.parseText(context.getString(R.string.failed_to_conquer_x,
                                            report.getDestinationHabitat().getName())
                            ));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case DELIVERED_RESOURCES:
                            // Resource deliveries use the transport icon and name the destination
                            // habitat.
                            view.setLeftIcon(R.drawable.transit_transport);
                            view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case KNOWLEDGE_RESEARCHED:
                            // Icon and name come from the game model's knowledge entry found by
                            // the report's knowledge id. The name is a string resource and does
                            // not go through the text parser.
                            Knowledge knowledge = context.session.model.knowledges.findById(report.getKnowledgeId());
                            view.setLeftIcon(knowledge.iconId);
                            view.setPrimaryText(context.getString(knowledge.nameId));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case LOST_FOREIGN_DEFENDER:
                            view.setLeftIcon(R.drawable.support_report);
                            view.setPrimaryText(txtParser.parseText(context.getString(R.string.lost_defenders_from_x,
                                            report.getDestinationHabitat().getName())));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case MISSION_FINISHED:
                            // As for knowledge, icon and name come from the model's mission entry
                            // found by the report's mission id, and the name skips the text
                            // parser.
                            Mission mission = context.session.model.missions.findById(report.getMissionId());
                            view.setLeftIcon(mission.iconId);
                            view.setPrimaryText(context.getString(mission.nameId));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                            + report.getHabitat().getName()
                            ));
                            // A non-zero artifact id turns the date line dark green so such rows
                            // stand out; an id of 0 keeps it grey.
                            if (report.getArtifactId() != 0) {
                                view.setSecondaryTextColorRes(R.color.darkgreen);
                            } else {
                                view.setSecondaryTextColorRes(R.color.text_grey);
                            }
                            break;
                        case SPY_CAPTURED:
                            view.setLeftIcon(R.drawable.spy_captured);
                            // The headline uses the destination habitat when it exists with a
                            // positive id. Otherwise it falls back to the source, so a destination
                            // id of 0 or below also selects the source.
                            if (report.getDestinationHabitat() != null && report.getDestinationHabitat().getId() > 0)
                            {
                                view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()
                                ));
                            }
                            else
                            {
                                view.setPrimaryText(txtParser.parseText(report.getSourceHabitat().getName()
                                ));                                
                            }
                            // The date line is grey, as for most other report types.
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - "
                                    + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case SPY_FINISHED:
                            // Successful spy missions get the returning-spy icon and failed ones
                            // the captured-spy icon; the headline always names the destination.
                            if (report.isSuccessful()) {
                                view.setLeftIcon(R.drawable.transit_spy_return);
                            } else {
                                view.setLeftIcon(R.drawable.spy_captured);
                            }
                            view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - " 
                                            + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case TRANSIT_FINISHED:
                            // The icon comes from getTransitIcon. The headline prefers the source
                            // habitat (non-null, positive id) and falls back to the destination,
                            // the opposite order to SPY_CAPTURED.
                            view.setLeftIcon(getTransitIcon(report.getTransitType()));
                            if (report.getSourceHabitat() != null && report.getSourceHabitat().getId() > 0)
                            {
                                view.setPrimaryText(txtParser.parseText(
                                        report.getSourceHabitat().getName()
                                ));
                            }
                            else
                            {
                                view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()));
                            }
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - " 
                                    + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                        case DELIVERED_DEFENSE:
                            // Defense deliveries match DELIVERED_RESOURCES except for the defense
                            // icon.
                            view.setLeftIcon(R.drawable.transit_defense);
                            view.setPrimaryText(txtParser.parseText(report.getDestinationHabitat().getName()));
                            view.setSecondaryText(txtParser.parseText(dateFormat.format(report.getDate()) + " - " 
                                    + report.getHabitat().getName()
                            ));
                            view.setSecondaryTextColorRes(R.color.text_grey);
                            break;
                    }
                    // Every report row, whatever its type, ends with the clickable arrow on the
                    // right.
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                }
            }
        }
    }

    /**
     * Codes 0 to 4 map to defense, defense return, attack, attack return and transport. Any other
     * value, such as 5 or -1, gets the transport-return icon, so no code is left without an icon.
     */
    public int getTransitIcon(int transittype) {
        int result;
        switch (transittype) {
            case 0:
                result = R.drawable.transit_defense;
                break;
            case 1:
                result = R.drawable.transit_defense_return;
                break;
            case 2:
                result = R.drawable.transit_attack;
                break;
            case 3:
                result = R.drawable.transit_attack_return;
                break;
            case 4:
                result = R.drawable.transit_transport;
                break;
            default:
                result = R.drawable.transit_transport_return;
                break;
        }
        return result;
    }
}
