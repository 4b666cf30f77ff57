/*
 * Splits an int into four big-endian bytes; 0x01020304 becomes {1, 2, 3, 4}.
 */
package com.zalrafen.utilities;

public class DataUtils
{
    /**
     * The four bytes of value, most significant first.
     */
    public static byte[] intToByteArray(int value)
    {
        return new byte[] {
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }
}
