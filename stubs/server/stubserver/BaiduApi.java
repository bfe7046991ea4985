// Baidu netdisk of the replacement server (see StubServer), with its files in memory: the OAuth
// sign-in page (a plain stand-in that signs in at once and redirects back with a code), the app
// server's code-for-token exchange, and the pan (xpan list/search/filemetas/precreate/create) and PCS
// (superfile2 upload, file download by dlink) calls, answered with Baidu's snake_case keys.
// The stand-in hook "stub/baidu/put?path=/dir/name" (POST body = content) puts a file on the disk.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.reflect.TypeToken;

public class BaiduApi {

    /** A file or folder on the disk. */
    static class Entry {
        long fsId;
        String path;
        boolean dir;
        byte[] content = new byte[0];
        long time = System.currentTimeMillis() / 1000;
    }

    /** An upload between precreate and create. */
    static class Upload {
        String path;
        long size;
        List<String> blocks;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    static final Map<String, Entry> FILES = new ConcurrentHashMap<>();
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();
    static final AtomicLong NEXT_FS_ID = new AtomicLong(100000);

    static void register() {
        put("/", true, null);
        StubServer.on("oauth/2.0/authorize", call -> {
            if (!"code".equals(call.param("response_type")) || call.param("redirect_uri").isEmpty()) {
                call.send(400, "text/plain", "response_type=code and redirect_uri are required".getBytes());
                return null;
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            CODES.put(code, call.param("client_id"));
            call.exchange.getResponseHeaders().set("Location", call.param("redirect_uri") + "?code=" + code);
            call.send(302, "text/plain", new byte[0]);
            return null;
        });
        StubServer.on("pages/account/baidu_return.html", call -> {
            call.send(200, "text/html", "<html><body>Signed in</body></html>".getBytes());
            return null;
        });
        StubServer.on("vboard/net/baidu/getAccessToken", Api.guarded(call -> {
            if (CODES.remove(call.param("code")) == null) {
                throw new Api.Failure(400, "invalid code");
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("accessToken", token);
            return Api.okV3(result);
        }));
        StubServer.on("stub/baidu/put", call -> {
            Entry entry = put(call.param("path"), false, call.body);
            return entry(entry);
        });
        StubServer.on("rest/2.0/xpan/file", call -> {
            if (!TOKENS.contains(call.param("access_token"))) {
                return errno(-6);
            }
            switch (call.param("method")) {
                case "list":
                    return list(call.param("dir"));
                case "search":
                    return search(call.param("dir"), call.param("key"), "1".equals(call.param("recursion")));
                case "precreate":
                    return precreate(call);
                case "create":
                    return create(call);
                default:
                    return errno(2);
            }
        });
        StubServer.on("rest/2.0/xpan/multimedia", call -> {
            if (!TOKENS.contains(call.param("access_token"))) {
                return errno(-6);
            }
            List<Long> ids = Api.GSON.fromJson(call.param("fsids"), new TypeToken<List<Long>>() { }.getType());
            List<Object> list = new ArrayList<>();
            for (Entry entry : FILES.values()) {
                if (ids != null && ids.contains(entry.fsId)) {
                    Map<String, Object> meta = entry(entry);
                    meta.put("filename", name(entry.path));
                    if ("1".equals(call.param("dlink")) && !entry.dir) {
                        meta.put("dlink", "https://d.pcs.baidu.com/rest/2.0/pcs/file?method=download&fsid=" + entry.fsId);
                    }
                    list.add(meta);
                }
            }
            Map<String, Object> result = errno(0);
            result.put("list", list);
            return result;
        });
        StubServer.on("rest/2.0/pcs/file", call -> {
            Entry found = null;
            for (Entry entry : FILES.values()) {
                if (String.valueOf(entry.fsId).equals(call.param("fsid")) && !entry.dir) {
                    found = entry;
                }
            }
            if (!TOKENS.contains(call.param("access_token")) || found == null) {
                call.send(found == null ? 404 : 403, "text/plain", "no such file".getBytes());
                return null;
            }
            call.send(200, "application/octet-stream", found.content);
            return null;
        });
        StubServer.on("rest/2.0/pcs/superfile2", call -> {
            Upload upload = UPLOADS.get(call.param("uploadid"));
            byte[] part = FileApi.multipartFile(call);
            if (!TOKENS.contains(call.param("access_token")) || upload == null || part == null
                    || !upload.path.equals(call.param("path"))) {
                call.send(400, "application/json", "{\"error_code\":31299}".getBytes());
                return null;
            }
            synchronized (upload) {
                upload.parts.put(Integer.parseInt(call.param("partseq")), part);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("md5", FileApi.md5(part));
            result.put("request_id", NEXT_FS_ID.incrementAndGet());
            return result;
        });
    }

    static synchronized Entry put(String path, boolean dir, byte[] content) {
        path = normalize(path);
        if (!path.equals("/")) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            if (!FILES.containsKey(parent.isEmpty() ? "/" : parent)) {
                put(parent.isEmpty() ? "/" : parent, true, null);
            }
        }
        Entry entry = new Entry();
        Entry old = FILES.get(path);
        entry.fsId = old != null ? old.fsId : NEXT_FS_ID.incrementAndGet();
        entry.path = path;
        entry.dir = dir;
        if (content != null) {
            entry.content = content;
        }
        FILES.put(path, entry);
        return entry;
    }

    private static String normalize(String path) {
        path = ("/" + path).replaceAll("/+", "/");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String parent(String path) {
        int at = path.lastIndexOf('/');
        return at <= 0 ? "/" : path.substring(0, at);
    }

    private static Map<String, Object> errno(int errno) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errno", errno);
        map.put("request_id", NEXT_FS_ID.incrementAndGet());
        return map;
    }

    private static Map<String, Object> entry(Entry entry) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fs_id", entry.fsId);
        map.put("path", entry.path);
        map.put("server_filename", name(entry.path));
        map.put("isdir", entry.dir ? 1 : 0);
        map.put("size", entry.content.length);
        map.put("md5", entry.dir ? "" : FileApi.md5(entry.content));
        map.put("category", entry.dir ? 6 : 4);
        map.put("local_ctime", entry.time);
        map.put("local_mtime", entry.time);
        map.put("server_ctime", entry.time);
        map.put("server_mtime", entry.time);
        return map;
    }

    private static Object list(String dir) throws Exception {
        dir = normalize(dir.isEmpty() ? "/" : dir);
        Entry folder = FILES.get(dir);
        if (folder == null || !folder.dir) {
            return errno(-9);
        }
        List<Object> list = new ArrayList<>();
        for (Entry entry : new TreeMap<>(FILES).values()) {
            if (!entry.path.equals("/") && parent(entry.path).equals(dir)) {
                list.add(entry(entry));
            }
        }
        Map<String, Object> result = errno(0);
        result.put("guid", 0);
        result.put("list", list);
        return result;
    }

    private static Object search(String dir, String key, boolean recursion) throws Exception {
        if (key.isEmpty()) {
            return errno(2);
        }
        dir = normalize(dir.isEmpty() ? "/" : dir);
        String prefix = dir.equals("/") ? "/" : dir + "/";
        List<Object> list = new ArrayList<>();
        for (Entry entry : new TreeMap<>(FILES).values()) {
            if (entry.path.startsWith(prefix) && name(entry.path).contains(key)
                    && (recursion || parent(entry.path).equals(dir))) {
                list.add(entry(entry));
            }
        }
        Map<String, Object> result = errno(0);
        result.put("has_more", 0);
        result.put("list", list);
        return result;
    }

    private static Object precreate(Api.Call call) {
        Type type = new TypeToken<List<String>>() { }.getType();
        List<String> blocks = Api.GSON.fromJson(call.param("block_list"), type);
        if (call.param("path").isEmpty() || blocks == null || blocks.isEmpty()) {
            return errno(2);
        }
        Upload upload = new Upload();
        upload.path = normalize(call.param("path"));
        upload.size = Long.parseLong(call.param("size"));
        upload.blocks = blocks;
        String uploadId = UUID.randomUUID().toString();
        UPLOADS.put(uploadId, upload);
        List<Integer> sequence = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            sequence.add(i);
        }
        Map<String, Object> result = errno(0);
        result.put("path", upload.path);
        result.put("uploadid", uploadId);
        result.put("return_type", 1);
        result.put("block_list", sequence);
        return result;
    }

    private static Object create(Api.Call call) throws Exception {
        Upload upload = UPLOADS.get(call.param("uploadid"));
        if (upload == null || !upload.path.equals(normalize(call.param("path")))) {
            return errno(31363);
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        synchronized (upload) {
            for (int i = 0; i < upload.blocks.size(); i++) {
                byte[] part = upload.parts.get(i);
                // Each part must be there and match the MD5 that precreate announced for it.
                if (part == null || !FileApi.md5(part).equalsIgnoreCase(upload.blocks.get(i))) {
                    return errno(31363);
                }
                joined.write(part);
            }
        }
        if (joined.size() != Long.parseLong(call.param("size"))) {
            return errno(31363);
        }
        UPLOADS.remove(call.param("uploadid"));
        Entry entry = put(upload.path, false, joined.toByteArray());
        Map<String, Object> result = entry(entry);
        result.put("errno", 0);
        result.put("name", entry.path);
        result.put("ctime", entry.time);
        result.put("mtime", entry.time);
        return result;
    }
}
