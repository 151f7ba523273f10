/*
 * Pairs building a command byte array with handling the device's response bytes.
 */
package com.tortenor.pos.stario;

public interface IStarIoExtFunction {
    public byte[] createCommands();

    public boolean onReceiveCallback(byte[] responseData);
}
