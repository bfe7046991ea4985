/*
 * Reads Android system properties by loading the hidden SystemProperties class through reflection
 * and invoking its static get methods. getDeviceName reads one fixed property key.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class DisplayNameUtil {

    /**
     * 反射获取系统属性
     */
    public static String getSystemProperty(Context context, String property) throws IllegalArgumentException {
        String value = "";
        Class<?> spClazz = null;
        try {
            spClazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = spClazz.getMethod("get", String.class);
            // The receiver passed to invoke is ignored for a static method. Any reflection failure
            // gives an empty string, while an IllegalArgumentException is rethrown to the caller.
            value = (String) method.invoke(spClazz, new String(property));

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * 反射获取系统属性，获取不到时返回默认值
     */
    public static String getSystemPropertyWithDefault(Context context, String property, String defaultValue) throws IllegalArgumentException {
        Class<?> spClazz = null;
        try {
            spClazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = spClazz.getMethod("get", String.class, String.class);
            // Uses the two-argument get, so the property lookup supplies the default. On a
            // reflection failure, the caller's defaultValue is returned unchanged.
            defaultValue = (String) method.invoke(spClazz, new String(property), new String(defaultValue));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getDeviceName(Context context){
        // Returns an empty string when the property cannot be read.
        return getSystemProperty(context, "persist.sys.device.name");
    }
}
