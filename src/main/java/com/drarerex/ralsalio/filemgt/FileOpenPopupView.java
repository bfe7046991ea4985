/*
 * Popup content view that inflates its own layout into itself and exposes the embedded
 * FileBrowserView through the public browserView field. Both constructors go through initView, so
 * browserView is set whether the view comes from XML or from code. setPopupListener only stores
 * the dismiss listener.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drarerex.ralsalio.fragments.R;

public class FileOpenPopupView extends LinearLayout {
    public FileBrowserView browserView;
    private Context context;

    private ImageButton closeButton;
    private ImageButton upButton;
    private OnPopupDismissListener dismissListener;

    public FileOpenPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileOpenPopupView(Context context) {
        super(context);
        initView(context);
    }

    public interface OnPopupDismissListener {
        void onPopupDismiss(boolean cancel);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout makes the inflated views its children, so findViewById below
        // can find the browser view.
        inflater.inflate(R.layout.file_open_popup_view, this, true);
        browserView = (FileBrowserView) findViewById(R.id.file_browser_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPopupListener(OnPopupDismissListener listener) {
        this.dismissListener = listener;
    }
}
