package com.weltadex.news.view;

import android.os.Bundle;

import com.weltadex.news.R;
import com.weltadex.news.view.fragment.BrowserFragment;

/**
 * Kategorie, die eine Webseite ist: wie SummaryActivity umgeblättert, mit BrowserFragment.
 */
public class BrowserTurnOverActivity extends TurnOverAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_turnover_activity);

        if (savedInstanceState == null) {
            BrowserFragment fragment = new BrowserFragment();
            fragment.setHeaderVisible(true);
            fragment.setTitle(getIntent().getStringExtra("header"));
            fragment.setLink(getIntent().getStringExtra("link"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.browser_fragment, fragment)
                    .commit();
            setupAnimation(findViewById(R.id.category_button), findViewById(R.id.browser_fragment), getIntent().getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        startBackAnimation(findViewById(R.id.category_button), findViewById(R.id.browser_fragment));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wait_short);
    }
}
