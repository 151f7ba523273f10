/*
 * Joins and splits byte arrays that hold printer commands. twoToOne places one array after the
 * other, and split cuts one array into chunks of at most a fixed size.
 */
package com.tortenor.pos.utill;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayUtils {

    /**
     * Joins two arrays; a null side counts as empty.
     */
    public static byte[] twoToOne(byte[] first, byte[] second) {
        if (first == null) {
            first = new byte[0];
        }
        if (second == null) {
            second = new byte[0];
        }
        // For example, 3 bytes and 2 bytes give a 5-byte array, with the second array copied in
        // from index 3.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Splits data into chunks of size bytes; the last one holds the rest.
     */
    public static List<byte[]> split(byte[] data, int size) {
        List<byte[]> chunks = new ArrayList<>();
        // For example, 10 bytes with size 4 give chunks of 4, 4 and 2; empty data gives an empty
        // list. Size is expected to be above zero.
        for (int start = 0; start < data.length; start += size) {
            byte[] chunk = new byte[Math.min(size, data.length - start)];
            System.arraycopy(data, start, chunk, 0, chunk.length);
            chunks.add(chunk);
        }
        return chunks;
    }
}
