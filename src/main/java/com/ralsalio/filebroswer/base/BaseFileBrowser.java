/*
 * Shows a provider's items in a BrowserListView. showFiles converts them to FileData through the
 * adapter, drops the entries the filter flags, sorts by name, hands the list to the view and then
 * tells the state listener loading finished. The constructor fixes the setup order: the subclass
 * registers with EventBus, the adapter is stored, initView builds the view, both filters are
 * created, the path is initialized, and the browser becomes the view's item-click listener. Taps
 * come back through onFileItemClick, which either enters a directory, keeping currentPath and
 * CloudGlobal.currentPath equal, or passes a file to handleFileAction.
 */
package com.ralsalio.filebroswer.base;

import android.widget.Toast;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.event.SaveFileEvent;
import com.ralsalio.filebroswer.filter.DefaultOpenFilter;
import com.ralsalio.filebroswer.utils.FileItemComparator;
import com.ralsalio.filebroswer.view.BrowserListView;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.vpanel.filebrowser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Describe 利用BrowserListView 展示数据
 */
public abstract class BaseFileBrowser<T> extends BaseBrowser<BrowserListView> implements BrowserListView.OnBrowserListFileItemClickListener {
    /**
     * Created by the subclass's initView. The constructor uses it right after initView, so
     * initView must assign it.
     */
    protected BrowserListView browserListView;
    /**
     * Mode 1 lets onFileItemClick open only directories (type 0). The value is also passed as the
     * mode argument to filter.accept.
     */
    protected int browseMode;
    protected String cloudName;
    protected String currentPath;
    protected BaseAdapter<T> adapter;//将数据展示需要的数据与列表展示需要的数据连接,
    protected BaseFilter filter;
    protected BaseFilter openFilter;
    protected boolean autoLoad = true;
    protected OnFileBrowserStateChangedListener stateListener;
    /**
     * Only setArrangeType records this value. Showing, searching and refreshing read
     * CloudGlobal.arrangeType instead.
     */
    protected int arrangeType;
    //图标资源id
    protected int iconResId;

    public BaseFileBrowser(BaseAdapter<T> adapter) {
        super();
        // Runs first, so a subclass's registerEventBus executes before its own field initializers
        // and before the adapter and view are set, and must not rely on them.
        registerEventBus();
        this.adapter = adapter;
        //初始化需要展示的view
        initView();
        filter = createFilter();
        openFilter = createOpenFilter();
        // Both currentPath and CloudGlobal.currentPath start as getInitialPath(), "" by default.
        currentPath = 
        CloudGlobal.currentPath = getInitialPath();
        // Routes every item tap from the list view back into onFileItemClick.
        browserListView.setOnBrowserListFileItemClickListener(this);
    }

    /*
     * 创建文件过滤器
     * return 默认文件格式展示，开启不同文件格式浏览器时可子类重写
     * */
    protected BaseFilter createFilter() {
        return new DefaultFilter();
    }

    /*
     * 创建文件浏览的默认初始路径
     * return 默认路径 “”
     * 不同含义的同类浏览器可子类自定义
     * */
    protected String getInitialPath() {
        return "";
    }

    /*
     * 创建文件打开过滤器
     * return 默认的打开过滤器
     * 子类可自定义
     * */
    public BaseFilter createOpenFilter() {
        return new DefaultOpenFilter();
    }

    /**
     * Keeps only the entries the filter rejects, because accept returning true means hide. With
     * DefaultFilter, ".git" and an empty name are dropped and "a.txt" is kept. A null list comes
     * back as null.
     */
    private List<FileData> filterFiles(List<FileData> dataList) {
        if (dataList == null) {
            return null;
        }
        List<FileData> newDataList = new ArrayList<>();
        for (FileData data : dataList) {
            if (!filter.accept(browseMode, data.getFileCategory(),
                    data.getFileName()))
                newDataList.add(data);
        }
        return newDataList;
    }

    /*
     * 获取文件浏览器的排序方式
     * */
    public int getArrangeType() {
        return arrangeType;
    }

    /*
     * 获取文件浏览器的模式
     * */
    public int getBrowseMode() {
        return browseMode;
    }

    /*
     * 获取应用图标 默认不设置
     * return 未设置时返回 0
     * */
    public int getIconResId() {
        return iconResId;
    }

    protected void notifyLoadFinished() {
        if (stateListener != null) {
            stateListener.onLoadFinished();
        }
    }

    protected void notifyPathChanged(String path) {
        if (stateListener != null) {
            stateListener.onPathChanged(path);
        }
    }

