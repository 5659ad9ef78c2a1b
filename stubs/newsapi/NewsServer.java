// Platzhalter für die News-API (news-api.example), den JSON-Anzeigenserver (ads.example) und die Anmeldeseite
// (news-app.example/oauth), die hier nicht erreichbar sind: ein kleiner HTTP-Server auf 127.0.0.1, Inhalte aus news.json.
package newsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class NewsServer {

    public static final String DATA = "stubs/newsapi/news.json";
    private static final int MORE = 10;
    private static final String[] VAST_EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"};

    /** Was der Server über einen Nutzer (accesstoken) speichert. */
    public static class User {
        public final String token;
        public String country, devicetoken, notify, email, oauth;
        public int premium, loginPremium, logins;
        public final Set<String> added = new LinkedHashSet<>(), removed = new LinkedHashSet<>(), searches = new LinkedHashSet<>(),
                locals = new LinkedHashSet<>(), read = new LinkedHashSet<>(), points = new LinkedHashSet<>(),
                events = new LinkedHashSet<>(), opened = new LinkedHashSet<>();

        User(String token) {
            this.token = token;
        }

        public int level() {
            return Math.max(premium, loginPremium);
        }
    }

    private final JsonObject data;
    private final int port;
    private HttpServer server;
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    // Artikel-Id -> accesstoken -> Antwort (0 oder 1)
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();

    public NewsServer() throws IOException {
        this(0, DATA);
    }

    public NewsServer(int port, String dataFile) throws IOException {
        this.port = port;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    public NewsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Anzahl der Aufrufe eines Pfads (z. B. "/track/view"). */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public synchronized User user(String token) {
        String key = token == null ? "" : token;
        User u = users.get(key);
        if (u == null) {
            u = new User(key);
            users.put(key, u);
        }
        return u;
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DATA).start();
        System.out.println(s.getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        Map<String, String> p = params(ex);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String type = "application/json; charset=UTF-8";
        byte[] body;
        if (path.endsWith(".png")) {
            type = "image/png";
            body = png(path);
        } else if (path.endsWith(".mp4")) {
            type = "video/mp4";
            body = new byte[0];
        } else if (path.startsWith("/vast/")) {
            type = "application/xml";
            body = text(vast(path.substring(6).replace(".xml", "")), base);
        } else if (path.startsWith("/oauth/")) {
            type = "text/html; charset=UTF-8";
            body = text(oauth(user(path.substring(7)), p), base);
        } else {
            body = text(api(path.substring(path.lastIndexOf('/') + 1), user(p.get("accesstoken")), p).toString(), base);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject api(String action, User u, Map<String, String> p) {
        JsonObject r = new JsonObject();
        switch (action) {
            case "articles":
                if (p.containsKey("clusterid")) {
                    r.add("articles", cluster(u, p.get("clusterid")));
                } else if (p.containsKey("catid")) {
                    r.add("categories", more(u, p.get("catid"), split(p.get("ignoredids"), ",")));
                } else {
                    load(u, p, r);
                }
                break;
            case "config":
                JsonObject land = land(String.valueOf(p.get("shortname")).toLowerCase(Locale.ROOT));
                if (land != null) {
                    r.add("config", land.get("tenant"));
                }
                break;
            case "topnews":
                top(u, p, r);
                break;
            case "user":
                if (p.containsKey("SetPremiuM")) {
                    u.premium = Integer.parseInt(p.get("SetPremiuM"));
                }
                u.devicetoken = p.getOrDefault("devicetoken", u.devicetoken);
                u.notify = p.getOrDefault("notify", u.notify);
                u.email = p.getOrDefault("email", u.email);
                u.points.addAll(split(p.get("loyaltyPoints"), ","));
                loyalty(u, r);
                r.addProperty("premium", String.valueOf(u.level()));
                break;
            case "vote":
                Map<String, Integer> v = votes.get(p.get("articleid"));
                if (v == null) {
                    v = new HashMap<>();
                    votes.put(p.get("articleid"), v);
                }
                v.put(u.token, Integer.parseInt(p.get("answer")));
                break;
            case "notification":
                u.opened.add(p.get("articleid"));
                break;
            case "ad":
                String zone = p.getOrDefault("zone", "").replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
                r.addProperty("image", "{server}/img/ad-" + zone + ".png");
                r.addProperty("link", "{server}/ad/click?zone=" + zone);
                r.addProperty("track", "{server}/track/view?zone=" + zone);
                r.addProperty("trackclick", "{server}/track/click?zone=" + zone);
                break;
            case "suggest":
                r.add("options", suggest(u, p.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT)));
                break;
            default:
        }
        return r;
    }

    /** Volle Ladung: Auswahl des Nutzers fortschreiben, dann Kategorien, Länder, Einstellungen. */
    private void load(User u, Map<String, String> p, JsonObject r) {
        u.country = land(p.get("country")) != null ? p.get("country") : country(u);
        u.logins++;
        for (String name : split(p.get("category"), "\\|")) {
            u.removed.remove(name);
            u.added.add(name);
        }
        for (String name : split(p.get("removecategory"), "\\|")) {
            u.added.remove(name);
            u.removed.add(name);
        }
        u.searches.addAll(split(p.get("search"), "\\|"));
        u.searches.removeAll(split(p.get("removesearch"), "\\|"));
        u.locals.addAll(split(p.get("local"), "\\|"));
        u.locals.removeAll(split(p.get("removelocal"), "\\|"));
        u.read.addAll(split(p.get("read"), ","));
        u.points.addAll(split(p.get("loyaltyPoints"), ","));
        u.events.addAll(split(p.get("event"), ","));
        u.events.addAll(split(p.get("ignoreevent"), ","));

        JsonObject land = land(u.country);
        int size = Integer.parseInt(p.getOrDefault("size", "4"));
        String first = p.get("articleid") == null ? null : p.get("articleid").replaceFirst("^_", "");
        JsonArray categories = new JsonArray();
        JsonArray ignored = new JsonArray();
        for (JsonElement e : land.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            String name = c.get("name").getAsString();
            boolean active = c.has("inactive") ? u.added.contains(name) : !u.removed.contains(name);
            if (active) {
                categories.add(category(u, c, list(c), size, first));
            } else {
                ignored.add(category(u, c, new ArrayList<JsonObject>(), 0, null));
            }
        }
        for (String term : u.searches) {
            categories.add(category(u, search("search:" + term, term, "search"), match(u.country, term), size, first));
        }
        for (String local : u.locals) {
            categories.add(category(u, search("local:" + local, local, "local"), match(u.country, local), size, first));
        }
        if (u.locals.isEmpty() && land.has("localinput")) {
            JsonObject input = search("local", land.get("localinput").getAsString(), "local");
            input.addProperty("input", true);
            categories.add(category(u, input, new ArrayList<JsonObject>(), 0, null));
        }
        if (categories.size() > 0 && !u.read.isEmpty()) {
            JsonArray read = new JsonArray();
            for (String id : u.read) {
                read.add(id);
            }
            categories.get(0).getAsJsonObject().add("read", read);
        }
        r.add("categories", categories);
        r.add("ignoredcategories", ignored);
        r.addProperty("accesstoken", p.get("accesstoken"));
        r.addProperty("country", u.country);
        JsonObject countries = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("countries").entrySet()) {
            countries.add(e.getKey(), e.getValue().getAsJsonObject().get("name"));
        }
        r.add("countries", countries);
        r.add("localcategories", land.get("local"));
        for (String key : new String[] {"wikipedia", "loyaltyIcon", "loyaltyEnd", "inappskulist"}) {
            if (land.has(key)) {
                r.add(key, land.get(key));
            }
        }
        JsonObject tenant = land.getAsJsonObject("tenant");
        if (p.getOrDefault("lastconfig", "").compareTo(tenant.get("lastconfig").getAsString()) < 0) {
            r.add("config", tenant);
        }
        if (land.has("event") && !u.events.contains(land.getAsJsonObject("event").get("name").getAsString())) {
            r.add("event", land.get("event"));
        }
        r.add("ad", data.get("ad"));
        r.addProperty("premium", String.valueOf(u.level()));
        r.addProperty("premiumcontent", u.level() > 0);
        if (u.oauth != null) {
            r.addProperty("oauth", u.oauth);
        }
        r.addProperty("numlogin", u.logins);
        r.addProperty("suggest", "{server}/rest/action/suggest");
        loyalty(u, r);
    }

    /** Weitere Artikel einer Kategorie (oder eines Suchbegriffs) ohne die schon geladenen. */
    private JsonArray more(User u, String catid, List<String> ignoredIds) {
        String country = country(u);
        JsonObject c = null;
        List<JsonObject> articles = null;
        for (JsonElement e : land(country).getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(catid)) {
                c = e.getAsJsonObject();
                articles = list(c);
            }
        }
        if (c == null) {
            String term = catid.replaceFirst("^(search|local):", "");
            c = search(catid, term, catid.startsWith("local:") ? "local" : "search");
            articles = match(country, term);
        }
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject a : visible(articles)) {
            if (!ignoredIds.contains(a.get("id").getAsString())) {
                rest.add(a);
            }
        }
        JsonArray r = new JsonArray();
        r.add(category(u, c, rest, MORE, null));
        return r;
    }

    /** Ähnliche Artikel: der Cluster des genannten Artikels. */
    private JsonArray cluster(User u, String articleId) {
        JsonArray r = new JsonArray();
        List<JsonObject> all = all(country(u));
        for (JsonObject a : all) {
            if (a.get("id").getAsString().equals(articleId) && a.has("clusterId")) {
                for (JsonObject o : all) {
                    if (a.get("clusterId").equals(o.get("clusterId"))) {
                        r.add(article(u, o, all));
                    }
                }
            }
        }
        return r;
    }

    private void top(User u, Map<String, String> p, JsonObject r) {
        String country = land(p.get("country")) != null ? p.get("country") : country(u);
        JsonArray categories = land(country).getAsJsonArray("categories");
        JsonObject c = categories.get(0).getAsJsonObject();
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("catid"))) {
                c = e.getAsJsonObject();
            }
        }
        JsonArray articles = new JsonArray();
        for (JsonObject a : visible(list(c))) {
            JsonObject t = new JsonObject();
            for (String key : new String[] {"id", "title", "image"}) {
                if (a.has(key)) {
                    t.add(key, a.get(key));
                }
            }
            articles.add(t);
        }
        r.add("articles", articles);
        r.add("refresh", data.get("refresh"));
    }

    private void loyalty(User u, JsonObject r) {
        Set<String> all = new LinkedHashSet<>();
        for (JsonObject a : all(country(u))) {
            if (a.has("loyaltyPoint")) {
                all.add(a.get("loyaltyPoint").getAsString());
            }
        }
        int found = 0;
        for (String point : u.points) {
            found += all.contains(point) ? 1 : 0;
        }
        r.addProperty("loyaltyPoints", found);
        r.addProperty("missingPoints", all.size() - found);
    }

    private JsonArray suggest(User u, String text) {
        Set<String> terms = new LinkedHashSet<>();
        for (JsonObject a : all(country(u))) {
            List<String> words = new ArrayList<>(Arrays.asList((str(a, "title") + " " + str(a, "summary")).split("[^\\p{L}\\p{N}-]+")));
            words.add(str(a, "title"));
            for (String word : words) {
                if (text.length() > 0 && word.toLowerCase(Locale.ROOT).startsWith(text) && terms.size() < 5) {
                    terms.add(word);
                }
            }
        }
        JsonArray r = new JsonArray();
        for (String term : terms) {
            r.add(term);
        }
        return r;
    }

    /** Anmeldeseite; mit logout=true wird der Nutzer abgemeldet. */
    private String oauth(User u, Map<String, String> p) {
        String body;
        JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(p.get("user")));
        if ("true".equals(p.get("logout"))) {
            u.oauth = null;
            u.loginPremium = 0;
            body = "<p>Abgemeldet.</p>";
        } else if (account != null && account.get("password").getAsString().equals(p.get("password"))) {
            u.oauth = p.get("user");
            u.loginPremium = account.get("premium").getAsInt();
            body = "<p>Angemeldet als " + u.oauth + ".</p>";
        } else {
            body = (p.containsKey("user") ? "<p>Name oder Passwort falsch.</p>" : "")
                    + "<form method=\"post\"><input name=\"user\"><input name=\"password\" type=\"password\">"
                    + "<button>Anmelden</button></form>";
        }
        return "<html><body>" + body + "</body></html>";
    }

    private static String vast(String id) {
        StringBuilder tracking = new StringBuilder();
        for (String event : VAST_EVENTS) {
            tracking.append("<Tracking event=\"").append(event).append("\">{server}/track/").append(event).append("?vast=").append(id)
                    .append("</Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"" + id + "\"><InLine>"
                + "<AdSystem>newsapi</AdSystem><AdTitle>" + id + "</AdTitle><Error>{server}/track/error?vast=" + id + "</Error>"
                + "<Impression>{server}/track/impression?vast=" + id + "</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><TrackingEvents>" + tracking + "</TrackingEvents><VideoClicks>"
                + "<ClickThrough>{server}/ad/click?vast=" + id + "</ClickThrough>"
                + "<ClickTracking>{server}/track/click?vast=" + id + "</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">{server}/video/" + id
                + ".mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Kategorie für die Antwort: bis zu size Artikel, der gewünschte zuerst. */
    private JsonObject category(User u, JsonObject c, List<JsonObject> articles, int size, String first) {
        JsonObject r = c.deepCopy();
        r.remove("inactive");
        List<JsonObject> shown = visible(articles);
        for (JsonObject a : new ArrayList<>(shown)) {
            if (a.get("id").getAsString().equals(first)) {
                shown.remove(a);
                shown.add(0, a);
            }
        }
        JsonArray out = new JsonArray();
        List<JsonObject> all = all(country(u));
        for (JsonObject a : shown.subList(0, Math.min(size, shown.size()))) {
            out.add(article(u, a, all));
        }
        r.add("articles", out);
        r.addProperty("moreArticles", shown.size() > size);
        return r;
    }

    /** Artikel für die Antwort: Quelle, Clustergröße, ähnliche Quellen und Abstimmungsstand. */
    private JsonObject article(User u, JsonObject a, List<JsonObject> all) {
        JsonObject r = a.deepCopy();
        JsonObject feeds = data.getAsJsonObject("feeds");
        if (a.has("feed")) {
            r.add("feed", feeds.get(a.get("feed").getAsString()));
        }
        if (a.has("clusterId")) {
            JsonArray similar = new JsonArray();
            int size = 0;
            for (JsonObject o : all) {
                if (a.get("clusterId").equals(o.get("clusterId"))) {
                    size++;
                    if (o != a && o.has("feed")) {
                        similar.add(feeds.get(o.get("feed").getAsString()));
                    }
                }
            }
            r.addProperty("size", size);
            r.add("similar", similar);
        }
        if (a.has("vote")) {
            Map<String, Integer> v = votes.getOrDefault(a.get("id").getAsString(), new HashMap<String, Integer>());
            int first = 0;
            for (int answer : v.values()) {
                first += answer == 0 ? 1 : 0;
            }
            int percent = v.isEmpty() ? 0 : Math.round(100f * first / v.size());
            JsonArray result = new JsonArray();
            result.add(percent);
            result.add(v.isEmpty() ? 0 : 100 - percent);
            r.add("voteresult", result);
            r.addProperty("votetotal", v.size());
            r.addProperty("myvote", v.getOrDefault(u.token, -1));
        }
        return r;
    }

    /** Nur der erste Artikel eines Clusters steht in der Kategorie, die übrigen kommen als ähnliche. */
    private static List<JsonObject> visible(List<JsonObject> articles) {
        List<JsonObject> r = new ArrayList<>();
        Set<JsonElement> clusters = new LinkedHashSet<>();
        for (JsonObject a : articles) {
            if (!a.has("clusterId") || clusters.add(a.get("clusterId"))) {
                r.add(a);
            }
        }
        return r;
    }

    private static JsonObject search(String id, String name, String kind) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("name", name);
        c.addProperty(kind, true);
        return c;
    }

    /** Artikel des Landes, in deren Text der Begriff vorkommt (ohne Abstimmungen). */
    private List<JsonObject> match(String country, String term) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject a : all(country)) {
            String text = str(a, "title") + " " + str(a, "topic") + " " + str(a, "summary") + " " + (a.has("html") ? a.get("html") : "");
            if (!a.has("vote") && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) {
                r.add(a);
            }
        }
        return r;
    }

    private List<JsonObject> all(String country) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement c : land(country).getAsJsonArray("categories")) {
            r.addAll(list(c.getAsJsonObject()));
        }
        return r;
    }

    private static List<JsonObject> list(JsonObject c) {
        List<JsonObject> r = new ArrayList<>();
        if (c.has("articles")) {
            for (JsonElement a : c.getAsJsonArray("articles")) {
                r.add(a.getAsJsonObject());
            }
        }
        return r;
    }

    private JsonObject land(String code) {
        return code == null ? null : data.getAsJsonObject("countries").getAsJsonObject(code);
    }

    private String country(User u) {
        return u.country != null ? u.country : data.getAsJsonObject("countries").keySet().iterator().next();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static List<String> split(String s, String regex) {
        return s == null || s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split(regex));
    }

    private static byte[] text(String s, String base) {
        return s.replace("{server}", base).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        // Clients ohne Prozent-Kodierung senden UTF-8, HttpServer liest ISO-8859-1
        query = query == null ? null : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String kv : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Einfarbiges PNG als Platzhalterbild, Farbe aus dem Namen. */
    private static byte[] png(String name) throws IOException {
        int w = 160, h = 90, rgb = name.hashCode() & 0x7f7f7f | 0x808080, row = 1 + 3 * w;
        byte[] raw = new byte[h * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(t);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
