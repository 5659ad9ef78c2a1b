package com.weltadex.news;

/**
 * Automatisch erzeugte Datei, nicht bearbeiten!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.rheinneckar.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "template";
  public static final int VERSION_CODE = 183;
  public static final String VERSION_NAME = "1.83";
}
