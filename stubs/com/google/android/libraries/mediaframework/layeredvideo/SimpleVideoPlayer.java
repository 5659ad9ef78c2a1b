// Platzhalter für Googles Media Framework (nicht aus einem Repository erhältlich): Spieler ohne Renderer, der nur die Zustände meldet
package com.google.android.libraries.mediaframework.layeredvideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.VideoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.weltadex.news.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleVideoPlayer implements VideoPlayer {

  private final List<ExoplayerWrapper.PlaybackListener> listeners = new ArrayList<>();
  private final ImageView closeView;
  private int positionMs;
  // Zeitpunkt des letzten play(), -1 = angehalten
  private long playingSinceMs = -1;

  public SimpleVideoPlayer(Activity activity, FrameLayout container, Video video, boolean autoplay,
      int startPositionMs) {
    container.removeAllViews();
    View surface = new View(activity);
    surface.setBackgroundColor(Color.BLACK);
    surface.setContentDescription(video.getUrl());
    container.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    closeView = new ImageView(activity);
    closeView.setId(R.id.close);
    closeView.setImageResource(R.drawable.ic_close);
    container.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    positionMs = startPositionMs;
    if (autoplay) {
      play();
    }
  }

  @Override
  public void addPlaybackListener(ExoplayerWrapper.PlaybackListener playbackListener) {
    listeners.add(playbackListener);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    closeView.setOnClickListener(onClickListener);
  }

  @Override
  public void pause() {
    positionMs = getCurrentPosition();
    playingSinceMs = -1;
    notifyState(false);
  }

  @Override
  public void play() {
    if (playingSinceMs < 0) {
      playingSinceMs = SystemClock.elapsedRealtime();
    }
    notifyState(true);
  }

  @Override
  public int getCurrentPosition() {
    return playingSinceMs < 0 ? positionMs
        : positionMs + (int) (SystemClock.elapsedRealtime() - playingSinceMs);
  }

  @Override
  public void release() {
    positionMs = getCurrentPosition();
    playingSinceMs = -1;
    listeners.clear();
  }

  // Ohne Medium gibt es kein Ende: gemeldet wird nur READY
  private void notifyState(boolean playWhenReady) {
    for (ExoplayerWrapper.PlaybackListener listener : listeners) {
      listener.onStateChanged(playWhenReady, ExoPlayer.STATE_READY);
    }
  }
}
