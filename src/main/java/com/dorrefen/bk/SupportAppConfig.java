/*
 * Reads optional setting overrides that a separately installed companion package stores in shared
 * preferences under this app's package name, and exposes them as public fields that other code
 * reads in place of the built-in resource values. onCreate stores the context and checks whether
 * the companion is installed. init then loads the resource defaults and replaces them with any
 * values the companion has enabled. The getters return either an override or the caller's own
 * value, and the two broadcast methods send data back with the action "support". onCreate must run
 * before init and before either broadcast method, since they all use the bkContext field it sets.
 */
package com.dorrefen.bk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.util.AccountManager;

import java.util.List;

public class SupportAppConfig {

    public String notificationPlistUrl;
    public String updatePlistUrl;
    public String loginServerUrl;
    /**
     * Only assigned when hasSessionTimeoutOverride is true; otherwise it keeps its previous value,
     * which starts at 0.
     */
    public double sessionTimeout;
    public boolean hasSessionTimeoutOverride;
    public boolean hasMapTileTimeoutOverride;
    public boolean hasSupportApp;
    public boolean shouldOverrideHostAndWorldId;
    public String hostUrl;
    public String worldId;
    public String baseHostUrl;
    public String baseMapUrl;

    public boolean overrideVerificationGP;
    public String verificationUrlGP;
    public boolean overrideVerificationAM;
    public String verificationUrlAM;
    public boolean overrideVerificationTS;
    public String verificationUrlTS;
    public boolean overrideVerificationKT;
    public String verificationUrlKT;
    public boolean overrideVerificationPP;
    public String verificationUrlPP;

    /**
     * When true, init loads nothing at all and the three value getters return accountType,
     * deviceId and deviceType instead of the caller's value.
     */
    public boolean unitTestMode = false;
    public AccountManager.Type accountType;
    public String deviceType;
    public String deviceId;
    private BkContext bkContext;
    private Context supportContext;
    private SharedPreferences prefs;
    /**
     * Same value as the platform's Context.MODE_MULTI_PROCESS, which makes the preferences reload
     * from disk so that values written by the companion's process are seen.
     */
    private static final int MODE_MULTI_PROCESS = 4;

    /**
     * Every verification flag starts false, so getVerificationURL passes the caller's URL through
     * until init has read the preferences.
     */
    public SupportAppConfig() {
        overrideVerificationGP = false;
        overrideVerificationAM = false;
        overrideVerificationTS = false;
        overrideVerificationKT = false;
        overrideVerificationPP = false;
    }

