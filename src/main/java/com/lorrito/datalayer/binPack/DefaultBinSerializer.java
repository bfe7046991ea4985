/*
 * Base for custom serializers: subclasses write and read one value, and this class supplies array
 * forms that put a 4-byte count before the values.
 */
package com.lorrito.datalayer.binPack;

import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.RefBag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public abstract class DefaultBinSerializer implements IBinSerializer {
    @Override
    public abstract byte[] toBytes(Object obj);

    @Override
    public abstract Object toObject(byte[] content, RefBag<Integer> bag);

    @Override
    public abstract Object[] toArray(byte[] content, RefBag<Integer> bag);

    @Override
    public boolean isArray() {
        return true;
    }

    /**
     * Reads a count, then calls the subclass's toObject that many times at the same cursor;
     * subclasses can call this from toArray with their element class.
     */
    protected <T> T[] toArray(byte[] content, RefBag<Integer> bag, Class<T> clz) {
        int len = ByteArrayConvert.bytesToInt(content, bag.value);
        bag.value += 4;
        @SuppressWarnings("unchecked")
        T[] objects = (T[]) Array.newInstance(clz, len);
        for (int i = 0; i < len; i++) {
            objects[i] = (T) toObject(content, bag);
        }
        return objects;
    }

    @Override
    public byte[] toBytes(Object[] objects) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(ByteArrayConvert.intToBytes(objects.length));
            for (int i = 0; i < objects.length; i++) {
                bos.write(toBytes(objects[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

}
