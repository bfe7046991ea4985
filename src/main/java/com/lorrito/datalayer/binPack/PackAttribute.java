package com.lorrito.datalayer.binPack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field for BinSerializer. Fields are written in ascending seqNo order, so each
 * seqNo must be unique within a class and its superclasses. fixedRange and elementFixedRange
 * follow PackAttributeFormat: below 0 a length prefix is written, 0 writes the bytes inline, above
 * 0 writes that many bytes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PackAttribute {
    int seqNo();

    /**
     * Full class name of an IBinSerializer that writes and reads this field.
     */
    String serializerName() default "";

    int fixedRange() default 0;

    int elementFixedRange() default -1;
}
