/*
 * Describes how a trackable event is presented. It holds localisation keys with argument lists for
 * the title, description, success title and share text, plus image keys and a list of buttons.
 * updateFromNSObject reads each key present from a property-list dictionary and parses buttonList
 * element by element through the nested button class. instantiateFromNSObject then calls onCreate,
 * which does nothing here. The nested class parses buttons the same way and also has three
 * factories that build continue, rate-app and like buttons locally from BkContext strings, the
 * last two carrying the link constants below.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

public class BkServerTrackableEventClientInfo implements IParseableObject {

	/**
	 * Link value given to the button built by createLikeOnFacebookButton; RATE_APP_ACTION plays
	 * the same part for createRateAppButton.
	 */
	public static final String LIKE_ON_FACEBOOK = "like_on_facebook";
	public static final String RATE_APP_ACTION = "rate_app";

	public String imageKey;
	public String titleLocKey;
	public List<String> titleLocArgs;
	public String descriptionLocKey;
	public List<String> descriptionLocArgs;
	public String successTitleLocKey;
	public List<String> successTitleLocArgs;
	public String onProgressLocKey;
	public String requirementImageKey;

	public String facebookNameLocKey;
	public List<String> facebookNameLocArgs;
	public String facebookDescLocKey;
	public List<String> facebookDescLocArgs;

	/**
	 * One button, parsed from the server or built by a factory below. It does not implement
	 * IParseableObject, so it has no onCreate or onUpdate hooks.
	 */
	public static class BkServerTrackableEventClientInfoButton {
		public String textLocKey;
		public String iconKey;
		public String link;
		public boolean dismissesEvent;

		public static BkServerTrackableEventClientInfoButton instantiateFromNSObject(NSObject object) {
			BkServerTrackableEventClientInfoButton data = new BkServerTrackableEventClientInfoButton();
			BkServerTrackableEventClientInfoButton.updateFromNSObject(data, object);
			return data;
		}

		public static void updateFromNSObject(BkServerTrackableEventClientInfoButton instance, NSObject object) {
			// A non-dictionary object leaves the defaults: null strings and dismissesEvent false.
			if (object instanceof NSDictionary) {
				NSDictionary dictionary = (NSDictionary) object;
				NSObject member = null;
				member = dictionary.get("textLocKey");
				if (null != member) {
					instance.textLocKey = BkServerUtils.getStringFrom(member);
				}
				member = dictionary.get("iconKey");
				if (null != member) {
					instance.iconKey = BkServerUtils.getStringFrom(member);
				}
				member = dictionary.get("link");
				if (null != member) {
					instance.link = BkServerUtils.getStringFrom(member);
				}
				member = dictionary.get("dismissesEvent");
				if (null != member) {
					instance.dismissesEvent = BkServerUtils.getBoolFrom(member);
				}
			}
		}

		/**
		 * Builds the button locally with no link and dismissesEvent true, the only factory here
		 * that sets it. textLocKey receives the string that context.getString returns for
		 * R.string.continue_.
		 */
		public static BkServerTrackableEventClientInfoButton createContinueButton(BkContext context) {
			BkServerTrackableEventClientInfoButton button = new BkServerTrackableEventClientInfoButton();
			button.link = null;
			button.iconKey = "event_button_red_accept";
			button.textLocKey = context.getString(R.string.continue_);
			button.dismissesEvent = true;
			return button;
		}

		/**
		 * Link is RATE_APP_ACTION and dismissesEvent false; textLocKey receives the string
		 * context.getString returns for R.string.rate_app.
		 */
		public static BkServerTrackableEventClientInfoButton createRateAppButton(BkContext context) {
			BkServerTrackableEventClientInfoButton button = new BkServerTrackableEventClientInfoButton();
			button.link = RATE_APP_ACTION;
			button.iconKey = "event_button_red_star";
			button.textLocKey = context.getString(R.string.rate_app);
			button.dismissesEvent = false;
			return button;
		}

		/**
		 * Link is LIKE_ON_FACEBOOK and dismissesEvent false; textLocKey receives the string
		 * context.getString returns for R.string.share_on_facebook.
		 */
		public static BkServerTrackableEventClientInfoButton createLikeOnFacebookButton(BkContext context) {
			BkServerTrackableEventClientInfoButton button = new BkServerTrackableEventClientInfoButton();
			button.link = LIKE_ON_FACEBOOK;
			button.iconKey = "event_button_red_facebook";
			button.textLocKey = context.getString(R.string.share_on_facebook);
			button.dismissesEvent = false;
			return button;
		}
	}

	/**
	 * Holds the parsed buttons in server order, or null when "buttonList" is absent; the factory
	 * buttons are not added here by the code shown.
	 */
	public List<BkServerTrackableEventClientInfoButton> buttonList;

	public static BkServerTrackableEventClientInfo instantiateFromNSObject(NSObject object) {
		BkServerTrackableEventClientInfo data = new BkServerTrackableEventClientInfo();
		BkServerTrackableEventClientInfo.updateFromNSObject(data, object);
		data.onCreate();
		return data;
	}

	/**
	 * Each argument list is sized with the array count and filled by fillListOfStringFrom. A
	 * non-array value under any of these keys throws ClassCastException and stops the parse.
	 */
	public static void updateFromNSObject(BkServerTrackableEventClientInfo instance, NSObject object) {
		if (object instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) object;
			NSObject member = null;
			member = dictionary.get("imageKey");
			if (null != member) {
				instance.imageKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("titleLocKey");
			if (null != member) {
				instance.titleLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("titleLocArgs");
			if (null != member) {
				NSArray array = (NSArray) member;
				instance.titleLocArgs = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.titleLocArgs);
			}
			member = dictionary.get("descriptionLocKey");
			if (null != member) {
				instance.descriptionLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("descriptionLocArgs");
			if (null != member) {
				NSArray array = (NSArray) member;
				instance.descriptionLocArgs = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.descriptionLocArgs);
			}
			member = dictionary.get("successTitleLocKey");
			if (null != member) {
				instance.successTitleLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("successTitleLocArgs");
			if (null != member) {
				NSArray array = (NSArray) member;
				instance.successTitleLocArgs = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.successTitleLocArgs);
			}
			member = dictionary.get("onProgressLocKey");
			if (null != member) {
				instance.onProgressLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("requirementImageKey");
			if (null != member) {
				instance.requirementImageKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("facebookNameLocKey");
			if (null != member) {
				instance.facebookNameLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("facebookNameLocArgs");
			if (null != member) {
				NSArray array = (NSArray) member;
				instance.facebookNameLocArgs = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.facebookNameLocArgs);
			}
			member = dictionary.get("facebookDescLocKey");
			if (null != member) {
				instance.facebookDescLocKey = BkServerUtils.getStringFrom(member);
			}
			member = dictionary.get("facebookDescLocArgs");
			if (null != member) {
				NSArray array = (NSArray) member;
				instance.facebookDescLocArgs = new ArrayList<String>(array.count());
				BkServerUtils.fillListOfStringFrom(array, instance.facebookDescLocArgs);
			}

			member = dictionary.get("buttonList");
			if (null != member) {
				NSArray array = (NSArray) member;
				// Each item is parsed by BkServerTrackableEventClientInfoButton, so a
				// non-dictionary item becomes a button with only default values.
				instance.buttonList = new ArrayList<BkServerTrackableEventClientInfoButton>(array.count());
				NSObject[] buttonArray = array.getArray();
				for (NSObject item : buttonArray) {
					instance.buttonList.add(BkServerTrackableEventClientInfoButton.instantiateFromNSObject(item));
				}
			}
		}
	}

	@Override
	public void onCreate() {

	}
	@Override
	public void onUpdate(IParseableObject tParsedInstance) {

	}
}
