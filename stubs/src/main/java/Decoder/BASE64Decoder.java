/*
 * Stand-in for the old Decoder.BASE64Decoder: not served; real Base64 over android.util.Base64.
 * Line breaks and other whitespace are ignored; bad input is an IOException.
 */
package Decoder;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {
    public byte[] decodeBuffer(String s) throws IOException {
        if (s == null) {
            throw new IOException("null input");
        }
        try {
            return Base64.decode(s.replaceAll("\\s", ""), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64: " + e.getMessage());
        }
    }
}
