/*
 * Turns objects into bytes field by field, in the seqNo order from the shared PackAttributeCache,
 * giving the layout BinDeserializeMgr reads back. serializeValue is the entry: simple types are
 * written directly, and objects go to serializeObject, which fills a ByteArrayOutputStream of its
 * own. That byte[] is then framed by the parent with a length prefix, a fixed-size slot or no
 * framing, as set by fixedRange or elementFixedRange. Counts and lengths are 4-byte ints from
 * ByteArrayConvert, and any failure on a field surfaces as a RuntimeException.
 */
package com.lorrito.datalayer.binPack;

import com.lorrito.datalayer.ByteArrayConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

class BinSerializeMgr extends ObjectPackager {

    BinSerializeMgr(PackAttributeCache attributeCache) {
        this.attributeCache = attributeCache;
    }

    /**
     * Writes a 4-byte count, then each element serialized and framed by writeBytesOrFixed. A null
     * array writes count 0, so it reads back as empty. With elementFixedRange -1, elements of 5
     * bytes and of null give 4 + (4+5) + 4 = 17 bytes, and the second reads back as null.
     */
    private <T> void writeObjectArray(Object arrayValue, int elementFixedRange, Class<T> clz, ByteArrayOutputStream bos) throws IOException {
        if (arrayValue != null) {
            Object[] arr = (Object[]) arrayValue;
            writeInt(arr.length, bos);
            for (int i = 0; i < arr.length; i++) {
                byte[] content = serializeValue(arr[i], clz);
                writeBytesOrFixed(content, elementFixedRange, bos);
            }
        } else {
            writeInt(0, bos);
        }
    }

    /**
     * Serializer output is written with no added length, so each serializer must find its own end
     * when reading; a List is turned into Object[] and always written in array form, matching
     * readWithSerializer.
     */
    private void writeWithSerializer(Object fieldValue, IBinSerializer serializer, Class<?> fieldType, ByteArrayOutputStream bos) throws IOException {
        if (fieldType.isArray()) {
            if (serializer.isArray()) {
                bos.write(serializer.toBytes((Object[]) fieldValue));
            } else {
                bos.write(serializer.toBytes(fieldValue));
            }
        } else if (List.class.isAssignableFrom(fieldType)) {
            List<?> list = (List<?>) fieldValue;
            bos.write(serializer.toBytes(list.toArray()));
        } else {
            bos.write(serializer.toBytes(fieldValue));
        }
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, one byte per value.
     */
    private void writeByte(byte value, ByteArrayOutputStream bos) {
        bos.write(value);
    }

    private void writeDouble(double value, ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.doubleToBytes(value));
    }

