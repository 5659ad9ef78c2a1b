package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HomeActivityTest extends AppTestBase {

    /** Die Namen der Kategoriezeilen der Startliste. */
    static List<String> rowNames(HomeActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                names.add(((Cursor) item).getString(((Cursor) item).getColumnIndex("c_name")));
            }
        }
        return names;
    }

    @Test
    public void launcherShowsTheCountrysCategories() {
        HomeActivity home = startHome().get();
        List<String> names = rowNames(home);
        assertTrue(names.toString(), names.contains("Politik"));
        assertTrue(names.toString(), names.contains("Sport"));
        assertEquals(1, server.hits("/rest/action/articles"));
    }

    @Test
    public void firstStartWithoutServerShowsRetryDialog() {
        pointAt("http://127.0.0.1:1");
        HomeActivity home = startHome().get();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        assertNotNull(dialog);
        Dialog d = dialog.getDialog();
        assertEquals(SimpleDialogFragment.getString(home, R.string.noDataMessage), ((TextView) d.findViewById(R.id.message)).getText().toString());
    }
}
