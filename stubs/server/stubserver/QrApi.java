// Board sharing endpoints of the replacement server (see StubServer): a device asks for a share group,
// uploads each board page as a JPEG in chunks, may lock the group with a password, and the shared URL
// (qr.example or app.example /webapp/qr/index?groupSysId=...) is a page listing the group's pages.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QrApi {

    /** A share group: the pages uploaded to it by page index, and its password ("" = open). */
    public static class Group {
        public final String sysId = UUID.randomUUID().toString().replace("-", "");
        public final String deviceId;
        public volatile String password = "";
        public final Map<Integer, byte[]> pages = new ConcurrentHashMap<>();

        Group(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /** A page file announced by applyFileId, filled chunk by chunk. */
    static class Upload {
        Group group;
        int pageIndex;
        String md5;
        int size;
        int chunkSize;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
    }

    public static final Map<String, Group> GROUPS = new ConcurrentHashMap<>();
    static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

    static void register() {
        StubServer.on("vboard/qr/applyGroupSysId", Api.guarded(call -> {
            if (call.param("deviceId").isEmpty()) {
                throw new Api.Failure(1001, "deviceId missing");
            }
            Group group = new Group(call.param("deviceId"));
            GROUPS.put(group.sysId, group);
            return Api.ok(group.sysId);
        }));
        StubServer.on("vboard/qr/applyFileId", Api.guarded(call -> {
            Group group = group(call.param("groupSysId"));
            Upload upload = new Upload();
            upload.group = group;
            upload.pageIndex = number(call.param("pageIndex"));
            upload.md5 = call.param("MD5").toLowerCase();
            upload.size = number(call.param("size"));
            upload.chunkSize = number(call.param("chunkSize"));
            if (upload.pageIndex < 1 || upload.size <= 0 || upload.chunkSize <= 0) {
                throw new Api.Failure(1001, "bad file description");
            }
            byte[] present = group.pages.get(upload.pageIndex);
            boolean exist = present != null && md5(present).equals(upload.md5);
            String fileId = UUID.randomUUID().toString().replace("-", "");
            if (!exist) {
                UPLOADS.put(fileId, upload);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("exist", exist);
            result.put("fileId", fileId);
            return Api.ok(result);
        }));
        StubServer.on("vboard/qr/upload", Api.guarded(call -> {
            Upload upload = UPLOADS.get(call.param("fileId"));
            if (upload == null) {
                throw new Api.Failure(1001, "unknown fileId");
            }
            byte[] data = filePart(call);
            synchronized (upload) {
                upload.chunks.put(number(call.param("chunk")), data);
                int received = 0;
                for (byte[] chunk : upload.chunks.values()) {
                    received += chunk.length;
                }
                if (received >= upload.size) {
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    for (byte[] chunk : upload.chunks.values()) {
                        whole.write(chunk);
                    }
                    byte[] file = whole.toByteArray();
                    UPLOADS.remove(call.param("fileId"));
                    if (file.length != upload.size || !md5(file).equals(upload.md5)) {
                        throw new Api.Failure(1001, "file does not match its MD5");
                    }
                    upload.group.pages.put(upload.pageIndex, file);
                }
            }
            return Api.ok("");
        }));
        StubServer.on("vboard/qr/setGroupPassword", Api.guarded(call -> {
            Group group = group(call.param("groupSysId"));
            synchronized (group) {
                if (!group.password.equals(call.param("oldPassword"))) {
                    throw new Api.Failure(1043, "wrong password");
                }
                group.password = call.param("password");
            }
            return Api.ok("");
        }));
        // The page the shared URL opens: the group's pages, behind the password when one is set.
        StubServer.on("webapp/qr/index", call -> {
            Group group = GROUPS.get(call.param("groupSysId"));
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shared board</title></head><body>");
            if (group == null) {
                html.append("<p>This share does not exist.</p>");
            } else if (!group.password.isEmpty() && !group.password.equals(call.param("password"))) {
                html.append("<form method=\"get\"><input type=\"hidden\" name=\"groupSysId\" value=\"").append(group.sysId)
                        .append("\"><p>Password</p><input name=\"password\" type=\"password\"><button>Open</button></form>");
            } else {
                html.append("<h1>Shared board</h1><p>").append(group.pages.size()).append(" pages</p>");
                if (!call.param("meetingSysId").isEmpty()) {
                    html.append("<p>Meeting ").append(escape(call.param("meetingSysId"))).append("</p>");
                }
                for (Integer index : new TreeMap<>(group.pages).keySet()) {
                    html.append("<img alt=\"page ").append(index).append("\" src=\"/webapp/qr/page?groupSysId=").append(group.sysId)
                            .append("&pageIndex=").append(index).append("&password=").append(escape(call.param("password"))).append("\">");
                }
            }
            call.send(group == null ? 404 : 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return null;
        });
        StubServer.on("webapp/qr/page", call -> {
            Group group = GROUPS.get(call.param("groupSysId"));
            byte[] page = group == null ? null : group.pages.get(number(call.param("pageIndex")));
            if (page == null || (!group.password.isEmpty() && !group.password.equals(call.param("password")))) {
                call.send(404, "text/plain", "no such page".getBytes());
            } else {
                call.send(200, "image/jpeg", page);
            }
            return null;
        });
    }

    static Group group(String sysId) {
        Group group = GROUPS.get(sysId);
        if (group == null) {
            throw new Api.Failure(1001, "unknown groupSysId");
        }
        return group;
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String md5(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The content of the multipart part named "file". */
    static byte[] filePart(Api.Call call) {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Api.Failure(1001, "multipart body expected");
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, boundary, headersEnd + 4);
            if (next < 0) {
                break;
            }
            if (headers.contains("name=\"file\"")) {
                // the part's content ends with CRLF before the next boundary
                byte[] data = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                return data;
            }
            start = next;
        }
        throw new Api.Failure(1001, "file part missing");
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
