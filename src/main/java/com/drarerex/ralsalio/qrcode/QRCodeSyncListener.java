/*
 * Callbacks a QRSyncWorker fires with copied page lists during a sync, when it ends, and after a
 * password change attempt.
 */
package com.drarerex.ralsalio.qrcode;

import java.util.List;

public interface QRCodeSyncListener {
    // 进度信息
    void onProgress(QRSyncWorker worker, List<PageInfo> pages, String errorMessage);

    // 修改访问密码的结果
    void onPasswordChanged(QRSyncWorker worker, int result, String password);

    // 同步完成信息
    void onFinished(QRSyncWorker worker, List<PageInfo> pages, String errorMessage);
}
