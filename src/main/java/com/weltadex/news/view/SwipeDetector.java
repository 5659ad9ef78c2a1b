/*
 * Watches touch events for a one-finger vertical swipe, using a three-state machine: UP waits for
 * a press, DOWN waits to see which way the finger moves, and SWIPE claims the gesture. A chained
 * listener gets each event first and can claim it. A plain tap still reaches the callback's
 * onTouch.
 */
package com.weltadex.news.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Facility to detect swipe gesture on view.
 * <p/>
 * <p/>
 * Example usage:
 * <p/>
 * <p/>
 * SwipeDetector sd = new SwipeDetector(this, this);
 * webView.setOnTouchListener(sd);
 * listView.setOnTouchListener(sd);
 */
public class SwipeDetector implements View.OnTouchListener {

    private enum DetectorState {
        UP, DOWN, SWIPE
    }

    /**
     * Only changed inside onTouch. setActive does not reset it, so detection resumes from whatever
     * state it was in when deactivated.
     */
    private DetectorState state = DetectorState.UP;
    private float downX, downY;
    private final SwipeGestureListener listener;
    private float touchSlop;
    private View.OnTouchListener onTouchListener;
    private boolean active = true;

    public SwipeDetector(Context context, SwipeGestureListener listener) {
        this.listener = listener;
        // Movement must exceed this platform slop, in pixels, before it counts as either
        // horizontal or vertical.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While inactive, events go neither to the chained listener nor to the callback.
        if (!active)
            return false;

        if (onTouchListener != null) {
            boolean listenerResult = onTouchListener.onTouch(v, event);
            if (listenerResult) {
                // don't call our listener here if listener from composite has claimed this event
                return true;
            }
        }

        boolean result = false;
        switch (state) {
            case UP:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    state = DetectorState.DOWN;
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            case DOWN:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    state = DetectorState.UP;
                    // respect click only
                    if (null != listener)
                        result = listener.onTouch(v, event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(downX - event.getX());
                    float dy = Math.abs(downY - event.getY());
                    // The horizontal check comes first and abandons detection until the next
                    // press. Example: with a slop of 16, dx 20 and dy 30 resets to UP even though
                    // the vertical travel also exceeds the slop.
                    if (dx > touchSlop) {
                        // horizontal movement does not switch to "swipe" mode
                        state = DetectorState.UP;
                    } else if (dy > touchSlop) {
                        // vertical movement is considered as swipe
                        state = DetectorState.SWIPE;
                        // From here on every event of the gesture is consumed, so the view beneath
                        // sees no more of it.
                        result = true;
                    }
                }
                break;
            case SWIPE:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    state = DetectorState.UP;
                    // respect only "one finger" swipe
                    if (event.getPointerCount() == 1 && null != listener) {
                        // A positive value means the finger moved upward. Example: pressing at
                        // y=400 and lifting at y=300 gives 100, which exceeds the slop and fires
                        // onSwipeUp. Ending back within the slop of the start fires nothing.
                        float direction = downY - event.getY();
                        if (direction > touchSlop)
                            listener.onSwipeUp();
                        else if (direction < -touchSlop)
                            listener.onSwipeDown();
                    }
                }
                // Events during a swipe are consumed whether or not a callback fires.
                result = true;
                break;
        }
        return result;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
