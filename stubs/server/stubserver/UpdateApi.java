// Update server of the replacement server (see StubServer): the version record of the app's platform
// and its APK, downloadable with "Range: bytes=N-". The stand-in hook "stub/release" publishes a new
// release as the operator would (versionCode, versionName, notes, force, silent, badMd5, size).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateApi {

    static final String PLATFORM = "android_phone_ralsalio_en";
    static final String DOWNLOAD = "management/updateRecord/download";

    /** A published version: its record fields and the APK bytes. */
    static class Release {
        final String sysId = UUID.randomUUID().toString();
        int versionCode;
        String versionName;
        String notes;
        boolean force;
        boolean silent;
        boolean badMd5;
        String releaseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        byte[] apk;
    }

    /** The current release; the server starts with the installed version (versionCode 1). */
    static volatile Release current = release(1, "1.0", "First release", false, false, false, 1_200_000);

    static void register() {
        StubServer.on("stub/release", Api.guarded(call -> {
            int code = Integer.parseInt(call.param("versionCode"));
            String name = call.param("versionName").isEmpty() ? code + ".0" : call.param("versionName");
            String notes = call.param("notes").isEmpty() ? "Version " + name : call.param("notes");
            int size = call.param("size").isEmpty() ? 1_200_000 : Integer.parseInt(call.param("size"));
            current = release(code, name, notes, "true".equals(call.param("force")),
                    "true".equals(call.param("silent")), "true".equals(call.param("badMd5")), size);
            return Api.okV3(record(current, call));
        }));
        StubServer.on("management/updateRecord/getCurrentVersion", Api.guarded(call -> {
            if (!PLATFORM.equals(call.param("platform"))) {
                throw new Api.Failure(404, "no version for platform " + call.param("platform"));
            }
            return Api.okV3(record(current, call));
        }));
        StubServer.on(DOWNLOAD, call -> {
            Release release = current;
            if (!release.sysId.equals(call.param("sysId"))) {
                call.send(404, "text/plain", "no such package".getBytes());
                return null;
            }
            byte[] apk = release.apk;
            String range = call.header("Range");
            int from = 0;
            if (range != null && range.matches("bytes=\\d+-")) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
                if (from >= apk.length) {
                    call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                    call.send(416, "text/plain", new byte[0]);
                    return null;
                }
                call.exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            byte[] rest = java.util.Arrays.copyOfRange(apk, from, apk.length);
            call.send(range == null ? 200 : 206, "application/vnd.android.package-archive", rest);
            return null;
        });
    }

    static Release release(int code, String name, String notes, boolean force, boolean silent, boolean badMd5, int size) {
        Release release = new Release();
        release.versionCode = code;
        release.versionName = name;
        release.notes = notes;
        release.force = force;
        release.silent = silent;
        release.badMd5 = badMd5;
        release.apk = apk(release, size);
        return release;
    }

    /** A package file: a zip holding the version and filler of about the given size. */
    static byte[] apk(Release release, int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((release.versionCode + " " + release.versionName + " " + release.sysId).getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry("classes.bin"));
                byte[] filler = new byte[size];
                new Random(release.sysId.hashCode()).nextBytes(filler);
                zip.write(filler);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> record(Release release, Api.Call call) throws Exception {
        String md5 = md5(release.apk);
        if (release.badMd5) {
            md5 = md5((md5 + "-damaged").getBytes("UTF-8"));
        }
        String host = call.header("Host") == null ? "update.example" : call.header("Host");
        String scheme = call.exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("sysId", release.sysId);
        record.put("platform", PLATFORM);
        record.put("versionCode", String.valueOf(release.versionCode));
        record.put("versionDisplayName", release.versionName);
        record.put("versionDesc", release.notes);
        record.put("packageSize", release.apk.length);
        record.put("forceUpdate", release.force);
        record.put("silentUpdate", release.silent);
        record.put("publicVersion", true);
        record.put("releaseDate", release.releaseDate);
        record.put("downloadPath", scheme + "://" + host + "/" + DOWNLOAD + "?sysId=" + release.sysId);
        record.put("fileMd5", md5);
        return record;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
