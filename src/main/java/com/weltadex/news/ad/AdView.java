package com.weltadex.news.ad;

import android.view.View;

public interface AdView {
    interface ContentListener {
        void onLoad(AdView adView);
        void onPrefetchResponse(AdView adView, boolean adError, String errorCode);
    };

	View getView();
	void prefetch();
    void track();
    void setCategory(String category);
	String getCategory();
    boolean isPopup();
    void show();
    void onResume();
    void onPause();
    void onDestroy();
    ContentListener getContentListener();
    void setContentListener(AdView.ContentListener listener);
    String getAdservertype();
    int getPosition();
    void setPosition(int position);
}
