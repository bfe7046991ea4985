/*
 * Imports user files into the active clip group of a whiteboard: a document is uploaded and its
 * converted images fetched, a .vpd package is read and merged in, or an image is added to the
 * active clip. For uploads, uploadConvertFile yields upload file ids, createClipsFromIds turns
 * each into an empty clip, and startLoadingClips and loadClips walk the pending clips on a
 * background thread, starting saveConvertImage for each. saveConvertImage builds on
 * fetchConvertImage, which polls the server through pollUploadStatus and then either reuses an
 * image cached in the local database or downloads a new one; the image is then compressed and
 * added to the clip as an element. pendingCount, clipSignal, pendingClips and convertResults are
 * shared between the loading thread and the download callbacks, and cancel() stops the work by
 * setting cancelled and clearing disposables. Results reach the UI through EventBus events,
 * toasts, the loading dialog and the two listener interfaces.
 */
package com.drarerex.ralsalio.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.RemoteClipManagerImpl2;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.model.eventbus.ClipConvertImageSaved2LocalEvent;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.exception.ElementCountOutOfLimitException;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.DefaultVPanelObserver;
import com.drarerex.ralsalio.network.bean.FileUploadStatus;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.ConvertFileThrowable;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.UploadFileInteractor;
import com.drarerex.ralsalio.network.parameters.GetUploadApplyFileIdParameter;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.db.ConvertImageInfo;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.CompressBitmapUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.SignUtils;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.lorrito.datalayer.MeetingCenter.AutoResetEvent;
import com.lorrito.datalayer.isd.op.VpdAccessor;
import com.lorrito.datalayer.isd.op.VpdPackage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;

/**
 * Lazily created singleton whose fields hold the state of the current import, so imports started
 * one after another share the same counters, lists and listeners.
 */
public class OpenFileManager {

    /**
     * Matches a lower-case alphanumeric 8-4-4-4-12 group id, optionally followed by an image
     * extension; parseFileIds also rejects any segment containing a dot, so only a bare id counts
     * as a directory id.
     */
    private static final String UUID_PATTERN = "([a-z0-9]{8})-(([a-z0-9]{4})-){3}([a-z0-9]{12})(.jpg|.png|.bmp)?";
    /**
     * Baseline value of pendingCount; a count above it means at least one download started by
     * loadClips has not finished yet.
     */
    private static final int INITIAL_COUNT = 1;
    private static OpenFileManager instance;
    private UploadFileInteractor uploadInteractor;
    /**
     * Set by cancel() and reset at the start of openVpdFile, whose clip loop checks it once per
     * clip.
     */
    private boolean cancelled;
    /**
     * Holds the download streams and the upload subscription so cancel() can dispose them
     * together; clear() leaves the composite usable for the next import.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean opening;
    private OnOpenVpdFileCompletedListener vpdCompletedListener;
    /**
     * Recreated at 1 for every batch; loadClips increments it before each download and
     * saveConvertImage decrements it when a download stream ends, whether it succeeded or not.
     */
    private AtomicInteger pendingCount;
    private boolean loadingClips;
    /**
     * Clips still waiting for their converted image; loadClips iterates it while both loadClips
     * and saveConvertImage remove from it, which the copy-on-write list permits because its
     * iterator works on a snapshot.
     */
    private CopyOnWriteArrayList<Clip> pendingClips = new CopyOnWriteArrayList<>();
    /**
     * Set by saveConvertImage each time a download stream ends, which releases the wait in
     * loadClips before its 10 second timeout.
     */
    private AutoResetEvent clipSignal = new AutoResetEvent(false);
    // clip id -> whether the downloaded convert image was compressed successfully
    private static Map<String, Boolean> convertResults = new ConcurrentHashMap<>();
    /**
     * Created lazily by addOnOpenFileStatusListener and notified only when openVpdFile sees
     * cancelled.
     */
    private List<OnOpenFileStatusListener> statusListeners;


    /**
     * Private so the single instance comes only from getInstance().
     */
    private OpenFileManager() {
    }

