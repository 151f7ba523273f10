// Stand-in for Epson's ePOS2 SDK (not served by any registry): told when sent data is done.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
