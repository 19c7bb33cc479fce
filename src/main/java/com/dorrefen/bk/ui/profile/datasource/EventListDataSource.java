/*
 * Turns the session player's tracked events into rows for an event list, leaving out tutorial
 * events. After sorting, one shared index walks the list: first a run of world events under an
 * "event" header, then a run of task events under a "quest" header. Each event becomes an
 * EventListSection.EventContainer holding its title, progress text, deadline and icon. The second
 * loop starts where the first stopped, so it only takes task events that directly follow the world
 * events in sorted order. When the filtered list is null, a single "no events" header replaces
 * everything.
 */
package com.dorrefen.bk.ui.profile.datasource;

import android.content.res.Resources;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.event.EventTrackingManager;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.localization.ILocalizationManager;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.profile.section.EventListSection;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventListDataSource extends DefaultDataSource {
    public EventListDataSource() {
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        final Player player = context.session.player;

        List<TrackingEvent> trackingEventList = player.getTrackingEventList();
        trackingEventList = EventTrackingManager.filterOutEventsWithType(trackingEventList, TrackableEventDefinition.Type.TUTORIAL_EVENT);

        // A null list leads to the no-events header. An empty but non-null list yields no rows at
        // all.
        if (trackingEventList != null) {
            // Sorting must come first, because both loops only take events from the front of the
            // list in a single pass.
            EventTrackingManager.sortEventList(trackingEventList);

            int i = 0;

            // Process events.
            boolean isHeaderAdded = false;
            // Stops at the first event that is not a world event. The header is added lazily, so
            // an empty run adds no header.
            while (i < trackingEventList.size() && trackingEventList.get(i).getType().equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
                if (!isHeaderAdded) {
                    mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.event)));
                    isHeaderAdded = true;
                }

                mItemList.add(new SectionItem(SectionCellView.class, getContainerFromTrackingEvent(trackingEventList.get(i), context), 1));
                i++;
            }

            // Process quests.
            isHeaderAdded = false;
            // The index carries on from where the world-event loop stopped.
            while (i < trackingEventList.size() && trackingEventList.get(i).getType().equals(TrackableEventDefinition.Type.TASK_EVENT)) {
                if (!isHeaderAdded) {
                    // A separator is needed only when world events came before, which i > 0
                    // signals.
                    if (i > 0) {
                        mItemList.add(SectionItem.createSeparatorItem());
                    }
                    mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.quest)));
                    isHeaderAdded = true;
                }

                mItemList.add(new SectionItem(SectionCellView.class, getContainerFromTrackingEvent(trackingEventList.get(i), context), 1));
                i++;
            }
        } else {
            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.no_events_available_currently)));
        }

        return this;
    }

    private EventListSection.EventContainer getContainerFromTrackingEvent(TrackingEvent event, BkContext context) {
        final EventListSection.EventContainer container = new EventListSection.EventContainer();
        final ILocalizationManager localizationManager = context.session.localizationManager;

        final BkServerTrackableEventClientInfo clientInfo = event.getClientInfo();
        final List<BkServerTrackableEventCondition> conditionList = event.getConditionList();
        final Map<String, Integer> remainingConditionMap = event.getRemainingConditionMap();

        // Stays empty when the event has no conditions, so the secondary text is then just the
        // progress string.
        String secondaryTextPrepend = "";

        // Only the first condition feeds the progress number.
        if (!conditionList.isEmpty()) {
            // TODO: Add support when multiple conditions are required to fullfill an event.
            BkServerTrackableEventCondition condition = conditionList.get(0);
            Integer totalvalue = condition.value;
            Integer currentValue = remainingConditionMap.get(condition.identifier);

            // Events that can complete more than once show a running total. With a condition value
            // of 10, 2 completions and a map value of 3, the text is "23 ". A single-completion
            // event with the same values shows "3/10 ".
            if (event.getCompletionLimit() > 1) {
                secondaryTextPrepend = String.valueOf((totalvalue * event.getCompletionCount()) + currentValue) + " ";
            } else {
                secondaryTextPrepend = currentValue + "/" + totalvalue + " ";
            }
        }

        // World and task events use fixed icons. Any other type looks up its icon from the client
        // info's requirement image key.
        int drawableId;
        if (event.getType().equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
            drawableId = R.drawable.world_event_icon;
        } else if (event.getType().equals(TrackableEventDefinition.Type.TASK_EVENT)) {
            drawableId = R.drawable.task_event_icon;
        } else {
            drawableId = getDrawableIdFromKey(clientInfo.requirementImageKey, context);
        }

        container.title = localizationManager.getText(clientInfo.titleLocKey, clientInfo.titleLocArgs);
        container.secondaryText = secondaryTextPrepend + localizationManager.getText(clientInfo.onProgressLocKey);
        container.expirationDate = event.getPlayerDeadline();
        container.drawableId = drawableId;
        container.event = event;

        return container;
    }

    private int getDrawableIdFromKey(String iconKey, BkContext context) {
        int drawableId = 0;

        // Returns 0 for a null or empty key. Resources.getIdentifier also returns 0 when no
        // drawable matches the snake-cased name.
        if (iconKey != null && !iconKey.equals("")) {
            final Resources resources = context.getResources();
            drawableId = resources.getIdentifier(StringUtils.toSnakeCase(iconKey), "drawable", context.getPackageName());
        }

        return drawableId;
    }
}
