/*
 * Shows meeting participants in a RecyclerView in one of two modes fixed at construction: a member
 * list with mic, camera and per-row menu controls, or a waiting-room list with remove-out and
 * remove-in buttons. onCreateViewHolder and the holder constructor pick the layout and look up
 * only the views that mode has, and onBindViewHolder hands each SessionData to that mode's bind
 * method. Permission checks compare the local session from MeetingSessionManager against host role
 * value 3 and compare each row's session id against the logged-in user id. Clicks either go to the
 * two listener interfaces, which must be set before clicks to take effect, or toggle media state
 * directly through the clip manager, CloudRoomController and EventBus events.
 */
package com.drarerex.ralsalio.video.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingDeviceTypeUtil;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.popwindow.CommonPopupWindow;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The mode is one value for the whole adapter, so every row shares one layout and one view type.
 */
public class WaitingMemberListAdapter extends RecyclerView.Adapter<WaitingMemberListAdapter.MemberListViewHolder> {
  // Role value of the meeting host
  private static final int VideoMeetingRole_HOST = 3;

  /**
   * Held by reference and replaced whole by updateSessions; null reads as an empty list. The click
   * handlers flip IsVideoOn2 and IsAudioOn2 on these same objects.
   */
  private SessionData[] sessions;
  /**
   * Optional. The drop-down handlers call it without a null check, but they are only attached when
   * it was set when the menu opened.
   */
  private OnMemberListClickListener memberClickListener;
  private OnWaitingRoomClickListener waitingRoomClickListener;
  /**
   * Chooses layout, view type and bind path; the constructor always overwrites this default.
   */
  private int viewMode = ItemType.TYPE_MEMBER_LIST;

  /**
   * Time of the last accepted click on the local user's mic and camera icons, shared across all
   * rows. Zero lets the first click pass, because the current time is far larger than 600.
   */
  private long lastMicClickTime = 0;
  private long lastCameraClickTime = 0;
  /**
   * Window for throttleFirst on the Rx click streams: the first click passes and later ones within
   * 700 ms are dropped. For example, clicks at 0, 500 and 800 ms yield the ones at 0 and 800. The
   * local-control listeners use their own 600 ms check instead.
   */
  private static final long CLICK_THROTTLE_MS = 700L;
  public WaitingMemberListAdapter(int viewMode, SessionData[] sessions) {
    this.sessions = sessions;
    this.viewMode = viewMode;
  }

  @SuppressLint("CheckResult")
  @Override
  public void onBindViewHolder(@NonNull MemberListViewHolder holder, int position) {
    // Indexes the array directly; getItemCount returns 0 for a null array, so no bind is requested
    // then.
    SessionData sessionData = sessions[position];
    // The local user's own session, used as "leader": its role decides which host-only controls
    // this viewer sees and may use. It may be null, and every check below treats null as not host.
    SessionData leader = MeetingSessionManager.getInstance().getSelfSession();

    // Device type icon
    holder.deviceTypeIcon.setImageResource(
        MeetingDeviceTypeUtil.getDeviceIconRes(sessionData.deviceType));

    // Member name
    holder.nameText.setText(sessionData.displayName);

    // Only the member-list holder has a divider; in the waiting-room holder grayLine is null, so
    // only this branch may touch it.
    if (viewMode == ItemType.TYPE_MEMBER_LIST) {
      // Show gray divider line in member list
      holder.grayLine.setVisibility(View.VISIBLE);

      // Configure member list item
      bindMemberItem(holder, sessionData, leader);
    } else {
      // Configure waiting room item
      bindWaitingItem(holder, sessionData, leader);
    }
  }

