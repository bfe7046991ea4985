/*
 * Full-screen camera capture with a preview-and-confirm step. The camera runs while the fragment
 * is resumed, and the shot button takes a picture. The callback decodes the picture, rotates it
 * for the display, shows it and swaps the shot button for save and cancel. Cancel discards the
 * photo and restarts the camera, while save passes the photo to the registered CameraCallBack.
 * Saving neither dismisses the dialog nor stops the camera, so the host decides what happens next.
 */
package com.drarerex.ralsalio.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.CameraPreview.CameraView;
import com.drarerex.ralsalio.CameraPreview.DisplayOrientationDetector;
import com.drarerex.ralsalio.CameraPreview.ViewCompat2;
import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class CameraDialog extends DialogFragment implements View.OnClickListener {

    private CameraView cameraView;
    private Button cancelButton;
    private Button shotButton;
    private Button saveButton;
    private View contentView;
    private View saveCancelContainer;
    private ImageView photoView;

    /**
     * Set in onPictureTaken and cleared by cancel, which also hides the save button.
     */
    private Bitmap photo;

    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            super.onPictureTaken(cameraView, data);
            // Reads the display through the CameraView, so the rotation matches the screen that
            // shows it.
            Display display = ViewCompat2.getDisplay(CameraDialog.this.cameraView);
            int displayOrientation = DisplayOrientationDetector.ORIENTATIONS.get(display.getRotation());
            Bitmap tmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Example: a looked-up value of 0 rotates the image by 90. A value of 90 gives 0, and
            // rotateBitmap then returns the decoded bitmap as it is.
            photo = rotateBitmap(tmp, 90 - displayOrientation);
            photoView.setImageBitmap(photo);
            photoView.setVisibility(View.VISIBLE);
            saveCancelContainer.setVisibility(View.VISIBLE);
            shotButton.setVisibility(View.GONE);
        }
    };

    /**
     * Rotates around the centre with filtering into a new bitmap and recycles the input, so
     * callers keep only the returned one. A rotation of 0 or a null bitmap comes back unchanged
     * and not recycled.
     */
    private static Bitmap rotateBitmap(Bitmap originBitmap, int rotation) {
        if (rotation == 0 || originBitmap == null) {
            return originBitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, originBitmap.getWidth() / 2, originBitmap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                originBitmap.getHeight(), matrix, true);
        originBitmap.recycle();
        return rotatedBitmap;
    }

    /**
     * Receives the photo when save is tapped.
     */
    public interface CameraCallBack {
        void onImageSaved(Bitmap bitmap);
    }

    private CameraCallBack callback;
    public void setCameraCallBack(CameraCallBack c) {
        callback = c;
    }

    /**
     * Stops the camera as well as closing; onPause stops it too.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        cameraView.stop();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shot) {
            cameraView.takePicture();
        } else if (id == R.id.cancel) {
            saveCancelContainer.setVisibility(View.GONE);
            shotButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            photo = null;
            // Calls start so the live camera runs again for another shot.
            cameraView.start();
        } else if (id == R.id.save) {
            if (callback != null) {
                // The dialog stays open after the callback.
                callback.onImageSaved(photo);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen theme without a title bar instead of a floating window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_camera, container, false);
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is started in onResume and stopped in onPause and dismiss.
        cameraView.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraView = view.findViewById(R.id.camera);
        saveCancelContainer = view.findViewById(R.id.ll_save_cancel_container);
        cancelButton = view.findViewById(R.id.cancel);
        shotButton = view.findViewById(R.id.shot);
        saveButton = view.findViewById(R.id.save);
        photoView = view.findViewById(R.id.iv);
        // The callback is registered here, before onResume starts the camera.
        cameraView.addCallback(cameraCallback);
        cancelButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }
}
