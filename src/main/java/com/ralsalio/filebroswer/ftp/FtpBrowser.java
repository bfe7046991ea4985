/*
 * Lists saved FTP servers as folder entries in the browser view. openPath marks the view as
 * refreshing and asks the FtpPresenter to load the server list. The presenter answers through the
 * FtpContract.View callbacks: showFtpList fills the list view and ends loading, while showEmpty
 * and showError report the other outcomes. The path passed to openPath is not used, and directory
 * entry, file actions and the event bus hooks do nothing.
 */
package com.ralsalio.filebroswer.ftp;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.base.BaseFileBrowser;
import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.FtpFileData;
import com.ralsalio.filebroswer.presenter.FtpPresenter;
import com.ralsalio.filebroswer.presenter.contract.FtpContract;
import com.ralsalio.filebroswer.view.FtpBrowserListView;
import com.drarerex.ralsalio_phone.db.FtpInfo;

import java.util.ArrayList;
import java.util.List;

public class FtpBrowser extends BaseFileBrowser<FtpFileData> implements FtpContract.View {

    private FtpContract.Presenter presenter;

    public FtpBrowser(BaseAdapter<FtpFileData> adapter) {
        super(adapter);
        // The presenter is attached in the constructor, so openPath can be called as soon as the
        // browser exists.
        presenter = new FtpPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initView() {
        // Creates the list view only on the first call; later calls keep the existing one.
        if (browserListView == null) {
            synchronized (FtpBrowser.class) {
                if (browserListView == null) {
                    browserListView = new FtpBrowserListView(CloudGlobal.appContext);
                }
            }
        }
    }

    @Override
    protected void registerEventBus() {

    }

    @Override
    protected void unregisterEventBus() {

    }

    @Override
    public void openPath(String path) {
        notifyRefreshed();
        presenter.loadFtpList();
    }

    /**
     * Each saved server is shown as a folder entry named user@host:port.
     */
    @Override
    public void showFtpList(List<FtpInfo> list) {
        List<FileData> files = new ArrayList<>();
        for (FtpInfo info : list) {
            FileData data = new FileData();
            data.setDir(true);
            // A missing id becomes 0, and the path holds only the host. For example, user a on
            // host h at port 21 shows as a@h:21 with path h.
            data.setFileId(info.getId() == null ? 0 : info.getId());
            data.setFileName(info.getUserName() + "@" + info.getHost() + ":" + info.getPort());
            data.setFilePath(info.getHost());
            files.add(data);
        }
        browserListView.setFileList(CloudGlobal.arrangeType, files);
        notifyLoadFinished();
    }

    @Override
    public void showEmpty() {
        notifyEmpty(false);
    }

    @Override
    public void showError() {
        super.notifyLoadError();
    }

    @Override
    public void enterDirectory(String fileName, String path) {

    }

    @Override
    protected void handleFileAction(int fileCategory, long id, String fileName, String path) {

    }

    public void reset2() {

    }

    /**
     * getRootPath and getRootPathReplacement always return null for this browser.
     */
    @Override
    public String getRootPath() {
        return null;
    }

    @Override
    public String getRootPathReplacement() {
        return null;
    }
}
