/*
 * Base type for meeting messages: each subclass's toByte builds a frame through encode or
 * encodeParam, and encodeParam first packs the object with BinSerializer.
 */
package com.lorrito.datalayer.potocol.meetingProtocol;

import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.binPack.BinSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class MeetingProtocol {

    public abstract byte[] toByte();

    public static byte[] encode(byte messageType, int code, byte[] data) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(10 + data.length);
        try {
            // The length field counts everything after it: the type byte, the zero byte, the
            // 4-byte code and the data, so 6 + data.length. With 3 data bytes it holds 9 and the
            // frame is 13 bytes, which matches the buffer sized 10 + data.length.
            os.write(ByteArrayConvert.intToBytes(6 + data.length));
            os.write(messageType);
            //序列化协议
            os.write(0);
            os.write(ByteArrayConvert.intToBytes(code));
            os.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }

    public static <T> byte[] encodeParam(byte messageType, int code, T param, Class<T> clazz) {
        byte[] data = null;
        try {
            data = BinSerializer.serialize(param, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encode(messageType, code, data);
    }

}
