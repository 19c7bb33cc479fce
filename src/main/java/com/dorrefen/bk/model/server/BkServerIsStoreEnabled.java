package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.net.RequestResponse;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * Represents the main properties of the server indicating if the store is enabled.
 */
public class BkServerIsStoreEnabled extends RequestResponse implements IParseableObject {

	/**
	 * Deprecated, use {@link BkServerIsStoreEnabled#enabled}
	 */
	@Deprecated
	public boolean ktstoreEnabled = false;
	
	public boolean enabled = true;
	
	/**
	 * Deprecated, use {@link BkServerIsStoreEnabled#message}
	 */
	@Deprecated
	public String ktstoreEnabledMessage;
	
	/**
	 * General store enabled message
	 */
	public String message;

	@Override
	public void onUpdate(IParseableObject pParsedInstance) {		
		// Override this to prepare your server data for use.
	}

	/**
	 * Order matters: base response fields first, then store keys, then onCreate, which reads the
	 * parsed deprecated fields to set enabled and message.
	 */
	public static BkServerIsStoreEnabled instantiateFromNSObject(NSObject pObject) {
		BkServerIsStoreEnabled data = new BkServerIsStoreEnabled();
        RequestResponse.updateFromNSObject(data, pObject);
		updateFromNSObject(data, pObject);
		data.onCreate();
		return data;
	}

	/**
	 * Fills only the deprecated pair and message. No "enabled" key is read.
	 */
	public static void updateFromNSObject(BkServerIsStoreEnabled pData, NSObject pObject) {
		if(pObject instanceof NSDictionary) {
			NSDictionary data = (NSDictionary)pObject;
			NSObject _ktstoreEnabled = data.get("ktstore.enabled");
			if(_ktstoreEnabled != null) {
				pData.ktstoreEnabled = BkServerUtils.getBoolFrom(_ktstoreEnabled);
			}
			NSObject _ktstoreEnabledMessage = data.get("ktstore.enabled.message");
			if(_ktstoreEnabledMessage != null) {
				pData.ktstoreEnabledMessage = BkServerUtils.getStringFrom(_ktstoreEnabledMessage);
			}

            NSObject _message = data.get("message");
            if(_message != null) {
                pData.message = BkServerUtils.getStringFrom(_message);
            }
		}
	}

    /**
     * enabled comes only from "ktstore.enabled". If that key is absent, ktstoreEnabled stays false
     * and enabled becomes false despite its true default.
     */
    @Override
    public void onCreate() {
        // Just override the enabled value that has been set in the deprecated field "ktstoreEnabled"
        enabled = ktstoreEnabled;

        if (message == null && ktstoreEnabledMessage != null) {
            // Use this one here if the "message" was not set, but ktstoreEnabledMessage
            message = ktstoreEnabledMessage;
        }
    }
}
