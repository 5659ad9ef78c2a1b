package com.google.android.libraries.mediaframework;

import android.view.View;

import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;

public interface VideoPlayer {
  
  void addPlaybackListener(ExoplayerWrapper.PlaybackListener playbackListener);

  void setOnClickListener(View.OnClickListener onClickListener);
  
  void pause();
  
  void play();
  
  int getCurrentPosition();

  void release();  
}
