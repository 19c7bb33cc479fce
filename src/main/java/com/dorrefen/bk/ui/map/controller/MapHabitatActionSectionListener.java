package com.dorrefen.bk.ui.map.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.controller.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.ActivityUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.Date;
import java.util.HashMap;

/**
 * The section listener that is responsible for opening any accessible options for actions, such as
 * sending troops, buying, attacking etc. In essence any default available action that can be initiated
 * from a MapTab.
 * 
 */
public class MapHabitatActionSectionListener extends DefaultSectionListener {

	/**
	 * Target of every action offered by this listener; it is fixed at construction.
	 */
	private final PublicHabitat mDestinationHabitat;
	
	public MapHabitatActionSectionListener(ListViewController pController, PublicHabitat pTarget) {
		super(pController);
		mDestinationHabitat = pTarget;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean processed = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView ceView = (SectionCellView) pEvent.getView();
			// sub types: 1 last formation, 2 attack, 3 support, 4 resources, 5 spy, 6 claim castle
			switch(pEvent.getItem().getSubType()) {
			
			case 2:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), getSendAttackInfoPage(null)).show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
						onAttack();
						processed = true;
				}	
				break;
			case 1:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), "Transit-10.html").show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
						onLastFormation();
						processed = true;
				}	
				break;
			case 3:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), getSendSupportInfoPage(null)).show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
						onSupport();
						processed = true;
				}	
				break;
			case 5:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), getSendSpyInfoPage()).show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
						onSendSpy();
						processed = true;
				}
				break;
			case 6:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), "BuyHabitatInfo.html").show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
					// The cooldown is checked before any confirmation is shown. While it blocks,
					// only the cooldown notice appears and no purchase dialog opens.
					if (HabitatUtils.canBuyFreeCastle(context)) {
						onBuyFreeCastle();
					} else {
						showCastleCannotBeBoughtBeforeCoolDownDialog();
					}
					processed = true;
				}
				break;
			case 4:
				if (ceView.isRightIconClicked(pEvent)) {
					new InfoDialog(controller.activity(), getSendResourceInfoPage()).show();
					processed = true;
				} else if (ceView.isItemViewClicked(pEvent)){
						onSendResources();
						processed = true;
				}
				break;
			default:
				break;
			}
		}
		
		return processed;
	}
	
	/**
	 * launched if the player taps the action to attack with the last sent formation.
	 */
	public void onLastFormation(){
		controller.activity().lockInput(ActivityUtils.createLockInputMessage(2, 50));
		new BkAlertDialog.Builder(controller.activity())
			.setCancelable(false)
			.setTitle(R.string.attack_with_last_formation)
			.setMessage(context.getString(R.string.do_you_really_want_to_attack_castle_x_with_last_formation, mDestinationHabitat.getName()))
			.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			).setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					// Guards against a second attack request from repeated taps on OK. The flag is
					// set once the task is handed to runNetworkTask.
					private boolean hasBeenClicked = false;
					public void onClick(final DialogInterface dialog, int which) {
						if (!hasBeenClicked) {
							controller.runNetworkTask(new NetworkTask() {
								public void doNetwork() throws NetworkException, NetworkClientCommand {
									try {
										// The last formation is encoded as the first dictionary
										// and the second dictionary is sent empty, so only the
										// stored formation's units go out.
										context.session.transitActionAttack(
												context.session.getSelectedHabitat().getId(), 
												mDestinationHabitat.getId(), 
												StringUtils.urlDict(context.getLastFormation()), 
												StringUtils.urlDict(new HashMap()), null);
									} finally {
										// Reset in finally so OK works again once doNetwork ends,
										// whether the request succeeded or threw.
										hasBeenClicked = false;
									}
								}
								// Reached after the request; both the dialog and the parent
								// controller are closed.
								public void onPostExecute() {
									dialog.dismiss();
									controller.parent().closeController();
								}
							});
							
							hasBeenClicked = true;
						}
					}
				}
			).build().show();
	}
	
	/**
	 * launched if the player taps the attack action:
	 * lets the player select units and attack destHabitat
	 */
	public void onAttack() {
		UnitAndResourceController.openSendAttackController(controller, mDestinationHabitat);
	}
	
	/**
	 * launched if the player taps the support action:
	 * lets the player select units and support destHabitat
	 */
	public void onSupport() {
		UnitAndResourceController.openSendSupportController(controller, mDestinationHabitat);		
	}
	
	/**
	 * launched if the player taps the send resources action:
	 * lets the player send resources to destHabitat
	 */
	public void onSendResources() {
		UnitAndResourceController.openSendResourceController(controller, mDestinationHabitat);
	}
	
	/**
	 * Open a controller that lets the player send spies to the destination habitat.
	 */
	public void onSendSpy() {
		UnitAndResourceController.openSendSpyController(controller, mDestinationHabitat);
	}
	
	/**
	 * launched if the player taps the claim the castle action. The player must have enough gold to buy the castle.
	 */
	public void onBuyFreeCastle() {
		controller.activity().lockInput(ActivityUtils.createLockInputMessage(2, 50));
		new BkAlertDialog.Builder(controller.activity())
			.setCancelable(false)
			.setTitle(R.string.claim_the_castle)
			.setMessage(context.getString(R.string.the_claiming_of_the_castle_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins_do_you_wish_to_claim_the_castle, 
					context.session.defaultvalues.freeHabitatPurchasePrice, 
					context.session.player.getGold()))
			.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			).setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					// Never reset here, so OK acts at most once per dialog, even after a failed
					// purchase.
					boolean mHasBeenClicked = false;
					
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						if (!mHasBeenClicked) {
							mHasBeenClicked = true;
							// Gold exactly equal to the price is enough; only a higher price sends
							// the player to the gold dialog instead of the server.
							if (context.session.defaultvalues.freeHabitatPurchasePrice > context.session.player.getGold()) {
								dialog.dismiss();
								controller.showGoldDialog(context.session.defaultvalues.freeHabitatPurchasePrice);
							} else {
								
								controller.runNetworkTask(new NetworkTask() {
									Date nextBattleDate;
									@Override
									public void doNetwork() throws NetworkException, NetworkClientCommand {
										// A non-null date means a siege blocks the claim until
										// then. Null means the purchase went through.
										nextBattleDate = context.session.buyFreeCastle(mDestinationHabitat.getId());
									}
									@Override
									public void onPostExecute() {
										dialog.dismiss();
										// Only a successful claim closes the parent controller. A
										// blocked claim keeps it open and explains the wait.
										if (nextBattleDate != null) {
											showCastleUnderAttackDialog(nextBattleDate);
										} else {
											controller.parent().closeController();
										}
									}
								});
							}
						}
					}
				}
			).build().show();
	}
	
	/**
	 * Opens a dialog to let the player know, that a siege is currently going on and he needs to wait for it to
	 * finish before the castle can be bought.
	 */
	private void showCastleUnderAttackDialog(Date pNextBattle) {
		// Shows the remaining time until pNextBattle, measured against the session's time,
		// formatted with seconds.
		new BkAlertDialog.Builder(controller.activity())
			.setCancelable(false)
			.setTitle(R.string.claim_the_castle)
			.setMessage(context.getString(R.string.a_siege_is_currently_happening_the_claiming_of_the_castle_will_be_possible_again_in_x1, DateTimeUtils.getFormattedTimeWithSeconds(DateTimeUtils.getDeltaTimeMillisLeft(pNextBattle, context.session))))
			.setDismissButton(R.string.ok)
			.build().show();
	}
	
	/**
	 * Unlike the other dialogs here, this one can be dismissed with back, because nothing is
	 * locked or pending.
	 */
	protected void showCastleCannotBeBoughtBeforeCoolDownDialog() {
		new BkAlertDialog.Builder(controller.activity())
			.setCancelable(true)
			.setTitle(R.string.claim_the_castle)
			.setMessage(R.string.the_selected_castle_can_only_be_annexed_after_the_cooldown)
			.setDismissButton(R.string.ok)
			.build()
			.show();
	}
	
	/**
	 * @return A relative path to the desired web page for this kind of action.
	 */
	public static String getSendResourceInfoPage() {
		return "Transit-4.html";
	}

	/**
	 * @return A relative path to the desired web page for this kind of action.
	 */
	public static String getSendSpyInfoPage() {
		return "Transit-6.html";
	}

	/**
	 * @return A relative path to the desired web page for this kind of action.
	 */
	public static String getSendSupportInfoPage(Transit pTransit) {
		// Any non-null transit gets the same page as getSendAttackInfoPage; null gets the plain
		// support page.
		String url = "Transit-0.html";
		if (pTransit != null){
			url = "Transit-20.html";
		}
		return url;
	}

	/**
	 * @return A relative path to the desired web page for this kind of attack.
	 */
	public static String getSendAttackInfoPage(Transit pTransit) {
		String url = "Transit-2.html";
		if (pTransit != null){
			url = "Transit-20.html";
		}
		return url;
	}
	
	/**
	 * @return A relative path to the desired web page for this kind of attack.
	 */
	public static String getConquerInfoPage(Transit pTransit) {
		// pTransit is not used; every call returns the same page.
		return "Transit-666.html";
	}
}
