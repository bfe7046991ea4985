/*
 * Callback interface whose single method, onBackClick, takes no arguments and returns nothing.
 */
package com.drarerex.ralsalio.filemgt;

public interface OnBackClickListener {
    void onBackClick();
}
