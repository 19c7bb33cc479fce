package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

/**
 * Artifact entry parsed from a plist. Unlike the int ids of the other records, its id is a String.
 * position and artifactID stay -1 until delivered, and the dates stay null.
 */
public class BkServerPlayerArtifact implements IParseableObject {
  
  public BkContext context;

  public Date insertionDate;

  public String id;

  public int position = -1;
  
  public int artifactID = -1;

  public Date expirationDate;
  
  
  /**
   * Parses an instance of <code>BkServerPlayerArtifact</code> from a plist.
   * 
   * @param pObject The root object of the plist.
   * @return The {@link BkServerPlayerArtifact} represented by the plist.
   */
  public static BkServerPlayerArtifact instantiateFromNSObject(NSObject pObject) {
    // Not a RequestResponse, so only the artifact's own keys are read.
    BkServerPlayerArtifact data = new BkServerPlayerArtifact();
    updateFromNSObject(data, pObject);
    return data;
  }
  
  /**
   * Updates an instance of <code>BkServerPlayerArtifact</code> from a plist.
   * 
   * @param pData The {@link BkServerPlayerArtifact} to update from the plist.
   * @param pObject The root object of the plist.
   */
  public static void updateFromNSObject(BkServerPlayerArtifact pData, NSObject pObject) {
    // A non-dictionary root leaves every default in place: -1 for position and artifactID, null
    // for the rest.
    if (!(pObject instanceof NSDictionary))  {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;

    nsObject = nsDictionary.get("id");
    if (nsObject != null) {
      pData.id = BkServerUtils.getStringFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("artifactID");
    if (nsObject != null) {
      pData.artifactID = BkServerUtils.getIntFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("expirationDate");
    if (nsObject != null) {
      pData.expirationDate = BkServerUtils.getDateFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("insertionDate");
    if (nsObject != null) {
      pData.insertionDate = BkServerUtils.getDateFrom(nsObject);
    }
    
    nsObject = nsDictionary.get("position");
    if (nsObject != null) {
      pData.position = BkServerUtils.getIntFrom(nsObject);
    }
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onUpdate(IParseableObject pParsedInstance) {

  }

}
