/*
 * Login dialog that checks that the user ID and password are not empty. If one is empty, it shakes
 * that field and shows a toast. Otherwise it passes the click to an OnSignInButtonListener and
 * locks the inputs. The caller then drives the sign-in button through showLoading,
 * showLoadingComplete or onLoginFailed, and onLoginFailed is what unlocks the fields again. Both
 * fields share one shake animation, which is loaded on first use and dropped in onDestroy. Builder
 * creates the dialog with its own arguments Bundle.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dd.processbutton.iml.ActionProcessButton;
import com.drarerex.ralsalio.fragments.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class LoginDialog extends BaseCustomDialog implements View.OnClickListener {

  /**
   * Progress values that showLoading, showLoadingComplete and onLoginFailed pass to
   * signInButton.setProgress.
   */
  public static final int PROGRESS_START = 1;
  public static final int PROGRESS_COMPLETE = 100;
  public static final int PROGRESS_RESET = -1;

  public interface OnSignInButtonListener {
    void onSignInClick(View view);
  }

  private MaterialEditText userIdEdit;
  private MaterialEditText passwordEdit;
  private ActionProcessButton signInButton;
  private OnSignInButtonListener signInListener;

  private Animation shakeAnimation;
  private CycleInterpolator shakeInterpolator;

  @Override
  protected void bindViews(View rootView) {
    userIdEdit = rootView.findViewById(R.id.met_userid);
    passwordEdit = rootView.findViewById(R.id.met_pwd);
    signInButton = rootView.findViewById(R.id.apbSingIn);
    // In ENDLESS mode the button animates without showing a percentage, so only these three
    // progress values are ever set.
    signInButton.setMode(ActionProcessButton.Mode.ENDLESS);
    signInButton.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.login_diaolog_layout;
  }

  @Override
  protected void initData() {
  }

  /**
   * Returns true when input is missing, so onClick goes ahead only on false. The user ID is
   * checked first, so when both are empty only the user ID field shakes and only one toast
   * appears. Both values are trimmed, so a field holding only spaces counts as empty.
   */
  private boolean validateInput() {

    String user_name = userIdEdit.getText().toString().trim();
    String pwd = passwordEdit.getText().toString().trim();

    if (TextUtils.isEmpty(user_name)) {
      shakeUserIdEdit();
      Toast.makeText(getContext(), getResources().getText(R.string.user_name_no_empty), Toast.LENGTH_SHORT).show();
      return true;
    }

    if (TextUtils.isEmpty(pwd)) {
      shakePasswordEdit();
      Toast.makeText(getContext(), getResources().getText(R.string.pwd_no_empty), Toast.LENGTH_SHORT).show();
      return true;
    }
    return false;
  }

  /**
   * Builds the shared Animation on first call and reuses it after that. The CycleInterpolator with
   * 7 cycles repeats the shake motion seven times over the animation's duration.
   */
  private Animation getShakeAnimation() {
    if (shakeAnimation != null) {
      return shakeAnimation;
    }
    shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
    shakeInterpolator = new CycleInterpolator(7);
    shakeAnimation.setInterpolator(shakeInterpolator);
    return shakeAnimation;
  }

  private void shakePasswordEdit() {
    passwordEdit.startAnimation(getShakeAnimation());
  }

  private void shakeUserIdEdit() {
    userIdEdit.startAnimation(getShakeAnimation());
  }
  public String getPassword() {
    return passwordEdit.getText().toString().trim();
  }

  public String getUserId() {
    return userIdEdit.getText().toString().trim();
  }

  public void setOnSignInButtonListener(
          OnSignInButtonListener signInButtonListenner) {
    this.signInListener = signInButtonListenner;
  }

  /**
   * Undoes the locking done in onClick and relabels the button as a retry prompt.
   */
  public void onLoginFailed() {
    signInButton.setText(R.string.login_defeated_retry);
    signInButton.setProgress(PROGRESS_RESET);
    signInButton.setEnabled(true);
    userIdEdit.setEnabled(true);
    passwordEdit.setEnabled(true);
  }

  public void showLoading(){
    signInButton.setProgress(PROGRESS_START);
  }

  public void showLoadingComplete(){
    signInButton.setProgress(PROGRESS_COMPLETE);
  }

  /**
   * The inputs are locked only after the listener has been called. With no listener set, a valid
   * click does nothing and the fields stay editable.
   */
  @Override
  public void onClick(View v) {
    if (v instanceof ActionProcessButton) {
      if (!(validateInput())) {
        if (signInListener != null) {
          signInListener.onSignInClick(v);
          passwordEdit.setEnabled(false);
          userIdEdit.setEnabled(false);
          signInButton.setEnabled(false);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing the field makes getShakeAnimation load a new animation if it is needed again.
    if (shakeAnimation != null) {
      shakeAnimation.cancel();
      shakeAnimation = null;
    }

  }

  public static class Builder extends BaseEasyDialog.Builder<LoginDialog.Builder> {

    private Bundle arguments;

    public Builder(@NonNull Context context) {
      super(context);
      arguments = new Bundle();
    }

    @NonNull
    @Override
    protected EasyDialog createDialog() {
      // The builder's Bundle becomes the dialog's arguments.
      LoginDialog dialog = new LoginDialog();
      dialog.setArguments(arguments);
      return dialog;
    }

  }

}
