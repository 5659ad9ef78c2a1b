package com.google.android.exoplayer.hls.parser;

import com.google.android.exoplayer.upstream.BufferPool;
import com.google.android.exoplayer.util.ParsableByteArray;

/**
 * Consumes data from a STREAM of PES packets, and extracts samples.
 */
/* package */ abstract class ElementaryStreamReader extends SampleQueue {

  protected ElementaryStreamReader(BufferPool allocator) {
    super(allocator);
  }

  /**
   * Consume a packet.
   *
   * @param packet The data to be consumed.
   * @param pesTimeUs The timestamp associated with the packet.
   * @param startOfPacket True if this is the first packet of a PES frame.
   */
  public abstract void consume(ParsableByteArray packet, long pesTimeUs, boolean startOfPacket);

  /**
   * If {@code consume()} has fragmented the packets, this method signals the end of packet(s).
   */
  public abstract void packetFinished();

}
