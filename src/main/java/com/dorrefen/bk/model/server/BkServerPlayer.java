/*
 * Turns a server plist dictionary into a player record held in public fields.
 * instantiateFromNSObject builds a fresh object, lets RequestResponse.updateFromNSObject read the
 * shared response fields from the same root, then runs this class's updateFromNSObject, which
 * copies only the keys that are present. An absent key leaves its field untouched, so an update
 * applied to an existing instance merges into it instead of clearing it. Several int fields start
 * at -1 to mark a value that was not received, and isPrivateData relies on the -1 in gold. The
 * IParseableObject hooks onCreate and onUpdate do nothing here.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.net.RequestResponse;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class BkServerPlayer extends RequestResponse implements IParseableObject {

  /** Context */
  public BkContext context;

  /**
   * There is no explicit default, so if the plist lacks "id" or "nick" these stay 0 and null.
   */
  public int id;
  public String nick;
  /** Date */
  public Date lastReadForumDate;
  /** Date */
  public Date lastReadReportDate;

  /** (int, int) */
  public Map<Integer, Integer> conquestPointDictionary;
  /**
   * This and the other collection fields stay null until their key arrives, and a parsed value is
   * always a new list, never a merge with the old one.
   */
  public List<Integer> availableMissionsArray;
  public boolean isOnVacation = false;
  /**
   * -1 marks that no gold value was received; isPrivateData tests exactly this value, so a
   * received 0 still counts as delivered.
   */
  public int gold = -1;
  /**
   * Starts at 0, not -1, so a missing "points" key cannot be told apart from a real score of zero.
   */
  public int points = 0;

  /** Date */
  public Date vacationStartDate;

  /**
   * Like rank, conquestPoints, alliance and alliancePermission below, -1 here means the key has
   * not been parsed.
   */
  public int remainingVacationHours = -1;

  public int rank = -1;

  public Map<Integer, Integer> conquerResourceAmountDictionary;

  public int conquestPoints = -1;

  public int alliance = -1;

  public int alliancePermission = -1;

  public List<Integer> habitatArray;

  public List<String> discussionMemberArray;

  public List<String> playerSystemMessageArray;

  public List<String> allianceInvitationArray;

  public List<String> transactionArray;

  public List<String> trackingEventArray;
  public List<String> pendingEventArray;

  /**
   * Boxed so that null, rather than a -1 sentinel, marks a missing value.
   */
  public Integer reportSetup;

  /** Date */
  public Date nextLegalFreeHabitatPurchaseDate;

  public List<String> unexpiredPlayerArtifactArray;
  
  /**
   * Parses an instance of <code>BkServerPlayer</code> from a plist.
   * 
   * @param pObject The root object of the plist.
   * @return The {@link BkServerPlayer} represented by the plist.
   */
  public static BkServerPlayer instantiateFromNSObject(NSObject pObject) {
    BkServerPlayer data = new BkServerPlayer();
    // Reads the shared response fields from the same root before the player-specific keys are
    // copied.
    RequestResponse.updateFromNSObject(data, pObject);
    updateFromNSObject(data, pObject);
    return data;
  }
  
  /**
   * Updates an instance of <code>BkServerPlayer</code> from a plist.
   * 
   * @param pData The {@link BkServerPlayer} to update from the plist.
   * @param pObject The root object of the plist.
   */
  public static void updateFromNSObject(BkServerPlayer pData, NSObject pObject) {
    // A null or non-dictionary root fails this test, since instanceof is false for null, so the
    // instance is left unchanged.
    if (!(pObject instanceof NSDictionary))  {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;

    // Every key below follows the same shape: look it up and assign only when present, so an
    // absent key keeps whatever the field already held.
    nsObject = nsDictionary.get("id");
    if (nsObject != null) {
      pData.id = BkServerUtils.getIntFrom(nsObject);
    }
    nsObject = nsDictionary.get("nick");
    if (nsObject != null) {
      pData.nick = BkServerUtils.getStringFrom(nsObject);
    }

    // Dates are converted by BkServerUtils.getDateFrom; a missing key leaves the previous Date, or
    // null on a new instance.
    nsObject = nsDictionary.get("lastReadForumDate");
    if (nsObject != null) {
      pData.lastReadForumDate = BkServerUtils.getDateFrom(nsObject);
    }

    nsObject = nsDictionary.get("lastReadReportDate");
    if (nsObject != null) {
      pData.lastReadReportDate = BkServerUtils.getDateFrom(nsObject);
    }

    nsObject = nsDictionary.get("conquestPointDictionary");
    if (nsObject != null) {
      // A present value that is not a dictionary throws ClassCastException here. The old map is
      // discarded, and a new one sized to the entry count is filled.
      NSDictionary dictionary = (NSDictionary) nsObject;
      pData.conquestPointDictionary = new HashMap<Integer, Integer>(dictionary.count());
      BkServerUtils.fillMapOfIntIntFrom(dictionary, pData.conquestPointDictionary);
    }
    
    nsObject = nsDictionary.get("availableMissionsArray");
    if (nsObject != null) {
      // The same replace-not-merge rule applies to arrays, and a non-array value throws
      // ClassCastException.
      NSArray array = (NSArray) nsObject;
      pData.availableMissionsArray = new ArrayList<Integer>(array.count());
      BkServerUtils.fillListOfIntFrom(array, pData.availableMissionsArray);
    }

    nsObject = nsDictionary.get("remainingVacationHours");
    if (nsObject != null) {
      pData.remainingVacationHours = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("gold");
    if (nsObject != null) {
      pData.gold = BkServerUtils.getIntFrom(nsObject);
    }

    nsObject = nsDictionary.get("points");
    if (nsObject != null) {
      pData.points = BkServerUtils.getIntFrom(nsObject);
    }

    nsObject = nsDictionary.get("alliancePermission");
    if (nsObject != null) {
      pData.alliancePermission = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("rank");
    if (nsObject != null) {
      pData.rank = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("conquerResourceAmountDictionary");
    if (nsObject != null) {
      NSDictionary dictionary = (NSDictionary) nsObject;
      pData.conquerResourceAmountDictionary = new HashMap<Integer, Integer>(dictionary.count());
      BkServerUtils.fillMapOfIntIntFrom(dictionary, pData.conquerResourceAmountDictionary);
    }

    nsObject = nsDictionary.get("conquestPoints");
    if (nsObject != null) {
      pData.conquestPoints = BkServerUtils.getIntFrom(nsObject);
    }

    nsObject = nsDictionary.get("isOnVacation");
    if (nsObject != null) {
      pData.isOnVacation = BkServerUtils.getBoolFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("reportSetup");
    if (nsObject != null) {
      pData.reportSetup = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("alliance");
    if (nsObject != null) {
      pData.alliance = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("vacationStartDate");
    if (nsObject != null) {
      pData.vacationStartDate = BkServerUtils.getDateFrom(nsObject);
    }

    // habitatArray is filled as a list of ints, while the arrays after it are filled as string
    // lists.
    nsObject = nsDictionary.get("habitatArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.habitatArray = new ArrayList<Integer>(array.count());
      BkServerUtils.fillListOfIntFrom(array, pData.habitatArray);
    }
    
    nsObject = nsDictionary.get("discussionMemberArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.discussionMemberArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.discussionMemberArray);
    }
    
    nsObject = nsDictionary.get("playerSystemMessageArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.playerSystemMessageArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.playerSystemMessageArray);
    }
    
    nsObject = nsDictionary.get("allianceInvitationArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.allianceInvitationArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.allianceInvitationArray);
    }
    
    nsObject = nsDictionary.get("transactionArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.transactionArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.transactionArray);
    }
    
    nsObject = nsDictionary.get("unexpiredPlayerArtifactArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.unexpiredPlayerArtifactArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.unexpiredPlayerArtifactArray);
    }
    
    nsObject = nsDictionary.get("nextLegalFreeHabitatPurchaseDate");
    if (nsObject != null) {
      pData.nextLegalFreeHabitatPurchaseDate = BkServerUtils.getDateFrom(nsObject);
    }

    nsObject = nsDictionary.get("trackingEventArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.trackingEventArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.trackingEventArray);
    }
    
    nsObject = nsDictionary.get("pendingEventArray");
    if (nsObject != null) {
      NSArray array = (NSArray) nsObject;
      pData.pendingEventArray = new ArrayList<String>(array.count());
      BkServerUtils.fillListOfStringFrom(array, pData.pendingEventArray);
    }
  }
  
  /**
   * @return <code>true</code> if the gold value was delivered, i.e. this instance holds private data
   */
  public boolean isPrivateData() {
    // Compares against the -1 default only: with a gold value of 0 delivered this returns true,
    // and with no "gold" key ever parsed it returns false.
    return this.gold != -1;
  }

  /**
   * The IParseableObject lifecycle hooks are left empty; all parsing happens in the static
   * methods.
   */
  @Override
  public void onCreate() {

  }

  @Override
  public void onUpdate(IParseableObject pParsedInstance) {

  }

}
