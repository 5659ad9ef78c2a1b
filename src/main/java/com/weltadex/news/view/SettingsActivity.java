/*
 * Shows the settings screen by animating it open from the position of the settings row button,
 * then opens the child settings fragment named in the launch extras. A messenger passed by the
 * caller gets Boolean.FALSE when the opening animation starts and Boolean.TRUE just before the
 * activity finishes. Back presses go one of three ways: finish at once when a forced reload is
 * pending, animate closed when no child fragment is stacked, or pop the child fragment. Activity
 * results are passed on to the hosted settings fragment.
 */
package com.weltadex.news.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.fragment.CategorySettingsFragment;
import com.weltadex.news.view.fragment.CountriesFragment;
import com.weltadex.news.view.fragment.SettingsFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

public class SettingsActivity extends BaseFragmentActivity {

    public static final String EXTRA_IVW_TRACKING = "ivwTracking";
    public static final String EXTRA_BUTTON_TOP = "button.top";
    public static final String EXTRA_OPEN_SETTING = "openSetting";
    public static final String EXTRA_ANIMATION_MESSENGER = "animationMessenger";
    /**
     * Fetched once in onCreate and then used for the tenant's settings colour and formality flag.
     */
    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        appSettings = AppSettings.getIntance(this);
        // Runs only on first creation, so after recreation the opening animation and the requested
        // child fragment are not replayed. The launch extras are required here, because
        // EXTRA_BUTTON_TOP is read from them without a null check.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            // The row's vertical position as the caller measured it; both goForward and goBack
            // start or end their animation there.
            final int buttonTop = extras.getInt(EXTRA_BUTTON_TOP);
            final View buttonView = findViewById(R.id.settings_row);
            UiUtils.updateCategoryRowLayout(this, buttonView,
                    (ImageView) buttonView.findViewById(R.id.settings_button),
                    FontUtils.findNormalTextView(buttonView, R.id.settings_name));
            buttonView.setBackgroundColor(appSettings.getTenant().getSettingsColor());
            final View fragmentView = findViewById(R.id.settings_fragment);
            ViewTreeObserver observer = fragmentView.getViewTreeObserver();
            // The animation waits for the first pre-draw so that both views are laid out and
            // measured before HomeAnimator uses their positions.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation starts only once, even though pre-draw fires
                    // on every frame.
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    sendMessage(Boolean.FALSE);
                    HomeAnimator animator = new HomeAnimator(buttonView, fragmentView);
                    animator.goForward(buttonTop, new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The extra holds a fragment class name; any other value, or none,
                            // leaves only the settings fragment showing.
                            String fragmentName = extras.getString(EXTRA_OPEN_SETTING);
                            if (CategorySettingsFragment.class.getName().equals(fragmentName)) {
                                openCategorySettingsFragment();
                            } else if (CountriesFragment.class.getName().equals(fragmentName)) {
                                getSettingsFragment().openFragment(new CountriesFragment(), false);
                            }
                        }
                    });
                    // Returning true lets the current frame draw.
                    return true;
                }
            });

        }
    }

    private SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /**
     * The child fragment is opened straight away, and the explanatory dialog follows 500 ms later
     * on the main thread.
     */
    private void openCategorySettingsFragment() {
        // open children of settings fragment
        getSettingsFragment().openFragment(new CategorySettingsFragment(), false);
        // show dialog
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String title = SimpleDialogFragment.getString(SettingsActivity.this,
                        R.string.selectCategoriesTitle);
                String message = SimpleDialogFragment.getString(SettingsActivity.this,
                        R.string.selectCategories);
                // If the formal text resource is missing, the informal message read just above is
                // kept.
                try {
                    if (appSettings.getTenant().isFormal()) {
                        message = SimpleDialogFragment.getString(SettingsActivity.this,
                                R.string.selectCategoriesFormal);
                    }
                } catch (Resources.NotFoundException e) {
                    // fall back to the informal message
                }
                SimpleDialogFragment.show(SettingsActivity.this, title, message, false);
            }
        }, 500);
    }

    /**
     * Sends the value to the caller's messenger from the launch extras. Any exception, including a
     * missing extras bundle or a missing messenger, is swallowed, so the activity still works when
     * no one is listening.
     */
    private void sendMessage(Boolean obj) {
        try {
            Message msg = Message.obtain();
            msg.obj = obj;
            Bundle extras = getIntent().getExtras();
            @SuppressWarnings("ResourceType")
            Messenger animationMessenger = extras.getParcelable(EXTRA_ANIMATION_MESSENGER);

            animationMessenger.send(msg);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onBackPressed() {
        final int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(SettingsActivity.class.getSimpleName(), "onBackPressed() count=" + count);
        // A pending forced reload skips the closing animation: the caller is told TRUE and the
        // activity finishes at once.
        if (AppSettings.getIntance(this).isForceReload()) {
            sendMessage(Boolean.TRUE);
            finish();
        } else if (count == 0) {
            final int buttonTop = getIntent().getExtras().getInt(EXTRA_BUTTON_TOP);
            View buttonView = findViewById(R.id.settings_row);
            View fragmentView = findViewById(R.id.settings_fragment);
            buttonView.setBackgroundColor(appSettings.getTenant().getSettingsColor());
            HomeAnimator animator = new HomeAnimator(buttonView, fragmentView);
            animator.goBack(buttonTop, new Runnable() {

                @Override
                public void run() {
                    sendMessage(Boolean.TRUE);
                    finish();
                }
            });
        } else {
            // A child fragment is being popped back to the main settings screen, so the settings
            // page view is reported again to each tracker.
            Analytics.getInstance().otherPages();
            IOLFacade.logIOLEvent(this,
                    AppSettings.getIntance(this).getTenant().getIvwSettingsCode());
            GAFacade.trackScreen(this, GAFacade.Screen.Settings);
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close runs with no enter animation and the wait_short
        // exit animation.
        overridePendingTransition(0, R.anim.wait_short);
    }

    /** Propagates back to children-fragment */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSettingsFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
