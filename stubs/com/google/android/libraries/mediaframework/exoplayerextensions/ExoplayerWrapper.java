// Platzhalter für Googles Media Framework (nicht aus einem Repository erhältlich): nur die Zuhörer-Schnittstelle
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class ExoplayerWrapper {

  public interface PlaybackListener {

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
  }
}
