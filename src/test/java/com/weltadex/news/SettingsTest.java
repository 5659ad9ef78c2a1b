package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SettingsActivity;
import com.weltadex.news.view.fragment.OptionsFragment;
import com.weltadex.news.view.fragment.SettingsFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.time.Duration;

import newsapi.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, Aufgaben 5–8: Land, Benachrichtigungen, Optionen und die übrigen Zeilen der Einstellungen. */
public class SettingsTest extends AppTestBase {

    private ActivityController<HomeActivity> home;

    private ActivityController<SettingsActivity> settingsController;

    /** Startliste, Tipp auf die Einstellungszeile, die gestartete SettingsActivity. */
    private SettingsActivity openSettings() {
        home = startHome();
        home.get().findViewById(R.id.settings_row).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        settingsController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settle();
        return settingsController.get();
    }

    private void tapRow(SettingsActivity activity, int name) {
        ListView list = ((SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingsFragment.Setting) list.getAdapter().getItem(i)).name == name) {
                tap(list, i);
                return;
            }
        }
        throw new AssertionError("keine Zeile " + activity.getString(name));
    }

    /** Tipp auf eine Zeile; wie bei einer Berührung nur, wenn die Liste die Zeile auswählbar nennt. */
    private void tap(ListView list, int position) {
        if (list.getAdapter().isEnabled(position)) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        }
        settle();
    }

    private static Fragment shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Dialog dialog(SettingsActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        return fragment == null ? null : fragment.getDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Zurück, samt Animation der Einstellungszeile. */
    private void back(SettingsActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private void enter(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    @Test
    public void countryRowSwitchesCountryAndHomeReloadsForIt() {
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_country);
        ListView countries = ((ListFragment) shown(settingsActivity)).getListView();
        tap(countries, 1);
        Dialog confirm = dialog(settingsActivity);
        assertEquals(app.getString(R.string.changeCountryConfirmation, "England"), message(confirm));
        confirm.findViewById(R.id.positiveButton).performClick();
        settle();
        assertTrue(settingsActivity.isFinishing());
        home.resume();
        settle();
        assertEquals("en", settings.getCountryCode());
        assertTrue(HomeActivityTest.rowNames(home.get()).toString(), HomeActivityTest.rowNames(home.get()).contains("Politics"));
        assertFalse(HomeActivityTest.rowNames(home.get()).contains("Politik"));
    }

    @Test
    public void typedShortnameLoadsTenantConfigOrIsUnknown() {
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_country);
        ListView countries = ((ListFragment) shown(settingsActivity)).getListView();
        int last = countries.getAdapter().getCount() - 1;
        EditText code = (EditText) countries.getAdapter().getView(last, null, countries).findViewById(R.id.code);
        int configs = server.hits("/rest/action/config");
        tap(countries, last); // Tipp unter das Eingabefeld
        enter(code, "xx");
        assertTrue(message(dialog(settingsActivity)).contains(app.getString(R.string.unknownShortname, "Rhein-Neckar News")));
        assertEquals("de", settings.getCountryCode());
        enter(code, "EN");
        assertEquals(configs + 2, server.hits("/rest/action/config"));
        Dialog confirm = dialog(settingsActivity);
        assertEquals(app.getString(R.string.changeCountryConfirmation, "Rhine News"), message(confirm));
        confirm.findViewById(R.id.positiveButton).performClick();
        settle();
        assertEquals("en", settings.getCountryCode());
        assertEquals("Rhine News", settings.getTenant().getName());
        assertTrue(settings.isForceReload());
    }

    @Test
    public void notificationSettingsAreSavedAndSentToServer() throws Exception {
        settings.setGcmRegistrationId("geraet-1", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_notifications);
        View view = shown(settingsActivity).getView();
        view.findViewById(R.id.votes).performClick();
        view.findViewById(R.id.vibrate).performClick();
        EditText email = (EditText) view.findViewById(R.id.email);
        enter(email, "leser-at-example.org");
        assertEquals(app.getString(R.string.validation_email), ShadowToast.getTextOfLatestToast());
        assertNotEquals("leser-at-example.org", settings.getEmail());
        enter(email, "leser@example.org");
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, settings.getNotificationDefaults());
        view.findViewById(R.id.close).performClick();
        back(settingsActivity);
        home.resume();
        waitFor(() -> !settings.isSendNotifyToServer());
        NewsServer.User user = server.user(settings.getAccessToken());
        assertEquals("true", user.notify);
        assertEquals("leser@example.org", user.email);
        assertEquals("geraet-1", user.devicetoken);
    }

    @Test
    public void uncheckedEmailIsSentAndStaysOffWhenOtherBoxesChange() {
        settings.setEmail("leser@example.org");
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_notifications);
        View view = shown(settingsActivity).getView();
        assertFalse(settings.isSendNotifyToServer());
        view.findViewById(R.id.emailCheckBox).performClick(); // Haken weg: keine E-Mails mehr
        assertTrue(settings.isSendNotifyToServer());
        view.findViewById(R.id.votes).performClick();
        assertEquals("", settings.getEmail());
        assertEquals("", ((EditText) view.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void wlanOptionsDecideReloadAndImagePreloading() throws Exception {
        SettingsActivity settingsActivity = openSettings();
        int loads = server.hits("/rest/action/articles");
        int icons = server.hits("/img/feed-rnz.png");
        tapRow(settingsActivity, R.string.setting_options);
        shown(settingsActivity).getView().findViewById(R.id.wlanOnly).performClick();
        shown(settingsActivity).getView().findViewById(R.id.wlanPreloadImages).performClick();
        back(settingsActivity);
        back(settingsActivity);
        // zwei Stunden später, im Mobilfunknetz: kein Laden
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastArticleAccess", System.currentTimeMillis() - 7200000).commit();
        home.resume();
        settle();
        assertEquals(loads, server.hits("/rest/action/articles"));
        assertEquals(icons, server.hits("/img/feed-rnz.png"));
        // im WLAN: Laden, und die Bilder werden vorgeladen (das Symbol der Quelle zeigt die Startliste nicht)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.pause().resume();
        waitFor(() -> server.hits("/img/feed-rnz.png") > icons);
        assertEquals(loads + 1, server.hits("/rest/action/articles"));
    }

    @Test
    public void ivwOptionStopsAndRestartsMeasurement() {
        SettingsActivity settingsActivity = openSettings();
        for (boolean on : new boolean[] {false, true}) {
            tapRow(settingsActivity, R.string.setting_options);
            shown(settingsActivity).getView().findViewById(R.id.ivw).performClick();
            assertEquals(on, settings.isIvwActive());
            ShadowLog.clear();
            back(settingsActivity); // zählt die Einstellungsseite
            assertEquals(on, !ShadowLog.getLogsForTag("IOLSession").isEmpty());
        }
    }

    @Test
    public void tutorialPagesFollowTheirIndicator() {
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_tutorial);
        View view = shown(settingsActivity).getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View indicator = view.findViewById(R.id.titles);
        long t = SystemClock.uptimeMillis();
        float x = indicator.getWidth() * 0.9f;
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tutorialPagesShowAgainWhenTheTutorialComesBack() {
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_tutorial);
        // eine andere Seite legt sich über die Anleitung; zurück baut die Anleitung ihre Ansicht neu
        ((SettingsFragment) settingsActivity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .openFragment(new OptionsFragment(), false);
        settle();
        back(settingsActivity);
        ViewPager pager = (ViewPager) shown(settingsActivity).getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void rateRecommendAndWebRowsOpenTheirTargets() {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.whatsapp";
        messenger.activityInfo.name = "com.whatsapp.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_rate);
        assertEquals("market://details?id=de.rheinneckar.news", shadowOf(settingsActivity).getNextStartedActivity().getDataString());
        tapRow(settingsActivity, R.string.setting_recommend);
        Intent share = shadowOf(settingsActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("Ich lese meine Nachrichten mit Rhein-Neckar News"));
        String[][] pages = {{"setting_about", "https://news.example/about?version="}, {"setting_privacy", "https://news.example/privacy"},
                {"setting_terms", "https://news.example/terms"}, {"premium_content_login", server.getUrl() + "/oauth/" + settings.getAccessToken()}};
        for (String[] page : pages) {
            tapRow(settingsActivity, app.getResources().getIdentifier(page[0], "string", app.getPackageName()));
            WebView webView = (WebView) shown(settingsActivity).getView().findViewById(R.id.webView);
            assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(page[1]));
            back(settingsActivity);
        }
    }

    @Test
    public void messengerRowWithoutMessengerAppShowsAMessage() {
        shadowOf(app).checkActivities(true); // kein Gerät mit Messenger
        home = startHome();
        settings.getTenant().setWhatsapp("whatsapp://send?text=Hallo");
        home.get().findViewById(R.id.settings_row).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        tapRow(settingsActivity, R.string.setting_whatsapp);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(settingsActivity.isFinishing());
    }

    @Test
    public void logoutAnsweredAfterLeavingTheSettingsStillReloads() throws Exception {
        server.user(settings.getAccessToken()).oauth = "leser";
        SettingsActivity settingsActivity = openSettings();
        synchronized (server) { // der Server antwortet erst, wenn die Einstellungen geschlossen sind
            tapRow(settingsActivity, R.string.premium_content_logout);
            settingsController.pause().stop().destroy();
        }
        waitFor(settings::isForceReload);
    }

    @Test
    public void logoutReachesServerAndHomeReloads() throws Exception {
        String token = settings.getAccessToken();
        server.user(token).oauth = "leser";
        SettingsActivity settingsActivity = openSettings();
        int loads = server.hits("/rest/action/articles");
        tapRow(settingsActivity, R.string.premium_content_logout);
        waitFor(settingsActivity::isFinishing);
        assertEquals(1, server.hits("/oauth/" + token));
        assertNull(server.user(token).oauth);
        home.resume();
        settle();
        assertEquals(loads + 1, server.hits("/rest/action/articles"));
        assertNull(settings.getOauth());
    }

    @Test
    public void adFreeOffersSkusButUnpaidBillingGrantsNothing() {
        SettingsActivity settingsActivity = openSettings();
        tapRow(settingsActivity, R.string.setting_adfree);
        Dialog skus = dialog(settingsActivity);
        assertEquals(app.getString(R.string.adFreeMore, "Rhein-Neckar News"), message(skus));
        ListView list = (ListView) skus.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount() - 1); // Kopfzeile + zwei Angebote
        tap(list, 1);
        assertNull(dialog(settingsActivity));
        assertNull(settings.getInAdPurchase());
        assertFalse(settings.isForceReload());
        assertFalse(settingsActivity.isFinishing());
    }
}
