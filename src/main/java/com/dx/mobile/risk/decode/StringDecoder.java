package com.dx.mobile.risk.decode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class StringDecoder {

    // Collects the UTF-8 bytes from the start index up to the first '~' (126) and decodes them.
    public static Object decodeString(Object encoded, int start) {
        try {
            byte[] bytes = ((String) encoded).getBytes(Charset.forName("UTF-8"));
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            while ((start < bytes.length) && (bytes[start] != 126)) {
                buffer.put(bytes[start]);
                start += 1;
            }
            // array() returns the whole backing buffer, so slots past the copied bytes stay zero
            // and reach transform too.
            return new String(ByteTransform.transform(buffer.array(), 0), "UTF-8");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets checked throwables escape unwrapped; the return type lets callers
        // write "throw rethrow(...)".
        throw (T) thrown;
    }
}
