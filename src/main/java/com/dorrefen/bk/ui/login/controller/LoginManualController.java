/*
 * Shows a five-step guide, one step at a time, inside a list screen, with each step's image
 * fetched from a remote host. onCreate fills the fixed step list and onViewCreated shows the step
 * at mCurrentStep. prevStep and nextStep move that index and call setStep, which sets the
 * title-bar buttons and either rebuilds the list or starts a background download.
 * generateSectionList hands the current step to the data source, so any rebuild shows whatever
 * step mCurrentStep points at. DownloadImageTask tries up to four addresses in turn and stores the
 * result, or a bundled placeholder, on the step.
 */
package com.dorrefen.bk.ui.login.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.BkProgressDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.datasource.LoginManualDataSource;
import com.dorrefen.bk.ui.login.section.LoginManualSection;
import com.dorrefen.bk.util.BkLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginManualController extends ListViewController {

	/**
	 * Constant to identify this class.
	 */
	@SuppressWarnings("hiding")
	public static final String TAG = LoginManualController.class.toString();

	/**
	 * List fo the manual steps.
	 */
	private final ArrayList<ManualStep> mSteps = new ArrayList<ManualStep>();

	/**
	 * Created in generateDataSourceList and given the current step again each time
	 * generateSectionList runs.
	 */
	private LoginManualDataSource mDataSource;

	/**
	 * Index of the current step.
	 */
	public int mCurrentStep = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		// Step numbers are 1-based and follow list order, so mSteps.get(i).step equals i + 1;
		// setStep depends on this to recognise the first and last step. The last argument is
		// stored as the step's header parameter.
		this.mSteps.add(new ManualStep(1, R.string.registrationmanualdescriptionstep1, "guide_step_1.png",
				context().getString(R.string.bkclient)));
		this.mSteps.add(new ManualStep(2, R.string.registrationmanualdescriptionstep2, "guide_step_2.png",
				context().getString(R.string.login_data)));
		this.mSteps.add(new ManualStep(3, R.string.registrationmanualdescriptionstep3, "guide_step_3.png",
				context().getString(R.string.bkclient)));
		this.mSteps.add(new ManualStep(4, R.string.registrationmanualdescriptionstep4, "guide_step_4.png",
				context().getString(R.string.send_registration)));
		this.mSteps.add(new ManualStep(5, R.string.registrationmanualdescriptionstep5, "guide_step_5.png",
				context().getString(R.string.bkclient)));
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// mCurrentStep starts at 0, so the first view shows step 1; onCreate must already have
		// filled mSteps when this runs.
		this.setStep(this.mSteps.get(this.mCurrentStep));
	}

	@Override
	protected void generateDataSourceList() {
		this.mDataSource = new LoginManualDataSource();
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> sectionList = new ArrayList<SectionListView>();
		// The data source sees only the step set here, so the rebuilt list always matches
		// mCurrentStep at that moment.
		this.mDataSource.setCurrentStep(this.mSteps.get(this.mCurrentStep));
		this.mDataSource.generateSectionItemList(this.context(), this);

		sectionList.add(new LoginManualSection(this.mDataSource, this.activity(), this,
				AbstractSection.NO_CLICK_LISTENER));

		return sectionList;
	}

	public void setStep(final ManualStep pStep) {
		// The buttons follow the 1-based step number. Step 1 gets only a forward arrow. Step 5,
		// equal to mSteps.size(), gets a back arrow and a submit button that closes the
		// controller. Steps 2 to 4 get back and forward arrows.
		if (pStep.step - 1 == 0) {
			this.attachButtons(false, true, false);
		} else if (pStep.step >= this.mSteps.size()) {
			this.attachButtons(true, true, true);
		} else {
			this.attachButtons(true, true, false);
		}

		// The step_xs string is formatted with the step number, and updateTitlebar then pushes the
		// title to the bar.
		this.setTitle(this.context().getString(R.string.step_xs, pStep.step));
		this.updateTitlebar();

		this.setTitle(this.context().getString(R.string.step_xs, pStep.step));

		// A null bitmap means this step has never been requested. The placeholder is stored first,
		// so returning to the step while the task runs, or after it ends, does not start a second
		// download. The task builds the full address from the step's file name.
		if (pStep.getBitmap() == null) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(this.context().getResources(), R.drawable.no_image);
			pStep.setBitmap(defaultBitmap);

			// retrieve current screen size to better guess the correct image
			// size
			DeviceProfile deviceProfile = this.context().deviceProfile;
			new DownloadImageTask(this.activity(), pStep, Locale.getDefault().getLanguage(),
					deviceProfile.getCurrentScreenSpec()).execute(pStep.url);
		} else {
			// The image is already on the step, so only the list is rebuilt for it.
			this.update();
		}
	}

	private void layoutImageView(final Bitmap pResult) {
		View rootView = this.getView();
		if (rootView != null) {
			// get the dimensions of the view
			DisplayMetrics dm = new DisplayMetrics();
			this.activity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			// The width is the screen width less the margin on both sides. For example, a 1080 px
			// screen with a 20 px margin gives 1040.
			int width = dm.widthPixels - this.context().getResources().getDimensionPixelSize(R.dimen.manual_image_margin) * 2;
			// The height keeps the bitmap's aspect ratio, and multiplying before dividing avoids
			// truncating to zero. For example, a 500×250 image at width 1040 gives 1040*250/500 =
			// 520.
			int height = width * pResult.getHeight() / pResult.getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
		}
	}

	public void prevStep() {
		// Stops at index 0, so on step 1 the call does nothing.
		if (this.mCurrentStep - 1 >= 0) {
			this.mCurrentStep--;
			this.setStep(this.mSteps.get(this.mCurrentStep));
		}
	}

	public void nextStep() {
		// Stops at the last index, so on step 5 the call does nothing; the submit button there
		// closes the guide instead.
		if (this.mCurrentStep + 1 < this.mSteps.size()) {
			this.mCurrentStep++;
			this.setStep(this.mSteps.get(this.mCurrentStep));
		}
	}

	/**
	 * Every call in setStep passes true for pRightButton, so a right button is always set;
	 * pIsLastStep chooses submit-and-close over next. A 0 resource with a null listener is what
	 * this class passes for a side that should have no action.
	 */
	public void attachButtons(final boolean pLeftButton, final boolean pRightButton, final boolean pIsLastStep) {
		if (pLeftButton == true) {
			this.setLeftButton(R.drawable.arrow_left, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginManualController.this.prevStep();
				}
			});
		} else {
			this.setLeftButton(0, null);
		}

		if (pRightButton == true) {
			if (pIsLastStep == true) {
				this.setRightButton(R.drawable.button_submit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginManualController.this.close();
					}
				});
			} else {
				this.setRightButton(R.drawable.arrow_right, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginManualController.this.nextStep();
					}
				});
			}
		} else {
			this.setRightButton(0, null);
		}
	}

	/**
	 * The Bundle stays empty because the guide needs no arguments.
	 */
	public static void openController(BkActivity pActivity) {
		Bundle extras = new Bundle();
		pActivity.showModalController(LoginManualController.class, extras);
	}

	/**
	 * Shows a progress dialog on the UI thread, fetches the image on a background thread, then
	 * stores it on the step and rebuilds the list. The fallback order is: density folder with the
	 * device language, density folder with "en", mdpi with the language, then mdpi with "en". Each
	 * later attempt runs only when the one before it threw an exception.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		private final ManualStep step;
		private final String locale;
		private final DeviceProfile.ScreenSpec resolution;
		private final BkActivity mActivity;

		private IBkDialog dia;

		public DownloadImageTask(BkActivity pActivity, ManualStep pStep, final String pLocale,
				DeviceProfile.ScreenSpec pResolution) {
			this.step = pStep;
			this.locale = pLocale;
			this.resolution = pResolution;
			this.mActivity = pActivity;
		}

		@Override
		protected void onPreExecute() {
			// Built before doInBackground starts and dismissed in onPostExecute.
			this.dia = new BkProgressDialog.Builder(this.mActivity).setMessage(getString(R.string.loading)).build();
			this.dia.show();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Example: on a tablet set to German, step 1 is requested first from hostUrl +
			// "xhdpi/de/guide_step_1.png".
			String hostUrl = LoginManualController.this.context().getString(R.string.manual_url)
					+ LoginManualController.this.context().getString(R.string.manual_game_name) + "/android/";

			// choose subfolder dependent to device display
			String tmpUrl = hostUrl;
			// Tablets get the xhdpi folder and every other screen spec gets mdpi.
			if (DeviceProfile.ScreenSpec.TABLET.equals(this.resolution)) {
				tmpUrl += "xhdpi/";
			} else {
				tmpUrl += "mdpi/";
			}

			tmpUrl += this.locale + "/";
			tmpUrl += this.step.url;

			Bitmap bitmap = null;
			

			try {
				BkLog.i(TAG, "try step url:" + tmpUrl);
				InputStream in = new URL(tmpUrl).openStream();
				try {
					// A stream that opens but cannot be decoded yields null without an exception,
					// so no fallback runs and onPostExecute substitutes the placeholder.
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					// Runs in finally so the stream is closed even when decoding throws; an
					// IOException on close is only logged.
					this.closeQuietly(in);
				}
			} catch (Exception e) {
				BkLog.e("Error", e.getMessage());
				e.printStackTrace();
				// Any exception, such as a malformed address, a network error or a missing file,
				// moves on to the next fallback.
				bitmap = fallbackEn(hostUrl);
			}
			return bitmap;
		}

		/**
		 * Second attempt: the same density folder, but with the English folder instead of the
		 * device language.
		 */
		private Bitmap fallbackEn(String hostUrl) {
			// choose subfolder dependent to device display
			String tmpUrl = hostUrl;
			if (DeviceProfile.ScreenSpec.TABLET.equals(this.resolution)) {
				tmpUrl += "xhdpi/";
			} else {
				tmpUrl += "mdpi/";
			}

			tmpUrl += "en" + "/";
			tmpUrl += this.step.url;

			Bitmap bitmap = null;
			
			try {
				BkLog.i(TAG, "try fallback 'en' step url:" + tmpUrl);
				InputStream in = new URL(tmpUrl).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					this.closeQuietly(in);
				}
			} catch (Exception e) {
				BkLog.e("Error", e.getMessage());
				e.printStackTrace();
				bitmap = fallbackMdpiLocale(hostUrl);
			}
			return bitmap;
		}

		/**
		 * Third attempt: always the mdpi folder, with the device language again.
		 */
		private Bitmap fallbackMdpiLocale(String hostUrl) {
			String tmpUrl = hostUrl;
			tmpUrl += "mdpi/";

			tmpUrl += this.locale + "/";
			tmpUrl += this.step.url;

			Bitmap bitmap = null;

			try {
				BkLog.i(TAG, "try fallback 'mdpi-locale' step url:" + tmpUrl);
				InputStream in = new URL(tmpUrl).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					this.closeQuietly(in);
				}
			} catch (Exception e) {
				BkLog.e("Error", e.getMessage());
				e.printStackTrace();
				bitmap = fallbackMdpiEn(hostUrl);
			}
			return bitmap;
		}

		/**
		 * Last attempt: mdpi with English. If this also fails, bitmap stays null.
		 */
		private Bitmap fallbackMdpiEn(String hostUrl) {
			String tmpUrl = hostUrl;
			tmpUrl += "mdpi/";

			tmpUrl += "en" + "/";
			tmpUrl += this.step.url;

			Bitmap bitmap = null;
			try {
				BkLog.i(TAG, "try fallback 'mdpi-en' step url:" + tmpUrl);
				InputStream in = new URL(tmpUrl).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					this.closeQuietly(in);
				}
			} catch (Exception e) {
				BkLog.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		private void closeQuietly(final InputStream pIn) {
			try {
				pIn.close();
			} catch (IOException e) {
				BkLog.e("Error", e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null here, from failed downloads or undecodable data, is replaced by the
			// placeholder, so the step never goes back to null and setStep will not retry it.
			if (result == null) {
				result = BitmapFactory.decodeResource(LoginManualController.this.context().getResources(),
						R.drawable.no_image);
			}
			this.step.setBitmap(result);
			// The list is rebuilt after the bitmap is set so that it shows the new image; the
			// dialog is dismissed last.
			LoginManualController.this.update();
			this.dia.dismiss();
		}
	}
}
