/*
 * Single input row for FTP settings: an edit box plus a line for a validation message, both found
 * in the inflated ftp_config_input_view layout. Callers read the raw text with getInput and show a
 * message through setErrorMessage.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vpanel.filebrowser.R;

public class FtpConfigInputView extends LinearLayout {

    private EditText inputEdit;

    private TextView errorMsgView;

    public FtpConfigInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ftp_config_input_view, this);
        initViews();
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.et_input);
        errorMsgView = (TextView) findViewById(R.id.tv_error_msg);
    }

    /**
     * Takes a string resource id; an id that names no string resource makes setText throw.
     */
    public void setErrorMessage(int resId) {
        errorMsgView.setText(resId);
    }

    public String getInput() {
        // Returns the text untrimmed, so surrounding spaces reach the caller.
        return inputEdit.getText().toString();
    }
}
