/*
 * Reads the text of a QR code in an Android Bitmap with ZXing. The bitmap's ARGB pixels are copied
 * into an int array, wrapped as a luminance source, binarized with HybridBinarizer and passed to
 * QRCodeReader.
 */
package com.drarerex.ralsalio.utility;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.drarerex.ralsalio_phone.utils.LogUtil;

public class QrUtil {

    /**
     * Returns "" for a null bitmap, and also when no code is found or it fails checksum or format
     * checks; those exceptions are printed, not rethrown. The pixel array holds width × height
     * ints, so a 1080×1920 bitmap needs 2,073,600 ints, about 8 MB.
     */
    public static String decodeQrText(final Bitmap bitmap) {

            if (bitmap == null) {

                LogUtil.printDebug("TAG", "getQrResult: bitmap == null");
                return "";
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];

                // The stride equals the width, so rows are packed with no gaps.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
                QRCodeReader reader = new QRCodeReader();
                try {
                    Result result = reader.decode(binaryBitmap);
                    String resultString = result.getText();
                    LogUtil.printDebug("TAG", "getQrResult: " +resultString);
                    return resultString;
                } catch (NotFoundException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (FormatException e) {
                    e.printStackTrace();
                }
            }
            return "";

    }
}