    public void searchFiles(String keyword) {
        // The view does the name matching itself, laid out by the global arrange type.
        browserListView.filterByName(CloudGlobal.arrangeType, keyword);
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setBrowseMode(int browseMode) {
        this.browseMode = browseMode;
    }

    public void setIconResId(int i) {
        this.iconResId = i;
    }

    public void showFiles(List<T> fileList) {
        if (adapter == null) {
            return;
        }

        // convertToFileData must return a non-null list: filterFiles hands null straight back, and
        // Collections.sort would then throw.
        List<FileData> files = adapter.convertToFileData(fileList);
        files = filterFiles(files);
        Collections.sort(files, FileItemComparator.nameComparator());//按文件名排序
        browserListView.setFileList(CloudGlobal.arrangeType, files);
        // The listener hears onLoadFinished only after the list is in the view.
        notifyLoadFinished();
    }

    protected void notifyRefreshed() {
        if (stateListener != null) {
            stateListener.onRefreshed();
        }
    }

    public void setArrangeType(int type) {
        browserListView.refreshView(type);
        arrangeType = type;
    }

    protected void notifyEmpty(boolean isSearch) {
        if (stateListener != null) {
            stateListener.onEmpty(isSearch);
        }
    }

    /**
     * This reports onLoadError; YunPanFileBrowser.onError calls it.
     */
    protected void notifyLoadError() {
        if (stateListener != null) {
            stateListener.onLoadError();
        }
    }

    /**
     * Checks run in this order: mode 1 blocks non-directories; a non-directory over 52428800 bytes
     * (50 × 1024 × 1024) gets a toast; then the open filter may veto. Only after that is a
     * directory entered or a file handed to handleFileAction. Directories skip the size check, so
     * a 60 MB folder still opens.
     */
    @Override
    public void onFileItemClick(int type, long id, String name, long size, String path) {//listview里面的点击事件
        if (browseMode == 1 && type != 0) {//此模式下只可打开目录
            return;
        }
        if (size > 52428800L && type != 0) {//文件大小超过50M,提示文件过大
            // Any loading indicator is dismissed before the size error is shown.
            LoadingUtil.dismissLoading();
            Toast.makeText(CloudGlobal.appContext, CloudGlobal.appContext.getResources().getString(R.string.error_convert_max_Size), Toast.LENGTH_SHORT).show();
            return;
        }
        // Mode 0 is passed whatever browseMode is. A true result vetoes opening, directories
        // included.
        if (openFilter.accept(0, type, name)) {
            //不能打开
            ToastUtil.showToast(CloudGlobal.appContext, CloudGlobal.appContext.getString(R.string.can_open_this_file));
            return;
        }
        if (type == 0) {//打开目录
            enterDirectory(name, path);//进入文件夹

            // Set after enterDirectory returns, whatever it did, so both paths always end up equal
            // to the clicked path.
            currentPath = path;//当前浏览的路径
            CloudGlobal.currentPath = path;
            // The listener hears onPathChanged first, then onRefreshed.
            if (stateListener != null) {
                stateListener.onPathChanged(path);
                stateListener.onRefreshed();
            }
        } else {
            handleFileAction(type, id, name, path);
        }
    }

    /**
     * Never returns null: an unset path reads as "".
     */
    public String getCurrentPath() {
        if (currentPath == null) {
            return "";
        }
        return currentPath;
    }

    protected abstract void initView();


    public abstract String getRootPath();

    public abstract String getRootPathReplacement();

    /*
     * 进入目录
     * String fileName：目录名
     * String path：目录路径
     * */
    public abstract void enterDirectory(String fileName, String path);

    /*
     * 根据文件的类型、id、名字、路径打开相应的文件
     * 视云盘文件提供方的接口做相应的调整
     * */
    protected abstract void handleFileAction(int fileCategory, long id, String name, String path);

    protected abstract void registerEventBus();

    protected abstract void unregisterEventBus();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFileEvent(SaveFileEvent saveFileEvent) {
    }

    @Override
    public abstract void openPath(String path);

    /*
     * 设置文件浏览器状态监听器
     * OnFileBrowserStateChangedListener listener：状态监听器
     * */
    @Override
    public void setStateListener(OnFileBrowserStateChangedListener listener) {
        stateListener = listener;
    }

    public void refresh() {
        // Rebuilds the view from the global arrange type, not from this browser's arrangeType
        // field.
        browserListView.restoreCategoryView(CloudGlobal.arrangeType);
    }

    public String getCloudName() {
        return cloudName;
    }

    /*
     * 获取文件浏览器内的文件展示view
     * return 文件浏览器内的文件展示view
     * */
    @Override
    public BrowserListView getView() {
        // initView runs on every call, so subclasses must make it create the view only once, as
        // YunPanFileBrowser does.
        initView();
        return browserListView;
    }

    /*
     * 文件浏览器重置
     * 不同云盘提供方独有的浏览器处理逻辑可重写
     * */
    public void reset() {

    }
}
