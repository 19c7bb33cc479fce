/*
 * Handles every tap and edit on the email screens and turns them into account requests. Field
 * cells copy their text into the EmailContainer attached to the item and colour their label red
 * while empty. Button cells and field submits call onLogin, onRegister, onLostPassword or
 * onChangePassword. Each of those validates the container locally, shows a Toast and stops on the
 * first problem, then sends one request through loginSession. The server callback treats a
 * non-null clientCommand as failure; on success it closes the background modals and this
 * controller and, except after a lost-password request, reloads the world list.
 */
package com.dorrefen.bk.ui.login.controller;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.widget.Toast;

import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.LoginSession;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.util.CryptoUtils;
import com.dorrefen.bk.util.ErrorMessages;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.RequestResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EmailEventListener extends DefaultSectionListener {
	public EmailEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean isEventConsumed = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pEvent.getView();
			// The cast runs before the subtype is checked, so any SectionCellView item routed here
			// must carry an EmailContainer, or a ClassCastException is thrown.
			final EmailContainer container = (EmailContainer) pEvent.getItem().getObject();
			switch(pEvent.getItem().getSubType()){
				// login button
				case 3:
					// Buttons react only to item clicks; other event kinds on the same cell fall
					// through unconsumed.
					if(view.isItemViewClicked(pEvent)){
						onLogin(container);
						isEventConsumed = true;
					}
					break;
				// lost password button
				case 6:
					if(view.isItemViewClicked(pEvent)){
						onLostPassword(container);
						isEventConsumed = true;
					}
					break;
				// password forgotten link
				case 4:
					if(view.isItemViewClicked(pEvent)){
						// Opens the recovery screen as another modal and passes on the same world
						// loader.
						EmailController.openPasswordForgottenController(controller, container.getWorldLoader());
						isEventConsumed = true;
					}
					break;
				// register button
				case 10:
					if(view.isItemViewClicked(pEvent)){
						onRegister(container);
						isEventConsumed = true;
					}
					break;
				// email field
				case 1:
					if(view.isRightTextChange(pEvent)){
						container.setEmail(view.getRightTextEditValue());
						// A red label marks the field as empty, which matches the change-password
						// Toast saying that missing information is highlighted in red.
						if(view.getRightTextEditValue().length() == 0){
							view.setPrimaryTextColorRes(R.color.red);
						}else {
							view.setPrimaryTextColorRes(R.color.text_black);
						}
						isEventConsumed = true;
					}
					break;
				// password field
				case 2:
					if(view.isRightTextChange(pEvent)){
						container.setPassword(view.getRightTextEditValue());
						if(view.getRightTextEditValue().length() == 0){
							view.setPrimaryTextColorRes(R.color.red);
						}else {
							view.setPrimaryTextColorRes(R.color.text_black);
						}
						isEventConsumed = true;
					}else if(view.isOnSubmitRightTextEdit(pEvent)){
						onLogin(container);
						isEventConsumed = true;
					}
					break;
				// confirm password field
				case 9:
					if(view.isRightTextChange(pEvent)){
						container.setConfirmPassword(view.getRightTextEditValue());
						if(view.getRightTextEditValue().length() == 0){
							view.setPrimaryTextColorRes(R.color.red);
						}else {
							view.setPrimaryTextColorRes(R.color.text_black);
						}
						isEventConsumed = true;
					}else if(view.isOnSubmitRightTextEdit(pEvent)){
						// Submitting the confirm field depends on the screen: it registers or
						// changes the password. Under any other action nothing is sent, yet the
						// event still counts as consumed.
						if(container.getAction() == EmailController.ACTION_REGISTER_EMAIL){
							onRegister(container);	
						}else if(container.getAction() == EmailController.ACTION_CHANGE_PASSWORD){
							onChangePassword(container);
						}
						
						isEventConsumed = true;
					}
					break;
				// confirm email field
				case 8:
					if(view.isRightTextChange(pEvent)){
						container.setConfirmEmail(view.getRightTextEditValue());
						if(view.getRightTextEditValue().length() == 0){
							view.setPrimaryTextColorRes(R.color.red);
						}else {
							view.setPrimaryTextColorRes(R.color.text_black);
						}
						isEventConsumed = true;
					}
					break;
				// change password button
				case 13:
					if(view.isItemViewClicked(pEvent)){
						onChangePassword(container);
						isEventConsumed = true;
					}
					break;
				// old password field
				case 12:
					if(view.isRightTextChange(pEvent)){
						container.setOldPassword(view.getRightTextEditValue());
						if(view.getRightTextEditValue().length() == 0){
							view.setPrimaryTextColorRes(R.color.red);
						}else {
							view.setPrimaryTextColorRes(R.color.text_black);
						}
						isEventConsumed = true;
					}
					break;
			}
		}
		return isEventConsumed;
	}

	private void onChangePassword(final EmailContainer pContainer) {
		// All three fields must be non-empty; the first empty one stops the change with a Toast.
		List<String> stringsToCheck = Arrays.asList(new String[]{pContainer.getOldPassword(), pContainer.getPassword(), pContainer.getConfirmPassword() });
		for(String stringToCheck: stringsToCheck){
			if(stringToCheck.length() == 0){
				Toast.makeText(controller.activity(), context.getString(R.string.required_fields_have_been_left_blank)+context.getString(R.string.the_missing_information_is_highlighted_in_red), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(pContainer.getPassword().equals(pContainer.getConfirmPassword()) == false){
			Toast.makeText(controller.activity(), context.getString(R.string.password_verification_does_not_match_the_password_you_entered), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Both passwords are passed through CryptoUtils.SHA256 before sending, and the same new
		// value is stored locally after success.
		String oldPassword = CryptoUtils.SHA256(pContainer.getOldPassword());
		// The login comes from the default shared preferences under "account-login" and is null if
		// that key was never written.
		final String login = PreferenceManager.getDefaultSharedPreferences(context).getString("account-login", null);
		final String newPassword = CryptoUtils.SHA256(pContainer.getPassword());
		context.loginSession.requestChangePassword(oldPassword, newPassword, controller.activity(), new LoginSession.INetworkCallback() {
			
			@Override
			public void onPostExecute(NSObject nsObjectResponse) {
				RequestResponse response = RequestResponse.instantiateFromNSObject(nsObjectResponse);
				if(response.clientCommand != null){
					// Unlike the other requests, a failure here is shown in a local error dialog
					// built from ErrorMessages instead of going to the activity's onHandleError.
					new BkAlertDialog.Builder(controller.activity()).setTitle(context.getString(R.string.error)).setMessage(ErrorMessages.getErrorMessage(response.clientCommand.message, context)).setDismissButton(R.string.ok).build().show();
					return;
				}
				// The account manager is updated as soon as the server accepts, before the user
				// dismisses the success dialog.
				context.accountManager.loggedInEmail(login, newPassword);
				new BkAlertDialog.Builder(controller.activity()).setMessage(R.string.password_changed_successfully).setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On dismiss the order is: close the background modals, then this
						// controller, then reload the world list through the container's loader.
						controller.activity().closeAllBackgroundModalControllers();
						controller.close();
						pContainer.getWorldLoader().reloadLoginWorldList();
					}
				}).build().show();
			}
		});
	}

	private void onRegister(final EmailContainer pContainer) {
		// Four fields are checked for emptiness before anything else; one blank field stops
		// registration with a Toast.
		List<String> stringsToCheck = Arrays.asList(new String[] { pContainer.getEmail(), pContainer.getConfirmEmail(), pContainer.getPassword(), pContainer.getConfirmPassword() });
		for (String stringToCheck : stringsToCheck) {
			if (stringToCheck.length() == 0) {
				Toast.makeText(controller.activity(), context.getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(pContainer.getEmail().equals(pContainer.getConfirmEmail()) == false){
			Toast.makeText(controller.activity(), context.getString(R.string.the_email_addresses_do_not_match_please_check_your_input), Toast.LENGTH_SHORT).show();
			return;
		}
		if(pContainer.getPassword().equals(pContainer.getConfirmPassword()) == false){
			Toast.makeText(controller.activity(), context.getString(R.string.password_verification_does_not_match_the_password_you_entered), Toast.LENGTH_SHORT).show();
			return;
		}
		String email = pContainer.getEmail().trim().toLowerCase(Locale.ENGLISH);
		if(Patterns.EMAIL_ADDRESS.matcher(email).matches() == false){
			Toast.makeText(controller.activity(), context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		final String finalEmail = email;
		// The boolean argument is true only when the current account type is FACEBOOK.
		context.loginSession.requestChangeAccountToEmail(email, CryptoUtils.SHA256(pContainer.getPassword()), AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType()), controller.activity(), new LoginSession.INetworkCallback() {
			@Override
			public void onPostExecute(NSObject nsObjectResponse) {
				RequestResponse response = RequestResponse.instantiateFromNSObject(nsObjectResponse);
				if(response.clientCommand != null){
					controller.activity().onHandleError(new NetworkClientCommand(response.clientCommand));
					return;
				}
				new BkAlertDialog.Builder(controller.activity()).setMessage(R.string.thank_you_for_registering_a_confirmation_email_was_send_to_you,context).setDismissButton(R.string.ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The email login is recorded only when the user taps OK on the thank-you
						// dialog, using the normalised address and the SHA256 value of the
						// password.
						context.accountManager.loggedInEmail(finalEmail,CryptoUtils.SHA256(pContainer.getPassword()));
						controller.activity().closeAllBackgroundModalControllers();
						controller.close();
						pContainer.getWorldLoader().reloadLoginWorldList();
					}
				}).build().show();
			}
		});
	}

	private void onLostPassword(EmailContainer pContainer) {
		// The email is checked as typed, without the trimming and lower-casing that registration
		// applies.
		if(pContainer.getEmail().length() == 0){
			Toast.makeText(controller.activity(), context.getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
			return;
		}
		if(Patterns.EMAIL_ADDRESS.matcher(pContainer.getEmail()).matches() == false){
			Toast.makeText(controller.activity(), context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		context.loginSession.requestLostPassword(pContainer.getEmail(), controller.activity(), new LoginSession.INetworkCallback() {
			
			@Override
			public void onPostExecute(NSObject nsObjectResponse) {
				RequestResponse response = RequestResponse.instantiateFromNSObject(nsObjectResponse);
				if(response.clientCommand != null){
					controller.activity().onHandleError(new NetworkClientCommand(response.clientCommand));
					return;
				}
				new BkAlertDialog.Builder(controller.activity()).setTitle(context.getString(R.string.password)).setMessage(context.getString(R.string.email_was_send_to_you_follow_instructions_to_recover_password)).setDismissButton(R.string.ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is reloaded after recovery; only the modals are closed.
						dialog.dismiss();
						controller.activity().closeAllBackgroundModalControllers();
						controller.close();
					}
				}).build().show();
			}
		});
	}

	private void onLogin(final EmailContainer pContainer) {
		// The password value is computed before the emptiness checks, but it is sent only once
		// they and the email pattern check pass.
		final String password = CryptoUtils.SHA256(pContainer.getPassword());
		List<String> stringsToCheck = Arrays.asList(new String[]{pContainer.getEmail(),pContainer.getPassword()});
		for(String stringToCheck: stringsToCheck){
			if(stringToCheck.length() == 0){
				Toast.makeText(controller.activity(), context.getString(R.string.required_fields_have_been_left_blank), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Patterns.EMAIL_ADDRESS must match the whole string, so surrounding spaces make the
		// address invalid.
		if(Patterns.EMAIL_ADDRESS.matcher(pContainer.getEmail()).matches() == false){
			Toast.makeText(controller.activity(), context.getString(R.string.email_address_is_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		context.loginSession.requestCheckValidEmailLogin(pContainer.getEmail(), password, controller.activity(),new LoginSession.INetworkCallback() {
			
			@Override
			public void onPostExecute(NSObject nsObjectResponse) {
				// Success is the absence of a clientCommand; no other response field is read.
				RequestResponse response = RequestResponse.instantiateFromNSObject(nsObjectResponse);
				if(response.clientCommand != null){
					controller.activity().onHandleError(new NetworkClientCommand(response.clientCommand));
					return;
				}
				// The email is stored exactly as typed, together with the SHA256 value the server
				// accepted.
				context.accountManager.loggedInEmail(pContainer.getEmail(), password);
				controller.activity().closeAllBackgroundModalControllers();
				controller.close();
				pContainer.getWorldLoader().reloadLoginWorldList();
			}
		});
	}

}
