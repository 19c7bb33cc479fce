/*
 * Holds the form values of one email screen: the action it was opened for, the typed email and
 * password with their confirmations, the old password, and the world loader to refresh afterwards.
 */
package com.dorrefen.bk.ui.login.controller;

import com.dorrefen.bk.ext.ILoginWorldsLoader;

public class EmailContainer {
	private int mAction;
	/**
	 * Text fields start as empty strings, not null, so the listener's length checks work before
	 * anything is typed.
	 */
	private String mEmail = "";
	private String mConfirmEmail = "";
	private String mOldPassword = "";
	private String mPassword = "";
	private String mConfirmPassword = "";
	private ILoginWorldsLoader mWorldLoader;

	/**
	 * The action cannot change after construction; the listener compares it with EmailController's
	 * ACTION_ constants.
	 */
	public EmailContainer(int pAvtion, ILoginWorldsLoader pWorldLoader) {
		mAction = pAvtion;
		mWorldLoader = pWorldLoader;
	}

	public int getAction() {
		return mAction;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public ILoginWorldsLoader getWorldLoader() {
		return mWorldLoader;
	}

	public String getConfirmPassword() {
		return mConfirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		mConfirmPassword = confirmPassword;
	}

	public String getConfirmEmail() {
		return mConfirmEmail;
	}

	public void setConfirmEmail(String confirmEmail) {
		mConfirmEmail = confirmEmail;
	}

	public String getOldPassword() {
		return mOldPassword;
	}

	public void setOldPassword(String oldPassword) {
		mOldPassword = oldPassword;
	}

}
