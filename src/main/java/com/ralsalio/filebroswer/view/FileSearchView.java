/*
 * Search box with a clear button, built from the file_search_view layout. A text watcher shows the
 * clear button only while the box holds text. Pressing the button empties the box, drops focus and
 * tells the toolbar listener the search was cleared. Callers read the query through getText and
 * reset the box with clearSearch.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vpanel.filebrowser.R;

public class FileSearchView extends LinearLayout {

    private static final String TAG = "FileSearchView";

    /*  搜索编辑框 */
    private EditText searchEdit;

    /*  搜索编辑框清除按钮 */
    private ImageView clearButton;

    /**
     * Receives onSearchCleared; while it is null the clear button does nothing, not even emptying
     * the box.
     */
    private BrowserFileListToolbar.OnBrowserFileListToolbarControlListener toolbarListener;

    public FileSearchView(Context context) {
        this(context, null);
    }

    public FileSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views must be found before listeners are attached to them.
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    // setText("") fires afterTextChanged, which hides the clear button before the
                    // listener is told.
                    searchEdit.setText("");
                    toolbarListener.onSearchCleared();
                    searchEdit.clearFocus();
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText, so the button's
                // visibility follows the box content.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViews() {
        // While unattached, getRootView() returns this view itself, so the layout is added as its
        // own children; with attachToRoot true the call returns that same parent, from which both
        // views are found.
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.file_search_view,
                        (ViewGroup) getRootView(),
                        true);
        searchEdit = (EditText) rootView.findViewById(R.id.edt_search);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_search_file_clear);
    }

    /**
     * Resets the box without calling the toolbar listener, unlike the clear button.
     */
    public void clearSearch() {
        searchEdit.setText("");
        searchEdit.clearFocus();
        clearButton.setVisibility(GONE);
    }

    public String getText() {
        // Leading and trailing spaces are trimmed, so a query of only spaces comes back empty.
        return searchEdit.getText().toString().trim();
    }

    public void setListener(BrowserFileListToolbar.OnBrowserFileListToolbarControlListener l) {
        this.toolbarListener = l;
    }
}
