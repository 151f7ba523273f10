// Helper of the printer stand-ins in stubs/ (Epson ePOS2, Jolimark): a bitmap as an ESC/POS
// raster image (GS v 0), one bit a dot, set where a pixel is dark and not transparent.
package printhub;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Raster {

    public static byte[] escPos(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), rowBytes = (width + 7) / 8;
        byte[] out = new byte[8 + rowBytes * height];
        byte[] header = {0x1d, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(header, 0, out, 0, 8);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
