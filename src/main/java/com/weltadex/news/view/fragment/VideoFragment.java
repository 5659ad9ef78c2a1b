/*
 * Plays a video link full screen, optionally preceded by a VAST ad. Links whose path does not end
 * in .mp4, .3gp or .m3u8 load in a WebView; the others get a native content player (HLS for .m3u8,
 * MP4 otherwise). If a VAST URL is set, the XML is fetched and parsed on a background thread, and
 * the picked media file plays in a VideoView while a timer sends quartile tracking requests and
 * updates a countdown label. When the ad completes or fails, the content player starts. Ad and
 * content positions are recorded on pause and kept in the instance state.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.libraries.mediaframework.WeltadexVideoPlayer;
import com.google.android.libraries.mediaframework.VideoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.SimpleVideoPlayer;
import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.ProgressText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.HttpTools;
import org.nexage.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.nexage.sourcekit.vast.model.VASTModel;
import org.nexage.sourcekit.vast.processor.VASTMediaPicker;
import org.nexage.sourcekit.vast.processor.VASTProcessor;

public class VideoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, ExoplayerWrapper.PlaybackListener {

	private static final String STATE_LINK = "link";
	private static final String STATE_VAST = "vast";
	private static final String STATE_AD_POSITION = "adPosition";
	private static final String STATE_CONTENT_POSITION = "contentPosition";

	/**
	 * Polling period of the ad tracking timer, giving four checks per second.
	 */
	private static final long QUARTILE_TIMER_INTERVAL = 250; // in milliseconds
	private static final String LOG_TAG = VideoFragment.class.getSimpleName();
    private static final String VIDEO_SUFFIX_3GP = ".3gp";
    private static final String VIDEO_SUFFIX_MP4 = ".mp4";
    private static final String VIDEO_SUFFIX_M3U8 = ".m3u8";

	private String link;
	private String vast;
	/**
	 * Filled only when the VAST XML parses with error code 0, which is the only path that starts
	 * the ad view. So trackEvent calls made while an ad is playing find it set.
	 */
	private HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls;
	/**
	 * Index of the next quartile event to send, from 0 to 4. The timer compares it as quartile *
	 * 25 percent, and a value above 3 means start and all three quartiles were sent.
	 */
	private int quartile;
	private Timer trackingTimer;
	private VASTModel vastModel; 
	private ProgressBar progressBar; 
	private TextView adProgress;
	
	/**
	 * Counts content player errors, so playback is restarted at most ten times before the activity
	 * is closed.
	 */
	private int errorCount;
	/**
	 * Milliseconds. A value above zero makes onResume seek the ad back to this point.
	 */
	private int adPosition; // ad playback positon
	/**
	 * Milliseconds. It is passed as the start point of the next content player and reset to 0 once
	 * used.
	 */
	private int contentPosition; // video content playback position!
    private WebView webView;
    private Video video;
    
    private VideoPlayer  contentPlayer;
	private VideoView adView;

	public void setLink(String link) {
		this.link = link;
	}
	
	public void setVast(String vast) {
		if (vast != null)
			Log.d(LOG_TAG, "vast=" + vast);
		this.vast = vast;
	}
	
    public VideoFragment() {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views are counted only on first creation; a recreated fragment restores its state
		// instead, so a rotation is not counted again.
		if(savedInstanceState == null) {
			Analytics.getInstance().trackView(Analytics.VIEWTYPE.VIDEO, getActivity());
            IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Video);
			GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Video);
		} else {
			link = savedInstanceState.getString(STATE_LINK);
			vast = savedInstanceState.getString(STATE_VAST);
			adPosition = savedInstanceState.getInt(STATE_AD_POSITION);
			contentPosition = savedInstanceState.getInt(STATE_CONTENT_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Uri uri = Uri.parse(link);
		String path = uri.getPath().toLowerCase(Locale.US);
		View rootView;

		if (!path.endsWith(VIDEO_SUFFIX_MP4) && !path.endsWith(VIDEO_SUFFIX_3GP) && !path.endsWith(VIDEO_SUFFIX_M3U8)) {
			rootView = inflater.inflate(R.layout.video_webview, container, false);
			initWebView(rootView, link);

			rootView.findViewById(R.id.close).setOnClickListener(this);
		} else {

            if (path.endsWith(VIDEO_SUFFIX_M3U8)) {
                video = new Video(link, Video.VideoType.HLS);
            } else {
                video = new Video(link, Video.VideoType.MP4);
            }

			rootView = inflater.inflate(R.layout.video, container, false);

			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			adProgress = (TextView) rootView.findViewById(R.id.contentLen); 
			rootView.findViewById(R.id.close).setOnClickListener(this);

			// A fresh fragment has adPosition 0, so the ad loads. An ad restored at 5000 ms or
			// later is dropped and the content plays directly.
			if (vast != null && vast.length() > 0 && adPosition < 5000) {
				loadVastXml();
			} else {
				startContentPlayer((FrameLayout) rootView);		
			}
		}

		return rootView;
	}
	
	/**
	 * Called from the VAST loader thread and from player callbacks, so the work is posted to the
	 * UI thread. Nothing happens if the fragment is detached or has no view.
	 */
	private void startPlayer(final boolean isAd) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout container = (FrameLayout) getView();
				if (container == null)
					return;
				if (isAd)
					startAdPlayer(container);
				else
					startContentPlayer(container);
			}
		});
	}
    /**
     * Non-Amazon devices on API 16 or higher get SimpleVideoPlayer, and the rest get
     * WeltadexVideoPlayer. Both start at contentPosition, which is then cleared, so a later player
     * starts at 0 unless onPause or onError set it again.
     */
    private VideoPlayer createContentPlayer(FrameLayout container) {
        VideoPlayer videoPayer;
        if (!Build.MANUFACTURER.equals("Amazon") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoPayer = new SimpleVideoPlayer(getActivity(), container, video, false, contentPosition);
        } else {
            videoPayer = new WeltadexVideoPlayer(getActivity(), container, video, false, contentPosition);
            
        }

        contentPosition = 0;
        return videoPayer;
       }

	private void startContentPlayer(FrameLayout container) {
		contentPlayer = createContentPlayer(container);
		// The fragment receives onStateChanged and onError, which finish the activity at the end
		// or rebuild the player after a failure.
		contentPlayer.addPlaybackListener(this);
		contentPlayer.setOnClickListener(this);
        contentPlayer.play();
	}

	@SuppressLint("RtlHardcoded")
	private void startAdPlayer(FrameLayout container) {
		adView = (VideoView) container.findViewById(R.id.video);

		// Falls back to the content player when the layout has no video view, no VAST model
		// exists, or no media file was picked.
		if (adView != null && vastModel != null && !TextUtils.isEmpty(vastModel.getPickedMediaFileURL())) {
			adView.setOnCompletionListener(this);
			adView.setOnPreparedListener(this);
			adView.setOnTouchListener(this);
			adView.setOnErrorListener(this);
			adView.setVideoURI(Uri.parse(vastModel.getPickedMediaFileURL()));
			adView.requestFocus();
			adView.start();
			if (adProgress != null)
				adProgress.setVisibility(View.VISIBLE); 
		} else {
			startContentPlayer(container);
		}
	}

	/**
	 * Network reads are not allowed on the Android main thread, so the download runs on its own
	 * thread. Any failure, including a malformed URL, is logged, and the content plays without an
	 * ad.
	 */
	private void loadVastXml() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BufferedReader reader = null;
				StringBuffer buffer = new StringBuffer();
				try {
					URL url = new URL(vast);
					reader = new BufferedReader(new InputStreamReader(url.openStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						buffer.append(line).append(System.getProperty("line.separator"));
					}
				} catch (Throwable t) {
					Log.e(LOG_TAG, "loadVastXml(): " + t.getMessage(), t);
					startPlayer(false);
					return;
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (IOException e) {
						}
				}
				// Runs on the download thread, so parsing and any error tracking requests also
				// happen off the UI thread.
				processVastXml(buffer.toString());
			}
		}).start();
	}
	
	private void processVastXml(String xml) {
		// Cleared first so a detached fragment or a failed parse leaves no stale model for
		// startAdPlayer or onTouch.
		vastModel = null;
		Activity activity = getActivity();
		if (activity == null)
			return;
		VASTMediaPicker mediaPicker = new DefaultMediaPicker(activity);
		VASTProcessor processor = new VASTProcessor(mediaPicker);
		
        int error = processor.process(xml);
        vastModel = processor.getModel();

        if (error == 0) {
        	trackingUrls = vastModel.getTrackingUrls();
        	
    		Log.d(LOG_TAG, "vastModel.getPickedMediaFileURL()=" + vastModel.getPickedMediaFileURL());
    		
        	startPlayer(true);
        	
        } else {
        	Log.e(LOG_TAG, "processVastXml() error=" + error);
            // On failure the processor may still return a partial model; its error URLs are sent
            // before the content starts.
            if (vastModel != null)
            	trackUrls(vastModel.getErrorUrl());
			startPlayer(false);
        }
	}
	
	private void startTrackingTimer() {
		Log.d(LOG_TAG, "entered startTrackingTimer()");
		stopTrackingTimer();
		// The duration is read once, when the ad is prepared, and every tick uses it for
		// percentage and remaining time.
		final int videoDuration = adView.getDuration();
		trackingTimer = new Timer();
		trackingTimer.scheduleAtFixedRate(new TimerTask() {
            
			@Override
            public void run() {
                int curPos;
                int percentComplete;
                try {
                    curPos = adView.getCurrentPosition();
                    // Position 0 means frames have not advanced yet, so the tick is skipped and
                    // the start event waits for real playback.
                    if (curPos == 0)
                    	return;
                    
            		if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                		getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
			            		progressBar.setVisibility(View.GONE);
							}
						});
                	}
                    if (adView == null) {
                    	stopTrackingTimer();
                    	return;
                    }
                    
                    // The percentage is rounded down. For example, duration 20000 ms and position
                    // 5000 ms give 25.
                    percentComplete = (curPos) * 100 / videoDuration;
                } catch (Exception e) {
                	Log.w(LOG_TAG, "mediaPlayer.getCurrentPosition exception: " + e.getMessage());
                	stopTrackingTimer();
                	return;
                }

				if (adProgress != null) {
            		// The remaining time is split into minutes and zero-padded seconds. For
            		// example, duration 95000 ms and position 10000 ms leave 85 s, which is shown
            		// as "1:25"; 65 s left is shown as "1:05".
            		int leftTime = (videoDuration - curPos) / 1000;
            		int leftSec = leftTime % 60;
					final String text = getActivity().getResources().getString(R.string.advertisement) 
            			 	+ ": (" + (leftTime / 60) + ":" + (leftSec < 10 ? "0" : "") + leftSec + ")";
					// The text is posted only when it changes, so the label updates about once a
					// second rather than on every tick.
					if (!adProgress.getText().toString().equals(text)) {
	            		getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
	            				adProgress.setText(text);
							}
						});
	            	}
                }
                
                // At most one event is sent per tick. If the position jumps from 10% to 80%,
                // start, firstQuartile, midpoint and thirdQuartile go out on four successive
                // ticks, 250 ms apart.
                if (percentComplete >= quartile * 25) {
                    if (quartile == 0) {
                    	trackEvent(TRACKING_EVENTS_TYPE.start);
                    } else if (quartile == 1) {
                    	trackEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                    } else if (quartile == 2) {
                    	trackEvent(TRACKING_EVENTS_TYPE.midpoint);
                    } else if (quartile == 3) {
                    	trackEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                    }
                    quartile++;
                }
                
                // The timer stops itself only when the position equals the duration exactly;
                // otherwise onCompletion stops it.
                if (videoDuration == curPos) {
                	stopTrackingTimer();
                }
            }

        }, 0, QUARTILE_TIMER_INTERVAL);		
	}
	
	/**
	 * Can be called repeatedly, because the field is nulled after cancelling.
	 */
	private void stopTrackingTimer() {
		if (trackingTimer != null) {
			trackingTimer.cancel();
			trackingTimer = null;
		}
	}
	
	private void trackEvent(TRACKING_EVENTS_TYPE event) {
		Log.d(LOG_TAG, "entered trackEvent(" + event + ")");
		// An event with no entry in the map yields null, which trackUrls ignores.
		List<String> urls = trackingUrls.get(event);
		trackUrls(urls);
	}
	
	/**
	 * Sends a GET request for each URL starting with "http" in any case, which covers https. Empty
	 * entries are skipped, and other URLs are only logged by their first five characters.
	 */
	private void trackUrls(List<String> urls) {
		Log.d(LOG_TAG, "entered trackUrls()");
		if (urls != null) {
		    for (String url : urls) {
		    	if (TextUtils.isEmpty(url)) {
		        	Log.d(LOG_TAG, "trackUrls() url is null or empty.");
		    		continue;
		    	} else if (url.toLowerCase(Locale.US).startsWith("http")) {
					Log.d(LOG_TAG, "tracking url:" + url);
					HttpTools.httpGetURL(url);
				} else {
					Log.d(LOG_TAG, "wrong url:"
										+ (url.length() > 5 ? url.substring(0, 5) : url));
				}
		    }
		}
	}
	
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		// The end of the content closes the host activity.
		if (playbackState == ExoPlayer.STATE_ENDED) {
			getActivity().finish();
		}
	}

	@Override
	public void onError(Exception e) {
		Log.d(LOG_TAG, "onError(" + e + ")" + Log.getStackTraceString(e));
		// The post-increment lets the first ten errors restart playback. On the eleventh error
		// errorCount was already 10, so the activity finishes. Each restart resumes 1000 ms past
		// the failing position.
		if (errorCount++ < 10) {
			if (errorCount == 1)
				Analytics.getInstance().trackError("Exoplayer error count=" + errorCount);
			contentPosition = contentPlayer.getCurrentPosition() + 1000;
			contentPlayer.release();
			startContentPlayer((FrameLayout) getView());
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		startTrackingTimer();
	}

	/**
	 * Ad errors are handled as completion, so the content still plays. Returning true marks the
	 * error handled, so MediaPlayer does not call onCompletion a second time.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
    	Log.d(LOG_TAG, "onError(" + what + "," + extra + ")");
		onCompletion(mp);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(LOG_TAG, "onCompletion()");	
		stopTrackingTimer();
		// complete is reported only if start and all three quartile events were already sent.
		if (this.quartile > 3)		// if all quartiles are completed then complete
			trackEvent(TRACKING_EVENTS_TYPE.complete);
		mp.setDisplay(null);
		mp.reset();
		adView.setVisibility(View.GONE);
		// With adView null, onPause, onResume and the close button no longer treat the ad as
		// playing.
		adView = null;
        
		startPlayer(false);
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// This runs for every touch event the ad view delivers, not only taps. It returns false so
		// the event is not consumed.
		if (adView != null && vastModel != null) {
			String clickThrough = vastModel.getVideoClicks().getClickThrough();
			if (clickThrough != null && clickThrough.length() > 0) {
				trackUrls(vastModel.getVideoClicks().getClickTracking());
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("link", clickThrough);
				intent.putExtra("header", "");
				startActivity(intent);
			}
		}
		return false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View rootView, String url) {
		
		// The progress dialog stays up until the page finishes loading or reports an error.
		final Dialog dialog = ProgressText.show(getActivity(), R.string.video_progress);
		
		webView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
        	
    		@Override
			public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
				 closeDialog();
			}
    		
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e(LOG_TAG, "onReceivedError() error code:" + errorCode);
				 closeDialog();

			}
			
			// dismiss can throw IllegalArgumentException when the dialog's window is already gone,
			// for example after the activity closed; that case is only logged.
			private void closeDialog() {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException ex) {
						Log.e(LOG_TAG, "progress dialog not attached to window manager.");
					}
				}
				
			}
			
        });
        webView.loadUrl(url); 
	}

	@Override
	public void onResume() {
		// Seeks the ad back to the position stored by onPause, then clears it so a later resume
		// does not seek again.
		if (adView != null && adPosition > 0) {
			adView.seekTo(adPosition);
			adView.start();
			adPosition = 0;				
		}
		if (contentPlayer != null && contentPosition > 0) {
			contentPlayer.play();
			contentPosition = 0;
		}

		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Records both positions here so onSaveInstanceState can store them afterwards.
		if (adView != null) {
			adView.pause();
			adPosition = adView.getCurrentPosition();
		}
		if (contentPlayer != null) {
			contentPlayer.pause();
			contentPosition = contentPlayer.getCurrentPosition();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtils.destroyWebView(webView);
		webView = null;
		if (contentPlayer != null) {
			contentPlayer.release();
			contentPlayer = null;
		}
		adView = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_LINK, link);
		outState.putString(STATE_VAST, vast);
		outState.putInt(STATE_AD_POSITION, adPosition);
		outState.putInt(STATE_CONTENT_POSITION, contentPosition);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.close) {
			// The close event is reported only while an ad is still showing.
			if (adView != null)
				trackEvent(TRACKING_EVENTS_TYPE.close);
			getActivity().finish();
		}
	}
}
