/*
 * Uploads a list of board clips one page at a time. Each clip is rendered to a half-size bitmap,
 * encoded as JPEG and registered with the server under the group id. Unless the server reports
 * that the file already exists, the bytes are then sent in chunks of 1,024,000 bytes. execute
 * subscribes clipSubscriber to a Flowable of the clips, and the subscriber requests one clip at a
 * time. A page's upload must finish before the next clip is pulled, so pageIndex, finishedPages,
 * uploadedCount, subscription and disposable are shared across those steps. Progress goes to
 * LoadingUtil and to EventBus as UploadFileProgressEvent, and the caller's observer gets true when
 * every page is stored, or a mapped VPanelThrowable when a page fails.
 */
package com.drarerex.ralsalio.interactor;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.eventbus.UploadFileProgressEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Interactor;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.UploadApplyFileId;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.parameters.UploadFileRequestParameter;
import com.drarerex.ralsalio.network.parameters.UploadQrFileRequest;
import com.drarerex.ralsalio.qrcode.ShareMeetingInfoUtil;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.ByteSplitUtil;
import com.drarerex.ralsalio_phone.utils.SignUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.adapter.rxjava2.HttpException;

public class UploadQrInteractor implements Interactor<Boolean, Void> {
    /**
     * Scheduler for subscribing to the clip Flowable; observeExecutor's scheduler delivers clips
     * to clipSubscriber.
     */
    private RxExecutor subscribeExecutor;
    private RxExecutor observeExecutor;
    /**
     * Only the application context is kept, taken from whatever context the constructor receives.
     */
    private Context appContext;
    /**
     * Sent as the group id of every page registered by this interactor.
     */
    private String shareId;
    /**
     * getClipCount treats a null list as zero clips.
     */
    private List<Clip> clips;
    /**
     * Raised once for each page that finishes uploading and once for each page the server reports
     * as already existing; used as the current part in progress events.
     */
    private int uploadedCount;
    /**
     * Reset to 0 by createUploadFlowable and raised as each page's stream completes; reaching the
     * clip count means all pages are done.
     */
    private int finishedPages;
    /**
     * 1-based page number, reset to 1 per run and post-incremented when a page's request is built.
     */
    private int pageIndex;
    /**
     * Set to the index of the chunk most recently paired for upload.
     */
    private int chunkIndex;

    /**
     * Created with the Flowable and stored so that the upload error consumer can route failures
     * into its onError.
     */
    private Subscriber<Clip> clipSubscriber;
    private Flowable<Clip> clipFlowable;
    /**
     * Holds the upload chain of the page in progress and is replaced for each clip; cancel
     * disposes it.
     */
    private Disposable disposable;
    /**
     * Kept so that each finished page can request the next clip and cancel can stop the stream.
     */
    private Subscription subscription;

    public UploadQrInteractor(RxExecutor subscribeExecutor, RxExecutor observeExecutor,
                              Context context, String shareId, List<Clip> clips) {

        this.subscribeExecutor = subscribeExecutor;
        this.observeExecutor = observeExecutor;
        this.appContext = context.getApplicationContext();
        this.shareId = shareId;
        this.clips = clips;


    }


    /**
     * The canvas is half the clip group's metadata size, so a 1920x1080 group gives 960x540. The
     * screen-sized template background and the clip's strokes are both scaled down onto it.
     */
    private Bitmap createPageBitmap(Clip clip) {
        ClipGroup clipGroup = Global.getActiveClipManager().getClipGroup();
        float scale = 0.5f;
        int width = (int) (clipGroup.getMetaData().getWidth() * scale);
        int height = (int) (clipGroup.getMetaData().getHeight() * scale);

        // 画布
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 模板
        BoardBackgroundCreator.drawBitmapScaled(bitmap,
                BoardBackgroundCreator.createBoardBackgroundBitmap(appContext, Screen.screenWidth, Screen.screenHeight, clip.getBackgroundType()));

        // 笔记
        clip.getBitmapV2(bitmap, Screen.screenWidth, Screen.screenHeight, width, height);
        return bitmap;
    }

    private int getClipCount() {
        return clips != null ? clips.size() : 0;
    }

    /**
     * Registers one page file with its name, MD5, size, chunk size, group id and page index, all
     * as strings; on success the response result holds the JSON for UploadApplyFileId.
     */
    private Observable<VPanelResponse<String>> requestUpload(UploadQrFileRequest request) {
        VpanelHttpApi vpanelHttpApi = Network.getRetrofit().create(VpanelHttpApi.class);
        return vpanelHttpApi.applyQrFileId(request.getFileName(), request.getMd5(), request.getSize(), request.getChunkSize(), request.getGroupSysId(), request.getPageIndex());
    }

