/*
 * Exports the pages of the active clip manager in one of three formats, chosen by an integer
 * intent extra: a vpd package, a folder of numbered JPEG files, or one PDF. Each page is rendered
 * into a screen-sized ARGB bitmap in two steps: the board background is drawn first, then the clip
 * draws itself over it. Progress events, result events and toasts are posted on the default
 * EventBus. A StopSaveFileEvent sets the volatile stopped flag, and the worker loops poll it
 * between pages. A non-local save writes into the cache directory and hands each finished file on
 * in a SaveTempFileSuccessEvent instead of the usual result and toast.
 */
package com.drarerex.ralsalio.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralsalio.filebroswer.bean.event.SaveTempFileSuccessEvent;
import com.ralsalio.filebroswer.utils.StorageUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.PdfWriter;
import com.drarerex.ralsalio.eventbus.SaveFileProgressEvent;
import com.drarerex.ralsalio.eventbus.StopSaveFileEvent;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.event.SaveFileResultEvent;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.BitmapUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.lorrito.datalayer.isd.op.VpdAccessor;
import com.lorrito.datalayer.isd.op.VpdPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * As an IntentService, it handles each queued intent in onHandleIntent on its own worker thread.
 * The event subscriber runs on the main thread, so the two meet only through the stopped field.
 */
public class SaveFileService extends IntentService {
    private static final String TAG = "SaveFileService";
    private static final float DEFAULT_SIZE = 15;
    /**
     * Set from each intent before dispatch, so it holds the type of the save in progress: 0 vpd, 1
     * JPEG images, 2 PDF.
     */
    private int saveFileType;

    /**
     * Volatile because the main-thread subscriber writes it and the worker thread reads it.
     * closeStreamsOnAbort also sets it, and the flag then stays set until the next intent resets
     * it.
     */
    private volatile boolean stopped;

