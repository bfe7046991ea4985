/*
 * Assembles an UpdateInfo record describing a release and writes it out as JSON with Gson. The
 * constructor stamps the current time, and chained setters fill the flags, message, version code
 * and previous md5. version derives the patch URL, full-package URL, md5 and size from a built APK
 * on disk. saveUpdateInfo joins the description lines and writes the file. Call version only once,
 * since it appends to the URL fields in place.
 */
package com.brivanex.update.util;

import com.google.gson.Gson;
import com.brivanex.update.bean.UpdateInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateInfoBuilder {
    private UpdateInfo updateInfo;
    private StringBuilder description;
    /**
     * Prefix for the patch URL; version appends the version and the patch file name to this field
     * itself.
     */
    private String apkUrl = "http://203.0.113.10:803/FileUpdate/vpanel/V";
    private String fullUrl = "http://203.0.113.10:803/FileUpdate/vpanel/V";
    public UpdateInfoBuilder() {
        updateInfo = new UpdateInfo();
        updateInfo.setUpdateTime(System.currentTimeMillis());
    }

    public UpdateInfoBuilder appendDescription(String con) {
        if (description == null)
            description = new StringBuilder();
        // Every line ends with a newline, so the saved description keeps a trailing one.
        description.append(con).append("\n");
        return this;
    }

    public void saveUpdateInfo() {
        // With no appended lines the description is saved as empty rather than null.
        updateInfo.setDescription(description == null ? "" : description.toString());
        Gson gson = new Gson();
        String json = gson.toJson(updateInfo, UpdateInfo.class);

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(new File("D:\\work\\project\\vpanel\\app\\build\\outputs\\apk\\updateInfo.json"));
            fout.write(json.getBytes());
            fout.flush();
        } catch (FileNotFoundException e) {
            // Failures to open or write the output file propagate as unchecked exceptions.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public UpdateInfoBuilder force(boolean force) {
        updateInfo.setForce(force);
        return this;
    }

    public UpdateInfoBuilder silentUpdate(boolean yes) {
        updateInfo.setSilent(yes);
        return this;
    }

    public UpdateInfoBuilder message(String message) {
        updateInfo.setMessage(message);
        return this;
    }

    public UpdateInfoBuilder previousMd5(String md5) {
        updateInfo.setPreviousMd5(md5);
        return this;
    }

    /**
     * 指定版本号
     */
    public UpdateInfoBuilder versionCode(int versionCode) {
        updateInfo.setVersionCode(versionCode);
        return this;
    }

    /**
     * 指定版本名称
     */
    public UpdateInfoBuilder version(String version) {
        // Example: version("1.2") sets the name V1.2 and looks for
        // app/build/outputs/apk/VPanel_V1.2.apk relative to the working directory. It also sets
        // the patch URL to the prefix plus 1.2/updatePatch.patch.
        updateInfo.setVersionName("V" + version);
        StringBuilder sb = new StringBuilder();
        sb.append("app/build/outputs/apk/");
        sb.append("VPanel_V").append(version).append(".apk");
        System.out.println(sb.toString());

        //配置差分包URL
        apkUrl += version + "/updatePatch.patch";
        updateInfo.setUrl(apkUrl);

        //根据apk文件配置update信息
        File apk = new File(sb.toString());
        fullUrl += version + "/" + apk.getName();
        // The md5, size and full URL are set only when the APK exists as a file; otherwise they
        // keep UpdateInfo's defaults.
        if (apk.exists() && apk.isFile()) {
            String md5 = SignUtils.getFileMd5(apk);
            updateInfo.setMd5(md5);
            updateInfo.setApkSize(apk.length());
            updateInfo.setFullUrl(fullUrl);
        }

        return this;
    }

}
