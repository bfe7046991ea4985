/*
 * Full-screen, title-less dialog that browses local storage, cloud drives, FTP and email, and
 * starts SaveFileService when a save is confirmed. onCreate registers with EventBus and a
 * storage-mount receiver and reads the browse mode; onViewCreated then builds the browsers and
 * their navigation entries and opens the local browser first. Navigation clicks swap the browser
 * shown in the file list and set CloudGlobal.localBrowsing. Cloud browsers come from the
 * BrowserManager singleton's shared list, so the same instances serve every dialog; they get this
 * dialog's browse mode on setup and are reset in onDestroy.
 */
package com.ralsalio.filebroswer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralsalio.filebroswer.adapter.FtpFileAdapter;
import com.ralsalio.filebroswer.adapter.LocalFileDataAdapter;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.bean.BrowserNavigationItem;
import com.ralsalio.filebroswer.bean.event.DismissFileBrowserEvent;
import com.ralsalio.filebroswer.bean.event.SaveFileEvent;
import com.ralsalio.filebroswer.browser.EmailBrowser;
import com.ralsalio.filebroswer.ftp.FtpBrowser;
import com.ralsalio.filebroswer.local.LocalFileBrowser;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.ralsalio.filebroswer.view.BrowserFileListView;
import com.ralsalio.filebroswer.view.BrowserNavigationView;
import com.drarerex.ralsalio.service.SaveFileService;
import com.drarerex.ralsalio.view.FileSaveProgressDialog;
import com.vpanel.filebrowser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileBrowserFragment extends DialogFragment implements BrowserNavigationView.OnFileNavigationItemClickListener {
    /**
     * Read in onCreate; a missing key or missing arguments leaves the browse mode at 0.
     */
    public static final String BROWSER_TYPE_KEY = "file_browser_type_key";


    private BrowserNavigationView navigationView;
    private BrowserFileListView fileListView;


    private LocalFileBrowser localBrowser;

    private FtpBrowser ftpBrowser;

    private EmailBrowser emailBrowser;


    private List<YunPanFileBrowser> cloudBrowsers;

    /**
     * Keyed by each cloud browser's login URL; a cloud navigation item's id is looked up here, so
     * it must equal that URL. Two browsers with the same URL leave only the later one in the map.
     */
    private Map<String, YunPanFileBrowser> cloudBrowserMap = new HashMap<>();

    /**
     * Passed to every browser's setBrowseMode, to the file list and to the navigation title.
     */
    private int browserType;






    /**
     * Same scan as BrowserManager.loadBrowsers over BrowserManager.BROWSER_CLASSES: classes named
     * under pk whose ancestors include baseBrowser are built once per nested subclass of
     * baseAdapter.
     */
    private <T> List<T> loadBrowsers(Context context, String pk, Class baseBrowser, Class baseAdapter) {
        List<T> plugins = new ArrayList<T>();
        try {
            for (Class<?> browserClass : BrowserManager.BROWSER_CLASSES) {
                if (browserClass.getName().startsWith(pk)) {
                    final Class<?> clazz = browserClass;

                    Class<?> c = clazz;

                    // Starts at the direct superclass, so a class equal to baseBrowser itself
                    // never matches; the walk stops at Object or at a null superclass.
                    while ((c = c.getSuperclass()) != null && c != Object.class) {
                        //祖先类是baseBrowser
                        if (c == baseBrowser) {
                            for (Class iner : clazz.getDeclaredClasses()) {
                                // 抽象类的实际子类就是内部子类
                                if (iner.getSuperclass() == baseAdapter) {
                                    // Needs a public constructor taking exactly baseAdapter and a
                                    // nested class with an accessible no-arg constructor; a
                                    // non-static inner class has no such constructor, so
                                    // newInstance throws and ends the whole scan.
                                    plugins.add((T) clazz.getConstructor(baseAdapter).newInstance(iner.newInstance()));
                                }
                            }
                            // Stops the ancestor walk after the first match so the nested classes
                            // are not instantiated twice.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One failing class ends the loop; the classes already built are still returned.
            e.printStackTrace();
        }
        return plugins;
    }


    /**
     * Returns null when no browser has that login URL.
     */
    private YunPanFileBrowser getCloudBrowser(String loginUrl) {
        return cloudBrowserMap.get(loginUrl);
    }

    //初始化本地磁盘
    private void initLocalBrowser() {
        createLocalBrowser();

    }


    private void createEmailBrowser() {
        emailBrowser = new EmailBrowser();

        navigationView.addSaveLocalItem();
    }

    private void createFtpBrowser() {
        ftpBrowser = new FtpBrowser(new FtpFileAdapter());
        // FTP uses the dialog's browse mode, like the local and cloud browsers.
        ftpBrowser.setBrowseMode(browserType);
    }

    private void createLocalBrowser() {
        localBrowser = new LocalFileBrowser(new LocalFileDataAdapter());
        localBrowser.setBrowseMode(browserType);
    }

    private void initCloudBrowsers() {
        // Loads only once per fragment; getBrowsers hands back BrowserManager's shared list rather
        // than a fresh one.
        if(cloudBrowsers==null||cloudBrowsers.size()==0){
            cloudBrowsers=BrowserManager.getInstance().getBrowsers();
        }

        // Cleared first so a repeat call keeps no entries from an earlier list.
        cloudBrowserMap.clear();
        for (YunPanFileBrowser browser : cloudBrowsers) {
            // Overwrites the mode on shared instances, so the last dialog opened sets it for all.
            browser.setBrowseMode(browserType);

            cloudBrowserMap.put(browser.getLoginUrl(), browser);
        }

        // Navigation entries follow the list's order.
        navigationView.setYunPanBrowsers(cloudBrowsers);
    }

    /**
     * With null args no arguments are set and browserType stays 0.
     */
    public static FileBrowserFragment newInstance(Bundle args) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEvent(DismissFileBrowserEvent event){
        // Runs on the main thread because dismiss touches the fragment manager.
        dismiss();
    }

    /**
     * The save toolbar's confirm: SaveFileService takes the typed name as save_file_folder and the
     * target directory as save_file_path. Only a local save reports a result that closes the
     * progress dialog; a cloud save goes on in the cloud browser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFileEvent(SaveFileEvent event) {
        // The fragment must be attached, since getContext() supplies both the intent's context and
        // startService.
        Intent intent = new Intent(getContext(), SaveFileService.class);
        intent.putExtra("save_file_type", event.getFileType());
        intent.putExtra("save_file_folder", event.getFileName());
        intent.putExtra("save_file_path", event.getFilePath());
        intent.putExtra("save_file_is_local", event.isLocal());
        getContext().startService(intent);
        if (event.isLocal()) {
            // Progress dialog only for local saves; a cloud save reports no result here.
            new FileSaveProgressDialog().show(getFragmentManager(), "fileSaveProgressDialog");
        }
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the views must exist before the init calls, because initCloudBrowsers and
        // createEmailBrowser add items to navigationView, and localBrowser must exist before
        // updateBrowser reads it.
        super.onViewCreated(view, savedInstanceState);

        fileListView = view.findViewById(R.id.browser_navigation_file_list);
        navigationView = view.findViewById(R.id.browser_navigation_view);
        navigationView.setOnFileNavigationItemClickListener(this);
        fileListView.setFragmentManager(getFragmentManager());

        initLocalBrowser();
        initCloudBrowsers();
        // FTP and email follow the cloud items in the same module.
        createFtpBrowser();
        navigationView.addFtpItem();
        createEmailBrowser();
        navigationView.addEmailItem();
        // Opens on the local browser with its own name and current path.
        fileListView.updateBrowser(localBrowser.getCloudName(), localBrowser.getCurrentPath(), localBrowser, true);
        fileListView.setBrowserType(browserType);
        // false selects the local module, matching the localBrowsing default of true; the first
        // local item is highlighted next.
        navigationView.selectModule(false);
        navigationView.selectLocalItem(0);
        navigationView.setTitle(browserType);
        fileListView.initToolbarState();
    }

    /**
     * On mount, unmount or eject the local navigation entries are refreshed; when refreshLocalData
     * returns false the file list refreshes itself for the current local item.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                BrowserNavigationItem navigationItem = navigationView.getLocalNavigationItem();
                if (!navigationView.refreshLocalData()) {
                    fileListView.refreshOnUsbStateChanged(navigationItem);
                }
            }
        }
    };

    private void registerMediaReceiver() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match them.
        mediaFilter.addDataScheme("file");
        getContext().registerReceiver(mediaReceiver, mediaFilter);
    }

    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            // Pairs with registerMediaReceiver in onCreate; unregistering a receiver that was
            // never registered throws IllegalArgumentException.
            getContext().unregisterReceiver(mediaReceiver);
        }
    }


    @Override
    public void onTitleClick() {
        dismiss();
    }

    @Override
    public void onNavigationItemClick(int fileBrowserType, int navigationType, String itemId, String itemName, String itemPath) {
        String log = "onItemClick: navigationType = " + navigationType + ",itemId = " + itemId + ", itemName:" + itemName + " , path = " + itemPath;

        switch (navigationType) {
            // local storage
            case 0:
                // The built-in local storage entry, matched by its localized name, roots at
                // StorageUtil's storage root; other local entries, such as mounted drives, root at
                // their own path.
                if (getContext().getString(R.string.local_storage).equals(itemName)) {
                    localBrowser.setTitle(getString(R.string.local_storage));
                    localBrowser.setRootPath(StorageUtil.getStorageRoot(CloudGlobal.appContext));
                } else {
                    localBrowser.setRootPath(itemPath);
                    localBrowser.setTitle(itemName);
                }
                fileListView.updateBrowser(itemName, itemPath, localBrowser, true);
                navigationView.selectModule(false);

                CloudGlobal.localBrowsing = true;
                break;
            // cloud or FTP
            case 1:
                String typeLog = "onItemClick: fileBrowserType = "+fileBrowserType;

                if (fileBrowserType == 3) {
                    fileListView.updateBrowser(itemName, itemPath, ftpBrowser,false);
                    navigationView.selectModule(true);
                }else {
                    // The item id is the login URL key into cloudBrowserMap.
                    fileListView.updateBrowser(itemName, itemPath, getCloudBrowser(itemId),false);
                    navigationView.selectModule(true);
                }
                // Global flag read outside this class; FTP counts as remote too.
                CloudGlobal.localBrowsing = false;
                break;
            // email
            case 2:
                // Email only attaches its browser; title, path, module selection and localBrowsing
                // are left as they were.
                fileListView.attachBrowser(emailBrowser);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content view, which
        // super.onActivityCreated sets.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows; the
        // window then fills the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//设置窗口大小
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_file_browser, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers onCancelEvent and onSaveFileEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Global context used by other classes; the latest dialog created overwrites it.
        CloudGlobal.activeContext = getContext();
        Bundle args = getArguments();
        if (args != null) {
            browserType = args.getInt(BROWSER_TYPE_KEY, 0);
        }

        // Registered here, before the view exists, yet the receiver reads navigationView and
        // fileListView, which are only assigned in onViewCreated.
        registerMediaReceiver();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBrowser != null) {
            // Shared cloud instances are reset so the next dialog starts from their initial state.
            localBrowser.reset();
        }

        if (cloudBrowserMap != null) {
            for (Map.Entry<String, YunPanFileBrowser> entry : cloudBrowserMap.entrySet()) {
                entry.getValue().reset();
            }
        }



        unregisterMediaReceiver();

        // fileListView is set in onViewCreated, so onDestroy needs the view to have been created.
        fileListView.unregisterEventBus();

        EventBus.getDefault().unregister(this);
    }
}
