/*
 * A binPack serializer for raw element payloads that passes bytes through unchanged. When writing,
 * it returns the byte[] itself, or 16 zero bytes for null. When reading, it takes every byte from
 * the current offset to the end of the stream, so the element has to be the last thing in a
 * message.
 */
package com.lorrito.datalayer.share;

import com.lorrito.datalayer.RefBag;
import com.lorrito.datalayer.binPack.DefaultBinSerializer;

public class ElementBinSerializer extends DefaultBinSerializer {

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public byte[] toBytes(Object obj) {

        if (obj == null) return new byte[16];

        // The caller's array is returned as is, not copied, so later changes to it change what
        // gets written.
        return (byte[]) obj;
    }

    @Override
    public Object toObject(byte[] bytes, RefBag<Integer> ref) {

        // takes all remaining bytes from the current offset
        byte[] data = new byte[bytes.length - ref.value];
        // For example, a 40-byte stream with ref.value at 24 gives a 16-byte array. ref.value is
        // left unchanged, so nothing read after this sees an advanced offset.
        System.arraycopy(bytes, ref.value, data, 0, data.length);

        return data;
    }

    @Override
    public Object[] toArray(byte[] bytes, RefBag<Integer> ref) {
        // Delegates array decoding to the base class with Guid as the element type.
        return super.toArray(bytes, ref, Guid.class);
    }
}
