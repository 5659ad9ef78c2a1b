// Platzhalter für ExoPlayer r1 (nicht aus einem Repository erhältlich): nur die Zustände, die die App prüft
package com.google.android.exoplayer;

public interface ExoPlayer {

  int STATE_READY = 4;
  int STATE_ENDED = 5;
}
