package com.brivanex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.brivanex.update.bean.CurrentVersion;
import com.obsavel.update.R;

public class ForceUpdateDialog extends Dialog {

    private OnUpdateDialogClickListener updateClickListener;

    public ForceUpdateDialog(@NonNull Context context, CurrentVersion.VersionInfo info) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_update);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        TextView tvPackageSize = findViewById(R.id.tv_package_size);
        TextView tvReleaseDate = findViewById(R.id.tv_release_date);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvVersionInfo = findViewById(R.id.tv_version_info);
        Button btnUpdate = findViewById(R.id.btn_update);
        if (info == null) return;
        tvPackageSize.setText(String.format("%,.2fM", StorageUtil.getSizeInUnit(info.getPackageSize(), StorageUtil.MemoryConstants.MB)));
        tvReleaseDate.setText(info.getReleaseDate().split(" ")[0]);
        tvVersionInfo.setText(info.getVersionDesc());
        tvVersion.setText(info.getVersionDisplayName());
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(updateClickListener != null){
                    updateClickListener.onUpdate();
                }
            }
        });
    }

    public void setUpdateDialogClickListener(OnUpdateDialogClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }
}
