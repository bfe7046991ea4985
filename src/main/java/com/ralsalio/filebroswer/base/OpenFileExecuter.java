/*
 * Routes a local file path to an opener according to its name. Images, .vpd files and documents
 * each post a ClipOpenLocalFileEvent with type code 1, 2 or 3 and the absolute path, followed by a
 * DismissFileBrowserEvent. Any other name shows an unsupported-type toast and dismisses the
 * loading indicator instead.
 */
package com.ralsalio.filebroswer.base;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.bean.event.DismissFileBrowserEvent;
import com.drarerex.ralsalio.model.eventbus.clipevent.ClipOpenLocalFileEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * @Describe 根据文件类型处理本地文件打开
 */
public class OpenFileExecuter {
    /**
     * matches() must cover the whole name, so "a.pdf" matches but "a.pdf.bak" does not. The
     * extension test is case-sensitive, unlike isImageFile, so "A.PDF" falls through to the toast.
     */
    private static final String DOCUMENT_PATTERN = "(.*)\\.(ppt|pptx|doc|docx|pdf)";

    public static void openFile(final String path) {
        // Only the name and absolute path are used; nothing here checks that the file exists.
        File file = new File(path);
        if (isImageFile(file.getName())) {
            //打开图片文件
            ClipOpenLocalFileEvent clipOpenLocalFileEvent = new ClipOpenLocalFileEvent();
            clipOpenLocalFileEvent.setFileType(1);
            clipOpenLocalFileEvent.setFilePath(file.getAbsolutePath());
            // The open event is posted before the dismiss event in each branch.
            EventBus.getDefault().post(clipOpenLocalFileEvent);
            EventBus.getDefault().post(new DismissFileBrowserEvent());
        } else if (file.getName().endsWith(".vpd")) {
            ClipOpenLocalFileEvent clipOpenLocalFileEvent = new ClipOpenLocalFileEvent();
            clipOpenLocalFileEvent.setFileType(2);
            clipOpenLocalFileEvent.setFilePath(file.getAbsolutePath());
            EventBus.getDefault().post(clipOpenLocalFileEvent);
            EventBus.getDefault().post(new DismissFileBrowserEvent());
        } else if (file.getName().matches(DOCUMENT_PATTERN)) {
            ClipOpenLocalFileEvent clipOpenLocalFileEvent = new ClipOpenLocalFileEvent();
            clipOpenLocalFileEvent.setFileType(3);
            clipOpenLocalFileEvent.setFilePath(file.getAbsolutePath());
            EventBus.getDefault().post(clipOpenLocalFileEvent);
            EventBus.getDefault().post(new DismissFileBrowserEvent());
        } else {
            ToastUtil.showToast(CloudGlobal.appContext, "这类型的文件不支持");
            LoadingUtil.dismissLoading();
        }
    }

    /**
     * Lower-cases the name before comparing, so "PHOTO.JPG" counts, while names ending in .gif or
     * .webp do not.
     */
    private static boolean isImageFile(String fileName) {
        return fileName.toLowerCase().endsWith(".jpg")
                || fileName.toLowerCase().endsWith(".jpeg")
                || fileName.toLowerCase().endsWith(".png")
                || fileName.toLowerCase().endsWith(".bmp");
    }
}
