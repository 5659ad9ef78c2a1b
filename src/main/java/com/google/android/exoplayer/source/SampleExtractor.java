package com.google.android.exoplayer.source;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.TrackInfo;

import java.io.IOException;

/**
 * Extracts samples and track formats from a media stream.
 */
public interface SampleExtractor {

  /**
   * Prepare the extractor.
   *
   * @return True if preparation was completed. False if more load attempts are required.
   * @throws IOException If an error occurred while preparing.
   */
  boolean prepare() throws IOException;

  /**
   * Get track metadata.
   *
   * @return Metadata describing all of the available tracks.
   */
  TrackInfo[] getTrackInfos();

  /**
   * Get the current buffered position, when loading.
   *
   * @return The current buffered position in US.
   */
  long getBufferedPositionUs();

  /**
   * Seeks to a position in the current time range provided by {@link #getTrackInfos()}.
   *
   * @param timeUs The seek position in microseconds.
   */
  void seekTo(long timeUs);

  /**
   * Releases any held resources.
   */
  void release();

  /**
   * Confirm selection of a given track. The track will then be read from when calling
   * {@link #readSample} provided the source has the data available.
   *
   * @param track Index of the selected track.
   */
  void selectTrack(int track);

  /**
   * Deselects a given track, which ensures it's data will not be read when calling
   * {@link #readSample}.
   *
   * @param track Index of the selected track.
   */
  void deselectTrack(int track);

  /**
   * Read the format for a given track.
   *
   * @param track Index of the track for which dequeue the format.
   * @param mediaFormatHolder Holds the dequeued format.
   */
  void getTrackMediaFormat(int track, MediaFormatHolder mediaFormatHolder);

  /**
   * Read the next sample in a given track if data is available.
   *
   * @param track Index of the track from which to read the next sample.
   * @param sampleHolder Holds the sample data.
   * @return A code describing the result of the read.
   * @throws IOException If an error occurred reading from the next sample.
   */
  int readSample(int track, SampleHolder sampleHolder) throws IOException;

}