    /**
     * The .jpg suffix matches the JPEG encoding used for every page.
     */
    private String getClipFileName(Clip clip) {

        return clip.getId() + ".jpg";
    }

    /**
     * Resets the page counters and builds both the Flowable, which is returned, and
     * clipSubscriber, which is stored in a field. The caller must subscribe that subscriber to the
     * returned Flowable, as execute does.
     */
    private Flowable<Clip> createUploadFlowable(final String groupId, final VPanelObserver<Boolean> observer) {
        pageIndex = 1;
        finishedPages = 0;
        Logger4Board.getInstance().writeDebugLog("开始上传");

        // Emits every clip and then completes. BUFFER keeps the clips that arrive ahead of the
        // subscriber's one-at-a-time requests, and no clip is emitted after a cancel.
        Flowable<Clip> clipFlowable = Flowable.create(new FlowableOnSubscribe<Clip>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<Clip> e) throws Exception {
                for (Clip clip : clips) {
                    Logger4Board.getInstance().writeDebugLog("开始：" + clip.getId());
                    if (!e.isCancelled()) {
                        e.onNext(clip);
                    }
                }

                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

        clipSubscriber = new Subscriber<Clip>() {


            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                // Requesting a single clip starts the first page. Later pages are only pulled from
                // the page-completion action.
                subscription.request(1);
            }

            @Override
            public void onNext(Clip clip) {

                Logger4Board.getInstance().writeDebugLog("开始上传第" + pageIndex + "页," + "clipId = " + clip.getId());

                // The progress shown is the share of pages already started. With 4 clips, page 3
                // shows (3-1)*100/4 = 50. A list of zero or one clip shows 0.
                if (getClipCount() == 0 || getClipCount() == 1) {
                    LoadingUtil.setDialogProgress(0);
                } else {
                    LoadingUtil.setDialogProgress((pageIndex - 1) * 100 / getClipCount());
                }

                // The page is encoded as JPEG at quality 100 and hashed with MD5 over the exact
                // bytes sent. The bitmap is recycled once those bytes are taken.
                Bitmap clipBitmap = createPageBitmap(clip);
                String fileName = getClipFileName(clip);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] clipDatas = baos.toByteArray();
                String md5 = SignUtils.md5(clipDatas);
                final UploadQrFileRequest request = new UploadQrFileRequest();
                request.setDatas(clipDatas);
                request.setFileName(fileName);
                request.setMd5(md5);
                request.setSize(Integer.toString(clipDatas.length));
                request.setGroupSysId(groupId);
                // The post-increment gives the first clip "1" and leaves pageIndex at 2 for the
                // next clip.
                request.setPageIndex(Integer.toString(pageIndex++));

                //clip 释放

                clipBitmap.recycle();

                // The page chain splits the bytes, registers and uploads them, and turns a failed
                // status into an error. takeLast(1) reduces the chunk responses to one success
                // callback per page. The work runs on the io scheduler and the results come back
                // on the main thread.
                disposable = Observable.just(request).flatMap(new Function<UploadQrFileRequest, ObservableSource<VPanelResponse<String>>>() {
                    @Override
                    public ObservableSource<VPanelResponse<String>> apply(@io.reactivex.annotations.NonNull UploadQrFileRequest uploadQrFileRequest) throws Exception {
                        // Size and page index are set again on the copy, so the apply request does
                        // not depend on which fields copy() carries.
                        UploadQrFileRequest applyRequest = uploadQrFileRequest.copy();

                        byte[][] chunks = ByteSplitUtil.splitBytes(request.getDatas(), 1024000);
                        // A single chunk reports its own length as the chunk size, so a lone
                        // 300000-byte chunk sends "300000"; more than one chunk reports the fixed
                        // 1024000.
                        applyRequest.setChunkSize(Integer.toString(chunks.length == 1 ? chunks[0].length : 1024000));
                        applyRequest.setSize(uploadQrFileRequest.getSize());
                        applyRequest.setPageIndex(uploadQrFileRequest.getPageIndex());

                        return uploadChunks(applyRequest, chunks);
                    }
                }).flatMap(new Function<VPanelResponse<String>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull VPanelResponse<String> result) throws Exception {
                        // A response with a false status becomes an error carrying its error code
                        // in both constructor arguments, which sends it to the error consumer
                        // below.
                        if (!result.isStatus()) {
                            return Observable.error(new VPanelThrowable(result.getErrorCode(), result.getErrorCode()));
                        }
                        return Observable.just(result.isStatus());
                    }
                }).takeLast(1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                Logger4Board.getInstance().writeDebugLog("上传成功");
                                // This counts a page that was actually uploaded. A page the server
                                // already has is counted in the uploadChunks filter instead.
                                uploadedCount++;

                                UploadFileProgressEvent uploadFileProgressEvent = new UploadFileProgressEvent();
                                uploadFileProgressEvent.setTotalPart(getClipCount());
                                uploadFileProgressEvent.setCurrentPart(uploadedCount);
                                EventBus.getDefault().post(uploadFileProgressEvent);

                            }
                        }, new Consumer<Throwable>

                                () {

                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // The failure goes through clipSubscriber.onError to be mapped for
                                // the observer. The page stream then ends without completing, so
                                // no further clip is requested.
                                clipSubscriber.onError(throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                // Completion of this page's stream is the only place that pulls
                                // the next clip. The end is reported once the last page is stored.
                                if (++finishedPages == getClipCount()) {
                                    // With 3 clips, the third completion makes finishedPages 3 and
                                    // reports success. A page skipped as already existing emits
                                    // nothing but still completes, so it counts as well.
                                    observer.onNext(true);
                                }
                                subscription.request(1);
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                // The order of checks matters: SocketTimeoutException and MalformedJsonException
                // are both IOExceptions, so they are tested before the general IOException branch
                // maps to "-7". An HTTP failure becomes "-404" with its status code as the second
                // value.
                if (e instanceof HttpException) {
                    int statusCode = ((HttpException) e).code();
                    observer.onError(new VPanelThrowable("-404", Integer.toString(statusCode)));
                } else if (e instanceof SocketTimeoutException) {
                    observer.onError(new VPanelThrowable("-5"));
                } else if (e instanceof MalformedJsonException || e.getCause() instanceof MalformedJsonException) {
                    observer.onError(new VPanelThrowable("-6", "-6"));
                } else if (e instanceof java.io.IOException) {
                    observer.onError(new VPanelThrowable("-7"));
                } else if (e instanceof GeneralSecurityException) {
                    observer.onError(new VPanelThrowable("-8"));
                } else if (e instanceof VPanelThrowable) {
                    observer.onError((VPanelThrowable) e);
                } else {
                    observer.onError(new VPanelThrowable(e));
                }
            }

            @Override
            public void onComplete() {
                // The last clip arrives just before this, while its page is still uploading.
                if (getClipCount() == 0) {
                    // An empty list never completes a page, so this is the only place such a run
                    // reports success.
                    observer.onNext(true);
                }
            }
        };


        return clipFlowable;

    }

    /**
     * Registers the file, waits 500 ms, parses the file id from the result JSON, then uploads each
     * chunk by that id. When the server reports that the file exists, no chunk is sent.
     */
    private Observable<VPanelResponse<String>> uploadChunks(
            final UploadQrFileRequest request, final byte[][] chunks) {
        // 登记文件，返回唯一id
        return requestUpload(request).delay(500, TimeUnit.MILLISECONDS).flatMap(new Function<VPanelResponse<String>, ObservableSource<UploadApplyFileId>>() {
            @Override
            public ObservableSource<UploadApplyFileId> apply(@io.reactivex.annotations.NonNull VPanelResponse<String> uploadApplyRsp) throws Exception {

                if (uploadApplyRsp.isStatus()) {
                    Gson gson = new Gson();
                    UploadApplyFileId uploadApplyFileId = gson.fromJson(uploadApplyRsp.getResult(), UploadApplyFileId.class);
                    return Observable.just(uploadApplyFileId);
                } else {
                    // A failed registration may clear the access token before it ends the page
                    // with that error code.
                    handleErrorCode(uploadApplyRsp.getErrorCode());
                    return Observable.error(new VPanelThrowable(uploadApplyRsp.getErrorCode(), uploadApplyRsp.getErrorCode()));
                }
            }
        }).flatMap(new Function<UploadApplyFileId, ObservableSource<VPanelResponse<String>>>() {
            @Override
            public ObservableSource<VPanelResponse<String>> apply(@io.reactivex.annotations.NonNull final UploadApplyFileId id) throws Exception {
                // Existence applies to the whole file, so the filter passes either all chunks or
                // none. The identity check against chunks[0] posts the progress event only once
                // for an existing page.
                return Observable.fromArray(chunks).filter(new Predicate<byte[]>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull byte[] bytes) throws Exception {
                        Logger4Board.getInstance().writeDebugLog("第" + pageIndex + "页, UploadApplyFileId = " + id.toString());
                        boolean exists = id.isExist();
                        if (exists && bytes == chunks[0]) {
                            UploadFileProgressEvent uploadFileProgressEvent = new
                                    UploadFileProgressEvent();
                            uploadFileProgressEvent.setTotalPart(getClipCount());
                            uploadFileProgressEvent.setCurrentPart(++uploadedCount);
                            EventBus.getDefault().post(uploadFileProgressEvent);
                        }
                        return !exists;

                    }
                })
                        .zipWith(Observable.range(0, chunks.length), new BiFunction<byte[], Integer, UploadFileRequestParameter>() {
                            @Override
                            public UploadFileRequestParameter apply(@io.reactivex.annotations.NonNull byte[] bytes, @io.reactivex.annotations.NonNull Integer chunkIndex) throws Exception {
                                UploadQrInteractor.this.chunkIndex = chunkIndex;
                                Logger4Board.getInstance().writeDebugLog("正在上传第" + pageIndex + "页的第" + chunkIndex + "块" + ",fileId = " + id.getFileId());
                                // Each chunk is sent as a multipart form part named "file" and
                                // carries the page's file name.
                                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), bytes);
                                MultipartBody.Part chunkBody = MultipartBody.Part.createFormData("file", request.getFileName(), requestFile);
                                UploadFileRequestParameter parameter = new UploadFileRequestParameter();
                                parameter.setChunk(Integer.toString(chunkIndex));
                                parameter.setFileId(id.getFileId());
                                parameter.setPart(chunkBody);
                                return parameter;
                            }

                        }).flatMap(new Function<UploadFileRequestParameter, ObservableSource<VPanelResponse<String>>>() {
                            // Each chunk upload names the file id from registration and the
                            // chunk's index.
                            @Override
                            public ObservableSource<VPanelResponse<String>> apply(@io.reactivex.annotations.NonNull UploadFileRequestParameter uploadFileRequestParameter) throws Exception {
                                VpanelHttpApi vpanelHttpApi = Network.getRetrofit().create(VpanelHttpApi.class);
                                return vpanelHttpApi.uploadQrChunk(uploadFileRequestParameter.getFileId(), uploadFileRequestParameter.getChunk(), uploadFileRequestParameter.getPart());
                            }
                        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            // A retry subscribes again to everything above retryWhen, so every
                            // chunk of the page is sent again from chunk 0, not only the one that
                            // failed. Registration is not repeated.
                            @Override
                            public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Observable<Throwable> throwableObservable) throws Exception {

                                // Failures are numbered 1, 2 and 3 by zipping with range(1, 3).
                                // The first two wait 1000 ms before the chunks are sent again.
                                return throwableObservable.zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer apply(@io.reactivex.annotations.NonNull Throwable throwable, @io.reactivex.annotations.NonNull Integer integer) throws Exception {

                                        throwable.printStackTrace();
                                        Logger4Board.getInstance().writeDebugLog(throwable.getMessage());

                                        return integer;
                                    }
                                }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                                    @Override
                                    public ObservableSource<Long> apply(@io.reactivex.annotations.NonNull Integer integer) {
                                        // On the third failure the loading, sharing flag and start
                                        // time are reset and a toast is posted. The failure then
                                        // ends the page as a connection error, which reaches the
                                        // observer and stops further clips.
                                        if (integer == 3) {
                                            LoadingUtil.dismissLoading();
                                            ShareMeetingInfoUtil.getInstance().sharing = false;
                                            ShareMeetingInfoUtil.getInstance().startTime = null;

                                            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, appContext.getString(R.string.share_defeated_check_net)));
                                            return Observable.error(new VPanelThrowable("-7"));
                                        }
                                        return Observable.timer(1000, TimeUnit.MILLISECONDS);
                                    }
                                });
                            }
                        });
            }
        });
    }


    /**
     * For the two token codes and the two account codes, the stored access token is set to an
     * empty string; any other code leaves it unchanged.
     */
    private void handleErrorCode(String errorCode) {
        ErrorCode code = ErrorCode.parseErrorCode(errorCode);

        if (code == ErrorCode.ACCESS_TOKEN_INVALID ||
                code == ErrorCode.ACCESS_TOKEN_TIMEOUT ||
                code == ErrorCode.ACCOUNT_STATE_DISABLE ||
                code == ErrorCode.ACCOUNT_EXPIRED) {
            VPanelLoginSession.setAccessToken("");
        }
    }

    /**
     * Reactive Streams makes a repeated cancel on the same subscription a no-op.
     */
    public void cancel() {
        // The current page's upload is disposed only once execute has set clipFlowable. Cancelling
        // the subscription then stops further clips. Neither step sends a callback to the
        // observer.
        if (clipFlowable != null) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }

        if (subscription != null) {

            subscription.cancel();

        }

    }


    /**
     * The input is unused, and results arrive only through the observer. Each call resets the page
     * counters and replaces clipSubscriber before it subscribes.
     */
    @Override
    public void execute(Void aVoid, final VPanelObserver<Boolean> observer) {

        clipFlowable = createUploadFlowable(shareId, observer);

        clipFlowable.subscribeOn(subscribeExecutor.getScheduler())
                .observeOn(observeExecutor.getScheduler())
                .subscribe(clipSubscriber);
    }
}
