/*
 * View contract for showing a plain message or a VPanelThrowable error.
 */
package com.obsavel.meetmenu.base;

import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public interface BaseView {
    void showMessage(String message);
    void showError(VPanelThrowable error);
}
