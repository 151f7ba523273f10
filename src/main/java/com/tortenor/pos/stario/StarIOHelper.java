/*
 * Builds Star command byte arrays with a StarIoExt ICommandBuilder for the emulation the caller
 * passes in. One method makes a receipt from a bitmap; the other makes a drawer pulse. Either
 * result can be joined with ByteArrayUtils.twoToOne and sent through Communication.
 */
package com.tortenor.pos.stario;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

public class StarIOHelper {

    /**
     * The receipt: the image scaled to width dots, then a cut.
     */
    public static byte[] createRasterData(StarIoExt.Emulation emulation, Bitmap bitmap, int width, boolean bothScale) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendBitmap(bitmap, true, width, bothScale);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        // getCommands is read after endDocument, so the returned bytes hold the whole document.
        return builder.getCommands();
    }

    /**
     * Opens the cash drawer on peripheral channel 1.
     */
    public static byte[] createData(StarIoExt.Emulation emulation) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1);
        builder.endDocument();
        return builder.getCommands();
    }
}
