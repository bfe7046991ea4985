/*
 * String keys shared across the app: intent actions for joining or creating a meeting and opening
 * an image, plus extra keys describing how a file is saved.
 */
package com.brivanex.ralsalio_phone;

public interface Constants {
    /**
     * Same value as Intent.ACTION_VIEW.
     */
    String ACTION_VIEW_INTENT = "android.intent.action.VIEW";
    String ACTION_JOIN_MEETING = "com.maxnerva.smartcity.vpanel.JOINMEETING";
    String ACTION_CREATE_MEETING = "com.maxnerva.smartcity.vpanel.CREATEMEETING";
    String ACTION_OPEN_IMAGE = "com.maxnerva.smartcity.vpanel.OPENIMAGE";

    String SAVE_FILE_TYPE_KEY = "save_file_type";
    String SAVE_FILE_FOLDER_KEY = "save_file_folder";
    String SAVE_FILE_PATH_KEY = "save_file_path";
    String SAVE_FILE_IS_TOAST_KEY = "save_file_is_toast";
    String SAVE_FILE_IS_LOCAL_KEY = "save_file_is_local";
}
