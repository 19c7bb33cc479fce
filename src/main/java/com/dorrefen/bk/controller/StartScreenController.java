/*
 * Drives the game's start screen: it builds the login buttons and version label, loads the world
 * list from the server, and sends the player on to login or account setup. onStart calls
 * loadWorlds, whose callback stores the worlds and then either asks first-time questions or runs a
 * pending auto-login. onLogin picks one of four routes from the selected world's state, and login
 * opens a network session. After the session connects, push registration may run before
 * TabController opens; in that case onSuccess or onFailure opens it using the bundle kept in
 * mTempLoginBundle. The dialogs all share mDialog, so onStop can dismiss whichever one is showing.
 */
package com.dorrefen.bk.controller;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.SupportAppConfig;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.net.BkServerWorldsResponse;
import com.dorrefen.bk.store.notification.IPushNotificationResponse;
import com.dorrefen.bk.store.notification.PushNotificationData;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.controller.SettingsController;
import com.dorrefen.bk.ui.general.controller.WorldSelectionController;
import com.dorrefen.bk.ui.login.controller.CreateAccountController;
import com.dorrefen.bk.ui.login.controller.LoginManualController;
import com.dorrefen.bk.ui.login.controller.LoginOptionController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.Flags;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartScreenController extends Controller implements Serializable, IPushNotificationResponse, ILoginWorldsLoader {

	/**
	 * Preference key that records whether the first-start question is still due. A missing key
	 * reads as true.
	 */
	public static final String PREF_FIRST_START = "FIRST_START";

	private ImageButton mBtnDorrefenSupport;
	private View mViewLogo;
	private View mViewHand;
	private View mViewCircle;
	private SectionCellView mBtnSelectWorld;
	private SectionCellView mBtnAccount;
	/**
	 * Login request waiting for a usable world. It is kept until autoLogin finds the world and
	 * starts the login, so a call made while worlds are loading is not lost.
	 */
	private Bundle mAutoLoginBundle;
	/**
	 * Bundle from the last login call. The push callbacks pass it to TabController because they
	 * run after login has returned.
	 */
	private Bundle mTempLoginBundle;
	/**
	 * Holds the most recently built dialog, whichever flow created it, so that onStop and
	 * onDestroy can reach it.
	 */
	private IBkDialog mDialog;
	private SectionCellView mBtnFacebookConnect;
	/**
	 * Guards against overlapping world requests. It is set before the request and handed to
	 * requestWorlds. This class never sets it back to false itself.
	 */
	private final AtomicBoolean mIsLoadingWorlds = new AtomicBoolean(false);

	/**
	 * Leaves start and repeat empty, so each hint animation step only has to say which animation
	 * follows when it ends.
	 */
	private abstract class StartScreenAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(final Animation animation) {
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}
	}

	/**
	 * Creates and returns a visualisation of this <code>Controller</code>.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {

		// Inflated without attaching to the container; the caller decides where the returned view
		// goes.
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.controller_startscreen, container, false);

		final ImageView ageLogo = (ImageView) view.findViewById(R.id.age_logo);
		// The age logo is only forced visible here. When the resource flag is false, the layout's
		// own visibility stays in effect.
		if (context().getResources().getBoolean(R.bool.show_age_logo)) {
			ageLogo.setVisibility(View.VISIBLE);
		}

		// setup button views
		final LinearLayout buttonLayer = (LinearLayout) view.findViewById(R.id.button_layer);

		final int padding = context().getResources().getDimensionPixelOffset(R.dimen.login_button_padding);
		final int margin = context().getResources().getDimensionPixelOffset(R.dimen.ui_border);
		// One LayoutParams object is shared by the world and account buttons, which gives both the
		// same height and vertical margins.
		final LinearLayout.LayoutParams lpLoginButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				context().getResources().getDimensionPixelSize(R.dimen.login_button_height));

		lpLoginButton.setMargins(0, margin, 0, margin);

		final LinearLayout.LayoutParams lpFacebookButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				context().getResources().getDimensionPixelSize(
						R.dimen.facebook_login_button_height));

		lpFacebookButton.setMargins(0, margin, 0, margin);

		// A single listener serves all three buttons and tells them apart by comparing the event's
		// view. It returns true only when one of them had its item area clicked.
		final DefaultSectionListener listener = new DefaultSectionListener(context()) {
			@Override
			public boolean onActionPerformed(final SectionEvent pEvent) {
				boolean clicked = false;
				if (((SectionCellView) pEvent.getView()).isItemViewClicked(pEvent)) {
					if (pEvent.getView().equals(mBtnFacebookConnect)) {
						StartScreenController.this.context().accountManager.connectToFacebook(StartScreenController.this.activity(), StartScreenController.this);
						clicked = true;
					} else if (pEvent.getView().equals(mBtnAccount)) {
						LoginOptionController.openController(StartScreenController.this.activity(), StartScreenController.this);
						clicked = true;
					} else if (pEvent.getView().equals(mBtnSelectWorld)) {
						// With no selected world, the not-available dialog is shown and the world
						// selection screen is still opened right after it.
						if (StartScreenController.this.context().worlds.getSelected() == null) {
							onWorldNotAvailable();
						}
						WorldSelectionController.openController(StartScreenController.this);
						clicked = true;
					}
				}
				return clicked;
			}
		};
		mBtnFacebookConnect = new SectionCellView(activity());
		mBtnFacebookConnect.setSectionListener(listener);
		mBtnFacebookConnect.setPadding(padding, padding, padding, padding);
		mBtnFacebookConnect.setButtonMode(true);
		mBtnFacebookConnect.setLayoutParams(lpFacebookButton);
		mBtnFacebookConnect.setPrimaryTextColorRes(R.color.white);
		mBtnFacebookConnect.setPrimaryText(this.getString(R.string.connect_with_facebook));
		mBtnFacebookConnect.setBackgroundResource(R.drawable.facebook_button);
		mBtnFacebookConnect.setVisibility(View.GONE);
		buttonLayer.addView(mBtnFacebookConnect);
		// The button starts out GONE and is then shown only if the account manager enables social
		// login. updateWorldSelector later also hides it for accounts that already use it.
		if (context().accountManager.isFacebookLoginEnabled()) {
			mBtnFacebookConnect.setVisibility(View.VISIBLE);
		} else {
			mBtnFacebookConnect.setVisibility(View.GONE);
		}

		mBtnSelectWorld = new SectionCellView(activity());
		mBtnSelectWorld.setSectionListener(listener);
		mBtnSelectWorld.setPadding(padding, padding, padding, padding);
		mBtnSelectWorld.setButtonMode(true);
		mBtnSelectWorld.setBackgroundResource(R.drawable.login_button);
		mBtnSelectWorld.setLayoutParams(lpLoginButton);
		mBtnSelectWorld.setPrimaryTextColorRes(R.color.text_login_button);
		buttonLayer.addView(mBtnSelectWorld);

		mBtnAccount = new SectionCellView(activity());
		mBtnAccount.setSectionListener(listener);
		mBtnAccount.setPadding(padding, padding, padding, padding);
		mBtnAccount.setLayoutParams(lpLoginButton);
		mBtnAccount.setButtonMode(true);
		mBtnAccount.setBackgroundResource(R.drawable.login_button);
		mBtnAccount.setPrimaryTextColorRes(R.color.text_login_button);
		mBtnAccount.setPrimaryText(context().getString(R.string.login_data));
		// Placeholder text until updateWorldSelector replaces it with a label that depends on the
		// account type.
		mBtnAccount.setSecondaryText("Login ID <" + context().accountManager.getLoginId() + ">");

		buttonLayer.addView(mBtnAccount);

		// setup background click view
		final View background = view.findViewById(R.id.background);
		// A tap anywhere on the background starts a login with an empty bundle, which means no
		// auto-login data.
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onLogin(new Bundle());
			}
		});

		// set version label
		final TextView version = (TextView) view.findViewById(R.id.version);
		try {
			final String versionName = context().getPackageManager()
					.getPackageInfo(context().getPackageName(), 0).versionName;
			final String storeName = context().getString(R.string.store_name);
			String buildNumber = "";
			String buildInteger = "";
			// A build suffix is added only when the support app is installed, so ordinary installs
			// show just the version name and store name.
			if (context().isSupportAppInstalled()) {
				buildNumber += "-";
				buildInteger = String
						.valueOf(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode);

				// Example: a version name containing "RC" with versionCode 40 shows "-41" followed
				// by a marker symbol. A name without "RC" shows "-40".
				if (versionName.contains("RC")) {
					buildInteger = String.valueOf(Integer.valueOf(buildInteger) + 1);
					buildInteger += "\u25B2";
				}
				buildNumber += buildInteger;
			}
			version.setText(versionName + " " + storeName + buildNumber + "");
		} catch (final PackageManager.NameNotFoundException e) {
			BkLog.e(StartScreenController.class.getName(), "could not set version to login screen version label",
					e);
		}

		return view;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		// These views come from the layout. They are looked up here and not in onCreateView so the
		// lookups run through the controller's own view.
		mViewLogo = findViewById(R.id.logo);
		mBtnDorrefenSupport = ((ImageButton) findViewById(R.id.xy_button));
		mViewHand = findViewById(R.id.hand);
		mViewCircle = findViewById(R.id.circle);
		// Registered here and removed in onDestroy, so the world selector follows changes to the
		// world list while the view exists.
		context().worlds.addObserver(mWorldsObserver);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Reports the main menu as an ad interstitial point once per controller creation.
		context().getAdvertisingManagers().onEnteredInterstitialPointWithName("Main menu");
	}

	@Override
	public void onStart() {
		super.onStart();

		// reset server memory state if login screen is displayed and the support app is installed
		if (context().isSupportAppInstalled() && context().isResetMemoryStateOnStart()) {
			// -1 is the value written when the support app asks for the memory state to be reset
			// on each start.
			context().setMemoryState(-1);
		}

		final Animation logo = AnimationUtils.loadAnimation(context(), R.anim.logo);
		mViewLogo.startAnimation(logo);
		// The support button is only wired up when the support app exists. It opens that app's
		// settings activity and passes this app's package name as the "package" extra.
		if (context().isSupportAppInstalled()) {
			mBtnDorrefenSupport.setVisibility(View.VISIBLE);
			mBtnDorrefenSupport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					final Intent intent = new Intent();
					intent.putExtra("package", context().getPackageName());
					intent.setComponent(new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
					activity().startActivity(intent);
				}
			});
		}

		// Worlds are requested on every start. The atomic flag stops a second request while one is
		// still running.
		loadWorlds();
	}

	@Override
	public void onStop() {
		// The logo animation is cleared, and any open dialog is dismissed, so nothing keeps
		// running or showing over the stopped screen.
		mViewLogo.clearAnimation();

		if (mDialog != null) {
			mDialog.dismiss();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregisters first so no update can reach the view references cleared just below.
		context().worlds.removeObserver(mWorldsObserver);
		mViewLogo = null;
		mBtnDorrefenSupport = null;
		mViewHand = null;
		mViewCircle = null;
		mBtnSelectWorld = null;
		mBtnAccount = null;
		mAutoLoginBundle = null;
		mTempLoginBundle = null;
		mDialog = null;
		mBtnFacebookConnect = null;
		super.onDestroy();
	}

	/**
	 * Observer callbacks may arrive off the UI thread. Posting to the view moves
	 * updateWorldSelector onto it, and the update is skipped when no view exists.
	 */
	private final Observable.Observer mWorldsObserver = new Observable.Observer() {
		@Override
		public void update(final Controller.OBSERVER_TYPE... type) {
			if (StartScreenController.this.getView() != null) {
				StartScreenController.this.getView().post(new Runnable() {
					@Override
					public void run() {
						updateWorldSelector();
					}
				});
			}
		}
	};

	/**
	 * Refreshes the world button, the hint animation, the account label and the social login
	 * button from the current worlds and account state. It does nothing when the view is gone.
	 */
	public void updateWorldSelector() {
		if (getView() != null) {
			// With no selected world, the button keeps its previous text and icon.
			if (context().worlds.getSelected() != null) {
				mBtnSelectWorld.setPrimaryText(context().worlds.getSelected().name);
				mBtnSelectWorld.setLeftIcon(Flags.get(context().worlds.getSelected().country));
			}

			setupNoAccount();

			// The label prefix follows the account type: email, social, or the plain login id for
			// any other type.
			if (AccountManager.Type.EMAIL.equals(context().accountManager.getAccountType())) {
				mBtnAccount.setSecondaryText(context().getString(R.string.email) + " <" + context().accountManager.getLoginId() + ">");
			} else if (AccountManager.Type.FACEBOOK.equals(context().accountManager.getAccountType())) {
				mBtnAccount.setSecondaryText(context().getString(R.string.facebook) + " <" + context().accountManager.getLoginId() + ">");
			} else
				mBtnAccount.setSecondaryText(context().getString(R.string.login_id) + " <" + context().accountManager.getLoginId() + ">");

			// The social connect button is shown only when that login is enabled and the current
			// account is not already of that type.
			if (context().accountManager.isFacebookLoginEnabled()
					&& !AccountManager.Type.FACEBOOK.equals(context().accountManager.getAccountType())) {
				mBtnFacebookConnect.setVisibility(View.VISIBLE);
			} else {
				mBtnFacebookConnect.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up animations for hands and selection wheels.
	 */
	private void setupNoAccount() {

		// hide hand and circle when worlds are connected, otherwise loop the hint animation
		final Animation handTranslate = AnimationUtils.loadAnimation(context(), R.anim.hand_translate);
		final Animation handAlphaOff = AnimationUtils.loadAnimation(context(), R.anim.hand_alpha_off);
		final Animation handScale = AnimationUtils.loadAnimation(context(), R.anim.hand_scale);
		final Animation circleScale = AnimationUtils.loadAnimation(context(), R.anim.login_circle);
		// Any connected world means the player needs no hint. Listeners are cleared and both views
		// are hidden.
		if (context().worlds.connected != null && !context().worlds.connected.isEmpty()) {
			handTranslate.setAnimationListener(null);
			handScale.setAnimationListener(null);
			circleScale.setAnimationListener(null);
			handAlphaOff.setAnimationListener(null);
			mViewHand.setVisibility(View.GONE);
			mViewCircle.setVisibility(View.GONE);
		} else {
			// Builds the loop translate → scale → alpha-off → translate again, with the circle
			// restarted at each new round.
			handTranslate.setAnimationListener(new StartScreenAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					mViewHand.startAnimation(handScale);
				}
			});
			handScale.setAnimationListener(new StartScreenAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					mViewHand.startAnimation(handAlphaOff);
				}
			});

			handAlphaOff.setAnimationListener(new StartScreenAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					// Checked again at the end of each round, so the loop stops once worlds become
					// connected between rounds.
					if (context().worlds.connected == null || context().worlds.connected.isEmpty()) {
						mViewHand.startAnimation(handTranslate);
						mViewCircle.startAnimation(circleScale);
					}
				}
			});

			// New Animation objects are loaded on each call, so the listeners built here only
			// chain these fresh instances.
			mViewHand.startAnimation(handTranslate);
			mViewCircle.startAnimation(circleScale);

			mViewHand.setVisibility(View.VISIBLE);
			mViewCircle.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void update() {
		updateWorldSelector();
	}

	private void loadWorlds() {
		// If a load is already running, the call returns without starting another request.
		if (!mIsLoadingWorlds.get()) {
			mIsLoadingWorlds.set(true);
			// Rejected world ids are read from storage before the request. The callback uses them
			// to remove those worlds from the connected list.
			final String rejected = context().accountManager.loadRejectedWorlds();
			context().rejectedWorlds = StringUtils.idListFromString(rejected);
			context().loginSession.requestWorlds(mIsLoadingWorlds, activity(), new LoginSession.INetworkCallback() {
				@Override
				public void onPostExecute(final NSObject nsObjectResponse) {
					final BkServerWorldsResponse response = BkServerWorldsResponse
							.instantiateFromNSObject(nsObjectResponse);
					// A client command in the response is handed to the activity's error handling,
					// and world processing is skipped.
					if (response != null && response.clientCommand != null) {
						activity().onHandleError(new NetworkClientCommand(response.clientCommand));
					} else if (response != null) {
						context().accountManager.setFacebookWorldLoginEnabled(response.facebookLoginSwitchOn);
						// With the support app set to override, both server lists are replaced by
						// one world built from its host and world id.
						if (context().isSupportAppInstalled() && context().getUnitTestSupportApp().shouldOverrideHostAndWorldId) {
							final SupportAppConfig aSupportApp = context().getUnitTestSupportApp();
							final BkServerWorld aWorld = getOverridenWorld(aSupportApp);
							try {
								aWorld.onCreate();
								// The lists are cleared only after onCreate succeeds. If onCreate
								// throws, a toast is shown and the server lists stay unchanged.
								response.loginConnectedWorlds.clear();
								response.allAvailableWorlds.clear();
								response.allAvailableWorlds.add(aWorld);
							} catch (Exception e) {
								Toast.makeText(context(), "Failed override, check support app for world: " + aSupportApp.hostUrl + ": "
										+ aSupportApp.worldId, Toast.LENGTH_LONG).show();
							}

						}
						// setWorlds fires the worlds observer, which schedules a selector refresh
						// on the UI thread.
						context().worlds.setWorlds(response.loginConnectedWorlds, response.allAvailableWorlds);
						// Example: stored ids 3 and 9 remove worlds 3 and 9 from the connected
						// list, even though the server reported them.
						if (context().rejectedWorlds != null && context().rejectedWorlds.size() > 0) {
							// Remove rejectedWorlds from the connectedWorlds list
							for (final Integer i : context().rejectedWorlds) {
								context().worlds.removeFromConnected(i);
							}
						}
						// Passes the server's device token and notification bitmap on so that
						// initializePushNotifications can later compare ids.
						context().setServerPushRegistrationData(response.deviceToken,
								response.notificationEnabledBitmap, activity());
						if (context().isSupportAppInstalled()) {
							context().getUnitTestSupportApp().setWorlds(response.allAvailableWorlds,
									activity());
						}
						// commit writes synchronously and stores whether at least one connected
						// world remains after the rejected ones are removed.
						prefs().edit()
								.putBoolean("isConnected", !context().worlds.connected.isEmpty())
								.commit();
						// The question is asked only when no world is connected and the flag is
						// still unset. The flag is written before the dialog opens, so it appears
						// at most once while the preferences persist.
						if (context().worlds.connected.isEmpty() && prefs().getBoolean(PREF_FIRST_START, true)) {
							// Otherwise autoLogin runs, which makes use of a request stored by
							// triggerAutoLogin during the load.
							prefs().edit().putBoolean(PREF_FIRST_START, false).commit();
							// Ask whether they already play on another device.
							mDialog = new BkAlertDialog.Builder(activity()).setCancelable(false)
									.setTitle(R.string.verify)
									.setMessage(getString(R.string.are_you_already_playing_lords_amp_amp_knights_on_another_device))
									.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int which) {
											// "No" means a new player, so account creation opens.
											onNewWorldConnect();
											dialog.dismiss();
										}
									}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int which) {
											// "Yes" leads to the follow-up question about an
											// existing registration.
											onAccountExists();
											dialog.dismiss();
										}
									}).build();

							mDialog.show();
						} else {
							autoLogin();
						}
					}
				}

				/**
				 * Method which creates dummy world and returns it
				 *
				 * @param pSupportApp support app configuration to build the world from
				 * @return {@link BkServerWorld} created object
				 */
				private BkServerWorld getOverridenWorld(SupportAppConfig pSupportApp) {
					// Builds a world entirely from the support app config. Example: host "h1" with
					// world id 7 gets the name "h1: 7" and the url baseHostUrl + "h1.woa".
					BkServerWorld aWorld = new BkServerWorld();
					aWorld.country = "DE";
					aWorld.language = "de";
					aWorld.lastLoginDate = null;
					aWorld.id = pSupportApp.worldId;
					aWorld.name = pSupportApp.hostUrl + ": " + aWorld.id;
					aWorld.mapURL = (pSupportApp.baseMapUrl + pSupportApp.hostUrl);
					aWorld.url = (pSupportApp.baseHostUrl + pSupportApp.hostUrl + ".woa");
					return aWorld;
				}
			});
		}
	}

	private void onAccountExists() {

		// Asks only while no world is connected. Otherwise the call shows nothing.
		if (context().worlds.connected.isEmpty()) {
			// Ask whether the user is already registered; if not, show the manual login screen
			final StartScreenController controller = this;
			mDialog = new BkAlertDialog.Builder(activity()).setCancelable(false).setTitle(R.string.verify)
					.setMessage(getString(R.string.are_you_already_registered_for_lords_amp_amp_knights))
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							showManual();
						}

					}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							final Bundle b = new Bundle();
							// This controller is put into the bundle as a Serializable, which is
							// why the class implements Serializable.
							b.putSerializable("StartScreenController", controller);
							showModalController(LoginOptionController.class, b);
							dialog.dismiss();
						}

					}).build();

			mDialog.show();
		}

	}

	private void showManual() {
		LoginManualController.openController(activity());
	}

	/**
	 * Triggers an auto login of the user.
	 *
	 * @param loginBundle The login bundle which should trigger the login.
	 */
	public void triggerAutoLogin(final Bundle loginBundle) {
		// The bundle is always stored. If worlds are still loading, the world response calls
		// autoLogin itself once it has finished.
		this.mAutoLoginBundle = loginBundle;
		// while the world list loads, its answer selects a world of its own and then runs the auto-login
		if (!mIsLoadingWorlds.get()) {
			// Runs at once only when the world list is already loaded.
			autoLogin();
		}
	}

	private void autoLogin() {
		if (mAutoLoginBundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so the lookup by name below serves
			// as the fallback.
			final int worldId = mAutoLoginBundle.getInt("worldId");
			BkServerWorld w = context().worlds.getWorld(worldId);
			if (w == null) {
				// When found by name, the world's identifier is written back under "worldId" for
				// the login that follows.
				w = context().worlds.getWorldByName(mAutoLoginBundle.getString("world"));
				if (w != null) {
					mAutoLoginBundle.putInt("worldId", w.identifier);
				}
			}
			// Login starts only for a known world while the app counts as up to date. Otherwise
			// the bundle stays stored for a later call.
			if (w != null && context().getUpdateAndPurchaseInfo().isUpToDate(context())) {
				context().worlds.setSelected(w);
				onLogin(mAutoLoginBundle);
				mAutoLoginBundle = null;
			}
		}
	}

	private void onNewWorldConnect() {
		CreateAccountController.openController(activity(), this);
	}

	private void onBannedFromWorld(final Bundle b) {
		// The title and message come from the selected world's ban data. onLogin only reaches this
		// when that data is not null.
		mDialog = new BkAlertDialog.Builder(activity()).setCancelable(false)
				.setTitle(context().worlds.getSelected().getBanTitle(context()))
				.setMessage(context().worlds.getSelected().getBanMessage(context()))
				.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// Only warn levels below 2 go on to log in after OK. For example, level 1
						// continues and level 2 stays on this screen.
						if (context().worlds.getSelected().banned.warnLevel < 2) {
							login(b);
						}
					}
				}).build();
		mDialog.show();
	}

	private void onWorldNotAvailable() {
		// After OK, the parent controller is told to close a controller, so this screen's flow
		// does not go on from here.
		mDialog = new BkAlertDialog.Builder(activity()).setCancelable(false)
				.setMessage(getString(R.string.errormessageworldnotavailable))
				.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
											final int which) {
						dialog.dismiss();
						parent().closeController();
					}
				}).build();
		mDialog.show();
	}

	/**
	 * Chooses a route in this order: no selected world shows the not-available dialog, ban data
	 * shows the ban dialog, an unknown user on a world not rejected gets account creation, and
	 * anything else logs in.
	 */
	public void onLogin(final Bundle b) {
		if (context().worlds.getSelected() == null) {
			onWorldNotAvailable();
		} else if (context().worlds.getSelected().banned != null) {
			onBannedFromWorld(b);
		} else if (!context().worlds.userKnown()
				&& !context().worlds.isRejectedWorld(context(), context().worlds.getSelected())) {
			// A rejected world skips account creation and logs in directly. login then removes it
			// from the rejected list.
			onNewWorldConnect();
		} else {
			login(b);
		}
	}

	private void login(final Bundle b) {
		// Stored before the task runs, because the push callbacks need the bundle once login has
		// returned.
		mTempLoginBundle = b;
		final BkContext context = context();
		runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {

				// Runs in the network step, so each login replaces the context's session with a
				// new connection.
				context.session = new Session(context(), activity());

				context.session.connect();
			}

			@Override
			public void onPostExecute() {
				// A successful login on a rejected world takes it off the rejected list and saves
				// the shortened list.
				if (context.worlds.isRejectedWorld(context(), context.worlds.getSelected())) {
					final BkServerWorld r = context.worlds.getSelected();
					context.rejectedWorlds.remove(r.identifier);
					context.worlds.removeRejectedWorld(context.worlds.getSelected());
					context.accountManager.saveRejectedWorlds(StringUtils.urlArray(context.rejectedWorlds));
				}

				// upload google ad id to server
				if (!context.loginSession.isGoogleAdIdSent() && context.accountManager.getGoogleAdId() != null) {
					// The ad id is uploaded once, and only when one is available and the session
					// has not sent it yet.
					context.loginSession.requestAddGoogleAdId(activity(), null);
				}

				// TabController opens only for a player with at least one habitat. With null or no
				// habitats, nothing further happens here.
				if (context.session.player.getHabitats() != null) {
					if (context().session.player.getHabitats().size() > 0) {
						// When registration is in progress, TabController is opened later by
						// onSuccess or onFailure instead of here.
						if (!initializePushNotifications()) {
							parent().openController(TabController.class, b);
						}
					}
				}
			}
		});
	}

	/**
	 * Setup push notifications for the current user and current world.
	 *
	 * @return true, if push notification registration is in progress,
	 *          false, if notification registration is not needed
	 */
	private boolean initializePushNotifications() {
		// Devices without push support skip all of this and get false, so login continues at once.
		if (context().getStoreManager().arePushNotificationsSupported()) {

			// This controller becomes the response listener until one of the callbacks clears it.
			context().getNotificationHandler().setNetworkResponseListener(this);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
			// The stored login and password are read from the default preferences and sent with
			// the device id as user parameters.
			final String login = prefs.getString("account-login", null);
			final String password = prefs.getString("account-password", null);

			// set user parameters for the notification manager
			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("login", login);
			parameters.put("password", password);
			parameters.put("deviceId", context().accountManager.getDeviceId());
			context().getStoreManager().getBkNotificationManager().setUserParameter(parameters);

			// send notification settings and device push registration id to PushNotificationService
			final String serverPushRegId = context().getServerPushRegistrationId();
			final String devicePushRegId = context().getDevicePushRegistrationId();

			// A missing or empty server id resets the local push settings before the comparison
			// below.
			if ("".equals(serverPushRegId) || serverPushRegId == null) {
				context().getNotificationHandler().resetPushSettings();
			}

			// Registration runs when neither id exists, or when a server id exists that differs
			// from the device id. For example, server "A" with device "B" registers, "A" with "A"
			// does not, and a null server id with device "B" does not.
			if ((serverPushRegId == null && devicePushRegId == null)
					|| (serverPushRegId != null && !serverPushRegId.equals(devicePushRegId))) {

				SettingsController.setupSettings(context());
				// Sends the notification settings using the arguments 3 and -1.
				context().getNotificationHandler().updateNotificationSettings(3, -1);

				// True tells login to wait for the notification response before opening the game
				// screen.
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFailure(final PushNotificationData data) {
		// Either outcome ends the same way: the listener is removed and the game screen opens on
		// the UI thread with the stored bundle.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context().getNotificationHandler().setNetworkResponseListener(null);
				// The same bundle given to login is used here, so auto-login data reaches
				// TabController even though registration ran first.
				parent().openController(TabController.class, mTempLoginBundle);
			}
		});
	}

	@Override
	public void onSuccess(final PushNotificationData data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context().getNotificationHandler().setNetworkResponseListener(null);
				parent().openController(TabController.class, mTempLoginBundle);
			}
		});
	}

	@Override
	public void reloadLoginWorldList() {
		// Shares loadWorlds' guard, so a reload asked for during a running load is ignored.
		loadWorlds();
	}
}
