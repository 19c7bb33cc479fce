/*
 * Fetches the translation table from the server, stores it in a local database, and serves lookups
 * from it with the key as fallback. Shared preferences record the language and server version of
 * the stored table, and isLocalizationLoaded compares them with the device language and the
 * session's server version to decide whether a new download is needed. openLocalizationFile starts
 * at most one download at a time through an atomic flag, and observers of type TRANSLATIONS are
 * notified either after the download or at once when the table is current.
 */
package com.dorrefen.bk.model.localization;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.event.TrackingEventDatabaseHelper;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BkLocalizationManager implements ILocalizationManager {

  private final BkContext mContext;

  private static final String PREFERENCE_LANGUAGE_LOADED_KEY = BkLocalizationManager.class.getSimpleName() + "_LANGUAGE";
  private static final String PREFERENCE_VERSION_LOADED_KEY = BkLocalizationManager.class.getSimpleName() + "_SERVER_VERSION";

  private String mLoadedLanguage;
  private String mLoadedServerVersion;
  private int mConnectionAttempts = 0;
  private final TrackingEventDatabaseHelper mEventDatabaseHelper = new TrackingEventDatabaseHelper();
  private AtomicBoolean mIsConnecting = new AtomicBoolean(false);

  public BkLocalizationManager(BkContext pContext) {
    mContext = pContext;
  }

  @Override
  public boolean isLocalizationLoaded() {
    // Cached values are read from preferences only while one of them is missing;
    // loadContentsOfResponse clears both so the next call rereads what it just wrote.
    if (mLoadedLanguage == null || mLoadedServerVersion == null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      mLoadedLanguage = prefs.getString(PREFERENCE_LANGUAGE_LOADED_KEY, null);
      mLoadedServerVersion = prefs.getString(PREFERENCE_VERSION_LOADED_KEY, null);
    }
    return mLoadedLanguage != null && mLoadedServerVersion != null
        && mLoadedLanguage.equals(Locale.getDefault().getLanguage())
        && mLoadedServerVersion.equals(mContext.session.getDeviceServerVersion());
  }

  @Override
  public void openLocalizationFile(BkActivity activity) {
    // compareAndSet lets only one caller start a download; a call made while one runs does nothing
    // and sends no notification.
    if (!isLocalizationLoaded() && mIsConnecting.compareAndSet(false, true)) {

      // After more than two failed attempts an error is logged, but the download is still tried
      // again.
      if (mConnectionAttempts > 2) {
        BkLog.e(BkLocalizationManager.class.getName(), "Could not retrieve localization file for " + mConnectionAttempts
            + " times");
      }

      activity.runNetworkTask(new NetworkTask() {

        @Override
        public void doNetwork() throws NetworkException, NetworkClientCommand {
          try {
            mIsConnecting.set(true);
            ++mConnectionAttempts;
            String translationPack = null;
            String serverVersion = null;
            try {
              Pair<String, byte[]> response = activity.context().session.requestTranslationFile("TrackingEvent");

              byte[] translationsResponse = response.second;
              if (translationsResponse != null) {
                // The payload is decoded as UTF-16, and the version comes from the same response,
                // so a null body leaves both null and nothing is stored.
                translationPack = new String(translationsResponse, "UTF-16");
                serverVersion = response.first;
              }
            } catch (UnsupportedEncodingException e) {
              throw new NetworkException(e, NetworkException.Type.PARSING);
            }

            if (translationPack != null) {
              // The attempt counter is reset only after a usable response; failures and empty
              // bodies keep counting up.
              mConnectionAttempts = 0;
              loadContentsOfResponse(translationPack, serverVersion);
            }
          } finally {
            // Clearing the flag in finally, even on exceptions, lets a later call retry.
            mIsConnecting.set(false);
          }

        }

        @Override
        public void onPostExecute() {
          if (mContext.session != null) {
            mContext.session.notifyObservers(Controller.OBSERVER_TYPE.TRANSLATIONS);
          }
        }
      }, false);
    } else if (isLocalizationLoaded()) {
      // The table is already current, so observers are told straight away without a network call.
      if (mContext.session != null) {
        mContext.session.notifyObservers(Controller.OBSERVER_TYPE.TRANSLATIONS);
      }
    }
  }

  /**
   * Helper method to insert a new translation package to the database.
   * 
   * @param translationPack
   *          the new translation package as a big String
   */
  private void loadContentsOfResponse(String translationPack, String serverVersion) {
    Map<String, String> translations = StringUtils.parseStringToMap(translationPack);
    // The whole table is replaced, so keys missing from the new pack are no longer found.
    this.mEventDatabaseHelper.dropAndFillTableWithValues(translations, mContext);

    // Set preference about the loaded translations
    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
    prefsEditor.putString(PREFERENCE_LANGUAGE_LOADED_KEY, Locale.getDefault().getLanguage());
    prefsEditor.putString(PREFERENCE_VERSION_LOADED_KEY, serverVersion);
    // commit writes synchronously, so the preferences are stored before the cached fields are
    // cleared below.
    prefsEditor.commit();
    mLoadedServerVersion = null;
    mLoadedLanguage = null;
  }

  @Override
  public void closeLocalizationFile() {
    // do nothing.

  }

  @Override
  public CharSequence getText(String pKey) {
    String result = this.mEventDatabaseHelper.getTranslationForKey(pKey, mContext);
    if (null == result) {
      // An unknown key is returned as its own text.
      result = pKey;
    }

    return result;
  }

  @Override
  public CharSequence getText(String pKey, String... pArguments) {
    if (pArguments == null || pArguments.length == 0) {
      return getText(pKey);
    }
    return getText(pKey, Arrays.asList(pArguments));
  }

  @Override
  public CharSequence getText(String pKey, List<String> pArguments) {
    CharSequence result = getText(pKey);
    if (pArguments != null) {
      String resultAsString = result.toString();
      for (int i = 0; i < pArguments.size(); i++) {
        // Placeholders are numbered from 1: with arguments ["3", "7"], "%1$@ of %2$@" becomes "3
        // of 7", and every occurrence of each placeholder is replaced.
        resultAsString = resultAsString.replace("%" + (i + 1) + "$@", pArguments.get(i));
      }
      result = resultAsString;
    }
    return result;
  }
}
