/*
 * Date that can shift a timestamp by the session time delta; for example, 10000 with a delta of
 * 2000 becomes 8000.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

import java.util.Date;

public class BkDate extends Date {

	public BkDate(long pTimeStamp, BkContext pContext) {
		super(pTimeStamp - pContext.session.getTimeDelta());
	}

	public BkDate(long pTimeStamp) {
		super(pTimeStamp);
	}

	public BkDate(BkContext pContext) {
		this(new Date().getTime(), pContext);
	}

}
