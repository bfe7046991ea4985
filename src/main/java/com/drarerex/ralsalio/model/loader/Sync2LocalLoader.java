/*
 * Runs one background worker that asks the peer for each clip of a group that was not sent locally
 * and is not yet synchronized, one request at a time. startSync launches the worker on the
 * JobExecutor. Each pass calls requestNextClip, which queues a RequestClipProtocol and blocks on
 * syncEvent for up to 10 s. It then posts EventBus events for that clip's saved image and for
 * reloading the loading progress. The loop stops when no clip needs requesting or a stop is
 * requested, and then calls the completion listener. signalSync ends a wait early; cancelSync also
 * stops the loop.
 */
package com.drarerex.ralsalio.model.loader;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.eventbus.ClipConvertImageSaved2LocalEvent;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.lorrito.datalayer.MeetingCenter.AutoResetEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.RequestClipProtocol;
import com.lorrito.datalayer.share.Guid;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class Sync2LocalLoader {
    private static final String TAG = "Sync2LocalLoader";
    private AutoResetEvent syncEvent = new AutoResetEvent(false);
    private ClipGroup clipGroup;
    private static Sync2LocalLoader instance;
    private volatile boolean stopRequested;

    /**
     * Starts at 1 when idle; a value above 1 means a worker is running.
     */
    private AtomicInteger runningCount; //正在运行的任务数

    /**
     * Called on the worker's thread once the loop ends, whether every clip was requested or a stop
     * cut it short.
     */
    private OnSyncCompletedListener completedListener;

    public interface OnSyncCompletedListener {
        void onSyncCompleted();
    }

    private Sync2LocalLoader() {
    }

    public static Sync2LocalLoader getInstance() {
        if (null == instance) {
            // Locks on Sync2HostLoader.class, so creating either singleton uses one shared
            // monitor.
            synchronized (Sync2HostLoader.class) {
                if (null == instance) {
                    instance = new Sync2LocalLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when no clip qualifies, which ends the worker loop. After queuing a
     * request it returns false, so the next pass picks again. The active clip wins if it has
     * !isSend and !hasSynchronized. Otherwise the lowest-index clip meeting both tests is chosen,
     * and null entries are skipped.
     */
    private boolean requestNextClip(ClipGroup clipGroup, ArrayBlockingQueue<MeetingProtocol> meetingProtocolsQueue) {
        RequestClipProtocol requestClipProtocol = null;
        boolean result = false;
        Clip activeClip = clipGroup.getActiveClip();
        if (activeClip != null && !activeClip.isSend && !activeClip.hasSynchronized) {
            // Counts how many times this clip was requested; a clip that stays unsynchronized is
            // requested again on each pass.
            activeClip.syncDataCount++;
            requestClipProtocol = new RequestClipProtocol();
            requestClipProtocol.clipGroupId = new Guid(clipGroup.getId());
            requestClipProtocol.clipId = new Guid(activeClip.getId());
        } else {
            for (int i = 0; i < clipGroup.getClipCount(); i++) {
                Clip clip = clipGroup.getClipAtIndex(i);
                if (clip != null && !clip.isSend && !clip.hasSynchronized) {
                    clip.syncDataCount++;
                    requestClipProtocol = new RequestClipProtocol();
                    requestClipProtocol.clipGroupId = new Guid(clipGroup.getId());
                    requestClipProtocol.clipId = new Guid(clip.getId());
                    break;
                }
            }
        }

        if (requestClipProtocol != null) {
            // The id is captured before the wait so the events posted afterwards name the
            // requested clip.
            String tempClipId = requestClipProtocol.clipId.toString();
            meetingProtocolsQueue.add(requestClipProtocol);
            try {
                syncEvent.waitOneTimeout(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Posted after the wait however it ended: signalSync, cancelSync, an interrupt or the
            // 10 s timeout.
            EventBus.getDefault().post(new ClipConvertImageSaved2LocalEvent(tempClipId));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sets the flag only; a worker in the 10 s wait sees it after that wait ends.
     */
    public void stop() {
        this.stopRequested = true;
    }

    public void signalSync() {
        syncEvent.set();
    }

    public void cancelSync() {
        stopRequested = true;
        // Setting the event releases a worker blocked in the 10 s wait so it sees the stop
        // flag promptly.
        syncEvent.set();
    }

    public void setOnSyncCompletedListener(OnSyncCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    /**
     * Synchronized so the check-then-increment of runningCount cannot start two workers. A call
     * made while one runs only replaces the clip group, which the worker reads on each pass.
     */
    public synchronized void startSync(ClipGroup clipGroup, ArrayBlockingQueue<MeetingProtocol> meetingProtocolsQueue) {
        this.clipGroup = clipGroup;
        if (runningCount == null) {
            runningCount = new AtomicInteger(1);
        }
        if (runningCount.get() > 1) {//已有同步任务在运行，直接返回
            return;
        }

        runningCount.incrementAndGet();
        stopRequested = false;
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger4Board.getInstance().writeDebugLog("startSync2Local ------->>>>> ");
                boolean isAllSynchronizedData = false;
                while (!isAllSynchronizedData && !stopRequested) {
                    try {
                        isAllSynchronizedData = requestNextClip(Sync2LocalLoader.this.clipGroup, meetingProtocolsQueue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stopRequested = false;
                runningCount.decrementAndGet();
                // The listener is read when the run ends, so one set during syncing still gets
                // called.
                if (completedListener != null) {
                    completedListener.onSyncCompleted();
                }
            }
        });
    }
}
