// Platzhalter für den Umfrage-Server von de.peltezo.lib (nicht aus einem Repository erhältlich):
// GET …/participant lädt Geräte einer App mit offener Stichprobe ein, POST …/measure zeichnet Messpunkte auf.
// HTTPS auf 127.0.0.1; den Schlüssel erzeugt keytool beim ersten Start im Build-Ordner (certificate() zum Vertrauen).
package surveyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SurveyServer {

    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final long BLOCKING_TIME = 7 * DAY;
    public static final long OPT_OUT_BLOCKING_TIME = 30 * DAY;
    private static final String PASS = "survey";
    private static KeyStore keyStore;

    /** Eingegangene Messpunkte (Formularfelder) in ihrer Reihenfolge. */
    public final BlockingQueue<Map<String, String>> measures = new LinkedBlockingQueue<>();

    private final Set<String> apps;
    // Teilnehmer -> {Art der letzten Entscheidung, Zeitpunkt}
    private final Map<String, Object[]> decisions = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** Startet den Server; die genannten Apps haben eine aktive Stichprobe, in der jedes ihrer Geräte ist. */
    public SurveyServer(String... appIdentifiers) throws Exception {
        apps = new HashSet<>(Arrays.asList(appIdentifiers));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/agof-qds/v3/participant", this::participant);
        server.createContext("/agof-qds/v3/measure", this::measure);
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/agof-qds/v3";
    }

    public void stop() {
        server.stop(0);
    }

    /** Das selbst signierte Zertifikat (SAN IP:127.0.0.1), dem ein Client vertrauen soll. */
    public static Certificate certificate() throws Exception {
        return keyStore().getCertificate("survey");
    }

    private void participant(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        String app = first(query, "appIdentifier");
        List<String> clientIds = new ArrayList<>(query.getOrDefault("participantIdentifier", Collections.emptyList()));
        Collections.sort(clientIds);
        String participant = md5(app + clientIds);
        long now = System.currentTimeMillis();
        long doNotAskUntil = now;
        boolean invite = apps.contains(app) && !clientIds.isEmpty();
        Object[] decision = decisions.get(participant);
        if (!invite || decision != null && "PARTICIPATE".equals(decision[0])) {
            invite = false;
            doNotAskUntil = now + DAY;
        } else if (decision != null && now < (Long) decision[1] + BLOCKING_TIME) {
            invite = false;
            doNotAskUntil = (Long) decision[1] + BLOCKING_TIME;
        }
        StringBuilder json = new StringBuilder("{");
        if (invite) {
            String sample = md5(app).substring(0, 12);
            String invitation = md5(participant + sample + now / DAY);
            String backUrl = first(query, "backURL");
            String surveyUrl = baseUrl() + "/survey?sample=" + sample + "&participant=" + participant
                    + "&invitation=" + invitation + (backUrl == null ? "" : "&backURL=" + backUrl);
            json.append("\"participant\":{\"participantIdentifier\":\"").append(participant).append("\",\"tester\":false},")
                    .append("\"sample\":{\"sampleIdentifier\":\"").append(sample).append("\",\"isActive\":true,")
                    .append("\"sampleConfiguration\":{\"surveyURL\":\"").append(surveyUrl).append("\",")
                    .append("\"invitationTitle\":\"Ihre Meinung zählt\",")
                    .append("\"invitationText\":\"Machen Sie bei einer kurzen Umfrage zu dieser App mit?\",")
                    .append("\"participateButtonText\":\"Teilnehmen\",")
                    .append("\"doNotParticipateButtonText\":\"Nicht jetzt\",")
                    .append("\"optOutButtonText\":\"Nie mehr fragen\",")
                    .append("\"blockingTime\":").append(BLOCKING_TIME)
                    .append(",\"optOutBlockingTime\":").append(OPT_OUT_BLOCKING_TIME).append("}},")
                    .append("\"surveyInvitationId\":\"").append(invitation).append("\",");
        }
        json.append("\"doNotAskUntil\":").append(doNotAskUntil).append("}");
        send(exchange, 200, json.toString());
    }

    private void measure(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, List<String>> field : parse(body.toString("UTF-8")).entrySet()) {
            fields.put(field.getKey(), field.getValue().get(0));
        }
        String type = fields.get("measureEventType");
        if (!"SHOW".equals(type)) {
            decisions.put(String.valueOf(fields.get("participantIdentifier")), new Object[] {type, System.currentTimeMillis()});
        }
        measures.add(fields);
        send(exchange, 204, null);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, List<String>> parse(String raw) throws IOException {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8");
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<String>());
            }
            map.get(key).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? null : values.get(0);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Schlüsselpaar einmal je JVM mit keytool in den Build-Ordner (Elternordner von classes/) schreiben
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File classes = new File(SurveyServer.class.getResource("SurveyServer.class").toURI()).getParentFile().getParentFile();
            File file = new File(classes.getParentFile(), "survey-server.p12");
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "survey",
                    "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + file);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASS.toCharArray());
            }
            keyStore = store;
        }
        return keyStore;
    }
}
