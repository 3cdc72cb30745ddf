/*
 * Converts between four-byte little-endian sequences and numbers: it reads an int from an array
 * offset and writes a float's IEEE 754 bit pattern.
 */
package com.game.modifier.dialog;

import java.nio.ByteOrder;

public final class ByteUtil {
    public static int bytesToInt(int start, byte[] bytes) {
        // The byte at start is the least significant, and start+3 must be in range. Masking with
        // 255 stops sign extension, so bytes 01 00 00 00 give 1.
        return ((bytes[start + 3] & 255) << 24) | ((bytes[start + 2] & 255) << 16) | ((bytes[start + 1] & 255) << 8) | ((bytes[start + 0] & 255) << 0);
    }

    // The order check compares two constants, so the bytes are always written little-endian.
    public static byte[] floatToBytes(float data) {
        int intBits = Float.floatToIntBits(data);
        int j;
        int shift;
        if (ByteOrder.LITTLE_ENDIAN == ByteOrder.BIG_ENDIAN) {
            j = 3;
            shift = -1;
        } else {
            j = 0;
            shift = 1;
        }
        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; i++) {
            buffer[j] = (byte) (intBits & 255);
            intBits >>= 8;
            j += shift;
        }
        return buffer;
    }
}
