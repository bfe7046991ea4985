/*
 * Uploads a local file to object storage under a freshly generated random id, then polls the
 * server until the file's conversion is done and passes the thumbnail URLs to a VPanelObserver.
 * execute subscribes to uploadFileObservable, which runs the storage upload, checks the server
 * callback body, and then switches to queryThumbs for the polling stage. Several fields are shared
 * across these stages: fileId is set when the upload chain is built and is read later by
 * queryThumbs, progress drives the loading dialog during polling, and completed carries the "value
 * delivered" fact from the value handler to the completion handler. cancel disposes the
 * subscription that execute stored.
 */
package com.drarerex.ralsalio.network.interactor;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Interactor;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.ServerCallbackReturnBody;
import com.drarerex.ralsalio.network.bean.UploadFileInfo;
import com.drarerex.ralsalio.network.bean.UploadFilePartInfo;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.ConvertFileThrowable;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.oss.AliyunOssManager;
import com.drarerex.ralsalio.network.parameters.GetUploadApplyFileIdParameter;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * The Void parameter of execute is ignored; the file to upload comes from the constructor.
 */
public class UploadFileInteractor2 implements Interactor<String[], Void>  {

    /**
     * Holds the error code of the most recent failed getThumbs response, overwritten on each
     * failure.
     */
    private String errorCode;
    /**
     * Set to a new random UUID by each call to uploadFileObservable; it serves both as the storage
     * object key and as the id used in the thumbnail query.
     */
    private String fileId;
    private GetUploadApplyFileIdParameter applyParameter;
    private RxExecutor subscribeExecutor;
    private RxExecutor observeExecutor;
    private File file;
    private int partIndex;
    private Disposable disposable;
    /**
     * Percentage shown in the loading dialog during polling. It starts at 80, goes up by one per
     * poll response, is capped at 99, and is reset to 80 by every terminal callback in execute so
     * the next run starts from 80 again.
     */
    private int progress = 80;
    /**
     * Set to true only when a value reaches the observer, so that the completion action can tell a
     * real result apart from an empty completion.
     */
    private boolean completed;
    private OnCompletedListener completedListener;

    public UploadFileInteractor2(RxExecutor subscribeExecutor, RxExecutor observeExecutor, @NonNull File file) {
        this.subscribeExecutor = subscribeExecutor;
        this.observeExecutor = observeExecutor;
        this.file = file;
    }

