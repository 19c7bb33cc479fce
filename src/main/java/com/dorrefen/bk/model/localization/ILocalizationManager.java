package com.dorrefen.bk.model.localization;

import com.dorrefen.bk.activity.BkActivity;

import java.util.List;

/**
 * Localization Manager interface.
 */
public interface ILocalizationManager {

  /**
   * Returns true if the localization file is loaded and is accessible. The open call should load the localization.
   * 
   * @return true if the localization file is loaded and ready for translations.
   */
  boolean isLocalizationLoaded();

  /**
   * Loads the localization data from web service if necessary
   */
  void openLocalizationFile(BkActivity activity);

  /**
   * Closes the localization data.
   */
  void closeLocalizationFile();

  /**
   * Returns CharSequence entry in localization cache for a given key or the key itself if nothing is present.
   * 
   * @param pKey
   *          key identifier value.
   */
  CharSequence getText(String pKey);

  /**
   * Returns CharSequence entry in localization cache for a given key or the key itself if nothing is present.
   * 
   * @param pKey
   *          key identifier value.
   * @param pArguments
   *          String array that contains the arguments for localization.
   */
  CharSequence getText(String pKey, String... pArguments);

  /**
   * Returns CharSequence entry in localization cache for a given key or the key itself if nothing is present.
   * 
   * @param pKey
   *          key identifier value.
   * @param pArguments
   *          List that contains the arguments for localization.
   */
  CharSequence getText(String pKey, List<String> pArguments);
}