    public void onCreate(BkContext bkContext) {
        this.bkContext = bkContext;
        initSharedPreferences();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the companion package is not installed,
     * which leaves hasSupportApp false. Otherwise the preferences file is opened inside the
     * companion's context, named after this app's package.
     */
    private void initSharedPreferences() {
        PackageManager pm = bkContext.getPackageManager();
        try {
            pm.getPackageInfo(bkContext.getString(R.string.support_app_package), 0);
            supportContext = bkContext.createPackageContext(bkContext.getString(R.string.support_app_package), 0);
            prefs = supportContext.getSharedPreferences(bkContext.getPackageName(), 4);
            if (prefs != null) {
                hasSupportApp = true;
            } else {
                hasSupportApp = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            hasSupportApp = false;
        }
    }

    /**
     * Reads the resource defaults first, so every override below only replaces a value that has
     * already been set.
     */
    public void init(BkContext context) {
        initSharedPreferences();
        if (!unitTestMode) {
            loginServerUrl = context.getString(R.string.host);
            updatePlistUrl = context.getString(R.string.update_url);
            notificationPlistUrl = context.getString(R.string.notification_url);
            if (hasSupportApp) {
                try {
                    // Opens the companion's preferences again through the passed context; if the
                    // package has gone, hasSupportApp is cleared and the defaults stay.
                    Context supportContext = context.createPackageContext(
                            context.getString(R.string.support_app_package), 0);
                    prefs = supportContext.getSharedPreferences(context.getPackageName(), MODE_MULTI_PROCESS);
                } catch (PackageManager.NameNotFoundException e) {
                    hasSupportApp = false;
                }
            }

            if (hasSupportApp) {
                if (prefs.getBoolean("server_override", false)) {
                    // The default is null, so a flag that is set without a URL leaves
                    // loginServerUrl null; the two URL overrides below behave the same way.
                    loginServerUrl = prefs.getString("server_override_url", null);
                }

                if (prefs.getBoolean("server_update_override", false)) {
                    updatePlistUrl = prefs.getString("server_update_override_url", null);
                }

                if (prefs.getBoolean("server_notification_override", false)) {
                    notificationPlistUrl = prefs.getString("server_notification_override_url", null);
                }

                hasSessionTimeoutOverride = prefs.getBoolean("session_timeout_override", false);
                if (hasSessionTimeoutOverride) {
                    // The stored string must hold a decimal number, for example "30.5" gives 30.5;
                    // a missing key passes null to Double.valueOf, which throws.
                    sessionTimeout = Double.valueOf(prefs.getString("session_timeout", null)).doubleValue();
                }
                hasMapTileTimeoutOverride = prefs.getBoolean("maptile_update", false);

                shouldOverrideHostAndWorldId = prefs.getBoolean("server_host_and_world_override_checkbox", false);
                if (shouldOverrideHostAndWorldId) {
                    // If a key is absent, the placeholder text is kept as the value, and worldId
                    // falls back to "0".
                    hostUrl = prefs.getString("server_host_and_world_override_url", "WRITE_AN_URL_IN_THE_SUPPORT_APP");
                    worldId = prefs.getString("server_host_and_world_override_worldid", "0");
                    baseHostUrl = prefs.getString("server_host_base_url", "BASE_HOST_URL_TO_BE_DEFINED");
                    baseMapUrl = prefs.getString("server_map_base_url", "BASE_MAP_URL_TO_BE_DEFINED");
                }

                // Each URL is read whether or not its checkbox is set, but getVerificationURL only
                // uses it when the matching flag is true.
                overrideVerificationGP = prefs.getBoolean("server_verification_url_gp_checked", false);
                verificationUrlGP = prefs.getString("server_verification_url_gp", "");

                overrideVerificationAM = prefs.getBoolean("server_verification_url_am_checked", false);
                verificationUrlAM = prefs.getString("server_verification_url_am", "");

                overrideVerificationTS = prefs.getBoolean("server_verification_url_ts_checked", false);
                verificationUrlTS = prefs.getString("server_verification_url_ts", "");

                overrideVerificationKT = prefs.getBoolean("server_verification_url_kt_checked", false);
                verificationUrlKT = prefs.getString("server_verification_url_kt", "");

                overrideVerificationPP = prefs.getBoolean("server_verification_url_pp_checked", false);
                verificationUrlPP = prefs.getString("server_verification_url_pp", "");
            }
        }
    }

    /**
     * The companion can match this broadcast to the app by the contextPackage extra, which is the
     * same package name that names the preferences file.
     */
    public void setPushRegistraionId(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("support");
        intent.putExtra("contextPackage", bkContext.getPackageName());
        intent.putExtra("pushRegisterId", bkContext.getServerPushRegistrationId());
        activity.sendBroadcast(intent);
    }

    /**
     * For example, store "GP" with overrideVerificationGP set returns verificationUrlGP, even when
     * that is empty. An unknown, null or lower-case store code, or a cleared flag, returns
     * originalURL unchanged.
     */
    public String getVerificationURL(String store, String originalURL) {
        String resultURL = originalURL;
        if ("GP".equals(store) && overrideVerificationGP) {
            resultURL = verificationUrlGP;
        } else if ("AM".equals(store) && overrideVerificationAM) {
            resultURL = verificationUrlAM;
        } else if ("TS".equals(store) && overrideVerificationTS) {
            resultURL = verificationUrlTS;
        } else if ("KT".equals(store) && overrideVerificationKT) {
            resultURL = verificationUrlKT;
        } else if ("PP".equals(store) && overrideVerificationPP) {
            resultURL = verificationUrlPP;
        }

        return resultURL;
    }

    public AccountManager.Type getAccountType(AccountManager.Type originalAccountType) {
        if (unitTestMode) {
            return accountType;
        }
        return originalAccountType;
    }

    public String getDeviceId(String originalDeviceId) {
        if (unitTestMode) {
            return deviceId;
        }
        return originalDeviceId;
    }

    public String getDeviceType(String originalDeviceType) {
        if (unitTestMode) {
            return deviceType;
        }
        return originalDeviceType;
    }

    /**
     * Each world name is followed by ';', so worlds A and B give "A;B;" and an empty list sends
     * "".
     */
    public void setWorlds(List<BkServerWorld> worlds, BkActivity activity) {
        StringBuffer strWorlds = new StringBuffer();
        for (BkServerWorld w : worlds) {
            strWorlds.append(w.name + ";");
        }
        Intent intent = new Intent();
        intent.setAction("support");
        intent.putExtra("contextPackage", bkContext.getPackageName());
        intent.putExtra("worlds", strWorlds.toString());
        activity.sendBroadcast(intent);
    }

}
