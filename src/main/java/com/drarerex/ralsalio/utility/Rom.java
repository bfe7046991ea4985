package com.drarerex.ralsalio.utility;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which vendor ROM the device runs: "MIUI" for Xiaomi devices, otherwise the upper-case
 * manufacturer name ("OPPO", "VIVO", ...).
 */
public class Rom {

    public static boolean check(String rom) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        String name = manufacturer.contains("XIAOMI") || manufacturer.contains("REDMI") ? "MIUI" : manufacturer;
        return name.equals(rom);
    }
}
