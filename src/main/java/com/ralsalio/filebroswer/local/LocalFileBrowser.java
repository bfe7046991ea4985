package com.ralsalio.filebroswer.local;

import android.text.TextUtils;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.base.BaseFileBrowser;
import com.ralsalio.filebroswer.base.BaseFilter;
import com.ralsalio.filebroswer.bean.LocalFileData;
import com.ralsalio.filebroswer.filter.LocalFilter;
import com.ralsalio.filebroswer.filter.LocalOpenFilter;
import com.ralsalio.filebroswer.presenter.LocalStoragePresenter;
import com.ralsalio.filebroswer.presenter.contract.LocalStorageContract;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.ralsalio.filebroswer.view.BrowserListView;
import com.drarerex.ralsalio_phone.event.SaveFileResultEvent;
import com.vpanel.filebrowser.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileBrowser extends BaseFileBrowser<LocalFileData> implements LocalStorageContract.View {

    // 本地路径
    private String rootPath;
    private String title;
    private LocalStorageContract.Presenter presenter;

    /**
     * title and rootPath are read from the application context here. setTitle and setRootPath can
     * replace them later. getRootPathReplacement and getRootPath return these values.
     */
    public LocalFileBrowser(BaseAdapter<LocalFileData> adapter) {
        super(adapter);
        title = CloudGlobal.appContext.getString(R.string.local_storage);
        rootPath = StorageUtil.getStorageRoot(CloudGlobal.appContext);
        presenter = new LocalStoragePresenter();
        presenter.attachView(this);
    }

    @Override
    protected BaseFilter createFilter() {
        return new LocalFilter();
    }

    @Override
    protected String getInitialPath() {
        return StorageUtil.getDocumentDir();
    }

    @Override
    protected void initView() {
        if (browserListView == null) {
            // The view is created at most once, under a lock on BrowserListView.class.
            synchronized (BrowserListView.class) {
                if (browserListView == null) {
                    browserListView = new BrowserListView(CloudGlobal.appContext);
                }
            }
        }
    }

    @Override
    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        // The check means calling this twice, or before registering, does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A new LocalFileBrowser is made for each dialog, so the old one stops listening here.
     */
    @Override
    public void reset() {
        unregisterEventBus();
    }

    @Override
    public void openPath(String path) {
        // CloudGlobal.currentPath holds the local path, and localBrowsing is set, before any load
        // starts.
        currentPath = path;
        CloudGlobal.currentPath = path;
        CloudGlobal.localBrowsing = true;
        // With autoLoad off, only the load end is signalled and no files are read. An empty path
        // ends the loading state without calling the presenter.
        if (autoLoad) {
            if (TextUtils.isEmpty(path)) {
                notifyEmpty(false);
            } else {
                notifyRefreshed();
                presenter.loadFiles(path);
            }
        } else {
            notifyLoadFinished();
        }

    }

    @Override
    public void enterDirectory(String fileName, String path) {
        // autoLoad is forced on so the following openPath reads files. fileName is not used.
        autoLoad = true;
        currentPath = path;
        CloudGlobal.currentPath = path;
        openPath(path);
    }

    @Override
    protected void handleFileAction(int fileCategory, long id, String fileName, String path) {
        // The path is handed to the presenter as the file to open. fileCategory and id
        // are not used.
        presenter.openFile(path);
    }

    @Override
    public void refresh() {
        // The presenter cancels any running search first, then the current path is reopened with
        // autoLoad on.
        notifyLoadFinished();
        String path = getCurrentPath();
        presenter.cancelSearch();
        enterDirectory("", getCurrentPath());
    }

    @Override
    public void searchFiles(String fileName) {
        notifyRefreshed();
        presenter.searchFiles(fileName);
    }

    @Override
    public void showFileList(List<LocalFileData> list) {
        // autoLoad is turned on after both success and error, so later openPath calls load
        // directly.
        autoLoad = true;
        showFiles(list);
    }

    @Override
    public void showError(String code, String msg) {
        autoLoad = true;
    }

    @Override
    public void showEmpty(boolean isSearch) {
        notifyEmpty(isSearch);
    }

    /**
     * Runs on the main thread and reloads the current directory only for completed local saves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSaveEvent(SaveFileResultEvent event) {
        if (event.isCompleted() && event.isLocal()) {
            enterDirectory("", getCurrentPath());
        }
    }

    @Override
    public String getCloudName() {
        return CloudGlobal.appContext.getString(R.string.local_storage);
    }

    /**
     * For local storage, the root path carries the storage root and the root path replacement
     * carries the display title.
     */
    @Override
    public String getRootPath() {
        return rootPath;
    }

    @Override
    public String getRootPathReplacement() {
        return title;
    }

    @Override
    public BaseFilter createOpenFilter() {
        return new LocalOpenFilter();
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
