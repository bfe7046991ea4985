/*
 * Instruction-channel pipe that logs in with a user name and password, keeps the session alive and
 * forwards server frames. Buffers from the current session are split into frames. A frame that
 * decodes as a login response goes to handleLoginResponse; any other frame reaches the listener
 * only once an access token exists. login sends a sequence-tagged login frame, then blocks on lock
 * until handleLoginResponse records the matching reply on the MINA I/O thread and calls notifyAll,
 * or until the timeout passes. A matching reply also starts the keep-alive runner, and send
 * reconnects on demand.
 */
package com.lorrito.datalayer.net;

import com.lorrito.datalayer.CommHelper;
import com.lorrito.datalayer.potocol.instructFormat.response.KeepAliveResponse;
import com.lorrito.datalayer.potocol.instructFormat.response.LoginResponse;
import com.lorrito.datalayer.potocol.op.FixedSizeLoader;
import com.lorrito.datalayer.potocol.op.InstructClientDecoder;
import com.lorrito.datalayer.potocol.op.InstructClientEncoder;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class InstructClientPipe extends BaseClientPipe {
    /**
     * Values reported in LoginContext.resultCode; login picks exactly one per call.
     */
    protected int resultSuccess = 0;
    protected int resultNotSent = -1;
    protected int resultTimeout = -2;
    protected int resultFailed = -3;
    /**
     * Tag of the login request in flight; null outside login, so handleLoginResponse drops late
     * replies.
     */
    protected String loginSequence = null;
    protected boolean notifyAllMessages = true;
    /**
     * 15 * 1000 = 15000 ms, returned to the runner after each keep-alive.
     */
    protected long keepAliveInterval = 15 * 1000;
    protected LoginResponse loginResponse = null;
    protected boolean loggedIn = false;
    /**
     * Volatile because messageReceived reads it without holding lock.
     */
    protected volatile String accessToken = null;
    protected FixedSizeLoader loader = new FixedSizeLoader();
    protected Runner keepAliveRunner = null;

    public InstructClientPipe(NetAddressInfo addressInfo) {
        super(addressInfo);
    }

    public InstructClientPipe(NetAddressInfo addressInfo, ClientPipeListener listener) {
        super(addressInfo, listener);
    }

    @Override
    protected void configureConnector(IoConnector connector) {
        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) throws Exception {
                boolean opable = false;
                synchronized (lock) {
                    opable = InstructClientPipe.this.session == session;
                }
                if (opable) {
                    IoBuffer buffer = (IoBuffer) message;
                    byte[] data = new byte[buffer.limit()];
                    buffer.get(data);
                    byte[][] fragments = loader.splitFrames(data);
                    if (fragments != null && fragments.length > 0) {
                        for (int i = 0; i < fragments.length; i++) {
                            byte[] item = fragments[i];
                            LoginResponse loginResponse = InstructClientDecoder.decodeLogin(item);
                            if (loginResponse != null) {
                                handleLoginResponse(loginResponse);
                            } else {
                                // Non-login frames are dropped until a token exists. With
                                // notifyAllMessages true, every such frame goes to the listener;
                                // if it is false, only frames that decode as keep-alive responses
                                // do.
                                if (accessToken != null) {
                                    KeepAliveResponse response = InstructClientDecoder.decodeKeepAlive(item);
                                    if (notifyAllMessages || response != null) {
                                        if (listener != null) {
                                            listener.onMessage(InstructClientPipe.this, item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean send(byte[] data) {
        synchronized (lock) {
            // Reconnects with a 3000 ms timeout and a callback that ignores the result. connect
            // blocks while lock is held, and super.send then decides from the resulting state.
            if (state != STATE_CONNECTED || session == null || !session.isConnected()) {
                connect(3000, discardCallback);
            }
            return super.send(data);
        }
    }

    protected void notifyLoginResult(int resultCode, LoginResponse loginResponse, ActionCallback<LoginContext> callback) {
        LoginContext context = new LoginContext();
        context.resultCode = resultCode;
        context.response = loginResponse;
        callback.invoke(this, context);
    }

    /**
     * 登录, 结果通过回调返回:
     * 1. 发送失败时返回 resultNotSent。
     * 2. 超时未收到服务器返回时返回 resultTimeout。
     * 3. 收到返回且取得 accessToken 时返回 resultSuccess, 否则返回 resultFailed。
     *
     * @param timeout  等待时间(毫秒), 小于0时为3000
     * @param username 用户名
     * @param password 密码
     * @param callback 结果回调
     */
    public void login(int timeout, String username, String password, ActionCallback<LoginContext> callback) {
        boolean succeed = false;
        addressInfo.setUserName(username);
        addressInfo.setPassword(password);
        // send takes lock again reentrantly and may block here on a reconnect. The tag is set
        // before sending so that a fast reply can match it.
        synchronized (lock) {
            loggedIn = false;
            loginSequence = nextTag();
            byte[] bytes = InstructClientEncoder.encodeLogin(loginSequence, addressInfo.getUserName(), addressInfo.getPassword());
            succeed = send(bytes);
        }
        //send failed
        if (!succeed) {
            loginSequence = null;
            notifyLoginResult(resultNotSent, null, callback);
            return;
        }
        //begin to wait
        int waitMillis = timeout < 0 ? 3000 : timeout;
        try {
            synchronized (lock) {
                // wait releases lock so that handleLoginResponse can take it on the I/O thread. It
                // returns on notifyAll, on timeout or spuriously, so loggedIn is re-read below
                // rather than assumed.
                lock.wait(waitMillis);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //reset sequence
        boolean responded = false;
        synchronized (lock) {
            // Clearing the tag makes any reply that arrives from now on be ignored.
            loginSequence = null;
            responded = loggedIn;
        }
        //handle timeout
        if (!responded) {
            notifyLoginResult(resultTimeout, null, callback);
            return;
        }
        //notify login result
        LoginResponse response = null;
        succeed = false;
        synchronized (lock) {
            try {
                // The reply is deep-cloned and the field cleared so the next login starts empty.
                // If cloning throws, the callback gets resultFailed with a null response.
                response = (LoginResponse) CommHelper.deepClone(loginResponse);
                loginResponse = null;
                if (accessToken != null) {
                    succeed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (succeed) {
            notifyLoginResult(resultSuccess, response, callback);
        } else {
            notifyLoginResult(resultFailed, response, callback);
        }
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Ignores replies whose sequence differs from the pending login tag. Only the first match sets
     * loggedIn, stores the reply and takes the token from result.accessToken, leaving the token
     * null when result is missing. Keep-alive is started on every matching reply.
     */
    private void handleLoginResponse(LoginResponse loginResponse) {
        String sequence = loginResponse.sequence;
        if (sequence == null || !sequence.equals(this.loginSequence)) {
            return;
        }
        synchronized (lock) {
            if (!loggedIn) {
                loggedIn = true;
                this.loginResponse = loginResponse;
                if (this.loginResponse != null && this.loginResponse.result != null) {
                    this.accessToken = new String(this.loginResponse.result.accessToken);
                } else {
                    this.accessToken = null;
                }
                lock.notifyAll();
            }
            startKeepAlive();
        }
    }

    /**
     * Sends one keep-alive frame with a fresh tag only while a token is set, and send may
     * reconnect first; returns keepAliveInterval either way.
     */
    private long sendKeepAlive() {
        synchronized (lock) {
            if (this.accessToken != null) {
                String sequence = nextTag();
                byte[] data = InstructClientEncoder.encodeKeepAlive(sequence, this.accessToken);
                send(data);
            }
        }
        return keepAliveInterval;
    }

    /**
     * Creates the runner once and reuses it on later logins.
     */
    private void startKeepAlive() {
        if (keepAliveRunner == null) {
            keepAliveRunner = new Runner() {
                @Override
                protected long runOnce() {
                    return sendKeepAlive();
                }
            };
        }
        keepAliveRunner.startNamed("-keepAlive");
    }



    /**
     * Ignores the connect result; send's on-demand reconnect uses it, so those connects never
     * retry.
     */
    public ActionCallback<PipeContext> discardCallback = new ActionCallback<PipeContext>() {
        @Override
        public void invoke(Object sender, PipeContext value) {
            value.isSuccess();
        }
    };

}
