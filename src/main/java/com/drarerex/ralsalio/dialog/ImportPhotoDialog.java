/*
 * Dialog fragment offering three choices: camera, album or cancel. onCreateView inflates the
 * option layout, onViewCreated wires each option to its listener callback, and onResume sizes the
 * window. A tap reports to the listener and then dismisses, but only when a listener is set.
 */
package com.drarerex.ralsalio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;

import org.jetbrains.annotations.Nullable;

public class ImportPhotoDialog extends DialogFragment {

    private View cameraOption;
    private View albumOption;
    private View cancelOption;

    private OnImportPhotoClickListener listener;
    public void setOnImportPhotoClickListener(OnImportPhotoClickListener l) {
        listener = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.import_photo_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        int w = DisplayUtil.getScreenWidth(getContext());
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The width is 40 percent of the screen width, so 1080 pixels give 432, and the height
            // follows the content.
            getDialog().getWindow().setLayout((int)(w * 0.4f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraOption = view.findViewById(R.id.tv_camera);
        albumOption = view.findViewById(R.id.tv_album);
        cancelOption = view.findViewById(R.id.tv_cancel);
        albumOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the dialog stays open; the same
                // holds for the other two options.
                if (listener != null) {
                    listener.onAlbumClick();
                    dismiss();
                }
            }
        });
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                    dismiss();
                }
            }
        });
        cancelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Cancel is also reported to the listener, so the host can react before the
                    // dialog closes.
                    listener.onCancel();
                    dismiss();
                }
            }
        });
    }

    /**
     * Callbacks for the three options; each one fires just before the dialog dismisses itself.
     */
    public interface OnImportPhotoClickListener {
        void onAlbumClick();
        void onCameraClick();
        void onCancel();
    }

}