    /**
     * Downloads, stores and compresses the converted image for one clip, then adds it to the clip
     * as an element. The stream from fetchConvertImage runs on the io scheduler; any error from
     * polling, the database lookup, the path check or writing the file makes retryWhen resubscribe
     * the whole chain, which polls the server again. Both terminal callbacks decrement
     * pendingCount and set clipSignal, which loadClips depends on to move to the next clip.
     */
    private void saveConvertImage(final Clip clip, final Context context) {
        Disposable disposable = fetchConvertImage(context, clip, clip.uploadFileId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull ResponseBody responseBody) throws Exception {

                        // Once the response body has arrived, the clip no longer needs to be
                        // picked up by loadClips.
                        pendingClips.remove(clip);
                        InputStream inputStream = responseBody.byteStream();
                        // convertFilePath was set by fetchConvertImage to a file inside the
                        // convert directory just before the download request was made.
                        File file = new File(clip.convertFilePath);
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream bis = new BufferedInputStream(inputStream);

                        // Copies the body 1024 bytes at a time, flushing after each chunk.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }

                            // Records the download under the file name up to its first dot, with
                            // state 2; fetchConvertImage looks up the same key and reuses the file
                            // when it finds state 2 and a readable, writable file. For a name such
                            // as abc.png the key is abc.
                            ConvertImageInfo info = new ConvertImageInfo(file.getName().substring(0, file.getName().indexOf(".")), file.getAbsolutePath(), 2);
                            AbstractDao dao = GreenDaoManager.getInstance(context).getDaoSession().getConvertImageInfoDao();
                            dao.insertOrReplace(info);

                            // On success the clip points at the compressed copy and convertResults
                            // holds true; on failure it keeps the raw downloaded file and
                            // convertResults holds false. The completion Action reads both, so it
                            // relies on one of these callbacks having run before the stream
                            // completes.
                            CompressBitmapUtil.compressFileWithDefaults(context, file.getPath(), clip.getBelongClipGroup().getId(), true, new CompressBitmapUtil.OnCompressListener() {
                                @Override
                                public void onCompressed(File compressFile) {

                                    convertResults.put(clip.getId(), true);
                                    clip.convertFilePath = compressFile.getAbsolutePath();
                                    clip.isConvertImageDownloaded = true;

                                }

                                @Override
                                public void onError(Throwable e) {
                                    convertResults.put(clip.getId(), false);
                                    clip.convertFilePath = file.getAbsolutePath();
                                    clip.isConvertImageDownloaded = true;

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            opening = false;
                            return Observable.error(new Throwable());
                        } finally {
                            // Closes both input streams and the output file whether writing
                            // succeeded or not; fos is opened before the try, so a failure to
                            // create it skips this block and goes straight to the retry.
                            bis.close();
                            inputStream.close();
                            fos.close();
                        }

                        // The emitted path is not used by the subscriber; completion is what
                        // drives the clip update.
                        return Observable.just(file.getAbsolutePath());
                    }
                })
                // retry the download up to 5 times, one second apart
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@NonNull Observable<Throwable> attempts) throws Exception {
                        // Each failure is paired with the next of the numbers 1 to 5; after the
                        // fifth retry the range is exhausted, the handler completes and retryWhen
                        // then completes the stream without error, so the Action runs with
                        // isConvertImageDownloaded still false and takes the failure branch.
                        return attempts.zipWith(Observable.range(1, 5), new BiFunction<Throwable, Integer, Integer>() {
                            @Override
                            public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                                return integer;
                            }
                        }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                            @Override
                            public ObservableSource<Long> apply(@NonNull Integer count) {
                                // The delay is fixed at one second; the retry number does not
                                // lengthen it.
                                return Observable.timer(1000, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Releases the same counter and signal as the completion Action so that
                        // loadClips is not left waiting on a failed clip.
                        throwable.printStackTrace();
                        opening = false;
                        pendingCount.decrementAndGet();
                        clipSignal.set();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                        // Also reached when fetchConvertImage reused a cached file, because its
                        // filter then emits nothing and the stream simply completes.
                        if (clip.isConvertImageDownloaded) {
                            Boolean result = convertResults.get(clip.getId());
                            // A missing entry is treated like a failed compression, so the element
                            // is added with false.
                            if (result != null && result) {
                                clip.addElement(clip.convertFilePath, Screen.screenWidth, Screen.screenHeight, true).setSourceImageUrl(clip.getSourceElementUrl());
                                // Only the success entry is removed here; a false entry stays in
                                // the static map until the same clip id is processed again and its
                                // entry overwritten.
                                convertResults.remove(clip.getId());
                            } else
                                clip.addElement(clip.convertFilePath, Screen.screenWidth, Screen.screenHeight, false).setSourceImageUrl(clip.getSourceElementUrl());

                            // isPrepared stops loadClips from starting another download for this
                            // clip.
                            clip.isPrepared = true;
                            clip.isFilling = false;
                            EventBus.getDefault().post(new ClipConvertImageSaved2LocalEvent(clip.getId()));
                            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_PAGE_LOADING_PROGRESS));
                            String message = "run: clip save succeed : " + clip.getId();

                            // The extra completion event is sent only when the clip being shown is
                            // the one just filled.
                            final Clip clipActive = Global.getActiveClipManager().getActiveClip();
                            if (clipActive != null && clip.getId().equals(clipActive.getId())) {
                                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CONVERT_FILE_DOWNLOAD_COMPLETED));
                            }

                        } else {
                            String message = "run: clip save fail : " + clip.getId();

                        }
                        // Runs for both the success and the failure branch.
                        pendingCount.decrementAndGet();
                        clipSignal.set();
                    }
                });
        // Added so that cancel() disposes a download that is still polling or retrying.
        disposables.add(disposable);
    }


    /**
     * Queues every clip of the group for loading and runs loadClips on a JobExecutor thread,
     * clearing hasSynchronized on each clip first. Every call starts pendingCount again at 1,
     * replacing any earlier counter.
     */
    private void startLoadingClips(final Context context, @NonNull ClipGroup group) {
        final CopyOnWriteArrayList<Clip> clips = group.getClips();
        for (Clip clip : clips) {
            clip.hasSynchronized = false;

        }
        pendingClips.addAll(clips);

        // loadClips blocks while it waits for downloads, so it runs off the caller's thread.
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                opening = true;
                loadingClips = false;
                if (pendingCount == null) {
                    synchronized (RemoteClipManagerImpl2.class) {
                        if (pendingCount == null) {
                            pendingCount = new AtomicInteger(INITIAL_COUNT);
                        }
                    }
                } else {
                    pendingCount = new AtomicInteger(INITIAL_COUNT);
                }
                // Returns once each pending clip has either been dropped or had its download
                // started; downloads may still be running when opening is reset.
                loadClips(context);
                opening = false;

            }
        });

    }

    /**
     * Walks pendingClips in order, dropping clips that are no longer in the active clip manager
     * and starting saveConvertImage for each clip that is not prepared and has an upload file id.
     * Whenever the count shows a download in flight it waits once, for up to 10 seconds, so
     * downloads mostly run one after another. Example: with three clips, the first starts at once
     * and raises the count to 2; the second waits until the first ends and the count falls back to
     * 1, or until the timeout.
     */
    private void loadClips(Context context) {

        loadingClips = true;
        for (Clip clip : pendingClips) {
            if (clip != null) {
                // A clip removed from the board since it was queued is taken out of the list and
                // skipped.
                if (Global.getActiveClipManager().getClipIndexById(clip.getId()) == -1) {
                    pendingClips.remove(clip);
                    continue;
                }
            }
            // wait for a running download to finish before starting the next one
            if (pendingCount.get() > INITIAL_COUNT) {
                try {
                    // A single wait; whether it ends by signal or by timeout, the loop carries on
                    // with the current clip.
                    clipSignal.waitOneTimeout(10 * 1000L);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clips already prepared, or without an upload file id, are skipped but stay in
            // pendingClips.
            if (clip != null && !clip.isPrepared && !TextUtils.isEmpty(clip.uploadFileId)) {
                // The count is raised before the download starts, so the next iteration sees it in
                // flight even if the request has not gone out yet.
                pendingCount.incrementAndGet();
                loadingClips = false;
                saveConvertImage(clip, context);

            }
        }

    }

    /**
     * Asks the server for the conversion status of one upload file id until it yields an image
     * url. Each attempt waits 200 ms after the response, fails with VPanelThrowable when the
     * response status is false, parses the result JSON into FileUploadStatus and emits the url
     * only for state "2"; any other state becomes a ConvertFileThrowable of type 1 so that
     * retryWhen polls again.
     */
    private Observable<String> pollUploadStatus(String fileId) {
        return Network
                .getRetrofit()
                .create(VpanelHttpApi.class)
                .getFileUrl(fileId)
                .delay(200, TimeUnit.MILLISECONDS)
                .flatMap(new Function<VPanelResponse<String>, ObservableSource<FileUploadStatus>>() {
                    @Override
                    public ObservableSource<FileUploadStatus> apply(@NonNull VPanelResponse<String> stringVPanelResponse) throws Exception {
                        if (stringVPanelResponse.isStatus()) {
                            Gson gson = new Gson();
                            return Observable.just(gson.fromJson(stringVPanelResponse.getResult(), FileUploadStatus.class));
                        } else {
                            return Observable.error(new VPanelThrowable(stringVPanelResponse.getErrorCode()));
                        }
                    }
                })
                .flatMap(new Function<FileUploadStatus, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull FileUploadStatus fileUploadStatus) throws Exception {
                        switch (fileUploadStatus.getState()) {
                            case "2":
                                return Observable.just(fileUploadStatus.getUrl());

                            case "0":
                            default:
                                return Observable.error(new ConvertFileThrowable(1));
                        }
                    }
                })
                // keep polling up to 180 times, one second apart; negative error types stop the polling
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@NonNull Observable<Throwable> attempts) throws Exception {

                        // Retrofit observables are cold, so each retry sends a new getFileUrl
                        // request. With 180 retries one second apart plus the 200 ms delay per
                        // attempt, polling lasts at least about 180 × 1.2 = 216 seconds before the
                        // range is exhausted and the stream completes without a url.
                        return attempts.filter(new Predicate<Throwable>() {
                            @Override
                            public boolean test(@NonNull Throwable throwable) throws Exception {
                                if (throwable instanceof ConvertFileThrowable) {
                                    return ((ConvertFileThrowable) throwable).getErrorType() >= 0;
                                }
                                return true;
                            }
                        }).zipWith(Observable.range(1, 180), new BiFunction<Throwable, Integer, Integer>() {
                            @Override
                            public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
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
                            public ObservableSource<Long> apply(@NonNull Integer count) {
                                if (count < 0) {
                                    return Observable.error(new ConvertFileThrowable(count));
                                }
                                return Observable.timer(1000, TimeUnit.MILLISECONDS);
                            }
                        });
                    }
                });
    }

    // Splits a url into [directory id, file name]; missing parts get a random UUID.
    private String[] parseFileIds(String fileUrl) {
        String[] parts = fileUrl.split("/");
        String[] fileIds = new String[2];
        for (String part : parts) {
            boolean isFileId = part.matches(UUID_PATTERN) && !part.contains(".");
            if (isFileId) {
                fileIds[0] = part;
            } else {
                fileIds[1] = part;
            }
        }

        // A slot stays null when no segment of its kind occurred; a fresh random UUID then fills
        // it, so the caller always gets two non-empty names.
        if (TextUtils.isEmpty(fileIds[0])) {
            fileIds[0] = UUID.randomUUID().toString();
        }

        if (TextUtils.isEmpty(fileIds[1])) {
            fileIds[1] = UUID.randomUUID().toString();
        }

        return fileIds;
    }


    /**
     * Turns a poll result into the body of the image download, or into nothing when a cached copy
     * can be reused. sourceElementUrl, convertFileImageUrl and convertFilePath are set on the clip
     * here, and saveConvertImage then writes to convertFilePath.
     */
    private Observable<ResponseBody> fetchConvertImage(final Context context, final Clip clip, String fileId) {
        return pollUploadStatus(fileId)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {


                        clip.setSourceElementUrl(s);
                        String[] ids = parseFileIds(s);

                        AbstractDao dao = GreenDaoManager.getInstance(context).getDaoSession().getConvertImageInfoDao();
                        // The lookup key is the file name up to its first dot, as stored by
                        // saveConvertImage; an exception here, such as for a name with no dot,
                        // fails the stream and goes through the retry in saveConvertImage.
                        final ConvertImageInfo info = (ConvertImageInfo) dao.load(ids[1].substring(0, ids[1].indexOf(".")));

                        // reuse an already downloaded image instead of downloading it again
                        if (info != null && info.getState() == 2 && !TextUtils.isEmpty(info.getFilePath())) {

                            File file = new File(info.getFilePath());
                            // The cached file is reused only if it still exists as a regular file
                            // and can be both read and written.
                            if (file.isFile() && file.exists() && file.canRead() && file.canWrite()) {


                                // Compressing the cached file sets the same clip fields and
                                // convertResults entry as after a download, so the completion
                                // Action in saveConvertImage handles both cases alike.
                                CompressBitmapUtil.compressFileWithDefaults(context, file.getPath(), clip.getBelongClipGroup().getId(), true, new CompressBitmapUtil.OnCompressListener() {
                                    @Override
                                    public void onCompressed(File compressFile) {
                                        clip.convertFilePath = compressFile.getAbsolutePath();
                                        convertResults.put(clip.getId(), true);
                                        clip.isConvertImageDownloaded = true;

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        clip.convertFilePath = info.getFilePath();
                                        convertResults.put(clip.getId(), false);
                                        clip.isConvertImageDownloaded = true;

                                    }
                                });

                                // Filtering the url out means no download happens and the stream
                                // just completes, which saveConvertImage treats as success once
                                // isConvertImageDownloaded is set.
                                return false;
                            } else {

                                // A record whose file is no longer usable is marked -1 so it stops
                                // qualifying for reuse, and the image is downloaded again.
                                info.setState(-1);
                                dao.insertOrReplace(info);
                            }
                        }
                        return true;
                    }
                })
                .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull String url) throws Exception {
                        clip.convertFileImageUrl = url;
                        String convertFilesDir = StorageUtil.getConvertFilesDir(context);
                        String[] ids = parseFileIds(url);
                        // Files are stored as convertFilesDir/directory id/file name, using the
                        // two parts from parseFileIds.
                        File fileDir = new File(convertFilesDir, ids[0]);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        File file = new File(fileDir, ids[1]);
                        // ids[1] comes from the server url; the canonical-path check refuses a
                        // name that would resolve outside fileDir, and the resulting IOException
                        // goes through the retry in saveConvertImage.
                        if (!isInsideDir(fileDir, file)) {
                            return Observable.error(new IOException("Invalid file name: " + ids[1]));
                        }
                        clip.convertFilePath = file.getAbsolutePath();
                        return Network.getRetrofit().create(VpanelHttpApi.class).downloadStreamByUrl(url);

                    }
                });
    }


    /**
     * Compares canonical paths, which resolves . and .. segments, and requires a separator right
     * after the directory path. Example: with dir /data/conv, /data/conv/a.png passes while
     * /data/convx/a.png and /data/conv/../a.png do not.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps two threads
     * that both saw null from each creating one.
     */
    public static OpenFileManager getInstance() {
        if (instance == null) {
            synchronized (OpenFileManager.class) {
                if (instance == null) {
                    instance = new OpenFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Announces the element most recently appended to the clip; both callers invoke it right after
     * addElement, so the last element is the new one. In a meeting the active clip manager is cast
     * to RemoteClipManager and sent that element as an addition with no removals.
     */
    private void notifyElementAdded(Clip clip) {

        List<Element> elements = clip.getElements();
        Element element = elements.get((elements.size() - 1));
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_ELEMENT));
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            List<Element> addElements = new ArrayList<>();
            addElements.add(element);
            ArrayList<String> removeElementIds = new ArrayList<>();
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveElements(clip, addElements, removeElementIds);
        }
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ADD_ELEMENT, element));
    }

    /**
     * Creates one unprepared clip per upload file id, inserts each into the active clip manager
     * and collects them in a new ClipGroup that takes the id, metadata and name of the active
     * group. The first new clip becomes active, the clip and group events are posted, the
     * downloads are queued through startLoadingClips, and in a meeting the group and the active
     * clip are sent to the remote manager.
     */
    private void createClipsFromIds(Context context, String[] uploadFileIds) {
        String message = "loadConvertFileImage: uploadFileId.length = " + uploadFileIds.length;
        ClipGroup clipGroup = new ClipGroup(Screen.screenWidth, Screen.screenHeight);
        clipGroup.setId(Global.getActiveClipManager().getClipGroup().getId());
        clipGroup.setMetaData(Global.getActiveClipManager().getClipGroup().getMetaData());
        clipGroup.setName(Global.getActiveClipManager().getClipGroup().getName());
        for (String uploadFileId : uploadFileIds) {
            Clip clip = new Clip(clipGroup);
            clip.isPrepared = false;
            clip.hasImageSynchronized = false;
            clip.uploadFileId = uploadFileId;
            clip.isSend = true;
            Clip addedClip = Global.getActiveClipManager().insertClip(clip, false);
            // The event is posted for each clip inserted once the count reaches 100, but insertion
            // continues; the caller trims the id array against the same limit beforehand.
            if (Global.getActiveClipManager().getClipCount() >= 100) {
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
            }
            // The flags are set again on the instance insertClip returned, which is the one put into
            // the group.
            addedClip.isPrepared = false;
            addedClip.isSend = true;
            addedClip.hasSynchronized = false;
            addedClip.hasImageSynchronized = false;
            clipGroup.addClip(addedClip);
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
        }

        String activeClipId;
        // With an empty id array no clip is made and an empty id is passed to setActiveClip.
        if (clipGroup.getClipCount().intValue() > 0) {
            activeClipId = clipGroup.getClipAtIndex(0).getId();
        } else {
            activeClipId = "";
        }
        Global.getActiveClipManager().setActiveClip(activeClipId);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_GROUP));
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
        startLoadingClips(context, clipGroup);
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).newClipGroup(clipGroup);
        }
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(activeClipId);
        }
        LoadingUtil.setDialogProgressVisible(false);
        LoadingUtil.dismissLoading();
    }

    /**
     * Called from openVpdFile when loading was cancelled; null entries are skipped.
     */
    private void notifyStatusListeners() {
        if (statusListeners != null) {
            for (OnOpenFileStatusListener listener : statusListeners) {
                if (listener != null) {
                    listener.onStatusChanged();
                }
            }
        }
    }

    /**
     * Uploads a file for conversion and turns the returned upload file ids into clips. In a
     * meeting nothing happens unless board permission is open; a missing file or one larger than
     * 50 × 1024 × 1024 = 52,428,800 bytes is rejected with a toast.
     */
    public void uploadConvertFile(final Context context, File file) {
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            if (!Global.boardPermission.isPermissionOpen()) {
                return;
            }
        }

        if (!file.exists()) {
            LoadingUtil.setDialogProgressVisible(false);
            LoadingUtil.dismissLoading();
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show();
            return;
        }

        if (file.length() > 50 * 1024 * 1024) {
            Toast.makeText(context, context.getResources().getString(R.string.error_convert_max_Size), Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingUtil.showLoading(context);
        GetUploadApplyFileIdParameter parameter = new GetUploadApplyFileIdParameter();
        String md5 = SignUtils.fileMd5(file);
        // The chunk size is the smaller of the file length and 1000 × 1024 = 1,024,000 bytes:
        // 300,000 for a 300,000-byte file, 1,024,000 for a 5,000,000-byte file.
        long chunkSize = file.length() < 1000 * 1024 ? file.length() : 1000 * 1024;
        parameter.setChunkSize(chunkSize);
        parameter.setMd5(md5);
        parameter.setSize(file.length());
        parameter.setFileName(file.getName());
        // Kept in a field so cancel() and cancelUpload() can stop it; a new call replaces the
        // previous interactor.
        uploadInteractor = new UploadFileInteractor(new IOExecutor(), context, new UIExecutor(), file);
        uploadInteractor.setOnCompletedListener(new UploadFileInteractor.OnCompletedListener() {
            @Override
            public void onCompleted(boolean success) {
                LoadingUtil.setDialogProgressVisible(false);
                LoadingUtil.dismissLoading();
                if (!success) {
                    Toast.makeText(context, context.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                }
                // The interactor is cancelled after completion whether or not it succeeded.
                uploadInteractor.cancelUpload();

            }
        });
        uploadInteractor.execute(null, new DefaultVPanelObserver<String[]>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                Toast.makeText(context, throwable.getErrorMessage(context), Toast.LENGTH_SHORT).show();
                LoadingUtil.setDialogProgressVisible(false);
                LoadingUtil.dismissLoading();
            }

            // Admits as many of the returned upload file ids as fit under the limit of 100 clips
            // and turns them into clips.
            @Override
            public void onNext(String[] uploadFileId) {
                LoadingUtil.setDialogProgressVisible(false);
                LoadingUtil.dismissLoading();

                // a single empty clip does not count towards the limit
                int clipCount = 0;
                if (Global.getActiveClipManager().getClipCount() == 1) {
                    Clip clip = Global.getActiveClipManager().getClipGroup().getClips().get(0);
                    if (!clip.isEmpty()) {
                        clipCount = Global.getActiveClipManager().getClipCount();
                    }

                } else {
                    clipCount = Global.getActiveClipManager().getClipCount();
                }

                if (clipCount >= 100) {
                    Toast.makeText(context, String.format(context.getString(R.string.clip_count_out_of_limit), 100), Toast.LENGTH_SHORT).show();
                    LoadingUtil.setDialogProgressVisible(false);
                    LoadingUtil.dismissLoading();
                    return;
                }

                // Example: with 97 clips and 5 ids, remain is 3, so the first 3 ids become clips
                // and the toast reports 2 left out; with a single empty clip, clipCount is 0 and
                // up to 100 ids are taken.
                int remain = 100 - clipCount;
                int add = remain >= uploadFileId.length ? uploadFileId.length : remain;
                if (add == uploadFileId.length) {
                    createClipsFromIds(context, uploadFileId);

                } else {
                    createClipsFromIds(context, Arrays.copyOfRange(uploadFileId, 0, add));
                    Toast.makeText(context, String.format(context.getString(R.string.clip_count_load_partly), 100, uploadFileId.length - add), Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Registered so that cancel() disposes the upload subscription along with the downloads.
        disposables.add(uploadInteractor.getSubscription());
    }

    /**
     * Adds an image file as an element of the active clip after compressing it, on a JobExecutor
     * thread. In a meeting nothing happens unless board permission is open; without an active clip
     * the dialog closes and nothing is added.
     */
    public void addImageElement(final Context context, final File file) {

        if (MeetingSessionManager.getInstance().isInMeeting()) {
            if (!Global.boardPermission.isPermissionOpen())
                return;
        }

        LoadingUtil.showLoading(context);

        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Clip clip = Global.getActiveClipManager().getActiveClip();
                    if (clip == null) {
                        LoadingUtil.setDialogProgressVisible(false);
                        LoadingUtil.dismissLoading();
                        return;
                    }

                    // A clip holds at most 3 elements; the exception is caught below and shown
                    // with its own toast.
                    if (clip.getElements().size() >= 3) {
                        throw new ElementCountOutOfLimitException();
                    }


                    // On success the compressed copy is added with true, on failure the original
                    // file with false; either way the element is announced and the dialog closes.
                    CompressBitmapUtil.compressFileWithDefaults(context, file.getPath(), clip.getBelongClipGroup().getId(), true, new CompressBitmapUtil.OnCompressListener() {
                        @Override
                        public void onCompressed(File compressFile) {
                            clip.addElement(compressFile.getPath(), Screen.screenWidth, Screen.screenHeight, true);
                            notifyElementAdded(clip);
                            LoadingUtil.setDialogProgressVisible(false);
                            LoadingUtil.dismissLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            clip.addElement(file.getPath(), Screen.screenWidth, Screen.screenHeight, false);
                            notifyElementAdded(clip);
                            LoadingUtil.setDialogProgressVisible(false);
                            LoadingUtil.dismissLoading();

                        }
                    });

                } catch (final Exception e) {
                    // This code runs on a JobExecutor thread, so the toast is posted to the main
                    // looper; any exception other than the element limit shows the broken-file
                    // message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof ElementCountOutOfLimitException) {
                                Toast.makeText(context, context.getText(R.string.element_out_of_limit), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getText(R.string.file_breakdown), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    LoadingUtil.setDialogProgressVisible(false);
                    LoadingUtil.dismissLoading();


                }
            }
        });
    }

    /**
     * Reads a .vpd package and appends its clips to the active group, scaling strokes and elements
     * to the current board size. Only as many clips as fit under the limit of 100 are loaded; with
     * existLegalData the current clips are cleared first, though the limit is computed from the
     * count before clearing. All work runs on a JobExecutor thread while the dialog shows
     * progress, and the completed listener is called afterwards on success or failure, but not
     * when cancelled.
     */
    public void openVpdFile(final Context context, final File file, final boolean existLegalData) {

        LoadingUtil.showLoading(context);
        LoadingUtil.setDialogProgressVisible(true);
        LoadingUtil.setDialogProgress(0);
        cancelled = false;

        if (Global.getActiveClipManager().getClipCount() >= 100) {
            Toast.makeText(context, String.format(context.getString(R.string.clip_count_out_of_limit), 100), Toast.LENGTH_SHORT).show();
            LoadingUtil.setDialogProgressVisible(false);
            LoadingUtil.dismissLoading();
            return;

        }

        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile dis = null;
                try {
                    dis = new RandomAccessFile(file.getAbsolutePath(), "r");

                    // Any failure to open or parse the package lands in the catch below, which
                    // shows the corrupted-file toast.
                    VpdPackage vp = VpdAccessor.Load(dis);

                    int requiredCount = vp.getClipData().getCount();
                    int clipCount = Global.getActiveClipManager().getClipCount();
                    int availableCount = 100 - clipCount;
                    // Example: with 95 clips on the board and 8 in the file, availableCount is 5,
                    // so 5 clips are loaded and the toast below reports 3 left out.
                    int actualCount = availableCount >= requiredCount ? requiredCount : availableCount;

                    // The group is built from the package with actualCount clips; its id, metadata
                    // and name are then replaced by those of the active group, whose id is also
                    // passed below when compressing element images.
                    final ClipGroup clipGroup = new ClipGroup(vp, actualCount);


                    // scale the file's coordinates to the current board size
                    MetaData currentMetaData = Global.getActiveClipManager().getClipGroup().getMetaData();
                    // The ratios are taken before the metadata is replaced. Example: a file saved
                    // at width 3840 on a board of width 1920 gives scalX 2, so a point at x 1000
                    // moves to 500.
                    float scalX = clipGroup.getMetaData().getWidth() / currentMetaData.getWidth();
                    float scalY = clipGroup.getMetaData().getHeight() / currentMetaData.getHeight();

                    clipGroup.setId(Global.getActiveClipManager().getClipGroup().getId());
                    clipGroup.setMetaData(Global.getActiveClipManager().getClipGroup().getMetaData());
                    clipGroup.setName(Global.getActiveClipManager().getClipGroup().getName());

                    if (existLegalData) {
                        Global.getActiveClipManager().clearAllClips();
                    }
                    for (int i = 0; i < clipGroup.getClipCount().intValue(); i++) {
                        // Progress covers the upper half of the bar: with 4 clips it shows 50, 62,
                        // 75 and 87 for i from 0 to 3.
                        LoadingUtil.setDialogProgress((int) (100.0f * (i + clipGroup.getClipCount().intValue()) / (2 * clipGroup.getClipCount().intValue())));

                        // Checked before each clip; clips already added stay on the board.
                        // Returning here still closes the file in finally but skips the completed
                        // listener and dialog dismissal after the try, so the status listeners are
                        // told instead.
                        if (cancelled) {
                            notifyStatusListeners();
                            return;
                        }

                        Clip clip = clipGroup.getClipAtIndex(i);

                        for (int j = 0; j < clip.getStrokes().size(); j++) {
                            Stroke stroke = clip.getStrokes().get(j);
                            for (int k = 0; k < stroke.getPoints().size(); k++) {
                                stroke.getPoints().get(k).setX(stroke.getPoints().get(k).getX() / scalX);
                                stroke.getPoints().get(k).setY(stroke.getPoints().get(k).getY() / scalY);
                                // setPath runs once per stroke, after its last point is scaled, so
                                // the drawn path is rebuilt from the new coordinates.
                                if (k == stroke.getPoints().size() - 1) {
                                    stroke.setPath();
                                }
                            }
                        }
                        // Element geometry is scaled the same way as the stroke points: offsets,
                        // size and location are all divided by the ratios.
                        for (int j = 0; j < clip.getElements().size(); j++) {

                            final Element element = clip.getElements().get(j);
                            element.getMatrix().offsetX = element.getMatrix().offsetX / scalX;
                            element.getMatrix().offsetY = element.getMatrix().offsetY / scalY;
                            element.setWidth(element.getWidth() / scalX);
                            element.setHeight(element.getHeight() / scalY);
                            element.setLocationX(element.getLocationX() / scalX);
                            element.setLocationY(element.getLocationY() / scalY);
                            // On success the element uses the compressed file as its compressed
                            // and bitmap path, with "/small" appended for its scaled bitmap path;
                            // on failure its bitmap falls back to the original data url.
                            CompressBitmapUtil.compressFileWithDefaults(context, element.getElementDataUrl(), clipGroup.getId(), true, new CompressBitmapUtil.OnCompressListener() {
                                @Override
                                public void onCompressed(File compressFile) {
                                    element.setCompressFilePath(compressFile.getAbsolutePath());
                                    element.setBitmapPath(compressFile.getAbsolutePath());
                                    element.setScaleBitmapPath(compressFile.getAbsolutePath() + "/small");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    element.setBitmapPath(element.getElementDataUrl());
                                    element.setScaleBitmapPath(element.getScaleBitmapPath());
                                }
                            });
                        }
                        // Added and announced one at a time, so the UI sees clips arrive during
                        // loading.
                        Global.getActiveClipManager().addClipLimited(clip);
                        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));

                        if (Global.getActiveClipManager().getClipCount() >= 100) {
                            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLIP_OUT_OF_LIMIT));
                        }
                    }

                    // The first clip of the active group is the default active clip; when the
                    // board already held clips and the file added some, the first loaded clip is
                    // chosen instead.
                    Clip clip = Global.getActiveClipManager().getClipGroup().getClips().get(0);
                    String activeClipId = "";
                    if (clip != null) {
                        activeClipId = Global.getActiveClipManager().getClipGroup().getClips().get(0).getId();
                    }

                    if (clipGroup.getClipCount().intValue() > 0 && clipCount > 0) {
                        activeClipId = clipGroup.getClipAtIndex(0).getId();
                    }
                    Global.getActiveClipManager().setActiveClip(activeClipId);
                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_GROUP));
                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
                    if (MeetingSessionManager.getInstance().isInMeeting())
                        ((RemoteClipManager) Global.getActiveClipManager()).newClipGroup(clipGroup);
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(activeClipId);
                    }

                    // A partial load is reported on the main thread; leftOutCount is the number of
                    // clips in the file that were not loaded.
                    if (actualCount != vp.getClipData().getCount()) {
                        final int leftOutCount = requiredCount - clipGroup.getClipCount().intValue();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, String.format(context.getString(R.string.clip_count_load_partly), 100, leftOutCount), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }


                } catch (Exception e) {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                    // Any failure, including one partway through the clip loop, is reported as a
                    // missing or corrupted file; clips added before it stay.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.string_file_no_exit_corrupted, Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after both success and failure; only one completed listener is held, set
                // through setOnOpenVpdFileCompletedListener.
                if (vpdCompletedListener != null)
                    vpdCompletedListener.onCompleted();

                LoadingUtil.setDialogProgressVisible(false);
                LoadingUtil.dismissLoading();
            }
        });
    }


    /**
     * Replaces any earlier listener and returns this so the call can be chained, for example
     * before openVpdFile.
     */
    public OpenFileManager setOnOpenVpdFileCompletedListener(OnOpenVpdFileCompletedListener vpdCompletedListener) {
        this.vpdCompletedListener = vpdCompletedListener;
        return this;
    }

    /**
     * Creates the list under the class lock on first use; duplicates and null are accepted, and
     * notifyStatusListeners skips null entries.
     */
    public void addOnOpenFileStatusListener(OnOpenFileStatusListener listener) {
        if (statusListeners == null) {
            synchronized (OpenFileManager.class) {
                if (statusListeners == null) {

                    statusListeners = new ArrayList<>();
                }
            }
        }

        statusListeners.add(listener);
    }

    /**
     * Stops all import work: openVpdFile stops before its next clip, clearing the composite
     * disposes downloads, polling and the upload subscription, and the interactor's upload is
     * cancelled.
     */
    public void cancel() {
        cancelled = true;
        disposables.clear();
        if (uploadInteractor != null) {
            uploadInteractor.cancelUpload();
        }


    }

    /**
     * Unlike cancel(), only stops the upload and leaves downloads and the vpd loop running.
     */
    public void cancelUpload() {
        if (uploadInteractor != null) {
            uploadInteractor.cancelUpload();
        }
    }

    /**
     * Called on the openVpdFile thread after that run succeeds or fails, but not after
     * cancellation.
     */
    public interface OnOpenVpdFileCompletedListener {
        void onCompleted();
    }

    /**
     * Called on the openVpdFile thread when that run is cancelled.
     */
    public interface OnOpenFileStatusListener {
        void onStatusChanged();
    }
}
