/*
 * Carries an integer code, given at construction, in a public field.
 */
package com.tortenor.pos.event;

public class ConnectEvent {
    private final static String TAG = "ConnectEvent";
    public int msg;

    public ConnectEvent(int msg) {
        this.msg = msg;
    }
}
