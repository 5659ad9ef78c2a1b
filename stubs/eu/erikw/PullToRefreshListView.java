// Platzhalter für erikw PullToRefresh-ListView (nicht aus einem Repository erhältlich): Liste, die beim Herunterziehen oben aktualisiert.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // Zugweite in dp, ab der aktualisiert wird
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener listener;
    private boolean lockScroll, refreshing;
    // Startpunkt eines Zugs, der oben begann; sonst -1
    private float pullStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockScrollWhileRefreshing(boolean lock) {
        lockScroll = lock;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pullStartY = isAtTop() ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (refreshing && lockScroll) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            float pulled = event.getY() - pullStartY;
            if (pullStartY >= 0 && !refreshing && listener != null
                    && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                refreshing = true;
                listener.onRefresh();
            }
            pullStartY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            pullStartY = -1;
            break;
        }
        return super.dispatchTouchEvent(event);
    }
}
