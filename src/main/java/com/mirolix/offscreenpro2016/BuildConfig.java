package com.mirolix.offscreenpro2016;

/**
 * Build-time configuration details.
 */
public final class BuildConfig {
  /**
   * Whether this is a debug build.
   */
  public static final boolean DEBUG = false;
}
