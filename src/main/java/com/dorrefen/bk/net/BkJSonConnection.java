/*
 * Deprecated JSON variant of the server connection. The constructor sets fixed request headers,
 * and request posts through postJSon, retrying only when the host cannot be resolved or the
 * connection is refused.
 */
package com.dorrefen.bk.net;

import android.os.Build;

import com.dorrefen.engine.net.Connection;
import com.dorrefen.engine.net.NetworkException;

import java.io.Reader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * BkJSonConnection implements the JSON connection to bk server.
 * 
 */
@Deprecated
public class BkJSonConnection extends Connection {
	
	public BkJSonConnection(URL pURL, String...pFormat) {
		super(pURL);
		addHeader("Accept", "application/json");
		addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
		// pFormat needs at least three entries; the agent is the first and second joined, a slash,
		// the third, then the Android release.
		addHeader("User-Agent", String.format("%s%s/%s (Android %s)", pFormat[0], pFormat[1], pFormat[2], Build.VERSION.RELEASE));
		addHeader("Connection", "close");
	}
	@Deprecated
	public Reader request(String pPath, Map<String,String> pRequestParams) throws NetworkException {
		if (pRequestParams == null) pRequestParams = new HashMap<String,String>();
		
		try {
			return this.postJSon(pPath, pRequestParams);
		} catch (Exception e) {
			// Retries wait 1, 2, 3 and 4 seconds. tries reaches 5 after the fourth failed retry
			// and the loop breaks, so at most five posts are made and the last error is wrapped.
			// Any other exception is wrapped at once.
			if (e instanceof UnknownHostException || e instanceof ConnectException) {
				int tries = 1;
				while(true) {
					try {
						Thread.sleep(1000*tries);
					} catch (InterruptedException e2) {
						// do nothing, maybe remove the sleep at all
					}
					try {
						return this.postJSon(pPath, pRequestParams);
					} catch (Exception e3) {
						if (!(e3 instanceof UnknownHostException
										|| e3 instanceof ConnectException)) {
							throw new NetworkException(e3, NetworkException.Type.NETWORK);
						}
						e = e3;
						tries++;
						if (tries > 4) {
							break;
						}
					}
				}
			}
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
	}
}
