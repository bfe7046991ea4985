package com.lorrito.datalayer.binPack;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per serializer class named in PackAttribute.serializerName.
 */
class BinSerializerCache {
    private static final ConcurrentHashMap<String, IBinSerializer> serializers = new ConcurrentHashMap<>();

    private BinSerializerCache() {
    }

    static IBinSerializer getSerializer(String className) throws ReflectiveOperationException {
        IBinSerializer serializer = serializers.get(className);
        if (serializer == null) {
            serializer = (IBinSerializer) Class.forName(className).newInstance();
            IBinSerializer existing = serializers.putIfAbsent(className, serializer);
            if (existing != null) {
                serializer = existing;
            }
        }
        return serializer;
    }
}
