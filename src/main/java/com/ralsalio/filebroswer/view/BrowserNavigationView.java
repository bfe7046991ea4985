/*
 * Side navigation that stacks a cloud module and a local module under a clickable title. The local
 * entries are rebuilt from StorageUtil: first the document directory, then one entry per extra
 * storage directory that exists. The cloud entries come from YunPanFileBrowser instances, plus
 * optional FTP and email entries. Clicks from both modules reach one
 * OnFileNavigationItemClickListener with a navigation type (0 local, 1 cloud or FTP, 2 email).
 * currentItem remembers the last clicked id and side, so loadLocalData can tell whether a chosen
 * local entry still exists.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.base.YunPanFileBrowser;
import com.ralsalio.filebroswer.bean.BrowserNavigationItem;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.vpanel.filebrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowserNavigationView extends LinearLayout {

    private static final String logTag = "BrowserNavigationView";

    private BrowserNavigationModule cloudModule;

    private BrowserNavigationModule localModule;

    private TextView titleView;


    private String titleText;

    private OnFileNavigationItemClickListener navigationListener;

    /**
     * Defaults to true, and only controls the cloud module's visibility.
     */
    private boolean showYunPan;

    private View titleContainer;

    private List<BrowserNavigationItem> localItems = new ArrayList<>();

    private List<BrowserNavigationItem> yunPanItems = new ArrayList<>();

    private List<BrowserNavigationItem> saveLocalItems = new ArrayList<>();

    private List<YunPanFileBrowser> yunPanBrowsers;

    /**
     * Written only inside the click handlers, and only when a listener is set, so without a
     * listener it never records a choice.
     */
    private BrowserNavigationItem currentItem = new BrowserNavigationItem();

    public BrowserNavigationView(Context context) {
        super(context, null);
    }

    public BrowserNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.browser_navigation_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrowserNavigationView);
        // Falls back to the file_open_file title when the attribute is absent.
        int titleRes = typedArray.getResourceId(R.styleable.BrowserNavigationView_browser_title, R.string.file_open_file);
        showYunPan = typedArray.getBoolean(R.styleable.BrowserNavigationView_show_yun_pan, true);
        titleText = context.getString(titleRes);
        typedArray.recycle();

        initViews();
        refreshLocalData();
    }

    /**
     * Returns true only when the last click was local and its id is still among the rebuilt
     * entries. It returns false when nothing local was ever clicked.
     */
    public boolean refreshLocalData() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        return loadLocalData();
    }

    /**
     * Replaces saveLocalItems with one fixed entry whose id and path are the same literal.
     */
    public void addSaveLocalItem() {

        saveLocalItems.clear();

        BrowserNavigationItem item = new BrowserNavigationItem();
        String name = "本地存储";
        item.setItemName(name);

        String id = "123";
        item.setItemPath(id);

        item.setItemId(id);

        item.setIconResource(R.drawable.icon_local);

        saveLocalItems.add(item);
    }

    /**
     * Appends to yunPanItems without calling cloudModule.setItems. setYunPanBrowsers clears
     * yunPanItems, so this must run after it for the entry to remain.
     */
    public void addFtpItem() {

        BrowserNavigationItem item = new BrowserNavigationItem();
        String name = "FTP";
        item.setItemName(name);

        String id = "ftp";
        item.setItemPath(id);

        item.setItemId(id);

        item.setIconResource(R.drawable.icon_ftp);

        item.setFileBrowserType(3);

        yunPanItems.add(item);
    }

    /**
     * Appended with browser type 2; a click on it is routed as navigation type 2 (email).
     */
    public void addEmailItem() {

        BrowserNavigationItem item = new BrowserNavigationItem();
        String name = "Email";
        item.setItemName(name);

        String id = "email";
        item.setItemPath(id);

        item.setItemId(id);

        item.setIconResource(R.drawable.icon_local);

        item.setFileBrowserType(2);

        // The same ordering rule as for the FTP item applies: a later setYunPanBrowsers removes
        // this entry.
        yunPanItems.add(item);
    }

    private boolean loadLocalData() {
        localItems.clear();

        // The document directory becomes the first local entry. The storage root is used only to
        // keep the built-in storage out of the USB entries.
        String documentDir = StorageUtil.getDocumentDir();

        String storageRoot = StorageUtil.getStorageRoot(CloudGlobal.appContext);

        BrowserNavigationItem localItem = new BrowserNavigationItem();
        String name = getContext().getString(R.string.local_storage);
        localItem.setItemName(name);

        String id = documentDir;
        localItem.setItemPath(id);

        localItem.setItemId(id);

        localItem.setIconResource(R.drawable.icon_local);

        localItems.add(localItem);

        List<String> list = StorageUtil.getStoragePaths(getContext(), true);

        boolean success = false;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i);

                // Empty paths, and the path equal to the storage root (ignoring case), are
                // skipped.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                if (path.equalsIgnoreCase(storageRoot)) {
                    continue;
                }

                File file = new File(list.get(i));
                if (file.exists() && file.isDirectory()) {
                    BrowserNavigationItem item = new BrowserNavigationItem();
                    // The number comes from the index in the raw list, so skipped paths leave
                    // gaps. For example, with [root, A], A is labelled USB2.
                    name = "USB" + (i + 1);
                    item.setItemName(name);

                    id = file.getAbsolutePath();
                    item.setItemPath(id);

                    item.setItemId(id);

                    item.setIconResource(R.drawable.icon_usb);

                    localItems.add(item);
                }
            }
            // Only reached when the path list is non-null. Otherwise localItems is rebuilt but the
            // module keeps its earlier items.
            localModule.setItems(localItems);
        }

        // Checked only when the last click was local. If that id no longer matches any entry, for
        // example because a drive was removed, the selection moves to index 0, the document
        // directory.
        if (!TextUtils.isEmpty(currentItem.getItemId())
                && currentItem.getFileBrowserType() == 0) {
            for (BrowserNavigationItem item : localItems) {
                String info = "initLocalData: mCurNavigationItem.id = " + currentItem.getItemId() + " , item.id = " + item.getItemId();
                if (currentItem.getItemId().equalsIgnoreCase(item.getItemId())) {
                    success = true;
                    break;
                }
            }

            if (!success) {
                selectLocalItem(0);
            }

        }

        return success;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_navigation_title);
        titleContainer = findViewById(R.id.ll_title_container);

        cloudModule = findViewById(R.id.browser_navigation_module_cloud);
        localModule = findViewById(R.id.browser_navigation_module_local);

        // Hiding the cloud module leaves its listener and items in place.
        if (showYunPan) {
            cloudModule.setVisibility(View.VISIBLE);
        } else {
            cloudModule.setVisibility(View.GONE);
        }

        cloudModule.setOnBrowserNavigationModuleItemClickListener(new BrowserNavigationModule.OnBrowserNavigationModuleItemClickListener() {
            @Override
            public void onNavigationItemClick(int fileBrowserType, String id, String name, String path) {
                if (navigationListener != null) {
                    // The email item (browser type 2) is navigation type 2; the others are cloud or FTP.
                    navigationListener.onNavigationItemClick(fileBrowserType, fileBrowserType == 2 ? 2 : 1, id, name, path);
                    // The side is recorded as 1 even for email clicks, so any cloud-side click
                    // makes loadLocalData skip its local check.
                    currentItem.setItemId(id);
                    String info = "initLocalData: setYun ,itemId = " + id;
                    currentItem.setFileBrowserType(1);
                }
            }
        });

        localModule.setOnBrowserNavigationModuleItemClickListener(new BrowserNavigationModule.OnBrowserNavigationModuleItemClickListener() {
            @Override
            public void onNavigationItemClick(int fileBrowserType, String id, String name, String path) {
                if (navigationListener != null) {
                    // Local clicks always use navigation type 0, whatever browser type the item
                    // carries.
                    navigationListener.onNavigationItemClick(fileBrowserType, 0, id, name, path);
                    currentItem.setItemId(id);
                    String info = "initLocalData: setLocal ,itemId = " + id;
                    currentItem.setFileBrowserType(0);
                }
            }
        });

        // A tap on the title area is passed through as onTitleClick.
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onTitleClick();
                }
            }
        });
    }

    /**
     * Returns the document directory entry, or null if localItems is empty.
     */
    public BrowserNavigationItem getLocalNavigationItem() {
        return localItems.size() == 0 ? null : localItems.get(0);
    }

    public String getLocalNavigationItemId() {
        return localModule.getSelcectNavigationItemId();
    }

    /**
     * Rebuilds the cloud entries from scratch: one per browser, in list order. A null list yields
     * an empty cloud module.
     */
    public void setYunPanBrowsers(List<YunPanFileBrowser> list) {
        yunPanItems.clear();
        yunPanBrowsers = list;

        if (list != null) {
            for (YunPanFileBrowser yunPanBrowser : list) {
                String info = "initYunPanData: yunPanBrowser = " + yunPanBrowser.getClass();
                BrowserNavigationItem item = new BrowserNavigationItem();
                String cloudName = yunPanBrowser.getCloudName();
                item.setItemName(cloudName);

                // The item path holds the root path and the item id holds the login URL.
                String rootPath = yunPanBrowser.getRootPath();
                item.setItemPath(rootPath);
                item.setItemId(yunPanBrowser.getLoginUrl());

                item.setIconResource(yunPanBrowser.getIconResId());

                yunPanItems.add(item);
            }
        }

        cloudModule.setItems(yunPanItems);
    }

    /**
     * Passing -1 to the cloud module clears its highlight, so only one module shows a selection.
     */
    public void selectLocalItem(int index) {
        localModule.selectItem(index);
        cloudModule.selectItem(-1);
    }

    /**
     * Clears only the opposite module's highlight; it does not choose an entry in the named
     * module.
     */
    public void selectModule(boolean isCloud) {
        if (isCloud) {
            localModule.selectItem(-1);
        } else {
            cloudModule.selectItem(-1);
        }
    }

    public interface OnFileNavigationItemClickListener {
        void onNavigationItemClick(int fileBrowserType, int navigationType, String id, String name, String path);

        void onTitleClick();
    }

    public void setOnFileNavigationItemClickListener(OnFileNavigationItemClickListener listener) {
        navigationListener = listener;
    }

    /**
     * Types other than 0 and 1 are ignored. The stored titleText is what refreshLocalData writes
     * back later.
     */
    public void setTitle(int type) {
        switch (type) {
            case 0:
                titleText = getContext().getString(R.string.file_open_file);
                titleView.setText(titleText);
                break;

            case 1:
                titleText = getContext().getString(R.string.file_save_file);
                titleView.setText(titleText);
                break;
        }
    }
}
