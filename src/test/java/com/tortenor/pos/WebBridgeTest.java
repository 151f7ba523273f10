/*
 * Drives the JavaScript bridge named Android on the POS WebView, both in the activity that
 * launch() opens and in WebViewActivity built on its own. Each test calls one bridge method
 * through callBridge and checks what follows. updateStaffSession must lead to a POST to
 * staff/details under webUrl that carries the given token, restaurant, type and module plus a
 * serial entry. notificationSound must show its text as a toast.
 */
package com.tortenor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends AppTestBase {

    private void assertDetailsPosted() throws Exception {
        // The test waits for the request line before checking any field, since the POST may land
        // after callBridge returns. Each JSON fragment is then checked on its own, so the order of
        // keys in the body does not matter, and a failure names the missing fragment. Only the
        // prefix of the other field is matched, because the serial value follows it.
        waitFor(() -> logged("POST /staff/details"));
        for (String value : new String[]{"\"api_token\":\"token-7\"", "\"restaurant_uuid\":\"rest-42\"",
                "\"type\":\"kitchen\"", "\"module\":\"pos\"", "\"other\":\"SERIAL: "}) {
            assertTrue(value, logged(value));
        }
    }

    @Test
    public void posPagePostsStaffSessionDetails() throws Exception {
        WebView pos = launch().findViewById(R.id.webview);
        callBridge(pos, "Android", "updateStaffSession", webUrl + "staff/details", "token-7", "rest-42", "kitchen", "pos");
        assertDetailsPosted();
    }

    @Test
    public void notificationSoundShowsTheMessage() throws Exception {
        WebView pos = launch().findViewById(R.id.webview);
        callBridge(pos, "Android", "notificationSound", "New order 12");
        assertTrue(ShadowToast.showedToast("New order 12"));
    }

    @Test
    public void webViewActivityOpensThePosPageWithTheSameBridge() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        // The activity must load this fixed POS address by itself, before any bridge call is made.
        // The staff/details check that follows then shows that it exposes the same bridge.
        assertEquals("https://www.pos-service.example/pos", shadowOf(page).getLastLoadedUrl());
        callBridge(page, "Android", "updateStaffSession", webUrl + "staff/details", "token-7", "rest-42", "kitchen", "pos");
        assertDetailsPosted();
    }
}
