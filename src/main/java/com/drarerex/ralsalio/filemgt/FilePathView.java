/*
 * Renders a breadcrumb row of clickable directory names for a File path, from a configured root
 * down to the path itself, with a separator image between entries. setPath clears the row and
 * rebuilds it each time. The root entry is labelled with the storage string when it is the device
 * storage root, and with rootDirPathName otherwise. Tapping an entry saves its absolute path
 * through SpUtil and passes the File to the pathOpenDirListener. For that reason
 * setRootDirPathUri, setRootDirPathName and setListener should be called before setPath.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathView extends LinearLayout {
    private String rootDirPathName;
    /**
     * Compared with File.toURI().toString(), so it must be in that exact form, which for an
     * existing directory ends in a slash, e.g. "file:/storage/emulated/0/".
     */
    private String rootDirPathUri;
    /**
     * Same URI form of the device storage root; both constructors set it, so it exists before any
     * setPath call.
     */
    private String storagePathUri;
    private pathOpenDirListener listener;

    public FilePathView(Context context) {
        super(context);

        initStoragePath();
    }

    public FilePathView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStoragePath();
    }


    public String getRootDirPathName() {
        return rootDirPathName;
    }

    public void setRootDirPathName(String rootDirPathName) {
        this.rootDirPathName = rootDirPathName;
    }

    public void setRootDirPathUri(String rootDirPathUri) {
        this.rootDirPathUri = rootDirPathUri;
    }

    public void setListener(FilePathView.pathOpenDirListener listener) {
        this.listener = listener;
    }

    public void setPath(File path) {

        File file = path;
        removeAllViews();

        // Collects the path first and then each parent in turn, stopping at the file whose URI
        // equals rootDirPathUri, or at the filesystem root if none matches. Example: root
        // "file:/storage/emulated/0/" and path /storage/emulated/0/DCIM/Camera give [Camera, DCIM,
        // 0].
        List<File> files = new ArrayList<>();
        files.add(path);
        while (file.getParentFile() != null && !file.toURI().toString().equals(rootDirPathUri)) {
            files.add(file.getParentFile());
            file = file.getParentFile();
        }
        // Walks the list backwards so the root is added first; a separator follows every entry
        // except the last, so n entries get n-1 separators.
        for (int i = files.size() - 1; i >= 0; i--) {
            addPathItem(files.get(i));
            if (i > 0) {
                addSplitIcon();
            }
        }
    }

    private void addSplitIcon() {
        ImageView img = new ImageView(getContext());
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER;
        // Margins are in pixels; the 0.6 scale below only shrinks drawing, not the measured size.
        imgParams.leftMargin = 5;
        imgParams.rightMargin = 5;
        img.setScaleX(.6f);
        img.setScaleY(.6f);
        img.setLayoutParams(imgParams);
        img.setImageDrawable(getResources().getDrawable(R.drawable.file_path_split));
        addView(img);
    }

    private void addPathItem(File dir) {
        TextView text = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(textParams);
        text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.filePathColor, null));

        // set dir name
        String dirName = dir.getName();
        // Only the root entry gets a substitute label; every other entry shows its plain file
        // name.
        if (dir.toURI().toString().equals(rootDirPathUri)) {
            if (dir.toURI().toString().equals(storagePathUri)) {
                dirName = getContext().getString(R.string.file_open_storage);
            } else {
                dirName = rootDirPathName;
            }
        }

        text.setText(dirName);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.file_broswer_link_path_size));
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The listener is used without a null check, so one must be set before any entry is
        // tapped.
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.putString3(getContext(),
                        "current_storage_real_path", dir.getAbsolutePath());
                listener.onOpenDir(dir);
            }
        });
        addView(text);

    }

    private void initStoragePath() {
        storagePathUri = new File(StorageUtil.getStorageRootPath(getContext())).toURI().toString();
    }

    public interface pathOpenDirListener {
        void onOpenDir(File file);
    }

}
