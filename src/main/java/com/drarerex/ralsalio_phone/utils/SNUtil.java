/*
 * Reads a device serial number either from the system settings key "SN_KEY" or from the
 * "ro.serialno" system property.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;

public class SNUtil {

    public static String getSnFromSettings(Context context) {
        String sn=null;
            try{
                String key = "SN_KEY";
                sn = Settings.System.getString(context.getContentResolver(), key);
            }catch(Exception e ){
                //ignore
            }
        // This is null when the key is absent or the lookup throws.
        return sn;
    }


    public static String getSystemSerialNumber() {
        String serialnumber = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties is reached by reflection. Its get method is static, so the receiver
            // passed is ignored, and any failure leaves the empty string.
            serialnumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialnumber;
    }
}
