package kale.ui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseEasyDialog extends AppCompatDialogFragment {

    public void showDialog(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    /**
     * Collects the dialog values into BuildParams; build() hands them and the listeners to the
     * dialog that createDialog() makes. create() still builds a plain AlertDialog.
     */
    public abstract static class Builder<T extends Builder> extends AlertDialog.Builder {

        private final BuildParams params = new BuildParams();

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public T setTitle(CharSequence title) {
            params.title = title;
            super.setTitle(title);
            return self();
        }

        @Override
        public T setIcon(int iconId) {
            params.mIconId = iconId;
            super.setIcon(iconId);
            return self();
        }

        @Override
        public T setMessage(CharSequence message) {
            params.message = message;
            super.setMessage(message);
            return self();
        }

        @Override
        public T setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            positiveListener = listener;
            super.setPositiveButton(text, listener);
            return self();
        }

        @Override
        public T setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralText = text;
            neutralListener = listener;
            super.setNeutralButton(text, listener);
            return self();
        }

        @Override
        public T setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            negativeListener = listener;
            super.setNegativeButton(text, listener);
            return self();
        }

        @Override
        public T setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            itemListener = listener;
            super.setItems(items, listener);
            return self();
        }

        @Override
        public T setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            params.items = items;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            itemListener = listener;
            super.setSingleChoiceItems(items, checkedItem, listener);
            return self();
        }

        @Override
        public T setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            params.items = items;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            multiChoiceListener = listener;
            super.setMultiChoiceItems(items, checkedItems, listener);
            return self();
        }

        @Override
        public T setView(int layoutResId) {
            super.setView(layoutResId);
            return self();
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        protected abstract @NonNull EasyDialog createDialog();

        public EasyDialog build() {
            EasyDialog dialog = createDialog();
            // Added to the arguments createDialog() may already have set.
            Bundle arguments = dialog.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                dialog.setArguments(arguments);
            }
            arguments.putSerializable("key_build_params", params);
            dialog.setPositiveListener(positiveListener);
            dialog.setNegativeListener(negativeListener);
            dialog.setNeutralListener(neutralListener);
            dialog.setItemListener(itemListener);
            dialog.setMultiChoiceListener(multiChoiceListener);
            return dialog;
        }
    }
}
