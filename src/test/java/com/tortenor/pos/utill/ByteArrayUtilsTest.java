/*
 * Pins the contract of ByteArrayUtils. twoToOne joins the first array and then the second, takes a
 * null side as empty and gives an empty array for two nulls. split cuts the input into chunks of
 * the given size, with a shorter last chunk for any remainder, no extra chunk on an exact fit, and
 * an empty list for empty input.
 */
package com.tortenor.pos.utill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class ByteArrayUtilsTest {

    @Test
    public void twoToOneJoinsInOrderAndTakesNullAsEmpty() {
        assertArrayEquals(new byte[]{1, 2, 3}, ByteArrayUtils.twoToOne(new byte[]{1}, new byte[]{2, 3}));
        assertArrayEquals(new byte[]{2, 3}, ByteArrayUtils.twoToOne(null, new byte[]{2, 3}));
        assertArrayEquals(new byte[]{1}, ByteArrayUtils.twoToOne(new byte[]{1}, null));
        assertArrayEquals(new byte[0], ByteArrayUtils.twoToOne(null, null));
    }

    @Test
    public void splitMakesFullChunksAndARest() {
        // Five bytes split by 2 give {1,2}, {3,4} and {5}, so the last chunk holds the single
        // leftover byte.
        List<byte[]> chunks = ByteArrayUtils.split(new byte[]{1, 2, 3, 4, 5}, 2);
        assertEquals(3, chunks.size());
        assertArrayEquals(new byte[]{1, 2}, chunks.get(0));
        assertArrayEquals(new byte[]{5}, chunks.get(2));
        assertEquals(2, ByteArrayUtils.split(new byte[4], 2).size());
        assertEquals(0, ByteArrayUtils.split(new byte[0], 2).size());
    }
}
