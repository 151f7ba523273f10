/*
 * Starts NavigationActivity under Robolectric against a live server and reports what the screen
 * shows until time runs out or the activity finishes. System properties choose the server URL, the
 * device id and the run time. The loop sleeps in real time so background work can progress, and
 * idles the main looper so posted work runs. It prints a line only when the description changes.
 */
package com.tortenor.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start: NavigationActivity under Robolectric against -Dweb_url for -Dseconds,
 * printing what it shows whenever that changes. Run only by name: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Defaults to a server on this machine at port 8080 when -Dweb_url is not given; it is
        // stored before launch so the activity reads it at start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_url", System.getProperty("web_url", "http://127.0.0.1:8080/")).commit();
        // -Dandroid_id chooses which device id the app reports; it defaults to device-1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("android_id", "device-1"));
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // -Dseconds defaults to 30.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        String shown = "";
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            // The real sleep gives background threads time; the idle below then runs whatever they
            // posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = describe(activity);
            // Comparing with the last description keeps the output to changes only.
            if (!now.equals(shown)) {
                System.out.println("app: " + now);
                shown = now;
            }
        }
    }

    /**
     * Builds one line from the visible panel, the POS page URL, and either the log page URL or,
     * for an unregistered device, the id text shown.
     */
    private static String describe(NavigationActivity activity) {
        boolean kitchen = activity.findViewById(R.id.kitchen_lyt).getVisibility() == View.VISIBLE;
        String pos = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // webiew is the view id of the print-log WebView, separate from webview, which holds the
        // POS page.
        String logs = shadowOf((WebView) activity.findViewById(R.id.webiew)).getLastLoadedUrl();
        boolean unregistered = activity.findViewById(R.id.android_lyt).getVisibility() == View.VISIBLE;
        return "panel " + (kitchen ? "kitchen" : "printer") + "; POS page " + pos + "; print-log page "
                + (unregistered ? "not registered, " + ((TextView) activity.findViewById(R.id.android_id)).getText() : logs);
    }
}
