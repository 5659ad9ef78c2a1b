package com.weltadex.news.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.fragment.BrowserFragment;

/**
 * Webseite ("link") oder HTML ("data"); Kopfzeile nur mit Extra "header".
 */
public class BrowserActivity extends BaseFragmentActivity {

    private static final int REQUEST_LOGIN = 51205;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            BrowserFragment fragment = new BrowserFragment();
            fragment.setHeaderVisible(intent.hasExtra("header"));
            fragment.setTitle(intent.getStringExtra("header"));
            fragment.setLink(intent.getStringExtra("link"));
            fragment.setData(intent.getStringExtra("data"));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getIntent().getIntExtra("enterAnim", 0), getIntent().getIntExtra("exitAnim", 0));
    }

    /**
     * Öffnet die Anmeldeseite; die Liste lädt danach neu, um die Anmeldung zu übernehmen.
     */
    public static void showLogin(FragmentActivity activity, String accessToken) {
        AppSettings appSettings = AppSettings.getIntance(activity);
        appSettings.setForceReload(true);
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("link", appSettings.getAppServer() + "/oauth/" + accessToken);
        intent.putExtra("header", activity.getString(R.string.premium_content_login));
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }
}
