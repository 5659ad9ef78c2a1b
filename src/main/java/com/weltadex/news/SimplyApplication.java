package com.weltadex.news;

import android.app.Application;

import com.weltadex.news.tools.BitmapLru;

import de.infonline.lib.IOLSession;

public class SimplyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		String ivwKennung = getApplicationContext().getString(R.string.ivwKennung);
		if (ivwKennung.length() > 0) {
			IOLSession.initIOLSession(this, ivwKennung, BuildConfig.DEBUG);
		}
	}

	@Override
	public void onLowMemory() {
		BitmapLru.clearCache();
		super.onLowMemory();
	}
}
