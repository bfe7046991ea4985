/*
 * Shows a one-button warning dialog with a message; pressing confirm notifies the optional
 * listener and then closes the dialog. The views exist only after onCreate, so setContent must not
 * be called before the dialog is created.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fragments.R;

public class WarningDialog extends AppCompatDialog {

    private OnDialogButtonClickListener buttonListener;
    private TextView contentView;
    private String message;
    private View confirmView;

    public WarningDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    /**
     * This constructor sets no message, so the text view starts with null text unless setContent
     * is called later.
     */
    public WarningDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setButtonListener(OnDialogButtonClickListener listener){
        this.buttonListener = listener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);

        contentView = (TextView) findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.btn_confirm);

        contentView.setText(message);
        if (confirmView != null)
        {
            confirmView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is optional; the dialog dismisses either way.
                    if (null != buttonListener) {
                        buttonListener.onConfirm();
                    }
                    dismiss();
                }
            });
        }
    }
}
