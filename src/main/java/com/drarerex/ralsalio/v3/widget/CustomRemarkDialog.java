/*
 * A smaller memo dialog that prefills an EditText with the contact's current memo name and routes
 * its two buttons to protected hooks. The constructors only store their arguments. The layout is
 * set and the views are bound in onCreate. Each hook by default only dismisses, so a subclass
 * decides what confirming does, for example by reading the text passed to onRemarkConfirmed.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;

import io.reactivex.disposables.Disposable;

//修改备注dialog
public class CustomRemarkDialog extends AppCompatDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText remarkInput;
    private AddressNamePinYinBean contact;
    private String confirmLabel;
    /**
     * When true, the confirm button calls onReadOnlyConfirmed and the typed text is not passed on.
     */
    private boolean readOnly;
    /**
     * Whatever Disposable this holds is disposed when the dialog is dismissed.
     */
    private Disposable requestDisposable;

    public CustomRemarkDialog(Context context, AddressNamePinYinBean bean) {
        this(context, bean, false);
    }

    public CustomRemarkDialog(Context context, AddressNamePinYinBean bean, boolean readOnly) {
        this(context, bean, readOnly, "");
    }

    public CustomRemarkDialog(Context context, AddressNamePinYinBean bean, boolean readOnly, String confirmLabel) {
        super(context, R.style.dialog);
        this.readOnly = readOnly;
        contact = bean;
        this.confirmLabel = confirmLabel;
    }

    private void fillRemark() {
        // An empty memo leaves the input with its layout default. Otherwise the cursor is placed
        // after the prefilled text.
        if (!TextUtils.isEmpty(contact.getMemoName())) {
            remarkInput.setText(contact.getMemoName());
            remarkInput.setSelection(remarkInput.getText().length());
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * These lookups need the layout set in onCreate, which runs setContentView first.
     */
    private void initViews() {
        remarkInput = findViewById(R.id.et_note_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        // A null or empty label keeps the button text defined in the layout.
        if (!TextUtils.isEmpty(confirmLabel)) {
            confirmButton.setText(confirmLabel);
        }
    }

    protected void onCancelClicked() {
        dismiss();
    }

    protected void onRemarkConfirmed(String note) {
        dismiss();
    }

    protected void onReadOnlyConfirmed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by view identity. Taps on any other view are ignored.
        if (v == cancelButton) {
            onCancelClicked();
        } else if (v == confirmButton) {
            if (readOnly) {
                onReadOnlyConfirmed();
            } else {
                onRemarkConfirmed(remarkInput.getText().toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_remark);
        setOnDismissListener(this);
        initViews();
        fillRemark();
        bindListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }
}
