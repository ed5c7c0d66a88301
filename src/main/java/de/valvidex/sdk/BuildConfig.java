package de.valvidex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "de.valvidex.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String CURRENT_VERSION = "5.0.12.1";

  // Custom fields.
  public static final boolean IN_DEBUG_MODE = true;
}
