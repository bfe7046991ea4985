/*
 * Uploads one local file to the server in chunks, then polls the server until it reports
 * thumbnails for that file, and emits them as a String array. execute subscribes to the chain
 * built by uploadFile. That chain sends an apply request with the file's MD5, size and chunk size
 * and keeps the returned fileId. If the server says the file already exists, it skips the chunk
 * phase; otherwise it uploads every chunk with per-chunk retries. It then hands over to
 * queryThumbs. The fields fileId, applyParameter, partCount, uploadRequired and progress are
 * shared between these stages and keep their values across runs of the same instance.
 */
package com.drarerex.ralsalio.network.interactor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Interactor;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.UploadApplyFileId;
import com.drarerex.ralsalio.network.bean.UploadFileInfo;
import com.drarerex.ralsalio.network.bean.UploadFilePartInfo;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.ConvertFileThrowable;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.parameters.GetUploadApplyFileIdParameter;
import com.drarerex.ralsalio.network.parameters.UploadFileRequestParameter;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SignUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Implements Interactor with a String[] result and a Void parameter. The file is fixed at
 * construction, so execute ignores its parameter.
 */
public class UploadFileInteractor implements Interactor<String[], Void> {
    /**
     * Used only to load the toast text posted when a chunk's retries run out.
     */
    private Context context;
    private RxExecutor subscribeExecutor;
    private RxExecutor observeExecutor;

    private File file;
    /**
     * Set by execute. cancelUpload disposes it and then nulls it.
     */
    private Disposable subscription;
    /**
     * The filter sets this to whether the server lacks the file. It becomes true after a result is
     * delivered and false after an error or completion, and it gates the completed listener.
     */
    private boolean uploadRequired;
    /**
     * Holds the most recent error code returned by the apply or thumbnail request.
     */
    private String errorCode;
    /**
     * Number of chunks, set when the file is split and compared with the count of successful chunk
     * responses. It keeps its value from an earlier run until the next split.
     */
    private int partCount;
    private GetUploadApplyFileIdParameter applyParameter;
    private OnCompletedListener completedListener;
    /**
     * Id returned by the apply request; both the chunk uploads and queryThumbs send it.
     */
    private String fileId;

    /**
     * Dialog percentage used while polling for thumbnails. It starts at 80 because the chunk phase
     * never shows more than 80, and every terminal callback in execute resets it to 80.
     */
    private int progress = 80;

    public UploadFileInteractor(RxExecutor subscribeExecutor, Context context, RxExecutor observeExecutor, @NonNull File file) {
        this.subscribeExecutor = subscribeExecutor;
        this.observeExecutor = observeExecutor;
        this.file = file;
        this.context = context;
    }

    private Observable<VPanelResponse<String>> requestUploadApply(GetUploadApplyFileIdParameter parameter) {
        // Size and chunk size go out as decimal strings built with Long.toString.
        return Network.getRetrofit().create(VpanelHttpApi.class).applyConvertFileId(parameter.getFileName(), parameter.getMd5(), Long.toString(parameter.getSize()), Long.toString(parameter.getChunkSize()));
    }

