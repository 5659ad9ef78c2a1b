package com.google.android.libraries.mediaframework;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.weltadex.news.R;

public class WeltadexVideoPlayer implements VideoPlayer, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private static final String LOG_TAG = WeltadexVideoPlayer.class.getSimpleName();
	
	private final VideoView videoView;

	private final MediaController mediaController;

	private final ProgressBar progressBar;

	private final ImageView imageView;

	private ExoplayerWrapper.PlaybackListener playbackListener;

	public WeltadexVideoPlayer(Activity activity, FrameLayout frameLayout, Video video, boolean autoplay, int startPositionMs) {

		Resources resources = activity.getResources();
		int iconSize = resources.getDimensionPixelSize(R.dimen.iconSize);
		int marginS = resources.getDimensionPixelSize(R.dimen.marginS);

	    videoView = new VideoView(activity);
	    mediaController = new MediaController(activity);
	    
	    frameLayout.removeAllViews();
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    layoutParams.gravity = Gravity.CENTER;
	    frameLayout.addView(videoView, layoutParams);

	    progressBar = new ProgressBar(activity);
	    FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
	    progressBarLayoutParams.gravity = Gravity.CENTER;
	    frameLayout.addView(progressBar, progressBarLayoutParams);

	    imageView = new ImageView(activity);
	    imageView.setId(R.id.close);
	    imageView.setImageResource(R.drawable.ic_close);
	    imageView.setContentDescription(activity.getString(R.string.lbl_close));
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setPadding(marginS, marginS, marginS, marginS);
	    frameLayout.addView(imageView, new FrameLayout.LayoutParams(iconSize, iconSize));

	    videoView.setMediaController(mediaController);
	    videoView.setOnCompletionListener(this);
	    videoView.setOnPreparedListener(this);
	    videoView.setOnErrorListener(this);
	    videoView.setVideoURI(Uri.parse(video.getUrl()));
	    videoView.requestFocus();
	    videoView.seekTo(startPositionMs);
	    if (autoplay) videoView.start();
	  }

	@Override
	public void addPlaybackListener(ExoplayerWrapper.PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
		
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		imageView.setOnClickListener(onClickListener);
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void play() {
		videoView.start();
	}
	
	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(LOG_TAG, "Media Playper error: what="+ what + " extra=" + extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (playbackListener != null) playbackListener.onStateChanged(true, ExoPlayer.STATE_READY);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playbackListener != null) playbackListener.onStateChanged(true, ExoPlayer.STATE_ENDED);
	}

	@Override
	public void release() {
	}
}
