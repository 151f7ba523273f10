// Stand-in for Epson's ePOS2 SDK (not served by any registry): buffers ESC/POS commands and sends
// them over a real TCP socket to "TCP:host[:port]" (port 9100 when none is given).
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import printhub.Raster;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int UNKNOWN = -3;

    public static final int TM_T88 = 13;
    public static final int MODEL_ANK = 0;

    public static final int ALIGN_CENTER = 1;
    public static final int COLOR_1 = 1;
    public static final int CUT_FEED = 1;

    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_ON = 1;
    public static final int MECHANICAL_ERR = 0;
    public static final int AUTOCUTTER_ERR = 1;
    public static final int UNRECOVER_ERR = 2;
    public static final int AUTORECOVER_ERR = 3;
    public static final int HEAD_OVERHEAT = 0;
    public static final int MOTOR_OVERHEAT = 1;
    public static final int BATTERY_OVERHEAT = 2;
    public static final int WRONG_PAPER = 3;
    public static final int BATTERY_LEVEL_0 = 0;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private Socket socket;

    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void addTextAlign(int align) throws Epos2Exception {
        buffer.write(new byte[]{0x1b, 0x61, (byte) align}, 0, 3);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        buffer.write(new byte[]{0x1b, 0x64, (byte) line}, 0, 3);
    }

    /**
     * Color, mode, halftone, brightness and compress are ignored here, and the pixels become a
     * plain one-bit raster. The SDK applies those settings instead.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        byte[] raster = Raster.escPos(Bitmap.createBitmap(data, x, y, width, height));
        buffer.write(raster, 0, raster.length);
    }

    /**
     * The cut type is ignored and the same cut bytes are always sent, whereas the SDK honors the
     * type that is asked for.
     */
    public void addCut(int type) throws Epos2Exception {
        buffer.write(new byte[]{0x1d, 0x56, 0x42, 0x00}, 0, 4);
    }

    /**
     * Drawer and time are ignored and one fixed pulse is sent, whereas the SDK pulses the drawer
     * and time that are asked for.
     */
    public void addPulse(int drawer, int time) throws Epos2Exception {
        buffer.write(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xfa}, 0, 5);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        String[] address = target.replaceFirst("^TCP:", "").split(":");
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address[0], address.length > 1 ? Integer.parseInt(address[1]) : 9100),
                    timeout == PARAM_DEFAULT ? 15000 : timeout);
        } catch (IOException | RuntimeException e) {
            socket = null;
            throw new Epos2Exception("cannot connect to " + target + ": " + e);
        }
    }

    public void beginTransaction() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception("not connected");
        }
    }

    public void endTransaction() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception("not connected");
        }
    }

    /**
     * The printer counts as connected and online while its socket is open and the other side has
     * not closed it.
     */
    public PrinterStatusInfo getStatus() {
        if (socket == null) {
            return new PrinterStatusInfo(FALSE);
        }
        try {
            socket.setSoTimeout(50);
            if (socket.getInputStream().read() == -1) {
                return new PrinterStatusInfo(FALSE);
            }
        } catch (SocketTimeoutException e) {
            // nothing to read: still there
        } catch (IOException e) {
            return new PrinterStatusInfo(FALSE);
        }
        return new PrinterStatusInfo(TRUE);
    }

    /**
     * Writes the buffered commands, then tells the listener that the job is done.
     */
    public void sendData(int timeout) throws Epos2Exception {
        // The timeout is ignored and the write is synchronous. The listener is called before this
        // returns, always with code 0, unlike the SDK, which returns at once and reports the
        // result later on another thread.
        if (socket == null) {
            throw new Epos2Exception("not connected");
        }
        try {
            socket.getOutputStream().write(buffer.toByteArray());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new Epos2Exception("send failed: " + e);
        }
        if (listener != null) {
            listener.onPtrReceive(this, 0, getStatus(), null);
        }
    }

    public void disconnect() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception("not connected");
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new Epos2Exception("close failed: " + e);
        } finally {
            socket = null;
        }
    }

    public void clearCommandBuffer() {
        buffer.reset();
    }
}
