/*
 * Holds server-wide configuration values and fills them from a property-list dictionary sent by
 * the server. instantiateFromNSObject builds an instance whose field initializers act as defaults,
 * then passes it to updateFromNSObject. updateFromNSObject looks up one key per field and
 * overwrites the field only when that key is present, so most values survive a partial dictionary.
 * A few fields instead reset to null or false when their key is missing. The nested
 * BattleSystemValues class follows the same create-then-update pattern for the sub-dictionary
 * stored under battleSystemValues.
 */
package com.dorrefen.bk.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Default values. Each value read from the server dictionary overwrites the default here.
 */
public class DefaultValues {
	
	/**
	 * Starts with the nested defaults. updateFromNSObject replaces the whole object when a
	 * battleSystemValues key is present, and that factory never returns null, so the field is
	 * non-null after either factory.
	 */
	public BattleSystemValues battleSystemValues = new BattleSystemValues();
	/**
	 * The multiplier used when conquering a habitat.
	 */
	public int conquerHabitatMultiplier;

	/**
	 * The minimum amount of hours for vacation mode.
	 */
	public int minimumVacationHours;

	/** The delay before a player goes in vacation mode. */
	public int vacationDelayHours;

	/** Whether memcached is enabled. */
	public boolean memcachedEnabled;

	/** The boundary of the habitat unit recruiting list. */
	public int habitatUnitRecruitingListBoundary;

	/** The boundary of the habitat building upgrade list. */
	public int habitatBuildingUpgradeListBoundary;

	/** The maximum size of the text for alliance description. */
	public int AllianceDescriptionTextLength;
	
	/** The maximum text length for a discussion title. */
	public int DiscussionTitleLength;
	
	/** The maximum text length for discussion entries. */
	public int DiscussionEntryContentLength;
	
	/** The maximum text length for a forum thread topic. */
	public int ForumThreadTopicLength;
	
	/** The forum URL. */
	public String globalForumURL;
	
	/** The maximum text length for a forum message. */
	public int ForumMessageContentLength;

	/** The seconds per field for spy attacks. */
	public int spyAttackSecondsPerField;
	
	/** The alliance player limit. */
	public int alliancePlayerLimit = 0;
	
	/** If the transit synchronization must be enabled. */
	public boolean transitSynchronizationEnabled = false;
	
	/**
	 * Read as a double and kept at full precision, unlike the other decimal settings, which are
	 * narrowed to float.
	 */
	public double transitDistanceMultiplier;

	/**
	 * These counts and the protection days stay 0 unless the dictionary carries a key of the same
	 * name.
	 */
	public int massMarketCastleCount;
	public int massRecruitmentCastleCount;
	public int massMissionCastleCount;
	public int newbieProtectionDays;
	
	/** If artifacts should exist.*/
	public boolean useArtifacts = false;

	/** This list tells which artifacts to initialize with */
	public List<Integer> initializeWithArtifacts;
	/** The occurence rate of epic artifacts */
	public float artifactOccurenceEpic = 0;
	/** The occurence rate of ultra rare artifacts */
	public float artifactOccurenceUltraRare = 0;
	/** The occurence rate of rare artifacts */
	public float artifactOccurenceRare = 0;
	/** The occurence rate of uncommon artifacts */
	public float artifactOccurenceUncommon = 0;
	/** The occurence rate of common artifacts */
	public float artifactOccurenceCommon = 0;
	/** How many seconds after the expire date a artifact should still exist */
	public int artifactDeleteAfterSecondsOfExpire = 0;
	
	/** The cooldown of an artifact in seconds */
	public int artifactCooldownSeconds = 0;
	
	/** If noble metal can be transported */
	public boolean transportNobleMetal = false;
	
	/** The units needed to conquer a habitat */
	public List<Integer> unitsNeededForConquest = new ArrayList<Integer>();
	
	/** Whether buffs are activated */
	public boolean activationOfBuffs = false;
	
	/** The habitat count for mass buffs */
	public int massBuffCastleCount = 0;

	/** This value is the price for which free habitats can be purchased */
	public int freeHabitatPurchasePrice = 0;

	/** The cooldown in hours for free habitat purchases */
	public int freeHabitatPurchaseCooldownHours = 0;


	/**
	 * The three reservation limits start at 3, 3 and 5 and are overwritten only by keys with the
	 * same names.
	 */
	public int maxNumberOfPlayerHabitatReservation = 3;
	public int minDayDurationOfPlayerHabitatReservation = 3;
	public int maxDayDurationOfPlayerHabitatReservation = 5;
	/**
	 * Restocking counts as enabled only when all three restocking settings are positive. For
	 * example, unit 100, cost 2 and wait 0 gives false, because the wait check fails.
	 */
	public boolean restockResourcesEnabled() {
		return restockingResourcesUnit > 0 && restockingResourcesCostPerUnit > 0 && restockingResourcesSecondsToWaitForNext > 0;
	}

