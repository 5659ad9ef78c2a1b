/*
 * Provides an abstract relative-layout ad container that draws three overlapping "advertisement"
 * labels along its bottom edge on a tenant-specific background, and handles the bookkeeping side
 * of AdView: content listener, category, list position and a no-op show. Construction always runs
 * init, so a subclass that overrides init gets its setup done before its own field initializers
 * run. Subclasses supply the ad content itself and can put an image view in the center with
 * addPlaceholder.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltadex.news.R;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;

/**
 * This abstract class is a simple {@link AdView} adapter containing an advertisement label
 * and an optional placeholder image.
 */
public abstract class InterstitialAdView extends RelativeLayout implements AdView {

    /**
     * Read from the tenant in init and applied as the view background at the end of init.
     */
    protected int backgroundColor;
    /**
     * Receives load and prefetch callbacks; it may be null, so callers in subclasses check it
     * before use.
     */
    protected AdView.ContentListener listener;
    private int position;
    /**
     * Kept non-null: it starts empty and setCategory turns null into an empty string.
     */
    protected String category = "";

    /**
     * Constructs an AdView with the advertisement labels.
     *
     * @param context
     * @param appSettings
     */
    public InterstitialAdView(Context context, final AppSettings appSettings) {
        super(context);
        // init is overridable, so a subclass override runs here, before that subclass's field
        // initializers; any field the override assigns must not have an initializer of its own, or
        // it would be reset right after construction.
        init(context, appSettings);
    }

    /**
     * @see #InterstitialAdView(Context, AppSettings)
     * @param context
     */
    public InterstitialAdView(Context context) {
        // Falls back to the shared settings instance for the given context.
        this(context, AppSettings.getIntance(context));
    }

    /**
     * Adds a placeholder image to the center.
     *
     * @param context
     * @return Returns the new created image view.
     */
    protected ImageView addPlaceholder(Context context) {
        ImageView imageView = new ImageView(context);
        // Fills the parent and letterboxes the drawable with FIT_CENTER, so the whole placeholder
        // stays visible whatever the aspect ratio of the ad area.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageResource(R.drawable.ad_placeholder);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, params);
        return imageView;
    }

    /**
     * Adds the basic labels and sets the background color.
     *
     * @param context
     * @param appSettings
     */
    protected void init(final Context context, final AppSettings appSettings) {
        Tenant tenant = appSettings.getTenant();
        final DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        backgroundColor = tenant.getAdBackgroundColor();

        {
            // Three labels with the same text and size are stacked at the bottom-left with
            // slightly different margins; the two black ones lie underneath and the tenant-colored
            // one, added last, is drawn on top of them.
            TextView textView = new TextView(context);
            LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Margins are dp values scaled by density and truncated to int: at density 1.5 this
            // gives 9 px left and 3 px bottom.
            textViewParams.setMargins((int) (6 * metrics.density), 0, 0, (int) (2 * metrics.density));
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(FontUtils.getNormal(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
            textView.setText(R.string.advertisement);
            addView(textView, textViewParams);
        }

        {
            TextView textView = new TextView(context);
            LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textViewParams.setMargins((int) (5 * metrics.density), 0, 0, 0);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(FontUtils.getNormal(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
            textView.setText(R.string.advertisement);
            addView(textView, textViewParams);
        }
        {
            TextView textView = new TextView(context);
            LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The cast truncates, so the bottom margin is 1 px at density 1.5 and 3 px at density
            // 3.
            textViewParams.setMargins((int) (5 * metrics.density), 0, 0, (int) metrics.density);
            textView.setTextColor(tenant.getAdTextColor());
            textView.setTypeface(FontUtils.getNormal(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
            textView.setText(R.string.advertisement);
            addView(textView, textViewParams);
        }
        // Applied after the labels are added, using the color read from the tenant at the start of
        // init.
        setBackgroundColor(backgroundColor);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category==null ? "" : category;
    }

    @Override
    public ContentListener getContentListener() {
        return listener;
    }

    @Override
    public void setContentListener(ContentListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty: this view is not a popup, as isPopup reports, so there is no separate display
     * step.
     */
    @Override
    public void show() {
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored only for callers; nothing in this class reads it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean isPopup() {
        return false;
    }
}
