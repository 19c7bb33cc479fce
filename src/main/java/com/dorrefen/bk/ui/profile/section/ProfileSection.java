/*
 * Fills the cells of the profile list. For items shown as a SectionCellView, setupViewItem picks
 * the row layout by the item's subtype and reads its data from the item's object (a Player for
 * most player rows, a Pair for the event row) or from session state reached through the inherited
 * context. The vacation row starts a timer on its cell through the inherited timerController, and
 * each tick rewrites the cell's secondary text. Items of any other view type are left untouched.
 */
package com.dorrefen.bk.ui.profile.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

/**
 * Handles the display of profile section.
 */
public class ProfileSection extends AbstractSection {
    /**
     * Subtype codes that setupViewItem matches against SectionItem.getSubType(). They must stay
     * distinct because the switch runs a single case per item. A subtype with no case here leaves
     * the cell as it was.
     */
    public static final int TYPE_PROFILE_NAME = 0;
    public static final int TYPE_HABITAT_COUNT = 1;
    public static final int TYPE_POINTS = 2;
    public static final int TYPE_RANK = 3;
    public static final int TYPE_GOLD = 4;
    public static final int TYPE_ARTIFACTS = 5;
    public static final int TYPE_GLOBAL_SILVER = 6;
    public static final int TYPE_ACHIEVEMENTS = 7;
    public static final int TYPE_SETTINGS = 8;
    public static final int TYPE_SHOW_MORE_GAMES = 9;
    public static final int TYPE_LOGOUT = 10;
    public static final int TYPE_RESUME_TUTORIAL = 11;
    public static final int TYPE_GLOBAL_FORUM = 12;
    public static final int TYPE_FAQ = 13;
    public static final int TYPE_VACATION = 14;
    public static final int TYPE_EVENT_LIST = 15;

    /**
     * Initialize a new instance of the class.
     * @param pDataSource The data source of the section.
     * @param pActivity Reference to the current activity.
     * @param pTimeController Reference to the time controller.
     * @param pClickListener Reference to the click listener used for passing on click events.
     */
    public ProfileSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        // All four arguments go to AbstractSection, and this class keeps no state of its own.
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        // Only SectionCellView items are bound. For any other type the given view is not cast or
        // changed.
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;

            switch (pItem.getSubType()) {
                case TYPE_PROFILE_NAME:
                    // The nickname is shown as an editable right-hand value instead of plain right
                    // text.
                    Player player = (Player) pItem.getObject();

                    view.setPrimaryText(context.getString(R.string.nickname));
                    view.setRightTextEditValue(player.getNick(), true);
                    break;
                case TYPE_HABITAT_COUNT:
                    // The switch cases share one scope, so the player variable declared in the
                    // first case is reused here. It still has to be assigned, because the first
                    // case's initializer does not run when control jumps to this case.
                    player = (Player) pItem.getObject();

                    view.setPrimaryText(context.getString(R.string.castles));
                    // The right text is the number of habitats, so a player with 3 habitats shows
                    // "3".
                    view.setRightText(String.valueOf(player.getHabitats().size()));
                    break;
                case TYPE_POINTS:
                    player = (Player) pItem.getObject();

                    view.setPrimaryText(context.getString(R.string.points));
                    view.setRightText(String.valueOf(player.getPoints()));
                    break;
                case TYPE_RANK:
                    player = (Player) pItem.getObject();
                    view.setPrimaryText(context.getString(R.string.rank));
                    view.setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(player.getRank()));
                    break;
                case TYPE_GOLD:
                    player = (Player) pItem.getObject();
                    // The gold icon comes from the last entry of the session model's resource
                    // list. That list must be non-empty, since an empty list would make this
                    // get(-1).
                    GameResource goldResource = context.session.model.resources.get(context.session.model.resources.size() - 1);

                    view.setLeftIcon(goldResource.iconId);
                    view.setPrimaryText(context.getString(R.string.gold));
                    view.setRightIconAndText(R.drawable.clickable_arrow, String.valueOf(player.getGold()));

