/*
 * Lets a subclass supply its own layout and fill it in. After the dialog view is ready, bindViews
 * runs and then initData. When the bottom flag is set, a BottomSheetDialog is created instead and
 * the layout is set on it in setupDialog.
 */
package kale.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseCustomDialog extends EasyDialog {

    @Override
    protected void onDialogViewReady(@Nullable View dialogView) {
        super.onDialogViewReady(dialogView);

        // Views are bound before initData so that data setup can write into them.
        bindViews(dialogView);
        initData();
    }

    @Override
    protected void onConfigureBuilder(Builder builder) {
        super.onConfigureBuilder(builder);
        // A layout id of 0 leaves the builder's own content without a custom view.
        if (getLayoutId() != 0) {
            builder.setView(getLayoutId());
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        if (!isBottomDialog()) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            // This path skips EasyDialog.onCreateDialog, so the title, buttons, items and
            // onConfigureBuilder are not applied to bottom-sheet dialogs.
            return new BottomSheetDialog(getContext(), getTheme());
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (isBottomDialog()) {
            dialog.setContentView(getLayoutId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View dialogView);

    protected abstract void initData();
}
