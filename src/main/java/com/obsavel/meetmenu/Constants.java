/*
 * Holds the base network address and the app key and secret strings as constants.
 */
package com.obsavel.meetmenu;

public interface Constants {
    String BASE_URL = "http://203.0.113.10:7000/";
    String APP_KEY = "YOUR_APP_KEY";
    String APP_SECRET = "YOUR_APP_SECRET";
}