    private Observable<String[]> uploadFile() {
        //请求上传
        applyParameter = new GetUploadApplyFileIdParameter();
        // uploadFile is called directly from execute, so this MD5 pass over the whole file runs on
        // the calling thread, before subscribeOn has any effect.
        String md5 = SignUtils.fileMd5(file);
        long chunkSize;
        // 1000 * 1024 is 1,024,000 bytes. A 300,000-byte file reports a chunk size of 300,000, and
        // a 5,000,000-byte file reports 1,024,000. splitIntoChunks uses the same 1,024,000 limit,
        // so the reported size matches the actual split.
        if (file.length() < 1000 * 1024) {
            chunkSize = file.length();
        } else {
            chunkSize = 1000 * 1024;
        }
        applyParameter.setChunkSize(chunkSize);
        applyParameter.setMd5(md5);
        applyParameter.setSize(file.length());
        applyParameter.setFileName(file.getName());
        return requestUploadApply(applyParameter)
                .flatMap(new Function<VPanelResponse<String>, ObservableSource<UploadApplyFileId>>() {
                    @Override
                    public ObservableSource<UploadApplyFileId> apply(@NonNull VPanelResponse<String> response) throws Exception {
                        // On success the result JSON becomes an UploadApplyFileId. On failure the
                        // code is recorded, a token error clears the stored token, and the error
                        // skips every later stage straight to execute's error consumer.
                        if (response.isStatus()) {
                            UploadApplyFileId result = new Gson().fromJson(response.getResult(), UploadApplyFileId.class);
                            return Observable.just(result);
                        } else {
                            errorCode = response.getErrorCode();
                            handleErrorCode(errorCode);
                            return Observable.error(toVPanelThrowable(errorCode));
                        }
                    }
                })
                .filter(new Predicate<UploadApplyFileId>() {
                    @Override
                    public boolean test(@NonNull UploadApplyFileId s) throws Exception {
                        // fileId is stored before the decision because queryThumbs needs it even
                        // when the file already exists. In that case nothing passes, and no chunk
                        // is read or sent.
                        fileId = s.getFileId();
                        uploadRequired = !s.isExist();
                        return uploadRequired;
                    }
                })
                .flatMap(new Function<UploadApplyFileId, ObservableSource<List<UploadFilePartInfo>>>() {
                    @Override
                    public ObservableSource<List<UploadFilePartInfo>> apply(@NonNull UploadApplyFileId uploadApplyFileId) throws Exception {
                        // Splits by the size recorded in applyParameter, so the parts match the
                        // size announced in the apply request.
                        List<UploadFilePartInfo> result = splitIntoChunks(applyParameter.getSize(), 1000 * 1024, fileId);
                        // The dialog's progress text is shown and reset only once chunk upload
                        // actually starts.
                        LoadingUtil.setDialogProgressVisible(true);
                        LoadingUtil.setDialogProgress(0);
                        // partCount must be set here, before any chunk response reaches collect,
                        // because the progress calculation divides by it.
                        partCount = result.size();
                        return Observable.just(result);
                    }
                })
                .flatMap(new Function<List<UploadFilePartInfo>, ObservableSource<UploadFilePartInfo>>() {
                    @Override
                    public ObservableSource<UploadFilePartInfo> apply(@NonNull List<UploadFilePartInfo> uploadFilePartInfos) throws Exception {
                        // Emits one item per chunk so that each part gets its own upload request.
                        return Observable.fromIterable(uploadFilePartInfos);
                    }
                })
                .flatMap(new Function<UploadFilePartInfo, ObservableSource<VPanelResponse<String>>>() {
                    @Override
                    public ObservableSource<VPanelResponse<String>> apply(@NonNull final UploadFilePartInfo partInfo) throws Exception {
                        // Reads exactly chunkSize bytes starting at startIndex. The int cast holds
                        // because no chunk exceeds 1,024,000 bytes.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                        byte[] buffer = new byte[(int) partInfo.getChunkSize()];
                        randomAccessFile.seek(partInfo.getStartIndex());
                        randomAccessFile.read(buffer);
                        randomAccessFile.close();

                        UploadFileRequestParameter parameter = new UploadFileRequestParameter();
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), buffer);
                        // The bytes are sent as the multipart field "file" under the original file
                        // name.
                        parameter.setPart(MultipartBody.Part.createFormData("file", applyParameter.getFileName(), requestBody));
                        parameter.setFileId(partInfo.getFileId());
                        parameter.setChunk(Integer.toString(partInfo.getChunk()));

                        return Network.getRetrofit().create(VpanelHttpApi.class).uploadConvertChunk(parameter.getFileId(), parameter.getChunk(), parameter.getPart()).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(@NonNull Observable<Throwable> throwableObservable) throws Exception {
                                //retry最多5次
                                //每一次的时间间隔为1s
                                return throwableObservable.zipWith(Observable.range(1, 5), new BiFunction<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                                        return integer;
                                    }
                                }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                                    @Override
                                    public ObservableSource<Long> apply(Integer integer) {
                                        // On the fifth failure of any single chunk, the dialog is
                                        // dismissed, a toast event is posted, and cancelUpload
                                        // disposes the entire upload, not just this chunk.
                                        if (integer == 5) {
                                            LoadingUtil.dismissLoading();
                                            LogUtil.error("pj--断开了请求！！");
                                            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, context.getString(com.obsavel.network.R.string.error_http_exception)));
                                            cancelUpload();
                                        }
                                        return Observable.timer(1000, TimeUnit.MILLISECONDS);
                                    }
                                });
                            }
                        });

                    }
                })
                .collect(new Callable<List<VPanelResponse<String>>>() {
                    @Override
                    public List<VPanelResponse<String>> call() throws Exception {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<VPanelResponse<String>>, VPanelResponse<String>>() {
                    @Override
                    public void accept(List<VPanelResponse<String>> list, VPanelResponse<String> s) throws Exception {
                        if (s.isStatus()) {
                            list.add(s);
                            // Example: with partCount 3, two successes give (2 / 3) * 100 = 66.67,
                            // which truncates to 66. Three successes give 100, which is capped to
                            // 80 so the polling stage can continue from there.
                            int value = (int) ((list.size() * 1.0f / partCount) * 100);
                            value = value > 80 ? 80 : value;
                            LoadingUtil.setDialogProgress(value);
                        }
                    }
                }).flatMapObservable(new Function<List<VPanelResponse<String>>, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(@NonNull List<VPanelResponse<String>> responses) throws Exception {
                        // Every chunk must have succeeded before polling starts. When the filter
                        // dropped the apply result, an empty list arrives here, and it passes only
                        // while partCount is still zero.
                        if (responses.size() == partCount) {
                            return queryThumbs();
                        } else {
                            return Observable.error(new Throwable("上传失败"));
                        }
                    }
                });
    }

    /**
     * Clears the stored access token when the code parses as an invalid or timed-out token; any
     * other code leaves the token unchanged.
     */
    private void handleErrorCode(String errorCode) {
        ErrorCode code = ErrorCode.parseErrorCode(errorCode);
        if (code == ErrorCode.ACCESS_TOKEN_INVALID || code == ErrorCode.ACCESS_TOKEN_TIMEOUT) {
            VPanelLoginSession.setAccessToken("");
        }
    }

    /**
     * Polls the thumbnail request for fileId and keeps retrying while conversion is still in
     * progress. It must run after the filter has stored fileId.
     */
    private Observable<String[]> queryThumbs() {
        return Network.getRetrofit().create(VpanelHttpApi.class).getThumbs(fileId).flatMap(new Function<VPanelResponse<String>, ObservableSource<UploadFileInfo>>() {
            @Override
            public ObservableSource<UploadFileInfo> apply(@NonNull VPanelResponse<String> response) throws Exception {
                if (response.isStatus()) {
                    UploadFileInfo result = new Gson().fromJson(response.getResult(), UploadFileInfo.class);
                    return Observable.just(result);
                } else {
                    errorCode = response.getErrorCode();
                    handleErrorCode(errorCode);
                    return Observable.error(toVPanelThrowable(errorCode));
                }
            }
        }).flatMap(new Function<UploadFileInfo, ObservableSource<UploadFileInfo>>() {
            @Override
            public ObservableSource<UploadFileInfo> apply(@NonNull UploadFileInfo fileInfo) throws Exception {
                String state = fileInfo.getState();
                // Each poll response raises the dialog by one, capped at 99. Starting from 80, the
                // 19th poll reaches 99, and the dialog stays there until the run ends.
                progress++;
                if (progress > 99) {
                    progress = 99;
                }
                LoadingUtil.setDialogProgress(progress);
                // States 3 and 4 end polling with the file info. States 0 to 2 raise CONVERTING so
                // that the retry logic polls again. The listed negative states raise their
                // specific error types.
                switch (state) {
                    case "0":
                    case "1":
                    case "2":
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.CONVERTING));
                    case "-1":
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.CONVERT_FAILED));
                    case "-2":
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.INVALID_CONTENT_TYPE));
                    case "-3":
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.TOO_MANY_PAGES));
                    case "-5":
                    case "-4":
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.SERVICE_ERROR));
                    case "3":
                    case "4":
                        return Observable.just(fileInfo);
                    default:
                        // An unknown state maps to UNKNOWN (Integer.MIN_VALUE). Since that is
                        // negative, it fails without retrying.
                        return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.UNKNOWN));
                }
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull Observable<Throwable> observable) throws Exception {
                //retry最多180次
                //每一次的时间间隔为1.5s
                return observable.zipWith(Observable.range(1, 180), new BiFunction<Throwable, Integer, Integer>() {
                    @Override
                    public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                        // A ConvertFileThrowable with a negative error type is passed through as
                        // the zipped value so that the next step fails at once. Any other error,
                        // including network failures, yields the attempt number and is retried.
                        if (throwable instanceof ConvertFileThrowable) {
                            int value = ((ConvertFileThrowable) throwable).getErrorType();
                            if (value < 0) {
                                return value;
                            }
                        }
                        return integer;
                    }
                }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Integer integer) {
                        // The negative value is rethrown as a new ConvertFileThrowable with the
                        // same type, which ends polling without a wait.
                        if (integer < 0) {
                            return Observable.error(new ConvertFileThrowable(integer));
                        }
                        // The 180th failure ends as CONVERT_FAILED, so polling waits at most 179
                        // times, about 179 × 1.5 = 268.5 seconds.
                        if (integer == 180) {
                            return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.CONVERT_FAILED));
                        }
                        return Observable.timer(1500, TimeUnit.MILLISECONDS);
                    }
                });
            }
        }).flatMap(new Function<UploadFileInfo, ObservableSource<String[]>>() {
            @Override
            public ObservableSource<String[]> apply(@NonNull UploadFileInfo uploadFileInfo) throws Exception {
                // The emitted array is whatever getThumbs returns on the finished file info.
                return Observable.just(uploadFileInfo.getThumbs());
            }
        });
    }

    /**
     * Example: size 2,500,000 with chunksSize 1,024,000 gives 3 chunks covering 0–1,024,000,
     * 1,024,000–2,048,000 and 2,048,000–2,500,000, with sizes 1,024,000, 1,024,000 and 452,000.
     * Each chunk carries its index and fileId.
     */
    private List<UploadFilePartInfo> splitIntoChunks(long size, long chunksSize, String fileId) {
        List<UploadFilePartInfo> list = new ArrayList<>();
        // A file smaller than one chunk, including an empty file, becomes a single chunk of its
        // whole size. A size exactly equal to chunksSize goes through the loop and also gives one
        // chunk.
        if (size < chunksSize) {
            UploadFilePartInfo uploadPartInfo = new UploadFilePartInfo();
            uploadPartInfo.setStartIndex(0);
            uploadPartInfo.setEndIndex(size);
            uploadPartInfo.setChunkSize(size);
            uploadPartInfo.setFileId(fileId);
            uploadPartInfo.setChunk(0);
            list.add(uploadPartInfo);
            return list;
        }
        int chunkCount;
        // Ceiling division: a remainder adds one shorter final chunk.
        if (size % chunksSize == 0) {
            chunkCount = (int) (size / chunksSize);
        } else {
            chunkCount = (int) (size / chunksSize + 1);
        }
        for (int i = 0; i < chunkCount; i++) {
            UploadFilePartInfo uploadPartInfo = new UploadFilePartInfo();
            long start = i * chunksSize;
            // The end of the last chunk is clamped to the file size.
            long end = i * chunksSize + chunksSize <= size ? i * chunksSize + chunksSize : size;
            uploadPartInfo.setChunkSize(end - start);
            uploadPartInfo.setStartIndex(start);
            uploadPartInfo.setEndIndex(end);
            uploadPartInfo.setChunk(i);
            uploadPartInfo.setFileId(fileId);
            list.add(uploadPartInfo);
        }
        return list;
    }

    private VPanelThrowable toVPanelThrowable(String errorCode) {
        return new VPanelThrowable(errorCode);
    }

    public void setOnCompletedListener(OnCompletedListener l) {
        completedListener = l;
    }

    /**
     * Disposing stops any pending requests, retry timers and polling. The null and isDisposed
     * checks make repeated calls harmless, and getSubscription returns null afterwards.
     */
    public void cancelUpload() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void execute(Void param, final VPanelObserver<String[]> observer) {
        // The chain is built and the MD5 computed here. Network work then runs on
        // subscribeExecutor's scheduler, and the callbacks below run on observeExecutor's
        // scheduler.
        subscription = uploadFile()
                .subscribeOn(subscribeExecutor.getScheduler())
                .observeOn(observeExecutor.getScheduler())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] strings) throws Exception {
                        // uploadRequired is set after the result is delivered, so the completion
                        // callback also notifies the listener when the server already had the
                        // file.
                        progress=80;
                        observer.onNext(strings);
                        uploadRequired = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progress=80;
                        throwable.printStackTrace();
                        // ConvertFileThrowable converts itself. HTTP errors become code "-404"
                        // with the status code as text. Timeouts, malformed JSON (direct or as the
                        // cause) and connection failures each get their own fixed code, and
                        // anything else is wrapped as it is.
                        if (throwable instanceof ConvertFileThrowable) {
                            observer.onError(((ConvertFileThrowable) throwable).convert2VPanelThrowable());
                        } else if (throwable instanceof HttpException) {
                            // We had non-2XX http error
                            int statusCode = ((HttpException) throwable).code();
                            observer.onError(new VPanelThrowable("-404", statusCode + ""));
                        } else if (throwable instanceof SocketTimeoutException) {
                            // A network exception occurred talking to the server or generating the request
                            observer.onError(new VPanelThrowable("-5"));
                        } else if (throwable instanceof MalformedJsonException || throwable.getCause() instanceof MalformedJsonException) {
                            // An exception was thrown while parsing the response body
                            observer.onError(new VPanelThrowable("-6", "-6"));
                        } else if (throwable instanceof ConnectException) {
                            observer.onError(new VPanelThrowable("-7"));
                        } else {
                            observer.onError(new VPanelThrowable(throwable));
                        }
                        // Reset so that a later completion callback does not notify the listener.
                        uploadRequired = false;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        progress=80;
                        // The listener is called only while uploadRequired is still true. Because
                        // onNext sets it, a run that delivered a result always reports true.
                        if (completedListener != null && uploadRequired) {
                            completedListener.onCompleted(uploadRequired);
                        }
                        uploadRequired = false;
                    }
                });
    }

    /**
     * Receives the uploadRequired flag. In the code here it is only ever called with true.
     */
    public interface OnCompletedListener {
        void onCompleted(boolean isFileUploaded);
    }

    /**
     * Returns null before execute runs and after cancelUpload.
     */
    public Disposable getSubscription() {
        return subscription;
    }
}
