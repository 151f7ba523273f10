// Stand-in for Epson's ePOS2 SDK (not served by any registry): a status read off the printer's
// socket. A plain socket tells only whether the printer is there; the rest is unknown.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int connection;

    PrinterStatusInfo(int connection) {
        this.connection = connection;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return connection;
    }

    /**
     * These are fixed values, whereas the SDK reports the printer's real cover, paper and error
     * state.
     */
    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaper() {
        return Printer.UNKNOWN;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    public int getPanelSwitch() {
        return Printer.UNKNOWN;
    }

    public int getErrorStatus() {
        return Printer.UNKNOWN;
    }

    public int getAutoRecoverError() {
        return Printer.UNKNOWN;
    }

    public int getBatteryLevel() {
        return Printer.UNKNOWN;
    }
}
