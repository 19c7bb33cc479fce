package com.dorrefen.bk.controller;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every screen. It owns one view and moves through DESTROYED, STOPPED, PAUSED and RUNNING.
 * Observer updates only reach it for types held in notifyTypeList.
 */
public abstract class Controller implements Observable.Observer {
    private static final String TAG = Controller.class.getName();
    public static final int PREMIUM_ITEM_PK = 7;
    public static final int SPY_ITEM_PK = 5;
    public static final int CONQUER_ITEM_PK = 6;

    private BkActivity activity;
    /**
     * Controller is a layer between UI and ActivityLogic. So it is composed of a View object that
     * represents the Layout and processes UI Events.
     */
    private View view;
    /**
     * The GroupController that contains this controller.
     */
    private GroupController parent;

    /**
     * Saved in onStop when there is no ListView. It is restored in onResume only onto a
     * LinearLayout list, and only when nonzero.
     */
    protected int lastScrollPosY;
    protected Parcelable lastScrollStateListView;
    private LinearLayout mLinearLayoutList;
    private ListView mListView;

    private Bundle arguments;
    private CharSequence title;
    private View.OnClickListener rightButtonListener;
    private View.OnClickListener leftButtonListener;
    private View.OnClickListener secondaryRightButtonListener;

    protected boolean onLowMemory = true;
    /**
     * the member <code>notifyTypeList</code> contains the types on whose change the controller
     * gets notified
     */
    protected final List<OBSERVER_TYPE> notifyTypeList = new CopyOnWriteArrayList<>();

    /**
     * Starts as DESTROYED until onCreate sets STOPPED. Observer updates are ignored while
     * DESTROYED.
     */
    private State state = State.DESTROYED;
    private boolean showActiveHabitat = true;

    /**
     * A resource id of 0 is never applied, because the attach methods use the id only when a
     * listener is set.
     */
    private int leftButtonResId = 0;
    private int rightButtonResId = 0;
    private int secondaryRightButtonResId = 0;

    /**
     * Returns the {@link #view view}.
     *
     * @return
     */
    public View getView() {
        return this.view;
    }

    /**
     * @return whether controller is multi touch like map scrolling with two fingers. This can be
     * used to force the outstanding scroll view to not interfer with children.
     */
    public boolean isMultiTouch() {
        return false;
    }

    /**
     * Sets the arguments for the controller. See {@link Controller#arguments} for more details.
     *
     * @param arguments arguments
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Returns the arguments. See {@link Controller#arguments} for more details.
     *
     * @return arguments
     */
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Used by {@link Controller Controllers}.
     *
     * @return the {@link com.dorrefen.bk.BkContext}.
     */
    public BkContext context() {
        // Needs the activity to be set, so it cannot be used before create() registers it. The
        // application must be a BkContext.
        return (BkContext) activity.getApplication();
    }

    /**
     * Returns the {@link Controller#activity}.
     *
     * @return {@link Controller#activity}
     */
    public BkActivity activity() {
        return this.activity;
    }

