package com.brivanex.update.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarerex.ralsalio_phone.db.DbDownUtil;
import com.drarerex.ralsalio_phone.db.DownInfo;
import com.brivanex.update.net.Network;
import com.brivanex.update.net.UpdateApi;
import com.brivanex.update.util.SpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

public class DownloadService extends IntentService {
    private static final String threadName = "download_service";
    public static final String EXTRA_TASK_SYS_ID = "task_sys_id";
    private Disposable disposable;

    public DownloadService() {
        super(threadName);
    }

    private String writeResponseBodyToDisk(Context context,DownInfo downInfo,ResponseBody body,String path) throws Exception {
        File file = new File(path);
        SpUtil.putString4(context, "update_patch_path",file.getAbsolutePath());
        byte[] buffer = new byte[4096];
        long fileSize = body.contentLength();
        InputStream inputStream = body.byteStream();
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(file, "rw");
        } catch (Exception e) {
            inputStream.close();
            throw e;
        }
        String sysId = downInfo.getSysId();
        DownInfo info = DbDownUtil.getInstance(context).queryDownInfo(sysId);
        long filePosition = 0;
        if (info != null){
            filePosition = info.getReadLength();
        }
        raf.seek(filePosition);
        try {
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                raf.write(buffer, 0, read);
                filePosition+=read;
            }
            if (info != null){
                info.setReadLength(filePosition);
                info.setState(3);
                DbDownUtil.getInstance(context).updateDownInfo(info);
                String s = "静默安装包下载完成: "+info.toString();
                Intent intent = new Intent();
                intent.setAction("install_apk");
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String s = "writeResponseBodyToDisk: " + e.getMessage();
            if (info != null){
                info.setReadLength(filePosition);
                info.setState(2);
                DbDownUtil.getInstance(context).updateDownInfo(info);
                String s2 = "静默安装包下载失败: "+info.toString();
            }
        } finally {
            inputStream.close();
            raf.close();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)return;
        String sysId = intent.getStringExtra(EXTRA_TASK_SYS_ID);
        if (TextUtils.isEmpty(sysId))return;
        DownInfo downInfo = DbDownUtil.getInstance(this).queryDownInfo(sysId);
        if (downInfo == null) return;
        if (disposable != null && !disposable.isDisposed())return;
        long mRange = downInfo.getReadLength();
        String s = "onHandleIntent: mRange = " + mRange;
        if (mRange == downInfo.getCountLength())return;

        // saved progress is past the total length: drop the file and start over
        if (mRange > downInfo.getCountLength()){
            File file = new File(downInfo.getSavePath());
            if (file.exists()){
                file.delete();
            }
            downInfo.setReadLength(0L);
            downInfo.setState(0);
            DbDownUtil.getInstance(getApplicationContext()).updateDownInfo(downInfo);
            mRange = 0L;
        }

        disposable = Network.createRetrofit().create(UpdateApi.class)
                .downloadByRange( "bytes=" + mRange + "-", downInfo.getUrl())
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@io.reactivex.annotations.NonNull ResponseBody response) throws Exception {
                        return Observable.just(writeResponseBodyToDisk(DownloadService.this,downInfo,response,downInfo.getSavePath()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String path) throws Exception {
                                   SpUtil.putLong4(getApplicationContext(),"check_update_duration_key",-1L);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
    }
}
