package com.dorrefen.bk.store.item;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * The type Product info.
 */
public class ProductInfo {
    /**
     * The constant TRACKING_CURRENCY.
     */
    public static Currency TRACKING_CURRENCY = Currency.getInstance("USD");
    /**
     * The current tracking price converted in usd currency
     */
    private double trackingPrice;
    /**
     * The price in the customer's currency
     */
    private List<PriceInfo> priceInfo = new ArrayList<>();

    /**
     * Instantiates a new product info with all required parameters.
     *
     * @param pObject the NSObject.
     * @return A instance of ProductInfo.
     */
    public static ProductInfo instantiateFromNSObject(NSObject pObject) {
        // trackingPrice stays 0.0 and priceInfo stays an empty list when their keys are missing.
        ProductInfo data = new ProductInfo();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Update the product info with all required parameters.
     *
     * @param pData   The instance of product info.
     * @param pObject The NS object.
     */
    public static void updateFromNSObject(ProductInfo pData, NSObject pObject) {
        // Input that is not a dictionary leaves pData unchanged.
        if (pObject instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) pObject;
            NSObject obj;

            obj = dict.get("trackingPrice");
            if (obj != null) {
                pData.trackingPrice = BkServerUtils.getDoubleFrom(obj);
            }

            obj = dict.get("priceInfo");
            if (obj != null) {
                // The cast assumes priceInfo is an array; any other plist type throws
                // ClassCastException out of this method.
                NSArray array = (NSArray) obj;
                NSObject[] allObjects = array.getArray();
                // The list is replaced, not appended to, so repeated updates never accumulate
                // entries. Elements that are not dictionaries still add a PriceInfo, with all
                // fields null.
                pData.priceInfo = new ArrayList<>(allObjects.length);
                for (int i = 0; i < allObjects.length; i++) {
                    pData.priceInfo.add(PriceInfo.instantiateFromNSObject(allObjects[i]));
                }
            }
        }
    }

    /**
     * Gets the current tracking price converted in usd currency.
     *
     * @return the tracking price
     */
    public double getTrackingPrice() {
        return trackingPrice;
    }

    /**
     * Gets the price in the customer's currency.
     *
     * @return A list with the price in the customer's currency for each target currency
     */
    public List<PriceInfo> getPriceInfo() {
        return priceInfo;
    }

    /**
     * Gets the price info for a given currency.
     *
     * @param currencyCode The target currency in which to obtain the price info.
     * @return the price info in the corresponding currency; or null if it was not found
     */
    public PriceInfo getPriceInfoByCurrency(String currencyCode) {
        // The first entry with a matching code wins. currencyCode must not be null; entries whose
        // own code is null never match.
        for (PriceInfo data : priceInfo) {
            if (currencyCode.equals(data.getCurrencyCode())) {
                return data;
            }
        }
        return null;
    }
}
