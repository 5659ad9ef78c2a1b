package com.weltadex.news.view;

import android.support.v4.app.FragmentActivity;

import com.weltadex.news.tools.Analytics;

/**
 * Basis der Activities: hält die Analytics-Sitzung, solange die App im Vordergrund ist.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    // true: das Verlassen der App (Teilen, Mail, Werbung) beendet die Sitzung nicht
    public static boolean continueSession;

    // Zahl der gestarteten Activities der App
    private static int started;

    @Override
    protected void onStart() {
        super.onStart();
        if (started++ == 0) {
            Analytics.getInstance().resumeSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--started == 0 && !isChangingConfigurations()) {
            if (!continueSession) {
                Analytics.getInstance().stopSession(this);
            }
            continueSession = false;
        }
    }
}
