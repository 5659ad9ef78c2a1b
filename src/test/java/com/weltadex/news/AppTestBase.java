package com.weltadex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.view.BaseFragmentActivity;
import com.weltadex.news.view.HomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import newsapi.NewsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Grundlage der App-Tests: der Ersatz-Server auf 127.0.0.1, die App auf ihn eingestellt,
 * AsyncTasks laufen bei {@link #settle()} im Test-Thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static NewsServer server;

    protected final PausedExecutorService executor = new PausedExecutorService();

    protected Application app;

    protected AppSettings settings;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NewsServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() throws Exception {
        // Robolectric behält statische Felder zwischen den Tests: Singletons der App neu anlegen lassen
        for (Class<?> c : new Class<?>[] { AppSettings.class, Analytics.class, BitmapLru.class, GAFacade.class,
                Class.forName("com.weltadex.news.view.SimplyRemoteViewsFactory"), BaseFragmentActivity.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(executor);
        app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getIntance(app);
        settings.setCountryCode("de");
        pointAt(server.getUrl());
    }

    protected void pointAt(String url) {
        settings.setNewsServer(url);
        settings.setAdServer(url);
        settings.setAppServer(url);
    }

    /** Lässt Hauptschleife und Hintergrund-Tasks laufen, bis nichts mehr ansteht. */
    protected void settle() {
        do {
            awaitLoaders();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0 || loadersBusy());
    }

    /** Die CursorLoader von support-v4 fragen auf einem eigenen Thread-Pool ab; ihr Ergebnis kommt danach über die Hauptschleife. */
    private static boolean loadersBusy() {
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void awaitLoaders() {
        long end = System.currentTimeMillis() + 10000;
        while (loadersBusy()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("loader timeout");
            }
            LockSupport.parkNanos(1000000);
        }
    }

    /** Wartet (höchstens 10 s) auf Arbeit anderer Threads, z. B. Volley. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        settle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout");
            }
            Thread.sleep(20);
            settle();
        }
    }

    protected ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return controller;
    }

    /** nineoldandroids merkt sich laufende Animationen statisch; ohne Leeren startet nach einem Test mit offener Animation keine neue. */
    @Before
    public void clearAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }
}
