// Stand-in for the Jolimark printer library (not served by any registry): its enums.
package com.jolimark.printerlib;

public class VAR {
    public enum TransType {
        TRANS_WIFI,
        TRANS_USB,
    }

    public enum PrinterType {
        PT_THERMAL,
    }
}
