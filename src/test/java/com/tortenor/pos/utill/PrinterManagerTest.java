/*
 * Tests PrinterManager's USB path and the persistence of WifiSharePreference under Robolectric. A
 * Codes subscriber on the default EventBus records the msg code of every ConnectEvent, SendEvent
 * and CloseEvent in the order they arrive. A single list comparison then checks both which
 * outcomes were reported and in what order.
 */
package com.tortenor.pos.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jolimark.printerlib.VAR;
import com.tortenor.pos.event.CloseEvent;
import com.tortenor.pos.event.ConnectEvent;
import com.tortenor.pos.event.SendEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * EventBus 2 (the de.greenrobot package) finds these handlers by the method name onEvent and
     * by parameter type, so they must stay public and keep that name.
     */
    public static class Codes {
        final List<Integer> seen = new ArrayList<>();

        public void onEvent(ConnectEvent event) {
            seen.add(event.msg);
        }

        public void onEvent(SendEvent event) {
            seen.add(event.msg);
        }

        public void onEvent(CloseEvent event) {
            seen.add(event.msg);
        }
    }

    @Test
    public void usbConnectSendCloseArePostedAsCodes() {
        Codes codes = new Codes();
        EventBus.getDefault().register(codes);
        PrinterManager manager = PrinterManager.getInstance();
        // Each of the six manager calls from here to the second close posts exactly one code, so
        // the expected list lines up with them in order. The first code is for this USB connect
        // made while the manager was set up for WiFi.
        manager.initRemotePrinter(VAR.TransType.TRANS_WIFI, "127.0.0.1:9100");
        manager.connectUsbPrinter(RuntimeEnvironment.getApplication());
        manager.initRemotePrinter(VAR.TransType.TRANS_USB, "usb");
        manager.connectUsbPrinter(RuntimeEnvironment.getApplication());
        assertTrue(manager.isUsbConnected());
        manager.sendUsbData(new byte[]{0x1b, 0x40});
        // A null payload and a repeated close must each be reported as a code of their own rather
        // than throw.
        manager.sendUsbData(null);
        manager.closeUsbPrinter();
        manager.closeUsbPrinter();
        assertFalse(manager.isUsbConnected());
        EventBus.getDefault().unregister(codes);
        assertEquals(Arrays.asList(294, 336, 295, 324, 313, 297), codes.seen);
    }

    @Test
    public void wifiSharePreferenceKeepsIpAndPort() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
        WifiSharePreference saved = new WifiSharePreference(RuntimeEnvironment.getApplication());
        // A fresh preference reads an empty IP, not null. The second instance shows that the
        // values are written through to storage, not just held in the object.
        assertEquals("", saved.getIP());
        saved.setIP("printer.local");
        saved.setPort("9100");
        WifiSharePreference read = new WifiSharePreference(RuntimeEnvironment.getApplication());
        assertEquals("printer.local", read.getIP());
        assertEquals("9100", read.getPort());
    }
}
