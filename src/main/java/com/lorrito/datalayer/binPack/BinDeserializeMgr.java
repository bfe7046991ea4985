/*
 * Rebuilds objects from a byte array by reading the packed public fields of a class in seqNo
 * order, the order the writing side emits them. One cursor, a RefBag<Integer> holding the read
 * position, is passed to every reader, and each one advances it, so the next read starts where the
 * last ended and the caller learns the end position. read sends simple types to readPrimitive and
 * everything else to readObject. readObject picks, per field, a named IBinSerializer,
 * readArrayOrList, readPrimitive or readNested, and the last two of these loop back into
 * readObject for nested classes.
 */
package com.lorrito.datalayer.binPack;

import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.RefBag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BinDeserializeMgr extends ObjectPackager {
    BinDeserializeMgr(PackAttributeCache attributeCache) {
        this.attributeCache = attributeCache;
    }

    @SuppressWarnings("unchecked")
    private <T> T[] readArray(byte[] content, RefBag<Integer> pos, int elementFixedRange, Class<T> clz) {
        List<T> res = readList(content, pos, elementFixedRange, clz);
        T[] array = (T[]) Array.newInstance(clz, res.size());
        res.toArray(array);
        return array;
    }

    /**
     * Mirrors writeWithSerializer: for array fields the serializer's isArray flag chooses between
     * one count-prefixed array and a single value standing for the whole field; List fields are
     * always read in array form and wrapped by Arrays.asList, which gives a fixed-size list.
     */
    private Object readWithSerializer(byte[] content, RefBag<Integer> pos, IBinSerializer serializer, Class<?> fieldType, Type genericType) {
        Object value = null;
        if (fieldType.isArray()) {
            if (serializer.isArray()) {
                value = serializer.toArray(content, pos);
            } else {
                value = serializer.toObject(content, pos);
            }
        } else if (List.class.isAssignableFrom(fieldType)) {
            value = Arrays.asList(serializer.toArray(content, pos));
        } else {
            value = serializer.toObject(content, pos);
        }
        return value;
    }

    /**
     * Reads a 4-byte length, then that many raw bytes; a length of 3 moves the cursor 7 bytes in
     * all.
     */
    private byte[] readBytes(byte[] content, RefBag<Integer> pos) {
        int len = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        byte[] tmp = new byte[len];
        System.arraycopy(content, pos.value, tmp, 0, len);
        pos.value += len;
        return tmp;
    }

    /**
     * Reads a 4-byte count, then 8 bytes per value; a count of 2 consumes 4 + 16 = 20 bytes.
     */
    private double[] readDoubles(byte[] content, RefBag<Integer> pos) {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        double[] tmpList = new double[size];
        for (int i = 0; i < size; i++) {
            tmpList[i] = ByteArrayConvert.bytesToDouble(content, pos.value);
            pos.value += 8;
        }
        return tmpList;
    }

    /**
     * Reads a 4-byte count, then 4 bytes per float.
     */
    private float[] readFloats(byte[] content, RefBag<Integer> pos) {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        float[] tmpList = new float[size];
        for (int i = 0; i < size; i++) {
            tmpList[i] = ByteArrayConvert.bytesToFloat(content, pos.value);
            pos.value += 4;
        }
        return tmpList;
    }

    private int[] readInts(byte[] content, RefBag<Integer> pos) {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        int[] tmpList = new int[size];
        for (int i = 0; i < size; i++) {
            tmpList[i] = ByteArrayConvert.bytesToInt(content, pos.value);
            pos.value += 4;
        }
        return tmpList;
    }

    /**
     * Reads a 4-byte count, then 8 bytes per long.
     */
    private long[] readLongs(byte[] content, RefBag<Integer> pos) {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        long[] tmpList = new long[size];
        for (int i = 0; i < size; i++) {
            tmpList[i] = ByteArrayConvert.bytesToLong(content, pos.value);
            pos.value += 8;
        }
        return tmpList;
    }

    /**
     * Reads a 4-byte count, then each element as its own length-prefixed string through
     * readString.
     */
    private String[] readStrings(byte[] content, RefBag<Integer> pos) throws UnsupportedEncodingException {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        String[] tmpList = new String[size];
        for (int i = 0; i < size; i++) {
            tmpList[i] = readString(content, pos);
        }
        return tmpList;
    }

    /**
     * Primitive and String arrays are matched by exact class; any other array goes through
     * readArray with its component type. Lists take their element class from the generic type, and
     * String lists are copied into an ArrayList so the result can grow. A type that is neither an
     * array nor a List gives null.
     */
    private Object readArrayOrList(byte[] content, RefBag<Integer> pos, int elementFixedRange, Class<?> fieldType, Type lType) throws UnsupportedEncodingException {
        if (fieldType.isArray()) {
            if (fieldType == byte[].class) {
                return readBytes(content, pos);
            } else if (fieldType == String[].class) {
                return readStrings(content, pos);
            } else if (fieldType == int[].class) {
                return readInts(content, pos);
            } else if (fieldType == float[].class) {
                return readFloats(content, pos);
            } else if (fieldType == long[].class) {
                return readLongs(content, pos);
            } else if (fieldType == double[].class) {
                return readDoubles(content, pos);
            } else {
                return readArray(content, pos, elementFixedRange, fieldType.getComponentType());
            }
        } else if (List.class.isAssignableFrom(fieldType)) {
            Class<?> eClass = getElementClass(lType);
            if (eClass == String.class) {
                return new ArrayList<>(Arrays.asList(readStrings(content, pos)));
            } else {
                return readList(content, pos, elementFixedRange, eClass);
            }
        }
        return null;
    }

    /**
     * Reads a 4-byte count, then the elements. If elementFixedRange is below zero, each element
     * carries its own length and a length of 0 stands for null; otherwise elements follow back to
     * back with no prefix.
     */
    private <T> List<T> readList(byte[] content, RefBag<Integer> pos, int elementFixedRange, Class<T> eClass) {
        int size = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        List<T> tmpList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            if (elementFixedRange < 0) {
                // 元素长=0表示为空对象
                int elementLen = ByteArrayConvert.bytesToInt(content, pos.value);
                pos.value += 4;
                // The end is fixed before the element is parsed: a prefix of 10 read at 100 leaves
                // the cursor at 104 and endPos at 114, and if readObject stops at 110 the cursor
                // is moved on to 114.
                int endPos = pos.value + elementLen;
                if (elementLen == 0) {
                    tmpList.add(null);
                } else {
                    tmpList.add(readObject(content, pos, eClass));
                    if (endPos != pos.value) {
                        pos.value = endPos;
                    }
                }
            } else {
                tmpList.add(readObject(content, pos, eClass));
            }
        }
        return tmpList;
    }

    /**
     * Bytes are decoded with the shared "utf8" charset; a zero length yields "", which is also how
     * a null string is written.
     */
    private String readString(byte[] content, RefBag<Integer> pos) throws UnsupportedEncodingException {
        int len = ByteArrayConvert.bytesToInt(content, pos.value);
        pos.value += 4;
        byte[] tmp = new byte[len];
        System.arraycopy(content, pos.value, tmp, 0, len);
        String value = new String(tmp, super.charset);
        pos.value += len;
        return value;
    }

    @SuppressWarnings("unchecked")
    private <T> T readObject(byte[] content, RefBag<Integer> pos, Class<T> tClass) {
        if (content == null) {
            return null;
        }

        Object obj = null;
        List<PackAttributeFormat> attributeList = attributeCache.getFormats(tClass);
        try {
            obj = tClass.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        for (PackAttributeFormat f : attributeList) {
            Field ff;
            // Kept so a failure can be told apart from data that simply ends before this field.
            int fieldStart = pos.value;
            try {
                ff = tClass.getField(f.fieldName);
                // A named serializer takes precedence over the collection, simple-type and nested
                // branches.
                if (f.serializerName.length() > 0) {
                    // 此为指定类处理
                    IBinSerializer serializer = BinSerializerCache.getSerializer(f.serializerName);
                    ff.set(obj, readWithSerializer(content, pos, serializer, f.fieldType, f.genericType));
                } else if (f.isCollection) {
                    ff.set(obj, readArrayOrList(content, pos, f.elementFixedRange, f.fieldType, f.genericType));
                } else if (isSimpleType(f.fieldType)) {
                    ff.set(obj, readPrimitive(content, pos, f.fieldType));
                } else {
                    // 其他数据类 fixedRange：
                    // <0 是可变长；
                    // 0 普通对象；
                    // >0 固定长
                    ff.set(obj, readNested(f.fixedRange, content, pos, f.fieldType));
                }
            } catch (Exception e) {
                // Data that ends where this field would start was written without it (a .vpd
                // header saved without thumbs): this and the later fields keep their defaults.
                if (fieldStart >= content.length) {
                    break;
                }
                throw new IllegalStateException(e);
            }
        }
        return (T) obj;
    }

    private Object readNested(int fixedRange, byte[] content, RefBag<Integer> pos, Class<?> clazz) {
        // With a negative fixedRange a 4-byte length comes first; 0 leaves the field null,
        // otherwise the object is read and the cursor is set to the end of the record. Zero and
        // positive ranges both read the object inline, with no prefix.
        Object complex = null;
        if (fixedRange < 0) {
            // 元素长=0表示为空对象；
            int recLen = ByteArrayConvert.bytesToInt(content, pos.value);
            pos.value += 4;
            int endPos = pos.value + recLen;
            if (recLen != 0) {
                complex = readObject(content, pos, clazz);
                pos.value = endPos;
            }
        } else if (fixedRange == 0) {
            complex = readObject(content, pos, clazz);
        } else {
            complex = readObject(content, pos, clazz);
        }
        return complex;
    }

    /**
     * Widths: int 4, byte 1, float 4, long 8, double 8, String length-prefixed; any other type
     * returns null and leaves the cursor where it was.
     */
    private Object readPrimitive(byte[] content, RefBag<Integer> bag, Class<?> fieldType) throws IOException {
        Object v = null;
        if (fieldType == int.class) {
            v = ByteArrayConvert.bytesToInt(content, bag.value);
            bag.value += 4;
        } else if (fieldType == byte.class) {
            v = content[bag.value];
            bag.value += 1;
        } else if (fieldType == float.class) {
            v = ByteArrayConvert.bytesToFloat(content, bag.value);
            bag.value += 4;
        } else if (fieldType == long.class) {
            v = ByteArrayConvert.bytesToLong(content, bag.value);
            bag.value += 8;
        } else if (fieldType == double.class) {
            v = ByteArrayConvert.bytesToDouble(content, bag.value);
            bag.value += 8;
        } else if (fieldType == String.class) {
            v = readString(content, bag);
        }
        return v;
    }

    /**
     * Entry used by BinSerializer; on return the cursor is at the first byte after the value.
     */
    public <T> T read(byte[] content, RefBag<Integer> pos, Class<T> clz) throws IOException {
        if (isSimpleType(clz)) {
            return (T) readPrimitive(content, pos, clz);
        } else {
            return readObject(content, pos, clz);
        }
    }

}
