/*
 * Drives a non-cancelable tutorial overlay dialog that shows one server-tracked tutorial event at
 * a time, with its text, buttons, rewards and an optional registration panel, and reports the
 * player's choice through ITutorialActionCallback. Once the first event is set, a Handler re-runs
 * OnTickHighlightRegionUpdater every 200 ms while an event is present. Each tick finds the target
 * view, list row, building or map habitat for the event, draws the highlight and arrow on the
 * LayoutHighlighter root, and places a touchable view over the target.
 * OnTouchableRegionClickListener forwards presses on that view to the real target, then fires the
 * positive action. Network callbacks from the activity's throwable consumer restart the
 * highlighting, and dismiss() stops the loop by clearing the current event.
 */
package com.dorrefen.bk.dialog;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ext.IThrowableListener;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.tutorial.IServerTrackedTutorialEvent;
import com.dorrefen.bk.tutorial.ViewToHighlightDefinition;
import com.dorrefen.bk.ui.castle.controller.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;
import com.dorrefen.bk.ui.castle.section.BuildingListSection;
import com.dorrefen.bk.ui.castle.section.HabitatNameSection;
import com.dorrefen.bk.ui.castle.section.MissionBuildingSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.login.controller.EmailController;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.view.CaptionView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvas;
import com.dorrefen.bk.util.ActivityUtils;
import com.dorrefen.bk.view.LayoutHighlighter;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The dialog is its own throwable listener; it is registered in show() and unregistered in
 * dismiss(), so client commands, errors and exceptions only restart the highlighting while it is
 * showing.
 */
public class BkTutorialDialog extends Dialog implements IThrowableListener {

    /**
     * Shared by the next and cancel buttons and started on each of them whenever a new event gives
     * them text; reset() clears it from both.
     */
    private final Animation mAnimButton;
    /**
     * Reused for every reward event; appearWithTutorial replaces its listener each time, so only
     * the latest event's rewards are built when it ends.
     */
    private final Animation mAnimRewardDialog;

    private final BkActivity mActivity;

    /**
     * Root of the dialog layout. It receives the highlight rect, the circle flag and the secondary
     * views, and it hosts modal controller views that openModalController adds on top.
     */
    private final LayoutHighlighter mLayoutRoot;
    private final View mDialogWrapper;
    private final RelativeLayout mDialogBox;
    private final Button mBtnCancel;
    private final Button mBtnNext;
    private final Button mBtnClose;
    private final ImageView mImgArrow;
    private final TextView mTxtContent;

    private final LinearLayout mRewardLayer;
    private final TextView mRewardTitle;
    private final FlowLayout mRewardContent;
    /**
     * Sized and placed over the highlighted rect by positionView on each tick;
     * mRegionTouchListener turns touches on it into presses on the real target.
     */
    private final View mViewTouchable;

    private final BkEditText mTxtEditable;
    private final LinearLayout mLayoutRegistration;

    private final ITutorialActionCallback mActionCallback;

    /**
     * Created once in the constructor and shared by the tick loop, the touch listener, dismiss()
     * and restartHighlighting(), which start and stop it through resume() and reset().
     */
    private final OnTickHighlightRegionUpdater mOnTickHighlightRegionUpdater;
    private final OnTouchableRegionClickListener mRegionTouchListener;

    /**
     * Null until the first setTutorialEvent call. The touch listener fires the positive action
     * only when it is set, and checkTutorialRequirements uses it to post controller switches.
     */
    private Handler mHandler;

    /**
     * Null means no event is shown: the tick loop ends on its next run, and the next
     * setTutorialEvent call shows the event at once instead of fading out the current one.
     */
    private IServerTrackedTutorialEvent mTutorialEvent;

    /**
     * The modal email controller opened from the registration panel, kept so onBackPressed can
     * slide it out and destroy it; null when none is open.
     */
    private Controller mRegisterController;

