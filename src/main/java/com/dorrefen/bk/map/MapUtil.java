/*
 * Static map helpers: relationship codes between alliances, a fill paint, and tile distance on a
 * grid whose odd rows sit half a column to the right.
 */
package com.dorrefen.bk.map;

import android.graphics.Paint;

import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

public class MapUtil {
	public static final int TRANSIT_TYPE_SUPPORT = 0;

	public static final int TRANSIT_TYPE_ATTACK = 2;

	public static final int TRANSIT_TYPE_SEND_RESOURCES = 4;

	/**
	 * Gives 0 when the own alliance is missing or has id 0, or when the other alliance is missing.
	 */
	public static int relationship(Alliance pAlliance, PublicAlliance pAllyAlliance) {
		int result = 0;
		if (pAlliance != null && pAlliance.getId() != 0 && pAllyAlliance != null) {
			result = relationship(pAlliance, pAllyAlliance.getId());
		}
		return result;
	}

	/**
	 * A diplomacy entry wins; failing that, the own alliance id gives 4 and anything else gives 0.
	 */
	public static int relationship(Alliance pOwnAlliance, int pAllyAllianceId) {
		int result = 0;

		for (PublicAlliance alliance : pOwnAlliance.getDiplomacies()) {
			if (alliance.getId() == pAllyAllianceId) {
				result = alliance.getRelationship();
				return result;
			}
		}

		// We didn't find the ally side in the alliance's diplomacy list,
		// check whether it is the own alliance itself
		if ((pOwnAlliance.getId() > -1) && (pOwnAlliance.getId() == pAllyAllianceId)) {
			result = 4;
		}

		return result;
	}
	
	/**
	 * Create a filled background paint
	 * 
	 * @param backgroundColor
	 * @return
	 */
	public static Paint createBgPaint(int backgroundColor) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		return paint;
	}
	
	public static int distance(PublicHabitat a,PublicHabitat b) {
	    return distance((float)a.getMapX(),a.getMapY(),b.getMapX(),b.getMapY());
	}

	public static int distance(float aX,float aY, float bX, float bY) {
	    float lAx = aY % 2 != 0 ? aX + 0.5f : aX;
	    float lBx = bY % 2 != 0 ? bX + 0.5f : bX;
	    float lX = Math.abs(lAx - lBx);
	    float lY = Math.abs(aY - bY);
	    // Example: (0,0) to (3,1) gives lX 3.5 and lY 1; since 0.5 < 3.5 the result is 0.5 + 3.5 =
	    // 4. (0,0) to (0,2) gives lY 2 and lX 0, so 2.
	    return (int)(0.5f * lY >= lX ? lY : 0.5f * lY + lX) ;
	}
}
