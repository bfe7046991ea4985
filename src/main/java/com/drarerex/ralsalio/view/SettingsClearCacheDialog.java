/*
 * Measures and deletes three cache locations: an ErrorLogDir folder and a VpanelLog folder under
 * external storage, plus the directory returned by StorageUtil.getConvertFilesDir. On each resume,
 * a background job scans all three with measureFiles in count mode and fills one
 * CacheFileSizeAndCount per location. It then posts back to the UI thread to hide the scanning
 * view and write the selectable total onto the clear button hint. Two toggle rows choose what to
 * delete: logItem covers both log folders and imageItem covers the app cache directory. The clear
 * button calls measureFiles in delete mode for the checked groups and then shows the completed
 * view.
 */
package com.drarerex.ralsalio.view;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.drarerex.ralsalio.bean.CacheFileSizeAndCount;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.io.File;

public class SettingsClearCacheDialog extends BaseSettingsDialog {
    private SettingsCommonItem logItem, imageItem;
    private TextView clearButton;
    /**
     * Sums of file count and bytes across all three locations, recomputed by each scan; totalSize
     * also helps choose the formatting unit in refreshClearHint.
     */
    private long totalSize = 0;
    private int totalCount = 0;
    private View itemsContainer, scanningView, completedView;

    private LottieAnimationView loadingView;

    /**
     * Set by scanCacheSize; the clear button returns early while any of them is still null, so
     * nothing can be deleted before the first scan has started.
     */
    private File errorLogDir,vpanelLogDir,appCacheDir;

    /**
     * Per-location counters. A null appCacheStats means no scan has run yet, which is how the row
     * toggles decide whether a hint refresh is possible.
     */
    private CacheFileSizeAndCount errorLogStats,vpanelLogStats,appCacheStats;
    private String errorLogPath = Environment.getExternalStorageDirectory().getPath() + "/ErrorLogDir";

    private String vpanelLogPath = Environment.getExternalStorageDirectory().getPath() + "/VpanelLog";

