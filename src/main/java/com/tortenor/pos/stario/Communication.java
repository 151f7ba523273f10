/*
 * Sends a block of raw printer commands to a Star printer over StarIO and reports how it went on
 * the main thread. Both public entry points go through send, which either checks that the printer
 * is ready before and after writing or skips those checks. The exchange runs synchronously on the
 * calling thread. The callback is then posted to the main looper with a flag and the Result stage
 * at which the send stopped.
 */
package com.tortenor.pos.stario;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;

public class Communication {

    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorPrinter,
        ErrorWritePort,
    }

    public interface SendCallback {
        void onStatus(boolean result, Result communicateResult);
    }

    /**
     * Sends commands between two status checks (begin / end checked block); the callback gets the
     * result on the main thread.
     */
    public static void sendCommands(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        send(commands, portName, portSettings, timeout, context, callback, true);
    }

    /**
     * Sends commands without asking the printer's condition.
     */
    public static void sendCommandsDoNotCheckCondition(Object lock, byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback) {
        send(commands, portName, portSettings, timeout, context, callback, false);
    }

    private static void send(byte[] commands, String portName, String portSettings, int timeout, Context context, SendCallback callback, boolean checkCondition) {
        // The result is moved forward before each stage, so an exception leaves the stage that
        // failed; for example, if writePort throws, the callback gets ErrorWritePort.
        Result result = Result.ErrorOpenPort;
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
            result = Result.ErrorPrinter;
            // With checks off, the status query is skipped entirely; with checks on, a printer
            // that is offline, has its cover open or is out of paper stops the send at
            // ErrorPrinter, before anything is written.
            if (!checkCondition || isReady(port.beginCheckedBlock())) {
                result = Result.ErrorWritePort;
                port.writePort(commands, 0, commands.length);
                if (checkCondition) {
                    // Gives the printer up to 30 seconds to finish the job before endCheckedBlock
                    // returns its final status.
                    port.setEndCheckedBlockTimeoutMillis(30000);
                    result = isReady(port.endCheckedBlock()) ? Result.Success : Result.ErrorPrinter;
                } else {
                    result = Result.Success;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release has its own try, so a failure there is only printed and the callback is
            // still posted.
            try {
                if (port != null) {
                    StarIOPort.releasePort(port);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final Result communicateResult = result;
        // Posting to the main looper means the callback runs later, on the main thread, and never
        // during this call, even when this method is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(communicateResult == Result.Success, communicateResult);
            }
        });
    }

    private static boolean isReady(StarPrinterStatus status) {
        // The printer counts as ready only when all three flags are clear.
        return !status.offline && !status.coverOpen && !status.receiptPaperEmpty;
    }
}
