package com.drarerex.ralsalio.PhotoPicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device images from the media store, newest first. The first entry of the result holds
 * every image; one entry per folder follows.
 */
public class LoadPhotoTask extends MyAsyncTask<ArrayList<ImageFolderModel>> {

    private final Context context;

    public LoadPhotoTask(Callback<ArrayList<ImageFolderModel>> callback, Context context) {
        super(callback);
        this.context = context.getApplicationContext();
    }

    public LoadPhotoTask start() {
        execute();
        return this;
    }

    @Override
    protected ArrayList<ImageFolderModel> doInBackground() {
        ImageFolderModel allImages = new ImageFolderModel();
        Map<String, ImageFolderModel> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext() && !isCancelled()) {
                    String path = cursor.getString(0);
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    allImages.getImages().add(path);
                    String dir = new File(path).getParent();
                    ImageFolderModel folder = folders.get(dir);
                    if (folder == null) {
                        folder = new ImageFolderModel();
                        folders.put(dir, folder);
                    }
                    folder.getImages().add(path);
                }
            } finally {
                cursor.close();
            }
        }
        ArrayList<ImageFolderModel> result = new ArrayList<>();
        result.add(allImages);
        result.addAll(folders.values());
        return result;
    }
}
