/*
 * Resolves the app's storage locations and formats byte sizes. getCachePath picks the external
 * cache directory when both storage permissions are granted and external storage is mounted, and
 * the internal cache otherwise. The folder getters build named subfolders under that path,
 * creating them on demand. getStorageRootPath applies the same test to choose between the external
 * storage root and the internal files directory. Secondary storage state and the list of storage
 * volumes are read through methods looked up by name at run time.
 */
package com.drarerex.ralsalio_phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.drarerex.ralsalio_phone.CommonGlobal;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件存储管理类
 */
public class StorageUtil {

    /**
     * 文档转换文件的文件夹名称
     */
    private static final String CONVERT_FILES_DIR = "convertFiles";
    /**
     * 人脸识别文件的文件夹名称
     */
    private static final String FACES_DIR = "faces";
    /**
     * 下载的课件保存的图片的根文件夹
     */
    private static final String ELEMENT_FILES_DIR = "elementFiles";

    private static final String APP_DIR = "VPANEL";
    private static final String RECORD_DIR = "会议记录";

    /**
     * 一些存储相关的常量
     */
    public static final class MemoryConstants {

        /**
         * KB is 1024, but MB is 1000 × 1024 and GB is 1,000,000 × 1024, so MB and GB sizes use
         * those factors, not powers of 1024.
         */
        public static final int BYTE = 1;
        public static final int KB = 1024;
        public static final int MB = 1024000;
        public static final int GB = 1024000000;

        /**
         * SOURCE retention means the annotation only guides lint checks on arguments; at run time
         * any int is accepted.
         */
        @IntDef({BYTE, KB, MB, GB})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Unit {
        }
    }


    /**
     * 根据文件的最大字节数获取以字节，KB，MB，GB为单位的大小
     *
     * @param size     文件的字节数
     * @param unitType 单位类型：B, KB, MB, GB
     */
    public static String formatSize(long size, @MemoryConstants.Unit final int unitType) {
        String fileSize = "";
        if (size < 0) {
            return "";
        }

        // Integer division truncates: 5,000,000 bytes in MB is 5000000 / 1024000 = 4 (from 4.88),
        // giving "4MB". A unitType other than the four constants matches no case and returns an
        // empty string, unless it is 0, where the division throws ArithmeticException.
        long intSize = size / unitType;

        switch (unitType) {
            case MemoryConstants.BYTE:
                fileSize = intSize + "B";
                break;
            case MemoryConstants.KB:
                fileSize = intSize + "KB";
                break;
            case MemoryConstants.MB:
                fileSize = intSize + "MB";
                break;
            case MemoryConstants.GB:
                fileSize = intSize + "GB";
                break;
        }
        return fileSize;
    }

