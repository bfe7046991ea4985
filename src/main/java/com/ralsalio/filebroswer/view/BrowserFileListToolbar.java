/*
 * A toolbar for the file list: it inflates browser_file_list_toolbar into itself, handles the
 * back, cloud-exit and search buttons and the arrange controls, and forwards each action to one
 * OnBrowserFileListToolbarControlListener. Path display is handed to FileBrowserPathView and
 * search text to FileSearchView. The owning view must call
 * setOnBrowserFileListToolbarControlListener for clicks to have any effect. setToolBarType uses a
 * numeric state code to choose which parts of the top area are shown.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralsalio.filebroswer.CloudGlobal;
import com.vpanel.filebrowser.R;

/**
 * 文件列表工具条
 */
public class BrowserFileListToolbar extends FrameLayout implements View.OnClickListener {

    private final View rootView;
    private ImageView backButton;
    private TextView cloudExitButton, searchButton;
    private FileBrowserPathView pathView;
    private FileSearchView searchView;
    private RadioGroup arrangeGroup;
    private CheckBox thumbnailCheckBox;
    private RadioButton listRadioButton;
    private OnBrowserFileListToolbarControlListener controlListener;
    private View backgroundView;
    private ConstraintLayout topLayout;
    private RelativeLayout pathLayout;

    public BrowserFileListToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the parent attaches the layout and makes inflate return this view, so
        // rootView.findViewById and findViewById search the same tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.browser_file_list_toolbar, this);
        // Runs after inflation because every lookup in initViews needs the inflated children.
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // These two buttons are only given click handlers and are not kept as fields.
        View switchThumbModeBut = findViewById(R.id.btn_switch_thumb_mode);
        View switchListModeBut = findViewById(R.id.btn_switch_list_mode);

