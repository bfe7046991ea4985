package com.lorrito.datalayer.potocol.op;

/**
 * A decoded message with the local type number RenderClientDecoder2 gave it.
 */
public class ProtocolDecodeResult {
    private final int type;
    private final Object payload;

    public ProtocolDecodeResult(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
