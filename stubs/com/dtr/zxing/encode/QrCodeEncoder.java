// Stand-in for com.dtr.zxing.encode.QrCodeEncoder (the QR encoder of the dtr ZXing Android port).
// Hands on to ZXing core (com.google.zxing.qrcode.QRCodeWriter) for the code itself.
package com.dtr.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeEncoder {

    /**
     * Writes content as a black-on-white QR code of width x height pixels, JPEG, to outFilePath.
     * Returns false when the code cannot be made or the file cannot be written.
     */
    public static boolean createQrImage(String content, int width, int height, String outFilePath) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(outFilePath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
