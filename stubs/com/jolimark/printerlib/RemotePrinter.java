// Stand-in for the Jolimark printer library (not served by any registry): a network printer over a
// real TCP socket to "host:port", and the image conversion to ESC/POS raster bytes.
package com.jolimark.printerlib;

import android.graphics.Bitmap;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import printhub.Raster;

public class RemotePrinter {
    private final String address;
    private Socket socket;

    /**
     * The transport type is ignored in this stub, so even TRANS_USB opens a TCP socket to the
     * "host:port" address, unlike the library, where the transport type decides how the printer is
     * reached.
     */
    public RemotePrinter(VAR.TransType transType, String address) {
        this.address = address;
    }

    public boolean open() {
        int colon = address.lastIndexOf(':');
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
            return true;
        } catch (IOException | RuntimeException e) {
            socket = null;
            return false;
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public VAR.PrinterType getPrinterType() {
        return isConnected() ? VAR.PrinterType.PT_THERMAL : null;
    }

    public int sendData(byte[] data) {
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return data.length;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public int recvData(byte[] data) {
        try {
            socket.setSoTimeout(1000);
            return socket.getInputStream().read(data);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public boolean close() {
        try {
            socket.close();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static byte[] ConvertImage(VAR.PrinterType printerType, Bitmap bitmap) {
        return Raster.escPos(bitmap);
    }
}