  /**
   * Configure UI and click listeners for member list item.
   */
  @SuppressLint("CheckResult")
  private void bindMemberItem(MemberListViewHolder holder, SessionData sessionData, SessionData leader) {

    // Show/hide close button depending on if current session is leader
    if (leader != null) {
      // Only a host viewer gets the per-row menu button. When the local session is null this block
      // is skipped, and the button keeps the visibility the recycled row last had.
      if (leader.role == VideoMeetingRole_HOST) {
        holder.closeButton.setVisibility(View.VISIBLE);
      } else {
        holder.closeButton.setVisibility(View.INVISIBLE);
      }
    }

    // Show host icon based on leader status and device type
    if (sessionData.role == VideoMeetingRole_HOST) {
      // If this member is the host, show chairman icon
      holder.chairManIcon.setVisibility(View.VISIBLE);
      holder.chairManIcon.setImageResource(R.drawable.icon_chairman);
      // The host's own row never offers the menu, even to a host viewer, which overrides the
      // visibility set just above.
      holder.closeButton.setVisibility(View.INVISIBLE);
    } else if (leader != null && leader.role == VideoMeetingRole_HOST) {
      // If leader sees non-chairman, show small chairman icon based on device
      if (MeetingDeviceTypeUtil.isDeviceSupported(sessionData.deviceType, sessionData.isVip)) {
        // A host viewer sees the alternate icon on other members whose device type and VIP flag
        // pass isDeviceSupported. The chairman click stream below uses the same test before
        // calling onMemberClick.
        holder.chairManIcon.setImageResource(R.drawable.icon_chairman_cy);
        holder.chairManIcon.setVisibility(View.VISIBLE);
      } else {
        holder.chairManIcon.setVisibility(View.INVISIBLE);
      }
    } else {
      holder.chairManIcon.setVisibility(View.INVISIBLE);
    }

    // If this is self, show the label (its direct controls are set below)
    if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
      // A row is "self" when its session id equals the logged-in user id, ignoring case. The same
      // test recurs in the filters and handlers below.
      holder.chairManLabel.setVisibility(View.VISIBLE);
    } else {
      holder.chairManLabel.setVisibility(View.GONE);
      // Clears listeners left from a self-row binding of this recycled holder. The click streams
      // subscribed further down install fresh listeners for this row.
      holder.micIcon.setOnClickListener(null); // Remove listener for remote session
      holder.cameraIcon.setOnClickListener(null);
    }

    // A video start timestamp of -2 shows the unavailable icon whatever IsVideoOn2 says. Otherwise
    // only values 1 and 0 change the image, and any other value leaves the recycled image in
    // place.
    if (sessionData.videoStartTimeStamp == -2L) {
      holder.cameraIcon.setImageResource(R.drawable.camera_unavailable);
    } else {
      if (sessionData.IsVideoOn2 == 1) {
        holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
      } else if (sessionData.IsVideoOn2 == 0) {
        holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
      }
    }

