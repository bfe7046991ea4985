/*
 * Keeps a shared clip group in step with a meeting server over a socket pipe. Local actions become
 * protocol objects from MeetingProtocolBuilder and wait on protocolQueue. A single send thread
 * drains that queue and writes each item only while the pipe is connected. Received bytes go
 * through a decode handler that calls the on* methods here, which change the static
 * ClipManager.clipGroup and post ClipEvent and connection events on EventBus. A keep-alive timer
 * queues heartbeats every 15 s and uses the time since the last received message to reconnect or
 * report a lost connection. Image URLs from the server are downloaded one at a time by a
 * background loop that onInitialize starts.
 */
package com.drarerex.ralsalio.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.InitialEventData;
import com.drarerex.ralsalio.model.eventbus.RemoteConnectEvent;
import com.drarerex.ralsalio.model.eventbus.WaitingRoomEvent;
import com.drarerex.ralsalio.model.loader.Sync2HostLoader;
import com.drarerex.ralsalio.model.loader.Sync2LocalLoader;
import com.drarerex.ralsalio.model.shape.element.ElementFactory;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.CompressBitmapUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.lorrito.datalayer.MeetingCenter.AutoResetEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.CloseSocketEvent;
import com.lorrito.datalayer.net.ActionCallback;
import com.lorrito.datalayer.net.BaseClientPipe;
import com.lorrito.datalayer.net.ClientPipeListener;
import com.lorrito.datalayer.net.NetAddressInfo;
import com.lorrito.datalayer.net.PipeContext;
import com.lorrito.datalayer.net.RenderClientPipe;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.AdmitProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeAudioStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeClientAudioConnectionStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeClientAudioStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeLockProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeMeetingAudioStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeRoleProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeStreamStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeVideoStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeWaitingRoomStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.DenyProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HandShakeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.NavigateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.PutInWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.RequestClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.StartShareProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.StopShareProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ChangePermissionProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.MuteAllProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateImageElementUrlProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;
import com.lorrito.datalayer.potocol.op.RenderClientDecodeHandler;
import com.lorrito.datalayer.potocol.op.RenderClientDecodeHandlerImpl;
import com.lorrito.datalayer.potocol.op.RenderClientDecoder2;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.Guid;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.apache.mina.core.service.IoService;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets session lifecycle callbacks through OnIoServiceListener and decoded protocols through
 * OnDecodeCallback; the decode handler is built with this instance as its callback. The
 * disconnected flag set by the lifecycle side is read by the keep-alive timer, and lastReceiveTime
 * set by the message side drives the same timer.
 */
