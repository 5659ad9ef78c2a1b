// Platzhalter für aphidmobile FlipView (nicht aus einem Repository erhältlich): blättert ohne OpenGL-Animation.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FlipViewController extends AdapterView<Adapter> {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private final int touchSlop;
    private Adapter adapter;
    private ViewFlipListener listener;
    private View current;
    private int selected;
    private boolean overFlipEnabled, overFlipped, dragging;
    private float downX, downY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showSelected();
        }

        @Override
        public void onInvalidated() {
            showSelected();
        }
    };

    public FlipViewController(Context context, int flipOrientation) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ohne Animation nicht benötigt
    public void setAnimationBitmapFormat(Bitmap.Config format) {
    }

    public void setOverFlipEnabled(boolean enabled) {
        overFlipEnabled = enabled;
    }

    public boolean isOverFlipped() {
        return overFlipped;
    }

    public void setOnViewFlipListener(ViewFlipListener listener) {
        this.listener = listener;
    }

    // Lebenszyklus: ohne OpenGL-Fläche gibt es nichts anzuhalten
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selected = initialPosition;
        overFlipped = false;
        showSelected();
    }

    // die Seitenzahl des Adapters hat sich ohne Benachrichtigung geändert
    public void updateAdapterCount() {
        if (adapter != null && selected >= adapter.getCount()) {
            showSelected();
        }
    }

    public void refreshPage(int position) {
        if (position == selected) {
            showSelected();
        }
    }

    @Override
    public View getSelectedView() {
        return current;
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public void setSelection(int position) {
        flipTo(position);
    }

    // blättert von Programm aus weiter, auf der letzten Seite nicht darüber hinaus
    public void flipForward() {
        if (adapter != null && selected + 1 < adapter.getCount()) {
            flipTo(selected + 1);
        }
    }

    private void flipTo(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (position < 0 || count == 0 || position == selected) {
            return;
        }
        overFlipped = position >= count;
        if (overFlipped && !overFlipEnabled) {
            overFlipped = false;
            return;
        }
        if (!overFlipped) {
            selected = position;
            showSelected();
        }
        if (listener != null) {
            listener.onViewFlipped(current, selected);
        }
    }

    // holt die Seite der Auswahl vom Adapter und zeigt sie als einziges Kind
    private void showSelected() {
        int count = adapter == null ? 0 : adapter.getCount();
        View view = null;
        if (count > 0) {
            selected = Math.max(0, Math.min(selected, count - 1));
            view = adapter.getView(selected, current, this);
        }
        if (view != current) {
            if (current != null) {
                removeViewInLayout(current);
            }
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                addViewInLayout(view, 0, params != null ? params : generateDefaultLayoutParams(), true);
            }
            current = view;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (current != null) {
            current.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (current != null) {
            current.layout(0, 0, right - left, bottom - top);
        }
    }

    // merkt sich den Startpunkt und erkennt ein waagrechtes Ziehen
    private boolean trackDrag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else {
            float dx = Math.abs(event.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && dragging) {
            flipTo(selected + (event.getX() < downX ? 1 : -1));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
