/*
 * Shared constants for updating: the platform name sent and matched in version checks, preference
 * keys, and a 30-minute interval in milliseconds.
 */
package com.brivanex.update;

public interface Constants {
    String BASE_URL = "https://app.example/";
    String APP_PACKAGE_MD5_KEY = "app_package_md5";
    String UPDATE_PATCH_PATH_KEY = "update_patch_path";
    String UPDATE_PACKAGE_PATH_KEY = "update_package_path";
    String PLATFORM_EN = "android_phone_ralsalio_en";
    long UPDATE_CHECK_INTERVAL = 1800000L;
    String CHECK_UPDATE_DURATION_KEY = "check_update_duration_key";
}
