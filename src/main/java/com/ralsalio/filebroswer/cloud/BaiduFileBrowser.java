/*
 * Connects a cloud drive's file listing to the shared YunPanFileBrowser machinery. Listing,
 * search, download and upload requests are built here with the token from YunToken and handed to a
 * BaiduYunPanPresenter, which reports back through the View methods such as showFileList,
 * showEmpty, showError, showFileInfo and hideLoading. Each method that builds a request reads the
 * token first and, if it is missing or expired, shows the login screen and sends nothing. Uploads
 * arrive as SaveTempFileSuccessEvent on the main thread, which requires registerEventBus to have
 * run. BaiduFileDataAdapter turns the returned entries into FileData rows.
 */
package com.ralsalio.filebroswer.cloud;

import android.text.TextUtils;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.base.OpenFileExecuter;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.base.YunPanRequestCallback;
import com.ralsalio.filebroswer.bean.BaiduFileData;
import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.YunToken;
import com.ralsalio.filebroswer.bean.event.SaveTempFileSuccessEvent;
import com.ralsalio.filebroswer.err.FileBrowserErrorThrowable;
import com.ralsalio.filebroswer.params.BaiduYunPanRequestParams;
import com.ralsalio.filebroswer.presenter.BaiduYunPanPresenter;
import com.ralsalio.filebroswer.presenter.contract.BaiduYunPanContract;
import com.ralsalio.filebroswer.utils.FileCategoryUtil;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.vpanel.filebrowser.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：百度云盘的浏览器实现
 */

public class BaiduFileBrowser extends YunPanFileBrowser<BaiduYunPanRequestParams, BaiduFileData.ListBean> implements BaiduYunPanContract.View {

    private static final String TAG = "BaiduFileBrowser";

    private BaiduYunPanContract.Presenter presenter;

    public BaiduFileBrowser(BaseAdapter<BaiduFileData.ListBean> baiduAdapter) {
        super(baiduAdapter);
        // The presenter is attached to this object so its results come back through the View
        // methods below.
        presenter = new BaiduYunPanPresenter();
        presenter.attachView(this);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_baidu;
    }


    @Override
    public String getRootPathReplacement() {
        return CloudGlobal.appContext.getString(R.string.baidu_cloud_title);
    }

    @Override
    public void enterDirectory(String fileTitle, String path) {
        // The path is recorded before the token check, so a later login can reload the
        // same directory.
        autoLoad = true;
        currentPath = path;
        // Also stored globally, so code reading CloudGlobal.currentPath sees the directory now
        // being opened.
        CloudGlobal.currentPath = path;
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
            return;
        }
        String dir;
        // An empty path means the root directory "/".
        if (TextUtils.isEmpty(path)) {
            dir = "/";
        } else {
            dir = path;
        }
        BaiduYunPanRequestParams baiduYunPanRequestParams = new BaiduYunPanRequestParams();

        baiduYunPanRequestParams.setToken(token);
        baiduYunPanRequestParams.setDir(dir);

