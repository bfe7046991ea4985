/*
 * Implements the main screen presenter, which holds a view reference and requests runtime
 * permissions. On Android M and above it asks for audio, camera and SMS, and also for external
 * storage read and write when storage is mounted. The request's Boolean outcome reaches an empty
 * callback, and onDestroy does nothing.
 */
package com.brivanex.ralsalio_phone.presentation;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.brivanex.ralsalio_phone.presentation.contract.MainContract;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Presentation of main ui
 */
public class MainPresentation implements MainContract.Presenter {

    private MainContract.View view;


    @Override
    public void setView(MainContract.View view) {
        this.view = view;
    }


    @Override
    public void requestPermissions(Activity context) {
        // Runtime permission prompts exist only from API 23 (M). Below that, permissions come from
        // the manifest at install time, so this method returns without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (StorageUtil.isExternalStorageMounted()) {
            // Each flag compares the check result with PERMISSION_GRANTED. The prompt appears only
            // if at least one of the five is not yet granted, so a user who already granted all of
            // them sees nothing.
            boolean hasExternalStorageReadPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasExternalStorageWritePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean hasSendSmsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
            if (!hasExternalStorageReadPermission || !hasExternalStorageWritePermission || !hasAudioPermission || !hasCameraPermission || !hasSendSmsPermission) {
                // All five are passed together, including any that are already granted, so a
                // single system flow covers the whole set.
                request(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.SEND_SMS
                );
            }
        } else {
            // Without mounted external storage, the two storage permissions are dropped. The other
            // three are requested without first checking whether they are already granted.
            request(context,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.SEND_SMS
            );
        }
    }

    /**
     * Subscribing is what starts the RxPermissions request. Its single Boolean is true only when
     * every listed permission ends up granted.
     */
    private void request(Activity context, String... permissions) {
        new RxPermissions(context).request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });
    }

    @Override
    public void onDestroy() {
        /* do nothing */
    }
}
