/*
 * Callback that receives the pad's text when its confirm key is tapped.
 */
package com.drarerex.ralsalio.filemgt.numberpad;

/**
 * 输入完成回调
 */
public interface OnNumPadFragmentListener {
    void onTextConfirmed(String inputText);
}
