/*
 * Captures the activity's window through the decor view's drawing cache, shrinks it and blurs it
 * with RenderScript, and keeps one soft-referenced copy of the result. getBlurredBackground reuses
 * that copy while the active clip reports no content change since the stored time. Otherwise it
 * captures and blurs again, turns the drawing cache off, and refreshes both the cached copy and
 * its timestamp.
 */
package com.drarerex.ralsalio.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.lang.ref.SoftReference;
import java.util.Date;

public class BlurreyImageViewUtil {
    /**
     * Held softly so the copy can be reclaimed under memory pressure; a cleared reference just
     * forces a fresh capture and blur.
     */
    private static SoftReference<Bitmap> cachedBlurredBitmap;
    private static Date cachedBlurTime;

    public static Bitmap captureWindowBitmap(Activity context) {
        context.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return context.getWindow().getDecorView().getDrawingCache();
    }

    public static Bitmap getBlurredBackground(Activity context) {
        // Reuse needs all four checks to pass, so with no active clip the window is captured and
        // blurred on every call.
        if (cachedBlurredBitmap != null && cachedBlurredBitmap.get() != null &&
                Global.getActiveClipManager().getActiveClip() != null &&
                !Global.getActiveClipManager().getActiveClip().isContentModified(cachedBlurTime)) {
            return cachedBlurredBitmap.get();
        }

        Bitmap bitmap = captureWindowBitmap(context);
        // With scale 0.3 a 1080x1920 window is reduced to 324x576 before the radius-10 blur, so
        // the result is smaller than the screen.
        bitmap = blurBitmap(context, bitmap, 10, 0.3f);
        context.getWindow().getDecorView().destroyDrawingCache();
        context.getWindow().getDecorView().setDrawingCacheEnabled(false);
        // A separate copy is cached, so the bitmap returned to this caller and the one handed out
        // on later cache hits are different objects.
        cachedBlurredBitmap = new SoftReference<>(Bitmap.createBitmap(bitmap));
        cachedBlurTime = new Date(System.currentTimeMillis());
        return bitmap;
    }

    public static Bitmap blurBitmap(Context context, Bitmap sentBitmap, int radius, float scale) {
        // Math.round sizes the target, e.g. 1080 * 0.3 = 324; filter=false means no smoothing
        // while shrinking.
        sentBitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * scale),
                Math.round(sentBitmap.getHeight() * scale), false);

        RenderScript renderscript = RenderScript.create(context);
        Allocation blurInput = Allocation.createFromBitmap(renderscript, sentBitmap);
        Allocation blurOutput = Allocation.createTyped(renderscript, blurInput.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
        blurScript.setInput(blurInput);
        blurScript.setRadius(radius);    //radius is in range (0,25]
        blurScript.forEach(blurOutput);
        // The blurred pixels are written into the scaled bitmap, which is the one returned.
        blurOutput.copyTo(sentBitmap);

        renderscript.destroy();
        return sentBitmap;
    }
}
