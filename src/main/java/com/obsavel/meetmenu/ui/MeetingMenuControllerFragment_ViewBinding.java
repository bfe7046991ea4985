package com.obsavel.meetmenu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obsavel.meetmenu.R;
import com.obsavel.meetmenu.ui.view.MeetingMemberList;

/**
 * The binding ButterKnife's annotation processor would generate for MeetingMenuControllerFragment
 * (the build runs no annotation processor), kept by hand like QRCodeFragment2_ViewBinding.
 */
public class MeetingMenuControllerFragment_ViewBinding implements Unbinder {
  private MeetingMenuControllerFragment target;

  @UiThread
  public MeetingMenuControllerFragment_ViewBinding(MeetingMenuControllerFragment target, View source) {
    this.target = target;

    target.meetingNameView = Utils.findRequiredViewAsType(source, R.id.tv_meeting_name, "field 'meetingNameView'", TextView.class);
    target.memberCountView = Utils.findRequiredViewAsType(source, R.id.tv_meeting_count, "field 'memberCountView'", TextView.class);
    target.animationView = Utils.findRequiredViewAsType(source, R.id.lav_lav_toggle_voice, "field 'animationView'", LottieAnimationView.class);
    target.memberToggleLayout = Utils.findRequiredViewAsType(source, R.id.ll_toggle_members, "field 'memberToggleLayout'", LinearLayout.class);
    target.controllerLayout = Utils.findRequiredViewAsType(source, R.id.mc_layout, "field 'controllerLayout'", MeetingControllerLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.ll_menu_layout, "field 'menuLayout'", LinearLayout.class);
    target.foldButton = Utils.findRequiredViewAsType(source, R.id.iv_fold, "field 'foldButton'", ImageView.class);
    target.memberList = Utils.findRequiredViewAsType(source, R.id.ml_member_list, "field 'memberList'", MeetingMemberList.class);
    target.containerView = Utils.findRequiredView(source, R.id.ll_container, "field 'containerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingMenuControllerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.meetingNameView = null;
    target.memberCountView = null;
    target.animationView = null;
    target.memberToggleLayout = null;
    target.controllerLayout = null;
    target.menuLayout = null;
    target.foldButton = null;
    target.memberList = null;
    target.containerView = null;
  }
}
