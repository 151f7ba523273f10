// Stand-in for Epson's ePOS2 SDK (not served by any registry): keeps the log settings it is given.
package com.epson.epos2;

import android.content.Context;

public class Log {
    private static int period, output, port, logSize, logLevel;
    private static String ipAddress;

    /**
     * This stub only stores the values and logs nothing, unlike the SDK, which starts logging as
     * these settings say.
     */
    public static void setLogSettings(Context context, int period, int output, String ipAddress, int port, int logSize, int logLevel) throws Epos2Exception {
        Log.period = period;
        Log.output = output;
        Log.ipAddress = ipAddress;
        Log.port = port;
        Log.logSize = logSize;
        Log.logLevel = logLevel;
    }
}