    public SaveFileService() {
        super("SaveFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the life of the service so that stop events arriving during any queued
        // save reach this instance. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // VpdAccessor is a singleton, so the progress listener installed by a vpd save would
        // otherwise keep a reference to this service after it is destroyed.
        VpdAccessor.getInstance().setOnVpdSaveFileProgressListener(null);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // The flag survives from one intent to the next on the same instance, so a stop aimed
            // at an earlier save would otherwise cancel this one at once.
            stopped = false;
            // A missing extra gives 0, which selects the vpd save. A value outside 0 to 2 matches
            // no branch, and nothing is posted.
            saveFileType = intent.getIntExtra("save_file_type", 0);
            String fileName = intent.getStringExtra("save_file_folder");
            // The folder extra is used as the base name of the output. An empty or missing value
            // gets only a toast, with no SaveFileResultEvent.
            if (TextUtils.isEmpty(fileName)) {
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileFolderNotExist));
                return;
            }
            String saveFilePath = intent.getStringExtra("save_file_path");
            // When the extra is absent the save is treated as local, going straight to targetPath.
            boolean isLocal = intent.getBooleanExtra("save_file_is_local", true);
            if (saveFileType == 0) {
                saveVpdToPath(fileName, saveFilePath, isLocal);
            } else if (saveFileType == 1) {
                saveAsJpegImages(fileName, saveFilePath, isLocal);
            } else if (saveFileType == 2) {
                savePdfToPath(fileName, saveFilePath, isLocal);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopSaveFileEvent(StopSaveFileEvent event) {
        stopped = true;
    }

    /**
     * Writes the package to targetPath/fileName.vpd, or to the cache directory when not local,
     * with a JPEG of the first page at quality 50 passed to VpdAccessor.Save. Failures are
     * reported in finally, after the streams are closed. Success is reported after the try
     * statement ends.
     */
    private void saveVpdToPath(String fileName, String targetPath, boolean isLocalFile) {
        String filePath = isLocalFile
                ? targetPath + File.separator + fileName + ".vpd"
                : StorageUtil.getCachePath(SaveFileService.this) + File.separator + fileName + ".vpd";
        VpdPackage vpdPackage = Global.getActiveClipManager().getClipGroup().getIsdPackage();
        File file = new File(filePath);
        String fileNameTemp = fileName + ".vpd";
        // The zero-of-one progress event is posted before the stop check. A stop at this point
        // returns with no result event at all.
        EventBus.getDefault().post(new SaveFileProgressEvent(0, 1, file.getName()));
        if (stopped) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        boolean isSaved = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Once the file is open, the total is announced again as the package's clip count,
            // which the listener below also uses.
            EventBus.getDefault().post(new SaveFileProgressEvent(0, vpdPackage.getClipData().getCount(), file.getName()));
            VpdAccessor vpdAccessor = VpdAccessor.getInstance();
            vpdAccessor.setOnVpdSaveFileProgressListener(new VpdAccessor.OnVpdSaveFileProgressListener() {
                @Override
                public void onVpdSaveFileProgress(int currentPage) {
                    // Save reports a zero-based page index, so adding one turns index 0 into page
                    // 1 of count.
                    EventBus.getDefault().post(new SaveFileProgressEvent(currentPage + 1, vpdPackage.getClipData().getCount(), file.getName()));
                }
            });
            // Only clip 0 is rendered here. Its compressed bytes are the single image handed to
            // Save.
            Bitmap bitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
            BoardBackgroundCreator.drawDrawableToBitmap(bitmap, BoardBackgroundCreator.createBoardBackgroundDrawable(SaveFileService.this, Screen.screenWidth, Screen.screenHeight, Global.getActiveClipManager().getClipAt(0).getBackgroundType()));
            Global.getActiveClipManager().getClipAt(0).getBitmapV2(bitmap, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Save runs whatever compress returns. When compress fails, the bitmap stays
            // unrecycled and Save gets whatever bytes the stream holds.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)) {
                byteArrayOutputStream.flush();
                bitmap.recycle();
                System.gc();
            }
            vpdAccessor.Save(fileOutputStream, vpdPackage, new byte[][]{byteArrayOutputStream.toByteArray()});
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // isSaved becomes true only after Save returns, so any exception, including one from
            // opening the file, ends here. The one-second sleep comes before the failure result
            // and toast are posted.
            if (!isSaved) {
                SystemClock.sleep(1000);
                EventBus.getDefault().post(new SaveFileResultEvent(false));
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
            }
        }

        // Placed after finally, so success is reported only once both streams are closed and the
        // file is complete on disk.
        if (isSaved) {
            if (isLocalFile) {
                EventBus.getDefault().post(new SaveFileProgressEvent(1, 1, file.getName()));
                SystemClock.sleep(1000);
                SaveFileResultEvent saveFileResultEvent = new SaveFileResultEvent(true);
                saveFileResultEvent.setLocal(true);
                EventBus.getDefault().post(saveFileResultEvent);
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
            } else {
                // A non-local save posts no result or toast. The event carries the cache path, the
                // name with its .vpd extension, and the original targetPath.
                EventBus.getDefault().post(new SaveTempFileSuccessEvent(filePath, fileNameTemp, targetPath));
            }
        }
    }

