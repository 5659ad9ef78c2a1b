package com.weltadex.news.view;

import android.view.View;

/**
 * Callback for swipe gesture.
 */
public interface SwipeGestureListener extends View.OnTouchListener {

    /**
     * onTouch receives taps; these two fire on release after a vertical move past the touch slop.
     */
    void onSwipeUp();
    void onSwipeDown();
}
