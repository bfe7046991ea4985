/*
 * Rescales the app's display metrics so that 750 density-independent units span the screen width,
 * and applies the same values to an activity's or a service's metrics. The first call stores the
 * device's original density and scaled density in static fields. It also registers a callback that
 * refreshes the scaled density when the font scale changes. Every call then derives the target
 * values from those originals. Views inflated before the call keep sizes computed from the old
 * metrics.
 */
package com.drarerex.ralsalio_phone.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

@SuppressWarnings("all")
public class CustomDensityUtil {

    /**
     * Device density captured on the first call. A value of 0 means nothing has been captured yet,
     * which is how the first call is detected.
     */
    private static float nonCompatDensity;
    /**
     * Original scaled density, refreshed by the configuration callback when the user changes the
     * font size.
     */
    private static float nonCompatScaledDensity;

    /**
     * 土豪方案
     *
     * @param activity
     * @param application
     */
    public static void setCustomDensity(@NonNull Activity activity, Application application) {
        // The application metrics object is modified in place, so later reads through the
        // application resources see the new density.
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // The originals are captured and the callback registered only once, guarded by the zero
        // check. Repeated calls reuse the stored originals.
        if (nonCompatDensity == 0) {
            nonCompatDensity = appDisplayMetrics.density;
            nonCompatScaledDensity = appDisplayMetrics.scaledDensity;
            // 监听字体大小变化
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // 用户切换字体，重新获取字体比例
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Only nonCompatScaledDensity is refreshed here. The new target values
                        // take effect on the next setCustomDensity or setServiceDensity call.
                        nonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        LogUtil.info("pj--onConfigurationChanged():sNonconmpatScaledDensity=" + nonCompatScaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });

            LogUtil.info("pj--setCustomDensity():sNoncompatDensity=" + nonCompatDensity);
            LogUtil.info("pj--setCustomDensity():sNonconmpatScaledDensity="+nonCompatScaledDensity);
        }

        // 计算 targetDensity
        float targetDensity = appDisplayMetrics.widthPixels / 750f;
        // 计算 targetScaledDensity
        float targetScaledDensity = nonCompatScaledDensity / nonCompatDensity * targetDensity; // 字体缩放比例根据实际情况改变
        // Example: a screen 1080 pixels wide gives targetDensity 1080/750 = 1.44 and densityDpi
        // (int)(320*1.44) = 460. With an original density of 3.0 and a scaledDensity of 3.3,
        // targetScaledDensity = 3.3/3.0*1.44 = 1.584, which keeps the user's font scale of 1.1.
        int targetDensityDpi = (int) (320 * targetDensity);
        LogUtil.info("pj--setCustomDensity():appDisplayMetrics.widthPixels="+appDisplayMetrics.widthPixels);
        LogUtil.info("pj--setCustomDensity():targetDensity="+targetDensity);
        LogUtil.info("pj--setCustomDensity():targetScaledDensity="+targetScaledDensity);
        LogUtil.info("pj--setCustomDensity():targetDensityDpi="+targetDensityDpi);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        // The activity's resources carry their own metrics object, so it is set separately to the
        // same values.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }


    /**
     * 土豪方案，服务中调用
     *
     * @param service
     * @param application
     */
    public static void setServiceDensity(@NonNull Service service, Application application) {
        // Same calculation as setCustomDensity, without logging. Both methods share the static
        // originals, so whichever runs first captures them and registers the single callback.
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        if (nonCompatDensity == 0) {
            nonCompatDensity = appDisplayMetrics.density;
            nonCompatScaledDensity = appDisplayMetrics.scaledDensity;
            // 监听字体大小变化
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // 用户切换字体，重新获取字体比例
                    if (newConfig != null && newConfig.fontScale > 0) {
                        nonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });


        }

        // 计算 targetDensity
        float targetDensity = appDisplayMetrics.widthPixels / 750f;
        // 计算 targetScaledDensity
        float targetScaledDensity = nonCompatScaledDensity / nonCompatDensity * targetDensity; // 字体缩放比例根据实际情况改变
        int targetDensityDpi = (int) (320 * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        // Applied to the service's own resources so that views it inflates use the same scale.
        DisplayMetrics serviceDisplayMetrics = service.getResources().getDisplayMetrics();
        serviceDisplayMetrics.density = targetDensity;
        serviceDisplayMetrics.scaledDensity = targetScaledDensity;
        serviceDisplayMetrics.densityDpi = targetDensityDpi;
    }

}
