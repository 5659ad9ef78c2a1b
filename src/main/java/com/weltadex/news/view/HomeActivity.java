package com.weltadex.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weltadex.news.view.fragment.CategoryListFragment;

/**
 * Start der App; CategoryListFragment liest Deep Links und "article.id" aus dem Intent.
 */
public class HomeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CategoryListFragment())
                    .commit();
        }
    }

    // Käufe, Teilen (1565) und Anmeldung (51205) starten an der Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (null != fragment)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
