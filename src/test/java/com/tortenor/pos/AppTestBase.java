/*
 * Shared setup for app tests: before each test a PrintHubServer is started on a temporary folder,
 * and the app's web_url preference and ANDROID_ID are pointed at it. After each test the server is
 * stopped. Subclasses launch NavigationActivity, step the main looper with waitFor until
 * background work shows up, read the server's logged requests and call the page's JavaScript
 * bridges by reflection.
 */
package com.tortenor.pos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import printhub.PrintHubServer;

/** Starts the stub print-hub server and the app against it. */
public abstract class AppTestBase {
    /**
     * The device id every test starts with; tests register it in server.devices to make the device
     * known.
     */
    static final String DEVICE = "device-1";
    /**
     * The server works from this folder, and it is deleted after each test, so files such as
     * PrintTest's receipt.png never leak between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    PrintHubServer server;
    String webUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and webUrl is then built from the port the server reports.
        server = new PrintHubServer(0, folder.getRoot());
        webUrl = "http://127.0.0.1:" + server.getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        // Written before launch, because the activity reads web_url when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("web_url", webUrl).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup runs the activity through create, start and resume, so it is on screen when returned.
     */
    NavigationActivity launch() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** Runs the main looper, a second of its clock a step, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 30-second real-time limit; the looper clock advances much faster, one second a pass.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once without moving the clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short real sleep lets background threads finish network calls before the looper
            // runs what they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    boolean logged(String text) {
        // Matches any substring of a logged request line, for example a path with its query or a
        // method with its body.
        for (String request : server.requests) {
            if (request.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Calls the page's JavaScript bridge as the page would. */
    static void callBridge(WebView view, String bridge, String method, String... args) throws Exception {
        Object target = shadowOf(view).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is a String, so the method is looked up with one String parameter
        // for each argument.
        java.util.Arrays.fill(types, String.class);
        Method call = target.getClass().getMethod(method, types);
        // setAccessible lets the public method be invoked even when the bridge's class is not
        // public.
        call.setAccessible(true);
        call.invoke(target, (Object[]) args);
    }
}
