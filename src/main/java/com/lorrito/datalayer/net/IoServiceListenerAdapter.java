package com.lorrito.datalayer.net;

import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * IoServiceListener with empty methods, so subclasses override only what they need.
 */
public class IoServiceListenerAdapter implements IoServiceListener {
    @Override
    public void serviceActivated(IoService service) {
    }

    @Override
    public void serviceIdle(IoService service, IdleStatus idleStatus) throws Exception {
    }

    @Override
    public void serviceDeactivated(IoService service) {
    }

    @Override
    public void sessionCreated(IoSession session) {
    }

    @Override
    public void sessionClosed(IoSession session) {
    }

    @Override
    public void sessionDestroyed(IoSession session) {
    }
}
