/*
 * Generic callback that receives the sending object and a typed result value.
 */
package com.lorrito.datalayer.net;

public interface ActionCallback<T> {
    void invoke(Object sender, T value);
}
