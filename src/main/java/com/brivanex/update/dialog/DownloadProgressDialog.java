package com.brivanex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivanex.update.util.UpdateUtil;
import com.obsavel.update.R;

public class DownloadProgressDialog extends Dialog {

    private final TextView progressText;
    private final ProgressBar progressBar;
    private OnDownloadCancelClickListener onCancelListener;
    private final TextView progressIndexText;

    public DownloadProgressDialog(@NonNull Context context,boolean hideCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        progressText = findViewById(R.id.tv_progress);
        progressIndexText = findViewById(R.id.tv_progress_index);
        progressBar = findViewById(R.id.pb_download);

        View ivCancel = findViewById(R.id.iv_cancel);
        if (hideCancel) {
            ivCancel.setVisibility(View.INVISIBLE);
        }else {
            ivCancel.setVisibility(View.VISIBLE);
        }
        setCancelable(false);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelListener != null){
                    onCancelListener.onCancelClick();
                }
                dismiss();
            }
        });
    }

    public void setOnDownloadCancelClickListener(OnDownloadCancelClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void updateProgress(long bytesRead, long contentLength){
        progressBar.setMax((int) contentLength);
        progressBar.setProgress((int) bytesRead);

        int totalSize = UpdateUtil.divide(contentLength, 1048576);
        int currentSize = UpdateUtil.divide(bytesRead, 1048576);
        progressIndexText.setText(String.format("%1dM/%2dM",currentSize,totalSize));

        if(totalSize==0)return;
        long percent= bytesRead *100/contentLength ;
        progressText.setText(percent+"%");
    }



    public interface OnDownloadCancelClickListener{
        void onCancelClick();
    }
}
