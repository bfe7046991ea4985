/*
 * Renders whiteboard pages to PNG and uploads them to a share service over HTTP on a background
 * thread, reporting progress to a listener. start stores the page ids, bumps a generation counter
 * and launches a thread unless a sync is already running; that thread runs runSync, which calls
 * uploadPages and reruns it while the generation changed underneath. uploadPages gets a share id
 * when none is held, then renders, uploads and reports each page in turn. All mutable fields are
 * guarded by lock, and the generation counter lets a stale run stop early and keeps notifyListener
 * from reporting it.
 */
package com.drarerex.ralsalio.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.lorrito.datalayer.httppipe.HttpJsonAccessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRSyncWorker {
    private static final String REQUEST_URL = "http://203.0.113.1/RequestEntry.ashx";
    private static final String VIEW_URL_BASE = "http://203.0.113.1/VDocView.aspx?id=";
    private HttpJsonAccessor accessor = null;// 访问器
    private QRCodeSyncListener listener = null;// 监听器
    private List<String> clipIds = null; // 页的列表
    private String userId = null;
    private String deviceId = null;
    /**
     * Rebuilt at the start of every run and changed only under lock; listeners receive copies,
     * never this list.
     */
    private List<PageInfo> pages = new ArrayList<PageInfo>();// 服务器页信息列表
    private String errorMessage = null;
    /**
     * Null until the service hands one out; start with isWithNewShareId clears it so the next run
     * requests a fresh one.
     */
    private String shareId = null;
    private String password = null;
    /**
     * Set before the thread starts so a second start during a run only bumps generation instead of
     * spawning another thread.
     */
    private int syncing = 0;// 0=不在同步，1=同步中
    /**
     * Bumped by start and reset; each run captures it and compares it later to learn whether its
     * request is outdated.
     */
    private int generation = 0; // 一代所请求同步的内容
    private Object lock = new Object();// 同步对象
    private Context context;

    public QRSyncWorker(Context context) {
        this.context = context;
        this.accessor = new HttpJsonAccessor(REQUEST_URL);
    }

    // 二进制图片转换
    private byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns the generation of the last run it performed, which startSyncThread passes to the
     * final notification.
     */
    private int runSync() {
        // 所有所请求同步的内容（分页）
        int generation = uploadPages();

        synchronized (lock) {
            if (generation != this.generation)// 同步期间请求已变化，重新同步
            {
                if (clipIds != null) {
                    // Reruns inside lock; Java monitors are reentrant, so the nested uploadPages
                    // can take lock again.
                    generation = runSync();
                }
            }

            syncing = 0;
        }

        return generation;
    }

    private int uploadPages() {

        int generation;
        String shareId = null;
        String userId;
        String deviceId;

        // Takes a consistent snapshot of the request fields so the network work below runs outside
        // the lock.
        synchronized (lock) {
            syncing = 1;
            generation = this.generation;

            // 构建同步页
            pages.clear();
            errorMessage = null;
            shareId = this.shareId;
            userId = this.userId;
            deviceId = this.deviceId;
        }

        if (shareId == null)// 尚未申请共享ID时先申请
        {
            try {
                // Done outside the lock because it is a blocking network call.
                shareId = requestShareId(userId, deviceId);
            } catch (Exception ex) {
                synchronized (lock) {
                    errorMessage = ex.getMessage();
                }
                // The pages list is still empty and errorMessage holds the reason, which the final
                // notification delivers.
                return generation;
            }
        }

        synchronized (lock) {
            // A share id fetched for an outdated request is not stored, so the newer run must
            // request its own.
            if (generation != this.generation) {
                return generation;
            }
            this.shareId = shareId;

            // 判断是否有页需要同步
            if (clipIds == null) {
                syncing = 0;
                return generation;
            }

            // One entry per id in list order; pageIndex starts null, then becomes false for a page
            // that failed to render and true for a rendered one.
            for (int i = 0; i < clipIds.size(); i++) {
                PageInfo pi = new PageInfo();
                pi.pageIndex = null;
                pi.pageId = clipIds.get(i);
                pages.add(i, pi);
            }
        }

        // 逐页传送
        for (int i = 0; i < pages.size(); ) {
            PageInfo pi = pages.get(i);

            PageData pd = renderPage(pi.pageId);

            // 无页面
            if (pd == null) {
                synchronized (lock) {
                    pi.pageIndex = false;
                    pi.checked = true;
                }
            } else {
                synchronized (lock) {
                    pi.pageTitle = null;
                    pi.pageIndex = true;
                    pi.checked = false;
                    pi.password = null;
                    pi.locked = false;
                    pi.pageNum++;
                }

                try {
                    // The page's position in the list is sent as its pageIndex, and the returned
                    // data becomes its title.
                    String pageTitle = uploadPage(shareId, i, pd);
                    synchronized (lock) {
                        pi.pageTitle = pageTitle;
                        pi.checked = true;
                    }
                } catch (Exception ex) {
                    // On upload failure the exception message is stored in password and the page
                    // is flagged locked.
                    synchronized (lock) {
                        pi.checked = false;
                        pi.password = ex.getMessage();
                        pi.locked = true;
                    }
                }
            }

            // 每处理完一页都通知，显示加载状态
            synchronized (lock) {
                // Called before the generation check; notifyListener itself drops the report when
                // the run is outdated.
                notifyListener(false, generation);

                if (generation != this.generation) {
                    return generation;
                }

                i++;
            }
        }

        return generation;
    }

    private void startSyncThread() {
        // 开启同步
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls runSync first, then notifyListener with true, reporting the end only for
                // the current generation.
                int syncGeneration = runSync();
                notifyListener(true, syncGeneration);
            }
        });

        thread.start();
    }

    /**
     * Returns null on any exception, which uploadPages records as a page that failed to render.
     */
    private PageData renderPage(String clipId) {
        PageData pd;
        try {
            ClipGroup cg = Global.getActiveClipManager().getClipGroup();
            Clip clip = cg.getClipById(clipId);

            // The bitmap is half the clip group size: a 1920 x 1080 group gives a 960 x 540 image.
            float width = cg.getMetaData().getWidth() / 2.0F;
            float hight = cg.getMetaData().getHeight() / 2.0F;

            Bitmap bmp = Bitmap.createBitmap((int) width, (int) hight, Bitmap.Config.ARGB_8888);
            // 绘制背景
            Bitmap backgroundBitmap = BoardBackgroundCreator.createBoardBackgroundBitmap(context, Screen.screenWidth, Screen.screenHeight, clip.getBackgroundType());
            BoardBackgroundCreator.drawBitmapScaled(bmp, backgroundBitmap);
            clip.getBitmapV2(bmp, Screen.screenWidth, Screen.screenHeight, (int) width, (int) hight);

            // 位图转字节
            byte[] bytes = toPngBytes(bmp);

            // 构建页数据
            pd = new PageData();
            pd.clipId = clipId;
            pd.data = bytes;
            pd.fileExt = "png";
        } catch (Exception ex) {
            return null;
        }

        try {
            // Only a hint to free the large bitmaps just created; any exception from it is
            // ignored.
            System.gc();
        } catch (Exception ex) {
        }

        return pd;
    }

    private void notifyListener(boolean isFinished, int syncGeneration) {
        synchronized (lock) {
            // Reports only to a registered listener and only for the current generation, so a
            // superseded run stays silent.
            if (listener != null && syncGeneration == generation) {
                List<PageInfo> pl = new ArrayList<PageInfo>();
                Gson gson = new Gson();

                for (int i = 0; i < pages.size(); i++) {
                    try {
                        // 通过序列化复制页信息
                        pl.add(i, gson.fromJson(gson.toJson(pages.get(i)), PageInfo.class));
                    } catch (Exception ex) {
                    }
                }
                if (isFinished) {
                    // The listener runs on the calling worker thread while lock is held.
                    listener.onFinished(this, pl, errorMessage);
                } else {
                    listener.onProgress(this, pl, errorMessage);
                }
            }
        }
    }

    private String requestShareId(String userId, String deviceId) throws IOException {
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("userId", userId);
        post.put("deviceId", deviceId);
        // Asks the service's Apply method for a new share id, taken from the result's data.
        HttpJsonAccessor.ExecResult result = accessor.sendGet("VWeb.Biz.Svc.ShareVDocSvc", "Apply", post);
        return (String) result.data;
    }

    /**
     * Returns 1 when the password already matches or the server accepted it, -2 with no share id
     * yet, -1 when the server refused, -3 on any exception.
     */
    private int changePassword(String password) {
        String shareId = null;

        synchronized (lock) {
            if (TextUtils.equals(password, this.password)) {
                return 1;
            }

            shareId = this.shareId;
            if (shareId == null) {
                return -2;
            }
        }

        try {
            HashMap<String, String> post = new HashMap<String, String>();
            synchronized (lock) {
                post.put("XId", shareId);
                // The password last accepted is sent as the old one, read under lock so it matches
                // the shareId snapshot.
                post.put("oldPwd", this.password);
                post.put("newPwd", password);
            }

            HttpJsonAccessor.ExecResult result = accessor.sendGet("VWeb.Biz.Svc.ShareVDocSvc", "SetPwd", post);
            if (result.succeed) {
                synchronized (lock) {
                    this.password = password;
                }
                return 1;
            } else {
                return -1;
            }

        } catch (Exception ex) {
            return -3;
        }
    }

    private String uploadPage(String shareId, int pageIndex, PageData pd) throws IOException {
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("XId", shareId);
        post.put("pageIndex", String.valueOf(pageIndex));
        post.put("fileExt", pd.fileExt);
        HttpJsonAccessor.ExecResult result = accessor.sendPost("VWeb.Biz.Svc.ShareVDocSvc", "Upload", post, pd.data);
        return (String) result.data;
    }

    /**
     * 重置会话，清空页列表和用户信息
     */
    public void reset() {
        // Bumping generation makes any running sync stop after its current page and suppresses its
        // reports; shareId and password are kept.
        synchronized (lock) {
            clipIds = new ArrayList<String>();
            generation++;
            this.userId = null;
            this.deviceId = null;
        }
    }

    public String getViewUrl() {
        synchronized (lock) {
            if (shareId != null) {
                // Only available once a share id has been obtained, otherwise null.
                return VIEW_URL_BASE + shareId;
            }
        }

        return null;
    }

    public void setListener(QRCodeSyncListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    public void changePasswordAsync(final String password) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String shareId = null;
                synchronized (lock) {
                    shareId = QRSyncWorker.this.shareId;
                }

                int result = changePassword(password);

                // 由于存在异步改密码请求的情况写下同步锁
                synchronized (lock) {
                    // Compared by reference: if start replaced the share id during the request,
                    // the result is not reported.
                    if (shareId == QRSyncWorker.this.shareId) {
                        listener.onPasswordChanged(QRSyncWorker.this, result, password);
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * @param clipIds          要同步的页ID列表
     * @param isWithNewShareId 是否重新申请共享ID
     * @param userId           用户ID
     * @param deviceId         设备ID
     */
    public void start(List<String> clipIds, boolean isWithNewShareId, String userId, String deviceId) {
        // Keeps the caller's list as passed; the worker thread reads it later under lock.
        synchronized (lock) {
            // 复制页信息
            this.clipIds = clipIds;
            generation++;
            // A new share id also clears the stored password, since it belonged to the old share.
            if (isWithNewShareId) {

                shareId = null;
                password = null;
            }

            this.userId = userId;
            this.deviceId = deviceId;

            // 开始同步
            if (syncing == 0) {
                syncing = 1;
                startSyncThread();
            }
        }
    }

    /**
     * Rendered page content that renderPage produces and uploadPage sends.
     */
    private class PageData {
        public String clipId;

        // 字节数组
        public byte[] data;

        // 文件扩展名
        public String fileExt;
    }
}
