/*
 * A dialog that shows a contact's name, phone, email and memo name, either as editable input or as
 * read-only text. The constructors only store the contact, the mode and an optional confirm label.
 * The views are looked up and filled in onCreate, after the content layout is set. The phone
 * number and email are partly masked before display. Button taps go to protected hooks that by
 * default just dismiss, so subclasses can change what happens. submitNote sends the memo to the
 * server through RxJava. Dismissing the dialog disposes that request.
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

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

//修改备注dialog
public class CustomChangeNoteDialog extends AppCompatDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText noteInput;
    private TextView noteView;
    private TextView usernameView;
    private TextView phoneView;
    private TextView emailView;
    /**
     * Shared with the caller. A successful submit writes the new memo name back into this object.
     */
    private AddressNamePinYinBean contact;
    /**
     * An empty or null value keeps the label defined in the layout.
     */
    private String confirmLabel;
    /**
     * In read-only mode the memo appears in a TextView instead of the EditText, and confirm goes
     * to onReadOnlyConfirmed.
     */
    private boolean readOnly;
    /**
     * Holds the pending submit request so onDismiss can cancel it.
     */
    private Disposable requestDisposable;

    public CustomChangeNoteDialog(Context context, AddressNamePinYinBean bean) {
        this(context, bean, false);
    }

    public CustomChangeNoteDialog(Context context, AddressNamePinYinBean bean, boolean readOnly) {
        this(context, bean, readOnly, "");
    }

    public CustomChangeNoteDialog(Context context, AddressNamePinYinBean bean, boolean readOnly, String confirmLabel) {
        super(context, R.style.dialog);
        this.readOnly = readOnly;
        contact = bean;
        this.confirmLabel = confirmLabel;
    }

    private void fillContactInfo() {
        usernameView.setText(contact.getDisplayName());
        // String concatenation turns whatever getPhoneNumber returns into text. A null becomes the
        // word "null", which then fails the phone check and is shown as is.
        String phoneNumber = "" + contact.getPhoneNumber();
        LogUtil.error("pj--加密手机号码：phoneNumber=" + phoneNumber);
        if (RegexUtil.isPhoneNumber(phoneNumber)) {
            // Keeps the first three and the last characters from index 7 on, replacing indices 3
            // to 6 with four asterisks. For example, 13812345678 becomes 138****5678.
            phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
            LogUtil.error("pj--加密手机号码：phoneNumber=" + phoneNumber);
        }
        phoneView.setText(phoneNumber);

        // Both views are filled, so the memo shows whichever mode is active. The cursor is moved
        // to the end of the prefilled text for editing.
        if (!TextUtils.isEmpty(contact.getMemoName())) {
            noteView.setText(contact.getMemoName());
            noteInput.setText(contact.getMemoName());
            noteInput.setSelection(noteInput.getText().length());
        }

        if (TextUtils.isEmpty(contact.getEmail())) {
            emailView.setText("--");
        } else {
            String email = contact.getEmail();
            if (RegexUtil.isEmail(email)) {
                String[] split = email.split("@");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < split[0].length(); i++) {
                    if (i == 0) {
                        stringBuilder.append(split[0].charAt(0));
                    } else {
                        stringBuilder.append("*");
                    }
                }
                email = stringBuilder.toString() + "@" + split[1];
            }

            emailView.setText(email);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void initViews() {
        // Runs after setContentView in onCreate. Before that, findViewById returns null.
        noteInput = findViewById(R.id.et_note_content);
        noteInput.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        noteView = findViewById(R.id.tv_note_content);
        noteView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        usernameView = findViewById(R.id.tv_username_content);
        phoneView = findViewById(R.id.tv_phone_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(confirmLabel)) {
            confirmButton.setText(confirmLabel);
        }
        emailView = findViewById(R.id.tv_email_content);
    }

    private void submitNote(String note) {
        // The loading indicator is dismissed on every exit path: the null result, the handled
        // error, the normal result and the network error.
        LoadingUtil.showLoading(getContext());
        VpanelHttpApiV3 vpanelHttpApiV3 = Network.getRetrofit().create(VpanelHttpApiV3.class);
        // The request runs on the IO scheduler, and its result is handled on the main thread,
        // where the toasts and view updates must happen.
        requestDisposable = vpanelHttpApiV3.remarksContact(VPanelLoginSession.getAccessToken(), contact.getUserName(), note)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRequstResultBeanV3>() {
                    @Override
                    public void accept(BaseRequstResultBeanV3 baseRequstResultBeanV3) throws Exception {
                        LoadingUtil.dismissLoading();

                        if (baseRequstResultBeanV3 == null) {
                            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.string_note_set_fail));
                            return;
                        }

                        // A failed status goes to the shared error handler first. If that handler
                        // reports the error as handled, the dialog closes without the generic
                        // failure toast.
                        if (!baseRequstResultBeanV3.isStatus() && VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext, baseRequstResultBeanV3.getErrorCode(), baseRequstResultBeanV3.getError())) {
                            dismiss();
                            LoadingUtil.dismissLoading();
                            return;
                        }

                        String str = "pj--remarksContact(): baseRequstResultBeanV3 = " + baseRequstResultBeanV3.toString();

                        if (baseRequstResultBeanV3.isStatus()) {
                            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.string_note_set_success));
                            // The memo is updated in the shared contact only after the server
                            // confirms, then the success hook runs.
                            contact.setMemoName(note);
                            onSubmitSuccess();

                        } else {
                            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.string_note_set_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                    }
                });
    }

    /**
     * Default hooks close the dialog. Subclasses override them to act on the buttons.
     */
    protected void onCancelClicked() {
        dismiss();
    }

    protected void onNoteConfirmed(String note) {
        dismiss();
    }

    protected void onReadOnlyConfirmed() {
        dismiss();
    }

    protected void onSubmitSuccess() {
        dismiss();
    }

    /**
     * It only takes effect after onCreate has created the button. Earlier calls, or empty text,
     * are ignored; use the constructor label instead.
     */
    public void setConfirmText(String confirmText) {
        if (confirmButton != null && !TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            onCancelClicked();
        } else if (v == confirmButton) {
            if (readOnly) {
                onReadOnlyConfirmed();
            } else {
                onNoteConfirmed(noteInput.getText().toString());
            }
        }
    }

    /**
     * The order matters: the views must be found before they are filled, and filled before any
     * listener can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_change_note_view);
        setOnDismissListener(this);
        initViews();
        fillContactInfo();
        bindListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing here stops the result callbacks from running after the dialog has been
        // dismissed.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }
}
