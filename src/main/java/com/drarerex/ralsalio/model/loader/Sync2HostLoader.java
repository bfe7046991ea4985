/*
 * Runs one background worker that pushes locally sent clips of a clip group to the host, one clip
 * at a time. startSync launches the worker on the JobExecutor. Each pass of its loop calls
 * syncClips, which queues a SyncClipProtocol for the first eligible clip and tells the next pass
 * to block on syncEvent for up to 10 s first. signalSync releases that wait early. stop and
 * cancelSync end the loop, and cancelSync also wakes a blocked wait. The loop ends once syncClips
 * finds no sent clip left unsynchronized.
 */
package com.drarerex.ralsalio.model.loader;

import com.drarerex.ralsalio.model.MeetingProtocolBuilder;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.lorrito.datalayer.MeetingCenter.AutoResetEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.SyncClipProtocol;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class Sync2HostLoader {
    private static final String TAG = "Sync2HostLoader";
    /**
     * Paces the worker: after queuing a clip it waits here, and signalSync or cancelSync set it.
     */
    private AutoResetEvent syncEvent = new AutoResetEvent(false);
    /**
     * The worker reads this afresh on each pass, so a startSync call made while a worker runs
     * switches the group being synced.
     */
    private ClipGroup clipGroup;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Sync2HostLoader instance;
    private volatile boolean stopRequested;
    /**
     * Starts at 1 when idle, so a value above 1 means a worker is running; startSync creates it
     * lazily.
     */
    private AtomicInteger runningCount; //正在运行的任务数

    public static Sync2HostLoader getInstance() {
        if (instance == null) {
            synchronized (Sync2HostLoader.class) {
                if (instance == null) {
                    instance = new Sync2HostLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Does one pass. It optionally waits, then queues a sync message for the active clip, or else
     * for the first clip in getClips() that is sent, prepared and not yet synchronized. It returns
     * {allDone, waitBeforeNextPass}: {false, true} after queuing one message, {false, false} when
     * only unprepared sent clips remain, and {true, false} when nothing is pending, e.g. for an
     * empty group.
     */
    private boolean[] syncClips(ClipGroup clipGroup, ArrayBlockingQueue<MeetingProtocol> meetingProtocolsQueue, boolean hasWaitForFirst) {
        boolean hasWaitForTime = false;
        if (hasWaitForFirst) {
            try {
                // 最多等待10秒
                syncEvent.waitOneTimeout(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restore the interrupt status and end the worker loop, since this thread can no
                // longer wait normally.
                Thread.currentThread().interrupt();
                stopRequested = true;
            }
        }
        boolean isAllSynchronizedData = true;
        Clip activeClip = clipGroup.getActiveClip();
        // The active clip is tried first. If it is sent but not prepared, the scan still goes on
        // to the other clips and only records that not everything is done.
        if (activeClip != null && activeClip.isSend && !activeClip.hasSynchronized) {
            if (activeClip.isPrepared) {
                SyncClipProtocol syncClipProtocol = MeetingProtocolBuilder.buildSyncClip(activeClip);
                Logger4Board.getInstance().writeDebugLog("syncData: " + syncClipProtocol.data.id.toString());
                meetingProtocolsQueue.add(syncClipProtocol);
                hasWaitForTime = true;
                // Only one message is queued per pass, and the caller waits on syncEvent before
                // the next one. The clip stays eligible until its hasSynchronized flag turns true.
                return new boolean[]{false, hasWaitForTime};
            } else {
                isAllSynchronizedData = false;
            }
        }
        for (Clip clip : clipGroup.getClips()) {
            if (clip.isSend && !clip.hasSynchronized) {
                if (clip.isPrepared) {
                    SyncClipProtocol syncClipProtocol = MeetingProtocolBuilder.buildSyncClip(clip);
                    Logger4Board.getInstance().writeDebugLog("syncData: " + syncClipProtocol.data.id.toString());
                    meetingProtocolsQueue.add(syncClipProtocol);
                    hasWaitForTime = true;
                    return new boolean[]{false, hasWaitForTime};
                } else {
                    // With nothing queued and hasWaitForTime false, the next pass runs at once
                    // without waiting, polling until this clip becomes prepared.
                    isAllSynchronizedData = false;
                }
            }
        }
        return new boolean[]{isAllSynchronizedData, hasWaitForTime};
    }

    /**
     * Only sets the flag; a worker blocked on syncEvent notices it after signalSync or after the
     * 10 s timeout.
     */
    public void stop() {
        this.stopRequested = true;
    }

    public void signalSync() {
        syncEvent.set();
    }

    public void cancelSync() {
        stopRequested = true;
        // Setting the event wakes a worker blocked in the 10 s wait, so it reaches the stop
        // check without sitting out the timeout.
        syncEvent.set();
    }

    /**
     * Synchronized so two callers cannot both see the count at 1 and start two workers. A call
     * made while a worker runs only swaps the clip group and returns.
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
                Logger4Board.getInstance().writeDebugLog("startSync --->");
                boolean isAllSynchronizedData = false;
                boolean hasWaitForFirst = false;
                // A pass that throws keeps the previous result, so the loop simply tries again.
                while (!isAllSynchronizedData && !stopRequested) {
                    Logger4Board.getInstance().writeDebugLog("<--- startSync --->");
                    try {
                        boolean[] result = syncClips(Sync2HostLoader.this.clipGroup, meetingProtocolsQueue, hasWaitForFirst);
                        isAllSynchronizedData = result[0];
                        hasWaitForFirst = result[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Clear the flag and drop the count back to 1 so a later startSync can launch a
                // new worker.
                stopRequested = false;
                runningCount.decrementAndGet();
            }
        });
    }
}