public class RemoteClipManagerImpl2 extends ClipManager
        implements RemoteClipManager, BaseClientPipe.OnIoServiceListener, RenderClientDecodeHandler.OnDecodeCallback {

    /**
     * Set true only by sessionDestroyed, and only when the current pipe is not connected; set
     * false again by serviceActivated and sessionCreated. checkConnectionTimeout reads it to
     * reconnect even when the last message is recent.
     */
    private boolean disconnected;
    /**
     * Replaced by each startKeepAlive call. It is cancelled by disconnect, or after more than 90 s
     * without a received message.
     */
    private Timer keepAliveTimer;
    /**
     * Stored together with serverIdentity by joinMeeting and connect, and reused by every
     * reconnect and network retry.
     */
    private NetAddressInfo serverAddress;
    private String serverIdentity;

    /**
     * Set when the keep-alive check starts a reconnect. The next onInitialize reads it to post
     * RECONNECT_SUCCEED and restart host sync, then clears it.
     */
    private boolean reconnecting;

    /**
     * Every outgoing protocol passes through this queue, which is bounded at 1000 entries;
     * ArrayBlockingQueue.add throws IllegalStateException when it is full. It is also handed to
     * both sync loaders in startSync. joinMeeting, reconnect and disconnect clear it.
     */
    private ArrayBlockingQueue<MeetingProtocol> protocolQueue = new ArrayBlockingQueue<>(1000);

    /**
     * Replaced by a new pipe on each connectServer call. The old pipe is closed first by
     * reconnect, but not by connect or joinMeeting.
     */
    private RenderClientPipe clientPipe;

    /**
     * Runs sendLoop. A new thread is started only when none exists or the previous one has died.
     */
    private Thread sendThread;

    /**
     * Set by disconnect (only once a send thread exists) and cleared when a connection succeeds.
     * While it is set, sendQueuedProtocol returns without taking anything and an image copy in
     * progress ends early.
     */
    private boolean stopped;
    private boolean pendingReset;
    /**
     * Created lazily by the first received message and kept across reconnects. sessionDestroyed
     * stops it and the next message restarts it.
     */
    private RenderClientDecodeHandlerImpl decodeHandler;

    @Override
    public void serviceActivated(IoService service) {
        // A new service activation means the link is usable again, so the next keep-alive tick
        // will not reconnect just because of an earlier session loss.
        disconnected = false;
    }

    @Override
    public void serviceIdle(IoService service, IdleStatus status) {

    }

    @Override
    public void serviceDeactivated(IoService service) {

    }

    @Override
    public void sessionCreated(IoSession session) {
        // Same reset as serviceActivated, done at session level.
        disconnected = false;
    }

    @Override
    public void sessionClosed(IoSession session) {

    }

    @Override
    public void sessionDestroyed(IoSession session) {
        // a session of an earlier pipe (replaced by a reconnect) while the current one is up
        if (clientPipe != null && clientPipe.getState() == clientPipe.STATE_CONNECTED) {
            return;
        }
        // The next keep-alive tick reads this flag and reconnects, even when the last message
        // arrived less than 60 s ago.
        disconnected = true;
        // Stops decoding for the dead session; onMessage clears the stop request and restarts the
        // thread once bytes arrive on a new pipe.
        if (decodeHandler != null) {
            decodeHandler.stop();
        }
        // Both loaders are cancelled so no sync continues against a session that is gone; the
        // loaders are started again from onInitialize and navigateTo.
        Sync2LocalLoader.getInstance().cancelSync();
        Sync2HostLoader.getInstance().cancelSync();
    }

    /**
     * Runs on the Timer's own thread, first at once and then every 15 s. Each tick queues one
     * heartbeat and then evaluates the connection. The heartbeat is written only if the pipe is
     * connected when the send thread takes it; otherwise it is dropped.
     */
    private class KeepAliveTimerTask extends TimerTask {
        @Override
        public void run() {
            HeartBeatProtocol heartBeat = new HeartBeatProtocol();
            protocolQueue.add(heartBeat);
            checkConnectionTimeout();
        }
    }

    /**
     * Updated in onMessage for every received chunk, heartbeats included. startKeepAlive runs only
     * from onInWaitingRoom and onInitialize, which follow a received message, so the value is set
     * before the first check. A reconnect does not reset it, so silence keeps counting across
     * attempts.
     */
    private long lastReceiveTime;

    /**
     * Check connection timeout
     */
    private void checkConnectionTimeout() {
        long current = System.currentTimeMillis();
        // Whole seconds by integer division, so 59 999 ms counts as 59 and stays in the first
        // branch.
        long deltaInSeconds = (current - lastReceiveTime) / 1000;
        // Worked cases: 20 s of silence reconnects only if disconnected is set. 75 s reconnects on
        // every tick, which with a 15 s period gives about two attempts between 61 and 90 s. 100 s
        // posts LOST_CONNECT.
        if (deltaInSeconds < 60) {
            if (disconnected) {
                // Set before reconnect runs, so an Initialize reply that arrives on the new pipe
                // is reported as RECONNECT_SUCCEED.
                reconnecting = true;
                EventBus.getDefault().post(new RemoteConnectEvent(RemoteConnectEvent.EventBusMsgType.RECONNECT_SERVER));
                reconnect(serverAddress, serverIdentity);
            } else {
                reconnecting = false;
            }
        } else if (deltaInSeconds > 60 && deltaInSeconds <= 90) {
            EventBus.getDefault().post(new RemoteConnectEvent(RemoteConnectEvent.EventBusMsgType.RECONNECT_SERVER));
            reconnecting = true;
            reconnect(serverAddress, serverIdentity);
        } else if (deltaInSeconds > 90) {
            EventBus.getDefault().post(new RemoteConnectEvent(RemoteConnectEvent.EventBusMsgType.LOST_CONNECT));
            // With the timer cancelled, no further ticks run and no automatic reconnect happens. A
            // new timer comes only from startKeepAlive, and only handleNetWorkStateChanged can
            // still trigger a retry.
            keepAliveTimer.cancel();
            reconnecting = false;
        }
    }

    /**
     * Clears queued outgoing protocols and pending decoded data so nothing from the old session is
     * sent or applied. isHost is set to false, so the Initialize reply is handled as a
     * participant's and the server's clip group replaces the local one. The old pipe is closed,
     * and connectServer runs on a new thread and replaces clientPipe with a new pipe.
     */
    private void reconnect(final NetAddressInfo serverAddress, final String identity) {
        Logger4Board.getInstance().writeDebugLog("正在尝试重连服务器");
        this.protocolQueue.clear();
        if (decodeHandler != null) {
            decodeHandler.clearPending();
        }
        isHost = false;
        // clientPipe must not be null here. The timer starts only after a pipe has delivered
        // messages, and retryConnectionIfNetworkAvailable checks the pipe before calling.
        clientPipe.close();
        // connectServer runs off the caller's thread, which is the Timer thread for timeouts or
        // the main thread for network events.
        new Thread() {
            @Override
            public void run() {
                connectServer(serverAddress, identity);
            }
        }.start();
    }

    /**
     * Retries only when all three conditions hold: an address is stored, a non-empty identity is
     * stored (disconnect sets it to null), and a pipe exists from an earlier connect.
     */
    private void retryConnectionIfNetworkAvailable() {
        if (serverAddress != null && !TextUtils.isEmpty(serverIdentity) && clientPipe != null) {
            reconnect(serverAddress, serverIdentity);
        }
    }

    /**
     * True after a successful connect callback. disconnect, onClose and setConnected(false) make
     * it false, but a destroyed session does not, so isConnected reports this flag and not the
     * pipe's state.
     */
    private boolean connected = false;
    StringBuilder logBuilder = new StringBuilder();

    /**
     * Builds a fresh pipe whose listener stamps lastReceiveTime and feeds bytes to the decoder,
     * then connects with a timeout argument of 10000. On success it queues the handshake and makes
     * sure the send thread runs; on failure nothing happens here, and a running keep-alive timer
     * tries again on a later tick.
     */
    private void connectServer(NetAddressInfo serverAddress, final String identity) {
        clientPipe = new RenderClientPipe(serverAddress, new ClientPipeListener() {
            @Override
            public void onMessage(BaseClientPipe pipeContext, byte[] bytes) {
                // Every chunk counts as a sign of life for checkConnectionTimeout, whatever
                // protocol it holds.
                lastReceiveTime = System.currentTimeMillis();
                if (decodeHandler == null) {
                    decodeHandler = new RenderClientDecodeHandlerImpl(RemoteClipManagerImpl2.this);
                }
                // After sessionDestroyed stopped the handler, the stop request is cleared and its
                // thread restarted, so bytes from a new pipe are still handled.
                if (decodeHandler.isStopRequested()) {
                    decodeHandler.resetStopRequested();
                }
                if (!decodeHandler.isRunning()) {
                    decodeHandler.startRunningThread();
                }
                // The handler was created with this manager as its callback and dispatches decoded
                // protocols to the on* methods below.
                RenderClientDecoder2.decode(bytes, decodeHandler);
            }

            @Override
            public void onDisconnected(BaseClientPipe pipeContext) {
            }
        });
        // Sends the session and service lifecycle of this pipe to the service* and session*
        // methods above.
        clientPipe.setOnIoServiceListener(this);
        clientPipe.connect(10000, new ActionCallback<PipeContext>() {
            @Override
            public void invoke(Object o, PipeContext pipeContext) {
                if (pipeContext.isSuccess()) {
                    // Any earlier setConnected(false) is overridden by each successful connect.
                    connected = true;
                    HandShakeProtocol handShake = new HandShakeProtocol();
                    // The identity given to joinMeeting or connect is sent in the handshake.
                    handShake.identity = identity;
                    protocolQueue.add(handShake);
                    // Clearing stopped lets an existing send thread resume after an earlier
                    // disconnect. That thread's loop never exits, so it is normally still alive
                    // and a new one is not started.
                    stopped = false;
                    if (sendThread == null || !sendThread.isAlive()) {
                        sendThread = new Thread(sendLoop);
                        sendThread.start();
                    }
                }
            }
        });
    }

    /**
     * Loops forever. take() blocks while the queue is empty, and the 50 ms sleep after each call
     * limits sending to about 20 protocols per second. While stopped is set, each call returns at
     * once and the thread only wakes every 50 ms. An interrupt during the sleep is ignored.
     */
    private Runnable sendLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                sendQueuedProtocol();
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * flag if this is the first time initalization get data from host
     */
    private boolean firstInitialize = true;
    /**
     * Set through setUpdateListener and called for every UpdateMeetingStatus, before the active
     * clip is compared.
     */
    private OnUpdateMeetingStatusReceivedListener meetingStatusListener;

    /**
     * clipGroup is a static field of ClipManager, accessed here as ClipManager.clipGroup. Every
     * instance shares it, and onInitialize may replace it, so getClipGroup() can return a
     * different object after initialization.
     */
    public RemoteClipManagerImpl2(ClipGroup clipGroup) {
        super(clipGroup);
        // for handleNetWorkStateChanged
        EventBus.getDefault().register(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUpdateImageElementUrl(final UpdateImageElementUrlProtocol protocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + protocol.getClass().getSimpleName());
        imageUrlQueue.add(protocol);
    }

    /**
     * Marks the clip as lacking its image and writes the file to the group's element directory as
     * <elementId>.jpg. It then swaps the matching placeholder element for an image element. The
     * completion action and the error handler signal downloadEvent so the download loop moves on.
     */
    private void downloadImage(final UpdateImageElementUrlProtocol imageProtocol) {
        Clip clipById = getClipGroup().getClipById(imageProtocol.clipId.toString());
        if (clipById != null) {
            // Stays false for this clip until a replacement completes. It is set back to true
            // below even when no element matched.
            clipById.hasImageSynchronized = false;
        }

        // The chain handles a single protocol on the io scheduler. Each flatMap step passes one
        // value on: response body, then file path, then whether an element was replaced.
        Disposable subscribe = Observable.just(imageProtocol)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<UpdateImageElementUrlProtocol, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(UpdateImageElementUrlProtocol imageUrlProtocol) throws Exception {
                        return Network.getApi().downloadStream(imageUrlProtocol.getUrl());
                    }
                })
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                        InputStream inputStream = responseBody.byteStream();

                        // The file is named after the element id inside the group's element
                        // directory. FileOutputStream truncates an existing file of that name.
                        String fileDir = StorageUtil.getGlobalElementFileDir(imageProtocol.getClipGroupId().toString());
                        File file = new File(fileDir, imageProtocol.elementId + ".jpg");

                        // Copies the body in 4096-byte chunks until end of stream.
                        byte[] bytes = new byte[4096];
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            // The copy ends early once disconnect() sets stopped. A
                            // SocketException here fails the download instead.
                            while (!stopped) {
                                int read = inputStream.read(bytes);
                                if (read == -1) {
                                    break;
                                }
                                outputStream.write(bytes, 0, read);
                            }
                        } finally {
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (Exception e) {

                            }
                        }

                        // The path is passed on even when the copy ended early because stopped was
                        // set.
                        return Observable.just(file.getAbsolutePath());
                    }
                })
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String s) throws Exception {
                        boolean result = false;

                        // The download applies only to the group currently held, with ids compared
                        // ignoring case. For any other group the result stays false and nothing is
                        // reloaded, but completion still lets the download loop continue.
                        if (imageProtocol.getClipGroupId().toString().equalsIgnoreCase(getClipGroup().getId())) {
                            String filePath = s;

                            CopyOnWriteArrayList<Clip> clips = getClipGroup().getClips();
                            // Bounded by getClipCount rather than the list size. The outer loop
                            // ends after the first clip in which an element was replaced.
                            for (int i = 0; i < getClipCount().intValue(); i++) {
                                Clip clip = clips.get(i);
                                if (result) {
                                    break;
                                }
                                if (clip != null && !TextUtils.isEmpty(clip.getId()) && clip.getId().equalsIgnoreCase(imageProtocol.getClipId().toString())) {
                                    CopyOnWriteArrayList<Element> elements = clip.getElements();
                                    if (elements != null) {
                                        for (int j = 0; j < elements.size(); j++) {
                                            Element element = elements.get(j);

                                            if (!TextUtils.isEmpty(element.getId()) && element.getId().equalsIgnoreCase(imageProtocol.getElementId().toString())) {
                                                // Example: a clip holds elements A and P, and P's id
                                                // matches elementId. An image element with P's id is
                                                // added from the downloaded file at screen size,
                                                // takes P's data through cloneData, and P is
                                                // removed. If addElement returns null, P stays and
                                                // the result stays false.
                                                Element imageElement = clip.addElement(filePath, element.getId(), Screen.screenWidth, Screen.screenHeight, false);
                                                if (imageElement != null) {
                                                    imageElement.cloneData(element);
                                                    elements.remove(element);

                                                    result = true;
                                                    break;
                                                }
                                            }
                                        }
                                        clip.hasImageSynchronized = true;
                                    }
                                }
                            }
                        }

                        return Observable.just(result);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // RELOAD_CLIP is posted only when an element was actually swapped.
                        if (result) {
                            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        downloadEvent.set();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        downloadEvent.set();
                    }
                });
        // Kept so that disconnect can dispose downloads still in flight.
        disposables.add(subscribe);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 访问控制协议
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void navigateTo(String clipId) {
        // The navigation goes to the queue ahead of anything the host loader adds afterwards.
        NavigateProtocol navigate = MeetingProtocolBuilder.buildNavigate(getClipGroup().getId(), clipId);
        protocolQueue.add(navigate);

        // Each call restarts host sync with the current group and queue; onInitialize's host
        // branch reaches this through its navigateTo call.
        Sync2HostLoader.getInstance().startSync(clipGroup, protocolQueue);
    }

    @Override
    public void admitUsers(List<String> participantId) {
        // This and the control methods that follow only build a protocol and queue it. If the pipe
        // is not connected when the send thread takes the item, it is dropped and not queued
        // again.
        AdmitProtocol admit = MeetingProtocolBuilder.buildAdmit(participantId);
        protocolQueue.add(admit);
    }

    @Override
    public void denyUsers(List<String> participantId) {
        DenyProtocol deny = MeetingProtocolBuilder.buildDeny(participantId);
        protocolQueue.add(deny);
    }

    @Override
    public void changeLock(boolean isLock) {
        ChangeLockProtocol lockProtocol = MeetingProtocolBuilder.buildChangeLock(isLock);
        protocolQueue.add(lockProtocol);
    }

    @Override
    public void changeMeetingAudio(boolean enabled) {
        ChangeMeetingAudioStatusProtocol c = MeetingProtocolBuilder.buildChangeMeetingAudioStatus(enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeRole(String clientId, int newRole) {
        ChangeRoleProtocol changeRoleProtocol = MeetingProtocolBuilder.buildChangeRole(clientId, newRole);
        protocolQueue.add(changeRoleProtocol);
    }

    @Override
    public void setConnected(boolean connect) {
        // Changes only the flag that isConnected reports; the pipe is left as it is.
        connected = connect;
    }

    @Override
    public void changeVideoState(String clientId, boolean enabled) {
        ChangeVideoStateProtocol c = MeetingProtocolBuilder.buildChangeVideoState(clientId, enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeAudioState(String clientId, boolean enabled) {
        ChangeAudioStateProtocol c = MeetingProtocolBuilder.buildChangeAudioState(clientId, enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeClientAudioConnection(boolean enabled) {
        ChangeClientAudioConnectionStatusProtocol c = MeetingProtocolBuilder.buildChangeClientAudioConnectionStatus(enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeStreamState(String clientId, boolean enabled) {
        ChangeStreamStateProtocol c = MeetingProtocolBuilder.buildChangeStreamState(clientId, enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeWaitingRoomState(boolean enabled) {
        ChangeWaitingRoomStateProtocol c = MeetingProtocolBuilder.buildChangeWaitingRoomState(enabled);
        protocolQueue.add(c);
    }

    @Override
    public void changeClientAudio(String clientId, boolean enabled) {
        ChangeClientAudioStatusProtocol c = MeetingProtocolBuilder.buildChangeClientAudioStatus(clientId, enabled);
        protocolQueue.add(c);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内容控制协议, 画笔，变换，clip管理
    ///////////////////////////////////////////////////////////////////////////

    /**
     * send the strokes added to and removed from a clip to the server
     */
    @Override
    public void addRemoveStrokes(Clip clip, List<Stroke> addedStrokes, List<Stroke> removedStrokes) {
        // Only this sender checks for a missing group; the others assume getClipGroup() is not
        // null.
        if (clipGroup == null) {
            return;
        }
        AddRemoveStrokeProtocol addRemoveStrokeProtocol = MeetingProtocolBuilder.buildAddRemoveStroke(clipGroup.getId(), clip, addedStrokes, removedStrokes);
        protocolQueue.add(addRemoveStrokeProtocol);
    }

    /**
     * remove a clip from the shared clip group
     */
    @Override
    public void deleteClip(Clip clip) {
        DeleteClipProtocol protocol = MeetingProtocolBuilder.buildDeleteClip(clip, getClipGroup().getId());
        protocolQueue.add(protocol);
    }

    /**
     * make a shared clip from a local clip
     */
    @Override
    public void newClip(Clip clip) {
        // Marked as synchronized before sending, so sendQueuedProtocol skips any
        // RequestClipProtocol that is later queued for this clip.
        clip.hasSynchronized = true;
        NewClipProtocol createClipProtocol = MeetingProtocolBuilder.buildNewClip(clip);
        protocolQueue.add(createClipProtocol);
    }

    @Override
    public void clearStrokes(Clip clip) {
        ClearStrokeProtocol strokeProtocol = MeetingProtocolBuilder.buildClearStroke(clip);
        protocolQueue.add(strokeProtocol);
    }

    @Override
    public void newClipGroup(ClipGroup clipGroup) {
        // A group with no clips sends nothing.
        if (clipGroup.getClips().size() == 0) {
            return;
        }
        // The copy holds the group's id, meta data, name and active clip id, at this screen's
        // size. Example: a cover plus three pages gives a copy with three clips.
        ClipGroup copy = new ClipGroup(Screen.screenWidth, Screen.screenHeight);
        copy.setId(clipGroup.getId());
        copy.setMetaData(clipGroup.getMetaData());
        copy.setName(clipGroup.getName());
        copy.setActiveClipId(clipGroup.getActiveClipId());
        for (Clip clip : clipGroup.getClips()) {
            // cover clips are not shared
            if (!clip.isCover) {
                // addClip receives the original Clip objects, so this reset also changes the clips
                // of the source group.
                clip.hasSynchronized = false;
                copy.addClip(clip);
            }
        }
        NewClipGroupProtocol createClipGroupProtocol = MeetingProtocolBuilder.buildNewClipGroup(copy);
        protocolQueue.add(createClipGroupProtocol);
    }

    @Override
    public void addRemoveElements(Clip clip, List<Element> addedElements, List<String> removedElementIds) {
        // Builds the protocol from the clip, the added element objects and the ids of removed
        // elements.
        AddRemoveElementProtocol addRemoveElementProtocol = MeetingProtocolBuilder.buildAddRemoveElement(clip, addedElements, removedElementIds);
        protocolQueue.add(addRemoveElementProtocol);

    }

    @Override
    public void transformElement(Clip clip, Element element) {
        TransformElementProtocol p = MeetingProtocolBuilder.buildTransformElement(clip, element);
        protocolQueue.add(p);
    }

    @Override
    public void transformClip(Matrix matrix) {
        // Sends the matrix with the group id, the active clip id and the group's meta data size.
        // Receivers scale the offsets against that size, as onTransformClip does.
        TransformClipProtocol transformClipProtocol = MeetingProtocolBuilder.buildTransformClip(matrix, getClipGroup().getId(),
                getClipGroup().getActiveClipId(), getClipGroup().getMetaData().getWidth(), getClipGroup().getMetaData().getHeight());
        protocolQueue.add(transformClipProtocol);
    }

    @Override
    public void transformClipScale(Matrix matrix, double scale) {
        // Same fields as transformClip, plus an explicit scale.
        TransformClipProtocol transformClipProtocol = MeetingProtocolBuilder.buildScaledTransformClip(matrix, scale, getClipGroup().getId(),
                getClipGroup().getActiveClipId(), getClipGroup().getMetaData().getWidth(), getClipGroup().getMetaData().getHeight());
        protocolQueue.add(transformClipProtocol);
    }

    @Override
    public void changeBackgroundType(Integer backgroundType) {
        // Always applies to the active clip of the group.
        ChangeClipBackgroundTypeProtocol p = MeetingProtocolBuilder.buildChangeClipBackgroundType(backgroundType, getClipGroup().getId(), getClipGroup().getActiveClipId());
        protocolQueue.add(p);
    }

    @Override
    public void startShare() {
        StartShareProtocol startShareProtocol = MeetingProtocolBuilder.buildStartShare();
        protocolQueue.add(startShareProtocol);
    }

    @Override
    public void stopShare() {
        StopShareProtocol stopShareProtocol = MeetingProtocolBuilder.buildStopShare();
        protocolQueue.add(stopShareProtocol);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void putInWaitingRoom(String participantId) {
        PutInWaitingRoomProtocol putInWaitingRoomProtocol = MeetingProtocolBuilder.buildPutInWaitingRoom(participantId);
        protocolQueue.add(putInWaitingRoomProtocol);
    }

    @Override
    public void changePermission(boolean isCanDraw) {
        ChangePermissionProtocol changePermissionProtocol = MeetingProtocolBuilder.buildChangePermission(isCanDraw);
        protocolQueue.add(changePermissionProtocol);
    }

    @Override
    public void disconnect() {
        // Steps run in order: stop both loaders, drop queued output, close the pipe, stop sending,
        // stop heartbeats, reset session flags, cancel downloads, and end the download loop.
        Sync2HostLoader.getInstance().cancelSync();
        Sync2LocalLoader.getInstance().cancelSync();

        protocolQueue.clear();
        if (clientPipe != null) {
            clientPipe.close();
            if (sendThread != null) {
                // Without a send thread nothing is sending, so the flag is left unchanged; the
                // next successful connect clears it anyway.
                stopped = true;
            }
        }
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        // The next Initialize then reports itself as a first initialization again.
        firstInitialize = true;
        pendingReset = false;
        // a later network change must not rejoin the meeting that was left
        serverIdentity = null;
        // Disposing stops downloads still in flight. The list is cleared below so later downloads
        // start with an empty list.
        for (Disposable subscribe : disposables) {
            if (!subscribe.isDisposed()) {
                subscribe.dispose();
            }
        }
        connected = false;
        disposables.clear();
        // The flag alone cannot wake a loop blocked in take(), so after clearing the queue an end
        // marker is queued; the loop takes it and breaks. The reset drops a completion signal left
        // over from a cancelled download.
        downloadStopped = true;
        downloadEvent.reset();
        imageUrlQueue.clear();
        UpdateImageElementUrlProtocol protocol = new UpdateImageElementUrlProtocol();
        protocol.setUrl(END_DOWNLOAD_MARKER);
        imageUrlQueue.add(protocol);
    }

    @Override
    public void muteAll() {
        // Queued and sent like the control protocols.
        MuteAllProtocol muteAll = MeetingProtocolBuilder.buildMuteAll();
        protocolQueue.add(muteAll);
    }

    @Override
    public void joinMeeting(final NetAddressInfo serverAddress, final String identity, boolean isHost) {
        Logger4Board.getInstance().writeDebugLog("build connection with meeting server: " + serverAddress.getHost() + ": " + serverAddress.getPort() + " with identity: " + identity + " with isHost " + isHost);
        // Decides how the next onInitialize treats the server's group: a host keeps its own clips
        // and sends them, and a participant takes the server's clips.
        this.isHost = isHost;
        protocolQueue.clear();
        // Decoded data still pending from an earlier session is dropped so it is not applied to
        // the new meeting.
        if (decodeHandler != null) {
            decodeHandler.clearPending();
        }
        new Thread() {
            @Override
            public void run() {
                connectServer(serverAddress, identity);
            }
        }.start();
        // Stored for reconnects and network retries.
        this.serverAddress = serverAddress;
        this.serverIdentity = identity;
    }

    @Override
    public void connect(NetAddressInfo addressInfo, String identity) {
        // Unlike joinMeeting, this leaves isHost, the queue and the decoder as they are.
        new Thread() {
            @Override
            public void run() {
                connectServer(addressInfo, identity);
            }
        }.start();
        this.serverAddress = addressInfo;
        this.serverIdentity = identity;
    }

    @Override
    public void setUpdateListener(OnUpdateMeetingStatusReceivedListener listener) {
        this.meetingStatusListener = listener;
    }

    /**
     * A URL value, compared ignoring case, that ends the download loop instead of being
     * downloaded.
     */
    private static final String END_DOWNLOAD_MARKER = "END_DOWNLOAD_INDEX";
    /**
     * Set by disconnect and cleared when a loop starts; it is checked once per iteration.
     */
    private boolean downloadStopped;
    /**
     * Marks a running loop so that repeated onInitialize calls do not start another.
     */
    private AtomicBoolean downloadRunning = new AtomicBoolean(false);
    /**
     * Set when each download completes or fails, and reset by disconnect.
     */
    private AutoResetEvent downloadEvent = new AutoResetEvent(false);
    private CopyOnWriteArrayList<Disposable> disposables = new CopyOnWriteArrayList<>();

    /**
     * Holds at most 350 pending image updates.
     */
    private ArrayBlockingQueue<UpdateImageElementUrlProtocol> imageUrlQueue = new ArrayBlockingQueue<>(350);
    /**
     * Set by initAppContext. onAddRemoveElement uses it for compression, so it must be set before
     * elements with local files arrive.
     */
    private static Context appContext;

    public static void initAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Runs downloads strictly one at a time. After each start it waits for downloadEvent, for at
     * most 15 s. A failed download sets the event from its error handler, so the loop moves on at
     * once. The loop ends on the end marker or when downloadStopped is set.
     */
    private void startDownloadLoop() {
        if (downloadRunning.get()) {
            return;
        }
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing downloadStopped lets a loop started after an earlier disconnect run
                // normally.
                downloadRunning.set(true);
                downloadStopped = false;
                while (!downloadStopped) {
                    try {
                        UpdateImageElementUrlProtocol taken = imageUrlQueue.take();
                        if (!taken.getUrl().equalsIgnoreCase(END_DOWNLOAD_MARKER)) {
                            downloadImage(taken);
                            // Example: three images that fail quickly follow each other at once. A
                            // download that hangs holds up the next one for 15000 ms, after which
                            // the next starts even though the first may still be running.
                            downloadEvent.waitOneTimeout(15000L);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                downloadRunning.set(false);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 协议处理
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClose(CloseProtocol closeProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + closeProtocol.getClass().getSimpleName());
        CloseSocketEvent closeSocketEvent = new CloseSocketEvent(closeProtocol);
        // Reasons 10 and 11 also clear the stored access token; any other reason keeps it.
        if (closeProtocol.reason == 10) {
            VPanelLoginSession.clearAccessToken();
        } else if (closeProtocol.reason == 11) {
            VPanelLoginSession.clearAccessToken();
        }
        EventBus.getDefault().post(closeSocketEvent);
        // stop is called here, not cancelSync as in disconnect, and disconnect then cancels as
        // well.
        Sync2HostLoader.getInstance().stop();
        Sync2LocalLoader.getInstance().stop();
        connected = false;
        // disconnect also clears serverIdentity, so later network changes do not rejoin.
        disconnect();
    }

    @Override
    public void onInWaitingRoom(InWaitingRoomProtocol answer) {
        // Heartbeats and timeout checks run while waiting to be admitted.
        startKeepAlive();
        WaitingRoomEvent event = new WaitingRoomEvent(true);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onInitialize(InitializeProtocol answer) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + answer.getClass().getSimpleName());
        // Clears URLs queued before initialization and any end marker left by an earlier
        // disconnect, so the loop started at the end of this method does not stop at once.
        if (imageUrlQueue != null) {
            imageUrlQueue.clear();
        }
        // Replaced on every initialization, so only one completion listener is active.
        Sync2LocalLoader.getInstance().setOnSyncCompletedListener(new Sync2LocalLoader.OnSyncCompletedListener() {
            @Override
            public void onSyncCompleted() {
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
            }
        });

        // Only a reconnect started by the keep-alive check reaches this branch. reconnect also set
        // isHost to false, so the participant branch below then takes the server's group.
        if (reconnecting) {
            EventBus.getDefault().post(new RemoteConnectEvent(RemoteConnectEvent.EventBusMsgType.RECONNECT_SUCCEED));
            reconnecting = false;
            Sync2HostLoader.getInstance().startSync(getClipGroup(), protocolQueue);
        }
        // Replaces any running timer, so heartbeats continue after a reconnect.
        startKeepAlive();
        if (!isHost) {
            // Only the first group of the reply is used. Clips beyond 100 are kept; for example,
            // 120 clips stay in the group and CLIP_OUT_OF_LIMIT is posted.
            ClipManager.clipGroup = new ClipGroup(answer.clipGroups[0]);
            if (ClipManager.clipGroup.getClipCount().intValue() >= 100) {
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
            }
            if (ClipManager.clipGroup.getClipCount().intValue() > 0) {
                for (int i = 0; i < ClipManager.clipGroup.getClipCount().intValue(); i++) {
                    Clip clip = ClipManager.clipGroup.getClipAtIndex(i);
                    if (clip != null) {
                        // Every clip is marked unsynchronized so that the local loader fetches the
                        // data of each one.
                        clip.hasSynchronized = false;
                    }
                }
                Sync2LocalLoader.getInstance().startSync(ClipManager.clipGroup, protocolQueue);
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            } else {
                // With no clips there is nothing to load, so the loading progress is hidden.
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.HIDE_PAGE_LOADING_PROGRESS));
            }
        } else {

            // Host branch: the local group takes the server's id, meta data and name, but keeps
            // its own clips.
            ClipManager.clipGroup.setId(answer.clipGroups[0].id.toString());
            ClipManager.clipGroup.setMetaData(new MetaData(answer.clipGroups[0].metaData));
            ClipManager.clipGroup.setName(answer.clipGroups[0].name);

            // A host with an empty group gets one new active clip, so there is something to share.
            if (ClipManager.clipGroup.getClipCount().intValue() == 0) {
                Clip clip = new Clip(ClipManager.clipGroup);
                ClipManager.clipGroup.addClip(clip);
                setActiveClip(clip.getId());
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            }

            ClipGroup clipGroup1 = ClipManager.clipGroup.resetClipGroupAttribute(answer.clipGroups[0]);
            ClipManager.clipGroup = clipGroup1;

            // Sends the non-cover clips to the server, then navigates to the active clip, which
            // also starts host sync.
            newClipGroup(clipGroup1);

            Clip activeClip = ClipManager.clipGroup.getActiveClip();
            if (activeClip != null) {
                navigateTo(activeClip.getId());
            }
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.HIDE_PAGE_LOADING_PROGRESS));
        }
        ClipEvent event = new ClipEvent(ClipEvent.EventBusMsgType.INITIALIZE_SUCCEED);
        InitialEventData eventData = new InitialEventData();
        eventData.setFirstInit(firstInitialize);
        eventData.setHost(isHost);
        event.setData(eventData);
        EventBus.getDefault().post(event);
        // After the first initialization both flags are reset, so every later Initialize, such as
        // one after a reconnect, uses the participant branch.
        firstInitialize = false;
        isHost = false;
        // Starts downloading queued images unless a loop is already running.
        startDownloadLoop();
    }

    @Override
    public void onDeleteClip(DeleteClipProtocol deleteClipProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + deleteClipProtocol.getClass().getSimpleName());
        String clipId = deleteClipProtocol.clipId.toString();
        // The count is taken before removal. Example: 100 clips down to 99 posts
        // CLIP_NOT_OUT_OF_LIMIT, while 101 down to 100 does not.
        boolean isOutOfLimit = ClipManager.clipGroup.getClipCount().intValue() >= 100;
        getClipGroup().removeClip(clipId);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.DELETE_CLIP, clipId));
        if (isOutOfLimit && ClipManager.clipGroup.getClipCount().intValue() < 100) {
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_NOT_OUT_OF_LIMIT));
        }
    }

    @Override
    public void onNewClipGroup(NewClipGroupProtocol createClipGroupProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + createClipGroupProtocol.getClass().getSimpleName());
        // Groups other than the current one are ignored.
        if (!createClipGroupProtocol.data.id.toString().equals(getClipGroup().getId())) {
            return;
        }
        for (ClipDataShell clipDataShell : createClipGroupProtocol.data.clips) {
            Clip clip = new Clip(clipDataShell, getClipGroup());
            clip.isSend = false;
            clip.hasSynchronized = false;
            ClipManager.clipGroup.addClip(clip);
            // Example: with 98 clips and 5 incoming, two are added, the count reaches 100,
            // CLIP_OUT_OF_LIMIT is posted and the other three are dropped.
            if (ClipManager.clipGroup.getClipCount().intValue() >= 100) {
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
                break;
            }
        }
        // The added clips are unsynchronized, so the local loader fetches their data.
        Sync2LocalLoader.getInstance().startSync(ClipManager.clipGroup, protocolQueue);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_GROUP));
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
    }

    @Override
    public void onDeleteClipGroup(DeleteClipGroupProtocol deleteClipGroupProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + deleteClipGroupProtocol.getClass().getSimpleName());
        // clearAllClips also posts CLIP_NOT_OUT_OF_LIMIT, as the group is then empty.
        clearAllClips();
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.DELETE_GROUP));
    }

    /**
     * Nothing to do, since onMessage already updated lastReceiveTime when the bytes arrived.
     */
    @Override
    public void onHeartBeat(HeartBeatProtocol heartBeatProtocol) {

    }

    @Override
    public void onChangeClipBackgroundType(ChangeClipBackgroundTypeProtocol protocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + protocol.getClass().getSimpleName());
        // The value goes to the local active clip. The clip id of the protocol is only carried on
        // the event.
        Integer value = (int) protocol.backgroundType;
        if (getActiveClip() != null) {
            getActiveClip().setBackgroundType(value);
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_CLIP_BACKGROUND_TYPE);
            clipEvent.setClipId(protocol.clipId.toString());
            EventBus.getDefault().post(clipEvent);
        }
    }

    @Override
    public void onClipSynced(ClipSyncedProtocol s) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.getClass().getSimpleName());
        Clip clipById = ClipManager.clipGroup.getClipById(s.getClipId().toString());
        if (clipById != null) {
            clipById.hasSynchronized = true;
            // The host loader is signalled whether or not the clip exists locally, so every reply
            // releases it once.
            Sync2HostLoader.getInstance().signalSync();
        } else {
            Sync2HostLoader.getInstance().signalSync();
        }
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
    }

    @Override
    public void onUpdateMeetingStatus(UpdateMeetingStatusProtocol s) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.getClass().getSimpleName());
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.toString());
        // The listener sees the status before the active clip is compared.
        if (meetingStatusListener != null) {
            meetingStatusListener.onStatusUpdated(s);
        }
        // getActiveClipId() must not be null here. CHANGE_ACTIVE_CLIP is posted only when the
        // server's active clip differs.
        if (!getClipGroup().getActiveClipId().equals(s.activeClipId.toString())) {
            getClipGroup().setActiveClipId(s.activeClipId.toString());
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
        }
    }

    @Override
    public void onClearStroke(ClearStrokeProtocol clearStrokeProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + clearStrokeProtocol.getClass().getSimpleName());
        Clip clipById = ClipManager.clipGroup.getClipById(clearStrokeProtocol.clipId.toString());
        if (clipById != null) {
            clipById.clearAllStoke();
        }
        // Redraw events are posted only when the cleared clip is the one on screen.
        if (clipById != null && clipById.getId().equals(ClipManager.clipGroup.getActiveClipId())) {
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_DATA_CHANGE));
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);
        }
    }

    @Override
    public void onClearClipGroup(ClearClipGroupProtocol clearClipGroupProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + clearClipGroupProtocol.getClass().getSimpleName());
        // Clears local clips only; no clear protocol is queued, unlike clearClipGroup.
        clearAllClips();
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_DATA_CHANGE));
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLEAR_CLIP_GROUP));
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.HIDE_PAGE_LOADING_PROGRESS));
    }

    @Override
    public void onAddRemoveElement(AddRemoveElementProtocol addRemoveElementProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + addRemoveElementProtocol.getClass().getSimpleName());
        // Updates for unknown clips are ignored.
        Clip clipById = ClipManager.clipGroup.getClipById(addRemoveElementProtocol.clipId.toString());
        if (clipById == null) {
            return;
        }
        List<Element> removeElements = new ArrayList<>();
        // Removal is by exact id, done before the adds, so an element removed and added again in
        // one message ends up present.
        for (int i = 0; i < addRemoveElementProtocol.removeElements.length; i++) {
            String elementId = addRemoveElementProtocol.removeElements[i].toString();
            for (Element element : clipById.getElements()) {
                if (element.getId().equals(elementId)) {
                    removeElements.add(element);
                }
            }
        }

        clipById.getElements().removeAll(removeElements);

        for (int i = 0; i < addRemoveElementProtocol.addElements.length; i++) {
            com.lorrito.datalayer.share.Element e = addRemoveElementProtocol.addElements[i];
            // Built against the group's meta data, so sizes and positions follow this group's
            // coordinates.
            final Element element = ElementFactory.createFromShared(e, clipById.getBelongClipGroup().getMetaData());
            clipById.getElements().add(element);
            // Only elements whose data file already exists here are compressed. The callback fills
            // the bitmap paths later, possibly after the reload below has been posted.
            if (new File(element.getElementDataUrl()).exists()) {
                CompressBitmapUtil.compressFileWithDefaults(appContext, element.getElementDataUrl(), clipById.getBelongClipGroup().getId(), true, new CompressBitmapUtil.OnCompressListener() {
                    @Override
                    public void onCompressed(File file) {
                        element.setCompressFilePath(file.getAbsolutePath());
                        element.setBitmapPath(file.getAbsolutePath());
                        // The scaled path is the compressed file path with /small appended; on
                        // error the same suffix goes onto the original data path.
                        element.setScaleBitmapPath(file.getAbsolutePath() + "/small");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        element.setBitmapPath(element.getElementDataUrl());
                        element.setScaleBitmapPath(element.getElementDataUrl() + "/small");
                    }
                });
            }
        }

        // Called once after all removals and additions.
        clipById.dataChanged();

        if (clipById.getId().equals(getClipGroup().getActiveClipId())) {
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);
        }
    }

    @Override
    public void onAddRemoveStroke(AddRemoveStrokeProtocol addRemoveStrokeProtocol) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + addRemoveStrokeProtocol.getClass().getSimpleName());
        // Strokes for another group or an unknown clip are ignored.
        if (!addRemoveStrokeProtocol.clipGroupId.toString().equals(ClipManager.clipGroup.getId())) {
            return;
        }
        Clip clipById = ClipManager.clipGroup.getClipById(addRemoveStrokeProtocol.clipId.toString());
        if (clipById == null) {
            return;
        }
        // The lock is the class object, shared by every instance and by any other code that locks
        // on this class.
        synchronized (RemoteClipManagerImpl2.class) {
            List<Stroke> removeStrokes = new ArrayList<>();

            for (Guid guid : addRemoveStrokeProtocol.removeStrokes) {
                for (Stroke stroke1 : clipById.getStrokes()) {
                    String gid = guid.toString();
                    String id1 = stroke1.getId();
                    if (id1.equals(gid)) {
                        removeStrokes.add(stroke1);
                    }
                }
            }
            List<Stroke> addStrokes = new ArrayList<>();

            for (com.lorrito.datalayer.share.Stroke stroke : addRemoveStrokeProtocol.addStrokes) {
                final Stroke stroke1 = new Stroke(stroke, clipById.getBelongClipGroup().getMetaData());
                // Each new stroke's path is built with the clip's current matrix, so it matches
                // strokes already shown.
                stroke1.drawPathByMatrix(clipById.getMatrix());
                addStrokes.add(stroke1);
            }

            // The undo record is taken before the lists change. Example: removing s1 and adding s2
            // records both, then s1 is dropped and s2 appended.
            clipById.addUndoOperation(addStrokes, removeStrokes);

            clipById.getStrokes().removeAll(removeStrokes);
            clipById.getStrokes().addAll(addStrokes);
        }

        if (clipById.getId().equals(ClipManager.clipGroup.getActiveClipId())) {
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.ADD_REMOVE_STROKE);
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_DATA_CHANGE));
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);
        }
        // The navigation stroke view is refreshed for any clip, not only the active one.
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_STROKE));
    }

    @Override
    public void onTransformClip(TransformClipProtocol s) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.getClass().getSimpleName());
        Clip clipById = ClipManager.clipGroup.getClipById(s.clipId.toString());
        if (clipById == null) {
            return;
        }

        clipById.setMatrix(new Matrix(s.matrix));

        clipById.setScale((float) s.scale);
        // Offsets are converted from the group's meta data size to this screen. Example: meta
        // width 1000 and screen width 2000 give a factor of 2, so an offsetX of 50 becomes 100.
        clipById.getMatrix().offsetY = clipById.getMatrix().offsetY * (Screen.screenHeight / clipById.getBelongClipGroup().getMetaData().getHeight());
        clipById.getMatrix().offsetX = clipById.getMatrix().offsetX * (Screen.screenWidth / clipById.getBelongClipGroup().getMetaData().getWidth());

        // Paths are rebuilt with the new matrix, and the old undo and redo history is dropped.
        clipById.setAllStrokesPath();

        clipById.clearUndoRedoOperation();

        if (clipById.getId().equals(ClipManager.clipGroup.getActiveClipId())) {
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);
        }
    }

    @Override
    public void onTransformElement(TransformElementProtocol s) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.getClass().getSimpleName());
        Clip clip = getClipGroup().getClipById(s.clipId.toString());
        if (clip != null) {
            Element element = clip.getElement(s.elementId.toString());
            if (element != null) {
                // Each axis is scaled by screen size over meta data size. Example: size.x 300 with
                // meta width 1000 and screen width 2000 gives a width of 600.
                element.setWidth((float) s.size.x * Screen.screenWidth / clip.getBelongClipGroup().getMetaData().getWidth());
                element.setHeight((float) s.size.y * Screen.screenHeight / clip.getBelongClipGroup().getMetaData().getHeight());
                element.setLocationX((float) s.location.x * Screen.screenWidth / clip.getBelongClipGroup().getMetaData().getWidth());
                element.setLocationY((float) s.location.y * Screen.screenHeight / clip.getBelongClipGroup().getMetaData().getHeight());
                element.setMatrix(new Matrix(s.matrix));

                element.getMatrix().offsetY = element.getMatrix().offsetY * Screen.screenHeight / clip.getBelongClipGroup().getMetaData().getHeight();
                element.getMatrix().offsetX = element.getMatrix().offsetX * Screen.screenWidth / clip.getBelongClipGroup().getMetaData().getWidth();
                // Marks the element so it is laid out again from the new values.
                element.setReshape(true);

                clip.dataChanged();

                if (clip.getId().equals(getClipGroup().getActiveClipId())) {
                    ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
                    clipEvent.setClipId(clip.getId());
                    EventBus.getDefault().post(clipEvent);
                }
            }
        }
    }

    @Override
    public void onNewClip(NewClipProtocol newClipProtocol) {
        // At 100 clips the new clip is refused. From 99 it is added, and CLIP_OUT_OF_LIMIT follows
        // the NEW_CLIP event.
        if (ClipManager.clipGroup.getClipCount().intValue() >= 100) {
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
            return;
        }
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + newClipProtocol.getClass().getSimpleName());
        Clip clip = new Clip(getClipGroup());
        clip.isSend = false;
        getClipGroup().addClip(clip);
        // The clip is added first and then filled from the protocol data; isSend is false for
        // clips that come from the server.
        clip.reloadData(newClipProtocol.data);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP, clip.getId()));
        if (ClipManager.clipGroup.getClipCount().intValue() >= 100) {
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
        }
    }

    @Override
    public void onResponseClipData(ResponseClipDataProtocol s) {
        Logger4Board.getInstance().writeDebugLog("receive : data:class " + s.getClass().getSimpleName());
        // Answers for another group are ignored without signalling the loader.
        if (!s.clipGroupId.toString().equals(ClipManager.clipGroup.getId())) {
            return;
        }
        Clip clipById = ClipManager.clipGroup.getClipById(s.data.id.toString());
        if (clipById == null) {
            // The local loader is signalled even when the clip is gone, so every reply releases it
            // once.
            Sync2LocalLoader.getInstance().signalSync();
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
            return;
        }
        clipById.reloadData(s.data);
        // Stroke paths are rebuilt with the reloaded matrix before any redraw.
        clipById.setAllStrokesPath();
        Sync2LocalLoader.getInstance().signalSync();
        if (clipById.getId().equals(getClipGroup().getActiveClipId())) {
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);

            clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_CLIP_BACKGROUND_TYPE);
            clipEvent.setClipId(clipById.getId());
            EventBus.getDefault().post(clipEvent);
        }
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
    }

    /**
     * Handles one protocol per call and blocks in take() until one is available. A clip request is
     * dropped if that clip is already synchronized; for example, a clip that newClip marked as
     * synchronized is never requested. Empty content is skipped. Without a connected pipe the
     * protocol is dropped, not queued again.
     */
    private void sendQueuedProtocol() {
        if (stopped) {
            return;
        }
        try {
            MeetingProtocol protocol = protocolQueue.take();
            if (protocol instanceof RequestClipProtocol) {
                String clipId = ((RequestClipProtocol) protocol).clipId.toString();
                Clip clip = ClipManager.clipGroup.getClipById(clipId);
                if (clip != null && clip.hasSynchronized) {
                    return;
                }
            }

            byte[] content = protocol.toByte();
            if (content.length > 0) {
                if (clientPipe == null) {
                    return;
                }
                // state 2: pipe is open
                if (clientPipe.getState() == clientPipe.STATE_CONNECTED) {
                    // Heartbeats run every 15 s and are kept out of the debug log.
                    if (!(protocol instanceof HeartBeatProtocol)) {
                        Logger4Board.getInstance().writeDebugLog("send data:" + protocol.getClass());
                    }
                    clientPipe.send(content);
                }
                StringBuilder builder = new StringBuilder();
                for (byte b1 : content) {
                    builder.append(b1);
                    builder.append(",");
                }
                String s = "startSend: " + builder.toString();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Set by joinMeeting and cleared by onInitialize and reconnect.
     */
    private boolean isHost;

    @Override
    public void clearClipGroup() {
        // Only queued; the local group changes when the server's ClearClipGroup arrives in
        // onClearClipGroup.
        ClearClipGroupProtocol clearClipGroupProtocol = MeetingProtocolBuilder.buildClearClipGroup(getClipGroup().getId());
        protocolQueue.add(clearClipGroupProtocol);
    }

    private void startKeepAlive() {
        // Cancelling the old timer first ensures only one keep-alive timer runs.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new Timer();
        // Ticks at 0, 15, 30 s and so on. With this period, about six ticks run before silence
        // passes 90 s and LOST_CONNECT is posted.
        keepAliveTimer.schedule(new KeepAliveTimerTask(), 0, 15 * 1000);
    }

    /**
     * Implemented by the caller of setUpdateListener, which receives every meeting status update.
     */
    public interface OnUpdateMeetingStatusReceivedListener {
        void onStatusUpdated(UpdateMeetingStatusProtocol s);
    }

    /**
     * 监听网络状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkStateChanged(NetWorkStateChangedEvent event) {
        // Runs on the main thread. Only Wi-Fi or mobile-data connection retries; every other
        // network state is ignored.
        switch (event.getNetState()) {
            case TYPE_WIFI_CONNECTED:
            case TYPE_MOBILE_DATA_CONNECTED:
                retryConnectionIfNetworkAvailable();
                break;
            default:
                break;
        }
    }
}
