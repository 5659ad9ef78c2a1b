package com.google.android.exoplayer;

import android.os.SystemClock;

class MediaClock {

  private boolean started;
  private long positionUs;
  private long deltaUs;

  public void start() {
    if (!started) {
      started = true;
      deltaUs = elapsedRealtimeMinus(positionUs);
    }
  }

  public void stop() {
    if (started) {
      positionUs = elapsedRealtimeMinus(deltaUs);
      started = false;
    }
  }

  public void setPositionUs(long positionUs) {
    this.positionUs = positionUs;
    this.deltaUs = elapsedRealtimeMinus(positionUs);
  }

  public long getPositionUs() {
    return started ? elapsedRealtimeMinus(deltaUs) : positionUs;
  }

  private long elapsedRealtimeMinus(long toSubtractUs) {
    return (SystemClock.elapsedRealtime() * 1000) - toSubtractUs;
  }

}
