// Platzhalter für das Smart-AdServer-SDK (nicht aus einem Repository erhältlich): Anzeigenfläche ohne Anzeigenserver
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

	private static final String LOG_TAG = SASAdView.class.getSimpleName();

	public interface AdResponseHandler {

		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SASAdView(Context context) {
		super(context);
	}

	// Ohne Anzeigenserver kommt nie eine Anzeige: gemeldet wird das auf dem Hauptthread
	public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, String target,
			final AdResponseHandler adResponseHandler) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				adResponseHandler.adLoadingFailed(new Exception("Keine Anzeige für " + siteId + "/" + pageId + "/" + formatId));
			}
		});
	}

	public void open(String url) {
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendMessageToWebView(String message) {
		Log.d(LOG_TAG, "sendMessageToWebView(" + message + ")");
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
