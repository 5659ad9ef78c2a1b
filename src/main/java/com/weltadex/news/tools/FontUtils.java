package com.weltadex.news.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Provides app fonts
 * 
 */
public class FontUtils {
    
    /**
     * Loaded once from assets and shared. init is synchronized and re-checks each field, so
     * concurrent first calls create each typeface only once.
     */
    private static Typeface normal = null;
    private static Typeface bold = null;
    
    /**
     * Creates font instances
     * @param ctx
     */
    private static synchronized void init(Context ctx) {
        // Each typeface is checked separately, so a later call only loads the one still missing.
        if (normal == null) {
            normal = Typeface.createFromAsset(ctx.getAssets(), "font/RobotoCondensed-Regular.ttf");
        }
        if (bold == null) {
            bold = Typeface.createFromAsset(ctx.getAssets(), "font/RobotoCondensed-Bold.ttf");
        }
    }
    
    /**
     * Returns normal app font
     * @param ctx
     * @return {@link Typeface}
     */
    public static Typeface getNormal(Context ctx) {
        if (normal == null) {
            init(ctx);
        }
        return normal;
    }
    
    /**
     * Returns bold app font
     * @param ctx
     * @return {@link Typeface}
     */
    public static Typeface getBold(Context ctx) {
        if (bold == null) {
            init(ctx);
        }
        return bold;
    }

    /**
     * Finds {@link TextView} by id in parent view and set normal font for it
     * @param parent
     * @param id
     * @return {@link TextView} or null
     */
    public static TextView findNormalTextView(View parent, int id) {
        // Fonts are loaded on first use through the parent view's context.
        if (normal == null) {
            init(parent.getContext());
        }
        TextView textView = (TextView) parent.findViewById(id);
        // If the view is not found, null is returned and no font is set.
        if (textView != null) {
            textView.setTypeface(normal);
        }
        return textView;
    }

    /**
     * Finds {@link TextView} by id in parent view and set bold font for it
     * @param parent
     * @param id
     * @return {@link TextView} or null
     */
    public static TextView findBoldTextView(View parent, int id) {
        if (bold == null) {
            init(parent.getContext());
        }
        TextView textView = (TextView) parent.findViewById(id);
        if (textView != null) {
            textView.setTypeface(bold);
        }
        return textView;
    }

}
