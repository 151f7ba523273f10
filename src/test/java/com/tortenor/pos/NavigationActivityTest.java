package com.tortenor.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
