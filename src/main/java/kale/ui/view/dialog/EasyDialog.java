/*
 * Builds a dialog from BuildParams and a bottom-dialog flag that onCreate reads from the
 * arguments. onCreateDialog depends on that order because it reads buildParams directly. It fills
 * a builder with the params and the listeners stored through the setters, then calls the
 * onConfigureBuilder hook before creating the dialog. onStart hands the window's decor view to
 * onDialogViewReady for subclasses.
 */
package kale.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EasyDialog extends BaseEasyDialog {

    private boolean isBottomDialog = false;

    protected void onDialogViewReady(@Nullable View dialogView) {

    }

    public boolean isBottomDialog() {
        return isBottomDialog;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setNeutralListener(DialogInterface.OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    public void setItemListener(DialogInterface.OnClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setMultiChoiceListener(DialogInterface.OnMultiChoiceClickListener multiChoiceListener) {
        this.multiChoiceListener = multiChoiceListener;
    }

    public BuildParams getBuildParams() {
        return buildParams;
    }

    private BuildParams buildParams;

    /**
     * The listeners are plain fields set only through the setters and are never read from the
     * arguments.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // The result of the superclass call is discarded; the dialog returned is the one this
        // builder creates.
        super.onCreateDialog(savedInstanceState);

        BuildParams params = buildParams;
        Builder builder = new Builder(getActivity());
        // Items are first set with no listener, then set again below with a listener matching the
        // choice mode.
        builder
                .setTitle(params.title)
                .setIcon(params.mIconId)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, positiveListener)
                .setNeutralButton(params.neutralText, neutralListener)
                .setNegativeButton(params.negativeText, negativeListener)
                .setItems(params.items, null);

        if (params.items != null) {
            // When both choice flags are set, multi-choice wins.
            if (params.isMultiChoice) {
                builder.setMultiChoiceItems(params.items, params.checkedItems, multiChoiceListener);
            } else if (params.isSingleChoice) {
                builder.setSingleChoiceItems(params.items, params.checkedItem, itemListener);
            } else {
                builder.setItems(params.items, itemListener);
            }
        }

        // The hook runs after every param is applied, so a subclass's builder settings override
        // them.
        onConfigureBuilder(builder);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // When the dialog has no window, subclasses receive null.
        View dialogView = window != null ? window.getDecorView() : null;
        onDialogViewReady(dialogView);
    }

    protected @CallSuper void onConfigureBuilder(Builder builder) {
    }

    @Override
    public @CallSuper void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // These keys must match the ones used to store the arguments. A missing boolean key
            // defaults to a normal, non-bottom dialog.
            buildParams = (BuildParams) arguments.getSerializable("key_build_params");
            isBottomDialog = arguments.getBoolean("key_is_bottom_dialog", false);
        }
    }

    /**
     * Overriding createDialog makes the generic base builder produce an EasyDialog.
     */
    public static class Builder extends BaseEasyDialog.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        protected @NonNull EasyDialog createDialog() {
            return new EasyDialog();
        }
    }
}
