/*
 * Binds nine image and text views of a QR code screen from an inflated root view onto fields of a
 * QRCodeFragment2, and clears them again. The constructor looks up each view by id with Butter
 * Knife's Utils.findRequiredViewAsType, which throws if a view is missing or has the wrong type.
 * unbind nulls the same nine fields and works only once per binding.
 */
package com.drarerex.ralsalio.qrcode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.ralsalio.fragments.R;

public class QRCodeFragment2_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is how unbind detects an earlier call.
   */
  private QRCodeFragment2 target;

  @UiThread
  public QRCodeFragment2_ViewBinding(QRCodeFragment2 target, View source) {
    this.target = target;

    // Each string names the field in the error Butter Knife raises when this id is absent from the
    // layout.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.qr_back, "field 'mIvBack'", ImageView.class);
    target.mIvGenerateQr = Utils.findRequiredViewAsType(source, R.id.generate_btn, "field 'mIvGenerateQr'", ImageView.class);
    target.mIvQr = Utils.findRequiredViewAsType(source, R.id.qr_img, "field 'mIvQr'", ImageView.class);
    target.mIvZoom = Utils.findRequiredViewAsType(source, R.id.qr_zoom, "field 'mIvZoom'", ImageView.class);
    target.mIvLock = Utils.findRequiredViewAsType(source, R.id.lock_btn, "field 'mIvLock'", ImageView.class);
    target.mTvGeneratePercentage = Utils.findRequiredViewAsType(source, R.id.qr_percentage, "field 'mTvGeneratePercentage'", TextView.class);
    target.mTvPwd = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'mTvPwd'", TextView.class);
    target.mTvQrError = Utils.findRequiredViewAsType(source, R.id.qr_error, "field 'mTvQrError'", TextView.class);
    target.mIvReload = Utils.findRequiredViewAsType(source, R.id.qr_reload, "field 'mIvReload'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeFragment2 target = this.target;
    // A second unbind throws, so the owner must call it exactly once, typically when its view is
    // destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment even if a later step
    // fails.
    this.target = null;

    target.mIvBack = null;
    target.mIvGenerateQr = null;
    target.mIvQr = null;
    target.mIvZoom = null;
    target.mIvLock = null;
    target.mTvGeneratePercentage = null;
    target.mTvPwd = null;
    target.mTvQrError = null;
    target.mIvReload = null;
  }
}
