/*
 * Base activity for full-screen settings pages. It inflates a shared frame with a title, a back
 * hint and arrow, and a next button, then adds the subclass layout to the content container. It
 * then calls findViews, setupData and setupListeners in that order. It stays registered on
 * EventBus from onCreate to onDestroy and closes itself on a forced meeting exit, a lost remote
 * connection, or screen sharing becoming enabled. Subclasses control the header through the
 * setters; passing a null listener turns clicks off.
 */
package com.drarerex.ralsalio.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.eventbus.RemoteConnectEvent;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public abstract class BaseSettingsDialog extends BaseActivity {

  private ConstraintLayout containerLayout;
  private FrameLayout contentContainer;
  private TextView leftHintView;
  private TextView nextView;
  private ImageView leftArrowView;

  /**
   * The argument key that BaseSettingsWrapContentDialog reads to choose its push or fade
   * animation.
   */
  public static final String PUSH_ANIM_KEY = "isPushAnim";
  @LayoutRes protected abstract int getLayoutId();

  protected abstract void setupData();

  protected abstract void setupListeners();

  protected abstract void findViews();

  protected abstract String getTitleText();

  /**
   * True between onResume and onStop, so subclasses can tell whether the page is in the
   * foreground.
   */
  protected boolean resumed = false;

  private void initBeforeLayout() {
  }

  private void initAfterLayout() {
  }

  private void applyFitsSystemWindows() {
    // Below API 23 this does nothing. From API 23 on, the first child of the content root is set
    // to fit system windows, which pads the frame clear of the system bars.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    ViewGroup rootView = findViewById(android.R.id.content);
    final View view = rootView.getChildAt(0);
    if (view != null) {
      view.setFitsSystemWindows(true);
    }
  }

  protected FrameLayout getContentContainer() {
    return contentContainer;
  }


  @Override public void finish() {
    super.finish();
  }

  protected void setLeftHint(String hint) {
    // A null hint leaves the current hint and its visibility unchanged.
    if (hint == null) {
      return;
    }
    leftHintView.setVisibility(View.VISIBLE);
    leftHintView.setText(hint);
  }

  protected void setLeftHintVisible(boolean visible) {
    leftHintView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  protected void setLeftArrowVisible(boolean visible) {
    leftArrowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    // Hiding the arrow also removes the back click handler, and showing it again does not restore
    // that handler.
    if (!visible) {
      setOnBackClickListener(null);
    }
  }

  protected void setContainerBackground(int drawable) {
    contentContainer.setBackground(
        ContextCompat.getDrawable(getApplicationContext(), drawable));
  }

  protected void setNextText(String nextTitle) {
    if (nextTitle == null) {
      return;
    }
    nextView.setVisibility(View.VISIBLE);
    nextView.setText(nextTitle);
  }

  protected void setNextVisible(boolean visible) {
    nextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    if (!visible) {
      setOnNextClickListener(null);
    }
  }

  protected void setOnNextClickListener(final OnNextBtnClickListener listener) {
    containerLayout.findViewById(R.id.tv_next)
        .setOnClickListener(listener == null ? null : new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onNextClick();
          }
        });
  }

  protected void setOnBackClickListener(final OnBackClickListener listener) {
    containerLayout.findViewById(R.id.ll_left_hint_container)
        .setOnClickListener(listener == null ? null : new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onBackClick();
          }
        });
  }

  protected void setTitleText(String title) {
    if (title == null) {
      return;
    }
    ((TextView) containerLayout.findViewById(R.id.tv_setting_title)).setText(title);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The shared frame must be inflated first, because every lookup and the subclass hooks below
    // depend on its views.
    setContentView(R.layout.base_setting_dialog);
    initBeforeLayout();
    containerLayout = (ConstraintLayout) findViewById(R.id.ll_container);
    TextView titleView = findViewById(R.id.tv_setting_title);
    contentContainer = findViewById(R.id.fl_container);
    leftHintView = findViewById(R.id.tv_left_hint);
    nextView = findViewById(R.id.tv_next);
    leftArrowView = findViewById(R.id.iv_left_arrow);

    // A subclass that returns -1 gets no content inflated into the container.
    if (getLayoutId() != -1) {
      contentContainer.addView(LayoutInflater.from(this).inflate(getLayoutId(),
          contentContainer, false));
    }
    // A null or empty title keeps the frame's default title text.
    if (!TextUtils.isEmpty(getTitleText())) {
      titleView.setText(getTitleText());
    }
    initAfterLayout();
    findViews();
    setupData();
    setupListeners();
    // Registration happens after the subclass setup, so event handlers do not run before the views
    // are wired.
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUIEventHandler(UIEvent event) {
    switch (event.getType()) {
    case SHOW_OR_HIDE_SCREEN_SHARING:
      // The event only signals a change, so the page closes only if sharing is now enabled.
      if (Global.isScreenShareEnabled()) {
        finish();
      }
      break;
    case FORCE_EXIT_MEETING:
      finish();
      break;
    default:
      break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRemoteConnectEvent(RemoteConnectEvent event) {
    switch (event.getMsgType()) {
      case LOST_CONNECT:
        finish();
    break;
    default:
      break;
    }
  }

  @Override protected void onStart() {
    super.onStart();
    applyFitsSystemWindows();
  }

  @Override protected void onStop() {
    super.onStop();
    resumed = false;
  }

  @Override protected void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  /**
   * A reset password logs the user in: the session is saved and the home screen opens, since the
   * login screen only closes on LOGIN_SUCCESS.
   */
  protected void loginWithNewPassword(LoginInfo loginInfo) {
    // The session is saved before the home screen starts, so the session is already stored when
    // the home screen opens.
    saveSession(loginInfo);
    SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
    LoadingUtil.dismissLoading();
    Intent home = new Intent(this, MainActivityV3.class);
    // CLEAR_TOP together with NEW_TASK brings an existing home activity forward and closes any
    // activities above it, including this page.
    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(home);
    // LOGIN_SUCCESS is posted after the home screen is started.
    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, loginInfo));
  }

  public interface OnBackClickListener {
    void onBackClick();
  }

  protected interface OnNextBtnClickListener {
    void onNextClick();
  }
}