        // A null callback is passed here, unlike fetchFiles, which forwards its caller's callback.
        presenter.loadFiles(baiduYunPanRequestParams, null);
    }

    @Override
    protected void handleFileAction(int fileCategory, long fsId, String fileTitle, String path) {
        // The download is keyed on fsId, with fileTitle sent as the file name; the token check
        // comes first.
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
            return;
        }
        BaiduYunPanRequestParams baiduYunPanRequestParams = new BaiduYunPanRequestParams();

        baiduYunPanRequestParams.setToken(token);
        baiduYunPanRequestParams.setFileName(fileTitle);
        baiduYunPanRequestParams.setFsid(fsId);
        presenter.downloadFile(baiduYunPanRequestParams);
    }

    @Override
    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void searchFiles(String query) {
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
            return;
        }
        // The list is marked refreshed before the search request goes out.
        notifyRefreshed();
        // Searches for the query text below the current path.
        presenter.searchFiles(token, getCurrentPath(), query);
    }

    @Override
    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void showFileList(List<BaiduFileData.ListBean> fileList) {
        showFiles(fileList);
    }

    @Override
    public void showEmpty(boolean isSearch) {
        super.notifyEmpty(isSearch);
    }

    @Override
    public void showError(Throwable e) {
        // The toast is scheduled on the Android main thread through RxJava, so showError may be
        // called from any thread; a FileBrowserErrorThrowable supplies its own localized text, any
        // other error shows getMessage().
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (e instanceof FileBrowserErrorThrowable) {
                            String msg = ((FileBrowserErrorThrowable) e).getFileBrowserErrorMsg(CloudGlobal.appContext);
                            ToastUtil.showToast(CloudGlobal.appContext, msg);
                        } else {
                            String msg = e.getMessage();
                            ToastUtil.showToast(CloudGlobal.appContext, msg);
                        }
                    }
                });
        // These run right away on the calling thread, not after the toast.
        notifyLoadFinished();
        LoadingUtil.dismissLoading();
    }

    @Override
    public void openFile(String filePath) {
        OpenFileExecuter.openFile(filePath);
    }

    /**
     * OAuth 2.0 authorization-code request; %1$s is replaced by the host, which is followed
     * directly by pages/account/baidu_return.html to form redirect_uri.
     */
    private final static String REQUEST_CODE_URL_FORMAT = "https://openapi.baidu.com/oauth/2.0/authorize?" +
            "response_type=code&client_id=YOUR_BAIDU_CLIENT_ID&redirect_uri=%1$s" +
            "pages/account/baidu_return." + "html&scope=basic,netdisk&display=tv&qrcode=0&force_login=1&display=mobile";

    @Override
    public String getLoginUrl() {
        return String.format(REQUEST_CODE_URL_FORMAT, HostUtil.getHost());
    }

    @Override
    public void hideLoading() {
        notifyLoadFinished();
    }

    /**
     * With a token that is still valid nothing happens; login appears only when the token is
     * missing or past seven days.
     */
    @Override
    public void onAuthFailed() {
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
        }
    }

    @Override
    protected void fetchFiles(final BaiduYunPanRequestParams requestParams, final YunPanRequestCallback<BaiduFileData.ListBean> callback) {
        presenter.loadFiles(requestParams, callback);
    }


    @Override
    protected BaiduYunPanRequestParams createRequestParams() {
        BaiduYunPanRequestParams baiduYunPanRequestParams = new BaiduYunPanRequestParams();
        String dir = getCurrentPath();
        if (TextUtils.isEmpty(dir)) {
            dir = "/";
        }
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
            return null;
        }
        baiduYunPanRequestParams.setToken(token);
        baiduYunPanRequestParams.setDir(dir);

        return baiduYunPanRequestParams;
    }

    @Override
    public void finishRefresh() {
        // Completing a refresh reuses onAuthFailed, so login is shown if the token is gone.
        onAuthFailed();
    }

    @Override
    public void showFileInfo(String title, String msg) {
        notifyLoadFinished();
        ToastUtil.showToast(CloudGlobal.appContext, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveTempFileEvent(SaveTempFileSuccessEvent event) {
        String filePath = event.getPath();
        String cloudPath = event.getCloudPath();
        String fileName = event.getFileName();
        // An empty cloud path uploads to the root.
        if (TextUtils.isEmpty(cloudPath)) {
            cloudPath = "/";
        }
        String token = YunToken.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLogin();
            return;
        }
        // The target joins directory and name with exactly one slash: "/docs" or "/docs/" with
        // "a.txt" both give "/docs/a.txt", and an empty path gives "/a.txt".
        presenter.uploadFile(filePath, (cloudPath.endsWith("/") ? cloudPath : cloudPath + "/") + fileName, token);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.showToast(CloudGlobal.appContext, CloudGlobal.appContext.getString(resId));
    }

    @Override
    public void refresh() {
        // Clears the loading state and resets the presenter, then reloads the current path;
        // enterDirectory shows login if the token has expired.
        notifyLoadFinished();
        presenter.refresh();
        enterDirectory("", getCurrentPath());
    }

    @Override
    public String getCloudName() {
        return CloudGlobal.appContext.getString(R.string.baidu_cloud_title);
    }

    @Override
    public String getRootPath() {
        // The empty root is mapped to "/" by enterDirectory and createRequestParams.
        return "";
    }

    public static class BaiduFileDataAdapter extends BaseAdapter<BaiduFileData.ListBean> {

        @Override
        public List<FileData> convertToFileData(List<BaiduFileData.ListBean> list) {
            // A null list throws NullPointerException in the loop. isdir 0 resolves the category
            // as a file, and only isdir 1 marks a directory; for example isdir 1 gives
            // resolveCategory(false, name) and setDir(true).
            List<FileData> dataList = new ArrayList<>();
            for (BaiduFileData.ListBean listBean : list) {
                FileData fileData = new FileData();
                fileData.setFileCategory(FileCategoryUtil.resolveCategory(listBean.getIsdir() == 0, listBean.getServerFilename()));
                fileData.setFileId(listBean.getFsId());
                fileData.setFileLocalCreateTime(listBean.getLocalMtime());
                fileData.setFileMd5(listBean.getMd5());
                fileData.setFileName(listBean.getServerFilename());
                fileData.setFileSize(listBean.getSize());
                fileData.setFilePath(listBean.getPath());
                fileData.setDir(listBean.getIsdir() == 1);
                dataList.add(fileData);
            }
            return dataList;
        }
    }

}
