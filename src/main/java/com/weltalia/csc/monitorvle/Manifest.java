/*
 * Holds the app's custom permission names as constants scoped under its package.
 */
package com.weltalia.csc.monitorvle;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.weltalia.csc.monitorvle.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.weltalia.csc.monitorvle.googlemapsv2.permission.MAPS_RECEIVE";
  }
}
