/*
 * Launches NavigationActivity against the stub print-hub server and checks the start screen,
 * device registration, the network watch, the side menu's panels and dialogs, and the confirmation
 * on back. Most checks read view visibility and the URLs the shadow WebViews last loaded.
 * Server-side effects are read from server.devices and from logged request lines. Steps that wait
 * on background work go through waitFor, while direct UI reactions are asserted right after
 * performClick.
 */
package com.tortenor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest extends AppTestBase {

    @Test
    public void startShowsKitchenPanelWithPosPage() {
        NavigationActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kitchen_lyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.printer_lyt).getVisibility());
        assertEquals(webUrl + "pos", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Android_Id :" + DEVICE, ((TextView) activity.findViewById(R.id.device_id)).getText().toString());
    }

    @Test
    public void registeredDeviceGetsItsLogPageAndAnUnknownOneTheIdPanel() throws Exception {
        // server.devices maps an android id to its restaurant; this entry makes the device
        // registered.
        server.devices.put(DEVICE, "rest-42");
        NavigationActivity activity = launch();
        WebView logs = activity.findViewById(R.id.webiew);
        waitFor(() -> logs.getVisibility() == View.VISIBLE);
        // A registered device's log page is web_url + "printer/v3/logs/" + its restaurant, here
        // rest-42.
        assertEquals(webUrl + "printer/v3/logs/rest-42", shadowOf(logs).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.android_lyt).getVisibility());

        // A second launch reads the new ANDROID_ID; since unknown-9 is not in server.devices, the
        // id panel is shown instead of the log page.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-9");
        NavigationActivity unknown = launch();
        waitFor(() -> unknown.findViewById(R.id.android_lyt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.webiew).getVisibility());
        // The id panel shows the text "Android Id : " followed by the id, which differs from the
        // "Android_Id :" text in the start-screen check above.
        assertEquals("Android Id : unknown-9", ((TextView) unknown.findViewById(R.id.android_id)).getText().toString());
    }

    @Test
    public void offlineShowsNoNetworkAndWaitsToRegisterUntilOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, DetectConnection.checkInternetConnection returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Network", shadowOf(alert).getTitle().toString());
        // While offline, no register request reaches the server.
        assertFalse(logged("register"));

        shadowOf(manager).setActiveNetworkInfo(online);
        // Once the network is back, the alert must close and the register request must carry the
        // device id, as register?android_id=device-1.
        waitFor(() -> !alert.isShowing() && logged("register?android_id=" + DEVICE));
    }

    @Test
    public void destroyedScreensStopWatchingTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both screens are created and destroyed before the network drops, so any watcher they
        // left behind would be the only one still able to react.
        Robolectric.buildActivity(NavigationActivity.class).setup().destroy();
        Robolectric.buildActivity(WebViewActivity.class).setup().destroy();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Five seconds of looper time is enough for a live watcher to have shown its No Network
        // alert, which the next line rules out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sideMenuRowsSwitchPanelsAndCloseTheDrawer() throws Exception {
        NavigationActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View menu = activity.findViewById(R.id.sidemenu);
        // Opened without animation, so the drawer starts fully open.
        drawer.openDrawer(GravityCompat.START, false);
        menu.findViewById(R.id.printer_lyt).performClick();
        waitFor(() -> {
            // computeScroll steps the drawer's settling, so its closing can finish while waitFor
            // idles the looper.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printer_lyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.kitchen_lyt).getVisibility());

        // Switching back needs no wait: the panels change within the click itself.
        menu.findViewById(R.id.kitchen_lyt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kitchen_lyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.printer_lyt).getVisibility());
    }

    @Test
    public void updateHostSavesWebUrlAndClosesAndAnEmptyHostIsRefused() {
        NavigationActivity activity = launch();
        View update = activity.findViewById(R.id.sidemenu).findViewById(R.id.update_lyt);
        update.performClick();
        // The update dialog is opened once to check that close3 dismisses it without saving.
        android.support.v7.app.AlertDialog closed = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.close3).performClick();
        assertFalse(closed.isShowing());

        update.performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        // An empty host is refused with this error, and the dialog stays open.
        assertEquals("Enter Ipaddress / host", ((TextInputLayout) dialog.findViewById(R.id.password_layout)).getError().toString());
        assertFalse(activity.isFinishing());

        ((EditText) dialog.findViewById(R.id.password)).setText("printhub.local:8081");
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("http://printhub.local:8081/", PreferenceManager.getDefaultSharedPreferences(activity).getString("web_url", ""));
        // After saving, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAllDevicesLogsOutWithTheAdminPasswordOnly() throws Exception {
        server.devices.put(DEVICE, "rest-42");
        NavigationActivity activity = launch();
        activity.findViewById(R.id.sidemenu).findViewById(R.id.setting_lyt).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.password);
        // A wrong password leaves the dialog open with an error, and nothing is posted.
        password.setText("guess");
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("wrong password", ((TextInputLayout) dialog.findViewById(R.id.password_layout)).getError().toString());
        assertTrue(dialog.isShowing());

        // The built-in admin password is accepted when no admin_password preference is set.
        password.setText("<ADMIN_PASSWORD>");
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("All Device removed", ShadowToast.getTextOfLatestToast());
        // The logout body holds only android_id, because the other PostDetailRes fields stay null
        // and are left out.
        assertTrue(logged("POST /printer/v1/node/logout {\"android_id\":\"" + DEVICE + "\"}"));
        // The server drops the device, so after refresh the id panel replaces the log page.
        assertFalse(server.devices.containsKey(DEVICE));

        activity.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.android_lyt).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.sidemenu).findViewById(R.id.setting_lyt).performClick();
        android.support.v7.app.AlertDialog declined = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The no button closes the dialog without logging out.
        declined.findViewById(R.id.no).performClick();
        assertFalse(declined.isShowing());
    }

    @Test
    public void aRotatedAdminPasswordReplacesTheBuiltInOne() throws Exception {
        // A stored admin_password takes the place of the built-in one, which is then refused.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("admin_password", "rotated-7").commit();
        launch().findViewById(R.id.sidemenu).findViewById(R.id.setting_lyt).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.password);
        password.setText("<ADMIN_PASSWORD>");
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("wrong password", ((TextInputLayout) dialog.findViewById(R.id.password_layout)).getError().toString());
        password.setText("rotated-7");
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(logged("POST /printer/v1/node/logout"));
    }

    @Test
    public void backAsksBeforeClosing() {
        NavigationActivity activity = launch();
        // Back does not close the screen at once; it opens a dialog with the choice.
        activity.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal the button click posted to the looper before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
