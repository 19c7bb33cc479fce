/*
 * Models one unit movement between two habitats, filled from a server transit in two steps:
 * onUpdate copies the id, arrival time and type, and updateRelationship resolves both habitats
 * through the database and takes over the unit and resource maps. The type codes pair each
 * outgoing kind with its returning kind, which drives isReturning, canSpeedup and the icon choice.
 * Speed-up cost and the outdated check compare the arrival time with a current time, and equality
 * depends only on route, arrival time and type.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.server.BkServerTransit;
import com.dorrefen.bk.model.server.IDatabaseChanged;
import com.dorrefen.engine.parsing.IParseableObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Class to hold the information of a unit transit */
public class Transit implements Serializable, IParseableObject, IDatabaseChanged {
  public static final int UNDEFINED = -1;
  public static final int DEFENSE = 0;
  public static final int RETURN_DEFENSE = 1;
  public static final int ATTACKER = 2;
  public static final int RETURN_ATTACKER = 3;
  public static final int TRANSPORT = 4;
  public static final int RETURN_TRANSPORT = 5;
  public static final int SPY = 6;
  public static final int RETURN_SPY = 7;

  private PublicHabitat destination;
  private PublicHabitat source;
  /**
   * Stays null until onUpdate receives an ETA; isOutdated and calculateSpeedupGoldAmount
   * dereference it and need it set.
   */
  private BkDate destinationEta;

  private String id;

  // Dictionary<int,int> with the unit composition <unit_id, unit_count>
  private Map<Integer, Integer> units = new HashMap<>();
  // Dictionary<int,int> with the resource composition <resource_id, resource_count>
  private Map<Integer, Integer> resources = new HashMap<>();

  private int slowestUnitId;

  private int type;

  public Transit() {}

