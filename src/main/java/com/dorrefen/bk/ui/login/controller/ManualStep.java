/*
 * Holds one guide step: its 1-based number, header text resource and parameters, image file name,
 * and the bitmap once it has been loaded or replaced by a placeholder.
 */
package com.dorrefen.bk.ui.login.controller;

import android.graphics.Bitmap;

public class ManualStep {
	public int step;
	public int headerText;
	public String url;
	public Object[] headerParams;
	/**
	 * Null until LoginManualController first shows this step.
	 */
	private Bitmap bitmap;

	public ManualStep(int step, int headerText, String url, String... headerParams) {
		this.step = step;
		this.headerText = headerText;
		this.url = url;
		this.headerParams = headerParams;
	}

	public void setBitmap(Bitmap pBitmap) {
		this.bitmap = pBitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

}
