/*
 * Loads clip thumbnails into image views, from the shared LRU cache or else on a background worker
 * per task id. bindBitmap tags every view with the request url, binds a cached bitmap at once, or
 * else queues the request on the task's running worker or starts a new one. The worker renders
 * each clip bitmap, caches it and posts the views to a main-thread handler, which binds the cached
 * bitmap only to views still tagged with that url and then posts a BindBitmapCompletedEvent.
 * cancelTask stops a task and drops every pending main-thread result.
 */
package com.drarerex.ralsalio.bitmap_loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarerex.ralsalio.bean.BindBitmapBean;
import com.drarerex.ralsalio.bean.BitmapCreatedResult;
import com.drarerex.ralsalio.eventbus.BindBitmapCompletedEvent;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.executor.TerminableQueueRunnable;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class GlobalClipBitmapLoader {

    private GlobalClipBitmapLoader() {
    }

    private static final String TAG_thumbnailSpreadActivity = "ThumbnailSpreadActivityTAG";

    /**
     * Bound to the main looper, so handleMessage, and every view update it makes, runs on the UI
     * thread.
     */
    private static Handler uiHandler = new UiHandler(Looper.getMainLooper());

    private static final int MSG_BITMAP_CREATED = 0x00;

    /**
     * 绑定bitmap
     */
    public static void bindBitmap(BindBitmapBean bean) {

        final ImageView loadingView = bean.getLoadingView();
        ImageView showCheckBox = bean.getCheckBox();
        View view = bean.getItemView();

        // An invalid request only hides the loading view; nothing is tagged, cached or queued.
        if (!bean.isValid()) {
            LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "绑定bitmap请求bean无效:cacheId=" + bean.getCacheId());
            hideLoadingView(loadingView);
            return;
        }

        // The url becomes the tag of every view given, so results arriving later can tell whether
        // a view still shows this request.
        final ImageView imageView = bean.getImageView();
        String url = bean.getViewUri();
        final String cacheKey = bean.getCacheId();
        String taskId = bean.getTaskId();
        // 给imageview打tag，标记请求的图片
        imageView.setTag(url);
        // 给加载index推tag，标记请求的图片
        if (loadingView != null) {
            loadingView.setTag(url);
        }

        // 给显示选中标志的ImageView加标签
        if (null != showCheckBox) {
            showCheckBox.setTag(url);
        }
        if (null != view) {
            view.setTag(url);
        }

        // 先看看缓存里是否有
        Bitmap cacheBitmap = GlobalBitmapLruCache.getCache().get(cacheKey);

        // A recycled bitmap counts as a miss and is rendered again. On a hit the completion event
        // is posted right away, but only when both the check box and item view exist.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "绑定bitmap使用缓存中的bitmap");
            imageView.setImageBitmap(cacheBitmap);
            hideLoadingView(loadingView);
            if (null != showCheckBox && null != view) {
                EventBus.getDefault().post(new BindBitmapCompletedEvent(showCheckBox, view, bean.getBean(), bean.getRvIndex(), bean.getPosition()));
            }

            return;
        }

        // 看看是否有任务管道
        TerminableQueueRunnable<BindBitmapBean> terminableQueueRunnable = (TerminableQueueRunnable<BindBitmapBean>) JobExecutor.getTerminableRunnable(taskId);
        if (queueIfRunning(terminableQueueRunnable, bean)) {
            // 管道已存在，则将请求添加到管道中
        } else {
            // 没有管道则创建一个管道
            TerminableQueueRunnable<BindBitmapBean> queue = new TerminableQueueRunnableImpl<>();
            // 将请求信息添加到管道中
            queue.dataQueue.add(bean);
            // 执行任务
            JobExecutor.getInstance().executeWithTag(taskId, queue);
        }
    }

    /**
     * Adds the request only if the worker is running, checked under the worker's own lock;
     * finishIfIdle takes the same lock, so a request is either queued before the worker sees an
     * empty queue, or refused and handed to a new worker, never left in a stopped queue.
     */
    private static boolean queueIfRunning(TerminableQueueRunnable<BindBitmapBean> runnable, BindBitmapBean bean) {
        if (runnable == null) {
            return false;
        }
        synchronized (runnable) {
            if (!runnable.isRunning()) {
                return false;
            }
            runnable.dataQueue.add(bean);
            return true;
        }
    }

    public static Bitmap getBitmapByCacheId(String cacheId) {
        return GlobalBitmapLruCache.getCache().get(cacheId);
    }

    public static void cacheBitmap(String cacheId, Bitmap bitmap) {
        // Empty ids, null bitmaps and recycled bitmaps are logged and not cached.
        if (!TextUtils.isEmpty(cacheId) && bitmap != null && !bitmap.isRecycled()) {
            LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "缓存了1个bitmap");
            GlobalBitmapLruCache.getCache().put(cacheId, bitmap);
        } else {
            LogUtil.printVerbose("error", "lru缓存bitmap时传入的cacheId为空");
        }
    }

    public static void clearBitmapCache() {
        // Drops every entry without recycling the bitmaps, since the cache does not override
        // entryRemoved; System.gc() is only a request to collect.
        GlobalBitmapLruCache.getCache().evictAll();
        System.gc();
    }

    /**
     * Returns the removed bitmap without recycling it, or null for an empty or unknown id.
     */
    public static Bitmap removeBitmapByCacheId(String cacheId) {
        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, ".GlobalClipBitmapLoader.removeBitmapByCacheId cacheId=" + cacheId);
        if (TextUtils.isEmpty(cacheId)) {
            return null;
        }
        Bitmap bitmap = GlobalBitmapLruCache.getCache().remove(cacheId);
        if (bitmap != null) {
            LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "lru移除1个bitmap");
        }
        return bitmap;
    }

    /**
     * Worker that renders requests from dataQueue one at a time; it stops when the queue is empty
     * or when running is false, which is checked before the loop, on each pass and after each
     * render.
     */
    static class TerminableQueueRunnableImpl<T> extends TerminableQueueRunnable<T> {

        @Override
        public void run() {

            if (!running) {
                return;
            }

            // The queue is first read without the lock; only when it looks empty does finishIfIdle
            // recheck under the lock and clear running, after which queueIfRunning refuses new
            // requests.
            while (running && (!dataQueue.isEmpty() || !finishIfIdle())) {

                BindBitmapBean bean = null;
                try {
                    bean = (BindBitmapBean) dataQueue.take();
                    // If getClipById returns null, the chained getBitmapV2 call throws
                    // NullPointerException, handled by the catch below.
                    @SuppressWarnings("all")
                    Bitmap bitmap = Global.getActiveClipManager().getClipGroup()
                            .getClipById(bean.getClipId()).
                                    getBitmapV2(
                                            Screen.screenWidth,
                                            Screen.screenHeight,
                                            bean.getViewWidth(),
                                            bean.getViewHeight());

                    // Stopped while rendering: the fresh bitmap is recycled and neither cached nor
                    // posted, and the views keep their loading state.
                    if (!running) {
                        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "线程中断成功 taskID=" + bean.getTaskId());
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.gc();
                        }
                        return;
                    }
                    // androidx LruCache rejects a null value with NullPointerException, so a null
                    // render skips the date update and reaches the catch, which still releases the
                    // views.
                    GlobalBitmapLruCache.getCache().put(bean.getCacheId(), bitmap);
                    Clip clip = Global.getActiveClipManager().getClipGroup().getClipById(bean.getClipId());
                    if (clip != null) {
                        clip.updateThumbGeneratedDate();
                    }
                    LogUtil.printVerbose(TAG_thumbnailSpreadActivity, "缓存了一个bitmap");

                    // Sends the views, not the bitmap; the handler reads the bitmap back from the
                    // cache, so an entry evicted in between leaves the image unset but still hides
                    // the loading view.
                    postBitmapCreated(bean);

                } catch (Exception e) {
                    // A failing request, such as one for a missing clip, is printed, its views are
                    // released, and the loop moves on to the next one.
                    e.printStackTrace();
                    if (bean != null) {
                        postBitmapCreated(bean);
                    }
                }
            }
            running = false;
        }

        /**
         * Returns true and marks the worker stopped only if the queue is empty under the lock;
         * otherwise a request slipped in and the loop goes on.
         */
        private boolean finishIfIdle() {
            synchronized (this) {
                if (dataQueue.isEmpty()) {
                    running = false;
                    return true;
                }
                return false;
            }
        }
    }

    /** Hands the request's views to UiHandler, which binds the cached bitmap or releases them. */
    private static void postBitmapCreated(BindBitmapBean bean) {
        BitmapCreatedResult result =
                new BitmapCreatedResult(
                        bean.getImageView(),
                        bean.getLoadingView(),
                        bean.getCheckBox(),
                        bean.getViewUri(),
                        bean.getCacheId(),
                        bean.getItemView(),
                        bean.getBean(),
                        bean.getRvIndex(),
                        bean.getPosition());
        uiHandler.obtainMessage(MSG_BITMAP_CREATED, result).sendToTarget();
    }

    private static class UiHandler extends Handler {

        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_BITMAP_CREATED:
                    BitmapCreatedResult result = (BitmapCreatedResult) msg.obj;

                    // The tag check keeps a view reused for another url from showing this stale
                    // bitmap; a view now tagged b ignores a result for a.
                    if (TextUtils.equals((String) result.imageView.getTag(), result.url)) {
                        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, ".GlobalClipBitmapLoader.UiHandler.handleMessage setImageBitmap result.url=" + result.url);
                        Bitmap bitmap = getBitmapByCacheId(result.cacheId);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            result.imageView.setImageBitmap(bitmap);
                        }
                    }
                    // Hidden even when no bitmap was found, so a failed request does not leave the
                    // loading view spinning.
                    if (result.loadingView != null && TextUtils.equals((String) result.loadingView.getTag(), result.url)) {
                        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, ".GlobalClipBitmapLoader.UiHandler.handleMessage clearAnimation result.url=" + result.url);
                        hideLoadingView(result.loadingView);
                    }

                    // 获取到了bitmap后把 CheckBox显示出来
                    BindBitmapCompletedEvent bindBitmapCompletedEvent = new BindBitmapCompletedEvent();
                    // The event is always posted, but carries the check box and item data only for
                    // views still tagged with this url; otherwise those fields stay unset.
                    if (null != result.checkBox && TextUtils.equals((String) result.checkBox.getTag(), result.url)) {
                        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, ".GlobalClipBitmapLoader.UiHandler.handleMessage showCheckbox result.url=" + result.url);
                        bindBitmapCompletedEvent.setImageView(result.checkBox);
                    }

                    if (null != result.itemView && TextUtils.equals((String) result.itemView.getTag(), result.url)) {
                        LogUtil.printVerbose(TAG_thumbnailSpreadActivity, ".GlobalClipBitmapLoader.UiHandler.handleMessage showCheckbox result.url=" + result.url);
                        bindBitmapCompletedEvent.setView(result.itemView);
                        bindBitmapCompletedEvent.setItem(result.bean);
                        bindBitmapCompletedEvent.setSpreadIndex(result.position);
                    }
                    // The request's rvIndex is stored with setPosition, while its position went
                    // into setSpreadIndex above.
                    bindBitmapCompletedEvent.setPosition(result.rvIndex);
                    EventBus.getDefault().post(bindBitmapCompletedEvent);
                    break;
                default:
                    break;
            }
        }
    }

    private static void hideLoadingView(ImageView loadingView) {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    public static void cancelTask(String taskId) {
        // removeCallbacksAndMessages(null) clears every pending message on the shared handler, so
        // queued results from other tasks are dropped too and their views are not updated.
        JobExecutor.cancelRunnable(taskId);
        uiHandler.removeCallbacksAndMessages(null);
    }

}