    private Observable<String[]> queryThumbs() {
        return Network.getRetrofit().create(VpanelHttpApi.class)
                .getThumbs(fileId).flatMap(new Function<VPanelResponse<String>, ObservableSource<UploadFileInfo>>() {
                    @Override
                    public ObservableSource<UploadFileInfo> apply(@NonNull VPanelResponse<String> vPanelResponse) throws Exception {
                        if (vPanelResponse.isStatus()) {
                            UploadFileInfo uploadFileInfo = new Gson().fromJson(vPanelResponse.getResult(), UploadFileInfo.class);
                            return Observable.just(uploadFileInfo);
                        } else {
                            // A failed status becomes a VPanelThrowable rather than a
                            // ConvertFileThrowable, so the retry handler below polls again instead
                            // of stopping.
                            errorCode = vPanelResponse.getErrorCode();
                            clearSessionOnTokenError(errorCode);
                            return Observable.error(newVPanelThrowable(errorCode));
                        }
                    }
                }).flatMap(new Function<UploadFileInfo, ObservableSource<UploadFileInfo>>() {
                    @Override
                    public ObservableSource<UploadFileInfo> apply(@NonNull UploadFileInfo uploadFileInfo) throws Exception {
                        String state = uploadFileInfo.getState();
                        // For example, starting from 80, the dialog reaches 99 after nineteen poll
                        // responses and stays there for any further polls.
                        progress++;
                        if (progress>99){
                            progress = 99;
                        }
                        LoadingUtil.setDialogProgress(progress);
                        // States 0 to 2 end this attempt with a CONVERTING error, so whether
                        // polling goes on depends on the sign of that type in the retry handler.
                        // States 3 and 4 pass the info on as finished, and the remaining negative
                        // states map to specific failure types.
                        switch (state) {
                            case "0":
                            case "1":
                            case "2":
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.CONVERTING));
                            case "3":
                            case "4":
                                return Observable.just(uploadFileInfo);
                            case "-1":
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.CONVERT_FAILED));
                            case "-2":
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.INVALID_CONTENT_TYPE));
                            case "-3":
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.TOO_MANY_PAGES));
                            //文件错误
                            case "-4":
                            case "-5":
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.SERVICE_ERROR));
                            default:
                                return Observable.error(new ConvertFileThrowable(ConvertFileThrowable.UNKNOWN));
                        }
                    }
                }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@NonNull Observable<Throwable> throwableObservable) throws Exception {
                        // At most 180 retries, one second apart, so polling gives up after about
                        // three minutes. Every error is retried except a ConvertFileThrowable with
                        // a negative type, including network errors and failed responses. The
                        // error after the last retry ends the chain with a conversion failure.
                        return throwableObservable.zipWith(Observable.range(1, 181), new BiFunction<Throwable, Integer, Integer>() {
                            @Override
                            public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                                // Each error is paired with its attempt number. A negative
                                // conversion error type replaces the number so that the next step
                                // can tell a terminal failure from a count.
                                if (throwable instanceof ConvertFileThrowable) {
                                    int errorType = ((ConvertFileThrowable) throwable).getErrorType();
                                    if (errorType < 0) {
                                        return errorType;
                                    }
                                }
                                return integer;
                            }
                        }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                            @Override
                            public ObservableSource<Long> apply(@NonNull Integer integer) {
                                //返回负值说明转换失败
                                if (integer < 0) {
                                    return Observable.error(new ConvertFileThrowable(integer));
                                }
                                if (integer > 180) {
                                    return Observable.error(new VPanelThrowable(ErrorCode.CONVERT_FAILED.toString()));
                                }
                                // Waiting on this timer and then resubscribing repeats the
                                // getThumbs request itself, so each retry is a fresh poll one
                                // second after the previous error.
                                return Observable.timer(1000, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                }).flatMap(new Function<UploadFileInfo, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(@NonNull UploadFileInfo uploadFileInfo) throws Exception {
                        // Only the thumbnail URL array is passed downstream; the rest of
                        // UploadFileInfo is dropped here.
                        return Observable.just(uploadFileInfo.getThumbs());
                    }
                });
    }

    /**
     * Chunks always use a fixed size of 1024000 bytes; partSize only decides whether the file is
     * kept as a single part. For example, 2500000 bytes gives 3 parts: [0, 1024000), [1024000,
     * 2048000) and [2048000, 2500000), the last one having a chunk size of 452000. A zero-byte
     * file gives one zero-length part when partSize is positive.
     */
    private List<UploadFilePartInfo> splitIntoParts(long fileSize, long partSize, String fileId) {
        List<UploadFilePartInfo> uploadFileParts = new ArrayList<>();
        //文件大小小于partSize byte
        if (fileSize < partSize) {
            UploadFilePartInfo part = new UploadFilePartInfo();
            part.setStartIndex(0);
            part.setEndIndex(fileSize);
            part.setChunkSize(fileSize);
            part.setFileId(fileId);
            part.setChunk(0);
            uploadFileParts.add(part);
            return uploadFileParts;
        }

        // This is ceiling division: one extra part is added when there is a remainder.
        int partCount = (int) (fileSize % 1024000L == 0 ? fileSize / 1024000L :
                fileSize / 1024000L + 1);
        for (int i = 0; i < partCount; i++) {
            UploadFilePartInfo part = new UploadFilePartInfo();
            long startIndex = 1024000 * i;
            // The last part is clamped to the file size, so endIndex never goes past the end of
            // the file.
            long endIndex = startIndex + 1024000L <= fileSize ? startIndex + 1024000L : fileSize;
            part.setChunkSize(endIndex - startIndex);
            part.setStartIndex(startIndex);
            part.setEndIndex(endIndex);
            part.setChunk(i);
            part.setFileId(fileId);
            uploadFileParts.add(part);
        }
        return uploadFileParts;
    }

    private VPanelThrowable newVPanelThrowable(String code) {
        return new VPanelThrowable(code);
    }

    /**
     * Size and chunk size are sent to the server as decimal strings.
     */
    private Observable<VPanelResponse<String>> requestUploadApplyFileId(GetUploadApplyFileIdParameter applyParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class)
                .applyConvertFileId(applyParameter.getFileName(), applyParameter.getMd5(),
                        Long.toString(applyParameter.getSize()), Long.toString(applyParameter.getChunkSize()));
    }

    @SuppressLint("CheckResult")
    private Observable<String[]> uploadFileObservable() {
        // The id is assigned before the chain is built, so the queryThumbs call reached later
        // reads this same id from the field.
        fileId = UUID.randomUUID().toString();
        return Observable.just(fileId)
                .flatMap(new Function<String, ObservableSource<CompleteMultipartUploadResult>>() {
                    @Override
                    public ObservableSource<CompleteMultipartUploadResult> apply(String applyFileResult) throws Exception {
                        // The value emitted here equals fileId; the upload reads the file from its
                        // absolute path.
                        return AliyunOssManager.getInstance().uploadByOss(fileId, file.getAbsolutePath());
                    }
                }).flatMap(new Function<CompleteMultipartUploadResult, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(CompleteMultipartUploadResult completeMultipartUploadResult) throws Exception {
                        String serverCallbackReturnBody = completeMultipartUploadResult.getServerCallbackReturnBody();
                        // An empty callback body ends the chain with CONVERT_FAILED, and no
                        // polling is started.
                        if (TextUtils.isEmpty(serverCallbackReturnBody)) {
                            return Observable.error(new VPanelThrowable(ErrorCode.CONVERT_FAILED.toString()));
                        }
                        Gson gson = new Gson();
                        ServerCallbackReturnBody callbackReturnBody = gson.fromJson(serverCallbackReturnBody, ServerCallbackReturnBody.class);
                        // Polling starts only after the server callback reports success.
                        if (callbackReturnBody.isStatus()) {
                            return queryThumbs();
                        } else {
                            return Observable.error(new VPanelThrowable(ErrorCode.CONVERT_FAILED.toString()));
                        }
                    }
                });
    }

    /**
     * 由于access_token过期/失效，而调用服务接口失败时，清除access_token
     *
     * @param errorCode 服务返回的错误码
     */
    private void clearSessionOnTokenError(String errorCode) {
        // Only the two token-related codes clear the stored access token; any other code leaves
        // the session as it is.
        ErrorCode code = ErrorCode.parseErrorCode(errorCode);
        if (code == ErrorCode.ACCESS_TOKEN_INVALID || code == ErrorCode.ACCESS_TOKEN_TIMEOUT) {
            VPanelLoginSession.setAccessToken("");
        }
    }

    /**
     * The field is nulled after disposing, so a second cancel does nothing. Disposing skips all
     * three terminal callbacks in execute, so a cancel does not reset progress to 80.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void execute(Void params, VPanelObserver<String[]> observer) {
        // Both the upload and the polling run on the subscribe executor's scheduler; every
        // observer call is made on the observe executor's scheduler.
        disposable = uploadFileObservable().subscribeOn(subscribeExecutor.getScheduler()).
                observeOn(observeExecutor.getScheduler()).subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] thumbsUrl) throws Exception {
                        progress = 80;
                        observer.onNext(thumbsUrl);
                        completed = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progress = 80;
                        throwable.printStackTrace();
                        // Order matters here: MalformedJsonException and SocketTimeoutException
                        // are both subclasses of IOException, so they must be checked before the
                        // general IOException branch or they would be reported as "-7".
                        if (throwable instanceof ConvertFileThrowable) {
                            observer.onError(((ConvertFileThrowable) throwable).convert2VPanelThrowable());
                        } else if (throwable instanceof HttpException) {
                            int statusCode = ((HttpException) throwable).code();
                            // The HTTP status code is passed as the second argument, next to the
                            // fixed code "-404".
                            observer.onError(new VPanelThrowable("-404", "" + statusCode));
                        } else if (throwable instanceof SocketTimeoutException) {
                            observer.onError(new VPanelThrowable("-5"));
                        } else if (throwable instanceof MalformedJsonException) {
                            observer.onError(new VPanelThrowable("-6", "-6"));
                        } else if (throwable instanceof IOException) {
                            observer.onError(new VPanelThrowable("-7"));
                        } else if (throwable instanceof GeneralSecurityException) {
                            observer.onError(new VPanelThrowable("-8"));
                        } else {
                            observer.onError(new VPanelThrowable(throwable));
                        }
                        completed = false;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        progress = 80;
                        // The listener is called only after a delivered value, and always with
                        // true. An empty completion skips it.
                        if (completedListener != null && completed){
                            completedListener.onCompleted(completed);
                        }
                        completed = false;
                    }
                });
    }

    public interface OnCompletedListener {
        void onCompleted(boolean result);
    }

    /**
     * Returns null before execute is called and after cancel.
     */
    public Disposable getDisposable() {
        return disposable;
    }

    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }
}