    /**
     * Sets the {@link Controller#activity}.
     *
     * @param activity {@link Controller#activity};
     */
    public void activity(BkActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the parent of this controller.
     *
     * @return the {@link #parent}.
     */
    public GroupController parent() {
        return this.parent;
    }

    /**
     * Sets the {@link #parent} of this Controller.
     *
     * @param parent the {@link #parent} to set.
     */
    public void parent(GroupController parent) {
        this.parent = parent;
    }

    /**
     * Returns the {@link Session}.
     *
     * @return {@link Session}.
     */
    public Session session() {
        return context().session;
    }

    /**
     * Returns a localized string.
     *
     * @param resId used to load locale specific string.
     * @return the string for resId.
     */
    public String getString(final int resId) {
        return context().getString(resId);
    }

    /**
     * Returns a localized, formatted string.
     *
     * @param resId used to load locale specific string.
     * @return the string for resId formatted with objects.
     */
    public String getString(final int resId, Object... objects) {
        return context().getString(resId, objects);
    }

    /**
     * Runs a network task.
     *
     * @param run the action to execute in another thread.
     */
    public void runNetworkTask(NetworkTask run) {
        this.activity.runNetworkTask(run);
    }

    /**
     * appends the pType to the type list notifyTypeList
     *
     * @param pType
     */
    protected void addNotificationType(final OBSERVER_TYPE pType) {
        // Adding NONE first drops every earlier type, so afterwards only an update naming NONE
        // matches. Duplicate types are kept, which does not change matching.
        if (OBSERVER_TYPE.NONE.equals(pType)) {
            notifyTypeList.clear();
        }
        notifyTypeList.add(pType);
    }

    /**
     * replaces the type list notifyTypeList by pType
     *
     * @param pType
     */
    protected void setNotificationType(final OBSERVER_TYPE pType) {
        // Leaves exactly one type. Calling this after super.onCreate() replaces the default
        // PLAYER.
        notifyTypeList.clear();
        notifyTypeList.add(pType);
    }

    /**
     * Called when the Controller has been created.
     */
    public void onCreate() {
        // Every controller listens to PLAYER unless a subclass changes the list afterwards.
        addNotificationType(OBSERVER_TYPE.PLAYER);
        this.state = State.STOPPED;
    }

    /**
     * Creates the view of this controller. This method is usually called by a GroupController to
     * inflate children.
     *
     * @param inflater  the inflater to inflate the view with.
     * @param container the container to inflate the view in.
     */
    public void createView(LayoutInflater inflater, ViewGroup container) {
        // onViewCreated must run after the view is assigned, because it searches that view.
        this.view = onCreateView(inflater, container);
        onViewCreated();
    }

    public void onViewCreated() {
        // A view with id list is remembered as a ListView or a LinearLayout for scroll save and
        // restore. Any other type is ignored.
        View tmpList = findViewById(R.id.list);
        if (tmpList instanceof ListView) {
            this.mListView = (ListView) tmpList;
        }
        if (tmpList instanceof LinearLayout) {
            this.mLinearLayoutList = (LinearLayout) tmpList;
        }

    }

    /**
     * Sets the current view which controller shows
     *
     * @param pView
     */
    public void setView(final View pView) {
        this.view = pView;
    }

    /**
     * Actions to execute when the controller becomes visible. This method is just are forerunner of
     * {@link #onResume()}. The state is set to paused and it will be overwritten.
     */
    public void onStart() {
        // Out-of-order lifecycle calls are only logged. The new state is set regardless.
        if (this.state != State.STOPPED) {
            BkLog.e(this.getClass().getName(), "#onStart called but state was " + this.state);
        }
        this.state = State.PAUSED;
    }

    /**
     * Actions to set when the controller becomes visible.
     */
    public void onResume() {
        if (this.state != State.PAUSED) {
            BkLog.e(this.getClass().getName(), "#onResume called but state was " + this.state);
        }
        // The state becomes RUNNING before the scroll positions are restored.
        this.state = State.RUNNING;
        // Restore a scroll position for a linear layout
        if (this.mLinearLayoutList != null) {
            setScrollPos(this.mLinearLayoutList, this.lastScrollPosY);
        }
        // Restore a scroll position for a list view
        if (this.mListView != null) {
            setScrollPos(this.mListView);
        }

    }

    /**
     * Actions to set when the controller becomes invisible.
     */
    public void onPause() {
        if (this.state != State.RUNNING) {
            BkLog.e(this.getClass().getName(), "#onPause called but state was " + this.state);
        }
        this.state = State.PAUSED;
    }

    /**
     * Actions to set when the controller becomes invisible.
     */
    public void onStop() {
        // Timers are stopped before the state check, so they stop even when onStop is called out
        // of order.
        stopControllerTimers();

        if (this.state != State.PAUSED) {
            BkLog.e(this.getClass().getName(), "#onStop called but state was " + this.state);
        }
        this.state = State.STOPPED;
        // Save a scroll position for a scroll view
        saveScrollPos();

    }

    /**
     * Actions to execute when the controller should be destroyed.
     */
    public void onDestroy() {
        if (this.state != State.STOPPED) {
            BkLog.e(this.getClass().getName(), "#onDestroy called but state was " + this.state + " expected " + State.STOPPED);
        }
        this.state = State.DESTROYED;

        // Nulls the view, so findViewById returns null from now on.
        onDestroyView();
    }

    protected void stopControllerTimers() {
        // Session may be null, in which case there are no timers to clear.
        if (this.context().session != null) {
            this.context().session.clearCountDownTimerForController(this);
        }
    }

    /**
     * save a scroll position for a scroll view
     */
    protected void saveScrollPos() {
        // Save a scroll position for a list view
        if (this.mListView != null) {
            // A ListView's saved state takes priority. Otherwise the root view's vertical scroll
            // offset is kept.
            this.lastScrollStateListView = this.mListView.onSaveInstanceState();
        }
        // Save a scroll position for a scroll view
        else if (this.view != null) {
            this.lastScrollPosY = this.view.getScrollY();
        }
    }

    /**
     * restore a saved scroll state for a list view
     */
    protected boolean setScrollPos(ListView v) {
        boolean result = false;
        // Returns true only when a saved state existed and was applied.
        if (v != null && this.lastScrollStateListView != null) {
            v.onRestoreInstanceState(this.lastScrollStateListView);
            result = true;
        }
        return result;
    }

    protected void setScrollPos(final View v, final int pos) {
        // A position of 0 is skipped. post runs the scroll later on the UI thread instead of
        // during onResume.
        if (v != null && pos != 0) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.scrollTo(0, pos);
                }
            });
        }

    }

    /**
     * Shortcut to find a view.
     *
     * @param resId id of the view to find in #{@link #view}.
     * @return the view or null if not found.
     */
    public View findViewById(final int resId) {
        return this.view != null ? this.view.findViewById(resId) : null;
    }

    @Override
    public void update(OBSERVER_TYPE... pTypeList) {
        // The state is checked again on the UI thread because the controller can be destroyed
        // between posting and running.
        if (isNotificationController(notifyTypeList, pTypeList) && !State.DESTROYED.equals(this.state)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!State.DESTROYED.equals(state)) {
                        update();
                    }
                }
            });
        }
    }

    /**
     * Updates the controller view.
     */
    public abstract void update();

    /**
     * Tells you whether a controller has to be notified of the given types.
     *
     * @return true if any of the types is in controllerType2 otherwise false.
     */
    protected boolean isNotificationController(final List<OBSERVER_TYPE> controllerType2,
                                               final OBSERVER_TYPE... types) {
        // return if the collections have anything in common
        return !Collections.disjoint(Arrays.asList(types), controllerType2);
    }

    /**
     * Creates a controller.
     *
     * @param controllerClass the class
     * @param arguments       arguments of the controller
     * @param activity        to register (activity, viewGroup)
     * @param parent          to register (activity, viewGroup)
     * @return the created controller
     */
    public static <E extends Controller> E create(Class<E> controllerClass, Bundle arguments,
                                                  BkActivity activity, GroupController parent) {
        E controller;
        // instantiate
        try {
            // Needs an accessible no-argument constructor. Any failure is rethrown as
            // IllegalStateException.
            controller = controllerClass.newInstance();
        } catch (Exception e) {
            BkLog.e(TAG, "Could not instantiate controller of type " + controllerClass);
            throw new IllegalStateException("Could not instantiate controller of type " + controllerClass, e);
        }

        // register
        controller.setArguments(arguments);
        // Arguments, activity and parent are all set before onCreate, so onCreate may use them.
        controller.activity(activity);
        controller.parent(parent);

        // actions after registration
        controller.onCreate();

        return controller;
    }

    public void onBackPressed() {
        // Passes the close up to the parent. A controller without a parent fails here.
        this.parent.closeController();
    }

    public <T extends Controller> T showModalController(Class<T> controllerClass, Bundle bundle) {
        return this.activity.showModalController(controllerClass, bundle);
    }

    /**
     * Applies the specified Runnable in the UI thread. If the current thread is the UI thread the
     * Runnable is executed immediately in the current thread. Otherwise, the Runnable is posted to
     * the event queue of the UI thread.
     *
     * @param pAction the Runnable to execute in the UI thread
     */
    public void runOnUiThread(final Runnable pAction) {
        activity.runOnUiThread(pAction);
    }

    /**
     * Sets a new {@link #title}.
     *
     * @param pTitle the new title
     */
    public void setTitle(final CharSequence pTitle) {
        this.title = pTitle;
        // showActiveHabitat stays false afterwards, since nothing in this class sets it back to
        // true.
        this.showActiveHabitat = false;
    }

    /**
     * Sets a new {@link #title}.
     *
     * @param pResId id of the title to set.
     */
    public void setTitle(final int pResId) {
        setTitle(getString(pResId));
    }

    /**
     * Returns the {@link #title}.
     *
     * @return the title
     */
    public CharSequence getTitle() {
        return this.title;
    }

    public boolean isShowActiveHabitat() {
        return this.showActiveHabitat;
    }

    /**
     * Sets the left button
     *
     * @param resId
     * @param listener
     */
    public void setLeftButton(int resId, View.OnClickListener listener) {
        this.leftButtonListener = listener;
        this.leftButtonResId = resId;
    }

    public void attachLeftButton(ImageButton pLeftBtn) {
        if (pLeftBtn != null) {
            if (this.leftButtonListener == null) {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
                // secondary right button.
                pLeftBtn.setVisibility(View.INVISIBLE);
            } else {
                pLeftBtn.setOnClickListener(leftButtonListener);
                pLeftBtn.setImageResource(leftButtonResId);
                pLeftBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the right button
     *
     * @param resId
     * @param listener
     */
    public void setRightButton(final int resId, View.OnClickListener listener) {
        this.rightButtonListener = listener;
        this.rightButtonResId = resId;
    }

    /**
     * Attaches the right button listener and image to the given button.
     *
     * @param rightBtn
     */
    public void attachRightButton(final ImageButton rightBtn) {
        if (rightBtn != null) {
            if (this.rightButtonListener == null) {
                rightBtn.setVisibility(View.INVISIBLE);
            } else {
                rightBtn.setOnClickListener(rightButtonListener);
                rightBtn.setImageResource(rightButtonResId);
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the second right button
     *
     * @param resId
     * @param listener
     */
    public void setSecondaryRightButton(int resId,
                                        View.OnClickListener listener) {
        this.secondaryRightButtonListener = listener;
        this.secondaryRightButtonResId = resId;
    }

    public void attachSecondaryRightButton(ImageButton pSecondaryRightBtn) {
        if (pSecondaryRightBtn != null) {
            if (this.secondaryRightButtonListener == null) {
                // GONE frees the space, so the other buttons can take it.
                pSecondaryRightBtn.setVisibility(View.GONE);
            } else {
                pSecondaryRightBtn.setOnClickListener(secondaryRightButtonListener);
                pSecondaryRightBtn.setImageResource(secondaryRightButtonResId);
                pSecondaryRightBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    public void showOnMap(Point point) {
        this.parent.showOnMap(point);
    }

    public void showOnMap(PublicAlliance alliance) {
        this.parent.showOnMap(alliance);
    }

    public void showOnMap(PublicPlayer player) {
        this.parent.showOnMap(player);
    }

    public void showOnMap(PublicHabitat habitat) {
        this.parent.showOnMap(habitat);
    }

    /**
     * @return whether the current session is a silver version
     */
    public final boolean isGlobalSilver() {
        return session().globalSilver();
    }

    public DeviceFormat format() {
        // Decided only by the is_tablet resource flag, not by the actual screen size.
        return context().getResources().getBoolean(R.bool.is_tablet) ? DeviceFormat.TABLET : DeviceFormat.PHONE;
    }

    public static enum DeviceFormat {
        TABLET, PHONE;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public void onDestroyView() {
        this.view = null;

    }

    /**
     * @return whether this controller is visible
     */
    public boolean isVisible() {
        // Only RUNNING counts as visible. A PAUSED controller is not.
        return State.RUNNING.equals(this.state);
    }

    public void showGoldDialog(Integer necessary) {
        // The message shows the needed amount and the player's current gold. OK opens
        // BillingController through the parent, or over a modal controller.
        new BkAlertDialog.Builder(activity())
                .setTitle(R.string.not_enough_gold)
                .setMessage(R.string.you_need_xs_but_have_only_xs_ndo_you_want_to_buy_more_x,
                        necessary, context().session.player.getGold())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchToGoldView();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    public void switchToGoldView() {
        Bundle arguments = new Bundle();
        if (parent() == null) {
            showModalController(BillingController.class, arguments);
        } else {
            parent().openController(BillingController.class, arguments);
        }
    }

    public void showErrorDialog(String title, String message) {
        // Not cancelable, so only the OK button closes it.
        new BkAlertDialog.Builder(activity()).setCancelable(false).setTitle(title).setMessage(message)
                .setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    /**
     * Normal order is DESTROYED, STOPPED, PAUSED, RUNNING and back the same way. The lifecycle
     * methods log any call made from an unexpected state.
     */
    private static enum State {
        DESTROYED, STOPPED, PAUSED, RUNNING;
    }


    /**
     * the type decides which controller will be notified on a change
     *
     */
    public enum OBSERVER_TYPE {
        /**
         * Used by addNotificationType to reset the list.
         */
        NONE,
        PLAYER,
        EXTERNAL_PLAYER,
        MAP,
        PRODUCTS,
        ALLIANCE_RANKINGS,
        PLAYER_RANKINGS,
        FORUM,
        MESSAGE,
        REPORTS,
        ALLIANCE_REPORTS,
        SESSION_UPDATE,
        BUILDING_DETAILS,
        TRANSIT,
        TRANSLATIONS
    }
}
