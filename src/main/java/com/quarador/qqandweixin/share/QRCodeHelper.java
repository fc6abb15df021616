/*
 * Builds a square QR code bitmap with ZXing and can stamp a logo at its center.
 */
package com.quarador.qqandweixin.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeHelper {

    public QRCodeHelper() {
    }

    /**
     * 生成size×size的二维码; a non-null logo is scaled to a fifth of the size and drawn in the
     * middle (high error correction keeps the code readable). Returns null for empty content.
     */
    public Bitmap createQRImage(String content, int size, Bitmap logo) {
        if (content == null || content.isEmpty() || size <= 0)
            return null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets roughly 30% of the symbol be damaged and still decode, which leaves
            // room for a logo covering the middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A margin of one module keeps the symbol near the bitmap edges, instead of ZXing's
            // default quiet zone of four modules.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are laid out row by row at index y * size + x, so in a 200-pixel code the
            // point x=3, y=2 lands at 403.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // A logo with zero width or height is skipped instead of being scaled.
            if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
                // For size 300 the logo is 60×60 and is drawn at (120, 120), since (300 - 60) / 2
                // = 120.
                int logoSize = size / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(scaled, (size - logoSize) / 2, (size - logoSize) / 2, null);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