	/**
	 * Read as doubles and narrowed to float. With no key they stay 0, which keeps
	 * restockResourcesEnabled false.
	 */
	public float restockingResourcesUnit;
	public float restockingResourcesCostPerUnit;
	public int restockingResourcesSecondsToWaitForNext;

	/**
	 * Read as a double and narrowed to float; stays 0 when its key is absent.
	 */
	public float speedUpReturningUnitsUnit;

	public boolean featureHabitatReservation = false;
	/**
	 * The special exchange flag and both exchange rates default to false and 0 and change only
	 * when their keys are present.
	 */
	public boolean featureSpecialExchange;
	public int exchangeRateConquerItem;
	public int exchangeRateSpyItem;

	/**
	 * Feature to track the tutorial on the server.
	 */
	public boolean featureServerTrackedTutorial = false;

    /**
     * updateFromNSObject reads no key for this count, so it keeps its initial 2 through parsing.
     */
    public int massRestockCastleCount = 2;
	/**
	 * Overwritten only when minimumPlayerPointsForeignSupport is present; otherwise 0 or the
	 * earlier value remains.
	 */
	public int minimumPlayerPointsForeignSupport = 0;

	/**
	 * Stays 0 until the unitsForReturningSpy key is supplied.
	 */
	public int unitsForReturningSpy;
	
	/**
	 * Page sizes default to 10 each and are replaced only by keys with the same names.
	 */
	public int paginationForumThreadSize = 10;
	public int paginationDiscussionThreadSize = 10;
	public int paginationReportArraySize = 10;
	/**
	 * Forced back to false by updateFromNSObject whenever its key is absent, so a later dictionary
	 * without the key switches it off.
	 */
	public boolean featureTransitSilverCount = false;
	
	/**
	 * Unlike the flags on either side of it, this one keeps its previous value when its key is
	 * missing.
	 */
	public boolean featureAllianceClashes = false;
	public boolean featureEventTracking = false;

	/**
	 * Returns a fresh object. If pObject is not a dictionary, every field keeps its initializer
	 * value.
	 */
	public static DefaultValues instantiateFromNSObject(NSObject pObject) {
		DefaultValues newObject = new DefaultValues();
		DefaultValues.updateFromNSObject(newObject, pObject);
		return newObject;
	}

