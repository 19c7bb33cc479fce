/*
 * Holds the permission name for cloud-to-device messaging in this app package.
 */
package com.dorrefen.scarytribes.googleplay;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dorrefen.scarytribes.googleplay.permission.C2D_MESSAGE";
  }
}
