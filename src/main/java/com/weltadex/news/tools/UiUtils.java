/*
 * Static helpers for the app's Android views: they size list rows, charts and summary text from
 * the screen's display metrics, style list views from one base color, load images into ImageViews,
 * and open share and mail choosers. Image loading keeps per-view state in the ImageView tag, which
 * holds the pending Volley ImageContainer while a network request is in flight and is cleared once
 * that request ends or is cancelled; isImageLoaded and every loadImage path read that tag. Row
 * heights are computed first and then applied through setViewHeight and updateCategoryRowLayout.
 * The share and mail launchers build explicit per-package intents from PackageManager queries and
 * hand them to a system chooser.
 */
package com.weltadex.news.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.view.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UiUtils {
    private static final String LOG_TAG = UiUtils.class.getSimpleName();

    public static final int HOME_ANIMATOR_DURATION = 350;

    /**
     * Shared result for null input, so fromHtml never passes null to Html.fromHtml.
     */
    private static final Spanned EMPTY_SPANNED = Html.fromHtml("");

    /**
     * Returns the shared empty Spanned for null text, otherwise the parsed HTML; mail bodies go
     * through here so their markup becomes styled text.
     */
    public static Spanned fromHtml(String text) {
        return (text == null) ? EMPTY_SPANNED : Html.fromHtml(text);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(final View view, final Drawable drawable) {
        // View.setBackground only exists from API 16, so older releases need the deprecated
        // setBackgroundDrawable; the lint suppression covers the newer call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Raises the HSV value by 0.1 and caps it at 1, keeping hue and saturation; e.g. value 0.5
     * becomes 0.6, while 0.95 is capped at 1.0, so an already bright color may come back
     * unchanged.
     */
    public static int getBrighterColor(final int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] += 0.1f;
        if (hsv[2] > 1.0f) {
            hsv[2] = 1.0f;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Horizontal gradient from the brightened color to a fixed light gray in the middle and back
     * again, used as a list divider.
     */
    public static Drawable getDivider(final int color) {
        int divColor = getBrighterColor(color);
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { divColor, 0xffdddddd, divColor, });
    }

    /**
     * Only the pressed state gets a drawable, a flat rectangle in the brightened color; in every
     * other state the selector draws nothing.
     */
    public static Drawable getStateList(final int color) {
        int selColor = getBrighterColor(color);
        ShapeDrawable paint = new ShapeDrawable(new RectShape());
        paint.getPaint().setColor(selColor);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed, }, paint);
        return states;
    }

    public static ListView getListView(View view, final int color) {
        // The view must contain a ListView under the platform list id; the cast throws if that id
        // belongs to another view type.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        initListView(lv, getDivider(color), color);
        return lv;
    }

    public static void initListView(ListView lv, Drawable divider, final int color) {
        lv.setSelector(getStateList(color));
        lv.setDivider(divider);
        // Rounding the density gives a divider about one density-independent pixel high, e.g. 3
        // pixels at density 3.0 and 2 at 1.5.
        lv.setDividerHeight(Math.round(getDisplayMetrics(lv.getContext()).density));
        lv.setVerticalScrollBarEnabled(false);
        // The cache color hint is set to the same base color the selector and divider are derived
        // from.
        lv.setCacheColorHint(color);
    }

    @SuppressLint("NewApi")
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /*
     * Calculate height of category logo row.
     */
    public static int getCategoryRowHeight(Context context) {
        // Uses the screen width in pixels and the categoryNameHeight dimension resource.
        Resources rs = context.getResources();
        return getCategoryRowHeight(getDisplayMetrics(context).widthPixels,
                rs.getDimensionPixelSize(R.dimen.categoryNameHeight));
    }

    /*
     * Calculate height of category logo row.
     */
    public static int getCategoryRowHeight(Context context, DisplayMetrics displayMetrics,
            int nameHeight) {
        return getCategoryRowHeight(displayMetrics.widthPixels, nameHeight);
    }

    /**
     * Worked example: width 1080 and nameHeight 80 give 1000 * 132 / 280 = 132000 / 280, truncated
     * to 471 by integer division; multiplying before dividing keeps that precision.
     */
    private static int getCategoryRowHeight(int width, int nameHeight) {
        // keep a fixed 132:280 proportion of the remaining width
        return (width - nameHeight) * 132 / 280;
    }

    @SuppressLint("NewApi")
    public static void updateCategoryRowLayout(final int rowHeight, final View view,
            final ImageView logo, final TextView name) {
        // Row and logo share the computed height; the name label is then sized and shifted so that
        // after rotation it fills a vertical strip at the row's left edge.
        setViewHeight(view, rowHeight);
        setViewHeight(logo, rowHeight);
        final RelativeLayout.LayoutParams nameParams =
                (RelativeLayout.LayoutParams) name.getLayoutParams();
        // Before rotation the label is laid out horizontally with a width equal to the row height,
        // so once turned 270 degrees about its center it spans the full row height. Example:
        // rowHeight 400 and label height 60 give topMargin 170 and leftMargin -170; the unrotated
        // box covers x -170..230 and y 170..230, centered at (30, 200), so the rotated box covers
        // x 0..60 and y 0..400.
        nameParams.width = rowHeight;
        nameParams.topMargin = (rowHeight - nameParams.height) / 2;
        // shift left to compensate for the rotation around the center
        nameParams.leftMargin = -(rowHeight - nameParams.height) / 2;
        name.setLayoutParams(nameParams);
        // isOldAndroid means below API 14 here; on those releases the NineOldAndroids
        // ObjectAnimator with zero duration applies the rotation at once, because View.setRotation
        // needs API 11.
        if (isOldAndroid()) {
            // rotate name
            ObjectAnimator.ofFloat(name, "rotation", 0, 270).setDuration(0).start();
        } else {
            name.setRotation(270);
        }
    }

    public static void updateCategoryRowLayout(Context context, final View view,
            final ImageView logo, final TextView name) {
        updateCategoryRowLayout(getCategoryRowHeight(context), view, logo, name);
    }

    public static int getSettingsRowHeight(Context context) {
        DisplayMetrics dm = UiUtils.getDisplayMetrics(context);
        // Width-proportional height, e.g. a 1080-pixel-wide screen gives 1080 * 58 / 320 = 195
        // after integer truncation.
        return dm.widthPixels * 58 / 320;
    }

    public static int getChartHeight(DisplayMetrics displayMetrics) {
        // E.g. a 1080-pixel-wide screen gives 1080 * 578 / 640 = 975 after truncation.
        return displayMetrics.widthPixels * 578 / 640;
    }

    public static void setViewHeight(View view, final int rowHeight) {
        // The view must already have layout params; if getLayoutParams returns null, the next line
        // throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = rowHeight;
        view.setLayoutParams(params);
    }

    public static int getVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        return (visible) ? View.VISIBLE : View.GONE;
    }

    public static boolean isImageLoaded(ImageView view) {
        // A null tag means no network request is pending for this view, which counts as loaded; a
        // pending container counts only once it holds a bitmap.
        ImageContainer container = (ImageContainer) view.getTag();
        return ((container == null) || (container.getBitmap() != null));
    }

    public static void loadImage(final Context context, final ImageView view,
            final int maxWidth, final int maxHeight, final String imageUrl) {
        loadImage(context, view, maxWidth, maxHeight, imageUrl, 0);
    }

    public static void loadImage(final Context context, final ImageView view,
            final int maxWidth, final int maxHeight, final String imageUrl,
            final int defaultImageId) {
        // A purely numeric string is taken as a drawable resource id and set directly; any other
        // string, including null, makes parseInt throw NumberFormatException and falls through to
        // the full loader with no callback, no scale-up and no fade.
        try {
            int imageId = Integer.parseInt(imageUrl);
            view.setImageResource(imageId);
        } catch (NumberFormatException e) {
            loadImage(BitmapLru.getImageLoader(context),
                    view, maxWidth, maxHeight, imageUrl, null, false, false, defaultImageId);
        }
    }

    public static void loadImage(final ImageLoader imageLoader,
            final ImageView view, final int maxWidth, final int maxHeight,
            final String imageUrl, final Runnable imageLoadedCallback,
            final boolean allowScaleUp, final boolean fade,
            final int defaultImageId) {
        // The tag holds the container of any request previously started for this view; each branch
        // that shows something else cancels it first, so a late response cannot overwrite the new
        // image.
        ImageContainer container = (ImageContainer) view.getTag();
        if (imageUrl == null) {
            cancelLoadImage(container, view);
            view.setImageBitmap(null);
        } else {
            // Keys found in APIConstants.CATEGORY_IMG_RES map to bundled resources and skip the
            // network.
            Integer imageId = APIConstants.CATEGORY_IMG_RES.get(imageUrl);
            if (imageId != null) {
                cancelLoadImage(container, view);
                view.setImageResource(imageId);
                // In MATRIX scale mode the resource's bitmap is pulled out and cropped or scaled
                // by setScaledBitmap; the cast assumes the resource decodes to a BitmapDrawable.
                if (view.getScaleType() == ImageView.ScaleType.MATRIX) {
                    Bitmap d = ((BitmapDrawable) view.getDrawable()).getBitmap();
                    setScaledBitmap(view, maxWidth, maxHeight, d, allowScaleUp);
                }
            } else if (imageUrl.startsWith("data:image")) {
                cancelLoadImage(container, view);
                // Inline data URI: everything after the first "base64," is decoded as Base64 and
                // then as a bitmap; a data URI without that marker clears the image.
                String base64start = "base64,";
                int base64pos = imageUrl.indexOf(base64start);
                if (base64pos >= 0) {
                    byte[] imageData = Base64.decode(
                            imageUrl.substring(base64pos + base64start.length()), Base64.DEFAULT);
                    Bitmap d = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (view.getScaleType() == ImageView.ScaleType.MATRIX) {
                        setScaledBitmap(view, maxWidth, maxHeight, d, allowScaleUp);
                    } else {
                        view.setImageBitmap(d);
                    }
                } else {
                    view.setImageBitmap(null);
                }
            } else if (imageUrl.startsWith("http")) {
                // The URL is encoded first so that both the in-flight comparison and the
                // listener's outdated check use the same string.
                final String encodedImageUrl = StringUtils.urlReplaceSpecialChar(imageUrl);
                // If the tag already holds a request for the same encoded URL, nothing is done, so
                // rebinding a view to the same image does not restart its download.
                if (container == null ||
                        !container.getRequestUrl().equals(encodedImageUrl)) {
                    cancelLoadImage(container, view);
                    try {
                        container = imageLoader.get(encodedImageUrl,
                            new ImageListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onResponse(final ImageContainer response,
                                        final boolean isImmediate) {
                                    // A response whose URL differs from this call's URL belongs to
                                    // an earlier binding and is only logged.
                                    if (response.getRequestUrl().equals(encodedImageUrl)) {
                                        Bitmap d = response.getBitmap();
                                        // Volley's ImageLoader calls onResponse immediately with a
                                        // null bitmap when the image is not cached, so the default
                                        // image acts as a placeholder until the real bitmap
                                        // arrives in a second call.
                                        if (d != null) {
                                            if (view.getScaleType() == ImageView.ScaleType.MATRIX) {
                                                setScaledBitmap(view, maxWidth, maxHeight, d, allowScaleUp);
                                            } else {
                                                view.setImageBitmap(d);
                                            }
                                            // Clearing the tag marks the view as loaded for
                                            // isImageLoaded, and the next loadImage then has no
                                            // finished request to cancel.
                                            view.setTag(null);
                                            if (imageLoadedCallback != null) {
                                                imageLoadedCallback.run();
                                            }
                                            // The fade needs View.animate from API 11 and runs
                                            // only for bitmaps that arrived later; bitmaps
                                            // delivered immediately from cache appear without
                                            // animation.
                                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                                    && (!isImmediate) && fade) {
                                                view.setAlpha(0f);
                                                view.animate().alpha(1f).setDuration(200);
                                            }
                                        } else if (defaultImageId != 0) {
                                            // Running out of memory while inflating the default
                                            // image empties the bitmap cache so later loads can
                                            // succeed; the view keeps whatever it showed before.
                                            try {
                                                view.setImageResource(defaultImageId);
                                            } catch (OutOfMemoryError e) {
                                                BitmapLru.clearCache();
                                                Log.d(LOG_TAG, e.toString());
                                            }
                                            if (view.getScaleType() == ImageView.ScaleType.MATRIX) {
                                                d = ((BitmapDrawable) view.getDrawable())
                                                        .getBitmap();
                                                setScaledBitmap(view, maxWidth, maxHeight, d, allowScaleUp);
                                            }
                                        }
                                    } else {
                                        Log.d(LOG_TAG, "onResponse() outdated url: "
                                                + response.getRequestUrl());
                                    }
                                }
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    Log.d(LOG_TAG, "loadImage() error " + error.getMessage());
                                    // Out-of-memory failures during decoding also empty the cache;
                                    // the tag is cleared and the callback still runs, so callers
                                    // waiting for completion are not left waiting.
                                    if (error.getCause() instanceof OutOfMemoryError) {
                                        BitmapLru.clearCache();
                                    }
                                    view.setTag(null);
                                    if (imageLoadedCallback != null) {
                                        imageLoadedCallback.run();
                                    }
                                }
                            }, getMaxImageWidth(view.getContext()), 0);
                        // Storing the container lets later calls compare URLs and cancel; an
                        // exception from get is only logged, and the view is left with no pending
                        // request recorded.
                        view.setTag(container);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "loadImage() exception " + e);
                    }
                }
            } else {
                // Any other scheme clears the view after cancelling its pending request.
                cancelLoadImage(container, view);
                view.setImageBitmap(null);
            }
        }
    }

    private static void cancelLoadImage(ImageContainer container, ImageView view) {
        // The tag is only touched when a pending container exists.
        if (container != null) {
            container.cancelRequest();
            view.setTag(null);
        }
    }

    /**
     * Scales the bitmap to cover a maxWidth by maxHeight box while keeping its aspect ratio, then
     * crops the overflow: horizontal overflow is split evenly, vertical overflow is cut mostly
     * from the bottom.
     */
    public static void setScaledBitmap(ImageView view, int maxWidth, int maxHeight, Bitmap d,
            boolean allowScaleUp) {
        float scale;
        int offsetX = 0, offsetY = 0;
        // Cross-multiplied aspect comparison: true when the bitmap is relatively taller than the
        // box, so fitting the width leaves vertical overflow.
        if (d.getHeight() * maxWidth > d.getWidth() * maxHeight) {
            // scale to fit width
            scale = (float) maxWidth / d.getWidth();
            offsetX = 0;
            // bias vertical offset: 1/7 of overflow for portrait, 1/3 otherwise
            offsetY = (int) (d.getHeight() * scale) - maxHeight;
            if (d.getHeight() > d.getWidth()) {
                offsetY = offsetY / 7;
            } else {
                offsetY = offsetY / 3;
            }
        } else {
            // scale to fit height
            scale = (float) maxHeight / d.getHeight();
            // center horizontally
            offsetX = (int) (d.getWidth() * scale) - maxWidth;
            offsetX /= 2;
            offsetY = 0;
        }
        // The view's own matrix is reset and reused; it only takes effect in MATRIX scale type,
        // and loadImage calls this method only for such views.
        Matrix matrix = view.getImageMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        // With allowScaleUp the source bitmap is cropped in its own pixels to the visible window
        // by dividing offsets and box by the scale; for the 400x600 example that is x 0, y
        // round(14 / 0.5) = 28 and size 400x400. Otherwise the whole bitmap is kept and the matrix
        // shifts it by the offsets.
        if (allowScaleUp && (maxWidth / scale > 1) && (maxHeight / scale > 1)) {
            d = Bitmap.createBitmap(d,
                    Math.round(offsetX / scale), Math.round(offsetY / scale),
                    (int) (maxWidth / scale), (int) (maxHeight / scale));
        } else {
            matrix.postTranslate(-offsetX, -offsetY);
        }
        view.setImageMatrix(matrix);
        view.setImageBitmap(d);
    }

    public static int getMaxImageWidth(Context context) {
        return getMaxImageWidth(getDisplayMetrics(context));
    }

    public static int getMaxImageWidth(DisplayMetrics displayMetrics) {
        // Caps the decode width on dense screens. Above density 2 it becomes width * 2 / density,
        // and above 1.5 on releases before Lollipop the stricter width * 1.5 / density overrides
        // that. For 1080 pixels wide: density 3 gives 720 (540 before Lollipop), density 2 gives
        // 1080 (810 before Lollipop), and density 1.5 keeps 1080.
        int width = displayMetrics.widthPixels;
        if (displayMetrics.density > 2) {
            width = (int) (displayMetrics.widthPixels * 2.0 / displayMetrics.density);
        }
        if (displayMetrics.density > 1.5) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                width = (int) (displayMetrics.widthPixels * 1.5 / displayMetrics.density);
            }
        }
        return width;
    }

    public static boolean isLongSummary(Context context) {
        return isLongSummary(UiUtils.getDisplayMetrics(context));
    }

    private static boolean isLongSummary(DisplayMetrics displayMetrics) {
        return false;
    }

    private static int getSummaryLines(DisplayMetrics displayMetrics) {
        return 10;
    }

    public static float getSummaryLineSpacingMult(TextView view, float height,
            DisplayMetrics displayMetrics) {
        // Spacing is reset first so that getLineHeight reports the unspaced line height for the
        // current text size.
        view.setLineSpacing(0, 1);
        int lines = getSummaryLines(displayMetrics);
        final float originalLineSpacingPx = view.getLineHeight();
        // The multiplier is the one that makes getSummaryLines lines fill the given height, later
        // clamped to 1.1..1.25.
        float mult = height / (originalLineSpacingPx * lines);
        // Example: height 1000 and line height 70 give 1000 / 700, about 1.43; above 1.35 the text
        // also grows by one density unit in pixels (3 at density 3.0), and the multiplier is
        // clamped to 1.25 even though it was computed from the old size.
        if (mult < 1.1) {
            mult = 1.1f;
        } else if (mult > 1.25) {
            if (mult > 1.35) {
                float textSize = view.getTextSize();
                textSize += displayMetrics.density;
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            mult = 1.25f;
        }
        return mult;
    }

    private static int getSummaryPaddingTop(TextView view) {
        return view.getResources().getDimensionPixelSize(R.dimen.summaryMarginTop);
    }

    private static int getSummaryHeight(TextView view, DisplayMetrics displayMetrics) {
        Resources rs = view.getResources();
        int svPaddingTop = rs.getDimensionPixelSize(R.dimen.summaryMarginTop);
        int svPaddingBottom = rs.getDimensionPixelSize(R.dimen.textSize)
                + rs.getDimensionPixelSize(R.dimen.marginS);
        // Available height is 58% of the screen height minus the top margin and a bottom allowance
        // of one text size plus the small margin; e.g. 1920 * 58 / 100 = 1113 before those
        // dimensions are subtracted.
        int wh = displayMetrics.heightPixels;
        int height = wh * 58 / 100;
        height -= svPaddingTop + svPaddingBottom;
        return height;
    }

    public static float fitSummaryViewToScreen(TextView view, DisplayMetrics displayMetrics) {
        // The text size starts at one twentieth of the screen width and is capped so that at least
        // 15 lines fit the summary height; when the cap applies, 0.1 is added to the spacing
        // multiplier. E.g. width 1080 gives 54 px, and with a height of 900 the cap is 60, so 54
        // stays and the multiplier comes from getSummaryLineSpacingMult alone.
        float textSize = (float) displayMetrics.widthPixels / 20; // text pixel size
        float delta = 0f;
        float height = getSummaryHeight(view, displayMetrics);
        float maxTextSize = height / 15;
        if (textSize > maxTextSize) {
            textSize = maxTextSize;
            delta = 0.1f;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        delta += getSummaryLineSpacingMult(view, height, displayMetrics);
        Log.d(LOG_TAG, "fitSummaryViewToScreen() mult=" + delta
                + " textSize=" + view.getTextSize());
        // Set again here because getSummaryLineSpacingMult resets spacing to 1 while measuring,
        // and the final value may include the 0.1 extra.
        view.setLineSpacing(0, delta);
        view.setPadding(0, getSummaryPaddingTop(view), 0, 0);
        return delta;
    }

    public static String getShareLink(AppSettings settings) {
        // Share server base plus "/share/m?" with the country code as the raw query string.
        return settings.getShareServer() +"/share/m?" + settings.getCountryCode();
    }

    public static void startAppShareClient(Activity activity, AppSettings settings,
            Tenant tenant) {
        String ld = settings.getCountryCode();
        String appName = tenant.getName();
        String subject = tenant.getAppShareTitle();
        String text = tenant.getAppShareText();
        String msg = tenant.getAppShareHtml();
        // The share URLs differ only in the path letter: the "t" link is embedded in the short
        // message text from the tenant, and the "f" link is passed on unchanged as its own
        // payload.
        String msg140 = tenant.getAppShareTwitter(settings.getShareServer() +"/share/t?" + ld);
        String fb = settings.getShareServer() +"/share/f?" + ld;
        startShareClient(activity, activity.getString(R.string.setting_recommend, appName),
                subject, text, msg, msg140, fb);
    }

    public static void startShareClient(Activity activity, String title,
            String subject, String text, String html, String twitter, String facebook) {
        // Builds one explicit ACTION_SEND intent per text/plain handler and opens a chooser with
        // them; depending on the package, each intent carries the bare link, the short message,
        // subject plus HTML body for mail apps, or plain text.
        final PackageManager pm = activity.getPackageManager();
        final Set<String> mailActivities = new HashSet<String>();
        final List<Intent> shareIntents = new ArrayList<Intent>();
        final List<Intent> intentsTail = new ArrayList<Intent>();
        boolean isTwitterComposerLatest = false;
        // Packages that answer a message/rfc822 send are recorded as mail apps, so in the loop
        // below they get the subject and HTML body instead of plain text.
        Intent smailIntent = new Intent(android.content.Intent.ACTION_SEND);
        smailIntent.setType("message/rfc822");
        for (ResolveInfo resInfo : pm.queryIntentActivities(smailIntent, 0)) {
            mailActivities.add(resInfo.activityInfo.packageName);
        }
        Intent sintent = new Intent(Intent.ACTION_SEND);
        sintent.setType("text/plain");
        List<ResolveInfo> stypes = pm.queryIntentActivities(sintent, 0);
        // First pass: if any text/plain handler in the package kind matched second below is a
        // class ending in ComposerActivity, the second pass keeps only such composer activities
        // for that kind.
        for (ResolveInfo resInfo : stypes) {
            if (resInfo.activityInfo.packageName.contains("twitter") &&
                    resInfo.activityInfo.name.endsWith("ComposerActivity")) {
                isTwitterComposerLatest = true;
                break;
            }
        }
        for (ResolveInfo resInfo : stypes) {
            Log.d(LOG_TAG, "startShareClient() " + resInfo.activityInfo.packageName);
            // Ignored packages get no intent; isIgnoredPackage matches by substring.
            if (isIgnoredPackage(resInfo.activityInfo.packageName)) {
                continue;
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setPackage(resInfo.activityInfo.packageName);
            intent.setType("text/plain");
            if (resInfo.activityInfo.packageName.contains("facebook")) {
                intent.putExtra(Intent.EXTRA_TEXT, facebook);
                // Inserting at index 0 puts later matches ahead of earlier ones; these front
                // entries precede mail apps, which are appended in order, while all remaining apps
                // go to intentsTail and come last.
                shareIntents.add(0, intent);
            } else if (resInfo.activityInfo.packageName.contains("twitter")) {
                // The class name pins the exact activity, since that package may expose several
                // send activities.
                intent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                if (isTwitterComposerLatest && !resInfo.activityInfo.name.endsWith("ComposerActivity")) {
                    continue;
                }
                intent.putExtra(Intent.EXTRA_TEXT, twitter);
                shareIntents.add(0, intent);
            } else if (mailActivities.contains(resInfo.activityInfo.packageName)) {
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, fromHtml(html));
                shareIntents.add(intent);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, text);
                if (isPreferedPackage(resInfo.activityInfo.packageName)) {
                    shareIntents.add(0, intent);
                } else {
                    intentsTail.add(intent);
                }
            }
        }
        // Final order: front-inserted entries newest first, then mail apps, then the tail.
        shareIntents.addAll(intentsTail);
        // Set before either launch path, here and in startMailClient's chooser path.
        BaseFragmentActivity.continueSession = true;
        // With no usable handler, the bare text/plain query intent, which carries no extras, is
        // started and the system resolves it.
        if (shareIntents.isEmpty()) {
            activity.startActivityForResult(sintent, 1565);
        } else {
            // The last intent becomes the chooser's target and the rest are shown as extra initial
            // entries, so every collected intent appears exactly once.
            Intent openInChooser = shareIntents.remove(shareIntents.size() - 1);
            Intent chooserIntent = Intent.createChooser(openInChooser, title);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareIntents.toArray(new Parcelable[] {}));
            activity.startActivityForResult(chooserIntent, 1565);
        }
    }

    /**
     * Substring fragments matched anywhere in a package name; dots at the start or end tie a match
     * to a name-segment boundary.
     */
    private static final List<String> ignore = Arrays.asList(new String [] {
            ".bluetooth",
            ".dropbox",
            ".droid.qr",
            ".skype.",
            ".app.memo",
            "com.google.android.apps.docs"
    });

    private static boolean isIgnoredPackage(String name) {
        for (String ignored : ignore) {
            if (name.contains(ignored)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring fragments for packages that isPreferedPackage moves toward the front of the share
     * chooser.
     */
    private static final List<String> prefered = Arrays.asList(new String [] {
            "android.apps.plus",
            "com.whatsapp",
            "com.path"
    });

    private static boolean isPreferedPackage(String name) {
        for (String preferedName : prefered) {
            if (name.contains(preferedName)) {
                return true;
            }
        }
        return false;
    }

    public static void startMailClient(Activity activity, String title,
            String[] addresses, String subject, String body) {
        // Opens a mail app directly when the package manager marks one of the matches as default;
        // otherwise it shows a chooser of all non-ignored mail apps.
        Intent mainIntent = createSendMailIntent(addresses, subject, body);
        List<Intent> shareIntents = new ArrayList<Intent>();
        for (ResolveInfo resInfo : activity.getPackageManager()
                .queryIntentActivities(mainIntent, 0)) {
            Log.d(LOG_TAG, "startMailClient() " + resInfo.activityInfo.name);
            // The direct launch uses startActivity without a request code and returns before
            // continueSession is set.
            if (resInfo.isDefault) {
                mainIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName,
                        resInfo.activityInfo.name));
                activity.startActivity(mainIntent);
                return;
            }
            if (!isIgnoredPackage(resInfo.activityInfo.packageName)) {
                // Each chooser entry is a fresh intent because a single intent object can only be
                // pinned to one package.
                Intent intent = createSendMailIntent(addresses, subject, body);
                intent.setPackage(resInfo.activityInfo.packageName);
                shareIntents.add(intent);
            }
        }
        BaseFragmentActivity.continueSession = true;
        if (shareIntents.isEmpty()) {
            // When no app remains, the unpinned intent is started as is.
            activity.startActivityForResult(mainIntent, 1565);
        } else {
            Intent chooserIntent = Intent.createChooser(
                    shareIntents.remove(shareIntents.size() - 1), title);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareIntents.toArray(new Parcelable[] {}));
            activity.startActivityForResult(chooserIntent, 1565);
        }
    }

    private static Intent createSendMailIntent(String[] addresses,
            String subject, String body) {
        // MIME mailto: instead of ACTION_SENDTO
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Extras below are added only for non-null, non-empty values; the body is treated as HTML
        // and converted through fromHtml.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("message/rfc822");
        if (addresses != null && addresses.length > 0) {
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
        }
        if (subject != null && subject.length() > 0) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null && body.length() > 0) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, fromHtml(body));
        }
        return intent;
    }

    public static void destroyWebView(WebView webView) {
        // Tears down in order: stop loading, load a blank page and reload so the old content is
        // dropped, detach both clients so no more callbacks reach app code, clear children and
        // history, free memory, then destroy last, after which the view must not be used; null is
        // ignored.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.reload();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.clearHistory();
            webView.freeMemory();
            webView.destroy();
        }
    }

    public static boolean isOldAndroid() {
        // True below API 14; updateCategoryRowLayout picks its rotation path by this check.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isMainThread() {
        // Compares the calling thread's looper with the main one; a thread without a looper gets
        // null and counts as not main.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /*
     * alpha value 0..1
     */
    public static int getBrighterColor(int color, float alpha) {
        // Blends each RGB channel toward 255 by alpha and forces full opacity, dropping the
        // input's alpha. With alpha 0.5 on 0x336699, red 51 becomes 127.5 + 25.5 = 153, green 102
        // becomes 178 after truncation and blue 153 becomes 204, giving 0xFF99B2CC.
        int r = color & 0xff0000;
        int g = color & 0x00ff00;
        int b = color & 0x0000ff;
        r = (int) (alpha * 0xff + (1 - alpha) * (r >> 16));
        g = (int) (alpha * 0xff + (1 - alpha) * (g >> 8));
        b = (int) (alpha * 0xff + (1 - alpha) * b);
        return (0xff << 24) | (r << 16) | (g << 8) | b;
    }

    /*
     * alpha value 0..1
     */
    public static int getDarkerColor(int color, float alpha) {
        // Scales each channel toward 0 by alpha and forces full opacity; with alpha 0.5 on
        // 0x336699 the channels become 25, 51 and 76 after truncation, giving 0xFF19334C.
        int r = color & 0xff0000;
        int g = color & 0x00ff00;
        int b = color & 0x0000ff;
        r = (int) ((1 - alpha) * (r >> 16));
        g = (int) ((1 - alpha) * (g >> 8));
        b = (int) ((1 - alpha) * b);
        return (0xff << 24) | (r << 16) | (g << 8) | b;
    }

}
