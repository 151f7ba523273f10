// Stand-in for Epson's ePOS2 SDK (not served by any registry): the error its calls throw.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public Epos2Exception(String message) {
        super(message);
    }
}
