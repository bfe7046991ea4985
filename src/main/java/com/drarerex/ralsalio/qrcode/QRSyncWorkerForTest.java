/*
 * Manual harnesses for the share service. runSyncTest drives a QRSyncWorker over every clip of the
 * active group, with a listener that only computes counts and a completion rate. runUploadTest
 * bypasses the worker and calls the service's Apply and Upload methods directly on a new thread.
 */
package com.drarerex.ralsalio.qrcode;

import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.utility.Global;
import com.lorrito.datalayer.httppipe.HttpJsonAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRSyncWorkerForTest
{
    public static void runSyncTest()
    {
        // Built without a context; renderPage passes this null context on to the background
        // creator.
        QRSyncWorker worker = new QRSyncWorker(null);
        worker.setListener(new QRCodeSyncListener()
        {
            @Override
            public void onProgress(QRSyncWorker worker, List<PageInfo> pages, String errorMessage)
            {
                int t1 = PageInfo.countSelectedPages(pages, true);
                int t2 = PageInfo.countSelectedPages(pages, false);

                if(pages.size()>0)
                {
                    // Completion percentage, guarded against an empty list: 3 of 4 pages gives 3 *
                    // 100 / 4 = 75.
                    int t3 = t1*100/pages.size();// 完成率

                }
            }

            @Override
            public void onFinished(QRSyncWorker worker, List<PageInfo> pages, String errorMessage)
            {
                int t1 = PageInfo.countSelectedPages(pages, true);
                int t2 = PageInfo.countSelectedPages(pages, false);

            }

            @Override
            public void onPasswordChanged(QRSyncWorker worker, int result, String password)
            {

            }
        });

        List<String> clips = new ArrayList<String>();
        ClipGroup cg = Global.getActiveClipManager().getClipGroup();
        // Collects every clip id of the active group in index order, which the worker uses as
        // upload order.
        for(int i=0;i<cg.getClipCount();i++)
        {
            clips.add(cg.getClipAtIndex(i).getId());
        }

        // true clears any held share id so the run requests a new one first.
        worker.start(clips, true, "myUser", "myDevice");
    }

    public static void runUploadTest()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpJsonAccessor accessor = new HttpJsonAccessor("http://192.168.43.73:872/RequestEntry.ashx");
                HttpJsonAccessor.ExecResult result = null;

                // 申请共享对象id
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("userId", "admin");
                post.put("deviceId", "my-android-phone");

                try {
                    result = accessor.sendGet("VWeb.Biz.Svc.ShareVDocSvc", "Apply", post);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Upload needs the share id that Apply returns, so a failed Apply ends the
                    // test.
                    return;
                }

                // 上传页到通道
                post = new HashMap<String, String>();
                post.put("XId", (String)result.data);
                post.put("pageIndex", "0");
                post.put("fileExt", "png");

                try {
                    // Sends a fixed four-byte body as page 0 under the new share id.
                    result = accessor.sendPost("VWeb.Biz.Svc.ShareVDocSvc", "Upload", post, new byte[] {100, 101, 102, 103});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        thread.start();
    }
}
