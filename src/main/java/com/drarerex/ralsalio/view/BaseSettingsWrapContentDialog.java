/*
 * Shows the same settings frame as a DialogFragment sized to its content. The window has a
 * transparent background and uses a push or fade animation chosen from the arguments. Its width is
 * 63% of the longer screen side and its height wraps the content. onCreate reads the arguments and
 * registers on EventBus, onCreateDialog styles the window, onViewCreated adds the subclass layout
 * and runs findViews, setupData and setupListeners, and onStart sizes the window. It dismisses
 * itself on HIDE_ALL_POP_UP_MENU and unregisters in onDestroy.
 */
package com.drarerex.ralsalio.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public abstract class BaseSettingsWrapContentDialog extends DialogFragment {

  private ConstraintLayout containerLayout;
  private FrameLayout contentContainer;
  private TextView leftHintView;
  private TextView nextView;
  private ImageView leftArrowView;
  /**
   * False, meaning the fade animation, when there are no arguments or the key is absent.
   */
  private boolean pushAnim;

  @LayoutRes
  protected abstract int getLayoutId();

  protected abstract void setupData();

  protected abstract void setupListeners();

  protected abstract void findViews();

  protected abstract String getTitleText();

  /**
   * This must run in onCreate, before onCreateDialog reads pushAnim to choose the window
   * animation.
   */
  private void readArguments() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return;
    }
    this.pushAnim = arguments.getBoolean(BaseSettingsDialog.PUSH_ANIM_KEY);
  }

  protected View getContentView() {
    return contentContainer;
  }

  protected void setLeftHint(String hint) {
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
    if (!visible) {
      setOnBackClickListener(null);
    }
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

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readArguments();
    // A no-title style means only the inflated frame shows. Theme 0 keeps the default dialog
    // theme.
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    EventBus.getDefault().register(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.base_setting_wrap_content_dialog, container,
        false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    if (window != null) {
      // The transparent window background lets the layout's own background show in place of the
      // default dialog frame.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      if (pushAnim) {
        window.setWindowAnimations(R.style.settingsStylePush);
      } else {
        window.setWindowAnimations(R.style.settingsStyleFade);
      }
    }
    return dialog;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    containerLayout = view.findViewById(R.id.ll_container);
    TextView titleView = view.findViewById(R.id.tv_setting_title);
    contentContainer = view.findViewById(R.id.fl_container);
    leftHintView = view.findViewById(R.id.tv_left_hint);
    nextView = view.findViewById(R.id.tv_next);
    leftArrowView = view.findViewById(R.id.iv_left_arrow);
    // There is no -1 check here, unlike in the activity base, so getLayoutId must name a real
    // layout.
    contentContainer.addView(LayoutInflater.from(getContext()).inflate(getLayoutId(),
        contentContainer, false));
    if (!TextUtils.isEmpty(getTitleText())) {
      titleView.setText(getTitleText());
    }
    findViews();
    setupData();
    setupListeners();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Using the longer screen side gives the same width in either orientation. For a 1080x1920
    // screen, 1920 × 0.63 = 1209.6, which is cast to 1209 px.
    int maxSize = Math.max(DisplayUtil.getScreenWidth(getContext()),
        DisplayUtil.getScreenHeight(getContext()));
    if (getDialog() != null && getDialog().getWindow() != null) {
      // The width is applied each time the dialog starts. The height follows the inflated content.
      getDialog().getWindow().setLayout((int) (maxSize * 0.63), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUIEventHandler(UIEvent event) {
    switch (event.getType()) {
      case HIDE_ALL_POP_UP_MENU:
        dismiss();
        break;
      default:
        break;
    }
  }

  /**
   * These interfaces are separate from the ones in BaseSettingsDialog, so listeners written for
   * one base class do not fit the other.
   */
  interface OnBackClickListener {
    void onBackClick();
  }

  interface OnNextBtnClickListener {
    void onNextClick();
  }
}
