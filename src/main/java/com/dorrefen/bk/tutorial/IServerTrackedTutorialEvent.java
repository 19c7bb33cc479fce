package com.dorrefen.bk.tutorial;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackingEvent;

import java.util.List;

/**
 * Contract for a tutorial event tracked by the server.
 */
public interface IServerTrackedTutorialEvent {
    /**
     * Shall the handler of the tutorial wait until the user has clicked the highlight button. If
     * the highlight button will be clicked the highlight will be switched of automatically. It's
     * also allowed to click other buttons while waiting for the highlight click.
     * <p/>
     * Notice: The dialog will not be closed.
     */
    boolean isHighlightWantToBePressed();
    
    /**
     * The manager never calls this or getMainHighlightDefinition itself; they are for the tutorial
     * dialog.
     */
    List<ViewToHighlightDefinition> getHighlightDefinitionList();
    
    ViewToHighlightDefinition getMainHighlightDefinition();
    
    /**
     * The text to display as tutorial main message.
     *
     * @return a {@link CharSequence} representing the message.
     */
    CharSequence getContentText();
    
    int getRequiredTabId();
    
    Class<? extends Controller> getRequiredController();
    
    /**
     * @return a {@link Bundle} containing the key-values for the required controller.
     */
    Bundle getRequiredBundleForController();
    
    /**
     * @return {@link LinearLayout#HORIZONTAL} or {@link LinearLayout#VERTICAL}.
     */
    int getPreferredDialogLocation();
    
    /**
     * @return return true to show an arrow to the preferred location, false otherwise.
     */
    boolean isArrowShown();
    
    boolean isHighlightEvent();
    
    /**
     * @return {@code true} if this tracking event requires, user must select to near barbarian
     * tribe, @return {@code false} otherwise.
     */
    boolean isNearbyHabitatRequired();
    
    /**
     * Nothing in the manager calls this.
     */
    void setNearbyHabitatFound(boolean nearbyHabitatFound);
    
    /**
     * @return {@code true} if this tutorial event is actually a tutorial step which is used to
     * finish registration step, {@code false otherwise}
     */
    boolean isRegistrationStep();
    
    /**
     * Advance to next step. Performed only for very simple tutorials where we don't need to
     * complete server side function, we just need move to next step.
     *
     * @return true if this is additional step which don't required complete server side
     * function; false otherwise.
     */
    boolean advance();
    
    /**
     * Checked first on a positive action. When true, the event is acknowledged on the server and
     * shouldSkip() and advance() are not consulted.
     */
    boolean shouldAcknowledge();
    
    /**
     * @return true if we have skip function
     */
    boolean shouldSkip();
    
    boolean hasCloseButton();
    
    boolean isContinuesHandlingTicksAfterClick();
    
    /**
     * Read only after the acknowledge request finishes. True makes the manager dismiss the dialog
     * and forget the current event.
     */
    boolean isLastTutorial();
    
    List<TrackableEventDefinition.RewardContainer> getRewardMap();
    
    /**
     * The manager compares its name to tell a new tutorial from an update of the one shown, and
     * sends its id with acknowledge, skip and abandon requests.
     */
    TrackingEvent getEvent();
    
    /**
     * @return {@code true} if this tutorial step is completed on the server side, {@code false}
     * otherwise.
     */
    boolean isCompleted();
    
    /**
     * @param completed new completion state for this tutorial step.
     */
    void setCompleted(boolean completed);
    
    /** String resource can be converted by {@link android.content.Context#getText(int)}. */
    CharSequence getNextButtonText();
    
    CharSequence getCancelButtonText();
}
