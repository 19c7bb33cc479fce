package com.dorrefen.bk.ui.alliance.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SliderEventObject;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HabitatReservationSettingEventListener extends DefaultSectionListener {

	public HabitatReservationSettingEventListener(HabitatReservationSettingsController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;
		if (pEvent.getItem().isOfType(BkSlider.class)) {
			BkSlider slider = (BkSlider) pEvent.getView();
			if (pEvent.isSliderEvent()) {
				SliderEventObject sliderEvent = pEvent.getSliderEvent();
				switch (pEvent.getItem().getSubType()) {
				case 0: {
					this.getPersistent(pEvent).setValue(sliderEvent.getNewAmount());
					clicked = true;
					break;
				}
				case 1: {
					slider.setText(context.getString(R.string.d_1, sliderEvent.getNewAmount()));
					this.getPersistent(pEvent).setValue(sliderEvent.getNewAmount());
					clicked = true;
					break;
				}
				}
			}
		} else if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 2: {
				if (view.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Set<Integer> excludedAlliances = (Set<Integer>) pEvent.getItem().getObject();
					Bundle b = new Bundle();
					b.putInt("action", 1);
					b.putSerializable("excludedAllianceIds", (Serializable) excludedAlliances);
					this.controller.activity().showModalController(AllianceDiplomacyController.class, b);
					clicked = true;
				}
				break;
			}
			case 3: {
				AllianceSharing allianceSharing = (AllianceSharing) pEvent.getItem().getObject();
				if (view.isItemViewLongClicked(pEvent)) {
					this.onDeleteRequestToOthers(allianceSharing);
					clicked = true;
				} else if (view.isItemViewClicked(pEvent)) {
					AllianceProfileController.onShowAllianceProfile(this.controller, allianceSharing.getDestinationAlliance().getId());
					clicked = true;
				}
				break;
			}
			case 4: {
				AllianceSharing allianceSharing = (AllianceSharing) pEvent.getItem().getObject();
				if (view.isItemViewLongClicked(pEvent)) {
					this.onDeleteRequestToMe(allianceSharing);
					clicked = true;
				} else if (view.isItemViewClicked(pEvent)) {
					AllianceProfileController.onShowAllianceProfile(this.controller, allianceSharing.getSourceAlliance().getId());
					clicked = true;
				}
				break;
			}
			case 5: {
				AllianceSharing allianceSharing = (AllianceSharing) pEvent.getItem().getObject();
				if (view.isItemViewClicked(pEvent)) {
					PublicAlliance allianceToShow;
					Alliance playerAlliance = this.controller.context().session.player.getPrivateAlliance();
					if (playerAlliance != null) {
						// Show the other alliance of the sharing, not the player's own one.
						allianceToShow = allianceSharing.getSourceAlliance();
						if (allianceToShow.getId() == playerAlliance.getId()) {
							allianceToShow = allianceSharing.getDestinationAlliance();
						}
						AllianceProfileController.onShowAllianceProfile(this.controller, allianceToShow.getId());
					}
					clicked = true;
				}
				break;
			}
			}
		}
		return clicked;
	}

	private void onDeleteRequestToOthers(AllianceSharing pAllianceSharing) {
		this.onDeleteRequest(pAllianceSharing, this.context.getString(R.string.withdraw_request));
	}

	private void onDeleteRequestToMe(AllianceSharing pAllianceSharing) {
		this.onDeleteRequest(pAllianceSharing, this.context.getString(R.string.reject));
	}

	private void onDeleteRequest(final AllianceSharing pAllianceSharing, String title) {
		BkAlertDialog.Builder builder = new BkAlertDialog.Builder(this.controller.activity()).setCancelable(false).setTitle(title)
				.setMessage(this.context.getString(R.string.do_you_really_want_to_delete_this_request))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						HabitatReservationSettingEventListener.this.controller.runNetworkTask(new NetworkTask() {

							@Override
							public void doNetwork() throws NetworkException, NetworkClientCommand {
								List<String> list = new ArrayList<String>();
								list.add(pAllianceSharing.getId());
								context.session.deleteAllianceSharing(list);
							}
						});
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.build().show();
	}

	@SuppressWarnings("unchecked")
	private IPersistentValue<Integer> getPersistent(SectionEvent event) {
		return (IPersistentValue<Integer>) event.getItem().getObject();
	}
}
