/*
 * Reflects a class's public fields that carry PackAttribute, turns each into a
 * PackAttributeFormat, sorts them by seqNo and caches the list per class. Both managers call
 * getFormats on every object, so this fixed order is what keeps the writer and the reader in step.
 */
package com.lorrito.datalayer.binPack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class PackAttributeCache {
    // Shared by the send thread and the receive thread.
    ConcurrentHashMap<Class<?>, List<PackAttributeFormat>> formatsByClass = new ConcurrentHashMap<Class<?>, List<PackAttributeFormat>>();

    /**
     * Subtraction orders by ascending seqNo.
     */
    Comparator seqNoComparator = new Comparator<PackAttributeFormat>() {
        public int compare(PackAttributeFormat a, PackAttributeFormat b) {
            return a.seqNo - b.seqNo;
        }
    };

    public PackAttributeCache() {}

    /**
     * Only public fields are seen, inherited ones included, since getFields is used.
     * Collections.sort is stable, so equal seqNo values keep the order getFields returns. Two
     * first calls at once may both build the list, and the later put replaces the earlier list
     * with an equal one.
     */
    public List<PackAttributeFormat> getFormats(Class<?> clazz) {
        if (!formatsByClass.containsKey(clazz)) {
            ArrayList<PackAttributeFormat> fList = new ArrayList<PackAttributeFormat>();
            Field[] fa = clazz.getFields();
            PackAttribute pa;
            for (Field f : fa) {
                pa = f.getAnnotation(PackAttribute.class);
                if (pa != null) {
                    PackAttributeFormat format = new PackAttributeFormat();
                    format.fieldType = f.getType();
                    format.genericType = f.getGenericType();
                    format.fieldName = f.getName();
                    format.seqNo = pa.seqNo();
                    format.serializerName = pa.serializerName();
                    format.fixedRange = pa.fixedRange();
                    format.elementFixedRange = pa.elementFixedRange();
                    Class fieldType = f.getType();
                    if (fieldType.isArray()) {
                        format.isCollection = true;
                    } else if (List.class.isAssignableFrom(fieldType)) {
                        format.isCollection = true;
                    }
                    fList.add(format);
                }
            }
            // 所有属性按照seqNo顺序放到list
            Collections.sort(fList, seqNoComparator);
            formatsByClass.put(clazz, fList);
        }
        return formatsByClass.get(clazz);
    }
}
