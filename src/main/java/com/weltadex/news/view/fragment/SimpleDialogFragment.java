/*
 * Builds and shows one dialog fragment whose layout, texts, image, buttons and timing all come
 * from an argument Bundle. The static factory methods turn string ids into text formatted with the
 * tenant name and fill the Bundle. Most then pass it to the private show(activity, args, listener,
 * cancelable); showIabDialog and showCategorySelection show the fragment themselves. onCreateView
 * reads the Bundle back through the private getters, inflates the chosen layout and places or
 * styles the window. It then loads and rounds the image, sets the HTML message, and either binds
 * the list adapter or wires up to three buttons. The adapter and click listener sit in plain
 * instance fields rather than in the Bundle, so they exist only on the instance the factory
 * created.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.StringUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;

import java.util.Locale;

/**
 * Implements DialogInterface so the fragment can pass itself as the dialog argument of
 * OnClickListener.onClick; cancel() is mapped to dismiss().
 */
public class SimpleDialogFragment extends DialogFragment implements DialogInterface {

    public static String LOG_TAG = SimpleDialogFragment.class.getSimpleName();
    /**
     * Every dialog is added to the fragment manager under this same tag.
     */
    public static String TAG = "simple_dialog";
    /**
     * Pixel y offset of the category selection window, clamped and possibly replaced in
     * onCreateView.
     */
    protected static String ARG_TOP = "top";
    protected static String ARG_LAYOUT = "layout";
    protected static String ARG_IMAGE = "image";
    protected static String ARG_TITLE = "title";
    protected static String ARG_MESSAGE = "message";
    protected static String ARG_POSITIVE_BUTTON = "positive_button";
    protected static String ARG_NEGATIVE_BUTTON = "negative_button";
    protected static String ARG_NEUTRAL_BUTTON = "neutral_button";
    protected static String ARG_POSITIVE_BUTTON_IMAGE = "positive_button_image";
    protected static String ARG_NEGATIVE_BUTTON_IMAGE = "negative_button_image";
    protected static String ARG_NEUTRAL_BUTTON_IMAGE = "neutral_button_image";
    protected static String ARG_AUTO_CLOSE = "auto_close";
    /**
     * When non-null, the dialog shows this adapter in R.id.list instead of initialising the three
     * buttons.
     */
    private ArrayAdapter<?> adapter;
    /**
     * Called with the clicked button's view id, or with the list row index when an adapter is set;
     * null hides every button.
     */
    private OnClickListener buttonListener;

    /**
     * returns String for given id, formatted with the tenant name
     */
    public static String getString(FragmentActivity activity, int messageId) {
        // A null activity yields "" rather than throwing, so the private show path can resolve
        // texts before it checks the activity. The tenant name is always passed as a format
        // argument, and String.format ignores extra arguments, so strings without a placeholder
        // still work.
        String message;
        if (activity == null) {
            message = "";
        } else {
            AppSettings appSettings = AppSettings.getIntance(activity);
            message = activity.getString(messageId, appSettings.getTenant().getName());
        }
        return message;
    }

    /**
     * shows IAB dialog
     */
    public static void showIabDialog(FragmentActivity activity, String imageUrl, String message, ArrayAdapter<?> adapter,
            OnClickListener listener) {
        // No button or auto-close keys are stored, so the buttons hide unless an adapter replaces
        // them, and the dialog never closes by timer.
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, R.layout.dialog_premium_content);
        put2Bundle(args, ARG_IMAGE, imageUrl);
        put2Bundle(args, ARG_MESSAGE, message);

        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(args);
        // Rows of this adapter become the clickable options, and their index reaches the listener.
        fragment.adapter = adapter;

