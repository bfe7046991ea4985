/*
 * Shows a full-screen dialog that hosts a FileBrowserView. It closes when a file is opened, when
 * the back item is tapped, on a BoardLockEvent, or on SHOW_OR_HIDE_SCREEN_SHARING while screen
 * sharing is on. While alive it listens for storage eject, unmount and mount broadcasts and
 * refreshes the browser. EventBus and the receiver are registered in onCreate and released in
 * onDestroy, so both last for the fragment's whole lifetime, not only while its view exists.
 */
package com.drarerex.ralsalio.view;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.filemgt.FileBrowserView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.event.BoardLockEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 显示默认文件列表的浮窗。
 */
public class FileOpenDialog extends DialogFragment implements FileBrowserView.OpenFileListener {

    /**
     * Set in onCreateView; mediaReceiver calls refresh on it.
     */
    private FileBrowserView browserView;

    private View rootView;

    @Override
    public void onFileOpened() {
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUiEvent(UIEvent uiEvent) {
        UIEvent.EventBusMsgType eventBusMsgType = uiEvent.getType();
        switch (eventBusMsgType) {
            case SHOW_OR_HIDE_SCREEN_SHARING:
                // The event is also posted when sharing stops; in that case the dialog stays open.
                if (Global.isScreenShareEnabled()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 白板被锁后，结束窗口.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardLockHandler(BoardLockEvent event) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file URI as their data; without a data scheme the filter would
        // not match them.
        filter.addDataScheme("file");
        getContext().registerReceiver(mediaReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initBrowser must run first, because the listener is set on the browserView it finds.
        this.rootView = inflater.inflate(R.layout.file_open_popup_view, container, false);
        this.initBrowser();
        bindOpenFileListener();
        return this.rootView;
    }

    private void bindOpenFileListener() {
        this.browserView.setOpenFileListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mediaReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void initBrowser() {
        browserView = rootView.findViewById(R.id.file_browser_view);
        browserView.setOnBackItemClickListener(new FileBrowserView.OnBackItemClickListener() {
            @Override
            public void onBackClicked() {
                dismiss();
            }
        });
    }

    /**
     * 监听存储设备的挂载变化
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) return;
            if (Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                browserView.refresh();
            }
        }
    };

}
