package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.common.section.SectionListView;

/**
 * Abstract class that should act as a base for event handlers that react on
 * click events.
 * 
 */
public abstract class DefaultSectionListener implements SectionListView.OnSectionItemEventListener {

    /**
     * The context of the app.
     * 
     * @see #DefaultSectionListener(BkContext)
     */
    protected BkContext context;
    /**
     * The availability to react on a click event should be based on a specific
     * {@link ListViewController}.
     * 
     * @see #DefaultSectionListener(ListViewController)
     */
    protected ListViewController controller;

    /**
     * Instantiates a new default section listener with the
     * controller as argument.
     * 
     * @param pController the controller
     */
    public DefaultSectionListener(ListViewController pController) {
        controller = pController;
        // The context is taken from the controller, so both fields are set.
        context = pController.context();
    }

    /**
     * Instantiates a new default section listener with the
     * context as an argument.
     * 
     * @param pContext
     *            the context of the app
     */
    public DefaultSectionListener(BkContext pContext) {
        // The controller stays null here; subclasses that navigate through controller need the
        // other constructor.
        context = pContext;
    }
}
