package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.weltadex.news.view.ArticleViewActivity;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SummaryActivity;
import com.weltadex.news.view.VoteActivity;
import com.weltadex.news.view.fragment.SimpleDialogFragment;
import com.weltadex.news.view.fragment.TutorialDialogFragment;
import com.weltadex.news.view.fragment.Vote2Fragment;
import com.weltadex.news.view.fragment.Vote3Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import newsapi.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Abstimmungen, Treuepunkte, Ereignisse und die Anleitungen beim ersten Gebrauch, vom Start der App aus. */
public class VoteTest extends AppTestBase {

    HomeActivity home;

    ActivityController<HomeActivity> homeC;

    ActivityController<SummaryActivity> summary;

    void launch() {
        homeC = startHome();
        home = homeC.get();
    }

    /** Tippt in der Startliste auf die Kategorie und folgt dem Intent zum Summary. */
    SummaryActivity open(String name) {
        if (home == null) {
            launch();
        } else if (summary != null) { // zurück zur Startliste
            summary.pause().stop().destroy();
            homeC.resume();
            settle();
        }
        click(row(name));
        settle();
        homeC.pause();
        summary = Robolectric.buildActivity(SummaryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        return summary.get();
    }

    /** Die Zeile der Startliste mit diesem Namen, in den sichtbaren Bereich geholt. */
    View row(String name) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("c_name")))) {
                list.setSelection(i);
                settle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    static void click(View row) {
        ListView list = (ListView) row.getParent();
        int i = list.getPositionForView(row);
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    static FlipViewController flip(SummaryActivity s) {
        return (FlipViewController) ((ViewGroup) s.getSupportFragmentManager().findFragmentById(R.id.summary_fragment).getView()).getChildAt(0);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Tippt auf die Abstimmung im Summary und startet die VoteActivity, die das auslöst. */
    ActivityController<VoteActivity> startVote() {
        tap(flip(summary.get()));
        Intent intent = shadowOf(summary.get()).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), intent.getComponent().getClassName());
        summary.pause();
        ActivityController<VoteActivity> vote = Robolectric.buildActivity(VoteActivity.class, intent).setup();
        settle();
        return vote;
    }

    static Fragment shown(VoteActivity vote) {
        return vote.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void click(VoteActivity vote, int id) {
        shown(vote).getView().findViewById(id).performClick();
    }

    /** Zurück zum Summary; es lädt die Abstimmung nach 0,9 s neu. */
    void backToSummary(ActivityController<VoteActivity> vote) throws Exception {
        final CursorAdapter adapter = (CursorAdapter) flip(summary.get()).getAdapter();
        final Cursor before = adapter.getCursor();
        vote.pause().stop().destroy();
        summary.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> adapter.getCursor() != before);
    }

    /** Was die Ergebnisseite des Summary ins Diagramm zeichnet. */
    static String chart(SummaryActivity s) {
        View chart = flip(s).getSelectedView().findViewById(R.id.chart);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    @Test
    public void answerIsSentAndTheResultOfTheNextLoadIsShared() throws Exception {
        shareApp();
        int votes = server.hits("/rest/action/vote");
        int loads = server.hits("/rest/action/articles");
        open("Abstimmung");
        ActivityController<VoteActivity> vote = startVote();
        assertEquals("Soll die Innenstadt autofrei werden?", ((TextView) vote.get().findViewById(R.id.question)).getText().toString());
        assertTrue(((TextView) vote.get().findViewById(R.id.countdown)).getText().toString().startsWith("Noch "));
        click(vote.get(), R.id.positiveButton); // "Ja"
        settle();
        assertTrue(shown(vote.get()) instanceof Vote2Fragment);
        click(vote.get(), R.id.positiveButton); // Benachrichtigung ja
        settle();
        assertTrue(shown(vote.get()) instanceof Vote3Fragment);
        assertEquals(votes + 1, server.hits("/rest/action/vote"));
        click(vote.get(), R.id.close);
        assertTrue(vote.get().isFinishing());
        backToSummary(vote);
        assertFalse(summary.get().isFinishing());
        assertTrue(chart(summary.get()), chart(summary.get()).contains("deine Stimme: Ja"));

        // nächste Ladung (Herunterziehen der Startliste): Stand des Servers
        summary.pause().stop().destroy();
        summary = null;
        homeC.resume();
        pullToRefresh();
        assertEquals(loads + 2, server.hits("/rest/action/articles"));
        SummaryActivity result = open("Abstimmung");
        String drawn = chart(result);
        assertTrue(drawn, drawn.contains("Ja: 100%") && drawn.contains("Nein: 0%") && drawn.contains("1 Stimmen, deine Stimme: Ja"));
        tap(flip(result));
        assertNull("nach der Stimme keine neue Abstimmung", shadowOf(result).getNextStartedActivity());

        flip(result).getSelectedView().findViewById(R.id.sharingButton).performClick();
        String text = shared(shadowOf(result).getNextStartedActivity());
        assertTrue(text, text.contains("Soll die Innenstadt autofrei werden?") && text.contains("/r/v0001"));
    }

    @Test
    public void leavingTheSummaryRightAfterTheVoteDoesNotCrash() throws Exception {
        open("Abstimmung");
        ActivityController<VoteActivity> vote = startVote();
        click(vote.get(), R.id.skip);
        vote.pause().stop().destroy();
        summary.resume();
        summary.pause().stop().destroy(); // zurück zur Startliste, bevor das Summary nach 0,9 s neu lädt
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // ohne Absturz
    }

    @Test
    public void skippingLeavesWithoutVoting() throws Exception {
        int votes = server.hits("/rest/action/vote");
        open("Abstimmung");
        ActivityController<VoteActivity> vote = startVote();
        click(vote.get(), R.id.skip);
        assertTrue(vote.get().isFinishing());
        backToSummary(vote);
        assertEquals(votes, server.hits("/rest/action/vote"));
        SummaryActivity again = open("Abstimmung");
        tap(flip(again));
        assertNull("übersprungen: keine neue Abstimmung", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void voteScreenClosesWhenTheVoteEnds() throws Exception {
        launch();
        // neu geladen wird eine Abstimmung, die in wenigen Sekunden endet
        long end = System.currentTimeMillis() / 1000 * 1000 + 5000;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        File data = File.createTempFile("news", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get(NewsServer.DATA)), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("2030-01-01T00:00:00", utc.format(new Date(end))).getBytes(StandardCharsets.UTF_8));
        NewsServer soon = new NewsServer(0, data.getPath()).start();
        try {
            pointAt(soon.getUrl());
            pullToRefresh();
            open("Abstimmung");
            ActivityController<VoteActivity> vote = startVote();
            assertFalse(vote.get().isFinishing());
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()) + 1100); // die Anzeige zählt ganze Sekunden
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(vote.get().isFinishing());
        } finally {
            soon.stop();
        }
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded() ? null : fragment.getDialog();
    }

    void pullToRefresh() {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        list.setSelection(0);
        settle();
        touch(list, MotionEvent.ACTION_DOWN, 10, 10);
        touch(list, MotionEvent.ACTION_MOVE, 10, 200);
        touch(list, MotionEvent.ACTION_UP, 10, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        settle();
    }

    /** Ein Gerät mit einer App zum Teilen. */
    static void shareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.messenger";
        info.activityInfo.name = "com.example.messenger.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** Betreff und Text, die der gestartete Auswahldialog teilt. */
    static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + send.getCharSequenceExtra(Intent.EXTRA_TEXT);
    }

    /** Sammelt den Punkt der Brücken-Meldung und löst ihn in der Kategorie "Prämien" ein. */
    void collectAndRedeem() {
        View page = flip(open("Top-Nachrichten")).getSelectedView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loyaltyPoint).getVisibility());
        page.findViewById(R.id.loyaltyPoint).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loyaltyPointFound).getVisibility());
        assertEquals("Noch 1 Punkt bis zur Prämie", ((TextView) page.findViewById(R.id.loyaltyPointText)).getText().toString());
        page = flip(open("Prämien")).getSelectedView();
        assertEquals("Punktestand: 1", ((TextView) page.findViewById(R.id.time)).getText().toString());
        page.findViewById(R.id.redeem).performClick();
        settle();
    }

    @Test
    public void collectedPointIsSavedAndRedeemedForTheOffer() {
        collectAndRedeem();
        assertEquals("[punkt-bruecke]", server.user(settings.getAccessToken()).points.toString());
        Intent offer = shadowOf(summary.get()).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), offer.getComponent().getClassName());
        ArticleViewActivity view = Robolectric.buildActivity(ArticleViewActivity.class, offer).setup().get();
        WebView web = (WebView) view.findViewById(R.id.webView);
        assertEquals(server.getUrl() + "/praemie/kino", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pointShowsOnAnOldDeviceAlsoOnAPageThatHadNone() {
        FlipViewController flip = flip(open("Top-Nachrichten"));
        View page = flip.getSelectedView();
        swipe(flip, 250, 200, 50, 200); // zur zweiten Meldung, ohne Punkt; dieselbe Seite wird neu belegt
        settle();
        assertEquals(page, flip.getSelectedView());
        assertEquals(View.GONE, page.findViewById(R.id.loyaltyPoint).getVisibility());
        int sdk = Build.VERSION.SDK_INT; // beim Zurückblättern ein Gerät vor Android 4.0
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
        try {
            swipe(flip, 50, 200, 250, 200); // zurück zur Brücken-Meldung mit Punkt
            settle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.loyaltyPoint).getVisibility());
    }

    @Test
    public void pointsOfAFailedSaveAreSentWithTheNextLoad() {
        launch();
        pointAt("http://127.0.0.1:1");
        collectAndRedeem();
        assertNull("ohne Server keine Prämie", shadowOf(summary.get()).getNextStartedActivity());
        assertTrue(server.user(settings.getAccessToken()).points.isEmpty());

        pointAt(server.getUrl());
        summary.pause().stop().destroy();
        homeC.resume();
        pullToRefresh();
        assertEquals("[punkt-bruecke]", server.user(settings.getAccessToken()).points.toString());
    }

    @Test
    public void eventLaterComesAgainAndYesSharesSubscribesAndOpensTheLink() {
        shareApp();
        int loads = server.hits("/rest/action/articles");
        launch();
        Dialog event = dialog(home, SimpleDialogFragment.TAG);
        assertEquals("Kommen Sie zum Sommerfest am Rhein?", ((TextView) event.findViewById(R.id.message)).getText().toString());
        event.findViewById(R.id.neutralButton).performClick(); // "Später"
        pullToRefresh();
        event = dialog(home, SimpleDialogFragment.TAG);
        assertNotNull("später: wieder angeboten", event);

        event.findViewById(R.id.positiveButton).performClick(); // "Ja"
        settle();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals("Sommerfest teilen", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(shared(chooser), shared(chooser).contains("Wir gehen zum Sommerfest am Rhein!"));
        homeC.pause();
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(server.getUrl() + "/sommerfest", shadowOf(home).getNextStartedActivity().getDataString());
        homeC.resume(); // "reload": neu laden, mit event=sommerfest
        settle();
        assertEquals(loads + 3, server.hits("/rest/action/articles"));
        assertTrue(server.user(settings.getAccessToken()).events.contains("sommerfest"));
        assertNull(dialog(home, SimpleDialogFragment.TAG));
    }

    void addPlace(String place) {
        click(row("Lokales"));
        AutoCompleteTextView text = (AutoCompleteTextView) home.findViewById(R.id.home_input_text);
        text.setText(place);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    static void swipe(View v, float fromX, float fromY, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void eventNoIsSentAndTheCategoryTutorialShowsOnceAfterAddingAPlace() throws Exception {
        launch();
        dialog(home, SimpleDialogFragment.TAG).findViewById(R.id.negativeButton).performClick(); // Ereignis: "Nein"
        addPlace("Mannheim");
        assertTrue(server.user(settings.getAccessToken()).events.contains("sommerfest"));
        assertNull("kein Ereignis mehr", dialog(home, SimpleDialogFragment.TAG));
        Dialog tutorial = dialog(home, TutorialDialogFragment.TAG);
        assertNotNull(tutorial.findViewById(R.id.tutorialCategoryLabel1));
        tutorial.findViewById(R.id.close).performClick();
        settle();
        assertNull(dialog(home, TutorialDialogFragment.TAG));
        // Ort entfernen (lange drücken, Löschen), dann einen anderen hinzufügen
        View mannheim = row("Mannheim");
        ListView list = (ListView) mannheim.getParent();
        list.getOnItemLongClickListener().onItemLongClick(list, mannheim, list.getPositionForView(mannheim), 0);
        settle();
        row("Mannheim").findViewById(R.id.delete).performClick();
        waitFor(() -> row("Lokales") != null);
        addPlace("Heidelberg");
        assertTrue(HomeActivityTest.rowNames(home).contains("Heidelberg"));
        assertNull("nur einmal", dialog(home, TutorialDialogFragment.TAG));
    }

    @Test
    public void tutorialStaysOpenAndUnclosedWhenTheDeviceTurns() {
        launch();
        int[] closed = {0};
        TutorialDialogFragment tutorial = (TutorialDialogFragment) TutorialDialogFragment.show(home, R.layout.tutorial_categories);
        tutorial.setOnCloseListener((dialog, which) -> closed[0]++);
        settle();
        homeC.recreate(); // Gerät gedreht
        settle();
        assertNotNull(dialog(homeC.get(), TutorialDialogFragment.TAG));
        assertEquals(0, closed[0]);
    }

    @Test
    public void swipeTutorialOnTheThirdSummaryOnceAndSwipingUpInItGoesBack() {
        SummaryActivity top = open("Top-Nachrichten");
        swipe(flip(top), 250, 200, 50, 200);
        swipe(flip(top), 250, 200, 50, 200);
        settle();
        assertEquals(2, flip(top).getSelectedItemPosition());
        DialogFragment tutorial = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG);
        assertNotNull(tutorial.getView().findViewById(R.id.tutorialSwipeLabel1));
        swipe(tutorial.getView(), 100, 300, 100, 100); // nach oben
        settle();
        assertFalse(tutorial.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("zurück zur Startliste", top.isFinishing());

        top = open("Top-Nachrichten"); // wieder auf der dritten Seite
        swipe(flip(top), 50, 200, 250, 200);
        swipe(flip(top), 250, 200, 50, 200);
        settle();
        assertEquals(2, flip(top).getSelectedItemPosition());
        assertNull("nur einmal", top.getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG));
    }
}
