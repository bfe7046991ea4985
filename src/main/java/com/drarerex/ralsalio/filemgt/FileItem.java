/*
 * Holds one entry of the file browser: either a file with a display name, date and type code, or a
 * placeholder that has no file. The type codes are the public static ints below, and the
 * comparators and the list adapter compare them with ==.
 */
package com.drarerex.ralsalio.filemgt;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public class FileItem {
    public static int typePicture = 0;
    public static int typeVideo = 1;
    public static int typeDocument = 2;
    public static int typeFolder = 3;
    private File file;
    private String name;
    private int type;
    private Date date;
    private boolean placeholder = false;

    public FileItem(File file, String name, Date date, int type) {
        this.file = file;
        this.type = type;
        this.name = name;
        this.date = date;
    }

    public File getFile() {
        return file;
    }

    public FileItem(File file, Bitmap icon, String name, Date date, int type) {
        this.file = file;
        this.type = type;
        this.name = name;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * A placeholder counts as a folder with an empty name and the current time, so the comparators
     * sort it among the folders, and the name order puts it ahead of named ones.
     */
    public FileItem(boolean isPlaceholder) {  //占位用
        placeholder = isPlaceholder;
        type = typeFolder;
        name = "";
        date = new Date(System.currentTimeMillis());
    }
}
