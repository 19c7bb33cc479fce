/*
 * Holds one unit production order of a habitat, copied field by field from a server unit order in
 * onUpdate and then read through getters. The completion times are rewrapped as BkDate values
 * carrying the server object's context.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.server.BkServerUnitOrder;
import com.dorrefen.engine.parsing.IParseableObject;

/**
 * Represents an unit order item on a habitat.
 */
public class UnitOrder implements IParseableObject {
  private String id;

  private int unitId;

  private int orderAmount;

  private int durationPerUnitInSeconds;

  private BkDate nextUnitComplete;

  private BkDate complete;

  private double durationFactor;
  
  @Override
  public void onCreate() {
    
  }
  
  @Override
  public void onUpdate(IParseableObject pUpdateObject) {
    if (pUpdateObject instanceof BkServerUnitOrder) {
      BkServerUnitOrder unitOrder = ((BkServerUnitOrder)pUpdateObject);
      // Null server dates leave the previous dates in place, while the numeric fields and id are
      // always overwritten; objects of other types change nothing.
      if (unitOrder.complete != null)
        this.complete = new BkDate(unitOrder.complete.getTime(), unitOrder.context);
      if (unitOrder.nextUnitComplete != null)
        this.nextUnitComplete = new BkDate(unitOrder.nextUnitComplete.getTime(), unitOrder.context);
      this.durationFactor = unitOrder.durationFactor;
      this.orderAmount = unitOrder.orderAmount;
      this.durationPerUnitInSeconds = unitOrder.durationPerUnitInSeconds;
      this.id = unitOrder.id;
      this.unitId = unitOrder.unitId;
    }
    
  }

  public BkDate getComplete() {
    return complete;
  }

  public BkDate getNextUnitComplete() {
    return nextUnitComplete;
  }

  public double getDurationFactor() {
    return durationFactor;
  }

  public int getOrderAmount() {
    return orderAmount;
  }

  public int getDurationPerUnitInSeconds() {
    return durationPerUnitInSeconds;
  }

  public String getId() {
    return id;
  }
  
  public int getUnitId() {
    return unitId;
  }

  
}
