package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.alliance.section.HabitatReservationDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.map.controller.HabitatInfoEventListener;
import com.dorrefen.bk.ui.map.datasource.HabitatInfoDataSource;
import com.dorrefen.bk.ui.map.section.HabitatInfoSection;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatReservationUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class HabitatReservationDetailController extends ListViewController {

	public static final String KEY_RESERVATION_ID = "RESERVATION_ID";

	private ActionHabitatReservationDataSource mActionHabitatReservationDataSource;

	private HabitatReservation mReservation;

	private HabitatInfoDataSource mHabitatInfoDataSource;

	private OtherAcceptedHabitatReservationDataSource mOtherAcceptedHabitatReservationDataSource;

	private OtherRequesterHabitatReservationDataSource mOtherRequesterHabitatReservationDataSource;

	private RequesterHabitatReservationDataSource mRequesterHabitatReservationDataSource;

	private int mReservationId;

	@Override
	public void onCreate() {
		super.onCreate();

		isRequestingData = true;
		addNotificationType(OBSERVER_TYPE.EXTERNAL_PLAYER);

		mReservationId = getArguments().getInt(KEY_RESERVATION_ID);
	}

	@Override
	protected void generateDataSourceList() {
		this.mRequesterHabitatReservationDataSource = new RequesterHabitatReservationDataSource();
		this.mHabitatInfoDataSource = new HabitatInfoDataSource();
		this.mOtherAcceptedHabitatReservationDataSource = new OtherAcceptedHabitatReservationDataSource();
		this.mOtherRequesterHabitatReservationDataSource = new OtherRequesterHabitatReservationDataSource();
		this.mActionHabitatReservationDataSource = new ActionHabitatReservationDataSource();
	}

	@Override
	public void update() {
		this.mReservation = this.session().database.getHabitatReservation(this.mReservationId);

		if (this.mReservation != null) {
			if (this.mReservation.getHabitat().getPlayer() == null) {
				// The habitat owner is not loaded yet, so fetch the habitat information first.
				runNetworkTask(new NetworkTask() {

					@Override
					public void doNetwork() throws NetworkException, NetworkClientCommand {
						session().getHabitatInformation(mReservation.getHabitat().getId());
					}

					@Override
					public void onPostExecute() {
						session().notifyObservers(OBSERVER_TYPE.EXTERNAL_PLAYER);
					}
				});
			} else {
				super.update();
			}
		}
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		if (mReservation != null) {
			HabitatReservationDetailSectionListener clickListener = new HabitatReservationDetailSectionListener(this);

			this.mRequesterHabitatReservationDataSource.generateSectionItemList(this.context(), this);
			aSectionList.add(new HabitatReservationDetailSection(this.mRequesterHabitatReservationDataSource, this.activity(), this, clickListener));

			this.mHabitatInfoDataSource.setHabitat(this.mReservation.getHabitat());
			this.mHabitatInfoDataSource.setShouldShowNoobProtection(false);
			this.mHabitatInfoDataSource.generateSectionItemList(this.context(), this);
			aSectionList.add(new HabitatInfoSection(this.mHabitatInfoDataSource, this.activity(), this, new HabitatInfoEventListener(this)));

			this.mOtherAcceptedHabitatReservationDataSource.generateSectionItemList(this.context(), this);
			if (mOtherAcceptedHabitatReservationDataSource.getSectionItemList().size() > 1) {
				aSectionList.add(new HabitatReservationDetailSection(this.mOtherAcceptedHabitatReservationDataSource, activity(), this, clickListener));
			}
			this.mOtherRequesterHabitatReservationDataSource.generateSectionItemList(this.context(), this);
			if (mOtherRequesterHabitatReservationDataSource.getSectionItemList().size() > 1) {
				aSectionList.add(new HabitatReservationDetailSection(this.mOtherRequesterHabitatReservationDataSource, activity(), this, clickListener));
			}

			if (this.session().player.hasReservationPermission()) {
				this.mActionHabitatReservationDataSource.setReservation(this.mReservation);
				this.mActionHabitatReservationDataSource.generateSectionItemList(this.context(), this);
				aSectionList.add(new HabitatReservationDetailSection(this.mActionHabitatReservationDataSource, activity(), this, clickListener));
			}

			if (this.mReservation.isAccepted()) {
				this.setTitle(R.string.reservation);
			} else {
				this.setTitle(R.string.request);
			}
			((TitleController) this.parent()).updateTitlebar();
		}
		return aSectionList;
	}

	/**
	 * Called when the player clicks on the decline button
	 */
	public void onDeclineRequest() {
		HabitatReservationUtils.onDeclineRequest(activity(), mReservationId);
	}

	/**
	 * Called when the player clicks on the remove button
	 */
	public void onDeleteReservation() {
		HabitatReservationUtils.onDeleteReservation(this, mReservationId, false, true);
	}

	private class OtherAcceptedHabitatReservationDataSource extends DefaultDataSource {

		@Override
		public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
			this.mItemList = new ArrayList<SectionItem>();
			this.mItemList.add(SectionItem.createCategoryHeaderItem(getString(R.string.already_reserved_by)));

			for (HabitatReservation r : mReservation.getHabitat().getRequestedReservations(HabitatReservation.Type.ACCEPTED)) {
				if (!r.equals(mReservation)) {
					this.mItemList.add(new SectionItem(SectionCellView.class, r.getPlayer(), 1));
				}
			}
			return this;
		}
	}

	private class OtherRequesterHabitatReservationDataSource extends DefaultDataSource {

		@Override
		public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
			this.mItemList = new ArrayList<SectionItem>();
			this.mItemList.add(SectionItem.createCategoryHeaderItem(getString(R.string.already_requested_by)));

			for (HabitatReservation r : mReservation.getHabitat().getRequestedReservations(HabitatReservation.Type.REQUESTED)) {
				if (!r.equals(mReservation)) {
					this.mItemList.add(new SectionItem(SectionCellView.class, r.getPlayer(), 1));
				}
			}
			return this;
		}
	}

	public static class ActionHabitatReservationDataSource extends DefaultDataSource {

		private HabitatReservation mReservation;

		@Override
		public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
			this.mItemList = new ArrayList<SectionItem>();
			this.mItemList.add(SectionItem.createSeparatorItem());
			Session session = context.session;
			Player player = session.player;
			if (!this.mReservation.isAccepted() && !this.mReservation.isDeclined() && player.canModifyReservations(this.mReservation)) {
				if (!HabitatReservation.Type.ACCEPTED.equals(this.mReservation.getStatus())) {
					this.mItemList.add(new SectionItem(SectionCellView.class, this.mReservation, 4));
				}
				if (!HabitatReservation.Type.DECLINED.equals(this.mReservation.getStatus())) {
					this.mItemList.add(new SectionItem(SectionCellView.class, this.mReservation, 5));
				}
			}

			if (player.canModifyReservations(this.mReservation) && (this.mReservation.isAccepted() || this.mReservation.isDeclined())) {
				this.mItemList.add(new SectionItem(SectionCellView.class, this.mReservation, 6));
			}

			return this;
		}

		/**
		 * @param pReservation the mReservation to set
		 */
		public void setReservation(HabitatReservation pReservation) {
			this.mReservation = pReservation;
		}
	}

	private class RequesterHabitatReservationDataSource extends DefaultDataSource {

		@Override
		public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
			this.mItemList = new ArrayList<SectionItem>(2);
			this.mItemList.add(new SectionItem(SectionCellView.class, mReservation.getPlayer(), 1));

			String footerText;
			if (mReservation.isAccepted()) {
				footerText = getString(R.string.reservation_valid_until_x1, DateTimeUtils.getFormattedDateAndTime(context(), mReservation.getExpirationDate()));
			} else {
				footerText = getString(R.string.added_on_x1, DateTimeUtils.getFormattedDate(context(), mReservation.getReservationDate()));
			}

			this.mItemList.add(SectionItem.createCategoryFooterItem(footerText));
			return this;
		}
	}
}
