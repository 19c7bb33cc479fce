/*
 * Abstract base for store integrations that holds the shared activity, network runner, product
 * cache, billing listener and notification and achievement managers. Subclasses supply billing,
 * lifecycle hooks and the two manager factories, which the constructor calls. Products are cached
 * through fetchProducts and cleared with resetProducts.
 */
package com.dorrefen.bk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.bk.R;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.store.notification.DefaultNotificationManager;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.utils.IAbstractListener;
import com.dorrefen.tracking.achievement.AchievementManager;

public abstract class StoreManager {

    /**
     * Key names for the developer payload attached to purchases.
     */
    public static final String DEVELOPER_PAYLOAD_CLIENT_VERSION = "clientVersion";
    public static final String DEVELOPER_PAYLOAD_DEVICE_TYPE = "deviceType";
    public static final String DEVELOPER_PAYLOAD_PLAYER_NAME = "playerName";
    public static final String DEVELOPER_PAYLOAD_PLAYER_ID = "playerId";
    public static final String DEVELOPER_PAYLOAD_WORLD_ID = "worldId";
    public static final String DEVELOPER_PAYLOAD_WORLD_NAME = "worldName";
    public static final String IAP_INSTALL_TITLE = "Title";
    public static final String IAP_INSTALL_CONTENT = "Content";

    /**
     * Result values returned by the BillingListener verification methods.
     */
    public static enum TYPE {
        VERIFICATION_ERROR, VERIFICITATION_SUCCESS, VERIFIACTION_ALREADY_CREDITED
    }

    protected final Activity activity;
    protected final BkNotificationManager mBkNotificationManager;
    protected ProductList products;
    protected BillingListener billingListener;
    protected AchievementManager achievementManager;
    protected IAbstractListener mListener;
    protected IRunNetworkTask networkRunner;

    /**
     * createNotificationManager and createAchievementManager are overridable and run here before
     * any subclass field is initialized. Overrides may therefore rely only on activity and
     * networkRunner, which are assigned first.
     */
    public StoreManager(Activity activity, IRunNetworkTask pNetworkRunner) {
        this.activity = activity;
        networkRunner = pNetworkRunner;
        // When the resource flag is false or activity is null, the subclass factory is skipped and
        // a DefaultNotificationManager is used.
        if (arePushNotificationsSupported()) {
            mBkNotificationManager = createNotificationManager();
        } else {
            mBkNotificationManager = new DefaultNotificationManager(activity, networkRunner);
        }
        this.achievementManager = createAchievementManager();
    }

    public abstract void onCreate();

    public abstract void onConnected();

    public abstract void startBillingProcess() throws NetworkException;

    public abstract void onDestroy();

    public abstract boolean isBillingSupported();

    public ProductList getProducts() {
        // Null until a subclass's fetchProducts fills the cache, and again after resetProducts.
        return products;
    }

    public abstract void buyProduct(ProductItem product);

    public void removeBillingListener() {

    }

    public abstract void onResume();

    public abstract void onResumeActivity();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public Activity getActivity() {
        return activity;
    }

    public BkNotificationManager getBkNotificationManager() {
        return mBkNotificationManager;
    }

    public abstract boolean openMarketForApp(String pString);

    public abstract String getHttpStoreLink(String pAppName);

    public AchievementManager getAchievementManager() {
        return achievementManager;
    }

    public void setBillingListener(BillingListener pListener) {
        billingListener = pListener;
    }

    public BillingListener getBillingListener() {
        return this.billingListener;
    }

    public abstract ProductList fetchProducts() throws NetworkException;

    public abstract BkNotificationManager createNotificationManager();

    public abstract AchievementManager createAchievementManager();

    public String getUserAgentStoreShortcut(Context context) {
        return context.getString(R.string.store_name);
    }

    public abstract void installIAP();

    public boolean arePushNotificationsSupported() {
        // Reads the build-specific boolean resource, so push support is set per build rather than
        // at runtime.
        return activity != null && activity.getResources().getBoolean(R.bool.has_push_notifications);
    }

    public StoreManager registerAbstractListener(IAbstractListener pAbstractListener) {
        this.mListener = pAbstractListener;
        // Returns this so the call can be chained after construction.
        return this;
    }

    public void resetProducts() {
        // The next getProducts returns null until fetchProducts runs again.
        products = null;
    }

}
