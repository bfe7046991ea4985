/*
 * Deletes old converted files: on each start, on its IntentService worker thread, it lists the top
 * level of StorageUtil's convert-files directory and removes every entry last modified at least
 * EXPIRE_DAYS (7) days ago, directories together with all their contents.
 */
package com.brivanex.ralsalio_phone;

import android.app.IntentService;
import android.content.Intent;

import com.drarerex.ralsalio_phone.utils.StorageUtil;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class CleanService extends IntentService {
    private static final int EXPIRE_DAYS = 7;

    public CleanService() {
        super("clean_service");
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File c : file.listFiles()) {
                if (c != null && c.exists()) {
                    deleteRecursively(c);
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    private boolean isExpired(File file, long now) {
        // Whole days, truncated: 6 days 23 hours gives 6 and is kept, exactly 7 days gives 7 and
        // is removed; a lastModified of 0 counts as very old.
        long durationSecs = (now - file.lastModified()) / 1000;
        long durationHours = durationSecs / 60 / 60;
        long durationDays = durationHours / 24;
        return durationDays >= EXPIRE_DAYS;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final String cacheFilesPath = StorageUtil.getConvertFilesDir(this);
        File cacheFilesDir = new File(cacheFilesPath);
        if(!cacheFilesDir.exists() || !cacheFilesDir.isDirectory())
            return;
        long now = System.currentTimeMillis();
        File[] files = cacheFilesDir.listFiles();
        for (File cacheFile : files) {
            if(cacheFile != null && cacheFile.exists()) {
                if(isExpired(cacheFile, now)) {
                    deleteRecursively(cacheFile);
                }
            }
        }
    }
}
