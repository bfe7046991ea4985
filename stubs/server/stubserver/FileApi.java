// Document conversion of the replacement server (see StubServer): applyFileId, chunked upload, then
// getThumbs2 converts the joined file into page images and getFileUrl gives each page's address.
// An image becomes one page; a PDF becomes one page per page, each the largest image drawn on it
// (read with iText, which the test class path has); anything else fails as an invalid type (-2).
package stubserver;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FileApi {

    /** One uploaded document: its declared name, size and MD5, its chunks, and once converted its pages. */
    static class Document {
        final String fileId = UUID.randomUUID().toString();
        String fileName;
        String md5;
        long size;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
        String state = "0";
        List<String> pageIds;
    }

    /** A converted page: the address it is served at and its PNG bytes. */
    static class Page {
        String url;
        byte[] png;
    }

    static final Map<String, Document> DOCUMENTS = new ConcurrentHashMap<>();
    static final Map<String, Page> PAGES = new ConcurrentHashMap<>();

    static void register() {
        StubServer.on("vboard/convert/applyFileId", Api.guarded(call -> {
            if (call.param("fileName").isEmpty() || call.param("MD5").isEmpty()) {
                throw new Api.Failure(400, "fileName and MD5 are required");
            }
            // The same content converted before is not uploaded again.
            for (Document done : DOCUMENTS.values()) {
                if (done.md5.equalsIgnoreCase(call.param("MD5")) && done.pageIds != null) {
                    return Api.ok(result(done.fileId, true));
                }
            }
            Document document = new Document();
            document.fileName = call.param("fileName");
            document.md5 = call.param("MD5");
            document.size = Long.parseLong(call.param("size"));
            DOCUMENTS.put(document.fileId, document);
            return Api.ok(result(document.fileId, false));
        }));
        StubServer.on("vboard/convert/upload", Api.guarded(call -> {
            Document document = document(call.param("fileId"));
            byte[] part = multipartFile(call);
            if (part == null) {
                throw new Api.Failure(400, "no file part");
            }
            synchronized (document) {
                document.chunks.put(Integer.parseInt(call.param("chunk")), part);
            }
            return Api.ok("");
        }));
        StubServer.on("vboard/convert/getThumbs2", Api.guarded(call -> {
            Document document = document(call.param("fileId"));
            synchronized (document) {
                if (document.pageIds == null && "0".equals(document.state)) {
                    convert(document);
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("state", document.state);
                info.put("thumbs", document.pageIds == null ? new String[0] : document.pageIds.toArray(new String[0]));
                return Api.ok(info);
            }
        }));
        StubServer.on("vboard/convert/getFileUrl", Api.guarded(call -> {
            Page page = PAGES.get(call.param("fileId"));
            if (page == null) {
                throw new Api.Failure(404, "no such page");
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("state", "2");
            status.put("url", page.url);
            return Api.ok(status);
        }));
    }

    private static Document document(String fileId) {
        Document document = DOCUMENTS.get(fileId);
        if (document == null) {
            throw new Api.Failure(404, "no such file " + fileId);
        }
        return document;
    }

    private static Map<String, Object> result(String fileId, boolean exist) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fileId", fileId);
        map.put("exist", exist);
        return map;
    }

    /** Joins the chunks, checks size and MD5, and turns the file into page images. */
    private static void convert(Document document) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] chunk : document.chunks.values()) {
            joined.write(chunk);
        }
        byte[] bytes = joined.toByteArray();
        if (bytes.length != document.size || !md5(bytes).equalsIgnoreCase(document.md5)) {
            document.state = "-1";
            return;
        }
        List<byte[]> images = new ArrayList<>();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image != null) {
            images.add(png(image));
        } else if (new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            images = pdfPages(bytes);
            if (images == null) {
                document.state = "-1";
                return;
            }
        } else {
            document.state = "-2";
            return;
        }
        List<String> pageIds = new ArrayList<>();
        for (byte[] png : images) {
            String pageId = UUID.randomUUID().toString();
            Page page = new Page();
            page.png = png;
            // The app names its cache folder after the id segment and the file after the last one.
            String path = "vboard/convert/page/" + document.fileId + "/" + pageId + ".png";
            page.url = "https://files.example/" + path;
            StubServer.on(path, call -> {
                call.send(200, "image/png", page.png);
                return null;
            });
            PAGES.put(pageId, page);
            pageIds.add(pageId);
        }
        document.pageIds = pageIds;
        document.state = "4";
    }

    /** The largest image drawn on each page, as PNG; null when a page has none. */
    private static List<byte[]> pdfPages(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        List<byte[]> pages = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            final BufferedImage[] largest = new BufferedImage[1];
            parser.processContent(i, new RenderListener() {
                @Override
                public void renderImage(ImageRenderInfo info) {
                    try {
                        BufferedImage image = info.getImage() == null ? null
                                : ImageIO.read(new ByteArrayInputStream(info.getImage().getImageAsBytes()));
                        if (image != null && (largest[0] == null
                                || image.getWidth() * image.getHeight() > largest[0].getWidth() * largest[0].getHeight())) {
                            largest[0] = image;
                        }
                    } catch (Exception ignored) {
                        // an image in a form this reader cannot decode is skipped
                    }
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderText(TextRenderInfo info) {
                }

                @Override
                public void endTextBlock() {
                }
            });
            if (largest[0] == null) {
                return null;
            }
            pages.add(png(largest[0]));
        }
        reader.close();
        return pages;
    }

    static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The bytes of the first part that carries a file name in a multipart/form-data body. */
    static byte[] multipartFile(Api.Call call) {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                byte[] part = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
