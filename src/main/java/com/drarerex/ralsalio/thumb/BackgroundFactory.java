/*
 * Builds full-screen background drawables for each background type and caches them. There are
 * solid colours, a three-colour vertical gradient, and line patterns tiled from a small bitmap. A
 * single lazily created instance serves every caller. getBackgroundDrawable switches on the type,
 * and each type keeps its own weak reference, so a drawable is rebuilt only after the garbage
 * collector has cleared it. Each call returns the cached instance itself, so bounds set by one
 * caller stay on the object the next caller gets.
 */
package com.drarerex.ralsalio.thumb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class BackgroundFactory {
    /**
     * SOURCE retention keeps the annotation out of the class file. Its constants are plain public
     * static final ints, matched by the switch in getBackgroundDrawable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackgroundType {
        int TYPE_DARK_LINE = 0; //深色画布
        int TYPE_LIGHT_LINE = 1;//浅色画布
        int TYPE_DARK_BG = 2; //深色背景
        int TYPE_GRADIENT = 3; //渐变背景
        int TYPE_WHITE_BG = 4; //白色背景
        int TYPE_LIGHT_BG = 5; //浅色背景
    }

    private static BackgroundFactory instance;

    /**
     * Weak references let the collector reclaim a drawable once nothing else holds it;
     * getBackgroundDrawable checks get() for null and creates a fresh drawable then.
     */
    private WeakReference<Drawable> patternDarkCache;
    private WeakReference<Drawable> patternLightCache;
    private WeakReference<Drawable> darkBgCache;
    private WeakReference<Drawable> gradientCache;
    private WeakReference<Drawable> whiteBgCache;
    private WeakReference<Drawable> lightBgCache;

    private BackgroundFactory() {

    }

    private Drawable createSolidDrawable(@ColorInt int color) {
        // Two identical colour stops give a flat fill, so solid backgrounds reuse the
        // GradientDrawable type.
        final GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    private Drawable createGradientDrawable(Context context) {
        int[] mColors = new int[3];
        mColors[0] = context.getResources().getColor(R.color.gradientBgStart);
        mColors[1] = context.getResources().getColor(R.color.gradientBgMiddle);
        mColors[2] = context.getResources().getColor(R.color.gradientBgEnd);
        // The three colours run from top to bottom: start, then middle, then end.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mColors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    private Drawable createPatternDrawable(Context context, boolean isDark) {
        Bitmap temBitmap;
        if (isDark) {
            temBitmap = BitmapFactory.decodeResource(getResources(context), R.drawable.dark_line_bg);
        } else {
            temBitmap = BitmapFactory.decodeResource(getResources(context), R.drawable.light_line_bg);
        }

        int bitmapWidth = temBitmap.getWidth();
        int bitmapHeight = temBitmap.getHeight();
        // The +1 adds a tile to cover any remainder. Example: a 1080-pixel-wide screen with
        // 100-pixel tiles gives 10 + 1 = 11 columns, and the last one is clipped at 1080. With
        // 1000 pixels the 11th column starts at 1000 and falls entirely outside the bitmap.
        int countX = Screen.screenWidth / bitmapWidth + 1;//横向切图数量
        int countY = Screen.screenHeight / bitmapHeight + 1;//纵向切图数量
        // The pattern bitmap takes the Screen size at the moment it is built, at 4 bytes per
        // pixel, and later screen-size changes do not resize a cached copy.
        Bitmap createBitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                canvas.drawBitmap(temBitmap, i * bitmapWidth, j * bitmapHeight, null);
            }
        }
        // The source tile is recycled only after every copy has been drawn into createBitmap.
        temBitmap.recycle();
        return new BitmapDrawable(getResources(context), createBitmap);
    }

    public static BackgroundFactory getInstance() {
        if (instance == null) {
            synchronized (BackgroundFactory.class) {
                if (instance == null) {
                    instance = new BackgroundFactory();
                }
            }
        }
        return instance;
    }

    private Resources getResources(Context context) {
        return context.getResources();
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundType) {
        Drawable drawable = null;
        switch (backgroundType) {
            case BackgroundType.TYPE_DARK_LINE:
                // Builds the drawable when the cache was never filled or the collector has cleared
                // it; the other cases repeat this check for their own cache.
                if (patternDarkCache == null || patternDarkCache.get() == null) {
                    patternDarkCache = new WeakReference<>(createPatternDrawable(context, true));
                }
                drawable = patternDarkCache.get();
                break;
            case BackgroundType.TYPE_LIGHT_LINE:
                if (patternLightCache == null || patternLightCache.get() == null) {
                    patternLightCache = new WeakReference<>(createPatternDrawable(context, false));
                }
                drawable = patternLightCache.get();
                break;
            case BackgroundType.TYPE_DARK_BG:
                if (darkBgCache == null || darkBgCache.get() == null) {
                    darkBgCache = new WeakReference<>(createSolidDrawable(getResources(context).getColor(R.color.darkBg)));
                }
                drawable = darkBgCache.get();
                break;
            case BackgroundType.TYPE_GRADIENT:
                if (gradientCache == null || gradientCache.get() == null) {
                    gradientCache = new WeakReference<>(createGradientDrawable(context));
                }
                drawable = gradientCache.get();
                break;
            case BackgroundType.TYPE_WHITE_BG:
                if (whiteBgCache == null || whiteBgCache.get() == null) {
                    whiteBgCache = new WeakReference<>(createSolidDrawable(getResources(context).getColor(R.color.whiteBg)));
                }
                drawable = whiteBgCache.get();
                break;
            case BackgroundType.TYPE_LIGHT_BG:
                if (lightBgCache == null || lightBgCache.get() == null) {
                    lightBgCache = new WeakReference<>(createSolidDrawable(getResources(context).getColor(R.color.lightBg)));
                }
                drawable = lightBgCache.get();
                break;
            // Any value outside the six constants falls back to the dark line pattern and shares
            // its cache.
            default:
                if (patternDarkCache == null || patternDarkCache.get() == null) {
                    patternDarkCache = new WeakReference<>(createPatternDrawable(context, true));
                }
                drawable = patternDarkCache.get();
                break;
        }
        return drawable;
    }

}
