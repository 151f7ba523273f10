package com.tortenor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        server.devices.put(DEVICE, "rest-42");
        NavigationActivity activity = launch();
        WebView logs = activity.findViewById(R.id.webiew);
        waitFor(() -> logs.getVisibility() == View.VISIBLE);
        assertEquals(webUrl + "printer/v3/logs/rest-42", shadowOf(logs).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.android_lyt).getVisibility());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-9");
        NavigationActivity unknown = launch();
        waitFor(() -> unknown.findViewById(R.id.android_lyt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.webiew).getVisibility());
        assertEquals("Android Id : unknown-9", ((TextView) unknown.findViewById(R.id.android_id)).getText().toString());
    }

    @Test
    public void offlineShowsNoNetworkAndWaitsToRegisterUntilOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Network", shadowOf(alert).getTitle().toString());
        assertFalse(logged("register"));

        shadowOf(manager).setActiveNetworkInfo(online);
        waitFor(() -> !alert.isShowing() && logged("register?android_id=" + DEVICE));
    }
}
