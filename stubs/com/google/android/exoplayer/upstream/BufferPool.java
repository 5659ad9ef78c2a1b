// Platzhalter für ExoPlayer r1 (nicht aus einem Repository erhältlich): nur der Typ für ElementaryStreamReader
package com.google.android.exoplayer.upstream;

public final class BufferPool {
}
