package com.lorrito.datalayer;

/**
 * Holds a value that a callee can replace, e.g. the read position of the deserializer.
 */
public class RefBag<T> {
    public T value;

    public RefBag() {
    }
}
