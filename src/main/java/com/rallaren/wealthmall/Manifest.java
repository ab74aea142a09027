/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.rallaren.wealthmall;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.rallaren.wealthmall.permission.JPUSH_MESSAGE";
  }
}
