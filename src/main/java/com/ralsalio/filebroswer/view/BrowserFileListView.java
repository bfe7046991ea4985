/*
 * Hosts one file browser, local or cloud, between a list toolbar and a save toolbar, with a state
 * view for loading, empty and error results. updateBrowser installs a browser: it sets the path
 * roots, picks a toolbar state code, opens the path and puts the browser's view into fl_file_list.
 * Toolbar and path-bar callbacks become browser calls (searchFiles, enterDirectory, openPath,
 * refresh) and state codes: 1/2 for local root and subdirectory, 18/19 for cloud, and 17 for no
 * navigation. setBrowserType chooses search and save-toolbar visibility. The two-argument
 * constructor registers with EventBus, so callers must later call unregisterEventBus.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.base.BaseBrowser;
import com.ralsalio.filebroswer.base.BaseFileBrowser;
import com.ralsalio.filebroswer.base.OnFileBrowserStateChangedListener;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.bean.BrowserNavigationItem;
import com.ralsalio.filebroswer.bean.YunToken;
import com.ralsalio.filebroswer.bean.event.UIEvent;
import com.ralsalio.filebroswer.dialog.LogoutDialog;
import com.ralsalio.filebroswer.local.LocalFileBrowser;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.vpanel.filebrowser.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件浏览器文件列表
 */
public class BrowserFileListView extends FrameLayout implements OnFileBrowserStateChangedListener {

    private static final String TAG = "BrowserFileListView";

    private BrowserFileListToolbar listToolbar;

    private BrowserFileSaveToolbar saveToolbar;


    private FrameLayout fileListContainer;

    private BaseFileBrowser browser;

    private View rootView;

    private int browserType;

    private View bgView;
    private StateView stateView;
    private FragmentManager fragmentManager;

    public BrowserFileListView(@NonNull Context context) {
        // This constructor inflates nothing, looks up no children and does not register with
        // EventBus. The other methods expect what the two-argument constructor builds.
        super(context, null);
    }

