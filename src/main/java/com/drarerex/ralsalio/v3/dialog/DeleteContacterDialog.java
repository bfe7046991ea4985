package com.drarerex.ralsalio.v3.dialog;

import android.content.Context;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.view.ConfirmDialog;

/**
 * 删除联系人确认；确认动作由调用方覆写onConfirmClick完成
 */
public class DeleteContacterDialog extends ConfirmDialog {

    public DeleteContacterDialog(Context context) {
        super(context, context.getString(R.string.string_delete_contact_content));
    }
}
