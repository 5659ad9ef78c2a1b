package com.weltadex.news;

/**
 * Automatisch erzeugte Datei, nicht bearbeiten!
 */
public final class Manifest {
  public static final class permission {
    public static final java.lang.String INTERNAL = "de.rheinneckar.news.permission.INTERNAL";
    public static final java.lang.String C2D_MESSAGE = "de.rheinneckar.news.permission.C2D_MESSAGE";
  }
}
