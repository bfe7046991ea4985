/*
 * Browses the device storage root for folders and, when the showDocuments attribute is true, for
 * document, image and .vpd files. It shows them in a RecyclerView, either as a list or as a
 * four-column grid, sorted by name or by date. The current folder, storage root name and root URI
 * are kept in shared preferences through SpUtil, and getOpenDirectory falls back to the storage
 * root when the saved folder is gone. Every listing update goes through loadDirectory, which
 * updates the path bar, rescans into fileItems and rebuilds the layout manager and adapter.
 * Clicking a folder opens it; clicking a supported file posts a ClipOpenLocalFileEvent with a type
 * code and notifies the OpenFileListener.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.eventbus.clipevent.ClipOpenLocalFileEvent;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FileBrowserView extends LinearLayout implements FileItemClickListener, FilePathView.pathOpenDirListener, StorageItemView.OnItemClickListener {
    /**
     * Matched against the whole file name with String.matches and case-sensitively: at least one
     * character must come before the ppt, pptx, doc, docx or pdf suffix, and upper-case suffixes
     * such as PDF do not match.
     */
    private static final String PRESENTATION_PATTERN = "(.*).(ppt|pptx|doc|docx|pdf)";
    /**
     * Keyed by a storage root's absolute path; onItemClick looks up the clicked item's storage
     * path here to restore that root's name and URI.
     */
    private Map<String, StorageItemInfo> storageItemInfos;
    private File rootDir;
    private LinearLayout storageContainer;
    private StorageItemView selectedStorageItem;
    /**
     * URI form of rootDir, used as the root path URI when the preferences hold none.
     */
    private String rootPathUri;

    // 文件与文件夹的导航条
    private FilePathView pathView;

    /**
     * Starts as ListView in init; the toolbar button toggles it, and loadDirectory picks the
     * layout manager and adapter from it.
     */
    private FileViewMode viewMode;
    private FileSortMode sortMode;
    /**
     * Replaced on every scanFiles call and handed to the new adapter; onFileItemClick indexes it
     * by adapter position, so both refer to the same list.
     */
    private List<FileItem> fileItems;
    private RecyclerView recyclerView;

    private OnBackItemClickListener onBackItemClickListener;
    PaddingItemDecoration itemDecoration;

    /**
     * Read from R.styleable.FileBrowserView_fileViewMode, with a default of true; when it is
     * false, scanFiles lists folders only.
     */
    private boolean showDocuments;

    /**
     * 第一次进入文件选择界面时，默认打开到文件夹列表视图
     */
    private enum FileViewMode {
        ListView,
        ThumbView
    }

    /**
     * 第一次进入文件选择界面时，默认文件名顺序展示所有文件
     */
    private enum FileSortMode {
        FileName,
        FileDate
    }

    public interface OnBackItemClickListener {
        void onBackClicked();
    }

    /**
     * 不管用户文件选择多么的凌乱，总能找回有效的、可用的文件夹。
     */
    private File getOpenDirectory() {
        // Returns the saved current_storage_real_path when it names an existing file and rootDir
        // otherwise; a saved path that exists but is not a directory is still returned, and
        // scanFiles then lists nothing for it.
        File rt = null;
        String path = SpUtil.getString3(getContext(), "current_storage_real_path", null);
        if (!TextUtils.isEmpty(path)) {
            rt = new File(path);
            if (!rt.exists()) {
                rt = this.rootDir;
            }
        } else {
            rt = this.rootDir;
        }
        return rt;
    }

    /**
     * 文件浏览工具的点击事件处理。1个切换当前文件夹的浏览方式，1个切换当前文件列表的排序方式
     */
    private void setupToolbarButtons() {
        // Each button flips its mode, sets its own background (file_thumb or file_list, timesort
        // or file_name_sort) and reloads the folder from getOpenDirectory, which is the saved
        // path, not necessarily what pathView shows.
        ImageButton btnFileListMode = (ImageButton) findViewById(R.id.btnFileListMode);
        ImageButton btnFileSortMode = (ImageButton) findViewById(R.id.btnFileSortMode);
        btnFileListMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileBrowserView.this.viewMode == FileBrowserView.FileViewMode.ListView) {
                    FileBrowserView.this.viewMode = FileBrowserView.FileViewMode.ThumbView;
                } else {
                    FileBrowserView.this.viewMode = FileBrowserView.FileViewMode.ListView;
                }

                if (FileBrowserView.this.viewMode == FileBrowserView.FileViewMode.ListView) {
                    btnFileListMode.setBackground(ResourcesCompat.getDrawable(FileBrowserView.this.getResources(), R.drawable.file_thumb, null));
                } else {
                    btnFileListMode.setBackground(ResourcesCompat.getDrawable(FileBrowserView.this.getResources(), R.drawable.file_list, null));
                }

                loadDirectory(getOpenDirectory());
            }
        });

        btnFileSortMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileBrowserView.this.sortMode == FileBrowserView.FileSortMode.FileName) {
                    FileBrowserView.this.sortMode = FileBrowserView.FileSortMode.FileDate;
                } else {
                    FileBrowserView.this.sortMode = FileBrowserView.FileSortMode.FileName;
                }

                if (FileBrowserView.this.sortMode == FileBrowserView.FileSortMode.FileName) {
                    btnFileSortMode.setBackground(ResourcesCompat.getDrawable(FileBrowserView.this.getResources(), R.drawable.timesort, null));
                } else {
                    btnFileSortMode.setBackground(ResourcesCompat.getDrawable(FileBrowserView.this.getResources(), R.drawable.file_name_sort, null));
                }

                loadDirectory(getOpenDirectory());
            }
        });
    }

    /**
     * 根据指定的文件，加载文件夹路径
     * @param dir 指定的文件夹
     */
    private void loadDirectory(File dir) {
        // The path bar's root values come from the preferences and fall back to rootPathUri and
        // the default storage name.
        this.pathView.setRootDirPathUri(getCurrentStorageRootPathUri());
        this.pathView.setRootDirPathName(getCurrentStorageRootName());
        this.pathView.setPath(dir);
        scanFiles(dir, this.sortMode);
        // Removing the decoration first leaves exactly one after the grid branch adds it, and none
        // in list mode, however often this runs.
        this.recyclerView.removeItemDecoration(this.itemDecoration);
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.Adapter adapter;
        // A new layout manager and adapter are built on every load; each adapter wraps the freshly
        // scanned fileItems and uses this view as its click listener.
        if (this.viewMode == FileViewMode.ListView) {
            layoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(layoutManager);
            adapter = new FileListViewAdapter(this.fileItems, this);
            this.recyclerView.setAdapter(adapter);
        } else if (this.viewMode == FileViewMode.ThumbView) {
            // Four columns, the same row width that padWithEmptyItems counts in.
            layoutManager = new GridLayoutManager(getContext(), 4);
            this.recyclerView.setLayoutManager(layoutManager);
            adapter = new FileThumbViewAdapter(this.fileItems, this);
            this.recyclerView.addItemDecoration(this.itemDecoration);
            this.recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reads outHeight and outWidth from the options and doubles inSampleSize while both halved
     * dimensions, divided by it, stay above the request. For example, with height 4000, width 3000
     * and 1000 by 1000 requested, the halves are 2000 and 1500; at 1 both exceed, so it becomes 2;
     * at 2, 1000 is not above 1000, so 2 is returned. Images already within the request give 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            for (int halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * 判断文件是否是影像文件
     */
    private boolean isImageFile(String name) {
        // Case-insensitive suffix test for .jpg, .jpeg, .png and .bmp; the ternary just returns
        // whether any of them matched.
        return !name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith(".jpeg") && !name.toLowerCase().endsWith(".png") && !name.toLowerCase().endsWith(".bmp") ? false : true;
    }

    /**
     * Counts the folders and, when they leave a partly filled row of four and other items follow,
     * inserts FileItem(true) placeholders at index folderCnt so the next item starts a new grid
     * row; that index is the end of the folders only if they come first. For example, 6 folders
     * plus files gives 6 % 4 = 2, so 2 placeholders go in at index 6. A folder count divisible by
     * 4, or a list of folders only, adds nothing.
     */
    private void padWithEmptyItems(List<FileItem> items) {
        int folderCnt = 0;

        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            if (item.getType() == FileItem.typeFolder) {
                ++folderCnt;
            }
        }

        int foldersInLastRow = folderCnt % 4;
        int itemsAddedToLastRow = 4 - foldersInLastRow;
        if (foldersInLastRow != 0) {
            if (folderCnt != items.size()) {
                for (int i = 0; i < itemsAddedToLastRow; ++i) {
                    items.add(folderCnt, new FileItem(true));
                }

            }
        }
    }

    /**
     * 获取指定文件夹路径中的所有文件列表
     */
    private void scanFiles(File dir, FileBrowserView.FileSortMode sortMode) {
        // Builds a new list on each call; a missing, hidden or non-directory dir gives an empty
        // list.
        List<FileItem> items = new ArrayList<>();
        if (dir.isDirectory() && dir.exists() && !dir.isHidden()) {
            File[] files = dir.listFiles();
            if (files == null) {
                // A folder that cannot be listed gives an empty list.
                this.fileItems = items;
                return;
            }
            for (File file : files) {
                // Hidden entries are always skipped and folders are always listed. Other files are
                // listed only when showDocuments is true, tested in the order presentation, image,
                // .vpd, and the .vpd check is case-sensitive, unlike the image check. Any other
                // file is left out.
                if (file.exists() && !file.isHidden()) {
                    if (file.isDirectory()) {
                        items.add(new FileItem(file, file.getName(), new Date(file.lastModified()), FileItem.typeFolder));
                    } else if (file.getName().matches(PRESENTATION_PATTERN) && showDocuments) {
                        items.add(new FileItem(file, file.getName(), new Date(file.lastModified()), FileItem.typeDocument));
                    } else if (isImageFile(file.getName()) && showDocuments) {
                        items.add(new FileItem(file, file.getName(), new Date(file.lastModified()), FileItem.typePicture));
                    } else if (file.getName().endsWith(".vpd") && showDocuments) {
                        items.add(new FileItem(file, file.getName(), new Date(file.lastModified()), FileItem.typeVideo));
                    }
                }
            }
        }

        if (sortMode == FileSortMode.FileName) {
            Collections.sort(items, FileItemComparator.nameComparator());
        } else if (sortMode == FileSortMode.FileDate) {
            Collections.sort(items, FileItemComparator.dateComparator());
        }

        this.fileItems = items;
    }

    /**
     * Collects placeholders first and removes them afterwards, so items is not changed while it is
     * being iterated; each List.remove(Object) call removes one equal element.
     */
    private void removePlaceholders(List<FileItem> items) {
        List<FileItem> removeItems = new ArrayList<>();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            if (item.isPlaceholder()) {
                removeItems.add(item);
            }
        }

        iterator = removeItems.iterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            items.remove(item);
        }
    }

    /**
     * 添加本地存储所占用的ITEM条目
     */
    private void addStorageItemView() {
        // The map is reused across refresh calls, so its entries are cleared; refresh also empties
        // storageContainer before calling this, so the root item is not added twice.
        if (this.storageItemInfos == null) {
            this.storageItemInfos = new HashMap<>();
        } else {
            this.storageItemInfos.clear();
        }

        File storageRoot = this.rootDir;
        // Nothing is added when the storage root is missing or is not a directory.
        if (storageRoot.exists() && storageRoot.isDirectory()) {
            boolean rootItemSelected = false;
            String currentRealPath = SpUtil.getString3(getContext(), "current_storage_real_path", null);
            // When there is no saved folder, or the saved one no longer exists or cannot be read,
            // all three preferences are reset to the storage root and the root item is marked
            // selected.
            if (TextUtils.isEmpty(currentRealPath)) {
                rootItemSelected = true;
                SpUtil.putString3(getContext(), "current_storage_root_name", getResources().getString(R.string.file_open_storage));
                SpUtil.putString3(getContext(), "current_storage_root_path_uri", this.rootPathUri);
                SpUtil.putString3(getContext(), "current_storage_real_path", this.rootDir.getAbsolutePath());
            } else {
                File realPathFile = new File(currentRealPath);
                if (!realPathFile.exists() || !realPathFile.canRead()) {
                    rootItemSelected = true;
                    SpUtil.putString3(getContext(), "current_storage_root_name", getResources().getString(R.string.file_open_storage));
                    SpUtil.putString3(getContext(), "current_storage_root_path_uri", this.rootPathUri);
                    SpUtil.putString3(getContext(), "current_storage_real_path", this.rootDir.getAbsolutePath());
                }
            }

            // The item is also marked selected when the saved root name equals the default storage
            // name, which is the case after any earlier reset.
            this.selectedStorageItem = new StorageItemView(getContext(), 1, storageRoot, rootItemSelected || this.getCurrentStorageRootName().equals(this.getContext().getResources().getString(R.string.file_open_storage)));
            StorageItemInfo info = new StorageItemInfo();
            info.setItemRootName(getResources().getString(R.string.file_open_storage));
            info.setItemRootPathUri(this.rootPathUri);
            info.setItemRootPath(this.rootDir.getAbsolutePath());
            // onItemClick finds this entry only if the item's getStoragePath() returns this same
            // absolute path string.
            this.storageItemInfos.put(info.getItemRootPath(), info);
            this.selectedStorageItem.setOnItemClickListener(this);
            this.storageContainer.addView(this.selectedStorageItem);
        }

    }

    /**
     * Order matters: the modes and itemDecoration must exist before the first loadDirectory, which
     * removes the decoration, and rootDir and rootPathUri must be set before addStorageItemView
     * and getOpenDirectory read them.
     */
    private void init(Context context) {
        this.viewMode = FileViewMode.ListView;
        this.sortMode = FileSortMode.FileName;

        int dividerHeight = this.getResources().getDimensionPixelSize(R.dimen.file_folder_divider_height);
        this.itemDecoration = new PaddingItemDecoration(this.getContext(), dividerHeight);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.file_browser_view, this, true);
        ImageButton file_back = (ImageButton) findViewById(R.id.file_back);
        this.pathView = (FilePathView) findViewById(R.id.filePahtString);
        this.recyclerView = (RecyclerView) findViewById(R.id.file_item_recycler);
        this.storageContainer = (LinearLayout) findViewById(R.id.ll_storage_container);
        this.pathView.setListener(this);
        this.rootDir = new File(StorageUtil.getStorageRootPath(this.getContext()));
        this.rootPathUri = this.rootDir.toURI().toString();
        this.addStorageItemView();
        file_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileBrowserView.this.onBackItemClickListener != null) {
                    FileBrowserView.this.onBackItemClickListener.onBackClicked();
                }

            }
        });
        this.setupToolbarButtons();
        this.loadDirectory(this.getOpenDirectory());
    }

    @Override
    public void onOpenDir(File path) {
        this.loadDirectory(path);
    }

    /**
     * 点击了已经在界面视图上的本地存储相关的ITEM
     */
    @Override
    public void onItemClick(StorageItemView item, File file) {
        // Switching items resets the previous item's background and selected flag before the new
        // item is remembered.
        if (item != this.selectedStorageItem) {
            this.selectedStorageItem.setBackgroundColor(Color.parseColor("#EDEDED"));
            this.selectedStorageItem.setSelectedItem(false);
            this.selectedStorageItem = item;
        }

        // For a known root, the saved root name and URI are taken from its StorageItemInfo and the
        // saved folder becomes the clicked file, so later getOpenDirectory calls return there; for
        // an unknown root, the folder is loaded without saving anything.
        if (!(this.storageItemInfos == null || !this.storageItemInfos.containsKey(item.getStoragePath()))) {
            StorageItemInfo storageItemInfo = this.storageItemInfos.get(item.getStoragePath());
            if (storageItemInfo != null) {
                SpUtil.putString3(getContext(), "current_storage_root_name", storageItemInfo.getItemRootName());
                SpUtil.putString3(getContext(), "current_storage_root_path_uri", storageItemInfo.getItemRootPathUri());
                SpUtil.putString3(getContext(), "current_storage_real_path", file.getAbsolutePath());
                this.pathView.setRootDirPathUri(storageItemInfo.getItemRootPathUri());
                this.pathView.setRootDirPathName(storageItemInfo.getItemRootName());
            }
        }

        this.loadDirectory(file);
    }

    /**
     * 当用户点击文件项后的处理过程
     */
    @Override
    public void onFileItemClick(int position) {
        // position is an index into fileItems, the same list the current adapter was built from.
        FileItem item = this.fileItems.get(position);
        File file = item.getFile();
        // Items without a File do nothing when clicked.
        if (file != null) {
            // Entering a folder saves it as the current folder, so the toolbar toggles and refresh
            // reopen it.
            if (file.isDirectory()) {
                loadDirectory(file);
                SpUtil.putString3(getContext(), "current_storage_real_path", file.getAbsolutePath());
            } else {
                String filePath;
                // Type codes posted in ClipOpenLocalFileEvent are 1 for an image, 2 for .vpd and 3
                // for a presentation, and other files post nothing; the OpenFileListener is told
                // only after the event has been posted.
                if (this.isImageFile(file.getName())) {
                    ClipOpenLocalFileEvent clipMsg = new ClipOpenLocalFileEvent();
                    clipMsg.setFileType(1);
                    filePath = file.getAbsolutePath();
                    clipMsg.setFilePath(filePath);
                    EventBus.getDefault().post(clipMsg);
                    if (this.openFileListener != null) {
                        this.openFileListener.onFileOpened();
                    }
                } else if (file.getName().endsWith(".vpd")) {
                    ClipOpenLocalFileEvent clipMsg = new ClipOpenLocalFileEvent();
                    clipMsg.setFileType(2);
                    filePath = file.getAbsolutePath();
                    clipMsg.setFilePath(filePath);
                    EventBus.getDefault().post(clipMsg);
                    if (this.openFileListener != null) {
                        this.openFileListener.onFileOpened();
                    }
                } else if (file.getName().matches(PRESENTATION_PATTERN)) {
                    ClipOpenLocalFileEvent clipMsg = new ClipOpenLocalFileEvent();
                    clipMsg.setFileType(3);
                    filePath = "onFileItemClickListener: " + file.getAbsolutePath();
                    clipMsg.setFilePath(file.getAbsolutePath());
                    EventBus.getDefault().post(clipMsg);
                    if (this.openFileListener != null) {
                        this.openFileListener.onFileOpened();
                    }
                }
            }

        }
    }

    /**
     * showDocuments is read before init because init ends with loadDirectory, whose scan depends
     * on it; the TypedArray is recycled right after it is read.
     */
    public FileBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FileBrowserView);
        this.showDocuments = styledAttributes.getBoolean(R.styleable.FileBrowserView_fileViewMode, true);
        styledAttributes.recycle();
        this.init(context);
    }

    public interface OpenFileListener {
        void onFileOpened();
    }

    public OpenFileListener openFileListener;

    /**
     * Each of these getters reads its preference with a fallback to the storage root values, so it
     * returns a usable value even before anything has been saved.
     */
    public String getCurrentStorageRealPath() {
        return SpUtil.getString3(getContext(), "current_storage_real_path", this.rootDir.getAbsolutePath());
    }

    public String getCurrentStorageRootName() {
        return SpUtil.getString3(getContext(), "current_storage_root_name", getResources().getString(R.string.file_open_storage));
    }

    public String getCurrentStorageRootPathUri() {
        return SpUtil.getString3(getContext(), "current_storage_root_path_uri", this.rootPathUri);
    }

    /**
     * Clears the storage item views before re-adding them, then reloads the saved folder, which
     * addStorageItemView may just have reset to the root.
     */
    public void refresh() {
        this.storageContainer.removeAllViews();
        this.addStorageItemView();
        this.loadDirectory(this.getOpenDirectory());
    }

    public void setOnBackItemClickListener(OnBackItemClickListener onBackItemClickListener) {
        this.onBackItemClickListener = onBackItemClickListener;
    }

    public void setOpenFileListener(OpenFileListener openFileListener) {
        this.openFileListener = openFileListener;
    }
}
