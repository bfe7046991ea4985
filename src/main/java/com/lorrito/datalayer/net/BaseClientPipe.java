/*
 * Blocking TCP client built on a MINA NioSocketConnector and meant to be subclassed. The
 * constructor calls configureConnector, where subclasses install their message handler, and then
 * attaches a service listener that logs events and forwards them to an optional
 * OnIoServiceListener. connect blocks the calling thread until the attempt resolves and reports
 * through an ActionCallback, which can ask for more attempts through the PipeContext. lock guards
 * state and session. State moves from INIT to CONNECTING, then to CONNECTED or FAILED, and to
 * CLOSED when the current session is destroyed; send writes only while CONNECTED.
 */
package com.lorrito.datalayer.net;

import com.drarerex.ralsalio_phone.utils.Logger4Board;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public abstract class BaseClientPipe {

    public final int STATE_INIT = -1;
    public final int STATE_CLOSED = -2;
    public final int STATE_FAILED = -3;
    public final int STATE_CONNECTING = 1;
    public final int STATE_CONNECTED = 2;
    /**
     * Shared with subclasses: their handlers compare the incoming session with this.session under
     * it, and InstructClientPipe also waits and notifies on it.
     */
    protected Object lock = new Object();
    protected ClientPipeListener listener = null;
    protected NetAddressInfo addressInfo = null;
    protected IoConnector connector = null;
    protected IoSession session = null;
    /**
     * Starts at -1 so that the first nextTag yields suffix 0.
     */
    private Integer sequence = -1;
    protected int state = STATE_INIT;
    private OnIoServiceListener serviceListener;

    /**
     * sessionDestroyed updates the pipe before forwarding the event, so an OnIoServiceListener
     * already sees CLOSED when the destroyed session was the current one.
     */
    protected void attachListener(IoConnector connector) {
        connector.addListener(new IoServiceListenerAdapter() {
            @Override
            public void serviceActivated(IoService service) {
                if(serviceListener!=null)serviceListener.serviceActivated(service);
                Logger4Board.getInstance().writeInfoLog("service activated"+service.toString());
            }

            @Override
            public void serviceDeactivated(IoService service) {
                if(serviceListener!=null)serviceListener.serviceDeactivated(service);
                Logger4Board.getInstance().writeInfoLog("service deactivated"+service.toString());
            }

            @Override
            public void serviceIdle(IoService service, IdleStatus idleStatus) throws Exception {
                if(serviceListener!=null)serviceListener.serviceIdle(service,idleStatus);
                Logger4Board.getInstance().writeInfoLog("service idle"+service.toString());
            }

            @Override
            public void sessionClosed(IoSession session) {
                if(serviceListener!=null)serviceListener.sessionClosed(session);
                Logger4Board.getInstance().writeInfoLog("session closed"+session.getId());
            }

            @Override
            public void sessionCreated(IoSession session) {
                if(serviceListener!=null)serviceListener.sessionCreated(session);
                Logger4Board.getInstance().writeInfoLog("session create"+session.getId());
            }

            @Override
            public void sessionDestroyed(IoSession session) {
                onSessionDestroyed(session);
                if(serviceListener!=null)serviceListener.sessionDestroyed(session);
                Logger4Board.getInstance().writeInfoLog("session destroyed"+session.getId());
            }

        });
    }

    protected abstract void configureConnector(IoConnector connector);

    public BaseClientPipe(NetAddressInfo addressInfo) {
        this(addressInfo, null);
    }
    public void setOnIoServiceListener(OnIoServiceListener listener){
        this.serviceListener = listener;
    }

    /**
     * configureConnector runs here, inside the base constructor and before the subclass's own
     * field initializers. It should therefore only register handlers that read subclass fields
     * later.
     */
    public BaseClientPipe(NetAddressInfo addressInfo, ClientPipeListener listener) {
        this.addressInfo = addressInfo;
        this.listener = listener;
        this.connector = new NioSocketConnector();
        configureConnector(this.connector);
        attachListener(this.connector);
    }

    /**
     * Runs the callback first so it can set shouldRetry, retryDelay and connectTimeout on the
     * context; retry then reads them. With a null callback no retry is made.
     */
    protected void notifyFailedAndRetry(ActionCallback<PipeContext> callback, PipeContext context) {
        if (callback != null) {
            invokeCallback(callback, context);
            retry(callback, context);
        }
    }

    protected void notifySuccess(ActionCallback<PipeContext> callback, PipeContext context) {
        if (callback != null) {
            invokeCallback(callback, context);
        }
    }

    /**
     * Each attempt builds a fresh PipeContext, so the callback must set shouldRetry again on every
     * failure to keep retrying.
     */
    private void attemptConnect(int timeout, int retryCount, ActionCallback<PipeContext> callback) {
        PipeContext context = new PipeContext();
        context.setRetryCount(retryCount);
        // A negative timeout becomes 1000 ms; zero passes through unchanged.
        int to = timeout < 0 ? 1000 : timeout;
        IoSession session = null;
        ConnectFuture future = null;
        try {
            connector.setConnectTimeoutMillis(to);
            future = connector.connect(new InetSocketAddress(addressInfo.getHost(), addressInfo.getPort()));
            // Blocks this thread until MINA resolves the connect, whether it succeeds, fails or
            // times out.
            future.awaitUninterruptibly();
            session = future.getSession();
            if (session != null && session.isConnected()) {
                synchronized (lock) {
                    this.session = session;
                    state = STATE_CONNECTED;
                }
                context.setSuccess(true);
                notifySuccess(callback, context);
            } else {
                synchronized (lock) {
                    state = STATE_FAILED;
                }
                context.setSuccess(false);
                notifyFailedAndRetry(callback, context);
                close();
            }
        } catch (Exception e) {
            synchronized (lock) {
                state = STATE_FAILED;
            }
            notifyFailedAndRetry(callback, context);
        }
    }

    protected void invokeCallback(ActionCallback<PipeContext> callback, PipeContext context) {
        try {
            callback.invoke(this, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries recurse on the same thread. For example, a callback that sets shouldRetry and a 500
     * ms delay makes attempt 0 sleep 500 ms and then call attemptConnect with retryCount 1 and the
     * context's connectTimeout, which is 0 unless the callback set it.
     */
    protected void retry(ActionCallback<PipeContext> callback, PipeContext context) {
        if (context.getShouldRetry()) {
            int delay = context.getRetryDelay();
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            attemptConnect(context.getConnectTimeout(), context.getRetryCount() + 1, callback);
        }
    }

    /**
     * Only the current session counts, so destroying a stale session leaves state alone; the
     * listener is called outside the lock.
     */
    protected void onSessionDestroyed(IoSession session) {
        boolean shouldNotify = false;
        synchronized (lock) {
            if (this.session == session) {
                this.session = null;
                state = STATE_CLOSED;
                shouldNotify = true;
            }
        }
        if (shouldNotify) {
            if (listener != null) {
                listener.onDisconnected(this);
            }
        }
    }

    public void connect(int timeout, ActionCallback<PipeContext> callback) {
        synchronized (lock) {
            state = STATE_CONNECTING;
        }
        attemptConnect(timeout, 0, callback);
    }

    /**
     * Returns early if the connector is not active or is already disposed or disposing. Otherwise
     * it closes the session immediately and disposes the connector.
     */
    public void close() {
        if (connector != null) {
            if (!connector.isActive() || connector.isDisposed() || connector.isDisposing()) {
                return;
            }
            if (session != null) {
                session.close(true);
            }
            connector.dispose();
        }
    }

    public NetAddressInfo getAddressInfo() {
        return addressInfo;
    }

    /**
     * Returns the host plus a counter, for example "host+0" and then "host+1".
     */
    public String nextTag() {
        synchronized (lock) {
            sequence++;
        }
        return addressInfo.getHost() + "+" + sequence;
    }

    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * True means the data was handed to the session's write queue under the lock, not that it was
     * delivered; false when not connected.
     */
    public boolean send(byte[] data) {
        boolean success = false;
        synchronized (lock) {
            boolean opable = state == STATE_CONNECTED && session != null && session.isConnected();
            if (opable) {
                session.write(IoBuffer.wrap(data));
                success = true;
            }
        }
        return success;
    }

    public interface OnIoServiceListener{
        void serviceActivated(IoService service);
        void serviceDeactivated(IoService service);
        void serviceIdle(IoService service, IdleStatus idleStatus) ;
        void sessionClosed(IoSession session);
        void sessionCreated(IoSession session);
        void sessionDestroyed(IoSession session);
    }

}
