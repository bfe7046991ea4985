/*
 * Contract for named serializers, found through BinSerializerCache, that read or write one value
 * or an array of values at a shared cursor.
 */
package com.lorrito.datalayer.binPack;

import com.lorrito.datalayer.RefBag;

public interface IBinSerializer {

    byte[] toBytes(Object obj);

    Object toObject(byte[] content, RefBag<Integer> bag);

    Object[] toArray(byte[] content, RefBag<Integer> bag);

    byte[] toBytes(Object[] objects);

    /**
     * 是否按数组处理
     */
    boolean isArray();

}
