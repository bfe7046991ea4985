/*
 * Renders a string as a QR code bitmap with ZXing, optionally with a logo drawn small in its
 * centre. createQrCode encodes with UTF-8, error correction level H and a two-module margin, turns
 * every matrix cell into a black or white pixel, then passes the result to overlayBitmap when a
 * logo is given. Null or empty text and any exception during encoding give null.
 */
package com.drarerex.ralsalio.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    // 将 bmp2 缩放后绘制在 bmp1 中央
    private static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        // A null base gives null, and a null logo returns the base unchanged; a zero-sized base
        // also gives null.
        if (bmp1 == null) {
            return null;
        } else if (bmp2 == null) {
            return bmp1;
        } else {
            int w1 = bmp1.getWidth();
            int h1 = bmp1.getHeight();
            int w2 = bmp2.getWidth();
            int h2 = bmp2.getHeight();
            if (w1 != 0 && h1 != 0) {
                if (w2 != 0 && h2 != 0) {
                    Bitmap b = null;
                    // Scales the logo to one fifth of the base width: for a 500 px base and a 200
                    // px logo, zoom is 500 / 5 / 200 = 0.5, so the logo is drawn 100 px wide.
                    float zoom = w1 * 1.0F / 5.0F / w2;
                    Bitmap outBitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);

                    try {
                        Canvas cas = new Canvas(outBitmap);
                        cas.drawBitmap(bmp1, 0.0F, 0.0F, null);
                        // Scaling about the canvas centre, combined with drawing the logo centred
                        // on that same point, keeps the shrunken logo in the middle.
                        cas.scale(zoom, zoom, w1 / 2, h1 / 2);
                        cas.drawBitmap(bmp2, (w1 - w2) / 2, (h1 - h2) / 2, null);
                        cas.save();
                        cas.restore();
                        b = outBitmap;
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // Stays null if drawing threw, so the caller then gets null rather than the
                    // plain code.
                    return b;
                } else {
                    return bmp1;
                }
            } else {
                return null;
            }
        }
    }

    public static Bitmap createQrCode(String url, int width, int height, Bitmap logoBitmap) {
        if (url != null && !"".equals(url)) {
            try {
                Map<EncodeHintType, Object> hst = new HashMap<>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hst.put(EncodeHintType.MARGIN, 2);
                // Level H lets the code stay readable with part of it hidden, which the central
                // logo relies on.
                BitMatrix matrix = (new QRCodeWriter()).encode(url, BarcodeFormat.QR_CODE, width, height, hst);
                // Row-major buffer: the pixel at column x, row y lives at index y * width + x.
                int[] pixels = new int[width * height];

                for(int y = 0; y < height; ++y) {
                    for(int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = Color.BLACK;
                        } else {
                            pixels[y * width + x] = Color.WHITE;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                if (logoBitmap != null) {
                    bitmap = overlayBitmap(bitmap, logoBitmap);
                }

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
