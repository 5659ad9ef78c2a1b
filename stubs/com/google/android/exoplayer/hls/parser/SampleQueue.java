// Platzhalter für ExoPlayer r1 (nicht aus einem Repository erhältlich): nur die Oberklasse von ElementaryStreamReader
package com.google.android.exoplayer.hls.parser;

import com.google.android.exoplayer.upstream.BufferPool;

public class SampleQueue {

  protected SampleQueue(BufferPool bufferPool) {
  }
}
