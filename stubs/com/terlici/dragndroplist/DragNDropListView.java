// Platzhalter für terlici DragNDropList (nicht aus einem Repository erhältlich): Liste, deren Zeilen am Griff verschoben werden.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private DragNDropCursorAdapter adapter;
    private OnItemDragNDropListener listener;
    private View dragView;
    private int startPosition;
    private long dragId;
    private float downY;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropCursorAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            dragView.setTranslationY(event.getY() - downY);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            drop((int) event.getY());
            break;
        }
        return true;
    }

    // beginnt das Ziehen, wenn der Finger auf dem Griff einer Zeile liegt
    private boolean startDrag(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = pointToPosition(x, y);
        if (adapter == null || position == INVALID_POSITION || position >= adapter.getCount()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(adapter.getHandleId());
        if (handle == null) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains(x, y)) {
            return false;
        }
        dragView = row;
        startPosition = position;
        dragId = adapter.getItemId(position);
        downY = y;
        if (listener != null) {
            listener.onItemDrag(this, row, position, dragId);
        }
        return true;
    }

    // legt die Zeile an der Stelle unter dem Finger ab
    private void drop(int y) {
        int end = getFirstVisiblePosition() + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                end = getFirstVisiblePosition() + i;
                break;
            }
        }
        end = Math.max(0, Math.min(end, adapter.getCount() - 1));
        View view = dragView;
        dragView = null;
        view.setTranslationY(0);
        if (end != startPosition) {
            adapter.move(startPosition, end);
        }
        if (listener != null) {
            listener.onItemDrop(this, view, startPosition, end, dragId);
        }
    }
}
