package com.brivanex.update.dialog;

public interface OnUpdateDialogClickListener {
    void onNext();
    void onUpdate();
    void onCancel();
}
