/*
 * Resolves where the app keeps cached, temporary and document files, and lists mounted storage
 * volumes. getCachePath and getStorageRoot pick external storage only when both read and write
 * permissions are granted and storage is mounted, falling back to internal app directories. From
 * Android 10, getStorageRoot uses the app-specific documents directory instead. getDocumentDir and
 * getTempFilePath create subfolders under these roots using CloudGlobal.appContext. saveBodyToFile
 * streams an HTTP response body to disk inside an Observable, and getStoragePaths enumerates
 * volumes through reflection on StorageManager.
 */
package com.ralsalio.filebroswer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralsalio.filebroswer.CloudGlobal;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class StorageUtil {
    private static final String APP_DIR_NAME = "ExampleSuite";
    private static final String DOC_SUB_DIR = "会议文档";
    private static final String TEMP_DIR_NAME = "yunpanTemps";
    /**
     * Shared across calls: getStoragePaths clears, refills and returns this same list, so a list
     * held from an earlier call changes on the next one.
     */
    private static List<String> mountedPaths = new ArrayList<>();


    /**
     * The external cache is used only when both permissions are granted, storage reports
     * MEDIA_MOUNTED and getExternalCacheDir is not null; if any condition fails, the internal
     * cache directory is used instead.
     */
    public static String getCachePath(Context context) {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                .READ_EXTERNAL_STORAGE);
        boolean hasReadStoragePermission = readPermission == PackageManager.PERMISSION_GRANTED;
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        boolean hasWriteStoragePermission = writePermission == PackageManager.PERMISSION_GRANTED;
        if (hasReadStoragePermission && hasWriteStoragePermission &&
                isExternalStorageMounted() && context.getExternalCacheDir() != null) {
            //SD卡已经挂载，并且拥有对外的读写权限，使用外部缓存
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * 获取文档存储目录
     */
    public static String getDocumentDir() {
        String storageRoot = getStorageRoot(CloudGlobal.appContext);
        // Gives <root>/ExampleSuite/会议文档; mkdirs also creates missing parent folders, and its
        // result is not checked.
        File file = new File(storageRoot, APP_DIR_NAME + File.separator + DOC_SUB_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Nothing runs until subscription, on the subscriber's scheduler. The map then copies the
     * whole body in 4 KB chunks to filePath, replacing any existing file, and emits filePath.
     * try-with-resources closes both streams, and an IOException reaches the subscriber as
     * onError.
     */
    public static Observable<String> saveBodyToFile(ResponseBody body, @NonNull final String
            filePath) {
        return Observable.just(body)
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        byte[] buf = new byte[1024 * 4];
                        try (InputStream inputStream = responseBody.byteStream();
                             FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath))) {
                            while (true) {
                                int len = inputStream.read(buf);
                                if (len == -1) {
                                    break;
                                }
                                fileOutputStream.write(buf, 0, len);
                            }
                        }
                        return filePath;
                    }
                });
    }


    /**
     * 二级存储是否挂载
     */
    public static boolean isSecondaryStorageMounted(Context context) {
        try {
            Class<?> envClazz = Class.forName(Environment.class.getName());
            Object envObject = envClazz.newInstance();
            Method getSecondaryState = envClazz.getMethod("getSecondaryStorageState");
            String sd2State = (String) getSecondaryState.invoke(envObject);
            return sd2State.equals(Environment.MEDIA_MOUNTED);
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


    public static String getStorageRoot(Context context) {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                .READ_EXTERNAL_STORAGE);
        boolean hasReadStoragePermission = readPermission == PackageManager.PERMISSION_GRANTED;
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        boolean hasWriteStoragePermission = writePermission == PackageManager.PERMISSION_GRANTED;
        // From Android 10 the permission checks are ignored and the app-specific documents
        // directory is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }
        // Below Android 10, returns the public external root only with both permissions and
        // mounted storage. Otherwise it returns the app's internal files directory.
        if (hasReadStoragePermission && hasWriteStoragePermission &&
                isExternalStorageMounted()) {
            //SD卡已经挂载，并且拥有对外的读写权限，使用外部存储
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Returns the paths of volumes whose removability equals removable, whose state is
     * MEDIA_MOUNTED and whose path does not contain "emulated". A volume at /storage/sdcard0 is
     * kept only when isSecondaryStorageMounted also returns true. StorageManager and StorageVolume
     * methods are reached by reflection, and any failure stops the scan and returns what was
     * gathered so far.
     */
    public static List<String> getStoragePaths(Context context, boolean removable) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context
                .STORAGE_SERVICE);
        mountedPaths.clear();
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod
                    ("getVolumeList");
            Method getVolumeState = storageManager.getClass().getMethod
                    ("getVolumeState", String.class);
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                //获取表示外部存储路径的字符串
                String path = (String) getPath.invoke(storageVolumeElement);
                //调用方法判断是否可卸载
                boolean isRemovableResult = (boolean) isRemovable.invoke(storageVolumeElement);
                String state = (String) getVolumeState.invoke(storageManager, path);
                String s = "getStoragePath: state = " + state;
                // Example: with removable set to true, a mounted volume that reports isRemovable
                // true is kept, while a volume whose path contains "emulated" is always skipped.
                if (removable == isRemovableResult && !TextUtils.isEmpty(state) && state
                        .equals(Environment.MEDIA_MOUNTED) && !path.contains("emulated")) {
                    if (!TextUtils.isEmpty(path) && path.equalsIgnoreCase("/storage/sdcard0")) {
                        if (isSecondaryStorageMounted(context))
                            mountedPaths.add(path);
                    } else {
                        mountedPaths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mountedPaths;
    }

    /**
     * Returns <cache>/yunpanTemps/<fileName>, creating the folder but not the file. The cache root
     * follows getCachePath, so it moves to internal storage when a permission or mounted storage
     * is missing.
     */
    public static String getTempFilePath(@NonNull String fileName) {
        String cachePath = getCachePath(CloudGlobal.appContext);
        File file = new File(cachePath, TEMP_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName).getAbsolutePath()
                ;
    }

    /**
     * True only when the primary external storage state is exactly MEDIA_MOUNTED, so a read-only
     * mount gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