    public BkTutorialDialog(final BkActivity activity, final ITutorialActionCallback actionCallback) {
        super(activity, R.style.dialog_tutorial);

        mActivity = activity;
        mActionCallback = actionCallback;

        // The window's own dimming is turned off; everything behind the overlay stays drawn as is.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back cannot close the dialog; onBackPressed is only used to close a modal controller
        // opened on top of it.
        setCancelable(false);

        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_tutorial, null));

        mAnimButton = AnimationUtils.loadAnimation(activity.context(), R.anim.tutorial_button);
        mAnimRewardDialog = AnimationUtils.loadAnimation(activity.context(),
                        R.anim.tutorial_dialog_reward);
        Animation animArrowVertical = AnimationUtils.loadAnimation(activity.context(),
                        R.anim.tutorial_arrow_vertical);
        Animation animArrowHorizontal = AnimationUtils.loadAnimation(activity.context(),
                        R.anim.tutorial_arrow_horizontal);

        mLayoutRoot = (LayoutHighlighter) findViewById(R.id.layout_root);
        mDialogWrapper = findViewById(R.id.layout_dialog_wrapper);
        mDialogBox = (RelativeLayout) findViewById(R.id.layout_dialog_box);
        mBtnCancel = (Button) findViewById(R.id.button_cancel);
        mBtnNext = (Button) findViewById(R.id.button_next);
        mBtnClose = (Button) findViewById(R.id.button_close);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mTxtContent = (TextView) findViewById(R.id.txt_content);
        mRewardLayer = (LinearLayout) findViewById(R.id.reward_layer);
        mRewardTitle = (TextView) findViewById(R.id.reward_title);
        mRewardContent = (FlowLayout) findViewById(R.id.reward_content);
        mViewTouchable = findViewById(R.id.view_touchable);
        mTxtEditable = (BkEditText) findViewById(R.id.edit_habitat_name);

        Button btnEmail = (Button) findViewById(R.id.button_email);
        Button btnFacebook = (Button) findViewById(R.id.button_facebook);
        Button btnRegistrationContinue = (Button) findViewById(R.id.button_registration_continue);

        mLayoutRegistration = (LinearLayout) findViewById(R.id.layout_registration);

        mTxtContent.setMovementMethod(new ScrollingMovementMethod());

        // The wrapper stays invisible until appearWithTutorial makes it visible and fades it in;
        // the arrow, touchable view and registration panel wait for a tick or a registration step.
        mDialogWrapper.setVisibility(View.INVISIBLE);
        mBtnClose.setVisibility(View.GONE);
        mViewTouchable.setVisibility(View.GONE);
        mImgArrow.setVisibility(View.GONE);
        mLayoutRegistration.setVisibility(View.GONE);

        mTxtEditable.setSingleFieldSubmit();

        // Continuing from the registration panel counts as a positive action on the current event,
        // the same as the next button.
        btnRegistrationContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.onPositiveAction(mTutorialEvent, mActivity);
                }
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("StartScreenController",
                                new AfterRegistrationCallback());
                args.putInt("action", 3);

                // The controller is kept so a later back press, including the one from
                // AfterRegistrationCallback, can slide it out and destroy it.
                mRegisterController = openModalController(EmailController.class, args);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controller currentController = mActivity.getCurrentController();

                // The Facebook connection runs with the current controller's activity; when it
                // completes, AfterRegistrationCallback rechecks the login and closes any modal
                // controller.
                mActivity.context().accountManager.connectToFacebook(currentController.activity(),
                                new AfterRegistrationCallback());
            }
        });

        // Tapping outside the touchable view clears the found flag, so the next tick searches for
        // the target again instead of keeping the cached section item.
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTickHighlightRegionUpdater != null) {
                    mOnTickHighlightRegionUpdater.setRegionFound(false);
                }
            }
        });
        mRegisterController = null;
        mRegionTouchListener = new OnTouchableRegionClickListener();
        mViewTouchable.setOnTouchListener(mRegionTouchListener);

        // The arrow animations are loaded here and only passed on; the updater picks one of them
        // each time the arrow's orientation or position changes.
        mOnTickHighlightRegionUpdater = new OnTickHighlightRegionUpdater(animArrowVertical, animArrowHorizontal);

        mTutorialEvent = null;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base call does not close it; only the modal
        // controller on top is removed.
        super.onBackPressed();
        if (mRegisterController != null) {
            destroyActiveModalController(mRegisterController);

            mRegisterController = null;
        }
    }

    @Override
    public void show() {
        super.show();

        // Registration happens only while shown, so onClientCommandReceived, onError and
        // onException never touch a hidden dialog's highlight.
        mActivity.getThrowableConsumer().registerThrowableListener(this);
    }

    @Override
    public void dismiss() {
        // Exceptions from the base dismiss are swallowed so that the listener is still
        // unregistered and the updater and current event are always reset.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
        mActivity.getThrowableConsumer().unregisterThrowableListener(this);

        mOnTickHighlightRegionUpdater.reset();
        // Clearing the event ends the 200 ms tick loop on its next run and makes the next
        // setTutorialEvent call show its event directly.
        mTutorialEvent = null;
    }

    public void update() {
        // Forces the next tick to look up the section item again and to rerun special cases such
        // as the mission selection reset.
        mOnTickHighlightRegionUpdater.setRegionFound(false);
    }

    public void setTutorialEvent(final IServerTrackedTutorialEvent tutorialEvent) {
        // With no current event the new one appears at once and a fresh tick loop starts;
        // otherwise the current dialog fades out for 200 ms and the new event appears when the
        // fade ends.
        if (mTutorialEvent == null) {
            appearWithTutorial(tutorialEvent);

            // A new Handler is created each time the dialog goes from no event to an event, so the
            // loop posted below belongs to that display.
            mHandler = new Handler();

            // Run the highlight updater every 200 ms while an event is shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable re-posts itself only while an event is set, so clearing
                    // mTutorialEvent in dismiss() or through a null event ends the loop.
                    if (mTutorialEvent != null) {
                        mOnTickHighlightRegionUpdater.onTick(mTutorialEvent, mActivity);

                        mHandler.postDelayed(this, 200);
                    }
                }
            }, 200);
        } else {
            Window wnd = getWindow();

            ObjectAnimator targetAnimation = ObjectAnimator.ofFloat(
                            wnd.findViewById(R.id.layout_dialog_wrapper), "alpha", 1f, 0f);
            targetAnimation.setDuration(200);
            targetAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The new event is applied only after the fade-out, so its text and buttons
                    // never appear on a half-transparent dialog.
                    appearWithTutorial(tutorialEvent);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Stopping the updater before the fade keeps the tick loop, which continues because
            // mTutorialEvent is still set, from highlighting for the old event; appearWithTutorial
            // resumes it.
            mOnTickHighlightRegionUpdater.reset();

            targetAnimation.start();
        }
    }

    private void appearWithTutorial(final IServerTrackedTutorialEvent tutorialEvent) {
        // The event is stored before the null check, so passing null clears the current event and
        // ends the tick loop.
        mTutorialEvent = tutorialEvent;

        if (mTutorialEvent == null) {
            return;
        }

        // The close and cancel buttons share one listener that reports a negative action for this
        // event, not for whatever event is current when clicked.
        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionCallback.onNegativeAction(tutorialEvent, mActivity);
            }
        };

        // Each optional button is rebuilt from the event: a null text or missing close flag hides
        // it, so nothing from the previous event stays visible.
        if (tutorialEvent.hasCloseButton()) {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnClose.setOnClickListener(onCancelListener);
        } else {
            mBtnClose.setVisibility(View.GONE);
        }

        CharSequence cancelButtonText = tutorialEvent.getCancelButtonText();
        if (cancelButtonText != null) {
            mBtnCancel.setText(cancelButtonText);
            mBtnCancel.setOnClickListener(onCancelListener);
            mBtnCancel.setVisibility(View.VISIBLE);

            mBtnCancel.startAnimation(mAnimButton);
        } else {
            mBtnCancel.setVisibility(View.GONE);
        }

        CharSequence nextButtonText = tutorialEvent.getNextButtonText();
        if (nextButtonText != null) {
            // The next button hides itself before reporting, so a second tap cannot fire the
            // positive action twice for the same event.
            View.OnClickListener onPositiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    mActionCallback.onPositiveAction(tutorialEvent, mActivity);
                }
            };

            mBtnNext.setText(nextButtonText);
            mBtnNext.setOnClickListener(onPositiveListener);
            mBtnNext.setVisibility(View.VISIBLE);

            mBtnNext.startAnimation(mAnimButton);
        } else {
            mBtnNext.setVisibility(View.GONE);
        }

        mTxtContent.setText(tutorialEvent.getContentText());
        // Long content is scrollable, so the scroll is reset to the top for every new event.
        mTxtContent.scrollTo(0, 0);

        // With rewards, the box plays the reward animation and the reward layer replaces the
        // content text when it ends; without rewards, the text is shown and the reward layer
        // hidden.
        if (tutorialEvent.getRewardMap() != null) {
            final List<TrackableEventDefinition.RewardContainer> rewardMap = tutorialEvent.getRewardMap();

            mAnimRewardDialog.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The reward title reuses the event's content text.
                    CharSequence rewardText = tutorialEvent.getContentText();

                    mRewardTitle.setText(rewardText);
                    // Old reward views are removed first so that rewards never pile up across
                    // events; each reward becomes one CaptionView whose counter onTick advances.
                    mRewardContent.removeAllViews();

                    for (TrackableEventDefinition.RewardContainer rewardContainer : rewardMap) {
                        CaptionView captionView = new CaptionView(mActivity.context());
                        captionView.setTextAppearance(mActivity.context(),
                                        R.style.tutorial_text_caption);
                        captionView.setCompoundDrawablePadding(-5);
                        captionView.setIcon(rewardContainer.iconId, 0);
                        captionView.initCounter(rewardContainer.value, 3);

                        mRewardContent.addView(captionView);
                    }

                    mTxtContent.setVisibility(View.GONE);
                    mRewardLayer.setVisibility(View.VISIBLE);
                }
            });

            mDialogBox.startAnimation(mAnimRewardDialog);
        } else {
            mTxtContent.setVisibility(View.VISIBLE);
            mRewardLayer.setVisibility(View.GONE);
        }

        // The registration layout is shown here and again after a client command, error or
        // exception. It is hidden again by reset(), not by a later event without a registration step.
        if (tutorialEvent.isRegistrationStep()) {
            mLayoutRegistration.setVisibility(View.VISIBLE);

            ObjectAnimator targetAnimation = ObjectAnimator.ofFloat(mLayoutRegistration, "alpha",
                            0f, 1f);
            targetAnimation.setDuration(150);

            targetAnimation.start();
        }

        // The box is placed before the wrapper is shown, so it fades in at the event's preferred
        // location.
        setDialogBoxPosition(tutorialEvent.getPreferredDialogLocation());

        // Resuming clears the stopped flag set by reset() or the constructor; the next tick then
        // starts highlighting for this event.
        mOnTickHighlightRegionUpdater.resume();

        // The wrapper is faded in from alpha 0 on every event, matching the fade-out in
        // setTutorialEvent.
        mDialogWrapper.setVisibility(View.VISIBLE);
        Window wnd = getWindow();

        ObjectAnimator targetAnimation = ObjectAnimator.ofFloat(
                        wnd.findViewById(R.id.layout_dialog_wrapper), "alpha", 0f, 1f);
        targetAnimation.setDuration(250);
        targetAnimation.start();

    }

    private void setDialogBoxPosition(final int gravity) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDialogBox.getLayoutParams();
        // Passing 0 removes each of the three vertical rules first, so only the rule for the new
        // gravity stays from one event to the next.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        switch (gravity) {
            case Gravity.TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case Gravity.CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case Gravity.BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            // Any other gravity leaves the box with none of the three rules, so it falls back to
            // its default place in the RelativeLayout.
            default:
                break;
        }

        mDialogBox.setLayoutParams(layoutParams);
    }

    private void destroyActiveModalController(final Controller modalController) {
        if (modalController != null) {
            // Pause and stop run at once below, while removal and onDestroy wait until the
            // slide-out animation has ended.
            final Animation slideOut = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_down);
            slideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal is posted to the root's queue so that it runs after the
                    // animation callback returns rather than inside it.
                    mLayoutRoot.post(new Runnable() {

                        @Override
                        public void run() {
                            mLayoutRoot.removeView(modalController.getView());
                            modalController.onDestroy();
                        }
                    });
                }
            });

            final View modalView = modalController.getView();
            modalView.startAnimation(slideOut);
            modalController.onPause();
            modalController.onStop();
        }
    }

    private <T extends Controller> T openModalController(final Class<T> clazz, final Bundle args) {
        // The caller's bundle is changed in place to mark the controller as modal before it is
        // created.
        args.putBoolean("isModal", true);
        T controller = Controller.create(clazz, args, mActivity, null);

        // The controller goes through createView, onStart and onResume before its view is added to
        // the root, the reverse of the pause, stop and destroy order in
        // destroyActiveModalController.
        controller.createView(getLayoutInflater(), null);
        controller.onStart();
        controller.onResume();

        View modalView = controller.getView();
        mLayoutRoot.addView(modalView);

        final Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_up);
        // Input is locked for as long as the slide-in animation lasts, and the touch listener
        // ignores touches while the activity reports input as locked.
        mActivity.lockInput(ActivityUtils.createLockInputMessage(2,
                        (int) (in.getDuration())));
        modalView.startAnimation(in);

        return controller;
    }

    /**
     * The result of this method is the touchable view that has to be used to dispatch the method to
     * the real view that we want to click on.
     * 
     * @param activity current activity
     * @param viewToHighlightDefinition definition for locating the target view
     * @return the view that should be used for dispatching touch events
     */
    private static View getViewFromDefinition(final BkActivity activity,
                    final ViewToHighlightDefinition viewToHighlightDefinition) {
        View view = null;
        // A row definition resolves only when the current controller is a ListViewController and
        // the row is laid out; otherwise the method returns null.
        if (viewToHighlightDefinition.isRowInSection()) {
            Pair<Class, Object> pair = viewToHighlightDefinition.getHighlightedRowInSection();

            Controller currentController = activity.getCurrentController();
            if (currentController != null) {
                if (currentController instanceof ListViewController) {
                    ListViewController listViewController = (ListViewController) currentController;

                    SectionItem targetItem = getSectionItemFrom(listViewController, pair.first,
                                    pair.second);

                    if (targetItem != null) {
                        int position = listViewController.findPositionForItem(targetItem);

                        view = listViewController.getViewAtPosition(position);

                        // When the definition names a view as well as a row, the search is
                        // narrowed to that child of the row's view.
                        if (view != null && viewToHighlightDefinition.isView()) {
                            view = view.findViewById(viewToHighlightDefinition
                                            .getHighlightedViewId());
                        }
                    }
                }
            }
        } else if (viewToHighlightDefinition.isView()) {
            view = activity.findViewById(viewToHighlightDefinition.getHighlightedViewId());
        } else if (viewToHighlightDefinition.isViewInsideView()) {
            /*
             * First is layout, second is sub view
             */
            Pair<Integer, Integer> viewInsideView = viewToHighlightDefinition.getViewInsideView();

            view = activity.findViewById(viewInsideView.first);
            if (view != null) {
                // A second id of -1 means the outer layout itself is the target.
                if (viewInsideView.second != -1) {
                    view = view.findViewById(viewInsideView.second);
                }
            }
        }
        return view;
    }

    private static SectionItem getSectionItemFrom(final ListViewController listViewController,
                    final Class sectionClass, final Object pairSecond) {
        SectionItem targetItem = null;

        // An Integer key selects an item by that index within the section class; any other key is
        // matched against the objects of the section's items.
        if (pairSecond instanceof Integer) {
            targetItem = listViewController.findItemInSection(sectionClass, (Integer) pairSecond);
        } else {
            List<SectionItem> itemList = listViewController.getItemsForSection(sectionClass);

            if (itemList != null) {
                // Missions are matched by identifier against the first value of each item's Pair
                // object, so a different Mission instance with the same identifier still matches.
                if (sectionClass.equals(MissionBuildingSection.class)
                                && pairSecond instanceof Mission) {
                    Mission target = (Mission) pairSecond;

                    for (SectionItem sectionItem : itemList) {
                        if (sectionItem.getObject() != null
                                        && sectionItem.getObject() instanceof Pair) {
                            Pair pair = (Pair) sectionItem.getObject();

                            if (pair.first instanceof Mission) {
                                Mission mission = (Mission) pair.first;

                                // Only the first matching item is used; later items with the same
                                // identifier are ignored.
                                if (mission.identifier.equals(target.identifier)) {
                                    targetItem = sectionItem;
                                    break;
                                }
                            }
                        }
                    }

                } else if (sectionClass.equals(BuildingListSection.class)
                                && pairSecond instanceof Building) {
                    // Building rows hold a BuildCostContainer; the row matches when its
                    // currentBuilding equals the requested Building.
                    for (SectionItem sectionItem : itemList) {
                        if (sectionItem.getObject() != null
                                        && sectionItem.getObject() instanceof BuildingBasicInformationSection.BuildCostContainer) {
                            BuildingBasicInformationSection.BuildCostContainer container = (BuildingBasicInformationSection.BuildCostContainer) sectionItem
                                            .getObject();

                            if (container.currentBuilding.equals(pairSecond)) {
                                targetItem = sectionItem;
                                break;
                            }
                        }
                    }
                    // for the tutorial we check for unit id
                } else if (pairSecond instanceof UnitOrder) {
                    UnitOrder target = (UnitOrder) pairSecond;

                    for (SectionItem sectionItem : itemList) {
                        if (sectionItem.getObject() != null
                                        && sectionItem.getObject() instanceof UnitOrder) {
                            UnitOrder order = (UnitOrder) sectionItem.getObject();

                            // Unit orders are matched by id, so any order with the same unit id,
                            // whatever its other fields, selects the row.
                            if (order.getId().equals(target.getId())) {
                                targetItem = sectionItem;
                                break;
                            }
                        }
                    }
                } else {
                    // Every other key falls back to equals on the item object; an item with a null
                    // object never matches.
                    for (SectionItem sectionItem : itemList) {
                        if (sectionItem.getObject() != null
                                        && sectionItem.getObject().equals(pairSecond)) {
                            targetItem = sectionItem;
                            break;
                        }
                    }
                }
            }
        }

        // Null when the section has no items, the list is null, or nothing matches; callers then
        // skip highlighting for this tick.
        return targetItem;
    }

    @Override
    public void onClientCommandReceived(final ClientCommand pClientCommand) {
        restartHighlighting();
    }

    @Override
    public void onError() {
        restartHighlighting();
    }

    @Override
    public void onException(final Exception e) {
        restartHighlighting();
    }

    /** Restarts the highlighting from scratch and shows a registration step's buttons again. */
    private void restartHighlighting() {
        // reset() sets the stopped flag and hides the registration panel; clearing the flag right
        // after lets the next tick rebuild the highlight for the same event from scratch.
        mOnTickHighlightRegionUpdater.reset();
        mOnTickHighlightRegionUpdater.mIsStopped.set(false);
        if (mTutorialEvent != null && mTutorialEvent.isRegistrationStep()) {
            mLayoutRegistration.setVisibility(View.VISIBLE);
        }
    }

    private class OnTouchableRegionClickListener implements View.OnTouchListener {

        /**
         * Set when a down lands inside the touchable rect; an up is acted on only when this is
         * set, and any action other than down, move and up clears it.
         */
        private boolean mIsActionDownTriggered = false;

        /**
         * Holds the definition of what was last highlighted; a successful press clears it until a
         * later tick sets it again.
         */
        private ViewToHighlightDefinition mViewToHighlightDefinition = null;

        /**
         * The map habitat to select on press; set by the tick path for nearby or attacked habitats
         * and cleared once a press is dispatched.
         */
        private PublicHabitat mPublicHabitat = null;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);
            boolean dispatched = false;

            // All touches are ignored, and false is returned, unless input is unlocked and the
            // current event is a highlight event that wants to be pressed.
            if (!mActivity.isInputLocked() && mTutorialEvent != null
                            && mTutorialEvent.isHighlightEvent()
                            && mTutorialEvent.isHighlightWantToBePressed()) {
                switch (action) {
                    // Moves are not forwarded, so the target only sees the down and, for plain
                    // views, the up.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The touch is in v's own coordinates; adding v's margins gives the parent
                        // coordinates used by getHitRect, because positionView places v by its
                        // left and top margins.
                        if (!mIsActionDownTriggered) {
                            final Rect viewTouchableRect = new Rect();
                            mViewTouchable.getHitRect(viewTouchableRect);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
                                            .getLayoutParams();

                            // Move to view coordinates.
                            float newX = event.getX() + params.leftMargin;
                            float newY = event.getY() + params.topMargin;

                            // For example, with margins 100 and 400, a touch at 20, 30 in v
                            // becomes 120, 430 and is tested against v's hit rect.
                            if (viewTouchableRect.contains((int) newX, (int) newY)) {
                                mIsActionDownTriggered = true;

                                if (mViewToHighlightDefinition != null) {
                                    View targetView = getViewFromDefinition(mActivity,
                                                    mViewToHighlightDefinition);

                                    if (targetView != null) {
                                        // For a section cell the down goes to the cell's
                                        // right_action child, and the result of the target's
                                        // dispatch becomes this method's return value.
                                        if (targetView instanceof SectionCellView) {
                                            SectionCellView targetSectionCell = (SectionCellView) targetView;

                                            View actionView = targetSectionCell
                                                            .findViewById(R.id.right_action);

                                            return actionView.dispatchTouchEvent(event);
                                        } else {
                                            return targetView.dispatchTouchEvent(event);
                                        }
                                    }
                                }
                            }
                        }
                        // A down outside the rect, a repeated down, or a down with no definition
                        // or target is consumed here without reaching any other view.
                        dispatched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIsActionDownTriggered) {
                            View targetView;

                            mIsActionDownTriggered = false;

                            // A building definition selects the building on the habitat canvas;
                            // other definitions click a list cell or receive the up themselves;
                            // with neither, a stored map habitat is selected.
                            if (mViewToHighlightDefinition != null
                                            && mViewToHighlightDefinition.isBuilding()) {
                                dispatched = dispatchTouchEventToHabitat();
                            } else if (mViewToHighlightDefinition != null) {
                                targetView = getViewFromDefinition(mActivity,
                                                mViewToHighlightDefinition);

                                if (targetView != null) {
                                    if (targetView instanceof SectionCellView) {
                                        SectionCellView targetSectionCell = (SectionCellView) targetView;

                                        // Both branches send a CLICK SectionEvent straight to the
                                        // section's item click listener instead of dispatching
                                        // touch events; the clicked id is the cell's own id for a
                                        // row target, or the highlighted child's id when the
                                        // definition names a view.
                                        if (!mViewToHighlightDefinition.isView()) {
                                            SectionEvent sectionEvent = new SectionEvent(
                                                            ((SectionCellView) targetView)
                                                                            .getSection(),
                                                            (SectionCellView) targetView,
                                                            getSectionItem(targetSectionCell,
                                                                            mViewToHighlightDefinition),
                                                            targetSectionCell.getId(),
                                                            SectionEvent.TYPE.CLICK, false);

                                            dispatched = ((SectionCellView) targetView)
                                                            .getSection().getOnItemClickListener()
                                                            .onActionPerformed(sectionEvent);
                                        } else {
                                            SectionEvent sectionEvent = new SectionEvent(
                                                            ((SectionCellView) targetView)
                                                                            .getSection(),
                                                            (SectionCellView) targetView,
                                                            getSectionItem(targetSectionCell,
                                                                            mViewToHighlightDefinition),
                                                            mViewToHighlightDefinition
                                                                            .getHighlightedViewId(),
                                                            SectionEvent.TYPE.CLICK, false);

                                            dispatched = ((SectionCellView) targetView)
                                                            .getSection().getOnItemClickListener()
                                                            .onActionPerformed(sectionEvent);
                                        }

                                    } else {
                                        // A target that is not a section cell receives the same up
                                        // event, completing the down sent to it earlier.
                                        dispatched = targetView.dispatchTouchEvent(event);
                                    }
                                }
                            } else if (mPublicHabitat != null && dispatchTouchEventToMap()) {
                                dispatched = true;
                            }
                            // The positive action fires only when the press was delivered; a
                            // failed dispatch leaves the targets in place so the next tick can
                            // highlight them again.
                            if (dispatched && mActionCallback != null && mHandler != null) {
                                // Clear the current targets.
                                mViewToHighlightDefinition = null;
                                mPublicHabitat = null;
                                if (!mTutorialEvent.isContinuesHandlingTicksAfterClick()) {
                                    // Stop the highlighting unless the event keeps handling ticks
                                    // after the click.
                                    mOnTickHighlightRegionUpdater.reset();
                                }
                                // The touchable view is hidden at once so that no further touches
                                // arrive before the callback runs.
                                v.setVisibility(View.GONE);

                                // The 50 ms delay lets the forwarded click take effect before the
                                // callback moves the tutorial on, and the callback reads whatever
                                // event is current when it runs.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActionCallback.onPositiveAction(mTutorialEvent, mActivity);
                                    }
                                }, 50);
                            }

                        }
                        break;
                    default:
                        // Cancel and pointer actions clear the down flag, so a later up without a
                        // new down is ignored.
                        mIsActionDownTriggered = false;
                        break;
                }
            }

            return dispatched;
        }

        private boolean dispatchTouchEventToHabitat() {
            Controller currentController = mActivity.getCurrentController();
            if (currentController != null) {
                if (currentController instanceof HabitatAndCanvasController) {
                    HabitatAndCanvasController habitatController = (HabitatAndCanvasController) currentController;
                    HabitatCanvas habitatCanvas = habitatController.getViewCanvas();

                    if (habitatCanvas != null) {
                        // The canvas selects the building by the identifier from the current
                        // definition; true is returned only when a habitat canvas exists.
                        habitatCanvas
                                        .onBuildingSelection(mViewToHighlightDefinition
                                                        .getHighlightedBuilding());
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean dispatchTouchEventToMap() {
            Controller currentController = mActivity.getCurrentController();
            PublicHabitat targetHabitat = mPublicHabitat;

            boolean dispatched = false;
            // prevent multihits
            mPublicHabitat = null;

            // The map controller selects the habitat directly; no touch event is forwarded.
            if (currentController != null) {
                if (currentController instanceof MapController && targetHabitat != null) {
                    MapController mapController = (MapController) currentController;

                    mapController.onSelect(targetHabitat);
                    dispatched = true;
                }
            }
            return dispatched;
        }

        /**
         * Returns the cell's own item, except for the habitat-name row, which is swapped for an
         * item carrying a rename listener that the section's click handler receives.
         */
        private SectionItem getSectionItem(final SectionCellView targetSectionCell,
                        final ViewToHighlightDefinition viewToHighlightDefinition) {
            SectionItem item = targetSectionCell.getSectionItem();

            if (viewToHighlightDefinition != null) {
                Class habitatNameSectionClass = HabitatNameSection.class;
                Pair<Class, Object> pair = viewToHighlightDefinition.getHighlightedRowInSection();

                // Applies only when the row is in HabitatNameSection and the row key is the
                // Integer 4.
                if (habitatNameSectionClass.equals(pair.first)
                                && Integer.valueOf(4).equals(pair.second)) {
                    final Class<SectionCellView> itemClass = SectionCellView.class;
                    final BkEditTextDialog.IOnPositiveActionListener positiveAction = new BkEditTextDialog.IOnPositiveActionListener() {
                        @Override
                        public void onPositiveAction(final BkEditTextDialog dialog,
                                        final CharSequence text) {
                            // An empty name shows a toast and keeps the dialog open; any other
                            // text is sent as the selected habitat's new name.
                            if (text.length() == 0) {
                                Toast.makeText(mActivity,
                                                R.string.the_name_you_entered_is_not_allowed,
                                                Toast.LENGTH_SHORT).show();
                            } else {
                                NetworkTask networkTask = new NetworkTask() {
                                    @Override
                                    public void doNetwork() throws NetworkException,
                                                    NetworkClientCommand {
                                        Session pSession = mActivity.context().session;

                                        if (pSession != null) {
                                            try {
                                                pSession.changeHabitatName(pSession
                                                                .getSelectedHabitat().getId(),
                                                                String.valueOf(text));
                                            } catch (NetworkClientCommand e) {
                                                // A client command that requires logging out closes
                                                // the edit dialog before the command is re-thrown to
                                                // the network task machinery.
                                                if (e.getClientCommand().shouldLogOut()) {
                                                    dialog.forceDismiss();
                                                }
                                                throw e;
                                            }
                                        } else {
                                            // Without a session nothing is sent and the edit
                                            // dialog is simply closed.
                                            dialog.forceDismiss();
                                        }
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        // The edit dialog is closed after every completed rename
                                        // task.
                                        dialog.forceDismiss();
                                    }
                                };

                                mActivity.runNetworkTask(networkTask);
                            }
                        }
                    };

                    // The replacement keeps the original item's click, long-click, selection and
                    // subtype values, so only its class and object differ.
                    item = new SectionItem(itemClass, positiveAction, item.isClickable(),
                                    item.isLongClickable(), item.isSelected(), item.getSubType());
                }
            }

            return item;
        }

        public void setMaskedViewDefinition(final ViewToHighlightDefinition viewToHighlightDefinition) {
            mViewToHighlightDefinition = viewToHighlightDefinition;
        }

        public void setPublicHabitat(final PublicHabitat publicHabitat) {
            mPublicHabitat = publicHabitat;
        }
    }

    /**
     * Holds the per-event highlight state between ticks; reset() clears it and marks the updater
     * stopped, and resume() starts it again for the next event.
     */
    private class OnTickHighlightRegionUpdater {

        private final Animation mAnimArrowVertical;
        private final Animation mAnimArrowHorizontal;

        private boolean mIsArrowVertical;
        private boolean mArrowAnimated;
        private Point mLastArrowPosition;
        private float mLastArrowRotation;

        /**
         * Set when a building, habitat or list row is fully in view; while it is false the section
         * item is looked up again and the special cases rerun on every tick.
         */
        private boolean mIsRegionFound = false;

        /**
         * Cached row item for the main row definition, reused while the region is found and its
         * position stays valid.
         */
        private SectionItem mSectionItem = null;

        /**
         * Starts true, so ticks do nothing until appearWithTutorial calls resume(). It is atomic,
         * yet the shown writes all come from the UI thread.
         */
        private final AtomicBoolean mIsStopped = new AtomicBoolean(true);

        /**
         * Looked up only while null, so the first habitat found stays the target until reset()
         * clears it.
         */
        private PublicHabitat mNearbyHabitat = null;

        public OnTickHighlightRegionUpdater(final Animation animArrowVertical,
                        final Animation animArrowHorizontal) {
            super();

            mAnimArrowVertical = animArrowVertical;
            mAnimArrowHorizontal = animArrowHorizontal;
        }

        /**
         * Tab and controller requirements are enforced first on each running tick; then either the
         * highlight is refreshed or, for reward events, the reward counters advance.
         */
        public void onTick(final IServerTrackedTutorialEvent tutorialEvent, final BkActivity activity) {
            boolean isStopped = mIsStopped.get();

            if (!isStopped) {
                // Before checking to see if there is something that we can highlight
                // Do a check to make sure that we are on the right tab/controller for the tutorial.
                if (activity.controller.getCurrentController() instanceof TabController) {
                    checkTutorialRequirements(tutorialEvent,
                                    ((TabController) activity.controller.getCurrentController()));
                }
            }

            // A stopped updater skips both the highlight work and the reward counters, so a reset
            // tick changes nothing on screen.
            if (tutorialEvent.isHighlightEvent() && !isStopped) {
                Rect rectToHighlight = null;

                /*
                 * Special case handling for tricky tutorial events
                 */
                setupViewForSpecialHighlightingCases(tutorialEvent, activity);

                final List<ViewToHighlightDefinition> highlightList = tutorialEvent.getHighlightDefinitionList();
                final ViewToHighlightDefinition mainViewToHighlight = tutorialEvent.getMainHighlightDefinition();
                // The habitat search runs only while no habitat is cached; its result is also
                // handed to the touch listener and reported back to the event.
                if (tutorialEvent.isNearbyHabitatRequired() && mNearbyHabitat == null) {
                    if (mainViewToHighlight.isHighlightAttackingHabitat()) {
                        mNearbyHabitat = findAttackedHabitat(activity);
                    } else {
                        mNearbyHabitat = findNearbyHabitat(activity);
                    }
                    mRegionTouchListener.setPublicHabitat(mNearbyHabitat);
                    tutorialEvent.setNearbyHabitatFound(mNearbyHabitat != null);
                }

                // Only the main definition produces the rect used for the arrow and the touchable
                // view; secondary definitions below only scroll the list or add extra highlights.
                if (mainViewToHighlight.isRowInSection()) {
                    rectToHighlight = highlightRowInSection(activity, tutorialEvent,
                                    mainViewToHighlight);
                } else if (mainViewToHighlight.isView()) {
                    final View viewToHighlight = activity.findViewById(mainViewToHighlight
                                    .getHighlightedViewId());
                    if (viewToHighlight != null) {
                        rectToHighlight = highlightView(viewToHighlight, tutorialEvent);
                    }
                } else if (mainViewToHighlight.isBuilding()) {
                    rectToHighlight = highlightBuilding(activity, mainViewToHighlight);
                } else if (mainViewToHighlight.isHighlightNearbyFreeHabitat()
                                || mainViewToHighlight.isHighlightAttackingHabitat()) {
                    rectToHighlight = highlightHabitat(activity, mNearbyHabitat);
                } else if (mainViewToHighlight.isViewInsideView()) {
                    /*
                     * First is layout, second is sub view
                     */
                    final Pair<Integer, Integer> viewToHighlightPair = mainViewToHighlight.getViewInsideView();

                    final View viewToHighlight = activity.findViewById(viewToHighlightPair.first);
                    if (viewToHighlight != null) {
                        // A second id of -1 highlights the outer layout itself, matching
                        // getViewFromDefinition.
                        if (viewToHighlightPair.second == -1) {
                            rectToHighlight = highlightView(viewToHighlight, tutorialEvent);
                        } else {
                            View outerView = viewToHighlight
                                            .findViewById(viewToHighlightPair.second);
                            if (outerView != null) {
                                rectToHighlight = highlightView(outerView, tutorialEvent);
                            }
                        }
                    }
                }
                // Secondary definitions are either scrolled to or collected as extra highlights.
                if (highlightList.size() > 1) {
                    List<View> viewsList = null;

                    // Every definition in the list, whichever one is the main, is either scrolled
                    // toward in a ListViewController or resolved to a view for the secondary
                    // highlight.
                    for (int i = 0; i < highlightList.size(); i++) {
                        final ViewToHighlightDefinition secondaryViewDefinition = highlightList
                                        .get(i);

                        if (secondaryViewDefinition.isShouldScrollToThisView()) {
                            Controller currentController = activity.getCurrentController();

                            if (currentController != null) {
                                if (currentController instanceof ListViewController) {
                                    Pair<Class, Object> pair = secondaryViewDefinition
                                                    .getHighlightedRowInSection();
                                    ListViewController listViewController = (ListViewController) currentController;
                                    final SectionItem item = getSectionItemFrom(listViewController,
                                                    pair.first, pair.second);

                                    if (item != null) {
                                        int position = listViewController
                                                        .findPositionForItem(item);

                                        View view = listViewController.getViewAtPosition(position);

                                        if (view != null) {
                                            highlightView(view, tutorialEvent, listViewController,
                                                            position);
                                        } else {
                                            scrollListView(listViewController, position);
                                        }
                                    }
                                }
                            }
                        } else {
                            View viewToSecondHighlight = getViewFromDefinition(activity,
                                            secondaryViewDefinition);
                            if (viewToSecondHighlight != null) {
                                if (viewsList == null) {
                                    // Sized for all but one definition; the list stays null when
                                    // no secondary view is found, and that null is passed to the
                                    // root.
                                    int size = highlightList.size() - 1;

                                    viewsList = new ArrayList<View>(size);
                                }

                                viewsList.add(viewToSecondHighlight);
                            }
                        }
                    }
                    // Only set when the event has more than one definition; with one or none the
                    // root keeps its previous secondary views.
                    mLayoutRoot.setSecondaryViewsToHighlight(viewsList);
                }
                if (rectToHighlight != null) {
                    // Then position the arrow
                    if (tutorialEvent.isArrowShown()) {
                        positionArrow(tutorialEvent, rectToHighlight);
                    }

                    // We also now need to position the touchable for
                    // the target build option if it exists.
                    if (tutorialEvent.isHighlightWantToBePressed()) {
                        // The touchable view covers exactly the highlighted rect, which the down
                        // handling relies on when it converts touch coordinates.
                        positionView(rectToHighlight, mViewTouchable);
                        mViewTouchable.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Reward counters advance once per 200 ms tick while the updater runs, which stops
                // when the event changes or the dialog is dismissed.
                if (tutorialEvent.getRewardMap() != null && !isStopped) {
                    // Update the reward counters.
                    int childCount = mRewardContent.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        if (mRewardContent.getChildAt(i) instanceof CaptionView) {
                            CaptionView captionView = (CaptionView) mRewardContent
                                            .getChildAt(i);

                            captionView.updateCounter();
                        }
                    }
                }

            }
        }

        public void reset() {

            // Setting stopped first makes any tick that runs afterwards do nothing until resume()
            // or restartHighlighting clears it.
            mIsStopped.set(true);
            mLayoutRoot.setHighlightingRect(null);
            mRegionTouchListener.setMaskedViewDefinition(null);
            mRegionTouchListener.setPublicHabitat(null);
            mImgArrow.setVisibility(View.GONE);
            mImgArrow.clearAnimation();

            mArrowAnimated = false;
            mLastArrowPosition = null;
            mLastArrowRotation = 0f;
            mBtnNext.clearAnimation();
            mBtnCancel.clearAnimation();
            mViewTouchable.setVisibility(View.GONE);
            mTxtEditable.setVisibility(View.GONE);

            // The registration panel is hidden here; appearWithTutorial and restartHighlighting
            // show it again for registration steps.
            mLayoutRegistration.setVisibility(View.GONE);

            mDialogBox.clearAnimation();
            mLayoutRegistration.clearAnimation();

            mIsRegionFound = false;
            mSectionItem = null;
            mNearbyHabitat = null;
        }

        public void setRegionFound(final boolean regionFound) {
            mIsRegionFound = regionFound;
        }

        public void resume() {
            mIsStopped.set(false);
        }

        /**
         * Only available on the map screen; returns null on any other controller, and the tick
         * retries while the cached habitat is null.
         */
        private PublicHabitat findNearbyHabitat(final BkActivity activity) {
            PublicHabitat result = null;
            Controller currentController = activity.getCurrentController();

            if (currentController != null) {
                if (currentController instanceof MapController) {
                    MapController mapController = (MapController) currentController;

                    result = mapController.findClosestHabitatTo(
                                    activity.context().session.getSelectedHabitat(), true);
                }
            }
            return result;
        }

        private PublicHabitat findAttackedHabitat(final BkActivity activity) {
            PublicHabitat habitat = null;
            Transits transitList = activity.context().session.getSelectedHabitat().getTransits(
                            activity.context());

            // The first transit of either attack type decides: a returning attack points at its
            // source, an outgoing one at its destination; with neither, null is returned.
            for (Transit transit : transitList) {
                if (transit.getType() == Transit.RETURN_ATTACKER) {
                    habitat = transit.getSource();
                    break;
                } else if (transit.getType() == Transit.ATTACKER) {
                    habitat = transit.getDestination();
                    break;
                }
            }

            return habitat;
        }

        /**
         * Resolves the main row to its on-screen view, highlights it when laid out, and otherwise
         * scrolls toward its position; returns null until the row is visible.
         */
        private Rect highlightRowInSection(final BkActivity activity,
                        IServerTrackedTutorialEvent tutorialEvent,
                        ViewToHighlightDefinition mainViewToHighlight) {
            Rect rectToHighlight = null;

            Pair<Class, Object> pair = mainViewToHighlight.getHighlightedRowInSection();

            Controller currentController = activity.getCurrentController();
            if (currentController != null) {
                if (currentController instanceof ListViewController) {

                    ListViewController listViewController = (ListViewController) currentController;

                    // The lookup is skipped only while an item is cached and the region is found,
                    // so a root tap or update() forces a fresh search.
                    if (mSectionItem == null || !mIsRegionFound) {
                        mSectionItem = getSectionItemFrom(listViewController, pair.first,
                                        pair.second);
                    }

                    // Stays -1 when no item matches, so nothing is highlighted or scrolled on this
                    // tick.
                    int position = -1;

                    if (mSectionItem != null) {
                        position = listViewController.findPositionForItem(mSectionItem);

                        // If the cached item is no longer in the list, query it again.
                        if (position < 0) {
                            mSectionItem = getSectionItemFrom(listViewController, pair.first,
                                            pair.second);
                            position = listViewController.findPositionForItem(mSectionItem);
                        }
                    }
                    // A negative position after the second lookup also skips the tick.
                    if (position >= 0) {
                        View viewAtPosition = listViewController.getViewAtPosition(position);

                        if (viewAtPosition != null) {
                            if (mainViewToHighlight.isView()) {
                                viewAtPosition = viewAtPosition
                                                .findViewById(mainViewToHighlight
                                                                .getHighlightedViewId());
                                if (viewAtPosition != null) {
                                    rectToHighlight = highlightView(viewAtPosition, tutorialEvent,
                                                    listViewController, position);
                                }
                            } else {
                                rectToHighlight = highlightView(viewAtPosition, tutorialEvent,
                                                listViewController, position);
                            }
                        } else {
                            // A row that is not laid out has no view yet, so the list is scrolled
                            // toward it and the next tick tries again.
                            scrollListView(listViewController, position);
                        }
                    }
                }
            }
            return rectToHighlight;
        }

        private Rect highlightView(final View viewToHighlight,
                        final IServerTrackedTutorialEvent tutorialEvent) {
            return highlightView(viewToHighlight, tutorialEvent, null, -1);
        }

        private Rect highlightView(final View viewToHighlight,
                        final IServerTrackedTutorialEvent tutorialEvent,
                        final ListViewController listViewController, final int position) {
            mLayoutRoot.setShouldDrawCircle(false);

            // The root computes the rect from the view itself; this rect drives the arrow and the
            // touchable view.
            Rect rectToHighlight = mLayoutRoot.setViewToHighlight(viewToHighlight);

            // The main definition is stored even when a secondary view is highlighted, so a press
            // always targets the main definition.
            mRegionTouchListener.setMaskedViewDefinition(tutorialEvent.getMainHighlightDefinition());

            if (listViewController != null && position >= 0) {
                scrollListView(listViewController, position);
            }

            return rectToHighlight;
        }

        private Rect highlightBuilding(final BkActivity activity,
                        final ViewToHighlightDefinition mainViewToHighlight) {
            String baseIdentifier = mainViewToHighlight.getHighlightedBuilding();

            Controller currentController = activity.getCurrentController();

            Rect rectToHighlight = null;
            if (currentController != null) {
                if (currentController instanceof HabitatAndCanvasController) {
                    HabitatAndCanvasController habitatController = (HabitatAndCanvasController) currentController;

                    // The building is first centred in the part of the habitat view that the
                    // dialog box leaves free, then its bounds are read, so the highlight uses the
                    // centred position.
                    habitatController.centerBuildingInRegion(baseIdentifier,
                                    getVisibleRegionForView(habitatController.getView()));

                    rectToHighlight = habitatController.getBuildingBounds(baseIdentifier);

                    if (rectToHighlight != null) {
                        mLayoutRoot.setShouldDrawCircle(true);

                        mLayoutRoot.setHighlightingRect(rectToHighlight);
                        mRegionTouchListener.setMaskedViewDefinition(mainViewToHighlight);
                        mIsRegionFound = true;
                    }
                }
            }
            return rectToHighlight;
        }

        /**
         * Same pattern as highlightBuilding for a map habitat; on any other controller or without
         * a habitat, the touch listener loses its habitat and the found flag is cleared.
         */
        private Rect highlightHabitat(final BkActivity activity, PublicHabitat closest) {
            Rect rectToHighlight = null;

            Controller currentController = activity.getCurrentController();

            if (currentController instanceof MapController && closest != null) {
                MapController mapController = (MapController) currentController;

                mapController.centerHabitatInRegion(closest,
                                getVisibleRegionForView(mapController.getView()));

                rectToHighlight = mapController.getRectOnScreenForHabitat(closest);

                if (rectToHighlight != null) {
                    mLayoutRoot.setShouldDrawCircle(true);
                    mLayoutRoot.setHighlightingRect(rectToHighlight);
                    mRegionTouchListener.setPublicHabitat(closest);

                    mIsRegionFound = true;
                }
            } else {
                mRegionTouchListener.setPublicHabitat(null);
                mIsRegionFound = false;
            }
            return rectToHighlight;
        }

        /**
         * Returns the part of the view above or below the dialog box, whichever is taller, in the
         * view's own coordinates, with its left at 0 and its right at the view's width.
         */
        private Rect getVisibleRegionForView(final View currentView) {

            int[] viewCoords = new int[2];
            currentView.getLocationOnScreen(viewCoords);

            int startTop = viewCoords[1];
            int endRight = currentView.getWidth();
            int endBottom = startTop + currentView.getHeight();
            int startLeft = 0;

            int[] dialogCoords = new int[2];
            mDialogBox.getLocationOnScreen(dialogCoords);

            int dialogTop = dialogCoords[1];

            int dialogBottom = dialogTop + mDialogBox.getHeight();

            // For a view at screen y 100 with height 900 and a box from 700 to 1000, diffTop is
            // 600 and diffBottom 0, so endBottom becomes 700 and the result is 0, 0 to width, 600.
            int diffTop = dialogTop - startTop;
            int diffBottom = endBottom - dialogBottom;

            // Keep the larger part of the view that the dialog box does not cover.
            if (diffTop > diffBottom) {
                endBottom = Math.min(endBottom, dialogTop);
            } else {
                startTop = Math.max(startTop, dialogBottom);
            }

            return new Rect(startLeft, startTop - viewCoords[1], endRight, endBottom
                            - viewCoords[1]);
        }

        /**
         * Marks the region found once the row sits fully inside the free area; otherwise moves the
         * list one step per tick toward it.
         */
        private void scrollListView(final ListViewController listViewController, final int position) {
            Rect visibleRegion = getVisibleRegionForView(listViewController.getView());

            Rect visibleRectOnScreenForPosition = listViewController
                            .getVisibleRectOnScreenForPosition(position);

            // A zero-height rect means the row is not on screen at all, so it never counts as
            // found.
            if (visibleRectOnScreenForPosition.height() != 0
                            && visibleRegion.contains(visibleRectOnScreenForPosition)) {
                mIsRegionFound = true;
            } else {
                if (visibleRegion.top == 0) {
                    // A row off screen jumps straight to its position; a row cut off at the bottom
                    // requests the position after the last visible one; any other partly visible
                    // row requests the one before the first visible.
                    if (visibleRectOnScreenForPosition.height() == 0) {
                        listViewController.scrollListToPosition(position);
                    } else if (visibleRectOnScreenForPosition.bottom > visibleRegion.bottom) {
                        listViewController
                                        .scrollListToPosition(listViewController
                                                        .getLastVisiblePosition() + 1);
                    } else {
                        listViewController
                                        .scrollListToPosition(listViewController
                                                        .getFirstVisiblePosition() - 1);
                    }
                } else {
                    if (visibleRectOnScreenForPosition.height() == 0) {
                        listViewController.scrollListToPosition(position);
                    } else if (visibleRectOnScreenForPosition.bottom > visibleRegion.bottom) {
                        listViewController
                                        .scrollListToPosition(listViewController
                                                        .getLastVisiblePosition() + 1);
                    } else {
                        listViewController
                                        .scrollListToPosition(listViewController
                                                        .getFirstVisiblePosition() - 1);
                    }
                }
            }
        }

        /**
         * Points the arrow at the highlighted rect from its free side and restarts the arrow
         * animation only when its rotation, place or orientation changes, so an unchanged arrow
         * keeps animating across ticks.
         */
        private void positionArrow(final IServerTrackedTutorialEvent tutorialEvent,
                        final Rect rectToHighlight) {
            int containerHeight = mLayoutRoot.getHeight();
            int containerWidth = mLayoutRoot.getWidth();

            int arrowHeight = mImgArrow.getDrawable().getIntrinsicHeight();
            int arrowWidth = mImgArrow.getDrawable().getIntrinsicWidth();

            int xPosition, yPosition;

            // The arrow is horizontal when the dialog sits in the same half as the highlighted rect.
            boolean isRectInBottomHalf = (rectToHighlight.top + rectToHighlight.bottom) > containerHeight;

            // Any location other than TOP and BOTTOM, such as CENTER, always yields a vertical
            // arrow.
            boolean isVertical = !((tutorialEvent.getPreferredDialogLocation() == Gravity.TOP && !isRectInBottomHalf) || (tutorialEvent
                            .getPreferredDialogLocation() == Gravity.BOTTOM && isRectInBottomHalf));

            // Set the layout based on these:
            float rotation = 0f;

            // Horizontal arrows sit beside the rect, vertically centred: right of it when the
            // rect's centre is in the left half, and left of it, turned by -180 degrees, in the
            // right half.
            if (!isVertical) {
                boolean isRectInRightHalf = (rectToHighlight.left + rectToHighlight.right) > containerWidth;

                if (isRectInRightHalf) {
                    rotation = -180f;
                }
                if (isRectInRightHalf) {
                    xPosition = rectToHighlight.left - arrowWidth;
                } else {
                    xPosition = rectToHighlight.right;
                }
                // For example, a rect from top 300 to bottom 400 and an arrow 40 high gives (700 -
                // 40) / 2 = 330.
                yPosition = ((rectToHighlight.top + rectToHighlight.bottom) - arrowHeight) / 2;
            } else {
                if (isRectInBottomHalf) {
                    rotation = -90f;
                } else {
                    rotation = 90f;
                }
                // Vertical arrows are centred horizontally on the rect: above it, turned -90
                // degrees, when the rect's centre is in the bottom half; below it, turned 90
                // degrees, otherwise.
                xPosition = ((rectToHighlight.left + rectToHighlight.right) - arrowWidth) / 2;

                if (isRectInBottomHalf) {
                    yPosition = rectToHighlight.top - arrowHeight;
                } else {
                    yPosition = rectToHighlight.bottom;
                }
            }
            // The comparison uses the last stored values; after reset() the position is null and
            // the animated flag false, so the next highlight always places the arrow again.
            if (rotation != mLastArrowRotation || mLastArrowPosition == null
                            || xPosition != mLastArrowPosition.x || yPosition != mLastArrowPosition.y
                            || isVertical != mIsArrowVertical || !mArrowAnimated) {
                mLastArrowRotation = rotation;
                if (mLastArrowPosition == null) {
                    mLastArrowPosition = new Point(xPosition, yPosition);
                } else {
                    mLastArrowPosition.x = xPosition;
                    mLastArrowPosition.y = yPosition;
                }
                mIsArrowVertical = isVertical;

                if (mArrowAnimated) {
                    mImgArrow.clearAnimation();
                    mArrowAnimated = false;
                }
                if (mIsArrowVertical) {
                    mImgArrow.startAnimation(mAnimArrowVertical);
                } else {
                    mImgArrow.startAnimation(mAnimArrowHorizontal);
                }

                mArrowAnimated = true;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(xPosition, yPosition, 0, 0);
                layoutParams.gravity = Gravity.TOP;

                mImgArrow.setLayoutParams(layoutParams);
                mImgArrow.setVisibility(View.VISIBLE);

                Matrix mArrowRotationMatrix = new Matrix();

                mImgArrow.setScaleType(ImageView.ScaleType.MATRIX);
                // The rotation is about the drawable's centre, using its intrinsic size, so the
                // arrow turns in place inside its wrap-content bounds.
                mArrowRotationMatrix.postRotate(rotation, arrowWidth / 2, arrowHeight / 2);
                mImgArrow.setImageMatrix(mArrowRotationMatrix);
            }
        }

        /**
         * Places the view at the rect's left and top with the rect's size; the down handling
         * reverses this by adding the same margins.
         */
        private void positionView(final Rect rectToPress, final View view) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            rectToPress.width(),
                            rectToPress.height());
            layoutParams.setMargins(rectToPress.left, rectToPress.top, 0, 0);
            layoutParams.gravity = Gravity.TOP;

            view.setLayoutParams(layoutParams);
        }

        private void setupViewForSpecialHighlightingCases(final IServerTrackedTutorialEvent tutorialEvent,
                        final BkActivity activity) {
            // Mission-start events turn off the saved mission selection mode on every tick until
            // the region is found, so the mission rows show their buttons for the non-selecting
            // state.
            if (!mIsRegionFound
                            && tutorialEvent.getEvent().getName().toLowerCase(Locale.US)
                                            .endsWith("missionstart")) {
                // The mission buttons depend on whether or not we are selecting a mission,
                // so leave the selection mode first.
                boolean isSelectingMission = false;

                activity.context().accountManager
                                .saveMissionSelectionModeForHabitat(isSelectingMission);
            } else if (tutorialEvent.getEvent().getName().toLowerCase(Locale.US)
                            .endsWith("attackstart")) {
                // Attack-start events with a row target whose key equals 2 hide the right-hand
                // items of that row's cell until the region is found.
                ViewToHighlightDefinition viewToHighlightDef = tutorialEvent
                                .getMainHighlightDefinition();

                if (viewToHighlightDef != null && viewToHighlightDef.isRowInSection()
                                && !mIsRegionFound) {
                    Pair<Class, Object> pair = viewToHighlightDef.getHighlightedRowInSection();

                    if (pair.second != null
                                    && pair.second.equals(2)) {
                        // Get the current view at that position
                        View targetView = getViewFromDefinition(activity, viewToHighlightDef);

                        if (targetView != null && targetView instanceof SectionCellView) {
                            SectionCellView targetSectionCellView = (SectionCellView) targetView;
                            targetSectionCellView.hideAllRightItems();
                        }

                    }
                }
            }
        }

        /**
         * Switches to the required tab at once; only when the tab matches does it bring the tab's
         * navigation stack to the required controller, or give the current one the required
         * arguments.
         */
        private void checkTutorialRequirements(final IServerTrackedTutorialEvent tutorialEvent,
                        final TabController currentController) {
            int tabId = tutorialEvent.getRequiredTabId();

            if (tabId > -1 && currentController.getCurrentTabId() != tabId) {
                currentController.showTab(tabId, null);
            } else if (tutorialEvent.getRequiredController() != null) {
                final NavigationController navigationController = currentController
                                .getCurrentTabContent();
                Controller targetController = navigationController.getCurrentController();

                // Classes are compared exactly, so a subclass of the required controller still
                // triggers a switch.
                if (targetController != null
                                && targetController.getClass() != tutorialEvent
                                                .getRequiredController()) {
                    if (mHandler != null) {
                        // Switch to the required controller after a short delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed switch runs only if the same event is still current
                                // after 700 ms.
                                if (tutorialEvent.equals(mTutorialEvent)) {
                                    if (navigationController.isControllerOnStack(tutorialEvent
                                                    .getRequiredController())) {
                                        navigationController.popUntilControllerFound(tutorialEvent
                                                        .getRequiredController());
                                    } else {
                                        navigationController.openController(tutorialEvent
                                                        .getRequiredController(), tutorialEvent
                                                        .getRequiredBundleForController());
                                    }
                                }
                            }
                        }, 700);
                    }
                } else if (targetController != null) {
                    // The bundles are compared by reference, so even an equal but separate bundle
                    // is set on the controller again.
                    if (tutorialEvent.getRequiredBundleForController() != targetController
                                    .getArguments()) {
                        targetController.setArguments(tutorialEvent.getRequiredBundleForController());
                    }
                }
            }
        }
    }

    /**
     * Positive actions come from the next and registration buttons and from a delivered press on
     * the highlight; negative ones come from the close and cancel buttons.
     */
    public interface ITutorialActionCallback {
        void onPositiveAction(final IServerTrackedTutorialEvent trackableEvent, BkActivity activity);

        void onNegativeAction(final IServerTrackedTutorialEvent trackableEvent, BkActivity activity);
    }

    /**
     * Passed to the email controller and the Facebook connection; when registration finishes, it
     * rechecks the login over the network and closes the modal controller.
     */
    private class AfterRegistrationCallback implements ILoginWorldsLoader {

        @Override
        public void reloadLoginWorldList() {
            NetworkTask loginTask = new NetworkTask() {

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    final Session session = mActivity.context().session;

                    // Runs in the network task, so the recheck happens off the call that triggered
                    // the reload.
                    session.requestRecheckLogin();
                }

            };
            mActivity.runNetworkTask(loginTask);

            // Closes the modal email controller if one is open; the dialog itself stays because it
            // is not cancelable.
            onBackPressed();
        }
    }
}
