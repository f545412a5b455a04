package com.dx.mobile.risk.core;

import com.dx.mobile.risk.decode.StringDecoder;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class StringUtils {
    private static final String encodedValue = "JTAyeA==~~";

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
    
    /**
     * Returns lowercase-independent hex per MD5 byte. An empty digest or any Throwable yields the
     * same decoded fallback instead of throwing.
     */
    public static String digestString(byte[] input) {
        try {
            Md5Digest md5Digest = new Md5Digest();
            md5Digest.update(ByteBuffer.wrap(input));
            byte[] digest = md5Digest.digest();
            if (digest == null || digest.length < 1) {
            	return StringDecoder.decodeString(encodedValue, "com/dx/mobile/risk/a/A".length() ^ 0x1f).toString();
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF passes 0..255, so a byte like -1 formats as 255, not a sign-extended
                // value.
                sb.append(String.format(StringDecoder.decodeString(encodedValue, "com/dx/mobile/risk/a/A".length() ^ 0x16).toString(), (b & 0xFF)));
            }
            return sb.toString();
        } catch (Throwable e) {
            return StringDecoder.decodeString(encodedValue, "com/dx/mobile/risk/a/A".length() ^ 0x1f).toString();
        }
    }
    
    /**
     * Delimiter only between items: (",", "a", "b") gives "a,b", no items gives "". A null array
     * is caught and returns "".
     */
    public static String join(CharSequence delimiter, CharSequence... chars) {
        StringBuilder s = new StringBuilder();
        try {
            for (int i = 0; i < chars.length; i++) {
                if (i == chars.length - 1) {
                    s.append(chars[i]);
                } else {
                    s.append(chars[i]).append(delimiter);
                }
            }
        } catch (Throwable e) {
          e.printStackTrace();
        }
        return s.toString();
    }

    public static String join(CharSequence delimiter, Iterable<? extends CharSequence> tokens) {
        StringBuilder result = new StringBuilder();
        // Outside the try, so a null tokens throws, unlike the varargs join. Null elements append
        // "null".
        Iterator<? extends CharSequence> i = tokens.iterator();
        try {
            while (i.hasNext()) {
                result.append(i.next());
                if (i.hasNext()) {
                    result.append(delimiter);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