    /**
     *   清理和扫描缓存：
     * false:扫描缓存
     * true:清理缓存
     */
    public long measureFiles(File f,CacheFileSizeAndCount cacheFileSizeAndCount, boolean isClear) {
        long size = 0;
        // Walks the tree depth first, and subdirectories recurse with the same stats object, so
        // counts and sizes from every level add into one CacheFileSizeAndCount. In scan mode each
        // file adds 1 to count and its length to size; in delete mode nothing is counted. A path
        // that does not exist leaves the stats untouched.
        if (f.exists() && f.isDirectory()) {
            File[] childFiles = f.listFiles();
            // listFiles returns null when the directory cannot be read, so an empty array is
            // substituted and the loop does nothing.
            for (File file : childFiles != null ? childFiles : new File[0]) {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        size += measureFiles(file,cacheFileSizeAndCount,isClear);
                    } else if (!isClear) {
                        cacheFileSizeAndCount.setCount(cacheFileSizeAndCount.getCount()+1);
                        cacheFileSizeAndCount.setSize(cacheFileSizeAndCount.getSize()+file.length());
                        size += cacheFileSizeAndCount.getSize();
                    }else {
                        file.delete();
                    }

                }
            }
        } else if (f.exists() && f.isFile() ) {
            if(!isClear){
                cacheFileSizeAndCount.setCount(cacheFileSizeAndCount.getCount()+1);
                cacheFileSizeAndCount.setSize(cacheFileSizeAndCount.getSize()+f.length());
                size += cacheFileSizeAndCount.getSize();
            }else{
                f.delete();
            }
        }
        // This runs after the children are deleted, so a directory is empty by then and can itself
        // be removed; the root passed in is deleted too, not only its contents.
        if (isClear) {
            f.delete();
        }
        return size;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.setting_cache_clear_content;
    }

    @Override
    protected void setupData() {
    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        logItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logItem.toggleChecked();
                if (appCacheStats != null) {
                    refreshClearHint();
                }
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageItem.toggleChecked();
                if (appCacheStats != null) {
                    refreshClearHint();
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one group must be checked; otherwise a toast asks the user to pick one
                // and nothing is deleted.
                if (!logItem.isChecked() && !imageItem.isChecked()) {
                    ToastUtil.showToast(SettingsClearCacheDialog.this, getString(R.string.checkItemPlease));
                    return;
                }
                if (errorLogDir == null || vpanelLogDir == null || appCacheDir == null) {
                    return;
                }
                // The deletion below runs synchronously inside this click handler, so the loading
                // indicator covers the whole walk and is dismissed only after every chosen tree
                // has been removed.
                LoadingUtil.showLoading(SettingsClearCacheDialog.this);
                if(logItem.isChecked()&&imageItem.isChecked()){
                    // Fresh stats objects replace the scanned ones for the groups being deleted;
                    // delete mode never fills them, so they stay at zero afterwards.
                    errorLogStats = new CacheFileSizeAndCount();
                    vpanelLogStats = new CacheFileSizeAndCount();
                    appCacheStats = new CacheFileSizeAndCount();
                    measureFiles(errorLogDir,errorLogStats,true);
                    measureFiles(vpanelLogDir,vpanelLogStats,true);
                    measureFiles(appCacheDir,appCacheStats,true);
                }else if(logItem.isChecked()){
                    errorLogStats = new CacheFileSizeAndCount();
                    vpanelLogStats = new CacheFileSizeAndCount();
                    measureFiles(errorLogDir,errorLogStats,true);
                    measureFiles(vpanelLogDir,vpanelLogStats,true);
                }else{
                    appCacheStats = new CacheFileSizeAndCount();
                    measureFiles(appCacheDir,appCacheStats,true);
                }
                completedView.setVisibility(View.VISIBLE);
                itemsContainer.setVisibility(View.INVISIBLE);
                LoadingUtil.dismissLoading();
            }
        });
    }

    @Override
    protected void findViews() {
        logItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_log);
        imageItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_image);
        clearButton = (TextView) getContentContainer().findViewById(R.id.sci_clear);
        itemsContainer = getContentContainer().findViewById(R.id.items_container_ll);
        scanningView = getContentContainer().findViewById(R.id.clear_Cache_scaning);
        completedView = getContentContainer().findViewById(R.id.clear_cache_completed);
        loadingView = (LottieAnimationView) getContentContainer().findViewById(R.id.lav_cache_clear_loading);
        setNextVisible(false);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.cache_clear);
    }

    private void scanCacheSize() {
        LogUtil.printDebug("TAG", "scanCacheSize: ");
        // The File handles are built here on each scan, so the clear button only acts after
        // onResume has run this at least once.
        errorLogDir = new File(errorLogPath);
        vpanelLogDir = new File(vpanelLogPath);
        appCacheDir = new File(StorageUtil.getConvertFilesDir(SettingsClearCacheDialog.this));
        errorLogStats = new CacheFileSizeAndCount();
        vpanelLogStats = new CacheFileSizeAndCount();
        appCacheStats =  new CacheFileSizeAndCount();
        measureFiles(errorLogDir,errorLogStats,false);
        measureFiles(vpanelLogDir,vpanelLogStats,false);
        measureFiles(appCacheDir,appCacheStats,false);
        // Sums the three locations for refreshClearHint; for example, 3 + 5 + 10 files gives a
        // totalCount of 18.
        totalCount = errorLogStats.getCount()+vpanelLogStats.getCount()+appCacheStats.getCount();
        totalSize = errorLogStats.getSize()+vpanelLogStats.getSize()+appCacheStats.getSize();
    }

    private void refreshClearHint() {
        // Only checked groups contribute: with logs at 300 + 200 bytes and the cache at 4,000
        // bytes, checking just logItem gives 500.
        long clearedSize = 0;
        if (logItem.isChecked()) {
            clearedSize += vpanelLogStats.getSize() + errorLogStats.getSize();
        }
        if (imageItem.isChecked()) {
            clearedSize += appCacheStats.getSize();
        }

        // Unit choice, traced: a clearedSize of 2,000,000 is at least 1,024,000, so the unit
        // becomes 1,024,000. A clearedSize of 500 with a totalSize of 800 keeps the unit at 1. A
        // clearedSize of 500 with a totalSize of 5,000 gets 1024.
        int unit = 1;
        if (clearedSize >= 1000 * 1024) {
            unit = 1000 * 1024;
        } else if (totalSize < 1024) {
            unit = 1;
        } else {
            unit = 1024;
        }
        String sizeString = StorageUtil.formatSize(clearedSize, unit);
        clearButton.setHint(String.format(getString(R.string.btn_cache_Clear), sizeString));
    }


    @Override
    public void onResume() {
        super.onResume();

        scanningView.setVisibility(View.VISIBLE);

        loadingView.loop(true);
        loadingView.playAnimation();
        // Scanning walks the file system, so it runs on the JobExecutor thread; all view changes
        // are posted back through scanningView.
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    scanCacheSize();
                } catch (Exception e) {
                    // If the scan throws, the sizes are set to zero so the hint reports nothing to
                    // free.
                    errorLogStats.setSize(0);
                    vpanelLogStats.setSize(0);
                    appCacheStats.setSize(0);
                }

                // post runs this on the UI thread after the scan finishes, which is the first
                // point at which refreshClearHint can read filled stats.
                scanningView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.cancelAnimation();
                        scanningView.setVisibility(View.GONE);
                        refreshClearHint();
                    }
                });
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading animation loops, so it is cancelled here if the screen closes while a scan
        // is still showing it.
        if (loadingView != null) {
            if (loadingView.isAnimating()) {
                loadingView.cancelAnimation();
            }
        }
    }
}
