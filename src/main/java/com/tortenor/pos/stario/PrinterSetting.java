/*
 * Gives the print path its Star settings: commands are built for the StarGraphic emulation, and
 * getPortSettings returns an empty string, which is passed to StarIOPort as the port settings.
 */
package com.tortenor.pos.stario;

import android.content.Context;

import com.starmicronics.starioextension.StarIoExt;

/**
 * The Star printer settings the print path uses: raster graphics, and no extra port settings for
 * a network printer.
 */
public class PrinterSetting {
    private Context mContext;

    public PrinterSetting(Context context) {
        mContext = context;
    }

    public StarIoExt.Emulation getEmulation() {
        return StarIoExt.Emulation.StarGraphic;
    }

    public String getPortSettings() {
        return "";
    }
}
