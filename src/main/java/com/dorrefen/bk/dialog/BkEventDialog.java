/*
 * Builds and runs a modal dialog that shows one trackable event: a banner, title, countdown,
 * image, description or completed image, requirements and rewards, and up to three action buttons.
 * Callers go through Builder, whose setEvent fills every section from the event's client info. If
 * the dialog cannot be created, the Builder falls back to a BkStubDialog. A TrackingEvent with a
 * completion time switches most sections to their completed form. The builder stores the countdown
 * date and view, the one-second tick loop starts only in show(), and dismiss() or cancel() stop it
 * through the shared mIsHandlerRunning flag.
 */
package com.dorrefen.bk.dialog;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.event.EventTrackingManager;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackableEventDefinition.RewardContainer;
import com.dorrefen.bk.model.event.TrackingEvent;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo.BkServerTrackableEventClientInfoButton;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.ISectionItemView;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BkEventDialog extends BkDialog implements IControllerTimer {

	/**
	 * End date for the countdown, stored by the builder together with mCountDownView and read in
	 * show() to start the tick loop; both stay null when the event shows no countdown.
	 */
	private BkDate mCountDownDate;
	private transient View mCountDownView;
	/**
	 * True while a tick loop may run; registerTickTimer starts a loop only when it is false, so
	 * repeated calls don't start a second loop, and clearing it makes the pending runnable stop on
	 * its next run.
	 */
	private final AtomicBoolean mIsHandlerRunning;

	/**
	 * Callback for button clicks; onButtonPressed receives the button's link, and
	 * willDismissDialog runs just before the dialog closes, only for buttons that dismiss the
	 * event.
	 */
	public interface IEventDialogListener {
		void onButtonPressed(TrackableEventDefinition eventDefinition, String pLink);
		void willDismissDialog(TrackableEventDefinition eventDefinition);
	}


	private IEventDialogListener mListener;

	/**
	 * If the BkEventDialog constructor throws, the error is logged, mDialog stays null, every
	 * setter becomes a no-op and build() returns the stub instead.
	 */
	public static class Builder {
		private final BkEventDialog mDialog;
		private final BkStubDialog mStubDialog;

		public Builder(BkActivity pActivity) {
			BkEventDialog eventDialog = null;
			BkStubDialog stubDialog = null;
			try {
				eventDialog = new BkEventDialog(pActivity);
			} catch (Exception e) {
				BkLog.w(getClass().getName(), e);
				stubDialog = new BkStubDialog();
			}
			mDialog = eventDialog;
			mStubDialog = stubDialog;
		}

		public Builder setListener(IEventDialogListener pListener) {
			if (mDialog != null) {
				mDialog.mListener = pListener;
			}
			return this;
		}

		/**
		 * Each helper decides completion for itself through isTrackingEventCompleted, so all
		 * sections agree on whether the completed variant is shown.
		 */
		public Builder setEvent(TrackableEventDefinition pEvent) {
			if (mDialog != null) {
				setBannerHeader(pEvent);
				setEventTitle(pEvent);
				setEventCountdown(pEvent);
				setEventImage(pEvent);
				setEventDescriptionOrCompletedImage(pEvent);
				setEventRequirements(pEvent);
				setEventButtons(pEvent);
			}
			return this;
		}

		public IBkDialog build() {
			return mDialog != null ? mDialog : mStubDialog;
		}


		/**
		 * Completed events get the congratulation text on a yellow header; otherwise text and
		 * colour follow the event type, and a type not listed here leaves the text null over the
		 * green default.
		 */
		protected void setBannerHeader(TrackableEventDefinition pEventDefinition) {
			TextView bannerHeader = (TextView) mDialog.findViewById(R.id.txt_banner_header);
			BkActivity activity = mDialog.getActivity();
			CharSequence text = null;
			int backgroundResId = R.drawable.event_header_green;

			TrackingEvent trackingEvent = isTrackingEventCompleted(pEventDefinition);
			if(trackingEvent!=null){
				text = activity.getString(R.string.congratulation);
				backgroundResId = R.drawable.event_header_yellow;
			}else{
				TrackableEventDefinition.Type type = pEventDefinition.getType();
				if (type.equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
					text = activity.getString(R.string.event);
					backgroundResId = R.drawable.event_header_green;
				} else if (type.equals(TrackableEventDefinition.Type.TASK_EVENT)) {
					text = activity.getString(R.string.quest);
					backgroundResId = R.drawable.event_header_red;
				} else if (type.equals(TrackableEventDefinition.Type.INFO_EVENT)) {
					text = activity.getString(R.string.hint);
					backgroundResId = R.drawable.event_header_blue;
				}
			}
			bannerHeader.setText(text);
			bannerHeader.setBackgroundResource(backgroundResId);
		}

		/**
		 * Completed events use the success title key and arguments, the rest use the normal title
		 * key and arguments, both resolved by the session's localization manager.
		 */
		protected void setEventTitle(TrackableEventDefinition pEventDefinition) {
			TextView title = (TextView) mDialog.findViewById(R.id.txt_title);
			CharSequence titleString;
			TrackingEvent trackingEvent = isTrackingEventCompleted(pEventDefinition);
			if(trackingEvent!=null){
				titleString = getTextFromKey(pEventDefinition.getClientInfo().successTitleLocKey, pEventDefinition.getClientInfo().successTitleLocArgs);
			}else{
				titleString = getTextFromKey(pEventDefinition.getClientInfo().titleLocKey, pEventDefinition.getClientInfo().titleLocArgs);
			}

			title.setText(titleString);
		}

		protected void setEventButtons(TrackableEventDefinition pEvent) {
			List<BkServerTrackableEventClientInfoButton> buttonList = pEvent.getClientInfo().buttonList;
			// This appends the built-in buttons to a copy of the list taken from the client info.
			// A null list is replaced with a new one.
			buttonList = fillCustomButtonList(buttonList, pEvent);
			TextView btnLeft = (TextView) mDialog.findViewById(R.id.txt_left_button);
			TextView btnCenter = (TextView) mDialog.findViewById(R.id.txt_center_button);
			TextView btnRight = (TextView) mDialog.findViewById(R.id.txt_right_button);


			// Buttons fill the left, centre and right slots: one button goes in the centre, two go
			// left and right, and three or more fill all slots, with any beyond the third not
			// shown. For example, a completed event on a Facebook account with one server button
			// and no rate prompt yet gives four buttons, so the Continue button is not shown.
			if (buttonList == null || buttonList.isEmpty()) {
				btnLeft.setVisibility(View.GONE);
				btnCenter.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
				// The constructor makes the dialog non-cancelable, so this is the only case where
				// the back key can close it.
				mDialog.setCancelable(true);
			} else if (buttonList.size() == 1) {
				btnLeft.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
				btnCenter.setText(getTextFromKey(buttonList.get(0).textLocKey));
				mDialog.setButtonListenerFor(btnCenter, pEvent, buttonList.get(0));
				btnCenter.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(0).iconKey), 0, 0);
			} else if (buttonList.size() == 2) {
				btnCenter.setVisibility(View.GONE);
				btnLeft.setText(getTextFromKey(buttonList.get(0).textLocKey));
				mDialog.setButtonListenerFor(btnLeft, pEvent, buttonList.get(0));
				btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(0).iconKey), 0, 0);
				btnRight.setText(getTextFromKey(buttonList.get(1).textLocKey));
				mDialog.setButtonListenerFor(btnRight, pEvent, buttonList.get(1));
				btnRight.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(1).iconKey), 0, 0);
			} else {
				btnLeft.setText(getTextFromKey(buttonList.get(0).textLocKey));
				mDialog.setButtonListenerFor(btnLeft, pEvent, buttonList.get(0));
				btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(0).iconKey), 0, 0);
				btnCenter.setText(getTextFromKey(buttonList.get(1).textLocKey));
				mDialog.setButtonListenerFor(btnCenter, pEvent, buttonList.get(1));
				btnCenter.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(1).iconKey), 0, 0);
				btnRight.setText(getTextFromKey(buttonList.get(2).textLocKey));
				mDialog.setButtonListenerFor(btnRight, pEvent, buttonList.get(2));
				btnRight.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableIdFromKey(buttonList.get(2).iconKey), 0, 0);
			}
		}

		/**
		 * Server buttons keep their order at the front; a completed event then adds a Facebook
		 * like button (Facebook accounts only) and a rate-app button, and a Continue button is
		 * always added last.
		 */
		private List<BkServerTrackableEventClientInfoButton> fillCustomButtonList(List<BkServerTrackableEventClientInfoButton> pButtonList, TrackableEventDefinition pEvent) {
			if (pButtonList == null) {
				pButtonList = new ArrayList<BkServerTrackableEventClientInfoButton>(3);
			} else {
				pButtonList = new ArrayList<BkServerTrackableEventClientInfoButton>(pButtonList);
			}

			final BkActivity activity = mDialog.getActivity();
			BkContext context = activity.context();

			TrackingEvent trackingEvent = isTrackingEventCompleted(pEvent);
			if (trackingEvent != null) {
				if(AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())){
					pButtonList.add(BkServerTrackableEventClientInfoButton.createLikeOnFacebookButton(context));
				}
				String versionName = "";
				try {
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
					versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					BkLog.e(EventTrackingManager.class.getName(), "Could not retrieve package name");
				}
				// The rate-app button is tied to the app version: the preference key is
				// RATE_APP_PREFERENCE_KEY followed by the version name, and the button is left out
				// once that flag is true.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			    boolean hasRateAppBeenShown = preferences.getBoolean(EventTrackingManager.RATE_APP_PREFERENCE_KEY + versionName, false);

			    if(!hasRateAppBeenShown){
			    	pButtonList.add(BkServerTrackableEventClientInfoButton.createRateAppButton(context));
			    }
			}
			pButtonList.add(BkServerTrackableEventClientInfoButton.createContinueButton(context));
			return pButtonList;
		}

		protected void setEventRequirements(TrackableEventDefinition pEvent) {
			BkActivity activity = mDialog.getActivity();
			BkContext context = activity.context();
			boolean isTrackingEventCompleted = isTrackingEventCompleted(pEvent)!=null?true:false;

			int iconId = 0;
			// The requirement row needs both a resolvable image key and at least one condition,
			// and shows only the first condition's value; an icon id of 0 hides the whole
			// requirements layout.
			if (pEvent.getClientInfo().requirementImageKey != null && !pEvent.getConditionList().isEmpty()) {
				iconId = getDrawableIdFromKey(pEvent.getClientInfo().requirementImageKey);
			}

			if (iconId > 0) {

				TextView requirementTitle = (TextView) mDialog.findViewById(R.id.txt_req_title_1);
				if(isTrackingEventCompleted){
					requirementTitle.setText(context.getString(R.string.sum));
				} else {
					requirementTitle.setText(context.getString(R.string.requires));
				}

				TextView requirement = (TextView) mDialog.findViewById(R.id.txt_req_1);
				requirement.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
				requirement.setText(String.valueOf(pEvent.getConditionList().get(0).value));
			} else {
				mDialog.findViewById(R.id.layout_requirements).setVisibility(View.GONE);
			}

			// A null reward list hides the rewards block; otherwise each reward becomes a TextView
			// with its value under its icon, spaced by 5dp, so a density of 2.0 gives a left
			// margin of 10 px.
			List<RewardContainer> rewardList = pEvent.getRewardListParsed(context.session.model);
			if (rewardList != null) {

				TextView rewardTitle = (TextView) mDialog.findViewById(R.id.txt_req_title_2);
				if(isTrackingEventCompleted){
					rewardTitle.setText(context.getString(R.string.profit));
				} else {
					rewardTitle.setText(context.getString(R.string.reward));
				}

				LinearLayout rewardContainer = (LinearLayout) mDialog.findViewById(R.id.layout_rewards_list);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				float scale = context.getResources().getDisplayMetrics().density;
				int pixels = (int) (5 * scale);
				params.setMargins(pixels, 0, 0, 0);


				for (RewardContainer r : rewardList) {
					TextView tv = new TextView(activity);
					tv.setTextAppearance(activity, R.style.event_text);
					tv.setText(String.valueOf(r.value));
					tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					tv.setLayoutParams(params);
					tv.setCompoundDrawablesWithIntrinsicBounds(0, r.iconId, 0, 0);
					rewardContainer.addView(tv);
				}
				LinearLayout rewardlayout = (LinearLayout) mDialog.findViewById(R.id.layout_rewards);
			    // The rewards layout gets a layout weight equal to the number of rewards, for
			    // example 2 for two rewards.
			    rewardlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, rewardList.size()));
			} else {
				mDialog.findViewById(R.id.layout_rewards).setVisibility(View.GONE);
			}

			// The maximum row multiplies the first reward by the completion limit, so a reward of
			// 50 with a limit of 3 shows 150; a limit of 1 or less, or no rewards, hides the row.
			if (pEvent.getCompletionLimit()>1 && rewardList != null) {
				RewardContainer r = rewardList.get(0);

				TextView max = (TextView) mDialog.findViewById(R.id.txt_req_3);
				max.setCompoundDrawablesWithIntrinsicBounds(0, r.iconId, 0, 0);
				max.setText(String.valueOf(r.value * pEvent.getCompletionLimit()));
			} else {
				mDialog.findViewById(R.id.layout_max_reward).setVisibility(View.GONE);
			}
		}

		/**
		 * Completed events hide the description and show the completed image in its place.
		 */
		protected void setEventDescriptionOrCompletedImage(TrackableEventDefinition pEvent) {
			TextView description = (TextView) mDialog.findViewById(R.id.txt_description);
			TrackingEvent trackingEvent = isTrackingEventCompleted(pEvent);

			if(trackingEvent!=null){
				description.setVisibility(View.GONE);
				mDialog.findViewById(R.id.img_completed_event).setVisibility(View.VISIBLE);
			}else{
				description.setText(getTextFromKey(pEvent.getClientInfo().descriptionLocKey, pEvent.getClientInfo().descriptionLocArgs));
			}
		}

		/**
		 * A missing or unresolved image key hides the detail image; the null check on the view
		 * lets a layout without img_detail pass.
		 */
		protected void setEventImage(TrackableEventDefinition pEvent) {
			BkServerTrackableEventClientInfo clientInfo = pEvent.getClientInfo();
			int iconId = 0;
			if (clientInfo.imageKey != null) {
				iconId = getDrawableIdFromKey(clientInfo.imageKey);
			}

			ImageView detailImage = (ImageView) mDialog.findViewById(R.id.img_detail);
			if (detailImage != null) {
				if (iconId > 0) {
					detailImage.setImageResource(iconId);
				} else {
					detailImage.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * A TrackingEvent uses its per-player deadline in place of the definition deadline, even
		 * when that is null. The countdown shows a placeholder until the first tick and is hidden
		 * for completed events or when there is no date; the tick loop itself starts only in
		 * show().
		 */
		protected void setEventCountdown(TrackableEventDefinition pEvent) {
			final TextView countDown = (TextView) mDialog.findViewById(R.id.txt_countdown);
			boolean isTrackingEventCompleted = isTrackingEventCompleted(pEvent)!=null?true:false;

			BkDate date = pEvent.getDeadline();
			if(pEvent instanceof TrackingEvent){
				date = ((TrackingEvent)pEvent).getPlayerDeadline();
			}

			if (!isTrackingEventCompleted && date != null) {
				mDialog.setCountDownDate(date, countDown);
				countDown.setText(" -- : -- : --");
				countDown.setVisibility(View.VISIBLE);
			} else {
				countDown.setVisibility(View.GONE);
			}
		}

		private CharSequence getTextFromKey(String key) {
			return mDialog.getActivity().context().session.localizationManager.getText(key);
		}

		private CharSequence getTextFromKey(String key, List<String> args) {
			return mDialog.getActivity().context().session.localizationManager.getText(key, args);
		}

		/**
		 * Converts the key with StringUtils.toSnakeCase and looks it up as a drawable name in the
		 * app package; null, empty or unknown keys give 0, which callers treat as no image.
		 */
		private int getDrawableIdFromKey(String key) {
			int resId = 0;
			if (key != null && !key.equals("")) {
				Resources resources = mDialog.getActivity().getResources();
				resId = resources.getIdentifier(StringUtils.toSnakeCase(key), "drawable", mDialog.getActivity().getPackageName());
			}

			return resId;
		}

		/**
		 * Returns the event, cast to TrackingEvent, only when it is a TrackingEvent with a
		 * completion time, otherwise null, so callers use it both as a test and as the typed
		 * value.
		 */
		private TrackingEvent isTrackingEventCompleted(TrackableEventDefinition pEventDefinition) {
			return pEventDefinition instanceof TrackingEvent && ((TrackingEvent) pEventDefinition).getCompletedAt() != null ? ((TrackingEvent) pEventDefinition) : null;
		}
	}


	/**
	 * Private so that only the Builder creates it; it starts non-cancelable, so it closes through
	 * a dismissing button unless setEventButtons finds no buttons.
	 */
	private BkEventDialog(BkActivity pActivity) {
		super(pActivity, R.style.dialog);
		setContentView(R.layout.dialog_event);
		setCancelable(false);
		mIsHandlerRunning = new AtomicBoolean(false);
	}

	private void setButtonListenerFor(View pClickableView, final TrackableEventDefinition pEventDefinition, final BkServerTrackableEventClientInfoButton pEventButton) {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears of the press before willDismissDialog; a dismissing button
				// closes the dialog even without a listener, and other buttons leave it open.
				boolean shouldDismissDialog = pEventButton.dismissesEvent;
				if (mListener != null) {

					mListener.onButtonPressed(pEventDefinition, pEventButton.link);
					if (shouldDismissDialog) {
						mListener.willDismissDialog(pEventDefinition);
					}
				}
				if (shouldDismissDialog) {
					dismiss();
				}
			}
		};

		pClickableView.setOnClickListener(listener);
	}

	/**
	 * Both dismiss and cancel clear the running flag, so the tick runnable stops reposting itself
	 * once the dialog is gone.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		unregisterTickTimer(null);
	}

	@Override
	public void cancel() {
		super.cancel();
		unregisterTickTimer(null);
	}

	/**
	 * Starts the countdown only when the builder stored a date, passing the stored view so the
	 * loop updates txt_countdown.
	 */
	@Override
	public void show() {
		super.show();
		if(mCountDownDate != null){
			registerTickTimer(mCountDownView, null, mCountDownDate);
		}
	}

	/**
	 * Starts a self-reposting Handler loop, tied to the calling thread's looper, that updates the
	 * text about once a second until the end date passes, then writes zeros once and stops. It
	 * needs a TextView, a BkDate and a session, and returns null because no BkCountDownTimer
	 * object is made.
	 */
	@Override
	public BkCountDownTimer registerTickTimer(View pView, ISectionItemView pViewInterface, Date pEndDate) {
		if (!mIsHandlerRunning.get()){
			mIsHandlerRunning.set(true);
			TextView tv = null;
			final BkDate date;
			if( pView instanceof TextView && pEndDate instanceof BkDate ) {
				tv = (TextView) pView;
				date = (BkDate)pEndDate;
			} else {
				date = null;
			}

			final TextView countDownText = tv;

			BkContext context = getActivity().context();

			if (countDownText != null && context.session != null) {
				final BkContext context2 = context;
				// currentDate is reused and reset from the session clock on every run, so the
				// end-date comparison follows session time.
				final Date currentDate = new Date(context.session.getTime());
				final Handler handler = new Handler();
				Runnable handlerRunnable = new Runnable() {
					@Override
					public void run() {
						// Each run checks the flag and the session first, so unregisterTickTimer
						// or a missing session ends the loop at its next step.
						if (mIsHandlerRunning.get() && context2.session != null) {
							currentDate.setTime(context2.session.getTime());

							if( date.after(currentDate) ){
								onTimerTick(date, countDownText);

								// re-run runnable
								handler.postDelayed(this, 1000);

							} else {
								onTimerFinished(countDownText);
							}
						}
					}
				};

				// update now
				handler.postDelayed(handlerRunnable, 50);
			}
		}

		return null;
	}

	@Override
	public void unregisterTickTimer(BkCountDownTimer pTimer) {
		mIsHandlerRunning.set(false);
	}


	/**
	 * Called from the tick runnable; moves to the UI thread and writes the remaining time
	 * formatted by DateTimeUtils, skipping when the view, date or session is null.
	 */
	public void onTimerTick(final BkDate pDate, final TextView pText) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = getActivity().context().session;

				if (pText != null && pDate != null && session != null) {
					pText.setText(DateTimeUtils.getFormattedTimeWithSeconds(pDate, session));
				}
			}
		});

	}


	/**
	 * Writes the all-zero time once the end date is reached; like onTimerTick it does nothing
	 * without a session.
	 */
	public void onTimerFinished(final TextView pText) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = getActivity().context().session;

				if (pText != null && session != null) {
					pText.setText("00 : 00 : 00");
				}
			}
		});

	}

	/**
	 * Only stores the values; show() reads them later to start the loop.
	 */
	private void setCountDownDate(BkDate mDate, TextView mCountDownText) {
		mCountDownDate = mDate;
		mCountDownView = mCountDownText;
	}

}
