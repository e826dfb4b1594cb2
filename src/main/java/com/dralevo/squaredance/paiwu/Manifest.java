/*
 * Holds the app's custom permission name for JPush push messages as a constant.
 */
package com.dralevo.squaredance.paiwu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dralevo.squaredance.paiwu.squaredance.permission.JPUSH_MESSAGE";
  }
}
