// Platzhalter für terlici DragNDropList (nicht aus einem Repository erhältlich): Cursor-Adapter in gezogener Reihenfolge.
package com.terlici.dragndroplist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

public class DragNDropCursorAdapter extends SimpleCursorAdapter {

    private final int handleId;
    // angezeigte Position -> Cursorposition; null = Reihenfolge des Cursors
    private int[] order;

    public DragNDropCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int handleId) {
        super(context, layout, cursor, from, to, 0);
        this.handleId = handleId;
    }

    public int getHandleId() {
        return handleId;
    }

    // verschiebt den Eintrag von from nach to
    public void move(int from, int to) {
        if (order == null) {
            order = new int[getCount()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
        }
        int moved = order[from];
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            order[i] = order[i + step];
        }
        order[to] = moved;
        notifyDataSetChanged();
    }

    private int map(int position) {
        return order == null ? position : order[position];
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        order = null;
        return super.swapCursor(cursor);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(map(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(map(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(map(position), convertView, parent);
    }
}
