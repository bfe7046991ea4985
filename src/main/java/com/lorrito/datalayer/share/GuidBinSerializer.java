/*
 * A binPack serializer for Guid values stored as fixed 16-byte fields. When writing, it uses
 * Guid.toByteArray, or 16 zero bytes for null. When reading, it takes exactly 16 bytes at the
 * current offset and moves the offset past them, so the fields after it decode from the right
 * position.
 */
package com.lorrito.datalayer.share;

import com.lorrito.datalayer.RefBag;
import com.lorrito.datalayer.binPack.DefaultBinSerializer;

public class GuidBinSerializer extends DefaultBinSerializer {

    @Override
    public byte[] toBytes(Object obj) {

        if (obj == null) return new byte[16];

        return ((Guid) obj).toByteArray();

    }

    @Override
    public Object toObject(byte[] bytes, RefBag<Integer> ref) {

        byte[] guid = new byte[16];
        // Needs at least 16 bytes from ref.value onward. For example, with ref.value at 4 it reads
        // bytes 4 to 19 and leaves ref.value at 20.
        System.arraycopy(bytes, ref.value, guid, 0, guid.length);
        ref.value += 16;

        return new Guid(guid);
    }

    @Override
    public Object[] toArray(byte[] bytes, RefBag<Integer> ref) {
        // Delegates array decoding to the base class, which builds Guid elements.
        return super.toArray(bytes, ref, Guid.class);
    }
}
