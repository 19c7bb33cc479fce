/*
 * Fills the cells of the multi-habitat list from section items and an IMultiHabitatController.
 * setupViewItem dispatches on cell class and subtype: habitat cells go to setHabitatCellView,
 * while plain cells become the select-all-castles toggle or the execute row. Habitat cells take
 * name, points, captions and selection from the item's HabitatContainer and ask the controller for
 * the counter, left items, a countdown end time and whether the habitat can be selected. When a
 * countdown finishes, the cell is reset and set up again through setupViewItem, so it reflects the
 * controller's current state.
 */
package com.dorrefen.bk.ui.multihabitat.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.datasource.HabitatSelectionDataSource;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.controller.IMultiHabitatController;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.MultiHabitatDataSource;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

/**
 * Representing the view to select multiple habitats.
 */
public class MultiHabitatSection extends AbstractSection {

    /**
     * The type of the select all castles item.
     */
    public static final int TYPE_SELECT_ALL_CASTLES = 0;

    /**
     * The type of the execute item.
     */
    public static final int TYPE_EXECUTE = 1;

    /**
     * The type of the habitat cells to select the habitats.
     */
    public static final int TYPE_HABITAT = 2;

    /**
     * The controller for selecting multiple habitats.
     */
    private final IMultiHabitatController mMultiHabitatController;
    
