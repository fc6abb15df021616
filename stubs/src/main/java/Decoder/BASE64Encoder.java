/*
 * Stand-in for the old Decoder.BASE64Encoder: not served; real Base64 over android.util.Base64,
 * in lines of 76 characters joined by "\n" (no newline after the last line).
 */
package Decoder;

import android.util.Base64;

public class BASE64Encoder {
    private static final int LINE = 76;

    public String encode(byte[] data) {
        String flat = Base64.encodeToString(data, Base64.NO_WRAP);
        if (flat.length() <= LINE) {
            return flat;
        }
        StringBuilder sb = new StringBuilder(flat.length() + flat.length() / LINE);
        for (int i = 0; i < flat.length(); i += LINE) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(flat, i, Math.min(flat.length(), i + LINE));
        }
        return sb.toString();
    }
}
