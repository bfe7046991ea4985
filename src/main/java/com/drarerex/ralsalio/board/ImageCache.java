/*
 * Stores byte arrays as files under a named app directory obtained from Context.getDir, grouped
 * into one level of subdirectories. saveCacheFile, readCacheFile and deleteCacheFile all build the
 * path as cache dir / subdirectory / file name. getCacheSize sums file lengths recursively and
 * formats them as Bytes, KB, MB or GB, and clearCache deletes the whole directory tree. I/O errors
 * are printed and swallowed rather than thrown: writes silently fail and reads return an empty
 * array.
 */
package com.drarerex.ralsalio.board;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/*
 * 本地图片缓存
 */
public class ImageCache {

    private final String cacheDirName = "ImageCacheDirectory";

    private Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /**
     * Recursively adds up the lengths of all regular files; a plain file path returns its own
     * length.
     */
    private long calculateSize(final File cacheDir) {
        long cacheSize = 0L;
        if (cacheDir.isDirectory()) {
            for (final File file : cacheDir.listFiles()) {
                cacheSize += calculateSize(file);
            }
        } else {
            cacheSize += cacheDir.length();
        }
        return cacheSize;
    }

    public String getCacheSize(String fileDirName) {
        File file = context.getDir(cacheDirName, Context.MODE_APPEND);
        // A null or empty subdirectory name measures the whole cache directory.
        String path = (null == fileDirName || fileDirName.length() == 0) ? file.getPath() : file
                .getPath() + File.separator + fileDirName;
        return this.formatSize(this.calculateSize(new File(path)));
    }

    private String formatSize(long size) {
        // Steps up through the units in powers of 1024 and rounds half up to two decimals. 500
        // gives "500Bytes", 1536 gives "1.50KB" and 3145728 gives "3.00MB".
        double kbSize = (double) size / 1024;
        if (kbSize < 1d) {
            return (size + "Bytes");
        } else {
            double mbSize = kbSize / 1024;
            if (mbSize < 1d) {
                return new BigDecimal(Double.toString(kbSize)).setScale(2,
                        BigDecimal.ROUND_HALF_UP).toPlainString()
                        + "KB";
            } else {
                double gbSize = mbSize / 1024;
                if (gbSize < 1d) {
                    return new BigDecimal(Double.toString(mbSize)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString()
                            + "MB";
                } else {
                    return new BigDecimal(Double.toString(gbSize)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString()
                            + "GB";
                }
            }

        }
    }

    public void clearCache() {
        // Deletes the cache directory itself along with its contents; the next getDir call
        // recreates it.
        File file = context.getDir(cacheDirName, Context.MODE_APPEND);
        deleteRecursive(file);
    }

    /**
     * Depth-first delete that stops and returns false at the first child that cannot be removed,
     * leaving the rest in place.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public void deleteCacheFile(String fileDirName, String fileName) {
        File file = context.getDir(cacheDirName, Context.MODE_APPEND);
        String path = file.getPath() + File.separator + fileDirName + File.separator + fileName;
        this.deleteFile(path);
    }

    /**
     * Creates the cache directory and one subdirectory level if missing, then writes the bytes.
     * The path is returned even if the write failed.
     */
    public String saveCacheFile(String fileDirName, String fileName, byte[] body) {
        File destDir = context.getDir(cacheDirName, Context.MODE_APPEND);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        String path = destDir.getPath() + "/" + fileDirName;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        String filePath = path + File.separator + fileName;
        this.writeFile(filePath, body);
        return filePath;
    }

    public byte[] readCacheFile(String fileDirName, String fileName) {
        File file = context.getDir(cacheDirName, Context.MODE_APPEND);
        String path = file.getPath() + File.separator + fileDirName + File.separator + fileName;
        return readFileBytes(path);
    }

    /**
     * Creates or overwrites the file with the bytes; an exception is printed and leaves the file
     * possibly empty or partial.
     */
    public void writeFile(String path, byte[] body) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(body);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. A missing or
     * unreadable file yields an empty array rather than null.
     */
    public static byte[] readFileBytes(String path) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            int size = fis.available(); // 得到文件大小
            buffer = new byte[size];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null == buffer) {
            return new byte[]{};
        } else {
            return buffer;
        }

    }

    /**
     * The result of delete is ignored, so a missing file is not reported.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }
}
