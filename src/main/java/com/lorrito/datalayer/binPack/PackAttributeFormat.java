/*
 * One packed field's settings, copied from its PackAttribute annotation and its reflected type,
 * that both managers read to decide how the field is written and read.
 */
package com.lorrito.datalayer.binPack;

import java.lang.reflect.Type;

class PackAttributeFormat {
    // 对应属性的序号
    public int seqNo;
    public String fieldName;

    /**
     * 字段类型
     */
    public Class<?> fieldType;
    /**
     * Generic field type; for List fields it supplies the element class.
     */
    public Type genericType;

    /**
     * 对象序列化器名
     */
    public String serializerName;

    /**
     * 字段长度<br>
     * <0代表需要有元素长度字段,长度=0代表为对象空；<br>
     * 0代表普通对象，不能有元素长度字段；<br>
     * >0固定长度，空对象补0<br>
     */
    public int fixedRange;

    /**
     * 是否为数组或List
     */
    public boolean isCollection;
    /**
     * 集合类的元素长度，具体同fixedRange
     */
    public int elementFixedRange;

}
