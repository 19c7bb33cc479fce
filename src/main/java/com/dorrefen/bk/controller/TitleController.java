/*
 * Wraps the view from onCreateView in a title bar and keeps the bar's title, resource row and
 * buttons in step with the controller currently shown. onStart, update and the overridden
 * navigation calls (open, close, setRoot, showRoot) all end by calling updateTitlebar. That method
 * shows either the selected habitat's name with its resource amounts, or the current child's own
 * title. While the habitat view is active, a horizontal fling on the title or the resource row
 * moves to the neighbouring habitat in sorted id order, wrapping at both ends, and a tap opens a
 * habitat selection modal. A habitat change plays a slide-out animation, then notifies observers
 * and plays a slide-in.
 */
package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.resources.GameResourceList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.castle.controller.HabitatSelectionController;
import com.dorrefen.bk.util.ArrayUtils;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;

/**
 * This class holds other controllers.
 */
public class TitleController extends NavigationController {

    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;
    private ImageButton mBtnRightSecond;
    private TextView mLblTitle;
    private ViewGroup mLblResources;
    private LinearLayout mLayerTitle;
    private GestureDetector mFlingDetector;
    private View.OnTouchListener mTouchListener;
    private View.OnClickListener mShowHabitatSelection;


    /**
     * {@inheritDoc}.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false and passed to setView. The view from onCreateView then
        // goes into the content container. onViewCreated runs only after both exist, so its
        // lookups below find the bar widgets.
        final View view = inflater.inflate(R.layout.controller_titlebar, parent, false);
        setView(view);
        ViewGroup mContent = (ViewGroup) view.findViewById(R.id.content);
        mContent.addView(onCreateView(inflater, null));
        onViewCreated();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // updateTitlebar uses these fields without null checks, so it must not run before this
        // lookup has happened.
        mBtnLeft = (ImageButton) findViewById(R.id.button_left);
        mBtnRight = (ImageButton) findViewById(R.id.button_right);
        mBtnRightSecond = (ImageButton) findViewById(R.id.button_right_second);
        mLblTitle = (TextView) findViewById(R.id.title);
        mLblResources = (ViewGroup) findViewById(R.id.title_resources);
        mLayerTitle = (LinearLayout) findViewById(R.id.title_layer);

        mFlingDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            // Minimum swipe distance, as a percentage of screen width, that a fling needs before
            // it changes habitat. It applies in either direction.
            private static final float FLING_SENSIBILITY = 10;

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // dx is end x minus start x, so a negative value is a swipe to the left, which
                // selects the next habitat. The fling velocities are not used.
                int dx = (int) (e2.getX() - e1.getX());
                int[] habitateIds = session().player.getPrivateHabitats().getSortedListOfIds();

                DisplayMetrics dm = new DisplayMetrics();
                TitleController.this.activity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWith = dm.widthPixels;

                // calculate how much we swiped, in percent of the screen width
                float percent = (float) dx / screenWith * 100;

                // Needs at least two habitats and a swipe past 10% of the width either way. For
                // example, on a 1080 px wide screen, dx = -200 gives about -18.5%, so the next
                // habitat is chosen.
                if (habitateIds.length > 1 && (percent > FLING_SENSIBILITY || percent < -FLING_SENSIBILITY)) {
                    int currHabitatIndex = ArrayUtils.indexOf(habitateIds, session().getSelectedHabitat().getId());
                    boolean next = dx < 0 ? true : false;

                    // The index wraps around. With three ids, going back from index 0 gives 2, and
                    // going forward from index 2 gives 0.
                    if (!next) {
                        --currHabitatIndex;
                        if (currHabitatIndex < 0)
                            currHabitatIndex = habitateIds.length - 1;
                    } else {
                        ++currHabitatIndex;
                        if (currHabitatIndex > habitateIds.length - 1)
                            currHabitatIndex = 0;
                    }

                    // The slide-out starts before the selection changes, but observers are
                    // notified only when the slide-out ends. The views therefore refresh between
                    // the two halves of the animation.
                    TitleController.this.startAnimationSlideOut(next);

                    session().setSelectedHabitat(habitateIds[currHabitatIndex]);
                }

                // Returns true even when the fling was ignored, so every fling counts as consumed.
                return true;
            }

        });

        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hands the detector's result back, so events the detector does not consume are
                // not marked as handled here.
                return mFlingDetector.onTouchEvent(event);
            }
        };

        mShowHabitatSelection = new View.OnClickListener() {

            public void onClick(View v) {
                Bundle b = new Bundle();
                // Opens the habitat selection as a modal with an empty bundle.
                showModalController(HabitatSelectionController.class, b);
            }
        };

    }

    /**
     * When next is true, the layer slides out one way and, through startAnimationSlideIn(true),
     * comes back in from the right. When it is false, the whole sequence is mirrored.
     */
    public void startAnimationSlideOut(final boolean next) {
        final Animation animation;
        if (next) {
            animation = AnimationUtils.loadAnimation(context(), R.anim.slide_habitat_out_left);
        } else {
            animation = AnimationUtils.loadAnimation(context(), R.anim.slide_habitat_out_right);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chained to the end of the slide-out so that the slide-in cannot overlap it. The
                // PLAYER and MAP observers refresh between the two animations.
                startAnimationSlideIn(next);
                session().notifyObservers(OBSERVER_TYPE.PLAYER, OBSERVER_TYPE.MAP);
            }
        });
        mLayerTitle.startAnimation(animation);
    }

    public void startAnimationSlideIn(boolean fromRight) {
        Animation animation;
        if (fromRight) {
            animation = AnimationUtils.loadAnimation(context(), R.anim.slide_habitat_in_right);
        } else {
            animation = AnimationUtils.loadAnimation(context(), R.anim.slide_habitat_in_left);
        }
        mLayerTitle.startAnimation(animation);
    }

    /**
     * Children of the resource row are read in pairs, icon then amount, so children 2k and 2k+1
     * show resource k. The loop advances i once in the body and once in its header. For example,
     * children 4 and 5 show resource 2.
     */
    private void setupResources() {
        GameModel model = session().model;
        if (model != null && model.resources != null) {
            GameResourceList resources = model.resources;
            for (int i = 0; i < mLblResources.getChildCount(); ++i) {
                GameResource curResource = resources.get(i / 2);
                ImageView icon = (ImageView) mLblResources.getChildAt(i);
                icon.setImageResource(curResource.iconId);
                ++i;
                TextView amount = (TextView) mLblResources.getChildAt(i);
                // With global silver on, the resource whose primary key is 6 shows the player's
                // conquest points in white instead of an amount from the habitat.
                if (isGlobalSilver() && curResource.primaryKey == 6) {
                    amount.setText(String.valueOf(session().player.getConquestPoints()));
                    amount.setTextColor(context().getResources().getColor(R.color.text_white));
                } else {
                    // Every other resource shows the selected habitat's amount, coloured by its
                    // level: red for FULL, orange for WARNING and white otherwise.
                    Resource resource = session().getSelectedHabitat().getResources().get(curResource.primaryKey);
                    amount.setText(String.valueOf(resource.amount(session())));
                    int color;

                    switch (resource.level(session())) {
                    case FULL:
                        color = context().getResources().getColor(R.color.red);
                        break;
                    case WARNING:
                        color = context().getResources().getColor(R.color.orange);
                        break;
                    default:
                        color = context().getResources().getColor(R.color.text_white);
                        break;
                    }
                    amount.setTextColor(color);
                }
            }
        } else {
            // Model or resources in model are null: report it as a new server version
            NSDictionary dictionary = new NSDictionary();
            // Without a model or resource list the row cannot be filled. A client command with
            // action 5 is built and passed to the activity's error consumer, and then the
            // condition is logged.
            dictionary.put("message", "New server version");
            dictionary.put("action", 5L);
            ClientCommand clientCommand = ClientCommand.instantiateFromNSObject(dictionary);
            NetworkClientCommand networkClientCommand = new NetworkClientCommand(clientCommand);
            activity().getThrowableConsumer().onConsumeError(networkClientCommand, activity());

            Throwable throwable = new Throwable((model == null ? "Model " : "Resources ") + " are null");
            BkLog.e(TitleController.class.getName(), model == null ? "Model " : "Resources ", throwable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bar is refreshed after the parent start has run.
        updateTitlebar();
    }

    @Override
    public void update() {
        updateTitlebar();
    }

    /**
     * Opens the given controller and updates the titlebar.
     */
    @Override
    public void openController(Class<? extends Controller> controllerClass, Bundle bundleToPass) {
        // super runs first, so getCurrentController already returns the newly shown child when the
        // bar refreshes. The other navigation overrides follow the same order.
        super.openController(controllerClass, bundleToPass);
        updateTitlebar();
    }

    @Override
    public void closeController() {
        super.closeController();
        updateTitlebar();
    }

    /**
     * Sets the given controller as root and updates the titlebar.
     */
    @Override
    public void setRoot(Class<? extends Controller> controllerClass, Bundle bundleToPass) {
        super.setRoot(controllerClass, bundleToPass);
        updateTitlebar();
    }

    @Override
    public void showRoot() {
        super.showRoot();
        updateTitlebar();
    }

    private void setupTitleButtons() {
        // The current child decides what each of the three buttons shows and does. This runs on
        // every refresh, so the buttons follow whichever child is visible.
        getCurrentController().attachLeftButton(mBtnLeft);
        getCurrentController().attachRightButton(mBtnRight);
        getCurrentController().attachSecondaryRightButton(mBtnRightSecond);
    }

    public void updateTitlebar() {
        // All listeners are cleared first, so tap and swipe habitat switching are active only
        // while the current child shows the active habitat.
        mLblTitle.setOnClickListener(null);
        mLblResources.setOnClickListener(null);
        mLblTitle.setOnTouchListener(null);
        mLblResources.setOnTouchListener(null);
        // With no current controller the listeners stay cleared, and the title, resources and
        // buttons are left unchanged.
        if (getCurrentController() != null) {
            if (getCurrentController().isShowActiveHabitat()) {
                Session session = session();
                Habitat habitat = null;
                if (session != null) {
                    habitat = session.getSelectedHabitat();
                }

                // A missing session or habitat is only logged. The title keeps its previous text
                // and the resource row is still set up.
                if (session == null || habitat == null) {
                    String message = "Selected habitat is null";
                    if (session == null) {
                        message = "Session is null";
                    }
                    Throwable throwable = new Throwable(message);
                    BkLog.e(TitleController.class.getName(), message, throwable);

                } else {
                    setTitleText(habitat.getName());
                }

                setupResources();
                mLblResources.setVisibility(View.VISIBLE);

                // The same click and touch listeners go on both the title and the resource row, so
                // either one opens the selection or accepts a swipe.
                mLblTitle.setOnClickListener(mShowHabitatSelection);
                mLblResources.setOnClickListener(mShowHabitatSelection);
                mLblTitle.setOnTouchListener(mTouchListener);
                mLblResources.setOnTouchListener(mTouchListener);
            } else {
                setTitleText(getCurrentController().getTitle());
                // The resource row is hidden, not just emptied, for children that do not show a
                // habitat.
                mLblResources.setVisibility(View.GONE);
            }
            setupTitleButtons();
        }
    }

    private void setTitleText(CharSequence title) {
        // The title passes through the context's text parser before it is displayed, both for
        // habitat names and for child titles.
        mLblTitle.setText(context().getTextParser().parseText(title));
    }
}
