/*
 * Base activity that hosts one MainController tree plus a stack of modal controllers drawn over
 * the root view, and routes lifecycle callbacks, keys, back presses and touches to them. Input is
 * blocked by an atomic lock: lockInput sets it, and a main-thread Handler clears it once a
 * transition's delay has passed, finishing a modal close at the same time. Dialogs go through a
 * first-in-first-out queue, and only the head of the queue is shown. Incoming intents and
 * deep-link URIs become autologin intents carrying a world, a tab and a target controller, and
 * onResume applies them. Subclasses supply the store manager and the main activity class.
 */
package com.dorrefen.bk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.dd.plist.BinaryPropertyListParser;
import com.facebook.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.GroupController;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.BkErrorDialog;
import com.dorrefen.bk.dialog.BkProgressDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.BkHandler;
import com.dorrefen.bk.ext.BkThrowableConsumer;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.receiver.Trackers;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.MainController;
import com.dorrefen.bk.ui.general.controller.DebugMemoryController;
import com.dorrefen.bk.ui.general.controller.SettingsController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.profile.controller.BillingController;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.report.controller.ReportDetailController;
import com.dorrefen.bk.util.ActivityUtils;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.FacebookStatusCallback;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.bk.IGameActivity;
import com.dorrefen.engine.bk.IGameContext;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.store.sponsorpay.Offerwall;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class BkActivity extends Activity implements BkHandler.IThrowableHandler, IRunNetworkTask, IGameActivity {
    /**
     * Action of the intents that parseIntent builds. calculateIntentDate reads such intents by
     * world, tab and controller; ACTION_SESSION_UPDATE intents are skipped there entirely.
     */
    public static final String ACTION_AUTOLOGIN = "autologin";
    public static final String ACTION_SESSION_UPDATE = "sessionupdate";
    /**
     * Extra key under which the autologin arguments travel. parseIntent writes the literal strings
     * for this and the worldId, tabId and controller keys, so they must stay equal to these
     * constants, which calculateIntentDate uses to read them back.
     */
    public static final String KEY_AUTOLOGIN_BUNDLE = "bundle";
    public static final String KEY_CONTROLLER = "controller";
    public static final String KEY_TAB_ID = "tabId";
    public static final String KEY_WORLD_ID = "worldId";
    public static final String KEY_WORLD = "world";
    public static final String KEY_HABITAT_NAME = "habitatName";

    /**
     * Link host names. parseIntent compares them with uri.getHost() to choose the target
     * controller and tab.
     */
    public static final String LINK_PLAYER = "player";
    public static final String LINK_ALLIANCE = "alliance";
    public static final String LINK_REPORT = "report";
    public static final String LINK_SERVER = "server";
    public static final String LINK_COORDINATES = "coordinates";
    public static final String LINK_SHOP = "shop";
    public static final String LINK_OPEN = "open";

    private static final String TAG = BkActivity.class.toString();

    /**
     * Root of the controller tree, created in onCreate with a StartScreenController as its root;
     * most methods here assume it is non-null.
     */
    public MainController controller;
    /**
     * Used only on SDK 10 and below: set after a multi-pointer POINTER_UP so that following MOVE
     * events are dropped until the next ACTION_DOWN.
     */
    private boolean mSecondPointerUp = false;

    /**
     * Given to every AsyncNetworkTask; onCreate registers this activity as its throwable handler,
     * so task failures arrive in onHandleError and onHandleException.
     */
    private final BkHandler errorHandler = new BkHandler();
    /**
     * Dialogs waiting to be shown, in registration order. The head is the one on screen; the
     * others are shown one by one as earlier ones unregister.
     */
    private final Queue<IBkDialog> dialogs = new LinkedList<IBkDialog>();
    /**
     * True while a transition runs. It is set in lockInput and cleared only by the handler
     * messages built in onCreate; key, back and touch handling all ignore input while it is set.
     */
    private AtomicBoolean mInputLock = new AtomicBoolean();
    /**
     * Main-looper handler built in onCreate. It must exist before lockInput is called, because
     * lockInput posts to it without a null check.
     */
    private Handler mActivityHandler;
    /**
     * Modal controllers in opening order; the top is the visible, resumed one. A closing
     * controller stays on the stack until handler message 1 pops it, after its slide-out delay.
     */
    private final Stack<Controller> mModalControllerStack = new Stack<Controller>();

    /**
     * True if a new intent carrying data or extras was delivered. onResume then restarts the activity with the
     * resulting intent.
     */

    private boolean mHasNewIntent = false;
    /**
     * Turns errors and exceptions into user-facing handling; onHandleError and onHandleException
     * call it on the UI thread.
     */
    private final BkThrowableConsumer mThrowableConsumer = new BkThrowableConsumer();
    private UiLifecycleHelper mFacebookLifecycleHelper;

    private FacebookStatusCallback mFacebookStatusCallback;

    /**
     * Starts true, is cleared at the end of onStart and is set again by stopGameLogic. Because
     * finish and onStop both call stopGameLogic, the flag lets the stop work run only once per
     * start.
     */
    private boolean mIsStopped = true;

    /**
     * Lets destroyGameLogic run once, whether finish or onDestroy reaches it first.
     */
    private boolean mIsDestroyed = false;


    /**
     * Refreshes the main tree first, then each modal controller from the bottom of the stack to
     * the top, since a Stack iterates in push order.
     */
    public void update() {
        controller.update();
        for (final Controller modalController : mModalControllerStack) {
            modalController.update();
        }
    }

    public FacebookStatusCallback getFacebookStatusCallback() {
        return mFacebookStatusCallback;
    }

    /**
     * Returns the root view of this activity. This is the {@link ViewGroup} that was set by a call to
     * {@link #setContentView(View)}
     */
    public ViewGroup getRootView() {
        // The content frame's first child is the view given to setContentView, here the
        // MainController view; modal views are added to and removed from it.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public BkContext context() {
        return (BkContext) getApplication();
    }

    /*
     * Gets called every time a new habitat was created for a player
     */
    public void onCreateNewHabitatForPlayer() {
        // save the world so we can login again with this world
        BkServerWorld world = context().worlds.getSelected();
        // Saving the selected world before the request lets a later login return to this world
        // even if creating the habitat fails.
        context().accountManager.saveLastWorld(world.identifier);

        // While the start screen is showing it is left alone; otherwise the tree is reset to its
        // root until the server answers.
        if (!(controller.getCurrentController() instanceof StartScreenController)) {
            // reset controllers and show loading controller
            controller.showRoot();
        }

        // ask the server to create a new habitat
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                context().session.createNewHabitat();
            }

            // Runs only if the activity is not finishing (see runNetworkTask). It repeats the save
            // and the reset because controllers may have changed during the request, then opens
            // the tab view.
            @Override
            public void onPostExecute() {
                // save the world
                BkServerWorld world = context().worlds.getSelected();
                context().accountManager.saveLastWorld(world.identifier);

                if (!(controller.getCurrentController() instanceof StartScreenController)) {
                    // reset controllers and show loading controller
                    controller.showRoot();
                }

                controller.openController(TabController.class, new Bundle());
            }
        });
    }

    /**
     * @return The controller that is currently visible (that is a visible modal controller or else a visible tab
     *         controller)
     */
    public Controller getCurrentController() {
        // Falls back to the visible controller inside the active tab. The result is null when no
        // modal controller is open and the main tree shows something other than a TabController,
        // such as the start screen.
        Controller currentController = null;
        if (!mModalControllerStack.isEmpty()) {
            // return the modal controller
            currentController = mModalControllerStack.peek();
        } else if (controller != null) {
            Controller currentTabController = controller.getCurrentController();
            if (currentTabController instanceof TabController) {
                // return the visible controller of the active tab
                TabController tabController = (TabController) currentTabController;
                currentController = tabController.getCurrentTabContent().getCurrentController();
            }
        }
        return currentController;
    }

    /**
     * Call to destroy all controllers and show main menu Make sure to close currently handled request or controller
     * before entering this function
     */
    public void onLogOutPlayer(Bundle pAutoLogin) {
        // Background modal controllers are removed at once, without animation. The foreground one
        // is closed with its slide-out, and its pop happens later in handler message 1.
        closeAllBackgroundModalControllers();

        // remove the remaining foreground modal controller
        if (!mModalControllerStack.isEmpty()) {
            destroyActiveModalControllerWithoutUpdate();
        }

        if (context().session != null) {
            // With a session, the session handler performs the logout and receives pAutoLogin. A
            // non-null bundle is how calculateIntentDate switches to another world;
            // onRemovePlayerFromGame and destroyGameLogic pass null.
            context().session.getSessionHandler().sendLogout(controller, pAutoLogin);
        } else {
            controller.showRoot();
        }
    }

    /**
     * Destroys all modal controllers that are "beneath" the active modal controller that is in the foreground.
     * <p/>
     * Does nothing if no modal controller is open or only one modal controller is open.
     */
    public void closeAllBackgroundModalControllers() {
        // destroy all modal controllers except the last (foreground) modal controller
        if (mModalControllerStack.size() > 1) {
            // Walks downward from the element just below the top, so each remove(i) shifts only
            // elements already handled. With five controllers, indices 3, 2, 1 and 0 are removed
            // and the former top is left alone at index 0.
            for (int i = mModalControllerStack.size() - 2; i >= 0; i--) {
                Controller modalController = mModalControllerStack.get(i);
                getRootView().removeView(modalController.getView());
                modalController.onDestroy();

                mModalControllerStack.remove(i);
            }
        }
    }

    /**
     * May be called by remove player from game dialogs. Marks the selected world as rejected, removes it from the
     * connected worlds and logs the player out.
     */
    public void onRemovePlayerFromGame() {
        // Both reads get the same selected world. Its identifier is added to rejectedWorlds and
        // removed from the connected list, and the rejected list is saved in URL-array form before
        // logging out with no autologin bundle.
        BkServerWorld world = context().worlds.getSelected();
        context().rejectedWorlds.add(world.identifier);

        // also remove the world from the list of connected worlds and save
        // changes
        BkServerWorld selectedWorld = context().worlds.getSelected();
        context().worlds.removeFromConnected(selectedWorld.identifier);
        context().accountManager.saveRejectedWorlds((StringUtils.urlArray(context().rejectedWorlds)));

        onLogOutPlayer(null);
    }

    /**
     * Convenience form that shows the loading dialog.
     */
    public void runNetworkTask(NetworkTask task) {
        runNetworkTask(task, true);
    }

    @Override
    public void runNetworkTask(final NetworkTask task, final boolean pShowsDialog) {
        // Wraps the caller's task so a loading dialog surrounds the network call and onPostExecute
        // is dropped once the activity is finishing; errors reach the activity through
        // errorHandler.
        new AsyncNetworkTask(errorHandler, new NetworkTask() {
            private IBkDialog mLoadingDialog;

            @Override
            public void onPreExecute() {
                // The progress dialog appears only while the activity is visible and not
                // finishing; otherwise mLoadingDialog stays null and nothing is dismissed later.
                if (pShowsDialog && !isFinishing() && isVisible()) {
                    mLoadingDialog = new BkProgressDialog.Builder(BkActivity.this).setMessage(getString(R.string.loading)).build();
                    mLoadingDialog.show();
                }
                task.onPreExecute();
            }

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                try {
                    task.doNetwork();
                } finally {
                    // The finally block dismisses the dialog as soon as doNetwork returns or
                    // throws, before onPostExecute runs.
                    if (pShowsDialog && mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onPostExecute() {
                if (!isFinishing()) {
                    task.onPostExecute();
                }
            }
        }).execute((Void) null);
    }

    /**
     * Builds a controller of the given class as a modal layer over the root view. Any previous
     * modal controller is paused and stopped, and the new one is started, resumed, added and slid
     * in while input is locked.
     */
    public <T extends Controller> T showModalController(final Class<T> controllerClass, Bundle arguments) {
        // A null arguments value is replaced so the isModal flag can always be stored. A caller's
        // own Bundle is changed in place.
        if (arguments == null) {
            arguments = new Bundle();
        }

        // tell the controller and for that matter the view created for this controller that it
        // is being shown in a modal fashion
        arguments.putBoolean("isModal", true);

        // initialize
        final T modalController = Controller.create(controllerClass, arguments, this, null);
        modalController.createView(getLayoutInflater(), null);

        // Only the top modal controller is ever resumed; the one beneath stays stopped until
        // message 1 restarts it after this one closes.
        if (!mModalControllerStack.isEmpty()) {
            mModalControllerStack.peek().onPause();
            mModalControllerStack.peek().onStop();
        }
        mModalControllerStack.push(modalController);
        modalController.onStart();
        modalController.onResume();
        final View view = modalController.getView();

        getRootView().addView(view);

        // The animation is loaded before locking so that its duration can size the lock. The
        // handler's case 2 does nothing but clear the lock.
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);

        // lock input while the controller slides in
        lockInput(ActivityUtils.createLockInputMessage(2, (int) slideIn.getDuration()));

        view.startAnimation(slideIn);

        return modalController;
    }

    /**
     * Cleanup modal controller stack and view and perform a modal close out transition, but does not call
     * {@link Controller#update()} on the tab controller.
     */
    public void destroyActiveModalControllerWithoutUpdate() {
        // Does nothing with an empty stack. Otherwise it starts the slide-out, then pauses and
        // stops the top controller; the view removal, onDestroy and pop happen in handler message
        // 1 once the lock delay passes.
        if (!mModalControllerStack.isEmpty()) {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);

            lockInput(ActivityUtils.createLockInputMessage(1, (int) slideOut.getDuration()));

            final Controller modalController = mModalControllerStack.peek();
            modalController.getView().startAnimation(slideOut);
            modalController.onPause();
            modalController.onStop();
        }
    }

    /**
     * Transitions out the current active modal controller and result into a call to {@link Controller#update} of the
     * current active tab controller.
     */
    public void destroyActiveModalController() {
        // The tab tree is updated before the close starts, while the modal controller is still on
        // the stack.
        controller.update();
        destroyActiveModalControllerWithoutUpdate();
    }

    /**
     * Posts msg to the activity handler after msg.arg1 milliseconds (300 if negative) and sets the
     * input lock; the message's handler case later clears the lock.
     */
    public void lockInput(Message msg) {
        // get the duration for removing the element from message
        int delayTime = msg.arg1;
        if (delayTime < 0) {
            // if no duration was supplied, use default 300ms
            delayTime = 300;
        }

        // Removing pending messages with the same what code restarts the timer. Two quick calls
        // with code 2 therefore leave one unlock, timed from the second call.
        mActivityHandler.removeMessages(msg.what);
        mActivityHandler.sendMessageDelayed(msg, delayTime);

        mInputLock.set(true);
    }

    public boolean isInputLocked() {
        return mInputLock.get();
    }

    /**
     * is used to pause all other active dialogs
     */
    public void registerDialog(IBkDialog bkDialog) {
        // dismiss all dialogs if an error dialog is trying to show
        if (bkDialog instanceof BkErrorDialog) {
            // An error dialog first dismisses every queued dialog. The loop works on a copy, so
            // the queue may change while dismiss runs.
            List<IBkDialog> tmpDialogs = new ArrayList<IBkDialog>(dialogs);
            for (IBkDialog dialog : tmpDialogs) {
                dialog.dismiss();
            }
        }

        // show the dialog right away if none is queued, otherwise queue it
        if (dialogs.isEmpty()) {
            // When the queue is empty and the activity is not visible, the dialog is neither shown
            // nor queued, so it is dropped.
            if (context().isActivityVisible()) {
                dialogs.add(bkDialog);
                bkDialog.showWithoutRegister();
            }
        } else {
            // A dialog registered while another is queued waits; unregisterDialog shows it once it
            // reaches the head.
            dialogs.add(bkDialog);
        }
        if (context().isSupportAppInstalled()) {
            BkLog.i(TAG, "dialog registerDialog " + " :" + dialogs.size() + " dialog-type:" + bkDialog.getClass());
        }
    }

    /**
     * is used to save memory on dismissing dialogs and show saved dialogs
     */
    public void unregisterDialog(IBkDialog bkDialog) {
        // Removing first means dialogs.element() below is the next dialog in line, which is shown
        // if it is not already on screen.
        dialogs.remove(bkDialog);

        if (context().isActivityVisible()) {
            bkDialog.dismissWithoutUnregister();
        }

        if (!dialogs.isEmpty()) {
            if (!dialogs.element().isShowing()) {
                dialogs.element().showWithoutRegister();
            }
        }
        if (context().isSupportAppInstalled()) {
            BkLog.i(TAG, "dialog unregisterDialog" + ":" + dialogs.size() + " dialog-type:" + bkDialog.getClass());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this intent, which calculateIntentDate reads in the
        // next onResume.
        super.onNewIntent(intent);
        setIntent(intent);
        // only set the flag true if data or an extra was delivered. So it's realy a new intent
        mHasNewIntent = intent != null && (intent.getData() != null || intent.getExtras() != null);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes to the Facebook helper and then to the store manager. Each
        // checks the request code for itself, so both may see results that are not theirs.
        mFacebookLifecycleHelper.onActivityResult(requestCode, resultCode, data);

        context().getStoreManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        // When no activity handles the intent, a chooser is started instead. If the chooser also
        // fails, the exception is thrown to the caller.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            super.startActivity(Intent.createChooser(intent, null));
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long MENU press opens the memory debug view over a tab screen, only when the support
        // app is installed and that view is not already on top.
        boolean consumed;
        if (!mInputLock.get()) {
            if (keyCode == KeyEvent.KEYCODE_MENU && controller.getCurrentController() instanceof TabController && context().isSupportAppInstalled()) {
                if (mModalControllerStack.isEmpty() || !(mModalControllerStack.peek() instanceof DebugMemoryController)) {
                    //noinspection unchecked
                    controller.getCurrentController().showModalController(DebugMemoryController.class, null);
                }

                consumed = true;
            } else {
                // Android marks the following key-up as canceled once a long press is consumed, so
                // onKeyUp then passes the event on instead of also toggling the settings view.
                consumed = super.onKeyLongPress(keyCode, event);
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (!mInputLock.get()) {
            // MENU is consumed on key-down and tracked; without startTracking neither
            // onKeyLongPress nor the isTracking check in onKeyUp would see it.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // track the key so a long press can still be detected
                event.startTracking();
                consumed = true;
            } else {
                consumed = super.onKeyDown(keyCode, event);
            }
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed;
        if (!mInputLock.get()) {
            // A short, tracked MENU press while a tab screen shows toggles the settings view: it
            // closes a settings or debug view that is on top, and otherwise opens settings.
            if (event.isTracking() && !event.isCanceled() && keyCode == KeyEvent.KEYCODE_MENU && controller.getCurrentController() instanceof TabController) {

                if (!mModalControllerStack.isEmpty() && (mModalControllerStack.peek() instanceof SettingsController || mModalControllerStack.peek() instanceof DebugMemoryController)) {

                    destroyActiveModalController();
                } else if (mModalControllerStack.isEmpty() || !mModalControllerStack.isEmpty() && !(mModalControllerStack.peek() instanceof SettingsController)) {

                    //noinspection unchecked
                    controller.getCurrentController().showModalController(SettingsController.class, null);
                }
                consumed = true;
            } else {
                consumed = super.onKeyUp(keyCode, event);
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void onHandleError(final Error pError) {
        // AsyncNetworkTask may report from a worker thread, so consumption is posted to the UI
        // thread, where dialogs can be shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThrowableConsumer.onConsumeError(pError, BkActivity.this);
            }
        });

    }

    @Override
    public void onHandleException(final Exception pException) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThrowableConsumer.onConsumeException(pException, BkActivity.this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts as true so that events arriving while input is locked, or filtered out below,
        // count as consumed and never reach the views.
        boolean consumed = true;
        if (!mInputLock.get()) {
            // On SDK 10 and below, once a secondary pointer goes up with more than one pointer
            // down, MOVE events are swallowed until a new ACTION_DOWN starts a fresh gesture.
            if (Build.VERSION.SDK_INT <= 10) {// workaround for a multitouch bug in old android versions
                if (ev.getAction() == MotionEvent.ACTION_POINTER_UP && ev.getPointerCount() > 1) {
                    mSecondPointerUp = true;
                }
                if (mSecondPointerUp && ev.getAction() == MotionEvent.ACTION_MOVE) return consumed;
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    mSecondPointerUp = false;
                }
            }
            // Events with more than one pointer pass only when the main controller allows
            // multi-touch. Events whose pointer ids do not resolve to an index are dropped.
            if (ev.getPointerCount() <= 1 || controller.isMultiTouch()) {
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    int id = ev.getPointerId(i);
                    if (ev.findPointerIndex(id) < 0) {
                        return consumed;
                    }
                }
                try {
                    consumed = super.dispatchTouchEvent(ev);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // An ArrayIndexOutOfBoundsException from the framework's dispatch is logged
                    // with the event and treated as consumed, so it does not crash the activity.
                    BkLog.e(TAG, ex.getLocalizedMessage() + " - " + ev.toString() + " - This is the ArrayIndexOutOfBoundsException from Android 2.2 or Android 2.3 devices. This is an Android bug, see https://android-review.googlesource.com/#/c/18916/ to learn more.");
                    consumed = true;
                }
            }
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back presses are never passed to Android; the platform default of finishing the activity
        // does not happen here.
        if (!mInputLock.get()) {
            if (!mModalControllerStack.isEmpty()) {
                destroyActiveModalController();
                // The pop happens later, in handler message 1, so the closing controller is still
                // counted; a size of 1 here means the last modal controller is closing.
                if (mModalControllerStack.size() == 1) {
                    controller.onLastModalControllerDestroyed();
                }
            } else {
                // never forward to android
                controller.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context().deviceProfile.profileDevice(context());

        // handles the delayed messages sent by lockInput once an animation has finished
        mActivityHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ControllerContainer controllerContainer = (ControllerContainer) msg.obj;
                        ViewGroup container = controllerContainer.getContainer();
                        View oldView = controllerContainer.getOldView();
                        Controller oldController = controllerContainer.getOldController();

                        // destroy controller after animation
                        container.removeView(oldView);
                        if (oldController != null) {
                            oldController.onDestroy();
                        }

                        // unlock input again
                        mInputLock.set(false);
                        break;
                    case 1:
                        // Peek rather than the controller that was closed: if another modal
                        // controller was pushed since then, that newer one is removed instead.
                        final Controller newModalController = mModalControllerStack.peek();
                        getRootView().removeView(newModalController.getView());
                        newModalController.onDestroy();
                        mModalControllerStack.pop();

                        if (!mModalControllerStack.isEmpty()) {
                            mModalControllerStack.peek().onStart();
                            mModalControllerStack.peek().onResume();
                        } // unlock input again
                        mInputLock.set(false);

                        break;
                    case 2:
                        // NOP
                        mInputLock.set(false);
                        break;
                    default:
                        break;
                }
            }
        };

        context().getNotificationHandler().onCreate(this);

        // initialize the trackers
        context().getTrackers().onCreate(this);
        context().getInternTrackers().onCreate(this);

        context().getAdvertisingManagers().onCreate(this);

        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

        // The callback is passed to the UiLifecycleHelper below. When the Facebook client is
        // enabled, its worlds loader is cleared first.
        mFacebookStatusCallback = new FacebookStatusCallback(this);
        if (context().accountManager.isFacebookClientEnabled()) {
            mFacebookStatusCallback.setWorldsLoader(null);
        }

        mFacebookLifecycleHelper = new UiLifecycleHelper(this, mFacebookStatusCallback);

        if (context().accountManager.isFacebookClientEnabled()) {
            mFacebookLifecycleHelper.onCreate(savedInstanceState);
        }

        // The anonymous parent makes closing the main controller finish the activity, and makes
        // any attempt to open a controller through, or build a view for, this parent throw.
        controller = Controller.create(MainController.class, new Bundle(), this, new GroupController() {
            @Override
            public void closeController() {
                BkActivity.this.finish();
            }

            @Override
            public void onCreate() {
                super.onCreate();
                addNotificationType(Controller.OBSERVER_TYPE.NONE);
            }

            @Override
            public void openController(Class<? extends Controller> controllerClass, Bundle arguments) {
                throw new RuntimeException("This controller does not support Controller#openController");
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container) {
                throw new RuntimeException("This controller does not support Controller#onCreateView");
            }

            @Override
            public void update() {
                // not supported
            }
        });

        context().setStoreManager(createStoreManager());
        context().getStoreManager().onCreate();

        // The start screen is the first root, which both the version check and the notification
        // check in onStart look for.
        controller.createView(getLayoutInflater(), getRootView());
        controller.setRoot(StartScreenController.class, new Bundle());
        this.setContentView(controller.getView());

        errorHandler.setThrowableHandler(this);

        for (Offerwall offerwall : context().getOfferwalls()) {
            BkLog.i(TAG, "offerwall loaded <" + offerwall.getClass().toString() + ">");
            offerwall.init(this);
        }

        // Treats the launch intent like a newly delivered one, so a deep link or autologin that
        // started the activity is applied in the first onResume.
        onNewIntent(getIntent());

        Crashlytics.start(this);
    }


    @Override
    protected void onStart() {
        context().getUnitTestSupportApp().init(context());
        // The visibility flag must be set before showLastDialog and the checks below, because
        // dialog registration only shows a dialog while the activity is marked visible.
        context().setActivityVisible(true);

        if (!mModalControllerStack.isEmpty()) {
            mModalControllerStack.peek().onStart();
        }

        controller.onStart();

        context().track(Trackers.IntentType.APP_START);
        for (Offerwall offerwall : context().getOfferwalls()) {
            offerwall.onStart();
        }

        // check for app update / important infos
        checkNewVersionAvailable();
        checkStartNotificationAvailable();

        // Shows the head of the dialog queue again after stopGameLogic hid all dialogs without
        // unregistering them.
        showLastDialog();

        // Stop eventually running alarm
        BkNotificationHandler.calculateReminderNotification(context(), -1, null);

        // Cleared last, so a later stopGameLogic runs its work again after this start.
        mIsStopped = false;
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        context().getStoreManager().getAchievementManager().onResume();

        Session session = Session.getActiveSession();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        if (context().accountManager.isFacebookClientEnabled()) {

            // A session that is already opened or closed is replayed through the status callback,
            // so the app reacts to state changes that happened while it was in the background.
            if (session != null && (session.isOpened() || session.isClosed())) {
                mFacebookStatusCallback.call(session, session.getState(), null);
            }
            mFacebookLifecycleHelper.onResume();
        }

        if (!mModalControllerStack.isEmpty()) {
            mModalControllerStack.peek().onResume();
        }

        controller.onResume();
        context().getStoreManager().onResume();
        // A pending autologin or deep link is applied first. When it yields a different intent,
        // that intent, pointed at this class, replaces the current one and is started.
        Intent intent = calculateIntentDate();

        // This overrides the class that parseIntent set from getMainActivity, so the restart
        // always targets the running subclass.
        intent.setClass(this, getClass());

        // The flag is cleared before the check, so each delivered intent is acted on once even if
        // this onResume is followed by others.
        boolean hasNewIntent = mHasNewIntent;
        mHasNewIntent = false;
        if (hasNewIntent && !intent.equals(getIntent())) {
            setIntent(intent);
            startActivity(intent);
        }
    }


    @Override
    protected void onPause() {
        if (!mModalControllerStack.isEmpty()) {
            mModalControllerStack.peek().onPause();
        }
        controller.onPause();
        context().getStoreManager().getAchievementManager().onPause();
        super.onPause();

        if (context().accountManager.isFacebookClientEnabled()) {
            mFacebookLifecycleHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Shares the guarded stop work with finish; when finish already ran it, this call does
        // nothing.
        stopGameLogic();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        destroyGameLogic();
        if (context().accountManager.isFacebookClientEnabled()) {
            mFacebookLifecycleHelper.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    public void finish() {
        // Stop and destroy run here, while isFinishing is still false inside stopGameLogic, so the
        // activity is marked not visible. Their flags keep the later onStop and onDestroy from
        // repeating the work.
        stopGameLogic();
        destroyGameLogic();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (context().accountManager.isFacebookLoginEnabled()) {
            mFacebookLifecycleHelper.onSaveInstanceState(outState);
        }
    }


    private void stopGameLogic() {
        if (!mIsStopped) {
            mIsStopped = true;

            // Dialogs are hidden but kept in the queue, so showLastDialog can bring back the head
            // on the next start.
            hideAllDialogs();

            if (!mModalControllerStack.isEmpty()) {
                mModalControllerStack.peek().onStop();
            }

            controller.onStop();

            // A finishing activity keeps its visible flag, so the test in isVisible turns false
            // through isFinishing instead.
            if (!isFinishing()) {
                // Only mark the activity invisible when it is not finishing.
                context().setActivityVisible(false);
            }

            context().track(Trackers.IntentType.APP_STOP);

            for (Offerwall offerwall : context().getOfferwalls()) {
                offerwall.onStop();
            }

            // schedule the reminder notification while the user is not in the game
            BkNotificationHandler.calculateReminderNotification(context(), -1, new Date());
        }
    }


    private void destroyGameLogic() {
        if (!mIsDestroyed) {
            mIsDestroyed = true;
            // Tracks, shuts down store and advertising, destroys the controller tree and logs out
            // an active session, at most once per activity instance.
            context().track(Trackers.IntentType.APP_DESTROY);
            context().getStoreManager().onDestroy();

            context().getAdvertisingManagers().onDestroy(this);

            controller.onDestroy();

            if (context().session != null) {
                onLogOutPlayer(null);
            }
        }
    }


    // hides all dialogs and saves them to the dialogs list
    public void hideAllDialogs() {
        // Dismisses without unregistering, so the queue keeps its order for showLastDialog.
        for (IBkDialog dialog : dialogs) {
            dialog.dismissWithoutUnregister();
        }
    }


    // show the last saved dialog
    public void showLastDialog() {
        if (!dialogs.isEmpty()) {
            dialogs.element().showWithoutRegister();
        }
    }

    /**
     * Both conditions are needed: the visible flag stays true while finishing, as noted in
     * stopGameLogic.
     */
    public boolean isVisible() {
        return context().isActivityVisible() && !isFinishing();
    }

    // Parses the URIs that come from other screens (e.g. email, browser, etc.)
    protected Intent parseIntent(Uri uri) {
        // Returns null unless the URI matches a link pattern; otherwise it returns an autologin
        // intent for the main activity holding the world, the tab and, where one was found, the
        // target controller.
        Intent intent = null;
        boolean isValidLink = false;

        String uriString = String.valueOf(uri);
        for (Pattern p : context().linkPattern) {
            if (p.matcher(uriString).matches()) {
                isValidLink = true;
                break;
            }
        }

        // Shadowed link patterns are tried only when the link_shadow_prefix resource is not empty.
        if (!isValidLink && !getResources().getString(R.string.link_shadow_prefix).equals("")) {
            for (Pattern p : context().shadowedLinkPattern) {
                if (p.matcher(uriString).matches()) {
                    isValidLink = true;
                    break;
                }
            }

        }

        if (isValidLink) {
            // Without a query, params holds one null entry. Integer.parseInt(null) throws
            // NumberFormatException, so worldId then stays -1.
            String[] params = new String[]{null};
            if (uri.getQuery() != null) {
                params = uri.getQuery().split("&");
            }

            String host = uri.getHost();
            BkLog.i(TAG, "link received for " + host);

            int tabId = -1;
            int worldId = -1;

            try {
                // The world id is always the last query parameter. For a query "12&345", params is
                // ["12", "345"] and worldId becomes 345.
                worldId = Integer.parseInt(params[params.length - 1]);
            } catch (NumberFormatException pE) {
                BkLog.i(TAG, "could not parse worldId");
            }

            // Only take the current tab if the main controller really shows a tab controller and not something
            // like the loading screen. It assumes that the Controller tree is always Main -> Tab.
            if (controller.getCurrentController() instanceof TabController) {
                // The current tab is the default target. The cases below override it for map
                // coordinates and server links.
                tabId = ((TabController) controller.getCurrentController()).getCurrentTab().getId();
            }

            Class<? extends Controller> targetController = null;
            Bundle args = new Bundle();
            if (LINK_COORDINATES.equals(host)) {
                // A coordinates link needs exactly two parameters, "X,Y" then the world. For
                // "100,200&7", X is 100, Y is 200, worldId is 7, and the map tab with
                // MapController is chosen.
                if (params.length != 2) {
                    // nop
                } else {
                    String[] mapCoord = params[0].split(",");
                    if (mapCoord.length != 2) {
                        // nop
                    } else {

                        try {
                            args.putBoolean("show-coord", true);
                            args.putInt("X", Integer.valueOf(mapCoord[0]));
                            args.putInt("Y", Integer.valueOf(mapCoord[1]));

                            tabId = R.id.bar_map_button;
                            targetController = MapController.class;
                        } catch (NumberFormatException pE) {
                            BkLog.i(TAG, "could not parse map coordinate");
                        }
                    }
                }
            } else if (LINK_PLAYER.equals(host)) {
                // A player link expects "playerId&worldId". For "12&345", playerId is 12 and
                // PlayerProfileController is the target.
                if (params.length != 2) {
                    // nop
                } else {

                    try {
                        args.putInt("playerId", Integer.parseInt(params[0]));
                        targetController = PlayerProfileController.class;
                    } catch (NumberFormatException pE) {
                        BkLog.i(TAG, "could not parse 'playerId'");
                    }
                }
            } else if (LINK_ALLIANCE.equals(host)) {
                if (params.length != 2) {
                    // nop
                } else {

                    try {
                        args.putInt("allianceId", Integer.parseInt(params[0]));
                        targetController = AllianceProfileController.class;
                    } catch (NumberFormatException pE) {
                        BkLog.i(TAG, "could not parse allianceId");
                    }
                }
            } else if (LINK_REPORT.equals(host)) {
                // A report link needs at least two parameters. For "5&9&3", reportId is 5,
                // freeHabitatId is 9 and worldId is 3, which comes from the last parameter.
                if (params.length >= 2) {
                    try {
                        args.putInt("reportId", Integer.parseInt(params[0]));
                        args.putInt("freeHabitatId", Integer.parseInt(params[1]));
                        targetController = ReportDetailController.class;
                    } catch (NumberFormatException pE) {
                        BkLog.i(TAG, "could not parse reportId");
                    }
                }
            } else if (LINK_SHOP.equals(host)) {
                targetController = BillingController.class;
            } else if (LINK_SERVER.equals(host)) {
                // A server link carries one "key=id" parameter. For "id=42", the earlier
                // last-parameter parse fails and is logged, then the id is read from the part
                // after "=" and the habitat tab is chosen.
                if (params.length == 1) {
                    String[] worldServerParams = params[0].split("=");
                    if (worldServerParams.length == 2) {
                        try {
                            worldId = Integer.parseInt(worldServerParams[1]);
                        } catch (NumberFormatException pE) {
                            BkLog.i(TAG, "could not parse server?id=" + worldServerParams[1]);
                        }
                    }
                }

                tabId = R.id.bar_habitat_button;
            }

            BkLog.i(TAG, "connected to another word -> autologin");
            // Any valid link produces an autologin intent, even when no case matched;
            // targetController is then null, and tabId and worldId keep their defaults.
            intent = new Intent(ACTION_AUTOLOGIN);
            intent.setClass(context(), getMainActivity());
            args.putInt("worldId", worldId);
            args.putInt("tabId", tabId);
            args.putSerializable("controller", targetController);
            intent.putExtra("bundle", args);
        }

        return intent;
    }

    public abstract StoreManager createStoreManager();

    public abstract Class<? extends BkActivity> getMainActivity();

    private void checkNewVersionAvailable() {
        // Runs only while the start screen shows, so coming back to a running game does not repeat
        // the check.
        if (controller.getCurrentController() instanceof StartScreenController) {
            IUpdateAndPurchaseListener listener = new IUpdateAndPurchaseListener() {
                @Override
                public void onDataLoaded() {
                    if (!context().getUpdateAndPurchaseInfo().isUpToDate(context())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = context().getString(R.string.new_version_available);

                                BkAlertDialog.Builder builder = new BkAlertDialog.Builder(BkActivity.this);
                                // A forced update gives a non-cancelable dialog whose only button
                                // opens the store page and finishes the activity; otherwise the
                                // user may decline.
                                builder.setCancelable(!context().getUpdateAndPurchaseInfo().getForceUpdate());

                                if (context().getUpdateAndPurchaseInfo().getForceUpdate()) {
                                    message = context().getString(R.string.force_upgrade_version);
                                    builder.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            jumpToGoogleNewVersion(BkActivity.this);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                } else {
                                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            jumpToGoogleNewVersion(BkActivity.this);
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                builder.setMessage(message).build().show();
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    //nop
                }
            };
            // The listener answers off the UI thread as far as this code knows, so the dialog is
            // built inside runOnUiThread.
            context().getUpdateAndPurchaseInfo().loadFromServer(BkActivity.this, listener, 1);
        }
    }

    public void jumpToGoogleNewVersion(BkActivity activity) {
        activity.context().getStoreManager().openMarketForApp(activity.getPackageName());
    }

    private void checkStartNotificationAvailable() {
        // Cleared on every start, so onPostExecute only sees a result fetched by this run. When
        // the start screen is not showing, it stays null.
        context().notificationInfo = null;

        if (controller.getCurrentController() instanceof StartScreenController) {
            final BkActivity activity1 = this;
            NetworkTask networkTask = new NetworkTask() {
                private NotificationLanguage notiLang;

                @Override
                public void doNetwork() throws NetworkException {
                    // get the data from the server
                    String url = context().getUnitTestSupportApp().notificationPlistUrl.replace("[client]", getString(R.string.client_shortcut));
                    try {
                        URL host = new URL(url);
                        BkConnection connection = new BkConnection(host,
                                context().getResources().getString(R.string.user_agent_client), getString(R.string.store_name), context().getAppVersion());
                        Map<String, String> params = new HashMap<String, String>();
                        // The response is parsed as a binary property list. Any failure is logged
                        // or printed and leaves notificationInfo null, so no dialog appears.
                        context().notificationInfo = NotificationInfo.instantiateFromNSObject(BinaryPropertyListParser.parse(connection.silentRequest("", params)));

                    } catch (FileNotFoundException e) {
                        BkLog.e(TAG, "FileNotFoundException: message file not found: " + url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        BkLog.e(TAG, "IOException: message file not found: " + url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute() {
                    if (context().notificationInfo != null) {
                        // The message is chosen by the device's language code; a null result means
                        // there is nothing to show.
                        notiLang = context().notificationInfo.getNotification(Locale.getDefault().getLanguage());

                        if (notiLang != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BkAlertDialog.Builder builder = new BkAlertDialog.Builder(activity1);
                                    builder.setTitle(R.string.message);
                                    builder.setCancelable(false);
                                    // A kill notice has only an OK button, which opens the link if
                                    // one is given and then finishes the activity; other notices
                                    // offer the link through OK/Cancel when a non-empty link
                                    // exists.
                                    if (notiLang.kill) {
                                        builder.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                if (notiLang.link != null) {
                                                    openURLInBrowser(notiLang.link);
                                                }

                                                finish();
                                            }
                                        });
                                    } else {
                                        if (notiLang.link == null || "".equals(notiLang.link)) {
                                            builder.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    openURLInBrowser(notiLang.link);
                                                }
                                            });
                                        }
                                    }

                                    builder.setMessage(notiLang.text).build().show();
                                }
                            });

                        }
                    }
                }
            };

            // Passing false keeps the loading dialog off the start screen for this background
            // check.
            runNetworkTask(networkTask, false);
        }
    }

    private void openURLInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Applies an autologin intent to the controller tree, or turns a deep-link URI into one. The
     * returned intent is compared with the current one in onResume to decide whether to restart.
     */
    private Intent calculateIntentDate() {
        Intent intent = getIntent();
        if (ACTION_AUTOLOGIN.equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("bundle")) {
                Bundle loginBundle = (Bundle) extras.getParcelable(BkActivity.KEY_AUTOLOGIN_BUNDLE);
                int type = -1;
                int worldId = -1;
                int tabId = -1;
                Class<? extends Controller> targetController = null;

                if (loginBundle.containsKey("type")) {
                    type = loginBundle.getInt("type");
                }

                // Type 2 carries only a message: it shows a title and text dialog and skips all
                // navigation.
                if (type == 2) {
                    String msgTitle = loginBundle.getString("messageTitle");
                    String msgContent = loginBundle.getString("message");

                    new BkAlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgContent).setDismissButton(R.string.ok).setCancelable(true).build().show();
                } else {
                    if (loginBundle.containsKey(KEY_WORLD_ID)) {
                        worldId = loginBundle.getInt(KEY_WORLD_ID);
                    }

                    if (loginBundle.containsKey(KEY_TAB_ID)) {
                        tabId = loginBundle.getInt(KEY_TAB_ID);
                    }

                    if (loginBundle.containsKey(KEY_CONTROLLER)) {
                        targetController = (Class<? extends Controller>) loginBundle.getSerializable(KEY_CONTROLLER);
                    }

                    if (worldId != -1) {
                        BkServerWorld selectedWorld = context().worlds.getSelected();
                        // A connected session on another world is logged out, with the login
                        // bundle passed along; every other case navigates inside the current
                        // state.
                        if (context().session != null && context().session.isConnected() && selectedWorld.identifier != worldId) {
                            onLogOutPlayer(loginBundle);
                        } else {
                            // On the start screen the bundle triggers an automatic login. On a tab
                            // screen it needs a tab id, and then opens the target controller on
                            // that tab or just shows the tab.
                            if (controller.getCurrentController() instanceof StartScreenController) {
                                StartScreenController startScreen = (StartScreenController) controller.getCurrentController();
                                startScreen.triggerAutoLogin(loginBundle);
                            } else if (controller.getCurrentController() instanceof TabController) {
                                if (tabId != -1) {
                                    TabController tabC = (TabController) controller.getCurrentController();

                                    if (targetController == null) {
                                        // show the given tab.
                                        tabC.showTab(tabId, loginBundle);
                                    } else {
                                        tabC.openControllerOnTab(tabId, targetController, loginBundle);
                                    }
                                }
                            }

                        }
                    } else if (controller.getCurrentController() instanceof TabController) {
                        TabController tabC = (TabController) controller.getCurrentController();

                        if (targetController == null) {
                            // show the given tab.
                            tabC.showTab(tabId, loginBundle);
                        } else {
                            tabC.openControllerOnTab(tabId, targetController, loginBundle);
                        }
                    }
                }
            }
        } else if (!ACTION_SESSION_UPDATE.equals(intent.getAction())) {
            if (intent.getData() != null) {
                Intent tempIntent = parseIntent(intent.getData());
                if (tempIntent != null) {
                    intent = tempIntent;
                }
            }
        }
        return intent;
    }


    @Override
    public IGameContext getGameContext() {
        // The application object must implement IGameContext as well as BkContext, since both
        // casts are made on getApplication().
        return (IGameContext) getApplication();
    }


    @Override
    public Context getContext() {
        return getGameContext().getContext();
    }


    @Override
    public Activity getActivity() {
        return this;
    }


    public BkThrowableConsumer getThrowableConsumer() {
        return mThrowableConsumer;
    }
}