    if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())){
      // The self row follows the locally held JoinMeetingVideoState rather than IsAudioOn2, so it
      // matches what the local mic listener toggles.
      if (JoinMeetingVideoState.isMicOpen()) {
        holder.micIcon.setImageResource(R.drawable.list_speak_on);
      } else {
        holder.micIcon.setImageResource(R.drawable.list_speak_off);
      }
    } else {
      // Remote rows use IsAudioOn2; any value other than 1 or 0 leaves the previous image.
      if (sessionData.IsAudioOn2 == 1) {
        holder.micIcon.setImageResource(R.drawable.list_speak_on);
      } else if (sessionData.IsAudioOn2 == 0) {
        holder.micIcon.setImageResource(R.drawable.list_speak_off);
      }
    }


    // Click on host icon (only leader can do this)
    RxView.clicks(holder.chairManIcon)
        .filter(v -> leader != null &&
                leader.role == VideoMeetingRole_HOST &&
                MeetingDeviceTypeUtil.isDeviceSupported(sessionData.deviceType, sessionData.isVip) &&
                !sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId()))
        .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> dispatchMemberClick(sessionData, o));

    // Click on close button (only leader can do this)
    RxView.clicks(holder.closeButton)
        .filter(v -> leader != null && leader.role == VideoMeetingRole_HOST)
        .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> showDropDownMenu(holder, sessionData, leader, o));

    // Passes clicks from a host viewer on any row, or from anyone on their own row. Each click
    // flips IsVideoOn2 and the icon and reports the new state for that session id to the clip
    // manager. Every bind subscribes a new stream whose listener replaces the view's earlier one.
    RxView.clicks(holder.cameraIcon)
            .filter(v -> (leader != null &&
                    leader.role == VideoMeetingRole_HOST) ||
                    sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId()))
            .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
              // Posted before the flip, so its flag is the new state: with IsVideoOn2 at 1 it
              // posts false, and then the field becomes 0.
              if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE, sessionData.IsVideoOn2 != 1));
              }
              // Any value other than 1, including 0, counts as off, so the click turns video on.
              if (sessionData.IsVideoOn2 == 1) {
                sessionData.IsVideoOn2 = 0;
                holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
                ((RemoteClipManager)Global.getActiveClipManager()).changeVideoState(sessionData.sessionId, false);
              } else {
                sessionData.IsVideoOn2 = 1;
                holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
                ((RemoteClipManager)Global.getActiveClipManager()).changeVideoState(sessionData.sessionId, true);
              }
            });

    // Same filter and throttle as the camera stream, applied to IsAudioOn2 and changeAudioState.
    RxView.clicks(holder.micIcon)
            .filter(v -> (leader != null &&
                    leader.role == VideoMeetingRole_HOST) ||
                    sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId()))
            .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
              if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                // The flag is computed before IsAudioOn2 is flipped below, so it carries the new
                // mic state.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE, sessionData.IsAudioOn2 != 1));
              }
              if (sessionData.IsAudioOn2 == 1) {
                sessionData.IsAudioOn2 = 0;
                holder.micIcon.setImageResource(R.drawable.list_speak_off);
                ((RemoteClipManager)Global.getActiveClipManager()).changeAudioState(sessionData.sessionId, false);
              } else {
                sessionData.IsAudioOn2 = 1;
                holder.micIcon.setImageResource(R.drawable.list_speak_on);
                ((RemoteClipManager)Global.getActiveClipManager()).changeAudioState(sessionData.sessionId, true);
              }
            });

    // After the click streams, which set their own listeners on the same icons.
    if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
      // Runs last, so its plain listeners replace the ones the camera and mic streams just set. On
      // the self row, clicks then reach bindLocalControls instead of the throttled Rx handlers.
      bindLocalControls(holder);
    }
  }

  /**
   * Configure UI and click listeners for waiting room item.
   */
  @SuppressLint("CheckResult")
  private void bindWaitingItem(MemberListViewHolder holder, SessionData sessionData, SessionData leader) {
    // Show chairman icon
    holder.chairManIcon.setImageResource(R.drawable.icon_chairman_cy);
    // Waiting-room rows always show the alternate icon, and in this mode it has no click stream.
    holder.chairManIcon.setVisibility(View.VISIBLE);

    // Remove out of waiting room
    RxView.clicks(holder.removeOutButton)
        .filter(v -> leader != null && leader.role == VideoMeetingRole_HOST)
        .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> onWaitingRemoveOutClick(sessionData, holder, o));

    // Remove into waiting room
    RxView.clicks(holder.removeInButton)
        .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> onWaitingRemoveInClick(sessionData, holder, o));
  }

  /**
   * These self-row handlers drive the real devices. Each flips the JoinMeetingVideoState flag,
   * updates the icon and clip manager, opens or closes the device through CloudRoomController,
   * then posts an event that has no state flag. Throttling uses the shared timestamp fields, not
   * Rx.
   */
  private void bindLocalControls(MemberListViewHolder holder) {
    holder.micIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Rejects a click within 600 ms of the last accepted one. If a click is accepted at 1000
        // ms, one at 1500 is dropped (500 < 600) and one at 1700 is accepted and becomes the new
        // reference.
        if (now - lastMicClickTime < 600L) {
          return;
        }
        lastMicClickTime = now;
        // Raised once per accepted mic click, before the toggle.
        Global.incrementLoadingCount();
        // The flag is flipped first, and every step after reads it back, so the icon, clip manager
        // and controller all see the new state.
        JoinMeetingVideoState.setMicOpen(!JoinMeetingVideoState.isMicOpen());
        if (JoinMeetingVideoState.isMicOpen()) {
          holder.micIcon.setImageResource(R.drawable.list_speak_on);
          ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(
              VPanelLoginSession.getUserId(), true);
        } else {
          holder.micIcon.setImageResource(R.drawable.list_speak_off);
          ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(
              VPanelLoginSession.getUserId(), false);
        }
        if (JoinMeetingVideoState.isMicOpen()) {
          // The device call comes after the UI and clip-manager update, and the event is posted
          // after the device call.
          CloudRoomController.getInstance().openMic(VPanelLoginSession.getUserId());
        } else {
          CloudRoomController.getInstance().closeMic(VPanelLoginSession.getUserId());
        }
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE));
      }
    });

    holder.cameraIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastCameraClickTime < 600L) {
          return;
        }
        lastCameraClickTime = now;
        // Camera clicks raise the blocking count, where mic clicks raise the loading count.
        Global.incrementBlockingCount();
        JoinMeetingVideoState.setVideoOpen(!JoinMeetingVideoState.isVideoOpen());
        if (JoinMeetingVideoState.isVideoOpen()) {
          holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
          ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(
              VPanelLoginSession.getUserId(), true);
        } else {
          holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
          ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(
              VPanelLoginSession.getUserId(), false);
        }
        if (JoinMeetingVideoState.isVideoOpen()) {
          CloudRoomController.getInstance().openVideo(VPanelLoginSession.getUserId());
        } else {
          CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());
        }
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE));
      }
    });
  }

  /**
   * The menu is dismissed first, so it closes whether or not the member is moved.
   */
  private void onSetToWaitingRoomClick(CommonPopupWindow window, SessionData sessionData,
      MemberListViewHolder holder, Context context, View view) {
    window.dismiss();

    if (MeetingSessionManager.getInstance().waitingRoomEnabled) {
      // Position is read at click time and may be RecyclerView.NO_POSITION if the row was removed
      // since binding; it is passed on unchanged.
      memberClickListener.onMemberSetToWaiting(sessionData.sessionId,
          holder.getAdapterPosition());
    } else {
      // Try again later prompt
      ToastUtil.show(context, context.getString(R.string.waiting_room_tips_try_again));
    }
  }

  /**
   * The menu's set-host entry ends in the same onMemberClick call as a click on the row's chairman
   * icon, after closing the menu.
   */
  private void onSetHostClick(CommonPopupWindow window, SessionData sessionData, Object o)
      throws Exception {
    window.dismiss();

    if (memberClickListener != null) {
      memberClickListener.onMemberClick(sessionData.sessionId);
    }
  }

  /**
   * Closes the menu, then passes the session id and the adapter position at click time to
   * onMemberRemove.
   */
  private void onRemoveClick(CommonPopupWindow window, SessionData sessionData,
      MemberListViewHolder holder, View view) {
    window.dismiss();

    memberClickListener.onMemberRemove(sessionData.sessionId,
        holder.getAdapterPosition());
  }

  /**
   * Builds a new popup on each accepted close-button click, sized 155 by 130 dp, outside-touchable
   * and with background alpha 1. It is anchored under the row's divider with no horizontal shift,
   * lifted 4 dp, and aligned right and bottom.
   */
  private void showDropDownMenu(MemberListViewHolder holder, SessionData sessionData,
                                SessionData leader, Object o)
      throws Exception {
    // The context comes from the button, so inflation and dp conversion use the row's own context.
    // The menu is inflated with no parent, so the popup builder supplies its size.
    Context context = holder.closeButton.getContext();
    ConstraintLayout dropDownMenu = (ConstraintLayout) LayoutInflater.from(context)
        .inflate(R.layout.popup_window_dropdown_menu, null);

    CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(context);
    CommonPopupWindow popupWindow = builder.setContentView(dropDownMenu)
        .setSize(ScreenUtil.dpToPx(context, 155), ScreenUtil.dpToPx(context, 130))
        .setOutsideTouchable(true)
        .setBackgroundAlpha(1f)
        .build();
    popupWindow.showAsDropDown(holder.grayLine, ScreenUtil.dpToPx(context, 0),
        ScreenUtil.dpToPx(context, -4), Gravity.RIGHT | Gravity.BOTTOM);

    Button btnSetHost = dropDownMenu.findViewById(R.id.btn_drop_down_set_host);
    Button btnSetToWaitingRoom = dropDownMenu.findViewById(R.id.btn_drop_down_set_to_waiting_room);
    Button btnRemove = dropDownMenu.findViewById(R.id.btn_drop_down_remove);

    // Without a member listener the menu still shows, but its buttons get no handlers.
    if (memberClickListener != null) {
      btnSetToWaitingRoom.setOnClickListener(view -> onSetToWaitingRoomClick(popupWindow, sessionData,
          holder, context, view));

      // Set-host repeats the chairman-icon filter, so a host viewer cannot pick self or a member
      // whose device fails isDeviceSupported.
      RxView.clicks(btnSetHost)
          .filter(v -> leader != null &&
                  leader.role == VideoMeetingRole_HOST &&
                  MeetingDeviceTypeUtil.isDeviceSupported(sessionData.deviceType, sessionData.isVip) &&
                  !sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId()))
          .throttleFirst(CLICK_THROTTLE_MS, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o1 -> onSetHostClick(popupWindow, sessionData, o1));

      btnRemove.setOnClickListener(view -> onRemoveClick(popupWindow, sessionData, holder, view));
    }
  }

  /**
   * Target of the chairman-icon stream, which passes only when a host viewer clicks another member
   * whose device passes isDeviceSupported. The click object is ignored.
   */
  private void dispatchMemberClick(SessionData sessionData, Object o) throws Exception {
    if (memberClickListener != null) {
      memberClickListener.onMemberClick(sessionData.sessionId);
    }
  }

  /**
   * Reached only for a host viewer. Forwards the session id and the adapter position at click
   * time, which may be NO_POSITION if the row has gone.
   */
  private void onWaitingRemoveOutClick(SessionData sessionData, MemberListViewHolder holder, Object o)
      throws Exception {
    if (waitingRoomClickListener != null) {
      waitingRoomClickListener.onWaitingRoomRemoveOut(sessionData.sessionId,
          holder.getAdapterPosition());
    }
  }

  /**
   * Its stream has no role filter, so clicks from any viewer reach the listener, limited to one
   * per 700 ms.
   */
  private void onWaitingRemoveInClick(SessionData sessionData, MemberListViewHolder holder, Object o)
      throws Exception {
    if (waitingRoomClickListener != null) {
      waitingRoomClickListener.onWaitingRoomRemoveIn(sessionData.sessionId,
          holder.getAdapterPosition());
    }
  }

  @NonNull
  @Override
  public MemberListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view;

    // Uses the same test as the holder constructor. If the two disagree, the holder looks up ids
    // the inflated layout lacks.
    if (viewMode == ItemType.TYPE_MEMBER_LIST) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_member_list,
          parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_waiting_room_list,
          parent, false);
    }

    return new MemberListViewHolder(view, viewMode);
  }

  @Override
  public int getItemViewType(int position) {
    // Every position reports the adapter mode, so RecyclerView only ever creates and reuses
    // holders of one kind.
    return viewMode;
  }

  /**
   * A null array is ignored and the old list stays. Otherwise the new array replaces the old by
   * reference, and all rows rebind, which re-runs every permission check.
   */
  public void updateSessions(SessionData[] sessionData) {
    if (sessionData != null) {
      this.sessions = sessionData;
      notifyDataSetChanged();
    }
  }

  public void setMemberListClickListener(OnMemberListClickListener memberClickListener) {
    this.memberClickListener = memberClickListener;
  }

  public void setWaitingRoomClickListener(OnWaitingRoomClickListener waitingRoomClickListener) {
    this.waitingRoomClickListener = waitingRoomClickListener;
  }

  @Override
  public int getItemCount() {
    if (sessions == null) return 0;

    return sessions.length;
  }

  /**
   * Fields for the other mode stay null. A member-list holder has no remove buttons, and a
   * waiting-room holder has no mic, camera, close button or divider.
   */
  public class MemberListViewHolder extends RecyclerView.ViewHolder {
    private ImageView chairManIcon;      // Chairman icon
    private ImageView deviceTypeIcon;    // Device type icon
    private TextView nameText;           // Member name
    private TextView chairManLabel;      // Label shown for self
    private View closeButton;            // Close menu button (member list only)
    private Button removeOutButton;      // Remove out of waiting room (waiting room only)
    private Button removeInButton;       // Remove into waiting room (waiting room only)
    private View grayLine;               // Divider line (member list only)
    private ImageView micIcon;
    private ImageView cameraIcon;

    public MemberListViewHolder(@NonNull View itemView, int viewType) {
      super(itemView);

      // Common
      this.chairManIcon = itemView.findViewById(R.id.iv_chair_man);
      this.nameText = itemView.findViewById(R.id.tv_member_name);
      this.chairManLabel = itemView.findViewById(R.id.tv_chair_man);
      this.deviceTypeIcon = itemView.findViewById(R.id.iv_device_type);

      // Here viewType is the adapter mode that onCreateViewHolder passes in, not a per-row type.
      if (viewType == ItemType.TYPE_MEMBER_LIST) {
        this.micIcon = itemView.findViewById(R.id.iv_mic);
        this.cameraIcon = itemView.findViewById(R.id.iv_meeting_camera);
        this.closeButton = itemView.findViewById(R.id.iv_close);
        this.grayLine = itemView.findViewById(R.id.gray_line);
      } else {
        this.removeOutButton = itemView.findViewById(R.id.btn_remove_out);
        this.removeInButton = itemView.findViewById(R.id.btn_remove_in);
      }
    }
  }

  /**
   * Listener for member list item clicks and actions.
   */
  public interface OnMemberListClickListener {
    /**
     * Fired by the chairman icon and by the menu's set-host entry, with only the session id.
     */
    void onMemberClick(String sessionId);

    /**
     * Called only while MeetingSessionManager reports the waiting room enabled.
     */
    void onMemberSetToWaiting(String sessionId, int position);

    void onMemberRemove(String sessionId, int position);
  }

  public interface OnWaitingRoomClickListener {
    /**
     * Remove-out is filtered to host viewers; remove-in has no role check.
     */
    void onWaitingRoomRemoveOut(String sessionId, int position);

    void onWaitingRoomRemoveIn(String sessionId, int position);
  }

  public interface ItemType {
    /**
     * Matches viewMode and getItemViewType; any value other than TYPE_MEMBER_LIST takes the
     * waiting-room layout and bind path.
     */
    int TYPE_MEMBER_LIST = 1;
    int TYPE_WAITING_ROOM = 2;
  }
}
