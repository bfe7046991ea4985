package com.drarerex.ralsalio.PhotoPicker;

import java.util.ArrayList;

/**
 * The image paths of one folder.
 */
public class ImageFolderModel {

    private final ArrayList<String> images = new ArrayList<>();

    public ArrayList<String> getImages() {
        return images;
    }
}