    /**
     * 获取应用所在缓存目录的路径
     * 如果没有SD卡读写权限、SD卡不存在，则将转换文件的临时保存文件夹定义到应用所在的内部存储空间
     *
     * @return value:应用转换文件和保存的位置
     */
    public static String getCachePath(Context context) {

        boolean permissionRead;
        boolean permissionWrite;
        permissionRead = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionWrite = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // The external cache is used only when read and write permissions are both granted and the
        // storage state is MEDIA_MOUNTED. If getExternalCacheDir still returns null, the internal
        // cache directory is used.
        if (permissionRead && permissionWrite && isExternalStorageMounted()) {  //SD卡有存储且有权限
            if (context.getExternalCacheDir() != null) {
                return context.getExternalCacheDir().getAbsolutePath();
            }
        }
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 文档转换结果的存储文件夹
     *
     * @return 文档转换结果的存储文件夹路径
     */
    public static String getConvertFilesDir(Context context) {
        File convertFiles = new File(getCachePath(context), CONVERT_FILES_DIR);
        // mkdirs is also called when a file rather than a directory sits at that path, and the
        // path is returned whether or not mkdirs succeeds.
        if (!convertFiles.exists() || !convertFiles.isDirectory()) {
            convertFiles.mkdirs();
        }
        return convertFiles.getAbsolutePath();
    }

    /**
     * 课件缓存的根文件夹
     *
     * @return 课件缓存根文件夹路径
     */
    public static String getElementFilesDir(Context context) {
        File elementFilesDir = new File(getCachePath(context), ELEMENT_FILES_DIR);
        // Unlike getConvertFilesDir, only existence is checked before creating the folder.
        if (!elementFilesDir.exists()) {
            elementFilesDir.mkdirs();
        }
        return elementFilesDir.getAbsolutePath();
    }


    /**
     * 根据课件ID获取用于存储课件缓存文件的文件夹路径
     */
    public static String getElementFileDir(Context context, String elementId) {
        // The id becomes a subfolder, e.g. id "42" yields <cache>/elementFiles/42.
        File elementFilesDir = new File(getCachePath(context), ELEMENT_FILES_DIR + File.separator + elementId);
        if (!elementFilesDir.exists()) {
            elementFilesDir.mkdirs();
        }
        return elementFilesDir.getAbsolutePath();
    }


    /**
     * 根据课件ID获取课件缓存文件夹的绝对路径（使用全局Context）
     */
    public static String getGlobalElementFileDir(String elementId) {
        // Uses the same layout as getElementFileDir, but the cache path is resolved from the
        // static CommonGlobal.appContext instead of a passed context.
        File elementFilesDir = new File(getCachePath(CommonGlobal.appContext), ELEMENT_FILES_DIR + File.separator + elementId);
        if (!elementFilesDir.exists()) {
            elementFilesDir.mkdirs();
        }
        return elementFilesDir.getAbsolutePath();
    }


    /**
     * 获取人脸识别文件的存储路径
     */
    public static String getFacesDir(Context context) {
        File facesDir = new File(getCachePath(context), FACES_DIR);
        if (!facesDir.exists() || !facesDir.isDirectory()) {
            facesDir.mkdirs();
        }
        return facesDir.getAbsolutePath();
    }

    /**
     * 通过类反射机制去测定是否安装了SD卡
     */
    public static boolean isSecondaryStorageMounted(Context context) {
        try {
            Class environmentClass = Class.forName(Environment.class.getName());
            // An Environment instance is created reflectively and getSecondaryStorageState is
            // looked up by name. Each caught reflection failure prints a stack trace and returns
            // false.
            Object environment = environmentClass.newInstance();
            Method getSecondaryStorageState = environmentClass.getMethod("getSecondaryStorageState");
            String state = (String) getSecondaryStorageState.invoke(environment);
            // Only the exact MEDIA_MOUNTED state counts as mounted.
            return state.equals(Environment.MEDIA_MOUNTED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 应用保存文件、下载、转换文件等文件夹的父文件夹
     */
    public static String getStorageRootPath(Context context) {
        boolean permissionRead;
        boolean permissionWrite;
        permissionRead = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionWrite = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionRead && permissionWrite && isExternalStorageMounted()) {  //SD卡有存储且有权限
            // The root of external storage with permissions granted, otherwise the app's internal
            // files directory.
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return context.getFilesDir().getAbsolutePath();
    }


    /**
     * One shared list: each getStorageVolumePaths call clears and refills it and returns it
     * directly, so a list obtained earlier changes on the next call.
     */
    private static List<String> storagePaths = new ArrayList<>();

    public static List<String> getStorageVolumePaths(Context context, boolean isRemovable) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        storagePaths.clear();
        try {
            // StorageManager.getVolumeList and StorageVolume.getPath and isRemovable are resolved
            // by name. An exception partway through keeps the paths added so far.
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = manager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(manager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean isRemovableValue = (boolean) isRemovableMethod.invoke(storageVolumeElement);
                if (isRemovable == isRemovableValue) {
                    // Volumes are kept only when their removable flag equals isRemovable. An empty
                    // path, or any path other than "/storage/sdcard0" (compared ignoring case), is
                    // added directly; that path is added only if secondary storage reports
                    // mounted.
                    if (TextUtils.isEmpty(path) || !path.equalsIgnoreCase("/storage/sdcard0")) {
                        storagePaths.add(path);
                    }
                    //过滤关于手机本地存储的判断
                    else {
                        if (StorageUtil.isSecondaryStorageMounted(context)) {
                            storagePaths.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storagePaths;
    }

    /**
     * 外部存储是否存在
     */
    public static boolean isExternalStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it returns false here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获得文件或文件夹大小（已换成单位）
     *
     * @param size 获得文件或文件夹大小
     * @param unit 单位
     * @return 文件或文件夹固定大小（已换成单位）
     */
    public static float getSizeInUnit(final long size,
                                      @MemoryConstants.Unit int unit) {
        if (size < 0) return -1;
        // Float division keeps fractions, so 1536 bytes in KB gives 1.5; a negative size returns
        // -1 as a marker.
        return (float) size / unit;
    }
}
