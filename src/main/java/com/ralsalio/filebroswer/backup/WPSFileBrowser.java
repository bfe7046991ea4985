/*
 * Plugs one cloud drive into YunPanFileBrowser by supplying its display name, icon resource and
 * login URL, and by registering itself with the default EventBus. The base constructor calls
 * registerEventBus before the adapter and list view exist. Entering a directory only records the
 * path. The base click handler then sets the same fields again and notifies the state listener.
 */
package com.ralsalio.filebroswer.backup;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.base.YunPanRequestCallback;
import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.WPSFileData;
import com.ralsalio.filebroswer.params.WPSYunPanRequestParams;
import com.vpanel.filebrowser.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Cloud browser whose directory entry keeps both currentPath and CloudGlobal.currentPath set to
 * the entered path.
 */
public class WPSFileBrowser extends YunPanFileBrowser<WPSYunPanRequestParams, WPSFileData> {

    /**
     * showFiles uses this adapter to turn WPSFileData lists into FileData rows.
     */
    public WPSFileBrowser(BaseAdapter<WPSFileData> wpsFileBrowserAdapter) {
        super(wpsFileBrowserAdapter);
    }

    @Override
    public String getRootPath() {
        return null;
    }

    @Override
    public String getRootPathReplacement() {
        return null;
    }

    @Override
    protected void handleFileAction(int fileCategory, long id, String fileName, String filePath) {

    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_jinshan;
    }

    @Override
    public String getLoginUrl() {
        return "https://www.163.com";
    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    protected WPSYunPanRequestParams createRequestParams() {
        return null;
    }

    @Override
    protected void fetchFiles(WPSYunPanRequestParams params, YunPanRequestCallback<WPSFileData> callback) {

    }

    @Override
    public String getCloudName() {
        return "金山网盘";
    }

    @Override
    public void enterDirectory(String fileName, String path) {
        // BaseFileBrowser.onFileItemClick assigns both fields to the same path right after this
        // call, then fires onPathChanged and onRefreshed.
        currentPath = path;
        CloudGlobal.currentPath = path;
    }

    @Override
    protected void registerEventBus() {
        // Runs from the BaseFileBrowser constructor, before this class's fields are initialized.
        // The base class's @Subscribe method onSaveFileEvent gives EventBus a subscriber method to
        // find.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        // The isRegistered guard makes a call when not registered, or a second call, do nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static class WPSFileDataAdapter extends BaseAdapter<WPSFileData> {

        @Override
        public List<FileData> convertToFileData(List<WPSFileData> wpsFileDataList) {
            return null;
        }
    }
}
