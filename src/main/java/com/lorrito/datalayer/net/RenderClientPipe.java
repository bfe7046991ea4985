/*
 * Render-channel pipe that splits each buffer received on the current session into frames and
 * hands each frame to the ClientPipeListener when one is set, with no login or token check.
 * exceptionCaught closes the pipe.
 */
package com.lorrito.datalayer.net;

import com.lorrito.datalayer.potocol.op.FixedSizeLoader;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class RenderClientPipe extends BaseClientPipe{

    protected FixedSizeLoader loader = new FixedSizeLoader();

    public RenderClientPipe(NetAddressInfo addressInfo){
        super(addressInfo);
    }
    public RenderClientPipe(NetAddressInfo addressInfo,ClientPipeListener listener) {
        super(addressInfo, listener);
    }

    @Override
    protected void configureConnector(IoConnector connector) {

        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                // close disposes the connector; state becomes CLOSED only when the
                // session-destroyed event reaches onSessionDestroyed.
                close();
                cause.printStackTrace();
            }
            @Override
            public void messageReceived(IoSession session, Object message) throws Exception {
                // Decoding and every listener call run under lock, so a slow listener holds up
                // send, state reads and connect results until it returns.
                synchronized (lock) {
                    boolean opable = RenderClientPipe.this.session == session;
                    if (opable) {
                        IoBuffer buffer = (IoBuffer) message;
                        byte[] data = new byte[buffer.limit()];
                        buffer.get(data);
                        byte[][] fragments = loader.splitFrames(data);
                        if (fragments != null && fragments.length > 0 && listener != null) {
                            for (int i = 0; i < fragments.length; i++) {
                                listener.onMessage(RenderClientPipe.this, fragments[i]);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Adds nothing to the base send: unlike InstructClientPipe it never reconnects, so it returns
     * false while disconnected.
     */
    @Override
    public boolean send(byte[] data) {
        return super.send(data);
    }
}
