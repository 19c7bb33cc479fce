package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.util.BKProductList;
import com.dorrefen.engine.net.RequestResponse;

/**
 * Response wrapper for the product list. productArray stays null when the key is absent or the
 * root is not a dictionary.
 */
@SuppressWarnings("unused")
public class BkServerProductListWrapper extends RequestResponse {

  public BKProductList productArray;

  /**
   * Parses an instance of <code>BkServerProductListWrapper</code> from a plist.
   * 
   * @param pObject The root object of the plist.
   * @return The {@link BkServerProductListWrapper} represented by the plist.
   */
  public static BkServerProductListWrapper instantiateFromNSObject(NSObject pObject) {
    BkServerProductListWrapper data = new BkServerProductListWrapper();
    RequestResponse.updateFromNSObject(data, pObject);
    updateFromNSObject(data, pObject);
    return data;
  }
  
  /**
   * Updates an instance of <code>BkServerProductListWrapper</code> from a plist.
   * 
   * @param pData The {@link BkServerProductListWrapper} to update from the plist.
   * @param pObject The root object of the plist.
   */
  public static void updateFromNSObject(BkServerProductListWrapper pData, NSObject pObject) {
    if (!(pObject instanceof NSDictionary)) {
      return;
    }
    
    NSDictionary nsDictionary = (NSDictionary) pObject;
    NSObject nsObject;
    
    nsObject = nsDictionary.get("productArray");
    if (nsObject != null) {
      // Throws ClassCastException if "productArray" is not an array.
      NSArray array = (NSArray) nsObject;
      
      NSObject[] nsArray = array.getArray();
      // A fresh list replaces any earlier one on every update. Items are added in plist order, one
      // per element.
      pData.productArray = new BKProductList(nsArray.length);
      for (int i = 0; i < nsArray.length; ++i) {
        pData.productArray.add(ProductItem.instantiateFromNSObject(nsArray[i]));
      }
    }
  }
}