  /** @return true if this is a returning transit */
  public boolean isReturning() {
    return (type == RETURN_ATTACKER
        || type == RETURN_DEFENSE
        || type == RETURN_SPY
        || type == RETURN_TRANSPORT);
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onUpdate(IParseableObject pUpdateObject) {
    // Other object types are ignored. A null server ETA leaves any earlier value in place, while
    // id and type are always overwritten.
    if (pUpdateObject instanceof BkServerTransit) {
      BkServerTransit transit = ((BkServerTransit) pUpdateObject);
      this.id = transit.id;
      if (transit.destinationETA != null)
        this.destinationEta = new BkDate(transit.destinationETA.getTime(), transit.context);
      this.type = transit.transitType;
    }
  }

  @Override
  public void updateRelationship(IDatabase pDB, IParseableObject pUpdateObject) {
    // Unlike onUpdate this cast is unchecked, so the argument must be a BkServerTransit. The maps
    // are assigned by reference, not copied, so later changes to the server dictionaries show
    // through getUnits and getResources.
    BkServerTransit transit = (BkServerTransit) pUpdateObject;
    this.destination = pDB.getHabitat(transit.destinationHabitat);
    this.source = pDB.getHabitat(transit.sourceHabitat);
    this.units = transit.unitDictionary;
    this.resources = transit.resourceDictionary;
    this.slowestUnitId = transit.slowestUnitId;
  }

  /** @return the destination-habitat of this transit */
  public PublicHabitat getDestination() {
    return destination;
  }

  /** @return the source-habitat of this transit */
  public PublicHabitat getSource() {
    return source;
  }

  public Map<Integer, Integer> getUnits() {
    return units;
  }

  public BkDate getDestinationEta() {
    return destinationEta;
  }

  public int getType() {
    return type;
  }

  public Map<Integer, Integer> getResources() {
    return resources;
  }

  public int getSlowestUnitId() {
    return slowestUnitId;
  }

  /** @return the id of this transit */
  public String getId() {
    return id;
  }

  /** @return the synchronization type of this transit, or -1 if there is none */
  public int getSynchronizationType(BkContext pContext) {
    // The codes 0 and 2 equal DEFENSE and ATTACKER; an attack counts only when its source is one
    // of the player's private habitats, and every other case, returning transits included, gives
    // -1.
    if (type == DEFENSE) {
      return 0;
    } else if (type == ATTACKER && pContext.session.player.getPrivateHabitats().get(getSource().getId()) != null) {
      return 2;
    }

    return -1;
  }

  public int calculateSpeedupGoldAmount(BkContext pContext) {
    int unitAmount = 0;

    for (Integer unitCnt : units.values()) {
      unitAmount += unitCnt;
    }

    // A transit with no units, such as an empty map, is priced with the configured
    // unitsForReturningSpy count instead.
    if (unitAmount == 0) {
      unitAmount = pContext.session.defaultvalues.unitsForReturningSpy;
    }

    // calculate the remaining time in minutes
    double minutesLeft = (destinationEta.getTime() - pContext.session.getTime()) / 1000. / 60.;
    // Cost grows with units and minutes left and is rounded up: 30 units, a
    // speedUpReturningUnitsUnit of 10 and 5.5 minutes left give 3 * 5.5 = 16.5, charged as 17.
    int result = (int) Math.ceil(unitAmount / pContext.session.defaultvalues.speedUpReturningUnitsUnit * minutesLeft);

    // An ETA already reached gives zero or less, so at least 1 is charged.
    if(result <= 0)
      result = 1;
    return result;
  }

  /** @return true if the speed-up of this transit is possible */
  public boolean canSpeedup(BkContext pContext) {
    // The positive divisor keeps calculateSpeedupGoldAmount from dividing by zero; returning spies
    // also need a positive replacement unit count.
    return (isReturning() && pContext.session.defaultvalues.speedUpReturningUnitsUnit > 0 && (type != RETURN_SPY || pContext.session.defaultvalues.unitsForReturningSpy > 0));
  }

  public boolean isOutdated(Date pNow) {
    // Throws if no ETA is set; an ETA equal to pNow is not yet outdated.
    return getDestinationEta().before(pNow);
  }

  /** @return the icon-res-id for this transit */
  public int getIconId() {
    //@formatter:off
    int iconId = 0;
    switch (type) {
    case DEFENSE:
    // Sharing the DEFENSE branch means UNDEFINED or any unknown type shows the defense icon.
    default:
      iconId = R.drawable.transit_defense;
      break;
    case RETURN_DEFENSE:
      iconId = R.drawable.transit_defense_return;
      break;
    case ATTACKER:
      iconId = R.drawable.transit_attack;
      break;
    case RETURN_ATTACKER:
      iconId = R.drawable.transit_attack_return;
      break;
    case TRANSPORT:
      iconId = R.drawable.transit_transport;
      break;
    case RETURN_TRANSPORT:
      iconId = R.drawable.transit_transport_return;
      break;
    case SPY:
      iconId = R.drawable.transit_spy;
      break;
    case RETURN_SPY:
      iconId = R.drawable.transit_spy_return;
      break;
    }
    //@formatter:on
    return iconId;
  }

  /** @return String that identifies the transit, used for comparison in the view */
  public String getCompareString() {
    return source + "#" + getDestination() + "#" + destinationEta + "#" + type;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Covers the same four fields equals compares; id, units and resources are ignored, so two
    // transits with the same route, arrival and type are equal. A type of 0 adds 0, the same as
    // Integer.valueOf(0).hashCode().
    result = prime * result + ((getDestination() == null) ? 0 : getDestination().hashCode());
    result = prime * result + ((destinationEta == null) ? 0 : destinationEta.hashCode());
    result = prime * result + ((source == null) ? 0 : source.hashCode());
    result = prime * result + ((type == 0) ? 0 : Integer.valueOf(type).hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof Transit))
      return false;
    Transit other = (Transit) obj;
    if (getDestination() == null) {
      if (other.getDestination() != null)
        return false;
    } else if (!getDestination().equals(other.getDestination()))
      return false;
    if (destinationEta == null) {
      if (other.destinationEta != null)
        return false;
    } else if (!destinationEta.equals(other.destinationEta))
      return false;
    if (source == null) {
      if (other.source != null)
        return false;
    } else if (!source.equals(other.source))
      return false;
    if (type == 0) {
      if (other.type != 0)
        return false;
    } else if (type != other.type)
      return false;
    return true;
  }

}