        fragment.buttonListener = listener;
        fragment.setCancelable(true);
        try {
            fragment.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    public static void showCategorySelection(FragmentActivity activity, ArrayAdapter<?> adapter, OnClickListener listener,
            int top) {
        Bundle args = new Bundle();
        // Window y offset from the top of the screen; see the fit check in onCreateView.
        args.putInt(ARG_TOP, top);
        args.putInt(ARG_LAYOUT, R.layout.dialog_category_selection);

        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setArguments(args);
        fragment.adapter = adapter;

        fragment.buttonListener = listener;
        fragment.setCancelable(true);
        try {
            fragment.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    public static void showOffline(FragmentActivity activity, int titleId, int messageId) {
        // No listener and no button text, so every button is hidden. The dialog can be cancelled
        // and closes itself after the auto-close delay.
        show(activity, R.layout.dialog_offline, titleId, getString(activity, messageId), 0, null, 0, 0, true, true);
    }

    public static void showRetry(FragmentActivity activity, int titleId, int messageId, int buttonTextId, OnClickListener listener) {
        // Not cancelable, so the close view is not wired and touching outside does nothing; only
        // the positive button, reporting R.id.positiveButton, leaves the dialog.
        show(activity, R.layout.dialog_retry, titleId, getString(activity, messageId), buttonTextId, listener, 0, 0, false, false);
    }

    public static void showClose(FragmentActivity activity, int titleId, int buttonTextId, OnClickListener listener) {
        // The empty message is still stored, because put2Bundle skips only null, so the message
        // view gets empty text.
        show(activity, R.layout.dialog_retry, titleId, "", buttonTextId, listener, 0, 0, false, false);
    }

    public static void showConfirmation(FragmentActivity activity, String message, int buttonTextId, OnClickListener listener) {
        // The title comes from R.string.confirmation, formatted with the tenant name like every
        // id-based text.
        show(activity, R.layout.dialog_confirm, R.string.confirmation, message, buttonTextId, listener, 0, 0, true, false);
    }

    private static void show(FragmentActivity activity, int layoutId, int titleId, String message, int buttonTextId,
            OnClickListener listener, int negativeButtonTextId, int neutralButtonTextId, boolean cancelable, boolean autoClose) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutId);
        // An id of 0 stores nothing, so the matching getter returns null and that title or button
        // is left unset or hidden.
        put2Bundle(args, ARG_TITLE, activity, titleId);
        put2Bundle(args, ARG_MESSAGE, message);
        put2Bundle(args, ARG_POSITIVE_BUTTON, activity, buttonTextId);
        put2Bundle(args, ARG_NEUTRAL_BUTTON, activity, neutralButtonTextId);
        put2Bundle(args, ARG_NEGATIVE_BUTTON, activity, negativeButtonTextId);
        args.putBoolean(ARG_AUTO_CLOSE, autoClose);
        show(activity, args, listener, cancelable);
    }

    public static void showRating(FragmentActivity activity, String message, OnClickListener listener) {
        // The drawable id is passed as its decimal string; loadImage parses a numeric image value
        // back into a resource id.
        showCustom(activity, String.valueOf(R.drawable.dialog_rate), message, listener, getString(activity, R.string.sure),
                getString(activity, R.string.later), getString(activity, R.string.no));
    }

    public static void showPremiumContentDialogWithoutIab(final FragmentActivity activity, String image, String message,
            String subscribeBtnText) {

        // Acts only on the positive button. The other buttons still close the dialog, because
        // initButton dismisses before calling the listener.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (id == R.id.positiveButton) {
                    AppSettings settings = AppSettings.getIntance(activity);
                    BrowserActivity.showLogin(activity, settings.getAccessToken());
                }
            }
        };
        // The neutral text is empty, so initButton hides that button even though it has no image.
        // The negative button keeps the layout's own background because its image id is 0.
        showCustom(activity, image, message, listener, R.drawable.dialogb_yes, subscribeBtnText, R.drawable.dialogb_subscribe, "", 0,
                activity.getString(R.string.premium_content_no));
    }

    public static void showCustom(FragmentActivity activity, String image, String message, OnClickListener listener,
            String positiveButtonText, String neutralButtonText, String negativeButtonText) {

        Bundle args = new Bundle();
        // String variant: null button texts are skipped and their buttons hidden, empty ones are
        // stored but also hidden by initButton.
        args.putInt(ARG_LAYOUT, R.layout.dialog_custom);
        put2Bundle(args, ARG_IMAGE, image);
        put2Bundle(args, ARG_MESSAGE, message);
        put2Bundle(args, ARG_POSITIVE_BUTTON, positiveButtonText);
        put2Bundle(args, ARG_NEUTRAL_BUTTON, neutralButtonText);
        put2Bundle(args, ARG_NEGATIVE_BUTTON, negativeButtonText);
        args.putBoolean(ARG_AUTO_CLOSE, false);
        show(activity, args, listener, true);
    }

    public static void showCustom(FragmentActivity activity, String image, String message, OnClickListener listener,
            int positiveButtonImageId, String positiveButtonText, int neutralButtonImageId, String neutralButtonText,
            int negativeButtonImageId, String negativeButtonText) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, R.layout.dialog_custom);
        put2Bundle(args, ARG_IMAGE, image);
        put2Bundle(args, ARG_MESSAGE, message);
        // Image ids of 0 are not stored, so getInt falls back to 0 and the layout's button
        // background stays.
        put2Bundle(args, ARG_POSITIVE_BUTTON_IMAGE, positiveButtonImageId);
        put2Bundle(args, ARG_POSITIVE_BUTTON, positiveButtonText);
        put2Bundle(args, ARG_NEUTRAL_BUTTON_IMAGE, neutralButtonImageId);
        put2Bundle(args, ARG_NEUTRAL_BUTTON, neutralButtonText);
        put2Bundle(args, ARG_NEGATIVE_BUTTON_IMAGE, negativeButtonImageId);
        put2Bundle(args, ARG_NEGATIVE_BUTTON, negativeButtonText);
        args.putBoolean(ARG_AUTO_CLOSE, false);
        show(activity, args, listener, true);
    }

    public static void show(FragmentActivity activity, int titleId, int messageId) {
        show(activity, titleId, messageId, true);
    }

    public static void show(final FragmentActivity activity, final int titleId, final int messageId, boolean autoClose) {
        // A title id of 0 leaves title null, so only the message is shown.
        String title = null;
        if (titleId != 0) {
            title = getString(activity, titleId);
        }

        String message = getString(activity, messageId);

        show(activity, title, message, autoClose);
    }

    public static void show(FragmentActivity activity, String title, String message) {
        show(activity, title, message, true);
    }

    /**
     * shows default dialog
     * 
     * @param activity
     * @param title
     * @param message
     * @param autoClose
     */
    public static void show(final FragmentActivity activity, final String title, final String message, final boolean autoClose) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, R.layout.dialog_default);

        String messageText = message;
        // dialog_default shows only a message, so a title is folded into it as HTML. For example,
        // title "Hi" and message "Done" become "<b>Hi</b><br/><br/>Done".
        if (!TextUtils.isEmpty(title)) {
            messageText = "<b>" + title + "</b><br/><br/>" + message;
        }
        put2Bundle(args, ARG_MESSAGE, messageText);
        args.putBoolean(ARG_AUTO_CLOSE, autoClose);

        // Without a listener every button is hidden; default dialogs are always cancelable.
        show(activity, args, null, true);
    }

    private static void show(FragmentActivity activity, Bundle args, OnClickListener listener, boolean cancelable) {
        // A null activity shows nothing.
        if (activity != null) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.buttonListener = listener;
            fragment.setCancelable(cancelable);
            // Showing after the activity has saved its state throws IllegalStateException; it is
            // logged and the dialog is dropped.
            try {
                fragment.show(activity.getSupportFragmentManager(), TAG);
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Null values are left out, so the getters return null and onCreateView skips that part; empty
     * strings are stored.
     */
    private static void put2Bundle(Bundle args, String key, String value) {
        if (value != null) {
            args.putString(key, value);
        }
    }

    /**
     * Id 0 means "none"; any other id is resolved to tenant-formatted text before storing.
     */
    private static void put2Bundle(Bundle args, String key, FragmentActivity activity, int id) {
        if (id != 0) {
            args.putString(key, getString(activity, id));
        }
    }

    /**
     * Id 0 is not stored, which matches the getters' default of 0.
     */
    private static void put2Bundle(Bundle args, String key, int id) {
        if (id != 0) {
            args.putInt(key, id);
        }
    }

    /**
     * Get a rounded corner rectangular crop of the given bitmap and according to the specified height and
     * width round corner factor
     *
     * @param bitmap the bitmap to get the crop
     * @param pixels the int representing the round corner factor
     * @return the bitmap cropped
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int pixels, int imageWidth, int imageHeight,
            boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {

        // The corner radius is given in dp and converted to pixels with the screen density.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float densityMultiplier = displayMetrics.density;

        // A height of 0 keeps the source aspect ratio. Multiplying before dividing keeps integer
        // precision: a 400x200 bitmap at width 300 gives 200*300/400 = 150.
        if (imageHeight == 0) {
            imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
        }

        // imageWidth must be a positive pixel count, since it sizes the new bitmap; ARGB_8888
        // allows the transparent corners.
        Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // Start fully transparent so everything outside the mask stays see-through.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // This rounded rectangle is only a mask; SRC_IN later uses its alpha, so the colour's RGB
        // never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Each true flag fills that quarter of the mask with a plain rectangle, covering the
        // rounded edge and making that corner square. loadImage passes false, false, true, true,
        // which rounds the top corners and squares the bottom ones.
        if (topLeft) {
            canvas.drawRect(0, 0, imageWidth / 2, imageHeight / 2, paint);
        }
        if (topRight) {
            canvas.drawRect(imageWidth / 2, 0, imageWidth, imageHeight / 2, paint);
        }
        if (bottomLeft) {
            canvas.drawRect(0, imageHeight / 2, imageWidth / 2, imageHeight, paint);
        }
        if (bottomRight) {
            canvas.drawRect(imageWidth / 2, imageHeight / 2, imageWidth, imageHeight, paint);
        }

        // SRC_IN keeps the bitmap's pixels only where the mask is opaque, which clips the image to
        // the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setDither(true);

        // The whole source is scaled into the output, stretching it when an explicit height
        // differs from the aspect ratio.
        Rect srcRectangle = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect destRectangle = new Rect(0, 0, imageWidth, imageHeight);

        canvas.drawBitmap(bitmap, srcRectangle, destRectangle, paint);

        return output;
    }

    public SimpleDialogFragment() {
        // Untitled and frameless, so the layout's own rounded background is the only visible
        // frame.
        setStyle(STYLE_NO_TITLE, R.style.DialogWithoutFrame);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same static colour tints the dialog background and the list selector.
        int color = AppSettings.backgroundColor;

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        View view = inflater.inflate(getLayoutId(), container);
        // The category list is placed at a screen position instead of getting the rounded
        // background.
        if (getLayoutId() == R.layout.dialog_category_selection) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.x = 0;
            wlp.y = getArguments().getInt(ARG_TOP);
            if (wlp.y < 0) {
                wlp.y = 0;
            }
            // Moves the list to the bottom when it would run past the screen. For example, top 500
            // with 6 rows of 48 px needs 500 + 288 = 788 px; on a 700 px screen it is anchored at
            // the bottom with y 0, otherwise it hangs from the top at y 500.
            if (adapter != null && wlp.y + adapter.getCount() * getActivity().getResources().getDimensionPixelSize(R.dimen.settingsRowHeight) > displayMetrics.heightPixels) {
                wlp.y = 0;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            window.setAttributes(wlp);

        } else {
            // A 16 dp rounded rectangle in the app colour; the eight radii are x and y for each of
            // the four corners.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            float roundPx = 16 * displayMetrics.density;

            bg.setCornerRadii(new float[] { roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx, roundPx });
            bg.setColor(color);
            UiUtils.setBackgroundDrawable(view, bg);
        }

        // Only cancelable dialogs show and wire the close view and close on an outside touch; for
        // the others the close view keeps its layout state.
        if (isCancelable()) {
            View closeButton = view.findViewById(R.id.close);
            if (closeButton != null) {
                closeButton.setClickable(true);
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(LOG_TAG, "close clicked");
                        dismiss();
                    }
                });
                closeButton.setVisibility(View.VISIBLE);
            }
            getDialog().setCanceledOnTouchOutside(true);
        }

        // Layouts without R.id.image pass null, which loadImage ignores.
        loadImage((ImageView) view.findViewById(R.id.image), getImage());

        // Title and message are parsed as HTML, so markup in them is rendered and not shown
        // literally.
        if (getTitle() != null) {
            TextView textView = FontUtils.findBoldTextView(view, R.id.title);
            if (textView != null) {
                textView.setText(Html.fromHtml(getTitle()));
            }
        }

        // message
        if (getMessage() != null) {
            TextView textView = FontUtils.findNormalTextView(view, R.id.message);
            Spanned html = Html.fromHtml(getMessage());

            // calc text height
            int contentWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.dialogWidth);
            // The message is measured at the dialog width with the view's own paint. Above two
            // lines a trailing break is added, which leaves an empty line under longer messages.
            StaticLayout staticLayout = new StaticLayout(html, textView.getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                    false);
            if (staticLayout.getLineCount() > 2) {
                html = Html.fromHtml(getMessage() + "<br/>");
            }

            textView.setText(html);

            // alignment
            String message = getMessage().toLowerCase(Locale.getDefault());
            // Markers are searched in the raw lower-cased HTML, so "<CENTER>" also matches;
            // centring wins if both markers appear.
            if (message.indexOf("<center>") >= 0) {
                textView.setGravity(Gravity.CENTER);
            } else if (message.indexOf("<right>") >= 0) {
                textView.setGravity(Gravity.RIGHT);
            }
        }

        if (adapter != null) {
            ListView listView = (ListView) view.findViewById(R.id.list);
            // The empty header is added before setAdapter, and it shifts every row index up by
            // one.
            listView.addHeaderView(new View(getActivity()));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                    dismiss();
                    // position 0 is the header view
                    buttonListener.onClick(SimpleDialogFragment.this, location - 1);
                }
            });
            // Row press feedback is derived from the same background colour.
            listView.setSelector(UiUtils.getStateList(color));
            listView.setAdapter(adapter);
        } else {
            // Each slot is shown only if it has text and a listener exists; otherwise initButton
            // hides it.
            initButton(view, R.id.positiveButton, getButtonImage(), R.id.positiveText, getButtonText());
            initButton(view, R.id.neutralButton, getNeutraleButtonImage(), R.id.neutralText, getNeutraleButtonText());
            initButton(view, R.id.negativeButton, getNegativeButtonImage(), R.id.negativeText, getNegativeButtonText());
        }

        // auto close
        if (isAutoClose()) {
            // Runs on the thread that created the view after 6 seconds; the isVisible check skips
            // dialogs already closed, and any exception from dismissing is ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (isVisible()) {
                            dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 6000);
        }
        return view;
    }

    /**
     * Takes one of three paths: with no URL it rounds the layout's own bitmap drawable, a numeric
     * value is decoded from resources, and any other value is fetched with Volley. Every path
     * rounds the top corners by 16 dp and scales to the view's layout width.
     */
    private void loadImage(final ImageView imageView, String imageUrl) {
        if (imageView != null) {
            if (imageUrl == null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = getRoundedCornerBitmap(getActivity(), ((BitmapDrawable) drawable).getBitmap(), 16,
                            imageView.getLayoutParams().width, 0, false, false, true, true);
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
            try {
                // a numeric value is a drawable resource id, anything else a URL
                int imageId = Integer.parseInt(imageUrl);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at the resource's raw pixel size without density scaling; the rounding
                // step scales it to the view width anyway.
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId, options);
                bitmap = getRoundedCornerBitmap(getActivity(), bitmap, 16, imageView.getLayoutParams().width, 0, false, false, true,
                        true);
                imageView.setImageBitmap(bitmap);
            } catch (NumberFormatException e) {
                ImageLoader imageLoader = BitmapLru.getImageLoader(getActivity());
                String url = StringUtils.urlReplaceSpecialChar(imageUrl);
                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (response.getBitmap() != null) {
                            bitmap = getRoundedCornerBitmap(imageView.getContext(), bitmap, 16, imageView.getLayoutParams().width, 0, false,
                                    false, true, true);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(R.drawable.transparent);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the view keeps the transparent placeholder
                        // or the layout's drawable.
                        Log.d(LOG_TAG, "loadImage() error " + error.getMessage());
                    }
                };
                // A maximum height of 0 leaves the height unbounded, so the decoded image is
                // limited only by the view width.
                imageLoader.get(url, listener, imageView.getLayoutParams().width, 0);
            }
        }
    }

    /**
     * A missing button view is ignored. A button appears only when a listener exists and its text
     * is non-empty; otherwise it, its text view and that view's parent are hidden.
     */
    private void initButton(View view, final int buttonId, int buttonImageId, int buttonTextViewId, String buttonText) {
        Button button = (Button) view.findViewById(buttonId);
        if (button != null) {
            if (buttonListener != null && !TextUtils.isEmpty(buttonText)) {
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the listener runs. The listener gets the
                        // button's view id, for example R.id.positiveButton, and not a
                        // DialogInterface.BUTTON_ constant.
                        dismiss();
                        buttonListener.onClick(SimpleDialogFragment.this, buttonId);
                    }
                };

                if (buttonImageId != 0) {
                    button.setBackgroundResource(buttonImageId);
                }
                button.setOnClickListener(onClickListener);

                // The label goes on a separate text view when the layout has one, and that view
                // also takes the click; otherwise it goes on the button itself.
                TextView textView = FontUtils.findNormalTextView(view, buttonTextViewId);
                if (textView == null) {
                    button.setText(buttonText);
                } else {
                    textView.setText(buttonText);
                    textView.setOnClickListener(onClickListener);
                }
            } else {
                button.setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(buttonTextViewId);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                    ((View) textView.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the enter and exit animation on the window attributes after the dialog window
        // exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Without an adapter the category dialog has no rows to show, so it closes itself.
        if (adapter == null && getLayoutId() == R.layout.dialog_category_selection) {
            // adapter and listener are not kept when the dialog is recreated
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the Dialog's dismissal
        // during view destruction from reporting back to the fragment, so the fragment stays
        // added.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        // Cancel is handled as a plain dismiss, so no cancel callback runs.
        dismiss();
    }

    /**
     * returns layout id
     */
    private int getLayoutId() {
        // Every factory stores a layout; getInt would return 0 if the key were missing.
        return getArguments().getInt(ARG_LAYOUT);
    }

    private String getImage() {
        // Null when no image was stored, which makes loadImage round the layout's own drawable.
        return getArguments().getString(ARG_IMAGE);
    }

    private String getMessage() {
        return getArguments().getString(ARG_MESSAGE);
    }

    private String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    private String getButtonText() {
        return getArguments().getString(ARG_POSITIVE_BUTTON);
    }

    private String getNegativeButtonText() {
        return getArguments().getString(ARG_NEGATIVE_BUTTON);
    }

    private String getNeutraleButtonText() {
        return getArguments().getString(ARG_NEUTRAL_BUTTON);
    }

    private int getButtonImage() {
        return getArguments().getInt(ARG_POSITIVE_BUTTON_IMAGE, 0);
    }

    private int getNegativeButtonImage() {
        return getArguments().getInt(ARG_NEGATIVE_BUTTON_IMAGE, 0);
    }

    private int getNeutraleButtonImage() {
        return getArguments().getInt(ARG_NEUTRAL_BUTTON_IMAGE, 0);
    }

    private boolean isAutoClose() {
        // False when absent, so dialogs from showIabDialog and showCategorySelection never close
        // on a timer.
        return getArguments().getBoolean(ARG_AUTO_CLOSE);
    }
}