    /**
     * Constructor.
     * 
     * @param pDataSource the data source for this section.
     * @param pActivity the activity to enable internationalized strings.
     * @param pTimeController the tick timer from the parent controller.
     * @param pClickListener the click listener with callback methods when a section item is
     *            clicked.
     * @param pMultiHabitatController the parent controller.
     */
    public MultiHabitatSection(final ISectionDataSource pDataSource, final BkActivity pActivity,
            final IControllerTimer pTimeController,
            final SectionListView.OnSectionItemEventListener pClickListener,
            final IMultiHabitatController pMultiHabitatController) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
        this.mMultiHabitatController = pMultiHabitatController;
    }
    
    @Override
    public void setupViewItem(View pView, SectionItem pSectionItem) {
        
        // Subtypes not listed fall to default and leave the view untouched, which lets subclasses
        // call this method first and then handle their own subtypes.
        if (pSectionItem.isOfType(HabitatSectionCellView.class)) {
            switch (pSectionItem.getSubType()) {
                case TYPE_HABITAT:
                    setHabitatCellView(pView, pSectionItem);
                    break;
                default:
                    break;
            }
        } else if (pSectionItem.isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) pView;

            switch (pSectionItem.getSubType()) {
                case TYPE_SELECT_ALL_CASTLES: {
                    sectionCellView.setLeftIcon(R.drawable.button_multi_castle_big);

                    // For this row the item's object must be an IPersistentValue<Boolean> telling
                    // whether all habitats are selected; it picks between the select and deselect
                    // texts.
                    @SuppressWarnings("unchecked")
                    IPersistentValue<Boolean> areAllHabitatsSelected = (IPersistentValue<Boolean>) pSectionItem
                            .getObject();
                    
                    if (areAllHabitatsSelected.getValue() == false) {
                        sectionCellView.setPrimaryText(context
                                .getString(R.string.select_all_castles));
                    } else {
                        sectionCellView.setPrimaryText(context
                                .getString(R.string.deselect_all_castles));
                    }
                    
                    // Info button
                    if (mMultiHabitatController.getInfoPage() != null) {
                        // The info icon is set only when the controller returns an info page; with
                        // null the right icon is not touched here.
                        sectionCellView.setRightIcon(android.R.drawable.ic_menu_info_details);
                    }
                    break;
                }
                case TYPE_EXECUTE: {
                    sectionCellView.setLeftIcon(mMultiHabitatController.getExecuteIconId());
                    sectionCellView.setPrimaryText(context.getString(mMultiHabitatController
                            .getExecuteTextId()));
                    // The counter shows the number of selected habitats as reported by the
                    // controller.
                    sectionCellView.setRightText(String.valueOf(mMultiHabitatController
                            .getAmountOfAllSelectedHabitats()));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets the habitat cell view and starts timers if needed.
     * 
     * @param pView the view for the habitat cell.
     * @param pSectionItem the section item for the habitat cell.
     */
    private void setHabitatCellView(final View pView, final SectionItem pSectionItem) {

        HabitatSectionCellView view = (HabitatSectionCellView) pView;

        // The item's object must be a HabitatContainer or this cast throws ClassCastException; the
        // instanceof branches below reassign the same object under its more specific type.
        HabitatContainer habitatContainer = (HabitatContainer) pSectionItem.getObject();

        if (pSectionItem.getObject() instanceof MultiHabitatDataSource.MultiHabitatContainer) {
            MultiHabitatDataSource.MultiHabitatContainer multiHabitatContainer = (MultiHabitatDataSource.MultiHabitatContainer) pSectionItem
                    .getObject();
            habitatContainer = multiHabitatContainer;
        } else if (pSectionItem.getObject() instanceof HabitatSelectionDataSource.HabitatSummaryContainer) {
            HabitatSelectionDataSource.HabitatSummaryContainer multiHabitatContainer = (HabitatSelectionDataSource.HabitatSummaryContainer) pSectionItem
                    .getObject();
            habitatContainer = multiHabitatContainer;
        }

        Habitat habitat = habitatContainer.getHabitat();
        // Attacked habitats get the warning icon and a red name; otherwise only the castle icon is
        // set here.
        if (habitat.isUnderAttack(context)) {
            view.setUpperLeftIcon(R.drawable.attack_warning);
            view.setHabitatNameColor(context.getResources().getColor(R.color.red));
        } else {
            view.setUpperLeftIcon(R.drawable.button_castle);
        }
        view.setHabitatName(context.getTextParser().parseText(habitat.getName()));
        view.setHabitatPoints(String.valueOf(habitat.getPoints()));

        // Top and bottom captions are appended in list order on every setup.
        List<CaptionContainer> topCaptionList = habitatContainer.getTopCaptionList();
        for (CaptionContainer captionContainer : topCaptionList) {

            view.addToTopCaptionSection(captionContainer);
        }

        List<CaptionContainer> bottomCaptionList = habitatContainer.getBottomCaptionList();
        for (CaptionContainer captionContainer : bottomCaptionList) {

            view.addToBottomCaptionSection(captionContainer);
        }
        
        view.setRightIcon(habitatContainer.getSummaryRightIconId());

        // A null selection value leaves the view's selected state as it is.
        IPersistentValue<Boolean> selected = habitatContainer.getSelected();
        if (selected != null) {
            view.setSelected(selected.getValue());
        }
        
        // Any value below zero means no counter: -1 shows neither counter nor divider, while 0
        // shows "0" with the divider.
        int rightCounter = mMultiHabitatController.getRightSummaryAmount(habitatContainer);
        if (rightCounter > -1) {
            view.setRightCounter(String.valueOf(rightCounter));
            view.showDivider();
        }
        
        // A null list from the controller adds no left captions; each entry adds its icon, text
        // and text color.
        List<CaptionContainer> leftItemList = mMultiHabitatController.getLeftItems(habitatContainer);
        if (null != leftItemList) {
            for (CaptionContainer captionContainer : leftItemList) {

                view.addToLeftCaptionSection(captionContainer.getIconId(),
                        captionContainer.getText(), captionContainer.getTextColor());
            }
        }

        Date rightTimer = mMultiHabitatController.getRightTimer(habitatContainer);
        
        // A countdown starts only when the controller returns an end time.
        if (rightTimer != null) {

            ITimerItemListener timerItemListener = new ITimerItemListener() {

                @Override
                public void onTick(BkCountDownTimer pTimer) {
                    // The listener reads the view from the timer rather than the enclosing
                    // variable, so it updates the cell the timer is attached to.
                    HabitatSectionCellView view = (HabitatSectionCellView) pTimer.getView();
                    // Each tick shows the milliseconds left, measured against the session,
                    // formatted with seconds.
                    view.setRightTimer(DateTimeUtils.getFormattedTimeWithSeconds(pTimer
                            .getMillisLeft(context.session)));
                }

                @Override
                public void onFinished(BkCountDownTimer pTimer) {
                    HabitatSectionCellView view = (HabitatSectionCellView) pTimer.getView();
                    view.setRightTimer(context.getString(R.string.finished));

                    // Reset the view item from the section and force a new setupView()-call from the
                    // outside.
                    view.resetView(MultiHabitatSection.this, pSectionItem);
                    // Dispatches back through setupViewItem, which runs setHabitatCellView again
                    // and re-reads the controller: a new end time starts a new timer, and counter,
                    // left items and enabled state are set anew.
                    setupViewItem(pTimer.getView(), pSectionItem);
                }
            };
            
            view.startTimer(timerController, rightTimer, timerItemListener);
        }
        // Runs for every habitat cell, with or without a timer, letting the controller decide
        // whether the habitat can be selected.
        view.setEnabled(mMultiHabitatController.isHabitatSelectable(habitatContainer));
    }
}
