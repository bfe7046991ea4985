/*
 * Shared base of both managers, holding the charset, the attribute cache and the type tests they
 * use to choose a field's branch.
 */
package com.lorrito.datalayer.binPack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class ObjectPackager {
    protected final String charset = "utf8";
    protected PackAttributeCache attributeCache = null;

    @SuppressWarnings("rawtypes")
    protected static boolean isSimpleType(Class<?> clazz) {
        return clazz == byte.class
                || clazz == String.class
                || clazz == int.class
                || clazz == float.class
                || clazz == long.class
                || clazz == double.class;
    }

    /**
     * Returns the first type argument, such as String for List<String>; a raw, non-parameterized
     * type returns null.
     */
    protected Class<?> getElementClass(Type lType) {
        if (lType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) lType;
            return (Class<?>) (parameterizedType.getActualTypeArguments()[0]);
        }
        return null;
    }
}
