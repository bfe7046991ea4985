/*
 * Static entry points for packing and unpacking; one PackAttributeCache is shared by both
 * managers, so each class's field layout is built once and used in both directions.
 */
package com.lorrito.datalayer.binPack;

import com.lorrito.datalayer.RefBag;

import java.io.IOException;

public class BinSerializer {

    static BinSerializeMgr serializeMgr;
    static BinDeserializeMgr deserializeMgr;
    static {
        PackAttributeCache attributeCache = new PackAttributeCache();
        serializeMgr = new BinSerializeMgr(attributeCache);
        deserializeMgr = new BinDeserializeMgr(attributeCache);
    }

    public static <T> byte[] serialize(T obj, Class<T> clazz) throws IOException {
        return serializeMgr.serializeValue(obj, clazz);
    }

    /**
     * 从pos指定的位置开始反序列化；
     * pos用来存储反序列化的结束位置；
     */
    public static <T> T deserializeAt(byte[] content, RefBag<Integer> pos, Class<T> clz) throws IOException {
        return deserializeMgr.read(content, pos, clz);
    }

    /**
     * 从0开始反序列化
     */
    public static <T> T deserialize(byte[] content, Class<T> clz) throws IOException {
        // Reading starts at offset 0; the end position is not returned to the caller.
        RefBag<Integer> pos = new RefBag<>();
        pos.value = 0;
        return deserializeAt(content, pos, clz);
    }
}
