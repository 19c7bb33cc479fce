// Stand-in for Google Play's in-app billing service: the store sells every product it is asked
// about, but no purchase is ever paid, so each purchase attempt ends as cancelled by the user.
// Only test code sets PAID_FOR_TESTS; then a purchase goes through and stays owned until consumed.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {

    /** Set by tests only; false means every purchase is cancelled unpaid. */
    public static boolean PAID_FOR_TESTS = false;

    /** Owned purchases not yet consumed, by product id. They outlive the app, as on the store. */
    private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

    public static class Purchase {
        public final String productId;
        public final String developerPayload;
        public final String purchaseToken;
        /** The purchase as JSON text, the data a server verifies. */
        public final String purchaseData;
        /** No key signs here, so the signature is empty. */
        public final String signature = "";

        Purchase(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.purchaseToken = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            try {
                json.put("productId", productId);
                json.put("purchaseToken", purchaseToken);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("developerPayload", developerPayload);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            this.purchaseData = json.toString();
        }
    }

    public boolean isBillingSupported() {
        return true;
    }

    /**
     * Every asked product is on sale. The map holds each product id with its owned purchase, or
     * null while it is not purchased.
     */
    public Map<String, Purchase> queryProducts(List<String> productIds) {
        Map<String, Purchase> result = new HashMap<String, Purchase>();
        synchronized (sOwned) {
            for (String productId : productIds) {
                result.put(productId, sOwned.get(productId));
            }
        }
        return result;
    }

    /**
     * Returns the new purchase, or null when the purchase was cancelled unpaid (always, unless a
     * test set PAID_FOR_TESTS). A product still owned cannot be bought again.
     */
    public Purchase purchase(String productId, String developerPayload) {
        synchronized (sOwned) {
            if (!PAID_FOR_TESTS || sOwned.containsKey(productId)) {
                return null;
            }
            Purchase purchase = new Purchase(productId, developerPayload);
            sOwned.put(productId, purchase);
            return purchase;
        }
    }

    public void consume(Purchase purchase) {
        synchronized (sOwned) {
            sOwned.remove(purchase.productId);
        }
    }
}