	/**
	 * Updates pData in place and can run repeatedly on the same object. A present key wins, and an
	 * absent key leaves the current value, except where an else branch resets it. Most keys equal
	 * the field names, but a few use dotted names such as Alliance.descriptionText.length or
	 * alliance.playerLimit.
	 */
	public static void updateFromNSObject(DefaultValues pData, NSObject pObject) {
		// Any other NSObject type, or null, skips the whole block and leaves pData untouched.
		if (pObject instanceof NSDictionary) {
			NSDictionary dictionary = (NSDictionary) pObject;

			NSObject subObject = dictionary.get("conquerHabitatMultiplier");
			if (subObject != null) {
				// Each lookup follows this pattern: dictionary.get gives null for a missing key,
				// and only a non-null value is converted and stored.
				pData.conquerHabitatMultiplier = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("vacationDelayHours");
			if (subObject != null) {
				pData.vacationDelayHours = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("memcachedEnabled");
			if (subObject != null) {
				pData.memcachedEnabled = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("habitatUnitRecruitingListBoundary");
			if (subObject != null) {
				pData.habitatUnitRecruitingListBoundary = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("habitatBuildingUpgradeListBoundary");
			if (subObject != null) {
				pData.habitatBuildingUpgradeListBoundary = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("Alliance.descriptionText.length");
			if (subObject != null) {
				pData.AllianceDescriptionTextLength = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("spyAttackSecondsPerField");
			if (subObject != null) {
				pData.spyAttackSecondsPerField = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("Discussion.title.length");
			if (subObject != null) {
				pData.DiscussionTitleLength = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("DiscussionEntry.content.length");
			if (subObject != null) {
				pData.DiscussionEntryContentLength = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("ForumThread.topic.length");
			if (subObject != null) {
				pData.ForumThreadTopicLength = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("ForumMessage.content.length");
			if (subObject != null) {
				pData.ForumMessageContentLength = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("minimumVacationHours");
			if (subObject != null) {
				pData.minimumVacationHours = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("massMarketCastleCount");
			if (subObject != null) {
				pData.massMarketCastleCount = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("massRecruitmentCastleCount");
			if (subObject != null) {
				pData.massRecruitmentCastleCount = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("massMissionCastleCount");
			if (subObject != null) {
				pData.massMissionCastleCount = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("newbieProtectionDays");
			if (subObject != null) {
				pData.newbieProtectionDays = BkServerUtils.getIntFrom(subObject);
			}

            // A new BattleSystemValues is built rather than updating the existing one. Any nested
            // value that the sub-dictionary omits therefore returns to its default instead of
            // keeping an earlier value.
            subObject = dictionary.get("battleSystemValues");
            if (subObject != null) {
              pData.battleSystemValues = BattleSystemValues.instantiateFromNSObject(subObject);
            }

			subObject = dictionary.get("transitDistanceMultiplier");
			if (subObject != null) {
				pData.transitDistanceMultiplier = BkServerUtils.getDoubleFrom(subObject);
			}

			subObject = dictionary.get("alliance.playerLimit");
			if (subObject != null) {
				pData.alliancePlayerLimit = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("initializeWithArtifacts");
			if (subObject != null) {
				// The value must be an NSArray, or the cast throws ClassCastException. The field
				// has no initializer, so it is null until this key arrives. Each time the key
				// arrives, the list is replaced by a new one presized to the array count and
				// filled by fillListOfIntFrom.
				NSArray arrayObject = (NSArray) subObject;
				pData.initializeWithArtifacts = new ArrayList<Integer>(arrayObject.count());
				BkServerUtils.fillListOfIntFrom(arrayObject, pData.initializeWithArtifacts);
			}

			subObject = dictionary.get("useArtifacts");
			if (subObject != null) {
				pData.useArtifacts = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("artifactOccurenceEpic");
			if (subObject != null) {
				// getDoubleFrom yields an object whose floatValue() narrows the rate to float, so
				// precision beyond float is dropped.
				pData.artifactOccurenceEpic = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("artifactOccurenceUltraRare");
			if (subObject != null) {
				pData.artifactOccurenceUltraRare = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("artifactOccurenceRare");
			if (subObject != null) {
				pData.artifactOccurenceRare = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("artifactOccurenceUncommon");
			if (subObject != null) {
				pData.artifactOccurenceUncommon = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("artifactOccurenceCommon");
			if (subObject != null) {
				pData.artifactOccurenceCommon = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("artifactDeleteAfterSecondsOfExpire");
			if (subObject != null) {
				pData.artifactDeleteAfterSecondsOfExpire = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("artifactCooldownSeconds");
			if (subObject != null) {
				pData.artifactCooldownSeconds = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("transportNobleMetal");
			if (subObject != null) {
				pData.transportNobleMetal = BkServerUtils.getBoolFrom(subObject);
			}

			// Handled the same way as initializeWithArtifacts, but this field starts as an empty
			// ArrayList, so it is non-null even before the key arrives.
			subObject = dictionary.get("unitsNeededForConquest");
			if (subObject != null) {
				NSArray arrayObject = (NSArray) subObject;
				pData.unitsNeededForConquest = new ArrayList<Integer>(arrayObject.count());
				BkServerUtils.fillListOfIntFrom(arrayObject, pData.unitsNeededForConquest);
			}

			subObject = dictionary.get("transitSynchronizationEnabled");
			if (subObject != null) {
				pData.transitSynchronizationEnabled = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("restockingResourcesUnit");
			if (subObject != null) {
				pData.restockingResourcesUnit = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("restockingResourcesCostPerUnit");
			if (subObject != null) {
				pData.restockingResourcesCostPerUnit = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("restockingResourcesSecondsToWaitForNext");
			if (subObject != null) {
				pData.restockingResourcesSecondsToWaitForNext = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("speedUpReturningUnitsUnit");
			if (subObject != null) {
				pData.speedUpReturningUnitsUnit = BkServerUtils.getDoubleFrom(subObject).floatValue();
			}

			subObject = dictionary.get("unitsForReturningSpy");
			if (subObject != null) {
				pData.unitsForReturningSpy = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("activationOfBuffs");
			if (subObject != null) {
				pData.activationOfBuffs = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("massBuffCastleCount");
			if (subObject != null) {
				pData.massBuffCastleCount = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("freeHabitatPurchasePrice");
			if (subObject != null) {
				pData.freeHabitatPurchasePrice = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("freeHabitatPurchaseCooldownHours");
			if (subObject != null) {
				pData.freeHabitatPurchaseCooldownHours = BkServerUtils.getIntFrom(subObject);
			}

			// Unlike most fields, the forum URL is cleared to null when the key is missing, so
			// readers must handle a null URL after any update.
			subObject = dictionary.get("globalForumURL");
			if (subObject != null) {
				pData.globalForumURL = BkServerUtils.getStringFrom(subObject);
			} else {
				pData.globalForumURL = null;
			}

			subObject = dictionary.get("maxNumberOfPlayerHabitatReservation");
			if (subObject != null) {
				pData.maxNumberOfPlayerHabitatReservation = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("minDayDurationOfPlayerHabitatReservation");
			if (subObject != null) {
				pData.minDayDurationOfPlayerHabitatReservation = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("maxDayDurationOfPlayerHabitatReservation");
			if (subObject != null) {
				pData.maxDayDurationOfPlayerHabitatReservation = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("featureSpecialExchange");
			if (subObject != null) {
				pData.featureSpecialExchange = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("exchangeRateConquerItem");
			if (subObject != null) {
				pData.exchangeRateConquerItem = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("exchangeRateSpyItem");
			if (subObject != null) {
				pData.exchangeRateSpyItem = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("featureHabitatReservation");
			if (subObject != null) {
				pData.featureHabitatReservation = BkServerUtils.getBoolFrom(subObject);
			}
			
			// Reset to false when absent, so a later dictionary without this key turns
			// server-tracked tutorials off.
			subObject = dictionary.get("featureServerTrackedTutorial");
			if(subObject != null) {
				pData.featureServerTrackedTutorial = BkServerUtils.getBoolFrom(subObject);
			} else {
				pData.featureServerTrackedTutorial = false;
			}

            subObject = dictionary.get("minimumPlayerPointsForeignSupport");
			if(subObject != null) {
				pData.minimumPlayerPointsForeignSupport = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("paginationDiscussionThreadSize");
			if (subObject != null) {
				pData.paginationDiscussionThreadSize = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("paginationForumThreadSize");
			if (subObject != null) {
				pData.paginationForumThreadSize = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("paginationReportArraySize");
			if (subObject != null) {
				pData.paginationReportArraySize = BkServerUtils.getIntFrom(subObject);
			}

			subObject = dictionary.get("featureTransitSilverCount");
			if (subObject != null) {
				pData.featureTransitSilverCount = BkServerUtils.getBoolFrom(subObject);
			} else {
				pData.featureTransitSilverCount = false;
			}

			subObject = dictionary.get("featureAllianceClashes");
			if(subObject != null) {
				pData.featureAllianceClashes = BkServerUtils.getBoolFrom(subObject);
			}

			subObject = dictionary.get("featureEventTracking");
			if (subObject != null) {
				pData.featureEventTracking = BkServerUtils.getBoolFrom(subObject);
			} else {
				// Reset to false when absent, matching the handling of featureTransitSilverCount.
				pData.featureEventTracking = false;
			}
		}


	}

	/**
	 * Holds four string settings for battle calculation. Each defaults as initialized here and is
	 * overwritten only by a string under the same key.
	 */
	public static class BattleSystemValues {
	  public String silverIsGlobal = "NO";
	  public String modifierOperator = "multiply";
	  public String artifactOperator = "add";
	  public String patternOperator = "add";

      /**
       * Uses the same factory pattern as the outer class: a non-dictionary input yields an object
       * with the four defaults.
       */
      public static BattleSystemValues instantiateFromNSObject(NSObject pObject) {
        BattleSystemValues newObject = new BattleSystemValues();
        BattleSystemValues.updateFromNSObject(newObject, pObject);
        return newObject;
      }

      /**
       * Assigns whatever getStringFrom returns without checking it against the defaults, so any
       * string the server sends is kept as is.
       */
      public static void updateFromNSObject(BattleSystemValues pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
          NSDictionary dictionary = (NSDictionary) pObject;

          NSObject subObject = dictionary.get("silverIsGlobal");
          if (subObject != null) {
            pData.silverIsGlobal = BkServerUtils.getStringFrom(subObject);
          }

          subObject = dictionary.get("modifierOperator");
          if (subObject != null) {
            pData.modifierOperator = BkServerUtils.getStringFrom(subObject);
          }

          subObject = dictionary.get("artifactOperator");
          if (subObject != null) {
            pData.artifactOperator = BkServerUtils.getStringFrom(subObject);
          }

          subObject = dictionary.get("patternOperator");
          if (subObject != null) {
            pData.patternOperator = BkServerUtils.getStringFrom(subObject);
          }

        }
      }

    }
}
