package com.dorrefen.bk.store.item;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

/**
 * The type Price info.
 */
public class PriceInfo {

    private String displayPrice; //Price currency formatted
    private String currencyCode; //ISO code of the currency (like 'EUR')
    private String displayCurrency; // name of currency (like 'Euro')


    /**
     * Instantiates a new price info with all required parameters.
     *
     * @param pObject the NSObject.
     * @return A instance of PriceInfo.
     */
    public static PriceInfo instantiateFromNSObject(NSObject pObject) {
        // Fields stay null for any key the dictionary lacks.
        PriceInfo data = new PriceInfo();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Update the price info with all required parameters.
     *
     * @param pData   The instance of price info.
     * @param pObject The NS object.
     */
    public static void updateFromNSObject(PriceInfo pData, NSObject pObject) {
        // Input that is not a dictionary leaves pData unchanged; no field is reset.
        if (pObject instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) pObject;
            NSObject obj;

            // A key absent from the dictionary keeps that field's previous value. An update
            // therefore merges into the existing object rather than replacing it. Only present
            // keys are overwritten.
            obj = dict.get("displayPrice");
            if (obj != null) {
                pData.displayPrice = BkServerUtils.getStringFrom(obj);
            }

            obj = dict.get("currencyCode");
            if (obj != null) {
                pData.currencyCode = BkServerUtils.getStringFrom(obj);
            }

            obj = dict.get("displayCurrency");
            if (obj != null) {
                pData.displayCurrency = BkServerUtils.getStringFrom(obj);
            }
        }
    }

    /**
     * Gets the display price. The string representing the price (if any). Price currency formatted.
     *
     * @return the display price
     */
    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * Sets the display price.
     *
     * @param displayPrice the display price
     */
    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    /**
     * Gets the currency code.
     *
     * @return the currency code
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Sets the currency code.
     *
     * @param currencyCode the currency code
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Gets the display currency.
     *
     * @return the display currency
     */
    public String getDisplayCurrency() {
        return displayCurrency;
    }

    /**
     * Sets the display currency.
     *
     * @param displayCurrency the display currency
     */
    public void setDisplayCurrency(String displayCurrency) {
        this.displayCurrency = displayCurrency;
    }
}
