package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.Article;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.Image;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.tools.NewsClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import newsapi.NewsServer;

import org.junit.Before;
import org.junit.Test;

/** Modell, Parser, Speicherung (Issue 3) und der Ersatz-Server über NewsClient (Issue 4). */
public class NewsDataTest extends AppTestBase {

    private static final long MAY_2_0730_UTC = 1714635000000L;

    private NewsClient client;
    private String token;

    @Before
    public void freshUser() {
        token = UUID.randomUUID().toString();
        settings.setAccessToken(token);
        client = new NewsClient(app);
    }

    /** Eine volle Ladung mit den Parametern, wie ArticlesTask sie aus AppSettings nimmt. */
    private ServerResponse load(String addSearch) {
        return client.loadArticles(token, false, settings.getCountryCode(), addSearch, settings.getRemoveSearch(), null,
                settings.getRemoveLocal(), settings.getAddCategories(), settings.getRemoveCategories(), null,
                settings.getReadIds(), null, settings.getInAppPurchase(), settings.getInAdPurchase(),
                settings.getTenant().getLastconfig(), settings.getEventSubscription(), settings.getLoyaltyPoints());
    }

    private static Category category(List<Category> categories, String id) {
        for (Category c : categories) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object o : items) {
            ids.add(o instanceof Article ? ((Article) o).getId() : ((Category) o).getName());
        }
        return ids;
    }

    @Test
    public void fullAnswerBecomesTheModelTheTasksRead() {
        ServerResponse r = load(null);
        Category top = category(r.getCategories(), "top");
        assertEquals(Arrays.asList("d0001", "d0003", "d0004", "d0005"), ids(top.getArticles()));
        assertTrue(top.isTop() && top.isMoreArticles());
        Article first = top.getArticles().get(0);
        assertEquals(MAY_2_0730_UTC, first.getPublicationDate().getTime());
        assertEquals(2, first.getSize());
        assertEquals("Mannheimer Morgen", first.getSimilar().get(0).getTitle());
        assertEquals("Rhein-Neckar-Zeitung", first.getFeed().getTitle());
        assertEquals(2, first.getHtml().size());
        assertEquals("Das Riesenrad", top.getArticles().get(1).getGallery().get(1).getText());
        Article vote = category(r.getCategories(), "VOTE").getArticles().get(0);
        assertEquals(Arrays.asList("Ja", "Nein"), vote.getAnswers());
        assertEquals(-1, vote.getMyvote());
        assertEquals(Arrays.asList(0, 0), vote.getVoteresult());
        assertEquals("England", r.getCountries().getMap().get("en"));
        assertEquals("Rhein-Neckar News", r.getConfig().getName());
        assertEquals("sommerfest", r.getEvent().getName());
        assertEquals("json", r.getAd().getAdtype());
        assertTrue(ids(r.getIgnoredcategories()).contains("Kultur"));
        assertTrue(category(r.getCategories(), "blog").getArticles().isEmpty());
    }

    @Test
    public void badDocumentsGiveNoResponse() throws Exception {
        final String[] bodies = {"{\"countries\": [\"de\"]}", "{\"categories\": [{\"id\": \"top\", \"articles\": [{",
                "{\"categories\": [{\"id\": \"top\", \"articles\": [{\"id\": \"x\", \"publicationDate\": \"gestern\"}]}]}"};
        final int[] served = {0};
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = bodies[served[0]++].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            pointAt("http://127.0.0.1:" + bad.getAddress().getPort());
            client = new NewsClient(app);
            for (String body : bodies) {
                assertNull(body, load(null));
            }
            assertEquals(3, served[0]);
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void launcherLoadIsStoredAndReadBackThroughTheProvider() {
        startHome();
        List<String> rows = new ArrayList<>();
        Cursor c = app.getContentResolver().query(NewsContentProvider.getUri(app, "categories"), null, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("c_name")) + "/" + c.getString(c.getColumnIndex("a_id")));
        }
        c.close();
        assertEquals(rows.toString(), Arrays.asList("Top-Nachrichten/d0001", "Politik/d0101"), rows.subList(0, 2));
        assertTrue(rows.toString(), rows.contains("Abstimmung/v0001") && !rows.toString().contains("Kultur"));

        c = app.getContentResolver().query(NewsContentProvider.getUri(app, "summary", "top"), null, null, null, null);
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("a_id")));
        }
        assertEquals(Arrays.asList("d0001", "d0003", "d0004", "d0005"), ids);
        c.moveToFirst();
        assertEquals(MAY_2_0730_UTC, c.getLong(c.getColumnIndex("a_publication_date")));
        assertEquals(2, c.getInt(c.getColumnIndex("a_cluster_size")));
        assertEquals(2, c.getInt(c.getColumnIndex("a_pages")));
        assertTrue(c.getString(c.getColumnIndex("a_brand_image1")).endsWith("/img/feed-mm.png"));
        c.moveToNext();
        List<Image> gallery = new Gson().fromJson(c.getString(c.getColumnIndex("a_gallery")), new TypeToken<List<Image>>() {
        }.getType());
        assertEquals("M. Kern", gallery.get(0).getImgauthor());
        c.close();

        c = app.getContentResolver().query(NewsContentProvider.getUri(app, "pages"), null, "p_article_id = ?",
                new String[] {"top/d0001"}, null);
        assertEquals(2, c.getCount());
        c.close();
        c = app.getContentResolver().query(NewsContentProvider.getUri(app, "summary", "VOTE"), null, null, null, null);
        c.moveToFirst();
        assertEquals("Nein", c.getString(c.getColumnIndex("a_answer2")));
        assertEquals(-1, c.getInt(c.getColumnIndex("a_myvote")));
        c.close();
    }

    @Test
    public void summariesOfTypeOneShareAPageButFullArticlesKeepTheirRows() throws Exception {
        // Politik beginnt mit zwei Kurzmeldungen (Typ 1), die zweite ein Bild ohne Maße (eine ganze Seite), danach die beiden Artikel
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(NewsServer.DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject politik = data.getAsJsonObject("countries").getAsJsonObject("de").getAsJsonArray("categories").get(1).getAsJsonObject();
        JsonArray articles = JsonParser.parseString("[{\"id\": \"k0001\", \"type\": 1, \"summary\": \"Kurz: Stadtfest am Samstag.\", "
                + "\"publicationDate\": \"2024-05-02T11:00:00\"}, {\"id\": \"k0002\", \"type\": 1, \"image\": \"{server}/img/plakat.png\", "
                + "\"publicationDate\": \"2024-05-02T11:00:00\"}]").getAsJsonArray();
        articles.addAll(politik.getAsJsonArray("articles"));
        politik.add("articles", articles);
        File file = File.createTempFile("news", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        NewsServer typed = new NewsServer(0, file.getPath()).start();
        try {
            pointAt(typed.getUrl());
            startHome();
            Cursor c = app.getContentResolver().query(NewsContentProvider.getUri(app, "summary", "politik"), null, null, null, null);
            List<String> ids = new ArrayList<>();
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("a_id")));
            }
            c.close();
            assertEquals(Arrays.asList(null, "d0101", "d0102", null), ids);
            c = app.getContentResolver().query(NewsContentProvider.getUri(app, "pages"), null, "p_article_id = ?",
                    new String[] {"politik/d0102"}, null);
            assertEquals(1, c.getCount());
            c.close();
        } finally {
            typed.stop();
            file.delete();
        }
    }

    @Test
    public void searchTermAndCategoryChangesReachTheNextLoad() {
        assertFalse(ids(load(null).getCategories()).contains("Kultur"));
        // wie CategorySettingsCursorAdapter sie ablegt: Namen, mit "|" verbunden
        settings.setAddCategories("Kultur");
        settings.setRemoveCategories("Sport|Politik");
        ServerResponse next = load("Brücke");
        List<String> names = ids(next.getCategories());
        assertTrue(names.toString(), names.contains("Kultur") && names.contains("Brücke"));
        assertFalse(names.toString(), names.contains("Sport") || names.contains("Politik"));
        List<String> ignored = ids(next.getIgnoredcategories());
        assertTrue(ignored.toString(), ignored.containsAll(Arrays.asList("Sport", "Politik")) && !ignored.contains("Kultur"));
        Category search = next.getCategories().get(names.indexOf("Brücke"));
        assertTrue(search.isSearch());
        assertEquals(Arrays.asList("d0001"), ids(search.getArticles()));
        settings.cleanArticleTaskParams();
        assertEquals(names, ids(load(null).getCategories()));
    }

    @Test
    public void moreArticlesPageThroughACategoryWithoutRepeats() {
        Category top = category(load(null).getCategories(), "top");
        List<String> seen = ids(top.getArticles());
        List<String> request = new ArrayList<>(seen);
        request.add(0, "top");
        Category more = client.loadMoreArticles(token, request.toArray(new String[0])).getCategories().get(0);
        assertEquals("top", more.getId());
        assertEquals(Arrays.asList("d0006"), ids(more.getArticles()));
        assertFalse(more.isMoreArticles());
        request.add("d0006");
        assertTrue(client.loadMoreArticles(token, request.toArray(new String[0])).getCategories().get(0).getArticles().isEmpty());
    }

    @Test
    public void voteAnswerShowsInTheNextLoadsTallies() {
        client.saveVoteAnswer(token, "v0001", "1", null, null);
        Article vote = category(load(null).getCategories(), "VOTE").getArticles().get(0);
        assertEquals(1, vote.getMyvote());
        assertEquals(1, vote.getVotetotal());
        assertEquals(Arrays.asList(0, 100), vote.getVoteresult());
    }
}
