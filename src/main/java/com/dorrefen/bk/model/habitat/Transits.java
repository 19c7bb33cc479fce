/*
 * A transit list that adds ordering by arrival time and totals for the speed-up feature. The
 * totals ask each transit's canSpeedup first, so cost and count cover exactly the same transits,
 * and an empty list gives 0 for both.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.util.BkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list containing {@link Transit} entries.
 */
public class Transits extends ArrayList<Transit> {
  public static final String ENTITY_NAME = "Transit";
  
  //------------------------------------------//
  //-----------------CONSTRUCTOR--------------//
  //------------------------------------------//
  public Transits() {
    
  }
  
  public Transits(int pCapacity) {
    super(pCapacity);
  }
  
  public Transits(List<Transit> pTransits) {
    super(pTransits);
  }
  
  //------------------------------------------//
  //---------------COLLECTIONS----------------//
  //------------------------------------------//
  /**
   * Sorts a transit list.
   */
  public void sort() {
    if (size() > 1) {
      Comparator<Transit> cmp = new Comparator<Transit>() {
        @Override
        public int compare(Transit l, Transit r) {
          BkDate lhs = null;
          BkDate rhs = null;
          int result = 0;
          try {
            lhs = l.getDestinationEta();
            rhs = r.getDestinationEta();
            // A null ETA throws here; the pair is then logged and treated as equal rather than
            // aborting the sort.
            result = lhs.compareTo(rhs);
          } catch (Exception e) {
            BkLog.w(Transits.class.getName(), "Could not compare " + l + " and " + r);
          }
          return result;
        }
      };
      Collections.sort(this, cmp);
    }
  }

  public int calculateSpeedupGoldAmount(BkContext pContext) {
    int goldAmount = 0;
    
    for (Transit t : this) {
      // Transits that cannot be sped up are skipped, so calculateSpeedupGoldAmount is never called
      // on them.
      if (t.canSpeedup(pContext))
        goldAmount += t.calculateSpeedupGoldAmount(pContext);
    }
    
    return goldAmount;
  }
  
  public int getSpeedupTransitAmount(BkContext pContext) {
    int speedupAmount = 0;
    
    for (Transit t : this) {
      if (t.canSpeedup(pContext))
        speedupAmount++;
    }
    
    return speedupAmount;
  }
}
