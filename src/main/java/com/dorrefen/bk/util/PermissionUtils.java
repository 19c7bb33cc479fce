/*
 * Picks an image and a label for an alliance permission bit mask by testing AlliancePermissions
 * flags in a fixed order; both methods use the same order, so image and label agree.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

public class PermissionUtils
{
	
	/**
	 * The first set flag wins, in the order disband, change permission, dismiss, diplomacy,
	 * moderate forum, mass mail, invite; a mask with both the mass-mail and invite bits gives
	 * permission08. A mask of 0, or one with none of these bits set, gives permission0.
	 */
	public static int getPermissionPictureResource(int permission) 
	{
		// -1 is handled before any bit test and gets the top permission image.
		if (permission == -1)
			return R.drawable.permission64;
		
		if((permission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0)
			return R.drawable.permission64;
		if((permission & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue()) > 0)
			return R.drawable.permission32;
		if((permission & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue()) > 0)
			return R.drawable.permission02;
		if((permission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0)
			return R.drawable.permission16;
		if((permission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0)
			return R.drawable.permission04;
		if((permission & AlliancePermissions.PERMISSION_MASS_MAIL.getValue()) > 0)
			return R.drawable.permission08;
		if((permission & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue()) > 0)
			return R.drawable.permission01;
		
		return R.drawable.permission0;
	}
	
	/**
	 * Mirrors getPermissionPictureResource and returns no_permissions when no tested bit is set;
	 * keep both orders in step when adding a permission.
	 */
	public static int getPermissionStringResource(int permission) 
	{
		if (permission == -1)
			return R.string.disband_alliance;
		
		if((permission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0)
			return R.string.disband_alliance;
		if((permission & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue()) > 0)
			return R.string.change_permission;
		if((permission & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue()) > 0)
			return R.string.dismiss_player;
		if((permission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0)
			return R.string.diplomacy;
		if((permission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0)
			return R.string.moderate_forum;
		if((permission & AlliancePermissions.PERMISSION_MASS_MAIL.getValue()) > 0)
			return R.string.mass_mail;
		if((permission & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue()) > 0)
			return R.string.invite_player;
		
		return R.string.no_permissions;
	}
}
