package com.weltadex.news;

import android.database.Cursor;
import android.widget.ListView;

import com.weltadex.news.view.HomeActivity;

import org.junit.Test;

/**
 * Start der App wie auf dem Gerät: Ersatz-Server auf 127.0.0.1, die Startaktivität unter Robolectric,
 * danach die Zeilen der Startliste. Aufruf: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Nachrichten-Server: " + server.getUrl());
        HomeActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                Cursor row = (Cursor) item;
                String article = row.getString(row.getColumnIndex("a_title"));
                System.out.println(row.getString(row.getColumnIndex("c_name")) + (article == null ? "" : ": " + article));
            }
        }
    }
}
