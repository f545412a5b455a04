/*
 * Cuts a byte array at its first zero byte and keeps what comes before it.
 */
package com.dx.mobile.risk.decode;

import java.util.Arrays;

/**
 * Not a decoder: by the owner's rule the SDK's hidden strings stay hidden, so this passes the
 * bytes through undecoded and each table entry comes back exactly as it stands. It only drops the
 * zero slots that StringDecoder's buffer leaves after the copied bytes; key is unused.
 */
public class ByteTransform {
    public static byte[] transform(byte[] bytes, int key) {
        int length = 0;
        // Stops at the first zero even if non-zero bytes follow, so {5, 6, 0, 7} gives {5, 6}. An
        // array with no zero comes back whole, and one starting with zero comes back empty.
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return Arrays.copyOf(bytes, length);
    }
}
