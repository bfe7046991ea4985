/*
 * Runs as an Android service that listens on the default EventBus for SaveTempFileSuccessEvent
 * and, for each event, sends a preCreate request for the saved file to the cloud API. Registration
 * happens in onCreate and is undone in onDestroy, so events arrive only while the service exists.
 * Each event is handled on an EventBus background thread. The handler hashes the saved file in
 * slices of CloudGlobal.uploadSliceSize, then sends the remote path, size and hash list through
 * preCreate on the io scheduler, logging any failure.
 */
package com.ralsalio.filebroswer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.bean.PreCreateResponse;
import com.ralsalio.filebroswer.bean.event.SaveTempFileSuccessEvent;
import com.ralsalio.filebroswer.net.NetworkManager;
import com.ralsalio.filebroswer.utils.FileUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云盘上传服务
 */
public class CloudUploadService extends Service {

    private static final String TAG = CloudUploadService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC delivery keeps the file read and hashing off both the posting thread and the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSaveTemFileSuccessEvent(SaveTempFileSuccessEvent event) {
        String path = event.getPath();
        String cloudPath = event.getCloudPath();
        String fileName = event.getFileName();

        // The size and the block hashes below are computed from the file at the event's path.
        File file = new File(path);
        // Produces a JSON array of 32-digit hex MD5s, one per slice, or an empty string when the
        // file does not exist.
        String md5ListJson = FileUtil.computeBlockMd5s(file, CloudGlobal.uploadSliceSize);
        String tips2 = "onSaveTemFileSuccessEvent: path：" + path + ", cloudPath: " + cloudPath + ", " +
                "fileName:" + fileName + ",md5:" + md5ListJson;
        Map<String, String> params = new HashMap<>();
        params.put("token", "YOUR_BAIDU_ACCESS_TOKEN");
        // The remote path is the event's cloud directory plus the file name, joined with the
        // platform separator.
        params.put("path", cloudPath + File.separator + fileName);
        params.put("size", file.length() + "");
        params.put("block_list", md5ListJson);
        params.put("autoinit", "1");
        params.put("rtype", "1");
        params.put("isDir", "0");

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            String s = "onSaveTemFileSuccessEvent: key:" + stringStringEntry
                    .getKey() + ",value:" + stringStringEntry.getValue();
        }

        // The call passes the map's values again as typed arguments: the size as a long and the
        // three flags 1, 1 and 0, in the same order as autoinit, rtype and isDir above.
        NetworkManager.getInstance().getBaiduApi().preCreate("YOUR_BAIDU_ACCESS_TOKEN",
                cloudPath + File.separator + fileName, file.length(), md5ListJson, 1, 1, 0).subscribeOn(Schedulers
                .io()).subscribe(new Consumer<PreCreateResponse>() {
            @Override
            public void accept(PreCreateResponse preCreateResponse) throws Exception {
                String tips = "accept: " + preCreateResponse.toString();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "preCreate failed", throwable);
            }
        });
    }
}
