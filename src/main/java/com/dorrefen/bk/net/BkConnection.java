package com.dorrefen.bk.net;

import android.os.Build;

import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.Connection;
import com.dorrefen.engine.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * BkConnection implements the connection to bk server.
 * 
 */
public class BkConnection extends Connection {
	
	/**
	 * pFormat needs at least three elements. They build the User-Agent as first + second + "/" +
	 * third, so {"A","B","2"} gives "AB/2 (Android <release>)".
	 */
	public BkConnection(URL pURL, String...pFormat) {
		super(pURL);
		addHeader("Accept", "application/x-bplist");
		addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
		addHeader("User-Agent", String.format("%s%s/%s (Android %s)", pFormat[0], pFormat[1], pFormat[2], Build.VERSION.RELEASE));
		addHeader("Connection", "close");
	}
	/**
	 * Does a normal request against the BK server
	 * 
	 * @throws NetworkException
	 */
	public InputStream request(String pPath, Map<String,String> pParams) throws NetworkException {
		Map<String,String> params = new HashMap<String,String>(); 
		/* Concat default params first */
		pParams.put("PropertyListVersion", PLIST_VERSION);
		params.putAll(pParams);
		
		BkLog.setCustomKeyString("server_last_request", pPath);
		
		long start = System.currentTimeMillis();
		try {
			return this.post(pPath, params);
		} catch (Exception e) {
			long duration = System.currentTimeMillis() - start; 
			// limit the retry to servers that react fast
			if ((int)duration < 1000*10
					&& (e instanceof UnknownHostException || e instanceof ConnectException)) {
				
				// There are up to four retries, with sleeps of 1, 2, 3 and 4 s (10 s in all)
				// before each one.
				int tries = 1;
				while(true) {
					try {
						Thread.sleep(1000*tries);
					} catch (InterruptedException e2) {
						// do nothing, maybe remove the sleep at all
					}
					start = System.currentTimeMillis();
					try {
						return this.post(pPath, params);
					} catch (Exception e3) {
						duration = System.currentTimeMillis() - start;
						// A retry ends the loop if it took over 10 s or failed another way.
						if ((int)duration > 1000*10
								|| !(e3 instanceof UnknownHostException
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
			// This carries the first failure if no retry ran, otherwise the last retry's failure.
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
	}
	/**
	 * Sends a request without retries; IO errors are passed on unchanged.
	 * 
	 * @throws IOException
	 */
	public InputStream silentRequest(String pPath, Map<String,String> pParams) throws IOException {
		// This also adds the version entry to the caller's map, as request does.
		Map<String,String> params = new HashMap<String,String>(); 
		/* Concat default params first */
		pParams.put("PropertyListVersion", PLIST_VERSION);
		params.putAll(pParams);
		
		return this.post(pPath, params);
	}
}
