/*
 * Declares one public constant, _all, with the value zero.
 */
package com.tortenor.pos;

public class BR {
    public static final int _all = 0;
    public BR() {
    }
}
