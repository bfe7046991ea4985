// Request parsing and the response envelopes of the replacement server (see StubServer).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Api {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request: its path without leading slashes, query and form fields, headers and body. */
    public static class Call {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/", "");
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The access token of the call: the header the app's interceptor adds, else the query field. */
        public String token() {
            String token = header("accessToken");
            return token != null ? token : params.get("accessToken");
        }

        public void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    /** Thrown by an endpoint to answer with a failure envelope. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The VpanelHttpApi envelope: the result travels as a JSON string (VPanelResponse<String>). */
    public static Object ok(Object result) {
        return envelope(true, "0", "", result == null || result instanceof String ? result : GSON.toJson(result));
    }

    /** The V3 envelope: the result is a real JSON value and success carries errorCode "0". */
    public static Object okV3(Object result) {
        return envelope(true, "0", "", result);
    }

    public static Object fail(Failure failure) {
        return envelope(false, String.valueOf(failure.code), failure.getMessage(), null);
    }

    private static Map<String, Object> envelope(boolean status, String errorCode, String error, Object result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("errorCode", errorCode);
        map.put("error", error);
        map.put("result", result);
        return map;
    }

    /** Wraps an endpoint so a Failure it throws becomes the failure envelope. */
    public static StubServer.Endpoint guarded(StubServer.Endpoint endpoint) {
        return call -> {
            try {
                return endpoint.handle(call);
            } catch (Failure failure) {
                return fail(failure);
            }
        };
    }
}
