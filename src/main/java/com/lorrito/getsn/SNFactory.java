/*
 * Builds a serial string from a caller-supplied prefix plus a transformed form of the wlan0 MAC
 * address, read by running cat on its sysfs file. It can also render that string as a CODE_128
 * barcode with the same text drawn beneath it. createBarcode calls getMacCode twice, once to
 * encode and once for the label, so the shell command runs twice per barcode. getSN returns the
 * string alone.
 */
package com.lorrito.getsn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SNFactory {


    /**
     * Places the barcode at the top-left of a 240x100 canvas and draws the text with its baseline
     * at y=80, below the 70-pixel height requested for the barcode.
     */
    private static Bitmap drawLabel(Bitmap barcode, String text) {
        int w = 240, h = 100;
        Bitmap first = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas bc = new Canvas(first);

        // The filter clears no flags and adds anti-aliasing and bitmap filtering for everything
        // drawn on this canvas.
        bc.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // draw image to the Canvas
        bc.drawBitmap(barcode, 0,// 0,0
                0, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setTextSize(10);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        bc.drawText(text, 50, 80, paint);
        return first;
    }

    /**
     * 创建条形码
     */
    public static Bitmap createBarcode(String content) throws WriterException {
        //生成条形码矩阵对象
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(getMacCode(content), BarcodeFormat.CODE_128, 200, 70);

        int w = matrix.getWidth();
        int h = matrix.getHeight();

        // The array starts as zeros, which are fully transparent pixels, so only the set modules
        // become black and the background stays transparent.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * w + x] = Color.BLACK;
                }
            }
        }
        Bitmap flag = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        flag.setPixels(pixels, 0, w, 0, 0, w, h);
        return drawLabel(flag, getMacCode(content));
    }


    @NonNull
    private static String getMacCode(String result) {
        Process process = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        String line = "", macAddress = null;
        try {
            // Only the first line of the command's output is kept, trimmed of surrounding
            // whitespace.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed in finally, so neither is left open
            // when reading throws.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        StringBuilder wlanMac = new StringBuilder(); //去除冒号后的mac
        for (int i = 0; i < macAddress.length(); i++) {
            char c = macAddress.charAt(i);
            if (c != ':') {
                wlanMac.append(c);
            }
        }
        // The offset is chosen by byte position, so the first byte gets 120, the second 140, and
        // so on.
        int[] offects = new int[]{120, 140, 160, 180, 200, 220};
        StringBuilder tmp = new StringBuilder();
        StringBuilder hexCode = new StringBuilder();
        int index = 0;
        for (int i = 0; i < wlanMac.length(); i++) {
            char c = wlanMac.charAt(i);
            //每2个16进制字符为1字节
            tmp.append(c);
            if (tmp.length() == 2) {
                // Each pair of hex digits is one MAC byte plus its offset, for example "a0" is
                // 160, plus 120 gives 280, which is 0x118. Since every offset is at least 120, the
                // hex string always has two or more digits.
                int jisuan = Integer.parseInt(tmp.toString(), 16) + offects[index];
                String hex = Integer.toHexString(jisuan);
                // Keeping only the last two hex digits drops any carry past one byte, so 0x118
                // contributes "18".
                String hexPlus = hex.substring(hex.length() - 2, hex.length());
                hexCode.append(hexPlus);
                tmp = new StringBuilder();
                index++;
            }
        }
        //设备编号 加上 mac（原mac去除“:”）后的mac加密
        return (result + hexCode.toString()).toUpperCase();
    }


    public static String getSN(String result) throws WriterException {
        return getMacCode(result);
    }
}
