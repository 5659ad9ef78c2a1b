// Platzhalter für Googles Media Framework (nicht aus einem Repository erhältlich): die Adresse eines Videos (HLS oder MP4)
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {

  public enum VideoType {
    HLS, MP4
  }

  private final String url;

  public Video(String url, VideoType videoType) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
