/*
 * Maps the diplomatic standing between the own player's alliance and another alliance to drawable
 * ids, string ids and numeric relation codes. Judging by the resources each value selects, the
 * relationship values in the own alliance's diplomacy list are 0 neutral, 1 NAP, 2 ally, 3 vassal
 * and -1 enemy. The helpers that take only a state turn such a code back into an icon or a label.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.PublicAlliance;

public class AllianceUtils {

	/**
	 * publicAlliance is compared with the own player's id to select the player icon; when that
	 * fails and the own player has no alliance, the result is 0 rather than a resource id.
	 */
	public static Integer getDiplomacyDrawable(Player own, int privateAlliance, int publicAlliance) {
		Integer id = 0;
		if (own.getId() == publicAlliance) {
			id = R.drawable.player;
		} else if (own.getPrivateAlliance() != null && own.getPrivateAlliance().getId() > 0) {
			// A zero privateAlliance, a missing or empty diplomacy list, or an unmatched
			// relationship value all end at the neutral icon.
			if (privateAlliance != 0 && own.getPrivateAlliance().getId() > 0) {
				if (own.getPrivateAlliance().getId() == privateAlliance) {
					return R.drawable.alliance_member;
				} else if (own.getPrivateAlliance().getDiplomacies() != null
						&& own.getPrivateAlliance().getDiplomacies().size() > 0) {
					PublicAlliance relation = own.getPrivateAlliance().getDiplomacies().findById(privateAlliance);
					if (relation == null || relation.getRelationship() == 0) {
						return R.drawable.alliance_neutral;
					} else if (relation.getRelationship() == 3) {
						return R.drawable.alliance_vassal;
					} else if (relation.getRelationship() == 1) {
						return R.drawable.alliance_nap;
					} else if (relation.getRelationship() == -1) {
						return R.drawable.alliance_enemy;
					} else if (relation.getRelationship() == 2) {
						return R.drawable.alliance_ally;
					}
				}
			}
			id = R.drawable.alliance_neutral;
		}
		return id;
	}
    
    // 5: own player, 4: same alliance, 6: unknown player or no alliance, otherwise the diplomacy relationship
    public static int getDiplomacyRelation(Player own, int privateAlliance, Player repAlliance) {
        int relation = 6;
        if (repAlliance == null || repAlliance.getId() == 0) {
            relation = 6;
        } else if (repAlliance.getId() == own.getId()) {
            relation = 5;
        } else if (own.getPrivateAlliance() != null && own.getPrivateAlliance().getId() > 0) {
            if (own.getPrivateAlliance().getId() == privateAlliance) {
                return 4;
            } else if (own.getPrivateAlliance().getDiplomacies() != null
                    && own.getPrivateAlliance().getDiplomacies().size() > 0) {
                PublicAlliance alliance = own.getPrivateAlliance().getDiplomacies().findById(privateAlliance);
                if (alliance == null || alliance.getRelationship() == 0) {
                    return 0;
                } else if (alliance.getRelationship() == 3) {
                    return 3;
                } else if (alliance.getRelationship() == 1) {
                    return 1;
                } else if (alliance.getRelationship() == -1) {
                    return -1;
                } else if (alliance.getRelationship() == 2) {
                    return 2;
                }
            } else {
                return 0;
            }
        }
        return relation;
    }
	
	public static Integer getDiplomacyDrawable(int state) {
		Integer id = 0;
		if (state == 3) {
			id = R.drawable.alliance_vassal;
		} else if (state == 1) {
			id = R.drawable.alliance_nap;
		} else if (state == -1) {
			id = R.drawable.alliance_enemy;
		} else if (state == 2) {
			id = R.drawable.alliance_ally;
		} else if (state == 5) {
			id = R.drawable.alliance_member;
		} else {
			id = R.drawable.alliance_neutral;
		}
		return id;
	}
	
	public static Integer getDiplomacyTranslatedStringId(Integer state) {
		Integer id = 0;
		// There is no case for 5, so it gets the neutral label like any other unmatched state.
		if (state == 3) {
			id = R.string.vassal_liege_lord;
		} else if (state == 1) {
			id = R.string.nap;
		} else if (state == -1) {
			id = R.string.enemy;
		} else if (state == 2) {
			id = R.string.ally;
		} else {
			id = R.string.neutral;
		}
		return id;	
	}
}
