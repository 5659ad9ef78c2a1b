package com.weltadex.news.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ordnet die Menüknöpfe im Kreis um den berührten Punkt an, ganz innerhalb der Fläche.
 */
public class ContextMenuLayout extends ViewGroup {

    private float targetX;
    private float targetY;

    public ContextMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetPosition(float x, float y) {
        targetX = x;
        targetY = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int size = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                count++;
                size = Math.max(size, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }
        // Abstand der Knopfmitten vom Mittelpunkt
        float radius = size;
        float border = radius + size / 2f;
        float x = Math.max(border, Math.min(r - l - border, targetX));
        float y = Math.max(border, Math.min(b - t - border, targetY));
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                double angle = 2 * Math.PI * n++ / count - Math.PI / 2;
                int left = Math.round(x + (float) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2f);
                int top = Math.round(y + (float) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2f);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
