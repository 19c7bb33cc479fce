/*
 * Parses one report from a plist dictionary: scalar keys go straight into fields, and the nested
 * "content" value is handed to BkServerReportContent.instantiateFromNSObject. Unlike the response
 * classes, instantiateFromNSObject here reads no RequestResponse fields, because the class does
 * not extend it. A null or non-dictionary root leaves every field at its default, and on update
 * absent keys keep their prior values.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.parsing.IParseableObject;
import com.dorrefen.engine.utils.BkServerUtils;

import java.util.Date;

public class BkServerReport implements IParseableObject {

  public BkContext context;

  public int id;
  public int type;
  public int habitat;
  public Date date;
  public boolean published;
  
  public BkServerReportContent content;
  
  public static BkServerReport instantiateFromNSObject(NSObject pObject) {
    BkServerReport data = new BkServerReport();
    updateFromNSObject(data, pObject);
    return data;
  }
  
  public static void updateFromNSObject(BkServerReport pData, NSObject pObject) {
    if (!(pObject instanceof NSDictionary)) {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;
    
    nsObject = nsDictionary.get("id");
    if (nsObject != null) {
      pData.id = BkServerUtils.getIntFrom(nsObject);
    }
    nsObject = nsDictionary.get("date");
    if (nsObject != null) {
      pData.date = BkServerUtils.getDateFrom(nsObject);
    }
    nsObject = nsDictionary.get("habitat");
    if (nsObject != null) {
      pData.habitat = BkServerUtils.getIntFrom(nsObject);
    }
    nsObject = nsDictionary.get("type");
    if (nsObject != null) {
      pData.type = BkServerUtils.getIntFrom(nsObject);
    }
    nsObject = nsDictionary.get("published");
    if (nsObject != null) {
      pData.published = BkServerUtils.getBoolFrom(nsObject);
    }
    nsObject = nsDictionary.get("content");
    // Builds a new content object each time instead of updating the old one, so a reference held
    // to the previous content keeps its old data.
    if (nsObject != null) {
      pData.content = BkServerReportContent.instantiateFromNSObject(nsObject);
    }
  }
  
  

  /**
   * The IParseableObject hooks are empty for reports.
   */
  @Override
  public void onCreate() {

  }

  @Override
  public void onUpdate(IParseableObject pParsedInstance) {

  }

}