        pathView = rootView.findViewById(R.id.file_browser_path_view);
        backButton = rootView.findViewById(R.id.iv_path_back);
        cloudExitButton = rootView.findViewById(R.id.tv_cloud_storage_exit);
        searchButton = rootView.findViewById(R.id.tv_file_search);
        searchView = rootView.findViewById(R.id.fsv_file_search);
        arrangeGroup = rootView.findViewById(R.id.rg_file_arrange);
        thumbnailCheckBox = rootView.findViewById(R.id.rb_file_list_thumbnail);
        listRadioButton = rootView.findViewById(R.id.rb_file_list_list);
        topLayout = rootView.findViewById(R.id.cl_file_list_top);
        pathLayout = rootView.findViewById(R.id.rl_path);
        backgroundView = rootView.findViewById(R.id.view_bg);
        // All three buttons share this instance as their listener, and onClick tells them apart by
        // view id.
        backButton.setOnClickListener(this);
        cloudExitButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Checked means thumbnail mode (1) and unchecked means list mode (0). The same value is
        // stored in CloudGlobal.arrangeType, and BrowserFileListView.initToolbarState feeds it
        // back into setArrangeType.
        thumbnailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no listener set, the checkbox still toggles, but neither the callback nor
                // CloudGlobal.arrangeType changes.
                if (controlListener != null) {
                    // 1 = thumbnail mode, 0 = list mode
                    if (isChecked) {
                        // The listener runs before CloudGlobal.arrangeType is written, so code
                        // inside onArrangeChanged still reads the previous mode there.
                        controlListener.onArrangeChanged(1);
                        CloudGlobal.arrangeType = 1;

                    } else {
                        controlListener.onArrangeChanged(0);
                        CloudGlobal.arrangeType = 0;
                    }
                }
            }
        });
        // These two buttons only report a mode. They leave the checkbox and
        // CloudGlobal.arrangeType as they are.
        switchThumbModeBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onArrangeChanged(1);
                }
            }
        });
        switchListModeBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onArrangeChanged(0);
                }
            }
        });


    }


    /**
     * INVISIBLE rather than GONE keeps the space of both views, so the neighbouring layout does
     * not shift when search is hidden.
     */
    private void setSearchVisible(boolean visible) {
        if (visible) {
            searchView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(VISIBLE);
        } else {
            searchView.setVisibility(INVISIBLE);
            searchButton.setVisibility(INVISIBLE);
        }


    }

    /**
     * The search text is added to the path bar as an extra part, and resetPathView removes it
     * again through refresh.
     */
    public void setPath(String s) {
        pathView.appendSearchPart(s);

    }

    public void clearSearch() {
        searchView.clearSearch();
    }

    public void resetPathView() {
        pathView.refresh();
    }

    /**
     * Values other than 0 and 1 leave the checkbox as it is. setChecked fires the change listener
     * only when the state actually flips, so calling setArrangeType(1) on a checked box sends no
     * callback.
     */
    public void setArrangeType(int arrangeType) {
        if (arrangeType == 1) {
            thumbnailCheckBox.setChecked(true);
        } else if (arrangeType == 0) {
            thumbnailCheckBox.setChecked(false);
        }
    }

    /**
     * Only browserType 1 hides search. Types 0 and 2 show it.
     */
    public void setSearchVisibleByType(int browserType) {
        setSearchVisible(browserType != 1);
    }

    /**
     * 更新显示文件路径
     */
    public void updateFilePath(String filePath) {
        String message = "updateFilePath: filePath = " + filePath;
        pathView.updateFilePath(filePath);
    }


    /**
     * 更新根路径
     *
     * @param rootPath 跟路径
     * @param rootPathReplacement 路径替换
     */
    public void updatePathRoot(String rootPath, String rootPathReplacement) {
        // The replacement value set here is what BrowserFileListView.onPathSelected later compares
        // against to detect the root.
        pathView.setRootPaths(rootPath, rootPathReplacement);
    }

    @Override
    public void onClick(View v) {
        // The back path comes from pathView, and getBackPath is called even when no listener is
        // set.
        if (v.getId() == R.id.iv_path_back) {
            String s = pathView.getBackPath();
            if (controlListener != null) {
                controlListener.onBackPath(s);
            }
        } else if (v.getId() == R.id.tv_cloud_storage_exit) {
            if (controlListener != null) {
                controlListener.onLogout();
            }
        } else if (v.getId() == R.id.tv_file_search) {

            // For blank text, the listener hears onSearchCleared first, and then the search field
            // is emptied. For example, pressing search with "" resets the path bar and refreshes
            // the list instead of searching.
            if (controlListener != null) {
                String s = searchView.getText();
                if (!TextUtils.isEmpty(s)) {
                    controlListener.onSearch(s);
                } else {
                    if (controlListener != null) {
                        controlListener.onSearchCleared();
                    }
                    clearSearch();
                }
            }
        }
    }

    /**
     * The same listener is passed to searchView, so the search field reports through this
     * interface too.
     */
    public void setOnBrowserFileListToolbarControlListener(OnBrowserFileListToolbarControlListener listener) {
        this.controlListener = listener;
        searchView.setListener(controlListener);
    }

    public void setPathClickListener(FileBrowserPathView.PathClickListener listener) {
        pathView.setPathClickListener(listener);
    }

    /**
     * 1 and 18 hide the back button and 2 and 19 show it. Only 18 and 19 show the cloud exit
     * button. 17 hides the whole top area. Any other code changes nothing.
     */
    public void setToolBarType(int browserState) {
        switch (browserState) {
            case 18:
                topLayout.setVisibility(VISIBLE);
                backButton.setVisibility(GONE);
                pathView.setVisibility(VISIBLE);
                cloudExitButton.setVisibility(VISIBLE);
                pathLayout.setVisibility(VISIBLE);
                break;
            case 19:
                topLayout.setVisibility(VISIBLE);
                backButton.setVisibility(VISIBLE);
                pathView.setVisibility(VISIBLE);
                cloudExitButton.setVisibility(VISIBLE);
                pathLayout.setVisibility(VISIBLE);
                break;
            case 1:
                topLayout.setVisibility(VISIBLE);
                backButton.setVisibility(GONE);
                pathView.setVisibility(VISIBLE);
                cloudExitButton.setVisibility(GONE);
                pathLayout.setVisibility(VISIBLE);
                break;
            case 2:
                topLayout.setVisibility(VISIBLE);
                backButton.setVisibility(VISIBLE);
                pathView.setVisibility(VISIBLE);
                cloudExitButton.setVisibility(GONE);
                pathLayout.setVisibility(VISIBLE);
                break;
            case 17:
                // The top area becomes INVISIBLE and keeps its space, while pathLayout becomes
                // GONE and gives its space up.
                topLayout.setVisibility(INVISIBLE);
                backButton.setVisibility(INVISIBLE);
                pathView.setVisibility(INVISIBLE);
                cloudExitButton.setVisibility(INVISIBLE);
                pathLayout.setVisibility(GONE);
                break;
            default:

                break;

        }
    }


    /**
     * Callbacks from the toolbar to its owner. onArrangeChanged receives 1 for thumbnail mode and
     * 0 for list mode.
     */
    public interface OnBrowserFileListToolbarControlListener {

        void onSearch(String s);

        void onArrangeChanged(int arrangeType);

        void onLogout();

        void onBackPath(String s);

        void onSearchCleared();
    }
}
