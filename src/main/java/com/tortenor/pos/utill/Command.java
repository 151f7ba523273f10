/*
 * Holds fixed printer command byte sequences as static constants that callers send as they are.
 * Many come in pairs or sets that share leading bytes and differ only in the last byte, often 0x01
 * against 0x00. Apart from init and open_cashier, nothing here says what a sequence does.
 */
package com.tortenor.pos.utill;

// Raw printer command byte sequences
public class Command {

    /**
     * Every caller shares these arrays; final fixes only the reference, so writing into an element
     * changes that command for all later users.
     */
    public static final byte[] a12     = {0x0d, 0x0a};

    public static final byte[] a14   = {0x1c, 0x26};
    public static final byte[] a15   = {0x1c, 0x2e};

    // Initialization
    public static final byte[] init = {0x1b, 0x40};

    public static final byte[] a18   = {0x1b, 0x34};
    public static final byte[] a19  = {0x1b, 0x35};

    public static final byte[] a20     = {0x1b, 0x45};
    public static final byte[] a21    = {0x1b, 0x46};

    public static final byte[] a22   = {0x1b, 0x47};
    public static final byte[] a23  = {0x1b, 0x48};

    /**
     * These three are eight bytes each and differ only in their final byte.
     */
    public static final byte[] a24 = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x01};
    public static final byte[] a25   = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x05};

    public static final byte[] a26     = {0x1b, 0x28, 0x2d, 0x03, 0x00, 0x01, 0x01, 0x00};

    public static final byte[] a27    = {0x1b, 0x57, 0x01};
    public static final byte[] a28   = {0x1b, 0x57, 0x00};

    public static final byte[] a29 = {0x1c, 0x57, 0x01};
    public static final byte[] a30 = {0x1c, 0x57, 0x00};

    /**
     * a31 holds the same bytes as b2, and a32 the same as b11.
     */
    public static final byte[] a31    = {0x1c, 0x21, 0x08};
    public static final byte[] a32    = {0x1c, 0x21, 0x00};

    public static final byte[] a33      = {0x0c};

    public static final byte[] a35   = {0x1c, 0x76, 0x01};
    public static final byte[] a36  = {0x1c, 0x76, 0x00};

    /**
     * Two sets with a shared two-byte prefix; only the third byte varies, and b11 and b12 end each
     * set with 0x00.
     */
    public static final byte[] b1 = {0x1c, 0x21, 0x04};
    public static final byte[] b2 = {0x1c, 0x21, 0x08};
    public static final byte[] b3 = {0x1c, 0x21, 0x0C};
    public static final byte[] b11 = {0x1c, 0x21, 0x00};

    public static final byte[] b4 = {0x1b, 0x21, 0x20};
    public static final byte[] b5 = {0x1b, 0x21, 0x10};
    public static final byte[] b6 = {0x1b, 0x21, 0x30};
    public static final byte[] b12 = {0x1b, 0x21, 0x00};

    /// this is a open cashier drawer command
    public static final byte[] open_cashier = {0x1B, 0x70, 0x00, (byte)0x19, (byte)0xFA};

    public static final byte[]  papercut = {0x1d, 0x56,(byte) 0x31};
    /**
     * In binary form, feed is 0x0A (10) and beep is 0x07.
     */
    public static final byte[] feed = {0b00001010};
    public static final byte[] beep = {0b00000111};
}
