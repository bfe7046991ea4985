/*
 * Browses the device file system. loadFiles lists the direct children of a directory, or a single
 * entry when given a file path. searchFiles walks recursively from the view's current path and
 * collects every entry whose name contains a substring. Both do their file work on an io thread
 * and deliver results on the main thread. Only the search is kept in loadDisposable, so
 * cancelSearch and each new search dispose the previous walk, while a listing cannot be cancelled.
 */
package com.ralsalio.filebroswer.presenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralsalio.filebroswer.base.OpenFileExecuter;
import com.ralsalio.filebroswer.bean.LocalFileData;
import com.ralsalio.filebroswer.presenter.contract.LocalStorageContract;
import com.ralsalio.filebroswer.utils.FileCategoryUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStoragePresenter implements LocalStorageContract.Presenter
{
    private LocalStorageContract.View view;

    private Disposable loadDisposable;

    /**
     * Depth-first walk that appends matches to files as it goes. Matching is a case-sensitive
     * contains, so "log" matches "catalog.txt" but not "Log.txt", and an empty fileName matches
     * every name.
     */
    private void traverseFiles(String fileName, File file, List<LocalFileData> files) {
        File curFile;
        File[] children = file.listFiles();
        // 无法读取的目录返回null
        if(children == null) {
            return;
        }
        for(File file1 : children) {
            curFile = file1;
            String msg = "traverseFile: curFile = " + file1.getName();
            // Entries that no longer exist by the time they are visited are skipped.
            if(!curFile.exists()) {
                continue;
            }
            // A matching directory is added before its contents, so a parent precedes its children
            // in the result.
            if(curFile.isDirectory()) {
                if(curFile.getName().contains(fileName)) {
                    LocalFileData data = new LocalFileData();
                    data.setDir(true);
                    data.setFileCategory(FileCategoryUtil.resolveCategory(false, curFile.getName()));
                    data.setFileName(curFile.getName());
                    data.setFileTimestamp(curFile.lastModified());
                    data.setPath(curFile.getAbsolutePath());
                    files.add(data);
                }
                // Every directory is descended into whether or not its own name matched.
                traverseFiles(fileName, curFile, files);
            } else {
                String cFileName = curFile.getName();
                // Entries with empty names are skipped before matching.
                if(TextUtils.isEmpty(cFileName)) {
                    continue;
                }
                // 检测是否包含要查找的文件名
                if(cFileName.contains(fileName)) {
                    LocalFileData data = new LocalFileData();
                    data.setDir(false);
                    data.setFileCategory(FileCategoryUtil.resolveCategory(true, cFileName));
                    data.setFileName(cFileName);
                    data.setFileTimestamp(curFile.lastModified());
                    data.setPath(curFile.getAbsolutePath());
                    files.add(data);
                }
            }

        }
    }

    @Override
    public void cancelSearch()
    {
        // Disposing drops the pending result. traverseFiles never checks disposal, so a walk that
        // is already running continues until it returns.
        if(loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    @Override
    public void attachView(LocalStorageContract.View view)
    {
        this.view = view;
    }

    @Override
    public void openFile(String filePath)
    {
        // Opening is handed straight to OpenFileExecuter; no view callback is made.
        OpenFileExecuter.openFile(filePath);
    }

    @Override
    public void detachView(LocalStorageContract.View view)
    {
        // Only the view is cleared; a running search is not disposed here.
        this.view = null;
    }

    @SuppressLint("CheckResult")
    @Override
    public void searchFiles(final String curDir)
    {
        // An earlier search is disposed so its result cannot overwrite this one.
        if(loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // The curDir argument is used as the name fragment to match, while the walk itself starts
        // at view.getCurrentPath().
        loadDisposable = Observable.just(curDir)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<List<LocalFileData>>>()
                {
                    @Override
                    public ObservableSource<List<LocalFileData>> apply(String s) throws Exception
                    {
                        List<LocalFileData> cloudFileData = new ArrayList<>();
                        // The view is read on the io thread, so it must still be attached when the
                        // search starts.
                        traverseFiles(s, new File(view.getCurrentPath()), cloudFileData);
                        return  Observable.just(cloudFileData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalFileData>>()
                {
                    @Override
                    public void accept(List<LocalFileData> localFileData) throws Exception
                    {
                        // No matches is shown with showEmpty(true) rather than an empty list.
                        if (localFileData != null && localFileData.size() != 0)
                        {
                            view.showFileList(localFileData);
                        } else
                        {
                            view.showEmpty(true);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadFiles(String curDir)
    {
        // This subscription is not stored, so a listing cannot be cancelled and overlapping calls
        // each deliver their own result.
        Observable.just(curDir)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<LocalFileData>>()
                {
                    @Override
                    public List<LocalFileData> apply(String curDir) throws Exception
                    {
                        // localFiles is a new list on each call. The list handed to the
                        // view is this same list.
                        List<LocalFileData> localFiles = new ArrayList<>();
                        File curfile = new File(curDir);
                        // A path that does not exist yields an empty list, which leads to
                        // showEmpty(false).
                        if(curfile.exists()) {
                            File file;
                            if(curfile.isDirectory()) {
                                String msg = "apply: prepareFileList dir = " + curfile.getAbsolutePath();
                                // listFiles returns null for an unreadable directory, which also
                                // yields an empty list.
                                File[] files = curfile.listFiles();
                                if(files == null || !curfile.exists()){
                                    return localFiles;
                                }
                                int length = files.length;
                                for (int i = 0; i < length; i++)
                                {
                                    file = files[i];
                                    LocalFileData data = new LocalFileData();
                                    // Directories get resolveCategory(false, ...) and files get
                                    // resolveCategory(true, ...), matching the flags used by
                                    // traverseFiles.
                                    data.setFileCategory(FileCategoryUtil.resolveCategory(file.isFile(), file.getName()));
                                    data.setFileName(file.getName());
                                    data.setFileTimestamp(file.lastModified());
                                    data.setPath(file.getAbsolutePath());
                                    data.setDir(file.isDirectory());
                                    localFiles.add(data);
                                }
                            } else {
                                // A path that names a file yields a one-entry list categorised
                                // with getCategory instead of resolveCategory.
                                String msg = "apply: prepareFileList file = " + curfile.getAbsolutePath();
                                LocalFileData data = new LocalFileData();
                                data.setFileCategory(FileCategoryUtil.getCategory(curfile.getName()));
                                data.setFileName(curfile.getName());
                                data.setFileTimestamp(curfile.lastModified());
                                data.setPath(curfile.getAbsolutePath());
                                data.setDir(false);
                                localFiles.add(data);
                            }
                        }
                        return localFiles;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalFileData>>()
                {
                    @Override
                    public void accept(List<LocalFileData> localFileData) throws Exception
                    {
                        // An empty listing calls showEmpty(false). Errors are reported with code
                        // "-1" and the exception message.
                        if(localFileData.size() == 0) {
                            view.showEmpty(false);
                        } else {
                            view.showFileList(localFileData);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                        view.showError("-1", throwable.getMessage());
                    }
                });
    }

}
