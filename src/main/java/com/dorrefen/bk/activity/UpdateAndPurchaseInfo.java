package com.dorrefen.bk.activity;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.store.item.ProductInfo;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.engine.utils.BkServerUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * get the data: current version, force-update flag and store products. NOTE: if
 * you change anything here than please check also updateFromNSObject(...) -
 * there are some keywords you have to change too.
 */
public class UpdateAndPurchaseInfo {

    /**
     * Class.toString() yields "class " followed by the full class name.
     */
    public final static String TAG = UpdateAndPurchaseInfo.class.toString();

    /**
     * stores the current version; the app is not up-to-date when its version
     * code is lower
     */
    private Integer currentVersion = 0;

    /**
     * force the user to update the app
     */
    private Boolean forceUpdate = false;

    /**
     * the products from the store
     */
    private HashMap<String, ProductInfo> productItems = new HashMap<String, ProductInfo>();

    /**
     * checks whether the app-version is up-to-date or not
     *
     * @param pContext
     * @return true if the installed version is not lower than the current version
     */
    public boolean isUpToDate(BkContext pContext) {
        // Defaults to true, so a failed package lookup or the unloaded default currentVersion of 0
        // both count as up to date.
        boolean retVal = true;

        if (this.currentVersion != null) {
            try {
                int mAppVersion = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
                // Example: installed versionCode 41 with currentVersion 42 gives false, while
                // equal codes give true.
                if (mAppVersion < this.currentVersion) {
                    retVal = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // NOTE: we ignore it!
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * reads the data from the given plist object
     *
     * @param pObject
     */
    public void instantiateFromNSObject(NSObject pObject) {
        updateFromNSObject(this, pObject);
    }

    /**
     * passes the product info for the id to the listener, loading the data from
     * the server first if it is not known yet
     *
     * @param pActivity
     * @param id
     * @param listener
     */
    public void getProductInfo(final BkActivity pActivity, final String id, final IProductInfoListener listener) {
        // A null listener does nothing, and no request is made either.
        if (listener != null) {
            // A known id is served from the map without a network request.
            if (productItems.containsKey(id)) {
                listener.onProductInfoAvailable(productItems.get(id));
            } else {
                // LOAD DATA
                loadFromServer(pActivity, new IUpdateAndPurchaseListener() {
                    @Override
                    public void onDataLoaded() {
                        // If the freshly loaded products still lack the id, neither callback
                        // fires.
                        if (productItems.containsKey(id)) {
                            listener.onProductInfoAvailable(productItems.get(id));
                        }
                    }

                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }
                }, 1);
            }
        }
    }

    /**
     * reads currentVersion, forceUpdate and productItems from the plist object
     *
     * @param pData
     * @param pObject
     */
    private void updateFromNSObject(UpdateAndPurchaseInfo pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) pObject;
            NSObject object = null;
            Set<Map.Entry<String, NSObject>> entrySet = null;

            // currentVersion and forceUpdate keep their previous values when their keys are
            // absent.
            object = dictionary.get("currentVersion");
            if (object != null) {
                pData.currentVersion = BkServerUtils.getIntFrom(object);
            }

            object = dictionary.get("forceUpdate");
            if (object != null) {
                pData.forceUpdate = BkServerUtils.getBoolFrom(object);
            }

            object = dictionary.get("productItems");
            if (object != null) {
                entrySet = ((NSDictionary) object).entrySet();
                // Expects productItems to be a dictionary. The existing map is replaced rather
                // than merged, so ids missing from the new data disappear.
                pData.productItems = new HashMap<String, ProductInfo>(((NSDictionary) object).count());
                for (Map.Entry<String, NSObject> entry : entrySet) {
                    pData.productItems.put(entry.getKey(), ProductInfo.instantiateFromNSObject(entry.getValue()));
                }
            }

        }
    }

    /**
     * Here we load the data from the server and retry on failure.
     *
     * @param pActivity
     * @param listener
     * @param pFailureCnt number of the current attempt
     */
    public void loadFromServer(final BkActivity pActivity, final IUpdateAndPurchaseListener listener,
                               final int pFailureCnt) {
        final BkContext context = pActivity.context();
        pActivity.runNetworkTask(new NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException {
                // Cleared on every attempt so that isLoaded() reports only this attempt. Any error
                // below leaves the map empty.
                productItems.clear();

                try {
                    // The "[package]" placeholder in the configured URL is replaced by the app's
                    // package name.
                    URL mUrl = new URL(context.getUnitTestSupportApp().updatePlistUrl.replace("[package]", context.getPackageName()));
                    BkLog.i(TAG, "loading update-plist '" + mUrl.toString() + "'");
                    BkConnection bkConnection = new BkConnection(mUrl,
                            context.getResources().getString(R.string.user_agent_client),
                            context.getString(R.string.store_name),
                            context.getAppVersion());
                    Map<String, String> parameters = new HashMap<>();
                    // The response is parsed as a binary property list and then read into this
                    // object.
                    NSObject rootLevelNSObject = BinaryPropertyListParser.parse(bkConnection.silentRequest("", parameters));
                    instantiateFromNSObject(rootLevelNSObject);
                } catch (Exception e) {
                    // NOTE: no exceptions are thrown because no response means
                    // error
                    BkLog.e(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onPostExecute() {
                // Success means at least one product was read. A valid plist without products
                // counts as a failure and is retried.
                if (isLoaded()) {
                    // The toasts are shown only when the support app is installed. Otherwise the
                    // outcome is only logged.
                    if (context.isSupportAppInstalled()) {
                        Toast.makeText(pActivity, "loading update-list successful", Toast.LENGTH_SHORT).show();
                    }
                    BkLog.i(TAG, "loading update-plist...successful");
                    listener.onDataLoaded();
                } else {
                    BkLog.i(TAG, "loading update-plist...failure");
                    // Attempts 1 to 3 retry. Starting at 1, that allows at most four requests
                    // before onFailure.
                    if (pFailureCnt <= 3) {
                        // NOTE: retry up to 3 times!
                        if (context.isSupportAppInstalled()) {
                            Toast.makeText(pActivity, "loading update-list failed try <" + pFailureCnt + ">",
                                    Toast.LENGTH_SHORT).show();
                        }
                        BkLog.i(TAG, "loading update-plist...failure try " + pFailureCnt);
                        // recall again
                        loadFromServer(pActivity, listener, pFailureCnt + 1);
                    } else {
                        if (context.isSupportAppInstalled()) {
                            Toast.makeText(pActivity, "loading update-list failed try <" + pFailureCnt
                                            + "> - makes no sense - the file is not available",
                                    Toast.LENGTH_SHORT).show();
                        }
                        BkLog.i(TAG, "loading update-plist...failure try " + pFailureCnt
                                + " makes no sense - file is not available");
                        listener.onFailure();
                    }
                }
            }

        }, false);
    }

    /**
     * returns true if the data is loaded
     *
     * @return
     */
    public boolean isLoaded() {
        // True only if at least one product is present. Version and force-update data play no
        // part.
        return !productItems.isEmpty();
    }

    /**
     * Returns whether we should force an update.
     *
     * @return true if the user has to update otherwise false
     */
    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public HashMap<String, ProductInfo> getProductItems() {
        // Returns the field itself, which loadFromServer clears and updateFromNSObject replaces.
        return this.productItems;
    }
}
