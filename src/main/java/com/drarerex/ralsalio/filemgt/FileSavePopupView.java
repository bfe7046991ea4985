/*
 * Inflates a save dialog layout into itself, pre-fills the file name field with a timestamp and
 * preselects the isd radio option while hiding the png one. Pressing Enter in the name field hides
 * the soft keyboard. The cancel button reports onPopupDismiss(true) to the listener given to
 * setPopupListener, which must be set before cancel is tapped.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drarerex.ralsalio.fragments.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 文件保存弹窗类 */
public class FileSavePopupView extends LinearLayout {
    private OnPopupDismissListener popupListener;
    private Context context;
    private EditText fileNameEdit;
    private RadioButton radioIsd;
    private RadioButton radioPng;



    public FileSavePopupView(Context context) {
        super(context);
        initView(context);
    }

    public FileSavePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only the ACTION_DOWN of Enter is consumed, which keeps the EditText from handling that
     * press; the matching ACTION_UP and every other key return false and pass through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(FileSavePopupView.this.getWindowToken(), 0);
                ret = true;
            }
            return ret;
        }
    };

    private void initView(Context context) {
        // Kept so the key listener can look up the input method service.
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.file_save_popup_view, this, true);

        ImageButton btnPopupCancel = (ImageButton) findViewById(R.id.btnPopupCancel);
        ImageButton btnPopupConfirm = (ImageButton) findViewById(R.id.btnPopupConfirm);
        fileNameEdit = (EditText) findViewById(R.id.file_name);
        // HH is the 24-hour field, so the hour part runs 00–23.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // The fixed pattern and locale give a 15-character name, 8 date digits, an underscore,
        // then 6 time digits, whatever the device locale settings are.
        String filename = sdf.format(new Date());
        fileNameEdit.setText(filename);
        fileNameEdit.setOnKeyListener(keyListener);
        radioIsd = findViewById(R.id.radio_isd);
        radioPng = findViewById(R.id.radio_png);
        // GONE also removes the png option from layout, so with isd checked it is the only visible
        // choice.
        radioPng.setVisibility(GONE);
        radioIsd.setChecked(true);

        btnPopupConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnPopupCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupListener.onPopupDismiss(true);
            }
        });
    }

    public void setPopupListener(OnPopupDismissListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnPopupDismissListener {
        void onPopupDismiss(boolean dismiss);
    }
}
