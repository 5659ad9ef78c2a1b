package de.peltezo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.peltezo.lib.utils.DataStorage;

import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import surveyapi.SurveyServer;

/**
 * Startet den Ersatz-Server, vertraut genau seinem Zertifikat, stellt die Bibliothek auf ihn um
 * und lässt die AsyncTasks der Bibliothek erst bei {@link #settle()} laufen.
 */
public class SurveyServerRule extends ExternalResource {

    public static final String APP = "de.example.app";

    public SurveyServer server;

    private final PausedExecutorService executor = new PausedExecutorService();

    private SSLSocketFactory previousFactory;

    @Override
    protected void before() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("survey", SurveyServer.certificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // DataStorage hält die SharedPreferences statisch: je Test neu holen
        Field pref = DataStorage.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        startServer();
    }

    @Override
    protected void after() {
        server.stop();
        executor.shutdownNow();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }

    /** Startet einen neuen Server und stellt die Bibliothek auf ihn um. */
    public void startServer() throws Exception {
        server = new SurveyServer(APP);
        DataStorage.setValue(RuntimeEnvironment.getApplication(), "baseUri", server.baseUrl());
    }

    /** Lässt Hintergrund-Tasks und Hauptschleife laufen, bis nichts mehr ansteht. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }
}
