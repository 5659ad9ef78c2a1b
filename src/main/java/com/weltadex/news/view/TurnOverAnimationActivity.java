/*
 * Runs a turn-over animation between a category button and the summary fragment, in both
 * directions. The button is first filled from intent extras to look like the category row the user
 * tapped. Once layout is complete, HomeAnimator.goForward runs the entry. At its end the button is
 * hidden and, after a short delay, the fragment is notified. Going back refills the button with
 * the currently selected article and runs goBack, which finishes the activity. A Messenger passed
 * in the extras is told the hidden category id when the entry starts and an empty string when the
 * back animation ends.
 */
package com.weltadex.news.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.adapter.CategoryCursorAdapter;
import com.weltadex.news.view.fragment.SummaryFlipFragment;

public abstract class TurnOverAnimationActivity extends BaseFragmentActivity {

    public static final String EXTRA_ARTICLE_TITLE = "article.title";
    public static final String EXTRA_ARTICLE_IMAGE = "article.image";
    public static final String EXTRA_BUTTON_TITLE = "categoryButton.title";
    public static final String EXTRA_BUTTON_COLOR = "categoryButton.color";
    public static final String EXTRA_BUTTON_TEXT = "categoryButton.text";
    public static final String EXTRA_BUTTON_TOP = "categoryButton.top";
    public static final String EXTRA_BUTTON_IMAGE = "categoryButton.image";
    public static final String EXTRA_BUTTON_PREMIUM = "categoryButton.premium";
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_HIDDEN_CATEGORY_ID = "hiddenCategoryId";
    public static final String EXTRA_ANIMATION_MESSENGER = "animationMessenger";

    /**
     * Set while a back animation runs, so repeated back presses do not start it again. It is
     * cleared only after finish().
     */
    private boolean isBackActive = false;

