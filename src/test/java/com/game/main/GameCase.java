/*
 * Base for the Robolectric tests of MainActivity. start sets a fixed ANDROID_ID, grants the three
 * permissions if asked, runs the activity through setup and drops the activities it started. The
 * other helpers reach the X5 view's platform WebView and its shadow. await polls the main looper
 * for a value. serve runs a local HTTP server that counts requests in hits. tearDown destroys the
 * activity unless a test already did, then stops any server.
 */
package com.game.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

// The host's part: device id, permissions, the activity's life, a web server.
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    static final String GAME_URL = "https://cdn.game.example/game/index_android.html";
    static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    final AtomicInteger hits = new AtomicInteger();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HttpServer server;

    void start(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // device42 is the deviceId the tests expect in the game URL.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        if (granted) {
            shadowOf(app).grantPermissions(PERMS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Cleared so that later checks of started activities see only what a test itself triggers.
        shadowOf(activity).clearNextStartedActivities();
    }

    ShadowWebView web() {
        return shadowOf(view());
    }

    JavaScriptFunction tsh5() {
        // TSH5 is the name under which the activity registers its JavaScriptFunction.
        return (JavaScriptFunction) web().getJavascriptInterface("TSH5");
    }

    WebView view() {
        // The X5 view wraps a platform WebView, whose Robolectric shadow records loads and
        // clients.
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.tencent_webview)).getView();
    }

    // runs the main looper until value is non-null, 5 s at most
    <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        // 50 tries of 100 ms make the 5 s; a value still null after that is returned as null.
        for (int i = 0; i < 50 && result == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    String awaitGameUrl() throws InterruptedException {
        // String.valueOf turns a null last URL into "null", so startsWith cannot throw before
        // anything loads.
        return await(() -> String.valueOf(web().getLastLoadedUrl()).startsWith(GAME_URL) ? web().getLastLoadedUrl() : null);
    }

    // a path holding "missing" gets 404
    String serve(String body) throws IOException {
        // Port 0 lets the system choose a free port, which the returned base URL carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // The length is the char count, which equals the byte count only for ASCII bodies,
            // such as the ones the tests pass.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Skipped when a test has already destroyed the activity itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }
}
