/*
 * Offers to turn on fingerprint use with cancel and confirm buttons. Each button calls an
 * overridable hook and then dismisses. showIfNeeded shows the dialog at most once while its SpUtil
 * flag stays set. When the flag is already set or no fingerprint hardware is found, it finishes
 * the hosting activity instead. Any dismissal also finishes the activity.
 */
package com.drarerex.ralsalio.fingerPrint.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fingerPrint.util.FingerPrintUtil;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import org.jetbrains.annotations.Nullable;

public class TurnOnFingerprintDialog extends AppCompatDialog {

    private int layoutResId = R.layout.dialog_turn_on_fingerprint;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Hook for subclasses; the click listener dismisses after it returns, whether or not an
     * override calls super.
     */
    public void onCancelClick() {
        dismiss();
    }

    public void onConfirmClick() {
        dismiss();
    }

    public TurnOnFingerprintDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        setCanceledOnTouchOutside(false);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
                dismiss();
            }
        });
    }


    /**
     * The flag is written before the dialog appears, so a user who leaves without choosing is not
     * asked again.
     */
    private static void showIfNeeded(Activity activity) {
        if (activity == null) return;

        // 如果首次已经展示过了，finish
        if (SpUtil.getBoolean3(activity.getBaseContext(), "is_first_tip_fingerprint", false)) {
            activity.finish();
            return;
        }

        // 硬件不可用，finish
        if (!FingerPrintUtil.getInstance().isHardwareAvailable(activity.getApplicationContext())) {
            activity.finish();
            return;
        }

        // 第一次了，记录
        SpUtil.putBoolean3(activity.getBaseContext(), "is_first_tip_fingerprint", true);

        // The anonymous subclass adds the settings step to confirm; cancel keeps the plain
        // dismiss.
        TurnOnFingerprintDialog dialog = new TurnOnFingerprintDialog(activity) {
            @Override
            public void onConfirmClick() {
                super.onConfirmClick();
                SafeSettingDialog.start(activity.getBaseContext(), true);
            }
        };

        // Whichever button is pressed, the activity closes once the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
