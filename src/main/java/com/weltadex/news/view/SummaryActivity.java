/*
 * Shows the summary fragment and plays the turn-over transition between a category button and that
 * fragment. Button clicks are forwarded to the fragment when it is present.
 */
package com.weltadex.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltadex.news.R;
import com.weltadex.news.view.fragment.SummaryFlipFragment;

public class SummaryActivity extends TurnOverAnimationActivity {

    public static final String EXTRA_ISTOP = "isTop";
    public static final String EXTRA_LAST_POSITION = "lastPosition";
    public static final String EXTRA_AD_ZONE = "adZone";
    public static final String EXTRA_LOYALTY_START = "loyaltyStart";
    public static final String EXTRA_MORE_ARTICLES = "moreArticles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_activity);

        // The entry animation runs only on a fresh start, not when the activity is restored from
        // saved state.
        if (savedInstanceState == null) {
            setupAnimation(findViewById(R.id.category_button), findViewById(R.id.summary_fragment), getIntent().getExtras());
        }
    }

    public void onAdFreeClick(View view) {
        SummaryFlipFragment fragment = getFragment();
        if (null != fragment)
            fragment.showAdFreeDialog();
    }

    public void onMoreClick(View view) {
        SummaryFlipFragment fragment = getFragment();
        if (null != fragment)
            fragment.loadMoreArticles();
    }

    private SummaryFlipFragment getFragment() {
        return ((SummaryFlipFragment) getSupportFragmentManager().findFragmentById(R.id.summary_fragment));
    }

    public void onHomeClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        SummaryFlipFragment fragment = getFragment();
        if (null != fragment)
            fragment.onBackPressed();
        // The back animation runs even after the fragment has handled back. The activity finishes
        // from inside that animation rather than through the default back behaviour.
        startBackAnimation(findViewById(R.id.category_button), findViewById(R.id.summary_fragment));
    }

    @Override
    public void finish() {
        super.finish();
        // Gives the leaving activity the wait_short exit animation and the next screen no enter
        // animation, so the turn-over animation is not overlaid by the default transition.
        overridePendingTransition(0, R.anim.wait_short);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the summary fragment explicitly.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.summary_fragment);
        if (null != fragment)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
