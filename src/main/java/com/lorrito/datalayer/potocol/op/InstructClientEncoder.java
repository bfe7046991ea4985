package com.lorrito.datalayer.potocol.op;

import com.google.gson.JsonObject;
import com.lorrito.datalayer.ByteArrayConvert;

import java.nio.charset.Charset;

/**
 * Builds instruct frames for the meeting center: an int32 (little-endian) byte count, then the
 * UTF-8 JSON {"sequence", "method", "params"}.
 */
public class InstructClientEncoder {

    private InstructClientEncoder() {
    }

    public static byte[] encodeLogin(String sequence, String userName, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("userName", userName);
        params.addProperty("password", password);
        return encode(sequence, "Login", params);
    }

    public static byte[] encodeKeepAlive(String sequence, String accessToken) {
        JsonObject params = new JsonObject();
        params.addProperty("accessToken", accessToken);
        return encode(sequence, "KeepAlive", params);
    }

    private static byte[] encode(String sequence, String method, JsonObject params) {
        JsonObject json = new JsonObject();
        json.addProperty("sequence", sequence);
        json.addProperty("method", method);
        json.add("params", params);
        byte[] body = json.toString().getBytes(Charset.forName("UTF-8"));
        byte[] frame = new byte[4 + body.length];
        System.arraycopy(ByteArrayConvert.intToBytes(body.length), 0, frame, 0, 4);
        System.arraycopy(body, 0, frame, 4, body.length);
        return frame;
    }
}
