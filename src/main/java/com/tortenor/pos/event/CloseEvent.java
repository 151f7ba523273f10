/*
 * Holds one integer code, fixed when constructed, in a public field.
 */
package com.tortenor.pos.event;

public class CloseEvent {
    private final static String TAG = "CloseEvent";
    public int msg;

    public CloseEvent(int msg) {
        this.msg = msg;
    }
}
