/*
 * Shows a folder path as a horizontal strip of clickable parts and reports which ancestor folder
 * the user picks. updateFilePath stores the real path, swaps a configured root prefix for a
 * display name, splits the result on slashes and hands the parts to FilePathAdapter. onPathClick
 * rebuilds the real path up to the clicked part from rootPath and passes it to PathClickListener
 * unless it is the folder already shown. appendSearchPart adds a search label after the parts and
 * refresh removes it again. setRootPaths should be called before updateFilePath, which reads both
 * root values at call time.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalio.filebroswer.adapter.FilePathAdapter;
import com.vpanel.filebrowser.R;

/**
 * 浏览器Path 路径View
 */
public class FileBrowserPathView extends LinearLayout implements FilePathAdapter.OnPathClickListener {

    private static final String TAG = "FileBrowserPathView";

    private final View rootView;

    /**
     * Real folder prefix from which clicked paths are rebuilt; part 0 of the strip stands for all
     * of it.
     */
    private String rootPath;

    /**
     * Display text that stands in for rootPath in the shown parts.
     */
    private String rootPathReplacement;

    /**
     * Parts of the display path from the last updateFilePath; null until then, which turns clicks,
     * the search label and refresh into no-ops.
     */
    private String[] pathParts;

    /**
     * pathParts plus one trailing search label, built by appendSearchPart.
     */
    private String[] searchPathParts;

    /**
     * Real path of the current folder as passed to updateFilePath, with any search text appended;
     * onPathClick compares rebuilt paths against it.
     */
    private String filePath;

    private RecyclerView pathRecyclerView;

    private FilePathAdapter pathAdapter;

    private PathClickListener pathClickListener;

    public FileBrowserPathView(Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this view as parent, inflate attaches the layout and returns this view, so rootView
        // is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.file_browser_path_view, this);
        initViews();
    }

    private TextView createPathTextView(String part) {
        TextView textView = new TextView(getContext());
        textView.setText(part + ">");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        return textView;
    }

    private void initViews() {
        pathRecyclerView = rootView.findViewById(R.id.rcv_path);
        // pathParts is still null here; parts arrive later through setPathParts in updateFilePath.
        pathAdapter = new FilePathAdapter(pathParts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRecyclerView.setLayoutManager(layoutManager);
        pathRecyclerView.setAdapter(pathAdapter);
        pathAdapter.setOnPathClickListener(this);
    }

    @Override
    public void onPathClick(int position) {
        // The appended search label has no folder of its own.
        if (pathParts == null || position >= pathParts.length) {
            return;
        }
        String message = "onClick: " + pathParts[position];
        // Part 0 stands for the whole root, so the real path starts with rootPath and adds each
        // later display part; e.g. rootPath "/storage/emulated/0", parts ["Phone","Music","Pop"],
        // position 1 gives "/storage/emulated/0/Music".
        StringBuilder builder = new StringBuilder();
        if (position == 0) {
            builder.append(rootPath);
        } else {
            for (int i = 0; i <= position; i++) {
                if (i == 0) {
                    builder.append(rootPath);
                } else {
                    builder.append("/" + pathParts[i]);
                }
            }
        }
        // Clicking the folder already shown sends nothing to the listener.
        if (builder.toString().equals(filePath)) {
            return;
        }
        String clickedMessage = "onClick: " + builder.toString();
        if (pathClickListener != null) {
            pathClickListener.onPathSelected(pathParts[position], builder.toString());
        }
    }

    /* 搜索后添加路径 */
    public void appendSearchPart(String text) {
        // The search_part string is used as a format pattern that receives the search text.
        String searchPart = String.format(getContext().getString(R.string.search_part), text);
        // Needs updateFilePath to have run first; otherwise nothing changes.
        if (pathParts != null) {
            searchPathParts = new String[pathParts.length + 1];
            for (int i = 0; i < searchPathParts.length; i++) {
                if (i != searchPathParts.length - 1) {
                    searchPathParts[i] = pathParts[i];
                } else {
                    searchPathParts[i] = searchPart;
                }
            }
            pathAdapter.setPathParts(searchPathParts);
            // Appending the text makes filePath differ from every rebuilt path, so after a search,
            // clicking the last real part does reach the listener.
            filePath+=text;
        }
    }

    public void refresh() {
        if (pathParts != null) {
            // Shows the plain parts again without the search label; filePath keeps any appended
            // search text.
            pathAdapter.setPathParts(pathParts);
        }
    }

    public void getBackFileName() {

    }

    public void updateFilePath(String path) {
        String message = "updateFilePath: filePath = " + path;
        String realPath;
        filePath = path;
        // Prefix case, e.g. rootPath "/storage/emulated/0", replacement "Phone", path
        // "/storage/emulated/0/Music" gives "Phone/Music". String.replace swaps every occurrence,
        // not only the leading one.
        if (!TextUtils.isEmpty(rootPath)
                && !TextUtils.isEmpty(rootPathReplacement)
                && path.startsWith(rootPath)) {
            realPath = path.replace(rootPath, rootPathReplacement);
        } else {
            // Otherwise a set replacement is simply put in front, so with replacement "Phone" the
            // path "/mnt/usb" becomes "Phone/mnt/usb".
            realPath = TextUtils.isEmpty(rootPathReplacement) ? path : rootPathReplacement + path;
        }

        // split drops trailing empty strings, so a leading slash yields an empty first part
        // ("/a/b" gives "", "a", "b") while "/" yields no parts at all.
        pathParts = realPath.split("/");
        if (pathParts.length == 0) {
            // Keeps one part so the strip is not left empty for a path such as "/".
            pathParts = new String[]{realPath};
        }
        pathAdapter.setPathParts(pathParts);
        String updatedMessage = "updateFilePath: filePath = " + realPath
                + " , mRootPath = " + rootPath + " , mRootPathReplacement = " + rootPathReplacement
                + ", realPath = " + filePath;
    }

    /**
     * Takes effect on the next updateFilePath and the next click; parts already shown are not
     * recomputed.
     */
    public void setRootPaths(String rootPath, String rootPathReplacement) {
        this.rootPath = rootPath;
        this.rootPathReplacement = rootPathReplacement;
    }

    public String getBackPath() {
        // Cuts the last segment, so "/a/b" gives "/a". filePath must be set and hold a slash,
        // since lastIndexOf returns -1 otherwise and substring(0, -1) throws.
        int index = filePath.lastIndexOf("/");
        return filePath.substring(0, index);
    }

    public void setPathClickListener(PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    /**
     * Receives the clicked part's display name and its rebuilt real path.
     */
    interface PathClickListener {
        void onPathSelected(String name, String path);
    }
}
