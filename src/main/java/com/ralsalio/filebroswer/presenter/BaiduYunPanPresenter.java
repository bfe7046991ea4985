/*
 * Runs a cloud-drive screen: it lists a remote directory, searches by keyword, downloads a file so
 * it can be opened, and uploads a local file in blocks. An upload starts in uploadFile, which
 * splits the file with splitIntoParts, builds a JSON list of per-block MD5 values, and calls
 * preCreate to get an upload id that is stamped onto every part. uploadParts then sends the parts
 * one at a time and, once the count matches, calls createFile. The fields localFile, remoteDir,
 * blockListJson, fileParts, uploadedCount and allUploaded are shared across these steps of the
 * running upload. attachView must come first, since results and errors are reported through the
 * view, and detachView clears it and disposes the block requests.
 */
package com.ralsalio.filebroswer.presenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.base.YunPanRequestCallback;
import com.ralsalio.filebroswer.bean.BaiduFileData;
import com.ralsalio.filebroswer.bean.BaiduFileDetail;
import com.ralsalio.filebroswer.bean.BaiduSearchResult;
import com.ralsalio.filebroswer.bean.CreateFileResponse;
import com.ralsalio.filebroswer.bean.FilePart;
import com.ralsalio.filebroswer.bean.PreCreateResponse;
import com.ralsalio.filebroswer.bean.UploadResponse;
import com.ralsalio.filebroswer.cloud.BaiduFileBrowser;
import com.ralsalio.filebroswer.err.ErrorType;
import com.ralsalio.filebroswer.err.FileBrowserErrorThrowable;
import com.ralsalio.filebroswer.net.NetworkManager;
import com.ralsalio.filebroswer.params.BaiduYunPanRequestParams;
import com.ralsalio.filebroswer.presenter.contract.BaiduYunPanContract;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.google.gson.Gson;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.vpanel.filebrowser.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class BaiduYunPanPresenter implements BaiduYunPanContract.Presenter
{
    private static final String TAG = "BaiduYunPanPresenter";

    /**
     * Set by attachView and set to null by detachView. Lists, search hits, errors and upload
     * feedback are all delivered through it.
     */
    private BaiduYunPanContract.View view;

    /**
     * Holds the per-block upload requests started in uploadParts so detachView can dispose all of
     * them at once.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * The most recent loadFiles request. cancelLoad disposes it.
     */
    private Disposable listDisposable;
    /**
     * The most recent search request. A new search or refresh disposes it so a stale result cannot
     * reach the view.
     */
    private Disposable searchDisposable;
    /**
     * The last keyword sent to the server. searchFiles skips a keyword equal to it, ignoring case,
     * and refresh resets it to "" so the same keyword can be searched again.
     */
    private String searchKeyword = "";

    /**
     * Rebuilt on each uploadParts call; it emits the parts of the current upload in list order.
     */
    private Flowable<FilePart> partFlowable;
    /**
     * The pull handle for the current upload. The slice success handler requests the next part,
     * and the slice error handler cancels it.
     */
    private Subscription uploadSubscription;
    /**
     * Reused on every split: splitIntoParts clears this list and returns this same object. Uploads
     * run one after another (uploadFile), so no earlier upload is still reading it.
     */
    private List<FilePart> fileParts = new ArrayList<>();
    // 上传的本地文件
    private File localFile;
    // 本地文件的路径
    private String localPath;
    // 上传后保存的网盘目录+文件名
    private String remoteDir;
    // json格式的md5列表
    private String blockListJson;


    /**
     * Reset to 0 at the start of uploadParts and raised by one for each block whose upload
     * succeeds.
     */
    private int uploadedCount;   // 记录上传完成的实际块数
    /**
     * Read in the subscriber's onComplete: createFile is sent only when this is true.
     */
    private boolean allUploaded;   // 标记是否上传完成

    /**
     * 将本地文件分块
     * @param localFilePath 本地文件全路径
     * @param blockSize 文件块大小（byte） 4MB
     */
    private List<FilePart> splitIntoParts(String localFilePath, long blockSize) {
        // The list is cleared before the existence check, so a missing file returns null and
        // leaves the shared list empty.
        fileParts.clear();
        File file = new File(localFilePath);
        if(!file.exists()) {
            return null;
        }
        long fileLength = file.length();
        String msg = "getBaiduFilePart: fileLength = " + fileLength;
        // A file no larger than one block becomes a single part from 0 to its length. A
        // zero-length file still yields one part, with start and end both 0.
        if(fileLength <= blockSize) {
            FilePart filePart = new FilePart(localFilePath, 0, fileLength);
            filePart.setPartId(0);
            fileParts.add(filePart);
        } else {
            // The part count is the ceiling of length divided by block size, computed in double.
            // For example, 10485760 bytes with a block size of 4194304 gives 2.5, which rounds up
            // to 3.
            int n = (int) Math.ceil(fileLength / Double.parseDouble(blockSize + ""));
            for (int i = 0; i < n; i++) {
                // The int i is widened to long before multiplying by blockSize. For the 3-part
                // example the starts are 0, 4194304 and 8388608.
                long start = i * blockSize;
                long end = start + blockSize;
                // Only the last part is clamped. In the example its end becomes 10485760 instead
                // of 12582912.
                if(end > file.length()) {
                    end = file.length();
                }
                FilePart filePart = new FilePart(localFilePath, start, end);
                filePart.setPartId(i);
                fileParts.add(filePart);
            }
        }
        return fileParts;
    }

    private void uploadParts(List<FilePart> parts, String accessToken) {
        // Without a token nothing is sent; finishRefresh is the only signal the view receives.
        if(TextUtils.isEmpty(accessToken)) {
            view.finishRefresh();
            return;
        }
        // Counters are reset per upload so a previous upload's count cannot mark this one
        // complete.
        uploadedCount = 0;
        allUploaded = false;
        // The emitter pushes every part into the BUFFER queue at once. Parts reach onNext only as
        // they are requested, and emission stops once the subscription is cancelled.
        partFlowable = Flowable.create(new FlowableOnSubscribe<FilePart>() {
            @Override
            public void subscribe(FlowableEmitter<FilePart> emitter) throws Exception
            {
                for (FilePart part : parts)
                {
                    if(!emitter.isCancelled()) {
                        emitter.onNext(part);
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);


        Subscriber<FilePart> subscriber = new Subscriber<FilePart>()
        {
            @Override
            public void onSubscribe(Subscription s) {
                uploadSubscription = s;
                // Only the first part is requested here. Each later part is requested from the
                // previous slice's success handler, so blocks go out strictly one after another.
                uploadSubscription.request(1);
            }

            @Override
            public void onNext(FilePart filePart) {
                Disposable disposable = NetworkManager.getInstance().getBaiduPcsApi()
                        .uploadSlice(accessToken, filePart.createPart(),
                                "upload", "tmpfile", filePart.getCloudPath(),
                                filePart.getUploadId(), filePart.getPartId())
                        .subscribe(new Consumer<UploadResponse>()
                        {
                            @Override
                            public void accept(UploadResponse uploadResponse) throws Exception
                            {
                                // Asks for the next part before counting this one. With 3 parts,
                                // the third success brings uploadedCount to 3, which equals
                                // parts.size(), so allUploaded becomes true.
                                uploadSubscription.request(1);
                                // 求出已上传的文件块数。
                                uploadedCount++;
                                if(uploadedCount == parts.size()) {
                                    // 如果上传的文件块数等于文件的实际块数则标识上传已完成。
                                    allUploaded = true;
                                }
                            }
                        }, new Consumer<Throwable>()
                        {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Cancelling stops any further parts from being delivered, and the
                                // subscriber then receives no onComplete, so createFile is never
                                // sent for a failed block.
                                uploadSubscription.cancel();
                                view.showError(new FileBrowserErrorThrowable(-20, ErrorType.CANCEL_UPLOAD));
                                throwable.printStackTrace();
                            }
                        });
                // Kept so detachView can dispose requests still in flight.
                disposables.add(disposable);
            }

            @Override
            public void onError(Throwable t) {
                view.showError(new FileBrowserErrorThrowable(-21, ErrorType.UPLOAD));
            }

            @Override
            public void onComplete() {
                // If the local file has disappeared by the time every part has been handed out,
                // the loading indicator is dismissed and no file is created.
                if(!localFile.exists()) {
                    LoadingUtil.dismissLoading();
                    return;
                }
                // 如果文件全部上传则开始最后一步创建文件操作
                if(allUploaded) {
                    // Every part carries the same upload id from preCreate, so the first part's id
                    // stands for the whole upload. blockListJson is the same MD5 list that was
                    // sent to preCreate, and the size is sent as a decimal string.
                    NetworkManager.getInstance().getBaiduApi()
                            .createFile(accessToken,
                                    remoteDir,
                                    localFile.length()+"",
                                    "0",
                                    parts.get(0).getUploadId(),
                                    blockListJson,
                                    3
                            ).subscribe(new Observer<CreateFileResponse>()
                    {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CreateFileResponse createFileResponse) {
                            // Errno 0 means the remote file was created. A toast event is posted
                            // and the current remote directory is re-entered so the new file
                            // appears.
                            if(createFileResponse.getErrno() == 0) {
                                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
                                // The cast requires the attached view to be a BaiduFileBrowser;
                                // any other view type throws ClassCastException here.
                                String remotePath = ((BaiduFileBrowser)view).getCurrentPath();
                                // An empty current path is treated as the root "/".
                                if(TextUtils.isEmpty(remotePath)) {
                                    remotePath = "/";
                                }
                                // 上传成功后刷新当前文件路径
                                ((BaiduFileBrowser)view).enterDirectory("", remotePath);
                                view.showToast(R.string.upload_succeed);
                                LoadingUtil.dismissLoading();
                            } else {
                                // Any non-zero errno from createFile is passed on unchanged as the
                                // error code.
                                view.showError(new FileBrowserErrorThrowable(createFileResponse.getErrno(), ErrorType.UPLOAD));
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            e.printStackTrace();
                            view.showError(new FileBrowserErrorThrowable(-22, ErrorType.UPLOAD_RETRY));
                        }

                        @Override
                        public void onComplete()
                        {
                            // Runs after onNext on either branch, so the loading indicator is
                            // dismissed whether or not the create succeeded.
                            LoadingUtil.dismissLoading();
                        }
                    });
                }
            }
        };
        // Subscribing is what starts the emitter and the first request(1).
        partFlowable.subscribe(subscriber);
    }

    @Override
    public void refresh()
    {
        // Cancels any search still in flight and forgets the last keyword, so the next searchFiles
        // call with the same keyword is sent rather than skipped.
        if(searchDisposable != null && !searchDisposable.isDisposed())
        {
            searchDisposable.dispose();
        }
        searchKeyword = "";
    }

    @SuppressLint("CheckResult")
    @Override
    public void searchFiles(String accessToken, String cloudDir, String keyword)
    {
        // For example, "Photo" right after "photo" is skipped and only hides the loading
        // indicator.
        if(TextUtils.isEmpty(keyword) || keyword.equalsIgnoreCase(searchKeyword))
        {
            view.hideLoading();
            return;
        }
        // Disposing the earlier search keeps its late result from replacing the new one.
        if(searchDisposable != null && !searchDisposable.isDisposed())
        {
            searchDisposable.dispose();
        }
        // The keyword is recorded before the request runs, so after a failed search the same
        // keyword stays blocked until refresh is called.
        searchKeyword = keyword;
        searchDisposable = NetworkManager.getInstance().getBaiduApi()
                .search(accessToken, cloudDir, keyword, "1")
                .subscribeOn(Schedulers.io())
                .flatMap(
                        new Function<BaiduSearchResult, ObservableSource<List<BaiduFileData.ListBean>>>()
                        {
                            @Override
                            public ObservableSource<List<BaiduFileData.ListBean>> apply(BaiduSearchResult baiduSearchResult) throws Exception
                            {
                                String msg = "apply: searchResult = " + baiduSearchResult.toString();
                                // On errno 0, each search hit is copied field by field into the
                                // list-entry type, so showFileList receives the same type that
                                // loadFiles produces.
                                if (baiduSearchResult.getErrno() == 0)
                                {
                                    List<BaiduSearchResult.ListBean> originList = baiduSearchResult.getList();
                                    List<BaiduFileData.ListBean> convertList = new ArrayList<>();
                                    BaiduFileData.ListBean dataBean;
                                    for (BaiduSearchResult.ListBean bean : originList)
                                    {
                                        dataBean = new BaiduFileData.ListBean();
                                        dataBean.setCategory(bean.getCategory());
                                        dataBean.setFsId(bean.getFsId());
                                        dataBean.setIsdir(bean.getIsdir());
                                        dataBean.setLocalCtime(bean.getLocalCtime());
                                        dataBean.setLocalMtime(bean.getLocalMtime());
                                        dataBean.setMd5(bean.getMd5());
                                        dataBean.setOperId(bean.getOperId());
                                        dataBean.setPath(bean.getPath());
                                        dataBean.setServerCtime(bean.getServerCtime());
                                        dataBean.setServerMtime(bean.getServerMtime());
                                        dataBean.setSize(bean.getSize());
                                        dataBean.setServerFilename(bean.getServerFilename());
                                        convertList.add(dataBean);
                                    }
                                    return Observable.just(convertList);
                                } else
                                {
                                    int code = baiduSearchResult.getErrno();
                                    // Errno 2 maps to ErrorType.KEY. Every other non-zero errno is
                                    // wrapped with -5 as its second argument.
                                    if(baiduSearchResult.getErrno() == 2) {
                                        return Observable.error(new FileBrowserErrorThrowable(code, ErrorType.KEY));
                                    }
                                    return Observable.error(new FileBrowserErrorThrowable(code, -5));
                                }
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaiduFileData.ListBean>>()
                {
                    @Override
                    public void accept(List<BaiduFileData.ListBean> listBeans) throws Exception
                    {
                        // An empty or null result shows the empty search hint instead of an
                        // empty list.
                        if (listBeans != null && listBeans.size() != 0)
                        {
                            view.showFileList(listBeans);
                        } else
                        {
                            view.showEmpty(true);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // Server errors from the mapping step and network errors both reach
                        // showError here.
                        throwable.printStackTrace();
                        view.showError(throwable);
                    }
                });
    }

    @Override
    public void detachView(BaiduYunPanContract.View view)
    {
        // The view is cleared first. Then only the block-upload requests collected in disposables
        // are disposed, and the list is emptied.
        this.view = null;
        for(Disposable disposable : disposables) {
            if(disposable != null && !disposable.isDisposed())
            {
                disposable.dispose();
            }
        }
        disposables.clear();

    }

    @Override
    public void attachView(BaiduYunPanContract.View view)
    {
        this.view = view;
    }

    @SuppressLint("CheckResult")
    @Override
    public void uploadFile(String localFilePath, String cloudFilePath, String accessToken)
    {
        // A missing local file returns silently without touching the view.
        if (!new File(localFilePath).exists())
        {
            return;
        }
        // Uploads run one at a time, start to end on one thread, so the fields set below belong to
        // the running one.
        Observable.just(localFilePath)
                .subscribeOn(Schedulers.single())
                // 首先将文件分片
                .flatMap(new Function<String, ObservableSource<List<FilePart>>>()
                {
                    @Override
                    public ObservableSource<List<FilePart>> apply(String s) throws Exception
                    {
                        // These fields are read later by preCreate, by createFile and by
                        // uploadParts' onComplete.
                        localPath = s;
                        remoteDir = cloudFilePath;
                        localFile = new File(localPath);
                        // If the file vanished after the check above, splitIntoParts returns null
                        // and Observable.just throws, which routes to the error consumer.
                        return Observable.just(splitIntoParts(s, CloudGlobal.uploadSliceSize));
                    }
                })
                // 收到分片文件后对每个文件块进行预加工
                .concatMap(new Function<List<FilePart>, ObservableSource<List<FilePart>>>()
                {
                    @Override
                    public ObservableSource<List<FilePart>> apply(final List<FilePart> partList) throws Exception
                    {
                        // The MD5 values are collected in part order, so the JSON array's index
                        // matches each part's id.
                        List<String> blockList = new ArrayList<>();
                        for (FilePart part : partList)
                        {
                            // 计算每个分片的Md5
                            blockList.add(part.computeMd5());
                        }
                        Gson gson = new Gson();
                        // Stored so createFile can send the identical block list later.
                        blockListJson = gson.toJson(blockList);
                        // 通过预创建来获取uploadId及返回文件块的分片ID。
                        return NetworkManager.getInstance().getBaiduApi().preCreate(
                                accessToken,
                                remoteDir,
                                localFile.length(),
                                blockListJson,
                                1,
                                3,
                                0)
                                .flatMap(new Function<PreCreateResponse, ObservableSource<List<FilePart>>>()
                                {
                                    @Override
                                    public ObservableSource<List<FilePart>> apply(PreCreateResponse preCreateResponse) throws Exception
                                    {
                                        // On errno 0, each part gets the upload id, the remote
                                        // path, and the sequence number at its own index in the
                                        // returned block list.
                                        if (preCreateResponse.getErrno() == 0)
                                        {
                                            // 拿到预创建结果后给每个分块添加uploadId
                                            for (int i = 0; i < partList.size(); i++)
                                            {
                                                FilePart part = partList.get(i);
                                                part.setUploadId(preCreateResponse.getUploadid());
                                                part.setCloudPath(remoteDir);
                                                // With a null block list every part gets 0. If the
                                                // list is shorter than the parts, the extra parts
                                                // keep whatever partseq they had; for example, [0,
                                                // 2] for 3 parts sets only the first two.
                                                if(preCreateResponse.getBlockList() != null) {
                                                    List<Integer> seqList = preCreateResponse.getBlockList();
                                                    if(i < seqList.size()) {
                                                        part.setPartseq(seqList.get(i));
                                                    }
                                                } else {
                                                    part.setPartseq(0);
                                                }
                                            }
                                            return Observable.just(partList);
                                        } else
                                        {
                                            // A non-zero preCreate errno ends the chain with
                                            // ErrorType.UPLOAD before any block is sent.
                                            return Observable.error(new FileBrowserErrorThrowable(preCreateResponse.getErrno(), ErrorType.UPLOAD));
                                        }
                                    }
                                });
                    }
                })
                .subscribe(new Consumer<List<FilePart>>()
                {
                    @Override
                    public void accept(List<FilePart> partList) throws Exception
                    {
                        // The block upload begins only after preCreate has returned and every part
                        // holds an upload id.
                        uploadParts(partList, accessToken);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                        // Errors from splitting, MD5 computation or preCreate are reported here.
                        view.showError(throwable);
                    }
                });
    }

    @Override
    public void loadFiles(final BaiduYunPanRequestParams requestParams, final YunPanRequestCallback<BaiduFileData.ListBean> callback) {
        // A null request only ends the refresh on the view.
        if(requestParams == null) {
            view.finishRefresh();
            return;
        }
        // Each call replaces the reference, so cancelLoad can dispose only the latest listing.
        listDisposable = NetworkManager.getInstance().getBaiduApi()
                .listFiles(requestParams.getToken(), requestParams.getDir())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<BaiduFileData, ObservableSource<List<BaiduFileData.ListBean>>>()
                {
                    @Override
                    public ObservableSource<List<BaiduFileData.ListBean>> apply(BaiduFileData baiduFileData) throws Exception {
                        int errNo = baiduFileData.getErrno();
                        if(errNo == 0) {
                            // The server list is passed through unchanged. A null list makes
                            // Observable.just throw, which is reported through showError.
                            return Observable.just(baiduFileData.getList());
                        } else {
                            return Observable.error(new FileBrowserErrorThrowable(errNo, ErrorType.YUN_PAN_FILE_LIST));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaiduFileData.ListBean>>() {
                    @Override
                    public void accept(List<BaiduFileData.ListBean> listBeans) throws Exception {
                        // An empty directory is handed to showFileList as an empty list; no empty
                        // state is chosen here.
                        view.showFileList(listBeans);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        throwable.printStackTrace();
                        view.showError(throwable);
                    }
                });
    }

    @Override
    public void cancelLoad(BaiduYunPanRequestParams requestParams) {
        // The parameter is not used; the latest listing request is disposed whatever is passed.
        if(listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void downloadFile(final BaiduYunPanRequestParams requestParams)
    {
        if(requestParams == null) {
            view.finishRefresh();
            return;
        }
        // The loading indicator shown here is not dismissed anywhere in this method.
        LoadingUtil.showLoading(CloudGlobal.activeContext);
        // The fs id is sent as a bracketed list string; for example, fsid 12345 becomes "[12345]".
        NetworkManager.getInstance().getBaiduApi()
                .getFileMetas(requestParams.getToken(), Arrays.toString(new long[]{requestParams.getFsid()}), requestParams.getDlink())
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<BaiduFileDetail, ObservableSource<ResponseBody>>()
                {
                    @Override
                    public ObservableSource<ResponseBody> apply(BaiduFileDetail baiduFileDetail) throws Exception
                    {
                        int errCode;
                        // Errors map as follows: the server errno when it is non-zero, -1 when the
                        // list is null or empty, and -2 when the first entry has no dlink. All of
                        // them use ErrorType.OPEN_FILE.
                        if (baiduFileDetail.getErrno() == 0)
                        {
                            List<BaiduFileDetail.ListBean> fileList = baiduFileDetail.getList();
                            if (fileList != null && fileList.size() > 0)
                            {
                                BaiduFileDetail.ListBean file = fileList.get(0);
                                if (!TextUtils.isEmpty(file.getDlink()))
                                {
                                    // Only the first metadata entry is used; its dlink is fetched
                                    // with the same token.
                                    return NetworkManager.getInstance().getBaiduApi().download(file.getDlink(), requestParams.getToken());
                                } else
                                {
                                    errCode = -2;
                                }
                            } else {
                                errCode = -1;
                            }
                        } else {
                            errCode = baiduFileDetail.getErrno();
                        }
                        return Observable.error(new FileBrowserErrorThrowable(errCode, ErrorType.OPEN_FILE));
                    }
                })
                .concatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                        // The body is written to a temp path named after the requested file name.
                        // The emitted string is what reaches openFile.
                        return StorageUtil.saveBodyToFile(responseBody, StorageUtil.getTempFilePath(requestParams.getFileName()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String s) throws Exception {
                        // Runs on the main thread with the path of the saved file.
                        view.openFile(s);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        view.showError(throwable);
                    }
                });
    }

}
