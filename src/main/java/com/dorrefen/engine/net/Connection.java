/*
 * Builds a base address once from a URL, then sends each POST with UTF-8 form-encoded parameters,
 * the headers added through addHeader and the cookies saved from earlier responses. After the body
 * is written, the response's Set-Cookie headers are merged into a per-name store and reformatted
 * into Cookie header values for the next request. Cookie state is therefore shared by every post
 * made through one instance. The caller reads the returned stream for the response body.
 */
package com.dorrefen.engine.net;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends POST requests to the server and keeps the cookies returned by it.
 */
public abstract class Connection {
	public static final String PLIST_VERSION = "13";
	public static final int MAX_CONNECTION_TIMEOUT_MILLISECONDS = 10000;
	/**
	 * The read timeout is four times the connect timeout, so a slow response body fails after 40
	 * seconds.
	 */
	private static final int MAX_DATA_TRANSFER_TIMEOUT_MILLISECONDS = 40000;

	private static final String SET_COOKIE = "Set-Cookie";
	private static final String COOKIE_VALUE_DELIMITER = ";";
	private static final char NAME_VALUE_SEPARATOR = '=';
	private final List<Header> mHeaderList = new ArrayList<Header>();
	private final String mUrl;
	/**
	 * Formatted Cookie header values sent with each request; stays null until a response sets a
	 * cookie.
	 */
	private List<String> mCookieList;
	/**
	 * Latest cookie per name, from which mCookieList is rebuilt; it persists across responses so
	 * that an empty new value does not erase a stored one.
	 */
	private Map<String,Cookie> mBackupCookieList;

	public Connection(URL pUrl) {
		String port = pUrl.getPort() != -1 ? ":"+String.valueOf(pUrl.getPort()) : "";
		mUrl = pUrl.getProtocol()+"://"+ pUrl.getHost() + port + pUrl.getPath();
	}

	protected void addHeader(String pKey, String pValue) {
		mHeaderList.add(new BasicHeader(pKey, pValue));
	}

	public InputStream post(String pPath, Map<String,String> pParams) throws IOException {
		// pPath is appended as is, so base .../api plus "/login" gives .../api/login.
		String urlstring = mUrl + pPath;
		URL url = new URL(urlstring);
		HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
		httpconn.setConnectTimeout(MAX_CONNECTION_TIMEOUT_MILLISECONDS);
		httpconn.setReadTimeout(MAX_DATA_TRANSFER_TIMEOUT_MILLISECONDS);
		
		// Set headers:
		for (Header h: mHeaderList) {
			httpconn.addRequestProperty(h.getName(), h.getValue());
		}
		// Each stored value is added as its own Cookie request property.
		if (mCookieList != null && !mCookieList.isEmpty()) {
			for (String c: mCookieList) {
				httpconn.addRequestProperty("Cookie", c);
			}
		}
		httpconn.setRequestMethod("POST");
		httpconn.setDoInput(true);
		httpconn.setDoOutput(true);
		
		// Set params:
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Parameters are written in the map's iteration order.
        for (Entry<String, String> e : pParams.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            nameValuePairs.add(new BasicNameValuePair(key, value));
        }
        
        OutputStream os = httpconn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(nameValuePairs));
        writer.flush();
        writer.close();
        os.close();
        
        // Cookies are read after the body is sent, because asking for the header fields waits for
        // the response; the store is updated before the caller reads the body.
        mCookieList = updateCookieList(httpconn);
        // For error status codes HttpURLConnection throws an IOException here instead of returning
        // a stream.
        return httpconn.getInputStream();
	}
	
	/**
	 * Joins pairs as name=value with "&" between them and URL-encodes each part as UTF-8; for
	 * example {a: "x y"} gives a=x+y, and an empty list gives an empty string.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params){
        	if (first)  first = false;
            else result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));  
        }
        return result.toString();
    }
    
	@Deprecated
    protected Reader postJSon(String pPath, Map<String,String> pParams) throws IOException {
    	// Without a charset argument the reader decodes with the platform default.
    	return new InputStreamReader(post(pPath, pParams));
    }
	
	public void close() {
		// Nothing to close
	}
	
	/**
	 * When the response has no headers or no Set-Cookie entries, the current list is returned
	 * unchanged, so earlier cookies keep being sent.
	 */
	private synchronized List<String> updateCookieList(HttpURLConnection httpconn) {
		Map<String, List<String>> headerFields = httpconn.getHeaderFields();
		if (headerFields == null || headerFields.isEmpty()) {
			return mCookieList;
		}
		
		List<Cookie> simpleCookieList = new ArrayList<Cookie>();
		for (Entry<String, List<String>> entry : headerFields.entrySet()) {
			String key = entry.getKey();

			if (key == null || !key.equalsIgnoreCase(SET_COOKIE)) {
				continue;
            }

			for (String value : entry.getValue()) {
				// Only the first ";"-separated token, the name=value part, is kept, and attributes
				// such as Path are ignored; "sid=abc; Path=/" gives cookie sid with value abc.
				StringTokenizer st = new StringTokenizer(value, COOKIE_VALUE_DELIMITER);
				if ( st.hasMoreTokens() ) {
					String token = st.nextToken();
					String name = token.substring(0, token.indexOf(NAME_VALUE_SEPARATOR));
					String cookieValue = token.substring(token.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
					BasicClientCookie aBasicClientCookie = new BasicClientCookie(name, cookieValue);
					simpleCookieList.add(aBasicClientCookie);
				}
			}
		}

		if( simpleCookieList.size() > 0 ) {
			if(  mBackupCookieList == null ) {
				mBackupCookieList = new HashMap<String, Cookie>();
			}
			List<String> cookieNames = new ArrayList<String>();
			/* replace all cookies with names from simpleCookieList, keeping known cookies when the new value is empty */
			for (Cookie cookie : simpleCookieList) {
				Cookie backedCookie = mBackupCookieList.get(cookie.getName());
				cookieNames.add(cookie.getName());
				// A stored cookie is replaced only by a non-empty value; with sid=abc stored, a
				// new "sid=" keeps abc.
				if( backedCookie == null || (cookie.getValue() != null && !cookie.getValue().equals("")) ) {
					mBackupCookieList.put(cookie.getName(),cookie);
				}
			}
			
			// remove cookies from internal cache that are missing in new cookie list
			mBackupCookieList.keySet().retainAll(cookieNames);

			// Names that were stored but absent from this response were dropped just above, so the
			// rebuilt list holds only cookies this response named.
			mCookieList = new ArrayList<String>(1);
			// Formats all cookies into one combined header, which is why the list is sized for one
			// entry.
			RFC2109Spec aRFC2109Spec = new RFC2109Spec(null, true);
			// Cookie order follows the HashMap's iteration, not the order in which the cookies
			// arrived.
			List<Cookie> aCookieList = new ArrayList<Cookie>(mBackupCookieList.values()) ;
			for(Header aHeader : aRFC2109Spec.formatCookies(aCookieList) ) {
				mCookieList.add(aHeader.getValue());
			}
		}
		return mCookieList;
	}
}
