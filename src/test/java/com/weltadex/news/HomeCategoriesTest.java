package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SettingsActivity;
import com.weltadex.news.view.fragment.SettingsFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsapi.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Startliste: Suche, Lokales, Entfernen, Rubriken wählen und sortieren (issue 10, Aufgaben 1-4). */
public class HomeCategoriesTest extends AppTestBase {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    private void start() {
        controller = startHome().windowFocusChanged(true);
        home = controller.get();
    }

    private List<String> rows() {
        return HomeActivityTest.rowNames(home);
    }

    private ListView list() {
        return (ListView) home.findViewById(android.R.id.list);
    }

    private int loads() {
        return server.hits("/rest/action/articles");
    }

    private NewsServer.User user() {
        return server.user(settings.getAccessToken());
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Die sichtbare Zeile der Kategorie name. */
    private View row(String name) {
        int position = rows().indexOf(name);
        assertTrue(name + " in " + rows(), position >= 0);
        list().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    /** Lädt neu wie ein Nutzer: die Liste oben herunterziehen. */
    private void pullToRefresh() throws Exception {
        int logins = user().logins;
        list().setSelection(0);
        idle(0);
        touch(list(), MotionEvent.ACTION_DOWN, 50, 10);
        touch(list(), MotionEvent.ACTION_UP, 50, 600);
        idle(100);
        waitFor(() -> user().logins > logins && !rows().isEmpty());
    }

    private AutoCompleteTextView input() {
        return (AutoCompleteTextView) home.findViewById(R.id.home_input_text);
    }

    private boolean inputShown() {
        return home.findViewById(R.id.home_input).getVisibility() == View.VISIBLE;
    }

    /** Eine Ladung nach loads ist angekommen und die Liste neu gefüllt (beim Laden ist sie leer). */
    private boolean loaded(int loads) {
        return loads() > loads && !rows().isEmpty();
    }

    /** Gibt text ein und bestätigt mit der Eingabetaste. */
    private void enter(String text) throws Exception {
        int loads = loads();
        input().setText(text);
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> text.trim().length() < 2 || loaded(loads));
    }

    /** Tippt text und wartet, bis die Vorschlagsliste expected zeigt. */
    private void type(String text, String... expected) throws Exception {
        input().setText(text);
        waitFor(() -> {
            List<String> options = new ArrayList<>();
            for (int i = 0; input().getAdapter() != null && i < input().getAdapter().getCount(); i++) {
                options.add(String.valueOf(input().getAdapter().getItem(i)));
            }
            return Arrays.asList(expected).equals(options);
        });
        // unter Robolectric ist das Fenster nicht sichtbar (getWindowVisibility() == GONE): die Liste öffnet sich nicht selbst
        input().showDropDown();
    }

    /** Tippt auf den Eintrag i der Vorschlagsliste. */
    private void tapOption(int i) {
        ListView options = shadowOf(app).getLatestListPopupWindow().getListView();
        options.performItemClick(options.getChildAt(i), i, options.getAdapter().getItemId(i));
        settle();
    }

    @Test
    public void searchSuggestsAndAddsSearchCategory() throws Exception {
        start();
        home.findViewById(R.id.search_row).performClick();
        assertTrue(inputShown());
        type("Brü", "Brücke", "Brücke: Pendler atmen auf");
        int loads = loads();
        tapOption(0);
        waitFor(() -> loaded(loads));
        assertTrue(rows().toString(), rows().contains("Brücke"));
        Cursor row = (Cursor) list().getAdapter().getItem(rows().indexOf("Brücke"));
        assertEquals(1, row.getInt(row.getColumnIndex("c_is_search")));
        assertTrue(row.getString(row.getColumnIndex("a_title")).toLowerCase().contains("brücke"));
    }

    @Test
    public void suggestionsAreAskedForTheWholeTerm() throws Exception {
        start();
        home.findViewById(R.id.search_row).performClick();
        type("Brü", "Brücke", "Brücke: Pendler atmen auf");
        // "&" gehört zum Begriff: mit "Brücke & Co" beginnt kein Wort und kein Titel
        type("Brücke & Co");
    }

    @Test
    public void emptyOrOneLetterTermAddsNothing() throws Exception {
        start();
        List<String> before = rows();
        int loads = loads();
        for (String term : new String[] {"", " ", "B"}) {
            home.findViewById(R.id.search_row).performClick();
            enter(term);
            assertFalse(inputShown());
        }
        assertEquals(loads, loads());
        assertEquals(before, rows());
    }

    @Test
    public void withoutSuggestUrlSuggestionsComeFromWikipedia() {
        start();
        settings.setSuggestUrl(null);
        home.findViewById(R.id.search_row).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AutoCompleteController");
        assertEquals("http://de.wikipedia.org/w/api.php?action=opensearch&limit=8&namespace=0&format=json&search=",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void localRowAddsPlace() throws Exception {
        start();
        list().performItemClick(row("Lokales"), rows().indexOf("Lokales"), 0);
        assertTrue(inputShown());
        type("Man", "Mannheim");
        int loads = loads();
        tapOption(0);
        waitFor(() -> loaded(loads));
        assertTrue(rows().toString(), rows().contains("Mannheim"));
        assertFalse(rows().toString(), rows().contains("Lokales"));
    }

    @Test
    public void unknownPlaceShowsLocalUnknown() throws Exception {
        start();
        list().performItemClick(row("Lokales"), rows().indexOf("Lokales"), 0);
        int loads = loads();
        type("Xyz", "„Xyz“ wurde nicht gefunden.");
        tapOption(0);
        assertEquals("Xyz", input().getText().toString());
        assertTrue(inputShown());
        assertEquals(loads, loads());
    }

    /** Langer Druck auf die Zeile, dann ein Tipp auf ihr Löschsymbol. */
    private void delete(String name) {
        View row = row(name);
        touch(list(), MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10);
        idle(1000);
        touch(list(), MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10);
        settle();
        assertEquals(View.GONE, row("Top-Nachrichten").findViewById(R.id.delete).getVisibility());
        View delete = row(name).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle(1000);
        settle();
    }

    @Test
    public void deleteIconRemovesCategoriesForGood() throws Exception {
        user().searches.add("Brücke");
        user().locals.add("Mannheim");
        start();
        for (String name : new String[] {"Sport", "Brücke", "Mannheim"}) {
            delete(name);
            waitFor(() -> !rows().contains(name));
        }
        assertTrue(rows().toString(), rows().contains("Lokales"));
        pullToRefresh();
        assertEquals(Arrays.asList("Sport"), new ArrayList<>(user().removed));
        assertTrue(user().searches.isEmpty() && user().locals.isEmpty());
        assertFalse(rows().toString(), rows().contains("Sport") || rows().contains("Brücke") || rows().contains("Mannheim"));
    }

    /** Die zuletzt geöffnete Auswahl der Unterrubriken, falls sie sich zeigt. */
    private ListView subCategories() {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        return dialog == null || !dialog.isAdded() ? null : (ListView) dialog.getDialog().findViewById(R.id.list);
    }

    @Test
    public void subCategoryOpensWithItsOwnRowAndItsChoiceIsDroppedWhenTheDeviceTurns() throws Exception {
        start();
        ContentValues values = new ContentValues(); // Unterrubriken, wie sie der Server als "categories" schickt
        values.put("c_categories", "[{\"id\":\"land\",\"name\":\"Land\"},{\"id\":\"bund\",\"name\":\"Bund\"}]");
        home.getContentResolver().update(NewsContentProvider.getUri(home, "categories"), values, "c_id = ?", new String[] {"politik"});
        settle();
        list().performItemClick(row("Politik"), rows().indexOf("Politik"), 0);
        settle();
        ListView choices = subCategories();
        row("Abstimmung"); // die Startliste bindet ihre Zeilen neu, während die Auswahl offen ist
        choices.performItemClick(null, 2, 0); // hinter der Kopfzeile: "Bund"
        idle(300);
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals("politik", summary.getStringExtra("hiddenCategoryId"));
        assertEquals("Politik.Bund", summary.getStringExtra("categoryButton.title"));

        list().performItemClick(row("Politik"), rows().indexOf("Politik"), 0);
        settle();
        controller.recreate(); // Gerät gedreht: die Auswahl hat ihre Rubriken nicht mehr
        home = controller.get();
        settle();
        assertNull(subCategories());
    }

    /** Öffnet die Einstellungen über die Zeile der Startliste und darin den Eintrag mit dem Bild setting. */
    private SettingsActivity openSettings(int setting) {
        home.findViewById(R.id.settings_row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingsFragment.Setting) list.getAdapter().getItem(i)).image == setting) {
                list.performItemClick(null, i, 0);
            }
        }
        settle();
        return activity;
    }

