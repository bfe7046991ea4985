/*
 * Static display size in pixels, zero until assigned, used to convert screen coordinates.
 */
package com.drarerex.ralsalio.model;

public class Screen {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
}
