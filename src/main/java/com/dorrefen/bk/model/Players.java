/*
 * Keeps a list of public player profiles and turns it into comma-joined id or nickname strings, or
 * into sorted copies. Each sort copies the list into a new Players and sorts that copy, so the
 * receiver keeps its order. The comparators catch any exception, print it and treat the pair as
 * equal.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Players extends ArrayList<PublicPlayer> {
	public Players() {

	}

	/**
	 * Unboxes the id and compares int values; returns the first match, or null when none matches.
	 */
	public PublicPlayer findById(Integer id) {
		for (PublicPlayer player : this) {
			if (player.getId() == id) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Every entry with a matching id is replaced, not just the first; an unknown id leaves the
	 * list unchanged.
	 */
	public void replace(Player player) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getId() == player.getId()) {
				set(i, player);
			}
		}
	}

	/**
	 * Joins ids with commas and no trailing comma: ids 4 and 7 give "4,7", and an empty list gives
	 * an empty string.
	 */
	public String membersToUrlString() {
		StringBuilder str = new StringBuilder();
		int i = 0;
		for (PublicPlayer player : this) {
			if (i == this.size() - 1) {
				str.append(player.getId());
			}
			else {
				str.append(player.getId()).append(",");
			}
			i++;
		}
		return str.toString();
		
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.ArrayList#toString()
	 */
	@Override
	public String toString() {
		// Same joining as membersToUrlString, but with nicknames.
		StringBuilder str = new StringBuilder();
		int i = 0;
		for (PublicPlayer player : this) {
			if (i == this.size() - 1) {
				str.append(player.getNick());
			}
			else {
				str.append(player.getNick()).append(",");
			}
			i++;
		}
			return str.toString();
			
	}

	public String keysToUrlString() {
		StringBuilder str = new StringBuilder();
		// Wraps the same comma-joined ids in parentheses: ids 4 and 7 give "(4,7)", and an empty
		// list gives "()".
		str.append("(");
		int i = 0;
		for (PublicPlayer player : this) {
			if (i == this.size() - 1) {
				str.append(player.getId());
			}
			else {
				str.append(player.getId()).append(",");
			}
			i++;
		}
		str.append(")");
		return str.toString();
	}

	public Players sortByPoints() {

		Comparator<PublicPlayer> cmp = new Comparator<PublicPlayer>() {
			public int compare(PublicPlayer l, PublicPlayer r) {
				int result = 0;
				try {
					Integer lhsPk = l.getPoints();
					Integer rhsPk = r.getPoints();
					// Arguments are swapped so higher points come first: points 10, 30, 20 sort to
					// 30, 20, 10.
					result = rhsPk.compareTo(lhsPk);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};

		Players tmpPlayers = new Players();
		tmpPlayers.addAll(this);
		Collections.sort(tmpPlayers, cmp);

		return tmpPlayers;
	}

	public Players sortByName() {
		Comparator<PublicPlayer> cmp = new Comparator<PublicPlayer>() {
			public int compare(PublicPlayer l, PublicPlayer r) {
				int result = 0;
				try {
					String lhsPk = l.getNick();
					String rhsPk = r.getNick();
					// Ascending order ignoring case; a null nickname throws inside the try, so
					// that pair counts as equal.
					result = lhsPk.compareToIgnoreCase(rhsPk);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};

		Players tmpPlayers = new Players();
		tmpPlayers.addAll(this);
		Collections.sort(tmpPlayers, cmp);

		return tmpPlayers;
	}

	public Players sortByPermission() {
		Comparator<PublicPlayer> cmp = new Comparator<PublicPlayer>() {
			public int compare(PublicPlayer l, PublicPlayer r) {
				int result = 0;
				try {
					Integer lhsPk = l.getAlliancePermission();
					Integer rhsPk = r.getAlliancePermission();
					// Each player gets a weight summed from the permission bits held, from 7 for
					// disband down to 1 for invite, plus 8 for the value -1. Because -1 has every
					// bit set, it also passes each mask check, reaching 36 when all seven masks
					// are positive. Higher weights sort first.
					Integer lhsWeight = 0;
					Integer rhsWeight = 0;
					if (rhsPk == -1) rhsWeight = rhsWeight + 8; 
					if ((rhsPk & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue())>0) rhsWeight = rhsWeight + 7; 
					if ((rhsPk & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue())>0) rhsWeight = rhsWeight + 6;
					if ((rhsPk & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue())>0) rhsWeight = rhsWeight + 5; 
					if ((rhsPk & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue())>0) rhsWeight = rhsWeight + 4;
					if ((rhsPk & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue())>0) rhsWeight = rhsWeight + 3; 
					if ((rhsPk & AlliancePermissions.PERMISSION_MASS_MAIL.getValue())>0) rhsWeight = rhsWeight + 2; 
					if ((rhsPk & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue())>0) rhsWeight = rhsWeight + 1; 
					if (lhsPk == -1) lhsWeight = lhsWeight + 8; 
					if ((lhsPk & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue())>0) lhsWeight = lhsWeight + 7;
					if ((lhsPk & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue())>0) lhsWeight = lhsWeight + 6; 
					if ((lhsPk & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue())>0) lhsWeight = lhsWeight + 5; 
					if ((lhsPk & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue())>0) lhsWeight = lhsWeight + 4;
					if ((lhsPk & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue())>0) lhsWeight = lhsWeight + 3; 
					if ((lhsPk & AlliancePermissions.PERMISSION_MASS_MAIL.getValue())>0) lhsWeight = lhsWeight + 2; 
					if ((lhsPk & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue())>0) lhsWeight = lhsWeight + 1; 
					
					result = rhsWeight.compareTo(lhsWeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};

		Players tmpPlayers = new Players();
		tmpPlayers.addAll(this);
		// Collections.sort is stable, so players with equal weight keep their earlier order.
		Collections.sort(tmpPlayers, cmp);

		return tmpPlayers;
	}
}
