package com.lorrito.datalayer.potocol.op;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lorrito.datalayer.potocol.instructFormat.response.KeepAliveResponse;
import com.lorrito.datalayer.potocol.instructFormat.response.LoginResponse;

import java.nio.charset.Charset;

/**
 * Reads the instruct frames that FixedSizeLoader cut: the 4-byte length, then UTF-8 JSON
 * {"sequence", "method", "result"}.
 */
public class InstructClientDecoder {
    private static final Gson gson = new Gson();

    private InstructClientDecoder() {
    }

    /**
     * null when the frame is not a Login reply.
     */
    public static LoginResponse decodeLogin(byte[] frame) {
        JsonObject json = parseReply(frame, "Login");
        return json == null ? null : gson.fromJson(json, LoginResponse.class);
    }

    /**
     * null when the frame is not a KeepAlive reply.
     */
    public static KeepAliveResponse decodeKeepAlive(byte[] frame) {
        JsonObject json = parseReply(frame, "KeepAlive");
        return json == null ? null : gson.fromJson(json, KeepAliveResponse.class);
    }

    private static JsonObject parseReply(byte[] frame, String method) {
        if (frame == null || frame.length <= 4) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(new String(frame, 4, frame.length - 4, Charset.forName("UTF-8")));
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject json = element.getAsJsonObject();
            JsonElement m = json.get("method");
            if (m == null || !m.isJsonPrimitive() || !method.equalsIgnoreCase(m.getAsString())) {
                return null;
            }
            return json;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
