// Platzhalter für ExoPlayer r1 (nicht aus einem Repository erhältlich): nur der Typ für SampleExtractor
package com.google.android.exoplayer;

public final class TrackInfo {
}
