// Stand-in for the Jolimark printer library (not served by any registry): a USB printer taken as
// attached to this machine; it opens, reports its type, takes bytes and closes.
package com.jolimark.printerlib;

import android.content.Context;

public class UsbPrinter {
    private boolean connected;

    public UsbPrinter(Context context) {
    }

    /**
     * This always opens with no device attached and ignores the timeout, whereas the library needs
     * a real printer plugged in.
     */
    public boolean openUsbPrinter(int timeout) {
        connected = true;
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    public VAR.PrinterType getPrinterType() {
        return connected ? VAR.PrinterType.PT_THERMAL : null;
    }

    public int sendUsbPrinter(byte[] data) {
        return connected ? data.length : -1;
    }

    public boolean closeUsbPrinter() {
        connected = false;
        return true;
    }
}
