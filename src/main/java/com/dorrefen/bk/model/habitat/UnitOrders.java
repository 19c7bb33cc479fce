/*
 * A list of unit orders with ordering by completion time, lookup by unit, and filters that return
 * new lists. The filters delegate each decision to HabitatUtils, keep the original order and leave
 * this list unchanged; getOrderAmount adds up the ordered counts of all entries.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UnitOrders extends ArrayList<UnitOrder> {

  /**
   * sort an {@link UnitOrders} list.
   */
  public void sort() {
    Comparator<UnitOrder> cmp = new Comparator<UnitOrder>() {
      @Override
      public int compare(UnitOrder l, UnitOrder r) {
        BkDate lhs = null;
        BkDate rhs = null;
        int result = 0;
        try {
          lhs = l.getComplete();
          rhs = r.getComplete();
          // A missing completion date throws here; the error is printed and the pair counts as
          // equal, so sorting still finishes.
          result = lhs.compareTo(rhs);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return result;
      }
    };
    Collections.sort(this, cmp);
  }

  /**
   * Looks for the {@link UnitOrder} if exist in the {@link UnitOrders} to the given {@link Unit}.
   * 
   * @param pUnit
   *          the {@link Unit}
   * @return the {@link UnitOrder} or null if it doesn't exist.
   */
  public UnitOrder findOrderByUnit(Unit pUnit) {
    for (UnitOrder order : this) {
      // Returns the first order whose unit id equals the unit's primaryKey, or null when none
      // matches.
      if (order.getUnitId() == pUnit.primaryKey)
        return order;
    }

    return null;
  }

  public UnitOrders getSpeedUpableOrders(BkContext pContext) {
    UnitOrders returnOrders = new UnitOrders();
    for (UnitOrder order : this) {
      if (HabitatUtils.canSpeedupOrder(pContext, order))
        returnOrders.add(order);
    }
    return returnOrders;
  }

  public UnitOrders getFinishableOrders(BkContext pContext) {
    UnitOrders returnOrders = new UnitOrders();
    for (UnitOrder order : this) {
      if (HabitatUtils.canFinishOrder(pContext, order))
        returnOrders.add(order);
    }
    return returnOrders;
  }

  public int getOrderAmount() {
    int orderAmount = 0;
    for (UnitOrder order : this) {
      // Sums ordered amounts, not the number of orders: two orders of 5 and 3 give 8.
      orderAmount += order.getOrderAmount();
    }
    return orderAmount;
  }
}
