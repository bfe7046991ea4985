/*
 * Checks a server for a newer build, downloads its APK with HTTP range requests so a broken
 * download can resume, verifies the file by MD5 and hands it to the system installer. checkUpdate
 * deletes stale APKs, fetches the version reply and passes it to handleVersion. handleVersion
 * records a DownInfo row per sysId and then either starts DownloadService or shows an update
 * dialog. Choosing update calls startDownload: its stream is written off the main thread by
 * writeResponseBodyToDisk, which sets the row's state, and the main-thread subscriber then
 * installs or offers a retry. The fields resumeOffset, initialOffset and totalLength are set by
 * startDownload, then read by the writer and by the EventBus progress handler.
 */
package com.brivanex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.drarerex.ralsalio_phone.db.DbDownUtil;
import com.drarerex.ralsalio_phone.db.DownInfo;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.brivanex.update.bean.CurrentVersion;
import com.brivanex.update.bean.GetVersionParameters;
import com.brivanex.update.dialog.DownloadProgressDialog;
import com.brivanex.update.dialog.ForceUpdateDialog;
import com.brivanex.update.dialog.OnUpdateDialogClickListener;
import com.brivanex.update.dialog.UpdateDialog;
import com.brivanex.update.net.Network;
import com.brivanex.update.net.ProgressEvent;
import com.brivanex.update.net.UpdateApi;
import com.brivanex.update.service.DownloadService;
import com.brivanex.update.util.ApkTool;
import com.brivanex.update.util.SignUtils;
import com.brivanex.update.util.UpdateUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateManager {

    /**
     * Created on first getInstance call and reused afterwards, so the dialog and offset fields
     * below are shared by every caller.
     */
    private static UpdateManager instance = null;
    /**
     * checkUpdate tests each of these four dialogs with isShowing and skips the check while any
     * one is on screen.
     */
    private ForceUpdateDialog forceUpdateDialog;
    private UpdateDialog updateDialog;
    private DownloadProgressDialog progressDialog;
    private AlertDialog failDialog;
    /**
     * Holds the download subscription. The progress dialog's cancel button clears it, which
     * disposes the download. cancelDownloads disposes it and swaps in a new one, because a
     * disposed CompositeDisposable would dispose anything added later.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Disposable downloadDisposable;
    /**
     * Set to the external cache directory at the start of checkUpdate, before deleteOldApks lists
     * files in it.
     */
    private String apkDirectory = null;
    /**
     * Byte position where the next transfer begins. It is sent as the start of the Range header,
     * then used as the seek position and the starting count in writeResponseBodyToDisk.
     */
    private long resumeOffset;
    /**
     * Bytes already on disk when the current download began. The progress handler adds it to each
     * event's bytesRead so the bar reflects the whole file rather than only this transfer.
     */
    private long initialOffset = 0;
    /**
     * Full package size taken from the DownInfo row when resuming; 0 on a fresh download, in which
     * case the progress handler falls back to the event's content length.
     */
    private long totalLength = 0;

    private UpdateManager() {

    }

    /**
     * 获取单例
     */
    public static UpdateManager getInstance() {
        // The second null test inside the lock stops a thread that waited on the lock from
        // creating another instance after the first one finished.
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    /**
     * Starts an asynchronous version check. The request runs on the IO scheduler and its reply
     * arrives on the main thread. Only replies whose status flag is true reach handleVersion, and
     * errors are only printed.
     */
    public void checkUpdate(final Context context, GetVersionParameters requestParameters) {
        // APKs are saved in the external cache dir (see writeResponseBodyToDisk)
        apkDirectory = context.getExternalCacheDir().getAbsolutePath();
        // Cleanup runs before the dialog checks, so stale APKs are removed even when this call
        // then returns early.
        deleteOldApks(context);
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
            return;
        }
        if (failDialog != null && failDialog.isShowing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        UpdateApi updateApi = Network.getRetrofit().create(UpdateApi.class);
        // The platform name and the caller's user name are the query inputs; handleVersion later
        // rejects replies for any other platform.
        updateApi.getCurrentVersion(Constants.PLATFORM_EN, requestParameters.getUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CurrentVersion>() {


                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // 没用上
                    }

                    @Override
                    public void onNext(@NonNull CurrentVersion currentVersion) {
                        String message = "currentVersion : " + currentVersion.toString();
                        if (currentVersion.isStatus()) {
                            handleVersion(currentVersion, context);
                        }
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // 不用上
                    }
                });
    }

    private String getString(Context context, @StringRes int id) {
        return context.getResources().getString(id);
    }

    /**
     * Deletes APKs in apkDirectory that belong to this app's package and carry a versionCode at or
     * below the installed one. For example, with 12 installed, files with codes 11 or 12 are
     * removed and one with 13 is kept. Files whose package info cannot be read, and APKs of other
     * packages, are left alone.
     */
    private void deleteOldApks(Context context) {
        int currentVersionCode = UpdateUtil.getVersionCode(context);
        File[] apkList = ApkTool.listApkFiles(new File(apkDirectory));
        if (apkList != null) {
            for (File apk : apkList) {
                PackageInfo packageInfo = ApkTool.getApkPackageInfo(context, apk.getAbsolutePath());
                if (packageInfo == null) {
                    continue;
                }
                if (!context.getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                    continue;
                }
                if (packageInfo.versionCode > currentVersionCode) {
                    continue;
                }
                apk.delete();
            }
        }
    }

    /**
     * Filters the reply, then makes sure a DownInfo row exists for its sysId before routing to
     * silent download or to a dialog. It returns early when there is no result, the row has state
     * 4, the platform differs, or the offered code is not newer.
     */
    private void handleVersion(@NonNull CurrentVersion currentVersion, final Context context) {
        final CurrentVersion.VersionInfo versionInfo = currentVersion.getResult();
        if (versionInfo == null) {
            return;
        }
        final DownInfo downInfo = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
        // State 4 is written by the dialogs' onCancel, so a version the user cancelled is not
        // offered again under the same sysId.
        if (downInfo != null && downInfo.getState() == 4) {
            return;
        }
        if (!versionInfo.getPlatform().equals(Constants.PLATFORM_EN)) {
            return;
        }
        // A non-numeric code leaves versionCode at 0, so such a reply continues only if the
        // installed code is below 0.
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(versionInfo.getVersionCode());
        } catch (NumberFormatException ignore) {
            // Do nothing
        }
        // Example: a server code of "15" against an installed 14 continues, while "14" or lower
        // returns here.
        if (versionCode <= UpdateUtil.getVersionCode(context)) {

            return;
        }
        // The row is created once per sysId with state 0, readLength 0, and the save path, MD5,
        // size and URL from the reply. With display name 2.1 the file is ralsalio_phone_v2.1.apk
        // in the external cache, the same name startDownload and writeResponseBodyToDisk use.
        DownInfo downInfoTem = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
        if (downInfoTem == null) {
            DownInfo newDownInfo = new DownInfo();
            newDownInfo.setSysId(versionInfo.getSysId());
            newDownInfo.setCountLength(versionInfo.getPackageSize());
            newDownInfo.setMd5(versionInfo.getFileMd5());
            newDownInfo.setReadLength(0);
            newDownInfo.setSavePath(context.getExternalCacheDir() + File.separator + "ralsalio_phone_v" + versionInfo.getVersionDisplayName() + ".apk");
            newDownInfo.setState(0);
            newDownInfo.setUrl(versionInfo.getDownloadPath());
            DbDownUtil.getInstance(context).insertDownInfo(newDownInfo);
        }
        // downInfo is the row read before the insert above, so for a version seen for the first
        // time it is null, and onUpdate then goes straight to startDownload.
        if (versionInfo.isSilentUpdate()) {
            startDownloadService(currentVersion, context, versionInfo, downInfo);
        } else {
            showUpdateDialog(currentVersion, context, versionInfo, downInfo);
        }
    }

    /**
     * Re-reads the row and, when it exists, either shows the update dialog or starts
     * DownloadService with the sysId. If a finished file (state 3) is still usable and its MD5
     * matches, the dialog is shown instead of downloading again. A bad MD5 resets the row to state
     * 5, and a missing or unusable file resets it to state 2; both set readLength to 0 before the
     * service starts.
     */
    private void startDownloadService(@NonNull CurrentVersion currentVersion, Context context, CurrentVersion.VersionInfo versionInfo, DownInfo downInfo) {
        DownInfo downInfo2 = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
        if (downInfo2 != null) {
            if (downInfo2.getState() == 3) {
                if (!TextUtils.isEmpty(downInfo2.getSavePath()) && new File(downInfo2.getSavePath()).exists() && new File(downInfo2.getSavePath()).canRead() && new File(downInfo2.getSavePath()).canWrite()) {

                    if (SignUtils.verifyMd5(new File(downInfo2.getSavePath()), versionInfo.getFileMd5())) {
                        showUpdateDialog(currentVersion, context, versionInfo, downInfo);
                        return;
                    } else {
                        downInfo2.setState(5);
                        downInfo2.setReadLength(0);
                        DbDownUtil.getInstance(context).updateDownInfo(downInfo2);
                    }
                } else {
                    downInfo2.setState(2);
                    downInfo2.setReadLength(0);
                    DbDownUtil.getInstance(context).updateDownInfo(downInfo2);
                }
            }

            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("task_sys_id", downInfo2.getSysId());
            context.startService(intent);
        }
    }

    /**
     * Shows the forced or the normal dialog, depending on the reply; both carry the same three
     * listener actions. If a dialog of the chosen kind is already showing, no second one is
     * created.
     */
    private void showUpdateDialog(@NonNull CurrentVersion currentVersion, final Context context, final CurrentVersion.VersionInfo versionInfo, final DownInfo downInfo) {
        if (versionInfo.isForceUpdate()) {
            if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {

                return;
            }


            forceUpdateDialog = new ForceUpdateDialog(context, versionInfo);
            forceUpdateDialog.setUpdateDialogClickListener(new OnUpdateDialogClickListener() {
                @Override
                public void onUpdate() {
                    // A row in state 3 means a completed, MD5-checked file. It is installed only
                    // if the path is set, the file is readable and writable, and its MD5 still
                    // matches. Otherwise the row is reset, to state 2 for a missing path or file
                    // and to state 5 for a bad MD5, with readLength 0. Since neither state is 1,
                    // startDownload then fetches from byte 0.
                    if (downInfo != null && downInfo.getState() == 3) {
                        if (TextUtils.isEmpty(downInfo.getSavePath())) {
                            downInfo.setState(2);
                            downInfo.setReadLength(0);
                            DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                            startDownload(context, versionInfo);
                        } else {
                            File file = new File(downInfo.getSavePath());
                            if (!file.exists() || !file.canRead() || !file.canWrite()) {
                                downInfo.setState(2);
                                downInfo.setReadLength(0);
                                DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                                startDownload(context, versionInfo);
                            } else {
                                if (!SignUtils.verifyMd5(file, versionInfo.getFileMd5())) {
                                    downInfo.setState(5);
                                    downInfo.setReadLength(0);
                                    DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                                    startDownload(context, versionInfo);
                                } else {
                                    installApk(context, new File(downInfo.getSavePath()), versionInfo.isForceUpdate());
                                }
                            }
                        }
                    } else {
                        startDownload(context, versionInfo);
                    }
                }

                @Override
                public void onNext() {
                    // Stores the current time under CHECK_UPDATE_DURATION_KEY when the user picks
                    // "next".
                    SpUtil.putLong3(context, Constants.CHECK_UPDATE_DURATION_KEY, System.currentTimeMillis());
                }

                @Override
                public void onCancel() {
                    // Marks the row with state 4, which makes handleVersion skip this sysId on
                    // later checks.
                    DownInfo downInfo1 = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
                    if (downInfo1 != null) {
                        downInfo1.setState(4);
                        DbDownUtil.getInstance(context).updateDownInfo(downInfo1);
                    }
                }
            });
            forceUpdateDialog.show();
        } else {

            if (updateDialog != null && updateDialog.isShowing()) {

                return;
            }

            updateDialog = new UpdateDialog(context, versionInfo);
            updateDialog.setUpdateDialogClickListener(new OnUpdateDialogClickListener() {
                @Override
                public void onUpdate() {
                    // Same decisions as in the forced dialog's onUpdate: reuse a verified file in
                    // state 3, otherwise reset the row and download from the start.
                    if (downInfo != null && downInfo.getState() == 3) {
                        if (TextUtils.isEmpty(downInfo.getSavePath())) {
                            downInfo.setState(2);
                            downInfo.setReadLength(0);
                            DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                            startDownload(context, versionInfo);
                        } else {
                            File file = new File(downInfo.getSavePath());
                            if (!file.exists() || !file.canRead() || !file.canWrite()) {
                                downInfo.setState(2);
                                downInfo.setReadLength(0);
                                DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                                startDownload(context, versionInfo);
                            } else {
                                if (!SignUtils.verifyMd5(file, versionInfo.getFileMd5())) {
                                    downInfo.setState(5);
                                    downInfo.setReadLength(0);
                                    DbDownUtil.getInstance(context).updateDownInfo(downInfo);
                                    startDownload(context, versionInfo);
                                } else {
                                    installApk(context, new File(downInfo.getSavePath()), versionInfo.isForceUpdate());
                                }
                            }
                        }
                    } else {
                        startDownload(context, versionInfo);
                    }
                }

                @Override
                public void onNext() {
                    SpUtil.putLong3(context, Constants.CHECK_UPDATE_DURATION_KEY, System.currentTimeMillis());
                }

                @Override
                public void onCancel() {
                    DownInfo downInfo1 = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
                    if (downInfo1 != null) {
                        downInfo1.setState(4);
                        DbDownUtil.getInstance(context).updateDownInfo(downInfo1);
                    }
                }
            });
            updateDialog.show();
        }
    }


    public Uri getApkUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".updatefileprovider", file);
        }
    }

    /**
     * Resumes only when the row is in state 1, which the writer sets after a generic error, and
     * the saved file is usable. Example: readLength 2000000 of countLength 10000000 sends
     * "bytes=2000000-" and opens the dialog at 20%. In every other case all three offsets are 0
     * and the file is fetched whole.
     */
    private void startDownload(final Context context, final CurrentVersion.VersionInfo versionInfo) {
        DownInfo downInfo = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
        resumeOffset = 0;
        initialOffset = 0;
        totalLength = 0;
        if (downInfo != null && !TextUtils.isEmpty(downInfo.getSavePath())) {
            File f = new File(downInfo.getSavePath());
            if (f.exists() && f.canRead() && f.canWrite() && (downInfo.getState() == 1)) {
                resumeOffset = downInfo.getReadLength();
                initialOffset = downInfo.getReadLength();
                totalLength = downInfo.getCountLength();
            }
        }
        // getProgressDialog builds a new dialog only for an Activity context. Silent updates and
        // non-Activity contexts get no dialog and no EventBus registration.
        if (getProgressDialog(context, versionInfo.isForceUpdate()) != null && !versionInfo.isSilentUpdate()) {

            progressDialog.setOnDownloadCancelClickListener(new DownloadProgressDialog.OnDownloadCancelClickListener() {
                @Override
                public void onCancelClick() {
                    // Clearing the composite disposes the download subscription, which stops the
                    // transfer; the composite itself stays usable for a retry.
                    if (disposables != null && !disposables.isDisposed()) {
                        disposables.clear();
                    }
                }
            });
            // Only a resumed download knows its total up front, so only then is the bar pre-filled
            // with the bytes already saved.
            if (totalLength != 0) {
                progressDialog.updateProgress(initialOffset, totalLength);
            }
            progressDialog.show();
            // The forced dialog is dismissed while the progress dialog shows; the fail dialog's
            // "next time" button also dismisses it.
            if (forceUpdateDialog != null) {
                forceUpdateDialog.dismiss();
            }
            // Registration lets ProgressEvents reach handleProgressUpdateEvent; the success
            // subscriber unregisters.
            registerEventBus();

        }

        UpdateApi updateApi = Network.getRetrofit().create(UpdateApi.class);
        // The open-ended Range starts at resumeOffset. Because of subscribeOn(io), the flatMap
        // writes the file on an IO thread, and only the resulting path is delivered on the main
        // thread.
        downloadDisposable = updateApi.downloadByRange("bytes=" + resumeOffset + "-", versionInfo.getDownloadPath()).subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@io.reactivex.annotations.NonNull ResponseBody responseBody) throws Exception {

                        return Observable.just(writeResponseBodyToDisk(context, versionInfo, responseBody, "ralsalio_phone_v" + versionInfo.getVersionDisplayName() + ".apk"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String savePath) throws Exception {
                                // The row is read again because writeResponseBodyToDisk records
                                // the outcome in its state. Then 3 installs the file, 1 offers a
                                // retry, 5 shows the MD5 error text, a missing row shows the
                                // generic failure, and any other state shows nothing.
                                unregisterEventBus();
                                progressDialog.dismiss();
                                DownInfo downInfoResult = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
                                if (downInfoResult != null) {
                                    int state = downInfoResult.getState();
                                    if (state == 3) {
                                        installApk(context, new File(savePath), versionInfo.isForceUpdate());
                                    } else if (state == 1) {
                                        showFailDialog(context, versionInfo, false);
                                    } else if (state == 5) {
                                        showFailDialog(context, versionInfo, true);
                                    }
                                } else {
                                    showFailDialog(context, versionInfo, false);

                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors rethrown by the writer, such as a file that cannot be
                                // opened, and request failures land here and always get the
                                // generic fail dialog.
                                progressDialog.dismiss();
                                showFailDialog(context, versionInfo, false);

                                throwable.printStackTrace();
                            }
                        });
        disposables.add(downloadDisposable);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose. Confirm
     * calls startDownload again, which resumes from readLength when the writer left state 1; the
     * MD5-error case has state 5 and restarts from 0.
     */
    private void showFailDialog(final Context context, final CurrentVersion.VersionInfo versionInfo, boolean isError) {

        failDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(com.obsavel.update.R.string.update_fail_title)
                .setMessage(isError ? com.obsavel.update.R.string.update_md5_error : com.obsavel.update.R.string.update_fail_info)
                .setPositiveButton(com.obsavel.update.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(context, versionInfo);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(com.obsavel.update.R.string.next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (forceUpdateDialog != null) forceUpdateDialog.dismiss();
                    }
                })
                .create();
        failDialog.show();
    }

    /**
     * 如果后台在下载，请先调用这个方法以停止下载和清除资源
     */
    public void cancelDownloads() {
        // Disposing stops any running download. The fresh composite lets a later startDownload add
        // its subscription without it being disposed on arrival.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
            disposables = new CompositeDisposable();
        }

    }

    /**
     * Does nothing if the file is missing or is not a regular file. The read-grant flag lets the
     * installer open the content URI, and NEW_TASK allows the launch from a non-Activity context.
     * Forced updates with an Activity start it through startActivityForResult with request code
     * 303.
     */
    private void installApk(Context context, File apkFile, boolean isForceUpdate) {
        if (apkFile.exists() && apkFile.isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getApkUri(context, apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isForceUpdate && (context instanceof Activity)) {
                ((Activity) context).startActivityForResult(intent, 303);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * A new dialog is made on every call. For a non-Activity context it returns null and leaves
     * the progressDialog field as it was.
     */
    private DownloadProgressDialog getProgressDialog(Context context, boolean isForceUpdate) {
        if (context instanceof Activity) {
            progressDialog = new DownloadProgressDialog(context, isForceUpdate);
        } else {
            return null;
        }

        return progressDialog;
    }

    /**
     * 现在写入磁盘
     *
     * @param body     响应
     * @param fileName 文件名
     * @return 文件的绝对路径
     */
    private String writeResponseBodyToDisk(Context context, CurrentVersion.VersionInfo versionInfo, ResponseBody body, String fileName) throws Exception {

        // The same path handleVersion saved in the row, so resuming writes into the file that
        // readLength describes.
        String path = context.getExternalCacheDir() + File.separator + fileName;
        File file = new File(path);
        // The absolute path is also stored in preferences under UPDATE_PATCH_PATH_KEY.
        com.brivanex.update.util.SpUtil.putString4(context, Constants.UPDATE_PATCH_PATH_KEY, file.getAbsolutePath());
        byte[] buffer = new byte[4096];
        final long fileSize = body.contentLength();
        InputStream inputStream = body.byteStream();
        DownInfo downInfo = DbDownUtil.getInstance(context).queryDownInfo(versionInfo.getSysId());
        // Counting starts at resumeOffset, so the readLength saved later is an absolute file
        // position that a later resume can send as the Range start.
        long fileSizeDownloaded = resumeOffset;
        // A file left in state 5 failed MD5, so it is removed. resumeOffset is 0 in that case,
        // because startDownload only resumes from state 1, so the new file is written from the
        // start.
        if (downInfo != null && downInfo.getState() == 5 && file.exists()) {
            file.delete();
            file = new File(path);

        }
        RandomAccessFile raf = null;
        try {
            // Mode "rw" creates the file if needed. Seeking to the resume offset keeps the bytes
            // already saved in front of the new data.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(fileSizeDownloaded);
        } catch (Exception e) {
            inputStream.close();
            if (raf != null) {
                raf.close();
            }
            throw e;
        }

        try {

            // Copies in 4096-byte chunks until the stream reports end of data with -1; each write
            // uses only the bytes actually read.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                raf.write(buffer, 0, read);

                fileSizeDownloaded += read;

            }
            // After a complete read, the file's MD5 decides the state: 3 when it matches the
            // reply, 5 otherwise. The subscriber acts on that state.
            if (downInfo != null) {
                downInfo.setReadLength(fileSizeDownloaded);
                if (SignUtils.verifyMd5(file, versionInfo.getFileMd5())) {
                    downInfo.setState(3);
                } else {
                    downInfo.setState(5);
                }

                DbDownUtil.getInstance(context).updateDownInfo(downInfo);

            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (downInfo != null) {
                downInfo.setReadLength(fileSizeDownloaded);
                downInfo.setState(2);
                DbDownUtil.getInstance(context).updateDownInfo(downInfo);

            }
        } catch (Exception e) {
            if (downInfo != null) {
                downInfo.setReadLength(fileSizeDownloaded);
                downInfo.setState(1);
                DbDownUtil.getInstance(context).updateDownInfo(downInfo);

            }
        } finally {
            // Runs on every path after the file was opened, releasing the network stream and the
            // file handle.
            inputStream.close();
            raf.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The isRegistered test avoids a double registration; an EventBusException from register is
     * swallowed.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException ignore) {
                /* Do nothing */
            }
        }
    }

    /**
     * Unregistered only if registered, so a call after a silent download, which never registered,
     * has no effect.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (EventBusException ignore) {
                /* Do nothing */
            }
        }
    }

    /**
     * 处理进度更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProgressUpdateEvent(ProgressEvent event) {
        // Runs on the main thread. With a known total, progress is initialOffset plus bytesRead
        // over totalLength; for example, 2000000 plus 500000 of 10000000 shows 25%. On a fresh
        // download initialOffset is 0 and the event's content length is used as the total.
        if (progressDialog != null) {
            if (totalLength != 0) {
                progressDialog.updateProgress(initialOffset + event.getBytesRead(), totalLength);

            } else {

                progressDialog.updateProgress(initialOffset + event.getBytesRead(), event.getContentLength());
            }
        }
    }


}
