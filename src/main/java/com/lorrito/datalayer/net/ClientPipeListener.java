/*
 * Receives disconnect notices and incoming message frames from a client pipe.
 */
package com.lorrito.datalayer.net;

public interface ClientPipeListener {
    void onDisconnected(BaseClientPipe pipe);
    void onMessage(BaseClientPipe pipe, byte[] data);
}