                    break;
                case TYPE_ARTIFACTS:
                    view.setLeftIcon(R.drawable.artifact_icon);
                    view.setPrimaryText(context.getString(R.string.artifacts));
                    view.setRightIcon(android.R.drawable.ic_menu_info_details);
                    break;
                case TYPE_GLOBAL_SILVER:
                    // The conquest points row shows the icon of the second-to-last resource, the one conquest points are shown as.
                    GameResource conquerResource = context.session.model.resources.get(context.session.model.resources.size() - 2);
                    view.setLeftIcon(conquerResource.iconId);
                    // Unlike the other player rows, this one reads conquest points from the
                    // session player rather than from the item object. The title is the string
                    // resource returned by getConquerItem.
                    view.setPrimaryText(context.getString(context.getConquerItem()));
                    view.setRightText(String.valueOf(context.session.player.getConquestPoints()));
                    break;
                case TYPE_ACHIEVEMENTS:
                    view.setLeftIcon(R.drawable.achievements);
                    view.setPrimaryText(context.getString(R.string.achievements));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_SETTINGS:
                    view.setLeftIcon(R.drawable.setup);
                    view.setPrimaryText(context.getString(R.string.game_options));
                    view.setRightIcon(R.drawable.clickable_arrow);
                    break;
                case TYPE_SHOW_MORE_GAMES:
                    view.setPrimaryText(context.getString(R.string.more_apps));
                    break;
                // Logout, resume tutorial, forum, FAQ and start-vacation rows are switched to
                // button mode and carry no right arrow.
                case TYPE_LOGOUT:
                    view.setPrimaryText(context.getString(R.string.logout));
                    view.setButtonMode(true);
                    break;
                case TYPE_RESUME_TUTORIAL:
                    view.setPrimaryText(context.getString(R.string.resume_tutorial));
                    view.setButtonMode(true);
                    break;

                case TYPE_GLOBAL_FORUM:
                    view.setLeftIcon(R.drawable.forum_icon);
                    view.setPrimaryText(context.getString(R.string.global_forum));
                    view.setButtonMode(true);
                    break;

                case TYPE_FAQ:
                    view.setPrimaryText(context.getString(R.string.faqtablecelltitle));
                    view.setButtonMode(true);
                    break;

                case TYPE_VACATION:
                    // The variable is final because the anonymous timer listener below captures
                    // it, and it captures view as well.
                    final Player aPlayer = (Player) pItem.getObject();
                    // A non-null start date shows a running timer row with the activated text. A
                    // null date instead offers a button with the start-vacation text.
                    if (aPlayer.getVacationStartDate() != null) {
                        view.setLeftIcon(R.drawable.duration);
                        ITimerItemListener listener = new ITimerItemListener() {

                            @Override
                            public void onTick(BkCountDownTimer pTimer) {
                                // On every tick the secondary text is rebuilt from the vacation
                                // start date. onFinished does nothing, so the last text stays once
                                // the timer ends.
                                view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context, aPlayer.getVacationStartDate()));
                            }

                            @Override
                            public void onFinished(BkCountDownTimer pTimer) {

                            }
                        };
                        // The cell is handed the section's timer controller, the start date and
                        // the listener that formats each tick.
                        view.startTimer(timerController, aPlayer.getVacationStartDate(), listener);
                        view.setPrimaryText(context.getString(R.string.vacation_mode_activated));
                    }
                    else {
                        view.setPrimaryText(context.getString(R.string.start_vacation));
                        view.setButtonMode(true);
                    }

                    // The info icon is set in both vacation branches.
                    view.setRightIcon(android.R.drawable.ic_menu_info_details);

                    break;
                case TYPE_EVENT_LIST:
                    // The event row's object is a Pair of title and enabled flag. Unboxing
                    // pi.second requires a non-null Boolean, or a NullPointerException is thrown.
                    Pair<CharSequence, Boolean> pi = (Pair<CharSequence, Boolean>) pItem.getObject();
                    CharSequence title = pi.first;
                    boolean isEnabled = pi.second;

                    view.setPrimaryText(title);
                    view.setLeftIcon(R.drawable.task_event_icon);
                    view.setEnabled(isEnabled);
                    // For example, Pair("Event", false) gives a disabled cell with a spinner and
                    // the loading text, and Pair("Event", true) gives an enabled cell with an
                    // arrow.
                    if (isEnabled) {
                        view.setRightIcon(R.drawable.clickable_arrow);
                    }
                    else {
                        view.setRightSpinnerAndRightText(R.anim.spinner, context.getString(R.string.loading));
                    }
                    break;
            }
        }
    }
}
