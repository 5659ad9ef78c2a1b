package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aphidmobile.flip.FlipViewController;
import com.google.android.libraries.mediaframework.VideoPlayer;
import com.google.android.libraries.mediaframework.WeltadexVideoPlayer;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.view.ArticleViewActivity;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.ReaderActivity;
import com.weltadex.news.view.SummaryActivity;
import com.weltadex.news.view.adapter.ArticlePageAdapter;
import com.weltadex.news.view.fragment.MenuFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;
import com.weltadex.news.view.fragment.VideoFragment;
import com.weltadex.news.view.ui.SensorImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Lesen (Reader, Galerie, Video, Browser), Menü und Teilen, Premium-Artikel: Aufträge 5–7 aus Ausgabe 9. */
public class ArticleViewTest extends AppTestBase {

    private ActivityController<HomeActivity> home;

    private SummaryActivity openCategory(String name) {
        home = startHome();
        return tapCategory(name);
    }

    /** Tippt in der Startliste auf die Kategorie; die Zusammenfassungen öffnen sich. */
    private SummaryActivity tapCategory(String name) {
        ListView list = (ListView) home.get().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Cursor && name.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("c_name")))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return (SummaryActivity) follow(home.get());
            }
        }
        throw new AssertionError(name);
    }

    /** Baut die Aktivität auf, die from zuletzt gestartet hat. */
    private Activity follow(Activity from) {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return build(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static void touch(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Nach links wischen: nächste Seite. */
    private void flip(FlipViewController flip) {
        touch(flip, -flip.getWidth() / 2f, 0);
        settle();
    }

    /** Nach unten wischen: den Artikel öffnen. */
    private void swipeDown(FlipViewController flip) {
        touch(flip, 0, flip.getHeight() / 3f);
        settle();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    /** Blättert, bis der Artikel zu sehen ist. */
    private FlipViewController show(SummaryActivity summary, String articleId) {
        FlipViewController flip = find(summary, FlipViewController.class);
        for (int i = 0; i < 8 && !(flip.getSelectedItem() instanceof Cursor
                && articleId.equals(((Cursor) flip.getSelectedItem()).getString(((Cursor) flip.getSelectedItem()).getColumnIndex("a_id")))); i++) {
            flip(flip);
        }
        return flip;
    }

    /** Tippt auf die Seite (öffnet das Menü) und dann auf den Knopf; der Knopf wirkt nach seiner Animation. */
    private void menu(SummaryActivity summary, int button) {
        touch(find(summary, FlipViewController.class), 0, 0);
        settle();
        DialogFragment menu = (DialogFragment) summary.getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        menu.getDialog().findViewById(button).performClick();
        idle();
    }

    private static View dialogButton(FragmentActivity activity, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        return dialog.getDialog().findViewById(id);
    }

    private static String pageText(FlipViewController pages) {
        return ((TextView) pages.getSelectedView().findViewById(R.id.text)).getText().toString();
    }

    /** Eine App, mit der man Text teilen kann. */
    private void installShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.messenger";
        info.activityInfo.name = "org.example.messenger.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    @Test
    public void articleWithPagesOpensTheReaderWhichFlipsThroughThem() {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        swipeDown(show(summary, "d0001"));
        Activity reader = follow(summary);
        assertTrue(reader instanceof ReaderActivity);
        FlipViewController pages = find(reader, FlipViewController.class);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(pageText(pages), pageText(pages).contains("Nach vier Jahren Bauzeit rollt der Verkehr."));
        flip(pages);
        assertEquals("Die Stadt Mannheim erwartet weniger Stau im Berufsverkehr.", pageText(pages));
    }

    @Test
    public void galleryAndVideoOpenWithTheVastPrerollFromTheServer() throws Exception {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        swipeDown(show(summary, "d0003"));
        ViewPager pager = (ViewPager) follow(summary).findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Der Eingang am Morgen", ((TextView) pager.getChildAt(0).findViewById(R.id.text)).getText().toString());

        swipeDown(show(summary, "d0004"));
        Activity video = follow(summary);
        final VideoView ad = (VideoView) video.findViewById(R.id.video);
        waitFor(() -> shadowOf(ad).getVideoURIString() != null);
        assertEquals(server.getUrl() + "/video/v1.mp4", shadowOf(ad).getVideoURIString());
        video.findViewById(R.id.close).performClick();
        waitFor(() -> server.hits("/track/close") == 1);
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoPlayerWithoutAutoplayWaitsForPlayAtItsStartPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        WeltadexVideoPlayer player = new WeltadexVideoPlayer(activity, frame,
                new Video(server.getUrl() + "/video/v1.mp4", Video.VideoType.MP4), false, 5000);
        VideoView view = (VideoView) frame.getChildAt(0);
        assertFalse(view.isPlaying());
        assertEquals(5000, player.getCurrentPosition());
        player.play();
        assertTrue(view.isPlaying());
    }

    @Test
    public void readerPageTakesItsBackgroundColorAlsoWithASpaceBeforeIt() {
        ArticlePageAdapter adapter = new ArticlePageAdapter(app, null, "RNZ", null, "heute");
        MatrixCursor pages = new MatrixCursor(ArticlePageAdapter.PROJECTION);
        pages.addRow(new Object[] {1, "<div style=\"background-color: #006599;\">Anna Weber<br /></div><p>Text</p>", 0});
        pages.moveToFirst();
        View page = adapter.newView(app, pages, new FrameLayout(app));
        adapter.bindView(page, app, pages);
        assertEquals(0xFF006599, ((ColorDrawable) page.getBackground()).getColor());
    }

    private boolean sensorsOn(SensorImageView image) {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(image);
    }

    @Test
    public void galleryTapBeforeTheImageSwitchesScalingAndAnImageAfterPauseStartsNoSensors() throws Exception {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        swipeDown(show(summary, "d0003"));
        ActivityController<ArticleViewActivity> gallery = Robolectric.buildActivity(ArticleViewActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup();
        settle();
        SensorImageView image = (SensorImageView) ((ViewPager) gallery.get().findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.image);
        View page = (View) image.getParent();
        // Volley liefert das Bild erst, wenn die Uhr läuft: Tipp auf die hohe Seite noch ohne Bild, ohne Ausnahme in der Animation
        boolean small = settings.isGallerySmall();
        page.performClick();
        assertEquals(!small, settings.isGallerySmall());
        assertTrue(ShadowLog.getLogsForTag("PropertyValuesHolder").isEmpty());

        // das Bild kommt, nachdem die Galerie verlassen wurde: keine Sensoren, erst wieder beim Fortsetzen
        gallery.pause();
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility()); // lädt noch
        waitFor(() -> {
            idle();
            return page.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        assertFalse(sensorsOn(image));
        gallery.resume();
        assertTrue(sensorsOn(image));
    }

    @Test
    public void sensorImageWithoutProgressBarTakesTheLoadedImage() throws Exception {
        SensorImageView image = new SensorImageView(app);
        String url = server.getUrl() + "/img/maimarkt-1.png";
        image.setImageUrl(url, BitmapLru.getImageLoader(app), null);
        waitFor(() -> {
            idle();
            return BitmapLru.getImageLoader(app).isCached(url, 0, 0);
        });
        idle();
        assertTrue(sensorsOn(image));
    }

    @Test
    public void videoClosedBeforeItsAdArrivesLetsTheDownloadEndQuietly() throws Exception {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        swipeDown(show(summary, "d0004"));
        Intent intent = shadowOf(summary).getNextStartedActivity();
        int vasts = server.hits("/vast/v1.xml");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            synchronized (server) { // die Werbung kommt erst, wenn das Video schon geschlossen ist
                ActivityController<ArticleViewActivity> video = Robolectric.buildActivity(ArticleViewActivity.class, intent).setup();
                video.get().findViewById(R.id.close).performClick();
                video.pause().stop().destroy();
            }
            waitFor(() -> server.hits("/vast/v1.xml") > vasts);
            Thread.sleep(500); // der Thread des Videos liest die Antwort zu Ende
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void playerErrorReleasesThePlayerItReplaces() throws Exception {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        swipeDown(show(summary, "d0004"));
        FragmentActivity video = (FragmentActivity) follow(summary);
        VideoView ad = (VideoView) video.findViewById(R.id.video);
        waitFor(() -> shadowOf(ad).getVideoURIString() != null);
        shadowOf(ad).getOnCompletionListener().onCompletion(new MediaPlayer()); // Werbung zu Ende, der Film beginnt
        VideoFragment fragment = (VideoFragment) video.getSupportFragmentManager().findFragmentByTag("content");
        Field field = VideoFragment.class.getDeclaredField("contentPlayer");
        field.setAccessible(true);
        VideoPlayer first = (VideoPlayer) field.get(fragment);
        fragment.onError(new IOException("Decoder")); // der Spieler meldet einen Fehler und wird ersetzt
        assertNotSame(first, field.get(fragment));
        int position = first.getCurrentPosition();
        idle();
        assertEquals("der alte Spieler ist freigegeben und steht", position, first.getCurrentPosition());
    }

    @Test
    public void menuButtonTappedJustBeforeLeavingTheAppDoesNotCrash() {
        Intent intent = openCategory("Sport").getIntent();
        ActivityController<SummaryActivity> summary = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
        settle();
        touch(find(summary.get(), FlipViewController.class), 0, 0);
        settle();
        DialogFragment menu = (DialogFragment) summary.get().getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        menu.getDialog().findViewById(R.id.menu_home).performClick();
        summary.pause().saveInstanceState(new Bundle()).stop(); // die App geht vor dem Ende der Animation in den Hintergrund
        idle();
        assertFalse(menu.isAdded());
        assertTrue(summary.get().isFinishing());
    }

    @Test
    public void linkArticleOpensTheBrowserAndItsMenuZoomsSharesAndGoesHome() {
        installShareApp();
        SummaryActivity summary = openCategory("Sport");
        swipeDown(show(summary, "d0202"));
        WebView page = find(follow(summary), WebView.class);
        assertEquals(server.getUrl() + "/a/d0202", shadowOf(page).getLastLoadedUrl());

        menu(summary, R.id.menu_zoom);
        Intent zoom = shadowOf(summary).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), zoom.getComponent().getClassName());
        WebView zoomed = find(build(zoom), WebView.class);
        assertTrue(shadowOf(zoomed).getLastLoadDataWithBaseURL().data.contains("src=\"" + server.getUrl() + "/img/jubel.png\""));

        menu(summary, R.id.menu_share);
        assertTrue(sharedText(shadowOf(summary).getNextStartedActivity()).contains("http://share.example/a/d0202"));

        menu(summary, R.id.menu_home);
        assertTrue(summary.isFinishing());
    }

    @Test
    public void moreOffersToRecommendTheAppWithTheShareServersLink() {
        installShareApp();
        SummaryActivity summary = openCategory("Top-Nachrichten");
        FlipViewController flip = find(summary, FlipViewController.class);
        while (flip.getSelectedItemPosition() < flip.getAdapter().getCount() - 1) {
            flip(flip);
        }
        ((ViewGroup) flip.getSelectedView()).getChildAt(0).performClick();
        settle();
        dialogButton(summary, R.id.positiveButton).performClick();
        settle();
        assertTrue(sharedText(shadowOf(summary).getNextStartedActivity()).contains("http://share.example/share/m?de"));
    }

    @Test
    public void tenantWithoutNameAndTwitterTemplateSharesWithTheAppName() {
        // gespeicherte Einstellungen ohne Namen, Twitter-Vorlage leer; der Server schickt keine neueren
        settings.setTenant(Tenant.createFromJson(app, "{\"lastconfig\": \"2099-01-01T00:00:00\", \"articleShareTwitter\": \"\"}"));
        installShareApp();
        SummaryActivity summary = openCategory("Top-Nachrichten");
        menu(summary, R.id.menu_share);
        String text = sharedText(shadowOf(summary).getNextStartedActivity());
        assertTrue(text, text.contains("Gelesen mit Rhein-Neckar News"));
    }

    @Test
    public void commentsOpenTheBrowserAndAPremiumArticleOpensOnlyAfterTheServerLogin() throws Exception {
        SummaryActivity summary = openCategory("Politik");
        find(summary, FlipViewController.class).getSelectedView().findViewById(R.id.similarArticles).performClick();
        Activity comments = follow(summary);
        assertEquals("Kommentare", ((TextView) comments.findViewById(R.id.title)).getText().toString());
        assertEquals(server.getUrl() + "/c/d0101", shadowOf(find(comments, WebView.class)).getLastLoadedUrl());

        swipeDown(show(summary, "d0102"));
        assertNull(shadowOf(summary).getNextStartedActivity());
        dialogButton(summary, R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult login = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(51205, login.requestCode);
        shadowOf(summary).getNextStartedActivity(); // dieselbe, aus der anderen Liste
        assertEquals(server.getUrl() + "/oauth/" + settings.getAccessToken(), login.intent.getStringExtra("link"));

        // Anmeldung auf der Seite des Servers, zurück zur Startliste: das erzwungene Neuladen bringt die Freischaltung des Servers
        HttpURLConnection post = (HttpURLConnection) new URL(login.intent.getStringExtra("link")).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("user=leser&password=geheim".getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        summary.onBackPressed();
        idle();
        assertTrue(summary.isFinishing());
        home.pause().resume();
        settle();
        assertTrue(settings.isPremiumContent());
        summary = tapCategory("Politik");
        swipeDown(show(summary, "d0102"));
        assertTrue(follow(summary) instanceof ReaderActivity);
    }

    @Test
    public void purchaseOfPremiumContentStaysUnpaid() {
        SummaryActivity summary = openCategory("Politik");
        settings.setInAppSkuList("de.rheinneckar.news.month");
        swipeDown(show(summary, "d0102"));
        dialogButton(summary, R.id.neutralButton).performClick();
        settle();
        ListView skus = (ListView) dialogButton(summary, R.id.list);
        assertEquals(2, skus.getCount()); // Kopfzeile und die eine SKU
        skus.performItemClick(skus.getChildAt(1), 1, 0);
        settle();
        assertNull(shadowOf(summary).getNextStartedActivity());
        assertNull(settings.getInAppPurchase());
        assertFalse(settings.isPremiumContent());
    }

    @Test
    public void offlineOnlyArticlesWithStoredPagesOpen() {
        SummaryActivity summary = openCategory("Top-Nachrichten");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        swipeDown(show(summary, "d0003"));
        assertNull(shadowOf(summary).getNextStartedActivity());
        assertEquals(SimpleDialogFragment.getString(summary, R.string.offlineMessageContent),
                ((TextView) dialogButton(summary, R.id.message)).getText().toString());

        FlipViewController flip = find(summary, FlipViewController.class);
        touch(flip, flip.getWidth() / 2f, 0);
        settle();
        swipeDown(show(summary, "d0001"));
        assertTrue(follow(summary) instanceof ReaderActivity);
    }
}