    /**
     * Writes each clip as fileName_NN.jpg at quality 100 inside a folder named fileName. It posts
     * progress per page and a summary toast at the end.
     */
    private void saveAsJpegImages(String fileName, String targetPath, boolean isLocalFile) {
        // mkdir creates only the last level, so the target directory must already exist. A
        // non-local save goes to the cache and each image is handed on in SaveTempFileSuccessEvent.
        String imageDirPath = (isLocalFile ? targetPath : StorageUtil.getCachePath(SaveFileService.this)) + File.separator + fileName;

        File imageDir = new File(imageDirPath);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        // The clip count is read twice, here and as count below. Both reads give the loop bound
        // and the digit width.
        int clipCount = Global.getActiveClipManager().getClipCount();
        EventBus.getDefault().post(new SaveFileProgressEvent(0, clipCount, ""));

        // 页数位数，决定生成图片名称。比如总共有100页，那么需要3位，即生成的图片序号应该为001、002、003...100
        int count = Global.getActiveClipManager().getClipCount();
        // For example, 12 clips: quotient 1 raises the width to 2, then quotient 0 stops the loop,
        // so the names run name_01 to name_12. Zero clips still gives width 1.
        int numberOfDigit = 1;
        int quotient = count / 10;
        while (quotient > 0) {
            numberOfDigit++;
            quotient = quotient / 10;
        }

        int i = 0;
        // save each page as a .jpg file
        for (; i < clipCount; i++) {
            StringBuilder sb = new StringBuilder();
            // With numberOfDigit 2 this builds "%02d". Numbering uses i + 1, so it starts at 1,
            // not 0.
            String file_format = "%0" + numberOfDigit + "d";
            sb.append(fileName).append("_").append(String.format(file_format, i + 1)).append(".jpg");
            File jpegFile = new File(imageDir, sb.toString());

            // Checked after the name is built but before the file is opened, so a cancelled page
            // leaves no empty file behind. The break keeps i below clipCount.
            if (stopped) {
                break;
            }

            FileOutputStream jpegFos = null;
            Bitmap newBitmap = null;
            try {
                jpegFos = new FileOutputStream(jpegFile);
                newBitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
                BoardBackgroundCreator.drawDrawableToBitmap(newBitmap, BoardBackgroundCreator.createBoardBackgroundDrawable(SaveFileService.this, Screen.screenWidth, Screen.screenHeight, Global.getActiveClipManager().getClipAt(i).getBackgroundType()));
                Global.getActiveClipManager().getClipAt(i).getBitmapV2(newBitmap, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);

                // The stream is closed here and again in finally. Closing a FileOutputStream a
                // second time has no effect.
                if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegFos)) {
                    jpegFos.flush();
                    jpegFos.close();
                    newBitmap.recycle();
                    System.gc();
                }
                // The progress label is the file name just written, not a page index.
                EventBus.getDefault().post(new SaveFileProgressEvent(i + 1, clipCount, sb.toString()));
                // For a non-local save, each image is handed on as soon as it is written rather
                // than after the whole run.
                if (!isLocalFile) {
                    EventBus.getDefault().post(new SaveTempFileSuccessEvent(jpegFile.getPath(), sb.toString(), targetPath));
                }
            } catch (Exception e) {
                // Any exception stops the remaining pages. Images already written stay in the
                // folder, and the return skips the summary toast.
                e.printStackTrace();
                SystemClock.sleep(1000);
                EventBus.getDefault().post(new SaveFileResultEvent(false));
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
                return;
            } finally {
                if (jpegFos != null) {
                    try {
                        jpegFos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Covers the paths that skip the recycle above: compress returning false, or an
                // exception thrown before compress.
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
            }
        }

        // only a run that did not break has written every page
        if (i == clipCount) {
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
        } else {
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileCancel));
        }
        // The result is posted as true after a cancel too. Only the toast tells success and cancel
        // apart.
        SystemClock.sleep(1000);
        EventBus.getDefault().post(new SaveFileResultEvent(true));
    }

    /**
     * Saves like the local branch of saveVpdToPath, but into a directory taken from
     * SpUtil.getString3 under the key current_storage_real_path, with the cache path as its third
     * argument. Success is reported inside the try, before the streams are closed.
     */
    private void saveVpdToStorage(String fileName) {
        VpdPackage vpdPackage = Global.getActiveClipManager().getClipGroup().getIsdPackage();
        File file = new File(SpUtil.getString3(this, "current_storage_real_path", StorageUtil.getCachePath(SaveFileService.this)), fileName + ".vpd");

        EventBus.getDefault().post(new SaveFileProgressEvent(0, 1, file.getName()));
        if (stopped) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            EventBus.getDefault().post(new SaveFileProgressEvent(0, vpdPackage.getClipData().getCount(), file.getName()));
            VpdAccessor vpdAccessor = VpdAccessor.getInstance();
            vpdAccessor.setOnVpdSaveFileProgressListener(new VpdAccessor.OnVpdSaveFileProgressListener() {
                @Override
                public void onVpdSaveFileProgress(int currentPage) {
                    EventBus.getDefault().post(new SaveFileProgressEvent(currentPage + 1, vpdPackage.getClipData().getCount(), file.getName()));
                }
            });
            Bitmap bitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
            BoardBackgroundCreator.drawDrawableToBitmap(bitmap, BoardBackgroundCreator.createBoardBackgroundDrawable(SaveFileService.this, Screen.screenWidth, Screen.screenHeight, Global.getActiveClipManager().getClipAt(0).getBackgroundType()));
            Global.getActiveClipManager().getClipAt(0).getBitmapV2(bitmap, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);
            byteArrayOutputStream = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)) {
                byteArrayOutputStream.flush();
                bitmap.recycle();
                System.gc();
            }
            vpdAccessor.Save(fileOutputStream, vpdPackage, new byte[][]{byteArrayOutputStream.toByteArray()});
            // Progress, sleep, result and toast are all posted before finally closes the file
            // stream.
            EventBus.getDefault().post(new SaveFileProgressEvent(1, 1, file.getName()));
            SystemClock.sleep(1000);
            EventBus.getDefault().post(new SaveFileResultEvent(true));
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, from opening the file to Save, gets the same delayed false result and
            // failure toast.
            SystemClock.sleep(1000);
            EventBus.getDefault().post(new SaveFileResultEvent(false));
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes every clip as one PDF page into the directory read through SpUtil. Before each page
     * is added and after, it calls closeStreamsOnAbort, which can end the loop.
     */
    private void savePdfToStorage(String filename) {
        String pdfPath = SpUtil.getString3(this, "current_storage_real_path", StorageUtil.getCachePath(SaveFileService.this)) + File.separator + filename + ".pdf";

        int pageCount = Global.getActiveClipManager().getClipCount();
        EventBus.getDefault().post(new SaveFileProgressEvent(0, pageCount, ""));

        // Each page uses the screen's pixel size as its width and height in PDF units, so one
        // rendered bitmap fills one page.
        Rectangle rectangle = new RectangleReadOnly(Screen.screenWidth, Screen.screenHeight);
        Document document = null;
        FileOutputStream fileOutputStream = null;
        PdfWriter pdfWriter = null;
        try {
            document = new Document(rectangle);
            fileOutputStream = new FileOutputStream(pdfPath);
            pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            for (int i = 0; i < pageCount; i++) {
                Bitmap bitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
                BoardBackgroundCreator.drawDrawableToBitmap(bitmap, BoardBackgroundCreator.createBoardBackgroundDrawable(SaveFileService.this, Screen.screenWidth, Screen.screenHeight, Global.getActiveClipManager().getClipAt(i).getBackgroundType()));
                Global.getActiveClipManager().getClipAt(i).getBitmapV2(bitmap, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);

                // The bitmap is turned into bytes by BitmapUtil.toJpegBytes, and iText reads them
                // as the page image.
                Image image = Image.getInstance(BitmapUtil.toJpegBytes(bitmap));
                image.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
                // iText measures from the lower-left corner, so position 0,0 together with
                // scaleToFit pins the image to the page's bottom-left.
                image.setAbsolutePosition(0, 0);
                // This check comes before newPage, so a stop closes the document without adding
                // the page just rendered.
                if (closeStreamsOnAbort(pdfPath, document, fileOutputStream, pdfWriter)) {
                    break;
                }
                document.newPage();
                document.add(image);
                // The label is the zero-based index, one less than the page number in the same
                // event.
                EventBus.getDefault().post(new SaveFileProgressEvent(i + 1, pageCount, String.valueOf(i)));
                if (closeStreamsOnAbort(pdfPath, document, fileOutputStream, pdfWriter)) {
                    break;
                }
            }

            // After the loop, stopped covers both a user stop and the file check in
            // closeStreamsOnAbort. Either way the partly written PDF is left on disk and reported
            // as a failure.
            if (stopped) {
                EventBus.getDefault().post(new SaveFileResultEvent(false));
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
            } else {
                EventBus.getDefault().post(new SaveFileResultEvent(true));
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SaveFileResultEvent(false));
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
        } finally {
            // One try wraps all three closes, so if closing the document throws, the writer and
            // stream are not closed here. After an abort, all three have already been closed once.
            try {
                if (document != null) {
                    document.close();
                }
                if (pdfWriter != null) {
                    pdfWriter.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same PDF loop as savePdfToStorage, with two differences. The background comes from
     * getBoardBackgroundBitmap drawn scaled into the page bitmap. The target is targetPath, or the
     * cache when not local.
     */
    private void savePdfToPath(String fileName, String targetPath, boolean isLocalFile) {
        String filePath = isLocalFile
                ? targetPath + File.separator + fileName + ".pdf"
                : StorageUtil.getCachePath(SaveFileService.this) + File.separator + fileName + ".pdf";
        int pageCount = Global.getActiveClipManager().getClipCount();
        EventBus.getDefault().post(new SaveFileProgressEvent(0, pageCount, ""));

        Rectangle rectangle = new RectangleReadOnly(Screen.screenWidth, Screen.screenHeight);
        Document document = null;
        FileOutputStream fileOutputStream = null;
        PdfWriter pdfWriter = null;
        boolean isSucceed = false;
        try {
            document = new Document(rectangle);
            fileOutputStream = new FileOutputStream(filePath);
            pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            for (int i = 0; i < pageCount; i++) {
                Bitmap bitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_8888);
                BoardBackgroundCreator.drawBitmapScaled(bitmap, BoardBackgroundCreator.getBoardBackgroundBitmap(SaveFileService.this, Global.getActiveClipManager().getClipAt(i).getBackgroundType()));
                Global.getActiveClipManager().getClipAt(i).getBitmapV2(bitmap, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth, Screen.screenHeight);

                Image image = Image.getInstance(BitmapUtil.toJpegBytes(bitmap));
                image.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
                image.setAbsolutePosition(0, 0);
                if (closeStreamsOnAbort(filePath, document, fileOutputStream, pdfWriter)) {
                    break;
                }
                document.newPage();
                document.add(image);
                // Only a local save posts per-page progress, and it waits a second after each
                // page. Ten pages add at least ten seconds.
                if (isLocalFile) {
                    EventBus.getDefault().post(new SaveFileProgressEvent(i + 1, pageCount, String.valueOf(i)));
                    SystemClock.sleep(1000);
                }
                if (closeStreamsOnAbort(filePath, document, fileOutputStream, pdfWriter)) {
                    break;
                }
            }

            if (stopped) {
                EventBus.getDefault().post(new SaveFileResultEvent(false));
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
            } else {
                // Set only when the loop finished without a stop. An exception or a stop leaves it
                // false, and the failure is already posted.
                isSucceed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SaveFileResultEvent(false));
            EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileF));
        } finally {
            try {
                if (document != null) {
                    document.close();
                }
                if (pdfWriter != null) {
                    pdfWriter.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checked after finally, so the PDF is fully closed before its path is reported or handed
        // on in SaveTempFileSuccessEvent.
        if (isSucceed) {
            if (isLocalFile) {
                SaveFileResultEvent saveFileResultEvent = new SaveFileResultEvent(true);
                saveFileResultEvent.setLocal(true);
                EventBus.getDefault().post(saveFileResultEvent);
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.SaveFileS));
            } else {
                EventBus.getDefault().post(new SaveTempFileSuccessEvent(filePath, fileName + ".pdf", targetPath));
            }
        }
    }

    /**
     * Called twice per page by the PDF loops. A missing, unreadable or unwritable output file
     * counts as a stop. On a stop it closes document, writer and stream in that order and returns
     * true so the caller breaks. An IOException from the closes reaches the caller's catch.
     */
    private boolean closeStreamsOnAbort(String filePath, Document document, FileOutputStream fileOutputStream, PdfWriter pdfWriter) throws IOException {
        File file = new File(filePath);
        if (!file.exists() || !file.canRead() || !file.canWrite()) {
            stopped = true;
        }

        if (stopped) {
            document.close();
            pdfWriter.close();
            fileOutputStream.close();
            return true;
        }
        return false;
    }
}
