/*
 * Mutable holder of a mode value (default 1), a padding flag (default true) and a 32-element long
 * array.
 */
package com.solmera.app.sm4Util;

public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = true;
    public long[] sk = new long[32];
}
