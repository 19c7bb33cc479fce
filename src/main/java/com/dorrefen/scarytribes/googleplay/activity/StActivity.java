/*
 * Main activity for the Google Play build; it builds the store manager and hooks a listener that
 * receives advertising-id data.
 */
package com.dorrefen.scarytribes.googleplay.activity;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.googleplay.GooglePlayManager;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.engine.utils.IAbstractListener;

import java.util.Map;

public class StActivity extends BkActivity {

	@Override
	public Class<? extends BkActivity> getMainActivity() {
		return StActivity.class;
	}

	@Override
	public StoreManager createStoreManager() {
		// The listener passes the whole data map to the trackers, then reads AdId as a String and
		// Limited as a Boolean; the casts throw if those keys hold other types.
		return new GooglePlayManager(this, this).registerAbstractListener(new IAbstractListener() {
			@Override
			public void actionPerformed(Map<String, Object> data) {
				context().getTrackers().setParams(data);

				// notify AccountManager
				context().accountManager.setGoogleAdId((String) data.get("AdId"), (Boolean) data.get("Limited"), StActivity.this);
			}

		});
	}
}