    private void writeFloat(float value, ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.floatToBytes(value));
    }

    private void writeInt(int value, ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.intToBytes(value));
    }

    private void writeLong(long value, ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.longToBytes(value));
    }

    /**
     * Null and empty both become a zero length, so both read back as "".
     */
    private void writeString(String value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.isEmpty()) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            byte[] content = value.getBytes(super.charset);
            bos.write(ByteArrayConvert.intToBytes(content.length));
            bos.write(content);
        }
    }

    /**
     * A negative fixedRange gives a 4-byte length plus the bytes, where null or empty gives length
     * 0 and is read back as null. Otherwise exactly fixedRange bytes are written, zero-padded or
     * cut: with fixedRange 8, 5 bytes get 3 zeros and 10 bytes keep the first 8.
     */
    private void writeBytesOrFixed(byte[] content, int fixedRange, ByteArrayOutputStream bos) throws IOException {
        if (fixedRange < 0) {
            // 元素长=0表示为空对象；
            if (content == null || content.length == 0) {
                // 空对象返回0长度的对象；
                bos.write(ByteArrayConvert.intToBytes(0));
            } else {
                bos.write(ByteArrayConvert.intToBytes(content.length));
                bos.write(content);
            }
        } else {
            byte[] curr = new byte[fixedRange];
            if (content != null) {
                System.arraycopy(content, 0, curr, 0, Math.min(content.length, fixedRange));
            }
            bos.write(curr);
        }
    }

    /**
     * Length-prefixed; null and empty both give length 0 and read back as an empty array.
     */
    private void writeByteArray(byte[] value, ByteArrayOutputStream bos) throws IOException {
        writeBytesOrFixed(value, -1, bos);
    }

    /**
     * Null or empty gives count 0; otherwise a 4-byte count and 8 bytes per value, as readDoubles
     * expects.
     */
    private void writeDoubleArray(double[] value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.length == 0) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            bos.write(ByteArrayConvert.intToBytes(value.length));
            for (double v : value) {
                bos.write(ByteArrayConvert.doubleToBytes(v));
            }
        }
    }

    /**
     * Same layout as doubles, with 4 bytes per float.
     */
    private void writeFloatArray(float[] value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.length == 0) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            bos.write(ByteArrayConvert.intToBytes(value.length));
            for (float v : value) {
                bos.write(ByteArrayConvert.floatToBytes(v));
            }
        }
    }

    private void writeIntArray(int[] value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.length == 0) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            bos.write(ByteArrayConvert.intToBytes(value.length));
            for (int v : value) {
                bos.write(ByteArrayConvert.intToBytes(v));
            }
        }
    }

    /**
     * Same layout, with 8 bytes per long.
     */
    private void writeLongArray(long[] value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.length == 0) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            bos.write(ByteArrayConvert.intToBytes(value.length));
            for (long v : value) {
                bos.write(ByteArrayConvert.longToBytes(v));
            }
        }
    }

    /**
     * Each element is written as a 4-byte length plus its bytes in the shared charset, the layout
     * readStrings expects.
     */
    private void writeStringArray(String[] value, ByteArrayOutputStream bos) throws IOException {
        if (value == null || value.length == 0) {
            bos.write(ByteArrayConvert.intToBytes(0));
        } else {
            bos.write(ByteArrayConvert.intToBytes(value.length));
            for (String s : value) {
                byte[] content = s.getBytes(super.charset);
                bos.write(ByteArrayConvert.intToBytes(content.length));
                bos.write(content);
            }
        }
    }

    private void writeEmptyList(ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.intToBytes(0));
    }

    @SuppressWarnings("all")
    private void writeArrayOrList(Object fieldValue, int elementFixedRange, Class<?> fieldType, Type lType, ByteArrayOutputStream bos) throws IOException {
        if (fieldType.isArray()) {
            if (fieldType == byte[].class) {
                writeByteArray((byte[]) fieldValue, bos);
            } else if (fieldType == String[].class) {
                writeStringArray((String[]) fieldValue, bos);
            } else if (fieldType == int[].class) {
                writeIntArray((int[]) fieldValue, bos);
            } else if (fieldType == float[].class) {
                writeFloatArray((float[]) fieldValue, bos);
            } else if (fieldType == double[].class) {
                writeDoubleArray((double[]) fieldValue, bos);
            } else if (fieldType == long[].class) {
                writeLongArray((long[]) fieldValue, bos);
            } else if (fieldType == double[].class) {
                writeDoubleArray((double[]) fieldValue, bos);
            } else {
                writeObjectArray(fieldValue, elementFixedRange, fieldType.getComponentType(), bos);
            }
        } else if (List.class.isAssignableFrom(fieldType)) {
            if (fieldValue != null) {
                List<?> list = (List<?>) fieldValue;
                if (!list.isEmpty()) {
                    Class<?> eClass = getElementClass(lType);
                    if (eClass == String.class) {
                        writeStringList(list.toArray(), bos);
                    } else {
                        writeObjectArray(list.toArray(), elementFixedRange, eClass, bos);
                    }
                    return;
                }
            }
            writeEmptyList(bos);
        }
    }

    /**
     * Writes a count, then each string as length-prefixed bytes; an empty string gives length 0
     * and reads back as "".
     */
    private void writeStringList(Object[] strings, ByteArrayOutputStream bos) throws IOException {
        bos.write(ByteArrayConvert.intToBytes(strings.length));
        for (int i = 0; i < strings.length; i++) {
            String s = (String) strings[i];
            byte[] content = s.getBytes("utf8");
            writeByteArray(content, bos);
        }
    }

    /**
     * The boxed value is unboxed by type: byte 1 byte, int and float 4, long and double 8, String
     * length-prefixed; other types write nothing.
     */
    private void writePrimitive(Object fieldValue, Class<?> fieldType, ByteArrayOutputStream bos) throws IOException {
        if (fieldType == byte.class) {
            writeByte((Byte) fieldValue, bos);
        } else if (fieldType == int.class) {
            writeInt((Integer) fieldValue, bos);
        } else if (fieldType == String.class) {
            writeString((String) fieldValue, bos);
        } else if (fieldType == float.class) {
            writeFloat((Float) fieldValue, bos);
        } else if (fieldType == long.class) {
            writeLong((Long) fieldValue, bos);
        } else if (fieldType == double.class) {
            writeDouble((Double) fieldValue, bos);
        }
    }

    /**
     * Null returns null rather than an empty array, so writeNested can tell an absent object from
     * one with no fields. Fields are found with getField and so must be public.
     */
    private byte[] serializeObject(Object target) {
        if (target == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        List<PackAttributeFormat> attributeList = attributeCache.getFormats(target.getClass());
        for (PackAttributeFormat f : attributeList) {
            Field ff;
            try {
                ff = target.getClass().getField(f.fieldName);
                Object fieldValue = ff.get(target);
                if (f.serializerName.length() > 0) {
                    // 指定类处理
                    IBinSerializer serializer = BinSerializerCache.getSerializer(f.serializerName);
                    writeWithSerializer(fieldValue, serializer, f.fieldType, bos);
                } else if (f.isCollection) {
                    // 数组或List
                    writeArrayOrList(fieldValue, f.elementFixedRange, f.fieldType, f.genericType, bos);
                } else if (isSimpleType(f.fieldType)) {
                    writePrimitive(fieldValue, f.fieldType, bos);
                } else {
                    // 其他数据类 fixedRange：
                    // <0 是可变长；
                    // 0 普通对象；
                    // >0 固定长
                    writeNested(fieldValue, f.fixedRange, bos);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return bos.toByteArray();
    }

    /**
     * With a negative fixedRange the bytes get a length prefix, which is 0 for null. With 0 the
     * bytes are written inline and null writes nothing. With a positive range null writes
     * fixedRange zero bytes, and any other value is written as-is.
     */
    private void writeNested(Object fieldValue, int fixedRange, ByteArrayOutputStream bos) throws IOException {
        byte[] content = serializeObject(fieldValue);
        if (fixedRange < 0) {
            // 元素长=0表示为空对象；
            if (content != null) {
                bos.write(ByteArrayConvert.intToBytes(content.length));
                bos.write(content);
            } else {
                bos.write(ByteArrayConvert.intToBytes(0));
            }
        } else if (fixedRange == 0) {
            if (content != null) {
                bos.write(content);
            }
        } else {
            if (content == null) {
                bos.write(new byte[fixedRange]);
            } else {
                bos.write(content);
            }
        }
    }

    private byte[] serializePrimitive(Object target, Class<?> clazz) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writePrimitive(target, clazz, bos);
        return bos.toByteArray();
    }

    /**
     * Entry point; simple types go through a fresh stream of their own, everything else through
     * serializeObject.
     */
    public byte[] serializeValue(Object target, Class<?> clazz) throws IOException {
        if (isSimpleType(clazz)) {
            return serializePrimitive(target, clazz);
        } else {
            return serializeObject(target);
        }
    }

}
