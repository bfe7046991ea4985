/*
 * Declares a contract that adds nothing to BaseYunPanContract, so it carries that interface's
 * members as they stand.
 */
package com.ralsalio.filebroswer.presenter.contract;

import com.ralsalio.filebroswer.base.BaseYunPanContract;

public interface WPSYunPanContract extends BaseYunPanContract {
}
