/*
 * Routes taps on report detail cells to paging, map, detail screens, sharing and a publish toggle,
 * choosing the action by the cell's sub-type and by which part of the cell was tapped. Most cases
 * cast the tapped item's object to the type that sub-type carries, then pass it to the inherited
 * controller or to a detail controller's static opener. Paging goes through the separately held
 * ReportDetailController, since only it has previousReport and nextReport. Publishing is the one
 * network path: it flips the report's published flag on the server, then locally, then notifies
 * report observers.
 */
package com.dorrefen.bk.ui.report.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Pair;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.model.BattlePartyList;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.artifact.controller.ArtifactDetailController;
import com.dorrefen.bk.ui.castle.controller.KnowledgeDetailController;
import com.dorrefen.bk.ui.castle.controller.MissionDetailController;
import com.dorrefen.bk.ui.castle.controller.UnitDetailController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.messages.controller.ReportBattleDetailController;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.io.Serializable;
import java.util.Map;

public class ReportDetailEventListener extends DefaultSectionListener {
	/**
	 * Same object as the inherited controller, kept with its concrete type so the paging methods
	 * can be called without a cast.
	 */
	private ReportDetailController mReportDetailController;

	public ReportDetailEventListener(ReportDetailController pController) {
		super(pController);
		mReportDetailController = pController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		// Only SectionCellView items are handled; anything else skips the switch.
		if(pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			// report stays null unless the item's object is a Report; sub-types 1, 2 and 8 check
			// for that before using it.
			Report report = null;
			if(pEvent.getItem().getObject() instanceof Report) {
				report = (Report)pEvent.getItem().getObject();
			}
			switch (pEvent.getItem().getSubType()) {
			case 0:
				// Sub-type 0 is the paging row; both checks run, so the left and right text
				// actions are tested independently.
				if(view.isLeftTextActionClicked(pEvent)) {
					mReportDetailController.previousReport();
				}
				if(view.isRightTextActionClicked(pEvent)) {
					mReportDetailController.nextReport();
				}
				break;
			case 1:
				if(view.isItemViewClicked(pEvent)) {
					if (report != null) {
						controller.showOnMap(report.getHabitat());
					}
				}
				break;
			case 2:
				if(view.isItemViewClicked(pEvent)) {
					// The source habitat wins when present with a positive id, otherwise the
					// destination is tried, and with neither nothing happens; a report with source
					// id 0 and destination id 42 centres the map on habitat 42.
					if (report != null && report.getSourceHabitat() != null && report.getSourceHabitat().getId() > 0) {
						controller.showOnMap(report.getSourceHabitat());
					} else if (report != null && report.getDestinationHabitat() != null && report.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(report.getDestinationHabitat());
					}
				}
				break;
			case 3:
				if(view.isItemViewClicked(pEvent)) {
					// Sub-type 3 carries a Mission, not a Report, and only its primary key is
					// passed on.
					Mission mission = (Mission) pEvent.getItem().getObject();
					this.onShowMission(mission.primaryKey);
				}
				break;
			case 4:
				if (view.isItemViewClicked(pEvent)) {
					// Toggles this report's published state; see publishReport.
					publishReport(report);
				}
				break;
			case 5:
				if(view.isItemViewClicked(pEvent)) {
					// The object is a Pair whose first element is the Unit; the Integer second
					// element is not read here.
					@SuppressWarnings("unchecked")
					Pair<Unit, Integer> pair = (Pair<Unit, Integer>) pEvent.getItem().getObject();
					Unit unit = pair.first;
					UnitDetailController.showController(controller, unit.primaryKey);
				}
				break;
			case 11:
				if(view.isItemViewClicked(pEvent)) {
					// Sub-types 11 and 12 carry an Object array holding the Report at index 0, the
					// title at 1 and the battle party list at 3; index 2 is not read.
					Object[] array = (Object[]) pEvent.getItem().getObject();
					Report pReport = (Report) array[0];
					String title = (String) array[1];
					// BattlePartyList is passed where onShowBattleDetails expects a Map of Integer
					// to BattleParty.
					BattlePartyList battleParty = (BattlePartyList) array[3];
					this.onShowBattleDetails(pReport, title, battleParty);
				}
				break;
			case 12:
				if(view.isItemViewClicked(pEvent)) {
					Object[] array = (Object[]) pEvent.getItem().getObject();
					Report pReport = (Report) array[0];
					String title = (String) array[1];
					BattlePartyList battleParty = (BattlePartyList) array[3];
					this.onShowBattleDetails(pReport, title, battleParty);
				}
				break;
			case 13:
				if(view.isItemViewClicked(pEvent)) {
					// Sub-type 13 always targets the source habitat.
					Report reportPos = (Report)pEvent.getItem().getObject();
					controller.showOnMap(reportPos.getSourceHabitat());
				}
				break;
			case 10:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					// Sub-types 10, 14, 15, 18 and 21 share this rule: the destination is shown
					// only if present with an id above 0, otherwise the map is left alone.
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat());
					}
				}
				break;
			case 14:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat());
					}
				}
				break;
			case 9:
				if(view.isItemViewClicked(pEvent)) {
					Knowledge knowledge = (Knowledge) pEvent.getItem().getObject();
					this.onShowKnowledge(knowledge.primaryKey);
				}
				break;

			case 7:
				if(view.isItemViewClicked(pEvent)) {
					Artifact artifact = (Artifact) pEvent.getItem().getObject();
					this.showArtifactDetails(artifact);
				}
				break;

			case 15:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat());
					}
				}
				break;

			case 18:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat());
					}
				}
				break;

			case 20:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					// Sub-type 20 reverses the order of sub-type 2: destination first, then source
					// if the destination is missing or has an id of 0 or less.
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat()); }
					else
					if (reportPos.getSourceHabitat() != null && reportPos.getSourceHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getSourceHabitat()); }
				}
				break;
			case 21:
				if(view.isItemViewClicked(pEvent)) {
					Report reportPos = (Report)pEvent.getItem().getObject();
					if (reportPos.getDestinationHabitat() != null && reportPos.getDestinationHabitat().getId() > 0) {
						controller.showOnMap(reportPos.getDestinationHabitat()); }
				}
				break; 
			case 8:
				if (view.isItemViewClicked(pEvent)) {
					if (report != null) {
						BkServerWorld world = context.worlds.getSelected();
						String link = context.getString(R.string.link_prefix) + "://report?" +
								report.getId() + "&" +
								report.getHabitat().getId() + "&" +
								world.identifier;
						// Uses android.text.ClipboardManager, looked up by the "clipboard" service
						// name, which stores plain text through setText.
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
						clipboard.setText(link);
						Toast.makeText(context, context.getString(R.string.copy_report_link), Toast.LENGTH_SHORT).show();
					}
				}
				break;	
			case 16:
				 if (view.isItemViewClicked(pEvent)){ 
					 // Sends a plain-text share through the system chooser; the text joins two
					 // string resources with a space, and a third resource goes in the shortcut
					 // icon extra.
					 Intent share = new Intent(Intent.ACTION_SEND);
					 share.setType("text/plain");
					 share.putExtra(Intent.EXTRA_TEXT,  context.getString(R.string.fbcapturecastlename) + " " + context.getString(R.string.fbcapturecastlelink) );
					 share.putExtra(Intent.EXTRA_SHORTCUT_ICON, context.getString(R.string.fbcapturecastlepicture));
					 controller.activity().startActivity(Intent.createChooser(share, "Share with:"));   
   				 }
				break;	
			case 17:
				if (view.isItemViewClicked(pEvent)){
					// Opens the store page for this app's own package name.
					context.getStoreManager().openMarketForApp(controller.activity().getPackageName());
				}
				break;
		 
		
			default: 
			}
		}		
		// Always returns false, whatever was tapped, including sub-types that fall to the empty
		// default.
		return false;
	}

	private void onShowBattleDetails(Report pReport, String pTitle,	 
			Map<Integer, BattleParty> pBattleParties) {
		Bundle arguments = new Bundle();
		arguments.putString("Title", pTitle);
		// The cast to Serializable throws at runtime if the map passed in is not Serializable.
		arguments.putSerializable("BattleParties", (Serializable) pBattleParties);
		arguments.putInt("BattleType", pReport.getBattleType());
		
		// Opened through the parent controller, whereas artifact details open as a modal.
		controller.parent().openController(ReportBattleDetailController.class, arguments);
	}

	public void showArtifactDetails(Artifact artifact) {
		Bundle arguments = new Bundle();
		// Only the artifact's primary key travels in the bundle, under ARTIFACT_ID.
		arguments.putInt("ARTIFACT_ID", artifact.primaryKey);
		controller.showModalController(ArtifactDetailController.class,
				arguments);
	}
	
	private void onShowMission(Integer pMissionPrimaryKey) {
		MissionDetailController.onShowController(controller, pMissionPrimaryKey);
	}
	
	private void onShowKnowledge(Integer pKnowledgePrimaryKey) {
		KnowledgeDetailController.onShowKnowledgeDetails(controller, pKnowledgePrimaryKey);
	}

	private void publishReport(final Report pReport)
	{
		controller.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				// The server gets the inverse of the local flag; the local flag flips only in
				// onPostExecute, so both reads see the same starting value.
				context.session.setReportPublished(pReport.getId(), !pReport.isPublished());
			}
			
			@Override
			public void onPostExecute() {
				pReport.setPublished(!pReport.isPublished());
				// Observers are notified after the flip so they read the new published value.
				context.session.notifyObservers(Controller.OBSERVER_TYPE.REPORTS);
			}
		});
	}

}
