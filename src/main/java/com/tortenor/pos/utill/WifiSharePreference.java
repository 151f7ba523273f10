/*
 * Saves and reads a Wi-Fi printer's IP address and port as strings in a private SharedPreferences
 * file, and returns an empty string for any value that was never saved.
 */
package com.tortenor.pos.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSharePreference {

    private Context context = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    private final static String WIFI_CONFIG = "wifi_config";
    private static final String WIFI_IP = "wifi_IP";
    private static final String WIFI_PORT = "wifi_port";

    public WifiSharePreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("WIFI_CONFIG", Context
                .MODE_PRIVATE);
        // A single editor is kept for the object's lifetime. Each setter calls commit, which
        // writes synchronously, so the value is stored by the time the setter returns.
        editor = sharedPreferences.edit();
    }

    public String getIP() {
        return sharedPreferences.getString(WIFI_IP, "");
    }

    public void setIP(String ip) {
        editor.putString(WIFI_IP, ip);
        editor.commit();
    }

    public String getPort() {
        return sharedPreferences.getString(WIFI_PORT, "");
    }

    public void setPort(String port) {
        editor.putString(WIFI_PORT, port);
        editor.commit();
    }

}
