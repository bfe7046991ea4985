/*
 * Full-screen dialog that loads image folders through LoadPhotoTask and shows the first folder's
 * images in a three-column grid. onCreate starts the task with this dialog as its callback, and
 * onResult builds the adapter and forwards each tapped photo's position and path to the listener.
 * dismiss cancels a task that is still held, and onCancel drops the reference once the task
 * reports cancellation.
 */
package com.drarerex.ralsalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.PhotoPicker.ImageFolderModel;
import com.drarerex.ralsalio.PhotoPicker.LoadPhotoTask;
import com.drarerex.ralsalio.PhotoPicker.MyAsyncTask;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DensityUtil;

import java.util.ArrayList;

public class PhotoPickerDialog extends Dialog implements MyAsyncTask.Callback<ArrayList<ImageFolderModel>> {

    private RecyclerView recyclerView;


    private LoadPhotoTask loadPhotoTask;
    private Context context;
    private PhotoAdapter photoAdapter;

    public PhotoPickerDialog(@NonNull Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }


    /**
     * The null check makes repeated dismiss calls harmless, and clearing the field stops
     * cancelTask from being called twice on the same task.
     */
    private void cancelLoadTask() {
        if (this.loadPhotoTask != null) {
            this.loadPhotoTask.cancelTask();
            this.loadPhotoTask = null;
        }
    }

    @Override
    public void onCancel() {
        this.loadPhotoTask = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelLoadTask();
    }

    @Override
    public void onResult(ArrayList<ImageFolderModel> imageFolderModels) {
        // Only the first folder is used, so the result must hold at least one folder. recyclerView
        // is already set here because the task is started in onCreate after findViewById.
        photoAdapter = new PhotoAdapter(context, imageFolderModels.get(0).getImages());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(photoAdapter);


        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String path) {
                // The listener is read at click time, so one set after loading still gets clicks;
                // with none set, taps do nothing.
                if (picSelectListener != null) {
                    picSelectListener.onPicSelected(position, path);
                }
            }


        });

    }

    private onPicSelectListener picSelectListener;

    public void setPicSelectListener(onPicSelectListener picSelectListener) {
        this.picSelectListener = picSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_picker);
        recyclerView = findViewById(R.id.rv_photo_picker);

        loadPhotoTask = new LoadPhotoTask(this, context).start();

    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = null;
        try {
            lp = getWindow().getAttributes();
            lp.width = DensityUtil.getScreenWidth(context);
            // The height leaves out the status bar: for example, a 2340 px screen with a 66 px
            // status bar gives 2274.
            lp.height = DensityUtil.getScreenHeight(context) - DensityUtil.getStatusBarHeight(context);
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onPicSelectListener {
        void onPicSelected(int index, String path);
    }

}
