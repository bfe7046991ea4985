/*
 * Turns an integer background type into board backgrounds in several forms. One form is a drawable
 * built at runtime, either a tiled pattern bitmap or a three-stop vertical gradient from colour
 * resources looked up by name. Another is a bitmap built the same way. A third is a decoded
 * drawable resource kept in a per-type weak cache, and the last is plain resource ids for board,
 * navigation and thumbnail images. Every entry point converts the integer through
 * BackgroundType.valueOf(int), so an unknown value behaves as DARK_LINE. Pattern and colour names
 * are resolved with getIdentifier at call time and must match resources in the package.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;

import java.lang.ref.WeakReference;

public class BoardBackgroundCreator {
    /**
     * Weak references keep a decoded bitmap only while something else holds it strongly; once
     * cleared, getBoardBackgroundBitmap decodes it again. blueBgCache serves GRADIENT_COLOR.
     */
    private static WeakReference<Bitmap> darkBgCache;
    private static WeakReference<Bitmap> whiteBgCache;
    private static WeakReference<Bitmap> darkLineCache;
    private static WeakReference<Bitmap> lightBgCache;
    private static WeakReference<Bitmap> lightLineCache;
    private static WeakReference<Bitmap> blueBgCache;

    /**
     * Each constant carries a fixed integer code, and value() and valueOf(int) convert between the
     * two, so these numbers must stay stable for stored or passed type values.
     */
    public enum BackgroundType {
        DARK_LINE(0),
        LIGHT_LINE(1),
        DARK_COLOR(2),
        GRADIENT_COLOR(3),
        WIGHT_COLOR(4),
        LIGHT_COLOR(5);
        private int value = 0;

        private BackgroundType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * This int overload sits beside the generated valueOf(String); any code outside 0..5, such
         * as -1 or 6, yields DARK_LINE instead of throwing.
         */
        public static BackgroundType valueOf(int value) {
            switch (value) {
                case 0:
                    return DARK_LINE;
                case 1:
                    return LIGHT_LINE;
                case 2:
                    return DARK_COLOR;
                case 3:
                    return GRADIENT_COLOR;
                case 4:
                    return WIGHT_COLOR;
                case 5:
                    return LIGHT_COLOR;
                default:
                    return DARK_LINE;
            }
        }
    }

    /**
     * The tile counts add one so partial tiles reach the right and bottom edges, and the canvas
     * clips whatever falls outside. For example, width 1000 with a 64-pixel pattern gives 1000 /
     * 64 = 15, plus 1 = 16 columns covering 1024 pixels.
     */
    private static Bitmap tileBitmap(int outputWidth, int outputHeight, Bitmap patternBitmap) {
        int patternHeight = patternBitmap.getHeight();
        int patternWidth = patternBitmap.getWidth();
        int nx = (outputWidth / patternWidth) + 1;
        int ny = (outputHeight / patternHeight) + 1;
        // ARGB_4444 stores two bytes per pixel.
        Bitmap outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(outputBitmap);
        for (int x = 0; x < nx; ++x) {
            for (int y = 0; y < ny; ++y) {
                canvas.drawBitmap(patternBitmap, x * patternWidth, y * patternHeight, null);
            }
        }

        return outputBitmap;
    }

    /**
     * Stretches the whole of in over the whole of out, so the aspect ratio changes whenever the
     * two shapes differ.
     */
    public static void drawBitmapScaled(Bitmap out, Bitmap in) {
        Canvas canvas = new Canvas(out);
        Rect src = new Rect(0, 0, in.getWidth(), in.getHeight());
        Rect dest = new Rect(0, 0, out.getWidth(), out.getHeight());
        canvas.drawBitmap(in, src, dest, null);
    }

    public static void drawDrawableToBitmap(Bitmap out, Drawable drawable) {
        Canvas canvas = new Canvas(out);
        // Bounds come from the Screen dimensions rather than from out's size; anything beyond
        // out's edges is clipped by the canvas.
        drawable.setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);
        drawable.draw(canvas);
    }

    public static Drawable createBoardBackgroundDrawable(Context context, int width, int height, Integer type) {
        // A non-positive size returns null, so callers must handle a missing drawable.
        if (width <= 0 || height <= 0) {
            return null;
        }

        // The colour names are used only by the gradient branch and the pattern name only by the
        // line branch, so each stays empty on the other path.
        String startColorName = "";
        String endColorName = "";
        String midColorName = "";
        boolean isLinePatternShape = false;
        String  boardBgPatternDrawableName = "";
        // Unboxing with intValue() throws NullPointerException when type is null.
        switch (BackgroundType.valueOf(type.intValue())) {
            case DARK_LINE:
                isLinePatternShape = true;
                boardBgPatternDrawableName = "bg_line_deeper";
                break;
            case LIGHT_LINE:
                isLinePatternShape = true;
                boardBgPatternDrawableName = "bg_line";
                break;
            case DARK_COLOR:
                startColorName = "boardBgColorDark";
                endColorName = "boardBgColorDark";
                midColorName = "boardBgColorDark";
                break;
            case GRADIENT_COLOR:
                startColorName = "boardBgColorGradientStart";
                endColorName = "boardBgColorGradientEnd";
                midColorName = "boardBgColorGradientMiddle";
                break;
            case WIGHT_COLOR:
                startColorName = "boardBgColorLight";
                endColorName = "boardBgColorLight";
                midColorName = "boardBgColorLight";
                break;
            case LIGHT_COLOR:
                startColorName = "boardBgColorLightGreen";
                endColorName = "boardBgColorLightGreen";
                midColorName = "boardBgColorLightGreen";
                break;
        }

        Drawable drawable;
        if (isLinePatternShape) {
            // The pattern is looked up among mipmap resources, decoded, and tiled to exactly width
            // by height.
            int resId = context.getResources().getIdentifier(boardBgPatternDrawableName, "mipmap", context.getPackageName());
            Bitmap outputBitmap = tileBitmap(width, height, BitmapFactory.decodeResource(context.getResources(), resId));
            drawable = new BitmapDrawable(context.getResources(), outputBitmap);
        } else {
            int startColorResId = context.getResources().getIdentifier(startColorName, "color", context.getPackageName());
            int endColorResId = context.getResources().getIdentifier(endColorName, "color", context.getPackageName());
            int midColorResId = context.getResources().getIdentifier(midColorName, "color", context.getPackageName());
            // The order start, middle, end produces a top-to-bottom gradient; for the solid types
            // all three names match, so the fill is one uniform colour.
            int colors[] = new int[3];
            colors[0] = ContextCompat.getColor(context, startColorResId);
            colors[1] = ContextCompat.getColor(context, midColorResId);
            colors[2] = ContextCompat.getColor(context, endColorResId);

            // No bounds are set here, so the gradient takes whatever size it is later given when
            // drawn.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            drawable = gradientDrawable;
        }

        return drawable;
    }

    /**
     * Decodes R.drawable images rather than the mipmap patterns or colour names used above, and
     * returns the cached instance while its weak reference is live, so repeated callers can
     * receive the same Bitmap object.
     */
    public static Bitmap getBoardBackgroundBitmap(Context context, int type) {
        Bitmap boardBgBitmap = null;
        try {
            switch (BackgroundType.valueOf(type)) {
                case DARK_LINE:
                    // The first call, or any call after the bitmap has been collected, decodes the
                    // image and stores a new weak reference.
                    if (darkLineCache == null || darkLineCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dark_line);
                        darkLineCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = darkLineCache.get();
                    }
                    break;
                case LIGHT_LINE:
                    if (lightLineCache == null || lightLineCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_line);
                        lightLineCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = lightLineCache.get();
                    }
                    break;
                case DARK_COLOR:
                    if (darkBgCache == null || darkBgCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dark_bg);
                        darkBgCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = darkBgCache.get();
                    }
                    break;
                case GRADIENT_COLOR:
                    if (blueBgCache == null || blueBgCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_bg);
                        blueBgCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = blueBgCache.get();
                    }
                    break;
                case WIGHT_COLOR:
                    if (whiteBgCache == null || whiteBgCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_bg);
                        whiteBgCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = whiteBgCache.get();
                    }
                    break;
                case LIGHT_COLOR:
                    if (lightBgCache == null || lightBgCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_bg);
                        lightBgCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = lightBgCache.get();
                    }
                    break;
                // Repeats the DARK_LINE handling.
                default:
                    if (darkLineCache == null || darkLineCache.get() == null) {
                        boardBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dark_line);
                        darkLineCache = new WeakReference<>(boardBgBitmap);
                    } else {
                        boardBgBitmap = darkLineCache.get();
                    }
                    break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return boardBgBitmap;
    }

    /**
     * Uses the same type selection as createBoardBackgroundDrawable but returns a Bitmap and has
     * no size check. Line types are tiled to width by height, while colour types are drawn at the
     * Screen size and ignore both arguments.
     */
    public static Bitmap createBoardBackgroundBitmap(Context context, int width, int height, Integer type) {
        String startColorName = "";
        String endColorName = "";
        String midColorName = "";
        boolean isLinePatternShape = false;
        String boardBgPatternDrawableName = "";
        switch (BackgroundType.valueOf(type.intValue())) {
            case DARK_LINE:
                isLinePatternShape = true;
                boardBgPatternDrawableName = "bg_line_deeper";
                break;
            case LIGHT_LINE:
                isLinePatternShape = true;
                boardBgPatternDrawableName = "bg_line";
                break;
            case DARK_COLOR:
                startColorName = "boardBgColorDark";
                endColorName = "boardBgColorDark";
                midColorName = "boardBgColorDark";
                break;
            case GRADIENT_COLOR:
                startColorName = "boardBgColorGradientStart";
                endColorName = "boardBgColorGradientEnd";
                midColorName = "boardBgColorGradientMiddle";
                break;
            case WIGHT_COLOR:
                startColorName = "boardBgColorLight";
                endColorName = "boardBgColorLight";
                midColorName = "boardBgColorLight";
                break;
            case LIGHT_COLOR:
                startColorName = "boardBgColorLightGreen";
                endColorName = "boardBgColorLightGreen";
                midColorName = "boardBgColorLightGreen";
                break;
        }

        Bitmap boardBackgroundBitmap;
        if (isLinePatternShape) {
            int resId = context.getResources().getIdentifier(boardBgPatternDrawableName, "mipmap", context.getPackageName());
            Bitmap outputBitmap = tileBitmap(width, height, BitmapFactory.decodeResource(context.getResources(), resId));
            Drawable drawable = new BitmapDrawable(context.getResources(), outputBitmap);
            // The BitmapDrawable only wraps outputBitmap, so getBitmap hands back the tiled bitmap
            // itself.
            boardBackgroundBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int startColorResId = context.getResources().getIdentifier(startColorName, "color", context.getPackageName());
            int endColorResId = context.getResources().getIdentifier(endColorName, "color", context.getPackageName());
            int midColorResId = context.getResources().getIdentifier(midColorName, "color", context.getPackageName());
            int colors[] = new int[3];
            colors[0] = ContextCompat.getColor(context, startColorResId);
            colors[1] = ContextCompat.getColor(context, midColorResId);
            colors[2] = ContextCompat.getColor(context, endColorResId);

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);

            // A full-screen ARGB_4444 bitmap at 1080x1920 takes 1080 * 1920 * 2 = 4,147,200 bytes.
            boardBackgroundBitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(boardBackgroundBitmap);
            gradientDrawable.draw(canvas);
        }

        return boardBackgroundBitmap;
    }

    /**
     * Returns an id without decoding anything. Here DARK_LINE maps to R.drawable.background, while
     * getBoardBackgroundBitmap decodes dark_line for the same type.
     */
    @DrawableRes
    public static int getBoardBackgroundResId(Context context, int type) {
        int boardBgResId;
        switch (BackgroundType.valueOf(type)) {
            case DARK_COLOR:
                boardBgResId = R.drawable.dark_bg;
                break;
            case WIGHT_COLOR:
                boardBgResId = R.drawable.white_bg;
                break;
            case DARK_LINE:
                boardBgResId = R.drawable.background;
                break;
            case LIGHT_LINE:
                boardBgResId = R.drawable.light_line;
                break;
            case LIGHT_COLOR:
                boardBgResId = R.drawable.light_bg;
                break;
            case GRADIENT_COLOR:
                boardBgResId = R.drawable.blue_bg;
                break;
            default:
                boardBgResId = R.drawable.dark_line;
                break;
        }
        return boardBgResId;
    }

    /**
     * WIGHT_COLOR, LIGHT_COLOR and GRADIENT_COLOR reuse the board images, while the other types
     * have navigation-specific drawables.
     */
    @DrawableRes
    public static int getNavigationBackgroundResId(Context context, int type) {
        int resId;
        switch (BackgroundType.valueOf(type)) {
            case DARK_COLOR:
                resId = R.drawable.dark_bg_navigation;
                break;
            case WIGHT_COLOR:
                resId = R.drawable.white_bg;
                break;
            case DARK_LINE:
                resId = R.drawable.dark_line_navigation;
                break;
            case LIGHT_LINE:
                resId = R.drawable.light_line_navigation;
                break;
            case LIGHT_COLOR:
                resId = R.drawable.light_bg;
                break;
            case GRADIENT_COLOR:
                resId = R.drawable.blue_bg;
                break;
            default:
                resId = R.drawable.dark_line_navigation;
                break;
        }
        return resId;
    }

    /**
     * Follows the same mapping as the navigation ids, with thumbnail-specific drawables for
     * DARK_COLOR and both line types.
     */
    @DrawableRes
    public static int getThumbBackgroundResId(Context context, int type) {
        int resId;
        switch (BackgroundType.valueOf(type)) {
            case DARK_COLOR:
                resId = R.drawable.dark_bg_thumb;
                break;
            case WIGHT_COLOR:
                resId = R.drawable.white_bg;
                break;
            case DARK_LINE:
                resId = R.drawable.dark_line_thumb;
                break;
            case LIGHT_LINE:
                resId = R.drawable.light_line_thumb;
                break;
            case LIGHT_COLOR:
                resId = R.drawable.light_bg;
                break;
            case GRADIENT_COLOR:
                resId = R.drawable.blue_bg;
                break;
            default:
                resId = R.drawable.dark_line_thumb;
                break;
        }
        return resId;
    }
}
