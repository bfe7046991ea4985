/*
 * Two-button chooser between the camera and the photo library. onCreate sets the layout and makes
 * this dialog the click handler for both buttons. A click notifies the optional listener and then
 * dismisses the dialog.
 */
package com.drarerex.ralsalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

public class CameraOrPhotoDialog extends Dialog implements View.OnClickListener {

    public interface onChooseListener {
        void onCamera();
        void onPhoto();
    }
    private onChooseListener listener;

    public CameraOrPhotoDialog(@NonNull Context context) {
        // Themed with the project's Translucent_NoTitle style.
        super(context, R.style.Translucent_NoTitle);
    }

    public void setOnChooseListener(onChooseListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_or_photo);
        Button cameraButton = findViewById(R.id.btn_camera);
        Button photoButton = findViewById(R.id.btn_photo);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_camera) {
            if (listener != null) listener.onCamera();
            // Dismissed even when no listener is set, unlike ImportPhotoDialog.
            dismiss();
        } else if (id == R.id.btn_photo) {
            if (listener != null) listener.onPhoto();
            dismiss();
        }
    }

}