    private static ListView settingsList(SettingsActivity activity) {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    private static View settingsRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /** Zurück bis zur Startliste, die wieder in den Vordergrund kommt. */
    private void backToHome(SettingsActivity activity) throws Exception {
        int loads = loads();
        boolean reload = settings.isForceReload();
        while (!activity.isFinishing()) {
            activity.onBackPressed();
            idle(1000);
        }
        controller.pause().resume();
        waitFor(() -> !reload || loaded(loads));
    }

    @Test
    public void categorySettingsSwitchCategoriesOnAndOff() throws Exception {
        start();
        assertFalse(rows().contains("Kultur"));
        SettingsActivity activity = openSettings(R.drawable.setting_categories);
        ListView list = settingsList(activity);
        ((CheckBox) settingsRow(list, "Politik").findViewById(R.id.checkBox)).performClick();
        ((CheckBox) settingsRow(list, "Kultur").findViewById(R.id.checkBox)).performClick();
        backToHome(activity);
        assertTrue(rows().toString(), rows().contains("Kultur"));
        assertFalse(rows().toString(), rows().contains("Politik"));
    }

    @Test
    public void sortingDragsCategoryToNewPlace() throws Exception {
        start();
        assertEquals(Arrays.asList("Top-Nachrichten", "Politik", "Sport", "Abstimmung"), rows().subList(0, 4));
        SettingsActivity activity = openSettings(R.drawable.setting_categories_sort);
        ListView list = settingsList(activity);
        View handle = settingsRow(list, "Politik").findViewById(R.id.image);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = list.getChildAt(0).getTop() + handle.getHeight() / 2f;
        float to = list.getChildAt(2).getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, to);
        touch(list, MotionEvent.ACTION_UP, x, to);
        // die abgelegte Zeile, ohne wiederverwendbare Ansicht gezeichnet, blendet ihre Hervorhebung aus
        assertTrue(list.getAdapter().getView(2, null, list).getBackground() instanceof ColorDrawable);
        backToHome(activity);
        List<String> sorted = Arrays.asList("Top-Nachrichten", "Sport", "Abstimmung", "Politik");
        waitFor(() -> rows().subList(0, 4).equals(sorted));
        pullToRefresh();
        assertEquals(sorted, rows().subList(0, 4));
    }
}