    public BrowserFileListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.broswer_file_list_module, this);
        initViews();
        setupListeners();
        // Registration is paired with unregisterEventBus. Both @Subscribe methods receive UIEvent
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    private void setupListeners() {
        listToolbar.setOnBrowserFileListToolbarControlListener(new BrowserFileListToolbar.OnBrowserFileListToolbarControlListener() {
            @Override
            public void onSearch(String s) {
                // Blank text never arrives here, because the toolbar sends it to onSearchCleared
                // instead. This check is a second guard.
                if (!TextUtils.isEmpty(s)) {
                    listToolbar.setPath(s);
                    browser.searchFiles(s);
                }
            }


            @Override
            public void onArrangeChanged(int arrangeType) {
                // The arrange checkbox can be toggled before any browser has been installed.
                if (browser == null) {
                    return;
                }
                browser.setArrangeType(arrangeType);

            }

            @Override
            public void onLogout() {
                // If setFragmentManager has not been called, the logout button does nothing.
                if (fragmentManager != null) {
                    LogoutDialog logoutDialog = (LogoutDialog) new LogoutDialog.Builder(getContext())
                            .setTitle(LogoutDialog.class.getName())
                            .build();
                    logoutDialog.setLogoutListener(new LogoutDialog.OnYunLogoutListener() {
                        @Override
                        public void onLogout() {
                            // After confirmation, only a cloud browser acts: its token is cleared,
                            // it opens an empty path, navigation is hidden with state 17 and the
                            // login screen is shown.
                            if (browser instanceof YunPanFileBrowser) {
                                ((YunPanFileBrowser) browser).clearToken();
                                browser.openPath("");
                                bgView.setVisibility(GONE);
                                listToolbar.setToolBarType(17);
                                if (browser instanceof YunPanFileBrowser) {
                                    ((YunPanFileBrowser) browser).showLogin();
                                }
                                // In save mode the save toolbar needs a token for a cloud browser
                                // (see updateSaveToolbarVisibility), so it is hidden once the
                                // token is cleared.
                                if (browserType == 1) {
                                    saveToolbar.setVisibility(GONE);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    logoutDialog.showDialog(fragmentManager);
                }

            }

            @Override
            public void onBackPath(String s) {
                // Reaching the root selects the root state: 1 for local, which enters the
                // directory without changing bgView, or 18 for cloud, which calls openPath. Any
                // other path selects 2 or 19, and both kinds then call enterDirectory with an
                // empty root argument.
                if (browser.getRootPath().equals(s)) {
                    if (browser instanceof LocalFileBrowser) {
                        listToolbar.setToolBarType(1);
                        browser.enterDirectory("", s);
                    } else if (browser instanceof YunPanFileBrowser) {
                        listToolbar.setToolBarType(18);
                        bgView.setVisibility(VISIBLE);
                        browser.openPath(s);
                    }
                } else {
                    if (browser instanceof LocalFileBrowser) {
                        listToolbar.setToolBarType(2);
                        bgView.setVisibility(VISIBLE);
                    } else if (browser instanceof YunPanFileBrowser) {
                        listToolbar.setToolBarType(19);
                        bgView.setVisibility(VISIBLE);
                    }
                    browser.enterDirectory("", s);
                }
                // The path bar is updated after every branch, so it shows the target path
                // whichever browser handled it.
                listToolbar.updateFilePath(s);

            }

            @Override
            public void onSearchCleared() {
                // The path view is reset first, which drops the search part that setPath added,
                // and then the list is refreshed.
                listToolbar.resetPathView();
                browser.refresh();
            }
        });
        listToolbar.setPathClickListener(new FileBrowserPathView.PathClickListener() {
            @Override
            public void onPathSelected(String rootPath, String path) {

                // rootPath is compared with getRootPathReplacement, the replacement value passed to
                // updatePathRoot. A match selects the root state, anything else the subdirectory
                // state.
                if (browser.getRootPathReplacement().equals(rootPath)) {
                    // Unlike onBackPath, the local root branch here also shows bgView and passes
                    // rootPath to enterDirectory.
                    if (browser instanceof LocalFileBrowser) {
                        listToolbar.setToolBarType(1);
                        bgView.setVisibility(VISIBLE);
                        browser.enterDirectory(rootPath, path);
                    } else if (browser instanceof YunPanFileBrowser) {
                        listToolbar.setToolBarType(18);
                        bgView.setVisibility(VISIBLE);
                        browser.openPath(path);
                    }
                } else {
                    if (browser instanceof LocalFileBrowser) {
                        listToolbar.setToolBarType(2);
                        bgView.setVisibility(VISIBLE);
                    } else if (browser instanceof YunPanFileBrowser) {
                        listToolbar.setToolBarType(19);
                        bgView.setVisibility(VISIBLE);
                    }
                    // Both browser kinds enter the subdirectory the same way, and only the toolbar
                    // code differs.
                    browser.enterDirectory(rootPath, path);
                }
                listToolbar.updateFilePath(path);
            }
        });
    }


    private void initViews() {

        stateView = findViewById(R.id.state_view);
        // The state view stays hidden until a browser reports loading, empty or error.
        stateView.setVisibility(View.GONE);
        fileListContainer = findViewById(R.id.fl_file_list);
        saveToolbar = findViewById(R.id.browser_file_save_toolbar);
        listToolbar = findViewById(R.id.browser_file_list_toolbar);
        bgView = findViewById(R.id.view_bg);
        // browserType still holds its default of 0 here, because setBrowserType can only be called
        // after construction, so the save toolbar always starts hidden.
        if (browserType == 0) {
            saveToolbar.setVisibility(GONE);
        }

    }

    /**
     * The save toolbar shows only when browserType is 1 and the browser is local or a cloud token
     * exists. In every other case it is hidden.
     */
    private void updateSaveToolbarVisibility() {

        if (browserType == 1) {
            if (browser instanceof LocalFileBrowser) {
                saveToolbar.setVisibility(VISIBLE);
            } else if (YunToken.getInstance().hasToken()) {
                saveToolbar.setVisibility(VISIBLE);
            } else {
                saveToolbar.setVisibility(GONE);
            }
        } else {
            saveToolbar.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadError() {
        if (stateView != null) {
            stateView.showError();
        }
        // Only the error path also dismisses the global loading indicator.
        LoadingUtil.dismissLoading();
    }


    @Override
    public void onEmpty(boolean isSearch) {
        if (stateView != null) {
            stateView.showEmpty(isSearch);
        }
    }

    @Override
    public void onLoadFinished() {
        if (stateView != null) {
            stateView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only a move away from the root switches the toolbar to the subdirectory state. Arriving at
     * the root leaves the current state code in place. Any browser that is not a cloud browser
     * gets local code 2.
     */
    @Override
    public void onPathChanged(String path) {
        listToolbar.updateFilePath(path);
        if (!path.equals(browser.getRootPath())) {
            if (browser instanceof YunPanFileBrowser) {
                listToolbar.setToolBarType(19);
                bgView.setVisibility(VISIBLE);
            } else {
                listToolbar.setToolBarType(2);
                bgView.setVisibility(VISIBLE);

            }
        }
    }

    @Override
    public void onRefreshed() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    /**
     * Both subscribers receive every UIEvent, so one CLOUD_ROOT event shows the save toolbar here
     * in mode 1 and also sets state 18 in onUIEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetToken(UIEvent uiEvent) {
        if (uiEvent.getMsgType() == UIEvent.MsgType.CLOUD_ROOT) {
            if (browserType == 1) {
                if (saveToolbar.getVisibility() != VISIBLE) {
                    saveToolbar.setVisibility(VISIBLE);
                }

            }
        }
    }

    /**
     * The value from browser.getArrangeType is read only for the message string. The toolbar takes
     * its state from the stored global.
     */
    public void initToolbarState() {
        if (browser != null) {
            int fileArrangedType = browser.getArrangeType();
            // The checkbox is restored from CloudGlobal.arrangeType, not from
            // browser.getArrangeType. If that flips the checkbox, onArrangeChanged pushes the
            // stored mode back to the browser.
            listToolbar.setArrangeType(CloudGlobal.arrangeType);
            String message = "initState: fileArrangedType = " + fileArrangedType + " , cacheArranged = " + CloudGlobal.arrangeType;
        }
    }

    public void refreshOnUsbStateChanged(BrowserNavigationItem item) {
        if (item == null) {
            return;
        }
        if (browser instanceof LocalFileBrowser) {
            String message = "refreshLocalBrowserWhenUsbStateChanged: baseFileBrowser.rootPath = " + browser.getRootPath() + " , itemId = " + item.getItemId() + " , itemPath = " + item.getItemPath();
            // The browser's root is compared case-insensitively with the item's id, not its path.
            // On a mismatch, the local browser is reset to the storage root and reopened at the
            // item's path with navigation enabled. Cloud browsers are ignored.
            if (!browser.getRootPath().equalsIgnoreCase(item.getItemId())) {
                ((LocalFileBrowser) browser).setTitle(getContext().getString(R.string.local_storage));
                ((LocalFileBrowser) browser).setRootPath(StorageUtil.getStorageRoot(CloudGlobal.appContext));

                updateBrowser(item.getItemName(), item.getItemPath(), browser, true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent uiEvent) {
        switch (uiEvent.getMsgType()) {
            case CLOUD_ROOT:
                listToolbar.setToolBarType(18);
                bgView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Search is hidden only for type 1. Case 1 uses the same rule as updateSaveToolbarVisibility,
     * so calling it before a browser is installed depends on the cloud token alone.
     */
    public void setBrowserType(int type) {
        browserType = type;
        listToolbar.setSearchVisibleByType(type);
        switch (type) {
            case 0:
                saveToolbar.setVisibility(GONE);
                break;
            case 1:
                if (browser instanceof LocalFileBrowser) {
                    saveToolbar.setVisibility(VISIBLE);
                } else if (YunToken.getInstance().hasToken()) {
                    saveToolbar.setVisibility(VISIBLE);
                } else {
                    saveToolbar.setVisibility(GONE);
                }
                break;
            case 2:
                // Type 2 hides the list toolbar, and no method in this class shows it again.
                listToolbar.setVisibility(GONE);
                saveToolbar.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the listener and the view are moved here. The browser field, the toolbar state and the
     * current path stay as they were, so toolbar callbacks still act on the previously installed
     * browser.
     */
    public void attachBrowser(BaseBrowser browserView) {
        if (browserView == null) {
            return;
        }
        browserView.setStateListener(this);
        if (fileListContainer != null) {
            fileListContainer.removeAllViews();
            // A view can have only one parent, and addView throws if it already has one. The old
            // parent is emptied first, which also removes any siblings it holds.
            ViewParent vp = browserView.getView().getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeAllViews();
            }
            fileListContainer.addView(browserView.getView());
        }

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * 更新文件夹
     *
     * @param title         标题
     * @param path          要打开的路径
     * @param nBrowser      要显示的浏览器
     * @param canNavigation 是否显示路径导航
     */
    public void updateBrowser(String title, String path, BaseFileBrowser nBrowser, boolean canNavigation) {
        String message = "updateBrowser: title = " + title + " , path = " + path;
        if (browser != null) {
            String curPathMessage = "updateBrowser: curPath = " + browser.getCurrentPath();
        }
        if (nBrowser == null) {
            return;
        }
        // If the browser is the same and the path matches case-insensitively, nothing happens. For
        // example, with a current path of "/x/Docs", a request for "/x/docs" returns at once. An
        // empty path always goes on.
        if (browser == nBrowser) {//相同的对象
            //路径也相同不操作, 否则就切换路径
            if (!TextUtils.isEmpty(path) && path.equalsIgnoreCase(browser.getCurrentPath())) {
                return;
            }
        }

        String rootMessage = "updateBrowser: ------> browserView.getRootPath() = " + nBrowser.getRootPath() + " , browserView.getRootPathReplacement() = " + nBrowser.getRootPathReplacement() + " , browserView.getCurPath() = " + nBrowser.getCurrentPath();

        // New roots are set before the path is updated, so the path bar splits the new path
        // against the right root.
        listToolbar.updatePathRoot(nBrowser.getRootPath(), nBrowser.getRootPathReplacement());
        listToolbar.clearSearch();
        // The path is stored on the browser and then read back, so the path bar, the root check
        // and openPath all use the browser's own value.
        nBrowser.setCurrentPath(path);
        listToolbar.updateFilePath(nBrowser.getCurrentPath());
        if (canNavigation) {
            // With navigation on, the code is 1 or 2 even for a cloud browser. Codes 18 and 19 are
            // set only by the callbacks and onUIEvent.
            if (nBrowser.getCurrentPath().equals(nBrowser.getRootPath())) {
                listToolbar.setToolBarType(1);
                bgView.setVisibility(VISIBLE);
            } else {
                listToolbar.setToolBarType(2);
                bgView.setVisibility(VISIBLE);
            }
        } else {
            // Without navigation, state 17 hides the top area and bgView is removed from the
            // layout.
            listToolbar.setToolBarType(17);
            bgView.setVisibility(GONE);
        }


        // The field is assigned before updateSaveToolbarVisibility because that method checks the
        // type of this browser.
        browser = nBrowser;
        updateSaveToolbarVisibility();
        nBrowser.setStateListener(this);
        if (fileListContainer != null) {

            fileListContainer.removeAllViews();
            // The browser opens its path before its view is moved into the container.
            nBrowser.openPath(nBrowser.getCurrentPath());
            ViewParent vp = nBrowser.getView().getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeAllViews();
            }
            fileListContainer.addView(nBrowser.getView());
        }


    }

}
