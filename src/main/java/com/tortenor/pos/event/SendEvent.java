/*
 * Wraps an integer code passed to its constructor in a public field.
 */
package com.tortenor.pos.event;

public class SendEvent {
    private final static String TAG = "SendEvent";
    public int msg;

    public SendEvent(int msg) {
        this.msg = msg;
    }
}