    protected void setupAnimation(final View buttonView, final View fragmentView, final Bundle extras) {

        buttonView.setVisibility(View.VISIBLE);
        buttonView.bringToFront();

        String title = extras.getString(EXTRA_ARTICLE_TITLE);
        String image = extras.getString(EXTRA_ARTICLE_IMAGE);
        initCategoryButtonView(buttonView, extras, title, image);

        // Waits for the first pre-draw, when the views have been measured. The listener removes
        // itself so the animation starts only once.
        final ViewTreeObserver observer = fragmentView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = fragmentView.getViewTreeObserver();
                observer.removeOnPreDrawListener(this);

                // If the messenger is missing or sending fails, the exception is dropped and the
                // animation still runs.
                try {
                    Message msg = Message.obtain();
                    msg.obj = extras.getString(EXTRA_HIDDEN_CATEGORY_ID);
                    Messenger messenger = extras.getParcelable(EXTRA_ANIMATION_MESSENGER);
                    messenger.send(msg);
                } catch (Exception e) {
                }

                HomeAnimator animator = new HomeAnimator(buttonView, fragmentView);

                // The button's original top offset from the extras is the point the animation
                // starts from.
                animator.goForward(extras.getInt(EXTRA_BUTTON_TOP), new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fragmentView.setVisibility(View.VISIBLE);
                        buttonView.setVisibility(View.GONE);
                        fragmentView.bringToFront();
                        // Gives the swapped views a 100 ms pause before the fragment is told the
                        // entry has finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SummaryFlipFragment fragment = (SummaryFlipFragment) getSupportFragmentManager().findFragmentById(R.id.summary_fragment);
                                if (null != fragment) {
                                    fragment.onEnterAnimationFinished();
                                }
                            };
                        }, 100);
                    }
                });


                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    private void initCategoryButtonView(View view, Bundle extras, String articleTitle, String articleImage) {
        // update category button (we have to make sure text is the same!)
        String title = extras.getString(EXTRA_BUTTON_TITLE);
        // When the hidden category differs from the shown one, the button title is cut at its
        // first dot. Example: "Sport.Football" becomes "Sport". A dot at index 0 leaves the title
        // unchanged.
        if (!extras.getString(EXTRA_HIDDEN_CATEGORY_ID).equals(extras.getString(EXTRA_CATEGORY_ID))) {
            int idx = title.indexOf('.');
            if (idx > 0) {
                title = title.substring(0, idx);
            }
        }
        int color = extras.getInt(EXTRA_BUTTON_COLOR);

        // add article title and image (if any) to mimic real category button
        if (articleTitle == null || articleTitle.length() == 0) {
            articleTitle = extras.getString(EXTRA_BUTTON_TEXT);
        }
        if (articleImage == null) {
            articleImage = extras.getString(EXTRA_BUTTON_IMAGE);
        }

        view.setBackgroundColor(color);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (isAdHocSearch(extras)) {
            // do not use default background for ad-hoc search
            image.setBackgroundResource(0);
        }
        CategoryCursorAdapter.setCategoryImage(this, BitmapLru.getImageLoader(this), image, articleImage, true, false);

        TextView name = FontUtils.findNormalTextView(view, R.id.name);
        name.setText(title);

        TextView description = FontUtils.findNormalTextView(view, R.id.description);
        // The description is hidden when the title is empty, but its text is still set.
        if (TextUtils.isEmpty(articleTitle)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
        }
        description.setText(UiUtils.fromHtml(articleTitle));

        // make sure we hide the contentType widget if not needed
        ImageView category = (ImageView) view.findViewById(R.id.contentType);
        String premiumImageUrl = extras.getString(EXTRA_BUTTON_PREMIUM);
        // The contentType view may be absent from the layout. When it is present, the premium
        // image URL alone decides whether it shows.
        if (null != category) {
            if (premiumImageUrl != null) {
                view.findViewById(R.id.contentType).setVisibility(View.VISIBLE);
                int iconSize = getResources().getDimensionPixelSize(R.dimen.iconSize);
                UiUtils.loadImage(this, category, iconSize, iconSize, premiumImageUrl);
            } else {
                view.findViewById(R.id.contentType).setVisibility(View.GONE);
            }
        }

        UiUtils.updateCategoryRowLayout(this, view, image, name);
    }

    protected void startBackAnimation(final View categoryButton, final View flipFragment) {
        if (!isBackActive) {
            isBackActive = true;

            SummaryFlipFragment fragment = (SummaryFlipFragment) getSupportFragmentManager().findFragmentById(R.id.summary_fragment);
            Bundle extras = getIntent().getExtras();
            String articleTitle = null;
            String articleImage = null;
            // With no fragment, or for an ad-hoc search, the title and image stay null, so
            // initCategoryButtonView falls back to the button's values from the extras.
            if (null != fragment && !isAdHocSearch(extras)) {
                // for ad-hoc search keep the button's own title and image, as the last known article belongs to an unrelated category
                articleTitle = fragment.getSelectedArticleTitle();
                articleImage = fragment.getSelectedArticleImage();
            }
            initCategoryButtonView(categoryButton, extras, articleTitle, articleImage);

            // go back to visible/invisible states
            ObjectAnimator.ofFloat(categoryButton, "rotationY", -90f, -90f).setDuration(0).start();
            categoryButton.setVisibility(View.VISIBLE);
            categoryButton.bringToFront();

            flipFragment.setVisibility(View.VISIBLE);
            flipFragment.bringToFront();

            HomeAnimator animator = new HomeAnimator(categoryButton, flipFragment);
            int categoryButtonTop = extras.getInt(EXTRA_BUTTON_TOP);
            animator.goBack(categoryButtonTop, new Runnable() {

                @Override
                public void run() {
                    Bundle extras = getIntent().getExtras();
                    Message msg = Message.obtain();
                    // Sends an empty string, unlike the hidden category id sent when the entry
                    // starts.
                    msg.obj = "";
                    try {
                        Messenger messenger = extras.getParcelable(EXTRA_ANIMATION_MESSENGER);
                        messenger.send(msg);
                    } catch (Exception e) {
                    }
                    finish();
                    // Reset after finish() so a later back press on a reused instance could
                    // animate again.
                    isBackActive = false;
                }
            });
        }
    }

    private boolean isAdHocSearch(Bundle extras) {
        // The marker value in EXTRA_HIDDEN_CATEGORY_ID marks an ad-hoc search. This turns off the
        // default image background and the use of the selected article on the way back.
        return "AdHocSearch".equals(extras.getString(EXTRA_HIDDEN_CATEGORY_ID));
    }

}
