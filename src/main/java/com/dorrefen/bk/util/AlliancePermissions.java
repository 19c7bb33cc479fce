/*
 * Lists alliance permissions, each with a distinct power-of-two value from 1 to 64, so several
 * permissions can be combined in one int bitmask.
 */
package com.dorrefen.bk.util;

public enum AlliancePermissions {
	
    PERMISSION_INVITE_PLAYER(1), 
    PERMISSION_MASS_MAIL(8), 
    PERMISSION_MODERATE_FORUM(4), 
    PERMISSION_DIPLOMATIC_RELATIONS(16), 
    PERMISSION_DISMISS_PLAYER(2), 
    PERMISSION_CHANGE_PERMISSION(32), 
    PERMISSION_DISBAND_ALLIANCE(64);
	
    private int value;

    private AlliancePermissions(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }
}
