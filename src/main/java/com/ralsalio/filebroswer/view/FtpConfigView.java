/*
 * Container for FTP settings whose whole content comes from inflating ftp_config_view into itself;
 * it holds no state or behavior of its own.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vpanel.filebrowser.R;

public class FtpConfigView extends LinearLayout {

    public FtpConfigView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ftp_config_view, this);
    }
}
