/*
 * Shows or hides the soft keyboard for an EditText and moves focus along with it.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtil {

    public static void focusAndShowKeyboard(final EditText editText) {
        editText.requestFocus();
        // The keyboard request is posted so that it runs after the focus change has been processed
        // by the view's message queue.
        editText.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
        // Places the cursor at the end of the existing text.
        editText.setSelection(editText.getText().length());
    }

    public static void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
