/*
 * Buffers decoded protocol results in a bounded queue and hands them one at a time to an
 * OnDecodeCallback on a background worker thread. Producers call onProtocolDecoded.
 * startRunningThread launches the worker, which waits 100 ms whenever the queue is empty and
 * routes each result by its numeric type to the matching callback method, so callbacks run on the
 * worker thread and not on the producer's. stop asks the worker to leave its loop. running,
 * starting, stopRequested and workerGeneration are shared between the caller's thread and the
 * worker. The generation number lets a new worker start right after stop without the old worker
 * clearing the new worker's flags.
 */
package com.lorrito.datalayer.potocol.op;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;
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
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateImageElementUrlProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderClientDecodeHandlerImpl implements RenderClientDecodeHandler {
    /**
     * Capacity 500. ArrayBlockingQueue.add throws IllegalStateException when the queue is full
     * instead of waiting, so a producer that gets 500 results ahead of the worker gets an
     * exception from onProtocolDecoded.
     */
    private ArrayBlockingQueue<ProtocolDecodeResult> pendingResults = new ArrayBlockingQueue<>(500);
    /**
     * True from when a worker begins its run until it exits or stop is called. stop clears it at
     * once, even while the old worker is still finishing a pass.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * True from when startRunningThread launches a thread until that thread sets running. In that
     * window a second start call sees this flag and returns, so it does not launch another worker.
     */
    private AtomicBoolean starting = new AtomicBoolean(false);
    /**
     * Receives each dispatched result on the worker thread. dispatchResult drops results while
     * this is null.
     */
    private OnDecodeCallback callback;
    /**
     * Set by stop and read by the worker on every loop pass. The current worker clears it when it
     * exits, and startRunningThread clears it before starting a new worker.
     */
    private volatile boolean stopRequested;
    /**
     * Bumped under the instance lock each time a worker starts. A worker whose number is no longer
     * current leaves its loop without touching running or stopRequested.
     */
    private volatile int workerGeneration;


    public RenderClientDecodeHandlerImpl(@NonNull OnDecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProtocolDecoded(ProtocolDecodeResult result) {
        // The lock is the interface's Class object, not this instance, so it does not exclude
        // startRunningThread or stop; the queue's own locking is what makes add safe alongside
        // take.
        synchronized (RenderClientDecodeHandler.class) {
            this.pendingResults.add(result);
        }
    }

    /**
     * Discards queued results without dispatching them. A result the worker has already taken
     * still reaches the callback.
     */
    public void clearPending() {
        this.pendingResults.clear();
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Only clears the flag and starts no worker. A worker that is still looping with the current
     * generation carries on.
     */
    public void resetStopRequested() {
        stopRequested = false;
    }

    /**
     * Starts a worker only when none is running or starting, and otherwise does nothing. The
     * method holds the instance lock, the same lock the exiting worker takes, so the generation
     * bump and the worker's final check cannot interleave.
     */
    public synchronized void startRunningThread() {
        if (!running.get() && !starting.get()) {
            starting.set(true);
            stopRequested = false;
            // The new worker captures this number. For example, if stop ran while worker 1 is
            // still sleeping, this call makes the generation 2, so worker 1 leaves at its next
            // check and leaves running and stopRequested to worker 2.
            final int generation = ++workerGeneration;
            new Thread() {
                @Override
                public void run() {
                    Logger4Board.getInstance().writeDebugLog("startRunningThread开始");
                    running.set(true);
                    // running is set before starting is cleared, so while this worker lives there
                    // is no moment when both are false and startRunningThread could launch a
                    // duplicate.
                    starting.set(false);
                    // Both conditions are checked only between passes. A stop issued during the
                    // 100 ms sleep still lets that pass dispatch one queued result.
                    while (!isStopRequested() && generation == workerGeneration) {
                        RenderClientDecodeHandlerImpl.this.processNextResult();
                    }
                    Logger4Board.getInstance().writeDebugLog("startRunningThread结束");
                    // Takes the same lock as startRunningThread. A start that bumps the generation
                    // either comes before this check, so this worker leaves the flags alone, or
                    // after it, so it finds running already false.
                    synchronized (RenderClientDecodeHandlerImpl.this) {
                        if (generation == workerGeneration) {
                            running.set(false);
                            stopRequested = false;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Not synchronized, and it does not wait for the worker. running reads false at once, so a
     * following startRunningThread can launch a new worker while the old one is still inside
     * processNextResult.
     */
    public void stop() {
        stopRequested = true;
        running.set(false);
    }

    // Waits 100 ms when nothing is queued, then dispatches at most one queued result.
    private void processNextResult() {
        // The sleep runs only on an empty queue, so results that are waiting are dispatched one
        // after another without a pause.
        if (pendingResults.isEmpty()) {
            // SystemClock.sleep ignores interrupts, so interrupting the worker neither wakes it
            // nor ends its loop. Only stopRequested and the generation end the loop.
            SystemClock.sleep(100);
        }
        // Checked again after the sleep so that the worker does not block in take when nothing
        // arrived during those 100 ms.
        if (pendingResults.size() > 0) {
            // Also catches anything a callback method throws. The exception is logged and the loop
            // goes on to the next result instead of ending the worker.
            try {
                dispatchResult(pendingResults.take());
            } catch (Exception e) {
                e.printStackTrace();
                Logger4Board.getInstance().writeDebugLog("runTask异常：" + e.getMessage());
            }
        }
    }

    /**
     * With no callback the result is lost, because it has already been removed from the queue.
     */
    private void dispatchResult(ProtocolDecodeResult result) {
        if (callback == null) {
            return;
        }

        Object message = result.getPayload();
        // The result's type code, 1 to 19, picks the callback, and the payload must also be an
        // instance of the expected class or the result is dropped silently. These codes are not
        // the protocolType values RenderClientDecoder switches on: ClearStrokeProtocol is 2 here
        // but 5 there.
        switch (result.getType()) {
            case 1:
                if (message instanceof InitializeProtocol) {
                    callback.onInitialize((InitializeProtocol) message);
                }
                break;
            case 2:
                if (message instanceof ClearStrokeProtocol) {
                    callback.onClearStroke((ClearStrokeProtocol) message);
                }
                break;
            case 3:
                if (message instanceof ResponseClipDataProtocol) {
                    callback.onResponseClipData((ResponseClipDataProtocol) message);
                }
                break;
            case 4:
                if (message instanceof AddRemoveStrokeProtocol) {
                    callback.onAddRemoveStroke((AddRemoveStrokeProtocol) message);
                }
                break;
            case 5:
                if (message instanceof AddRemoveElementProtocol) {
                    callback.onAddRemoveElement((AddRemoveElementProtocol) message);
                }
                break;
            case 6:
                if (message instanceof TransformElementProtocol) {
                    callback.onTransformElement((TransformElementProtocol) message);
                }
                break;
            case 7:
                if (message instanceof NewClipProtocol) {
                    callback.onNewClip((NewClipProtocol) message);
                }
                break;
            case 8:
                if (message instanceof DeleteClipProtocol) {
                    callback.onDeleteClip((DeleteClipProtocol) message);
                }
                break;
            case 9:
                if (message instanceof TransformClipProtocol) {
                    callback.onTransformClip((TransformClipProtocol) message);
                }
                break;
            case 10:
                if (message instanceof NewClipGroupProtocol) {
                    callback.onNewClipGroup((NewClipGroupProtocol) message);
                }
                break;
            case 11:
                if (message instanceof ClearClipGroupProtocol) {
                    callback.onClearClipGroup((ClearClipGroupProtocol) message);
                }
                break;
            case 12:
                if (message instanceof ChangeClipBackgroundTypeProtocol) {
                    callback.onChangeClipBackgroundType((ChangeClipBackgroundTypeProtocol) message);
                }
                break;
            case 13:
                if (message instanceof UpdateMeetingStatusProtocol) {
                    callback.onUpdateMeetingStatus((UpdateMeetingStatusProtocol) message);
                }
                break;
            case 14:
                if (message instanceof CloseProtocol) {
                    callback.onClose((CloseProtocol) message);
                }
                break;
            case 15:
                if (message instanceof HeartBeatProtocol) {
                    callback.onHeartBeat((HeartBeatProtocol) message);
                }
                break;
            case 16:
                if (message instanceof DeleteClipGroupProtocol) {
                    callback.onDeleteClipGroup((DeleteClipGroupProtocol) message);
                }
                break;
            case 17:
                if (message instanceof ClipSyncedProtocol) {
                    callback.onClipSynced((ClipSyncedProtocol) message);
                }
                break;
            case 18:
                if (message instanceof UpdateImageElementUrlProtocol) {
                    callback.onUpdateImageElementUrl((UpdateImageElementUrlProtocol) message);
                }
                break;
            case 19:
                if (message instanceof InWaitingRoomProtocol) {
                    callback.onInWaitingRoom((InWaitingRoomProtocol) message);
                }
                break;
            // Type codes outside 1 to 19 are ignored.
            default:
                break;


        }
    }
}
