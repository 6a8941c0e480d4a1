package com.linecorp.linemusic.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names declared by the app, exposed as string constants.
   */
  public static final class permission {
    public static final String PLAYBACK = "com.linecorp.linemusic.android.permission.PLAYBACK";
  }
}
