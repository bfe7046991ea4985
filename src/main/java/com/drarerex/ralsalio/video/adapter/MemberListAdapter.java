/*
 * Binds an array of SessionData rows to member list items, showing each member's device icon, host
 * badge, name, camera state and mic state, and wiring taps on those icons. Each bind reads the
 * local session from MeetingSessionManager and the local id from VPanelLoginSession. A local role
 * of 3 unlocks the close control, the host-transfer icon and camera and mic control over every
 * row. The local row's own mic and camera are instead switched through bindClickListeners. Close
 * and host taps go to the OnMemberListClickListener, while camera and mic taps flip the row's
 * SessionData flags in place and notify the active RemoteClipManager.
 */
package com.drarerex.ralsalio.video.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberListViewHolder> {
    /**
     * Holds the caller's array reference, not a copy, so later edits show on the next bind; a null
     * array makes getItemCount report 0. Camera and mic taps write IsVideoOn2 and IsAudioOn2
     * straight into these objects.
     */
    private SessionData[] sessions;
    /**
     * Set through setOnMemberListClickListener; close and host taps are dropped while it is null.
     */
    private OnMemberListClickListener clickListener;

    // 添加点击防抖时间戳
    private static final long THROTTLE_INTERVAL_MS = 700; // 防抖间隔700ms
    /**
     * Written only by the plain listeners in bindClickListeners, which use their own 600 ms window
     * separate from THROTTLE_INTERVAL_MS; the timestamps live on the adapter, not the holder.
     */
    private long lastMicClickTime = 0; // 麦克风按钮上次点击时间
    private long lastCameraClickTime = 0; // 摄像头按钮上次点击时间

    public MemberListAdapter(SessionData[] sessions) {
        this.sessions = sessions;
    }

    @Override
    public MemberListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.member_list_item_layout, parent, false);
        return new MemberListViewHolder(itemView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final MemberListViewHolder holder, int position) {
        final SessionData data = sessions[position];
        // Read on every bind, so a change of the local role shows only once rows are rebound, for
        // example through updateMembers.
        SessionData mysession = MeetingSessionManager.getInstance().getSelfSession();
        holder.deviceTypeIcon.setImageResource(MeetingDeviceTypeUtil.getDeviceIconRes(data.deviceType));
        // With no local session, closeView keeps whatever visibility the recycled holder had from
        // its previous bind.
        if (mysession != null) {
            if (mysession.role == 3) { //主持人能控制所有人麦克风和摄像头
                holder.closeView.setVisibility(View.VISIBLE);
            } else {
                holder.closeView.setVisibility(View.INVISIBLE);
            }
        }
        // A host row never shows the close control, overriding the branch above. For other rows, a
        // local host sees icon_chairman_cy only where isDeviceSupported accepts the row's device
        // type and VIP flag, the same test the chairmanIcon click filter applies.
        if (data.role == 3) { //该成员是主持人时显示主持人图标
            holder.chairmanIcon.setVisibility(View.VISIBLE);
            holder.chairmanIcon.setImageResource(R.drawable.icon_chairman);
            holder.closeView.setVisibility(View.INVISIBLE); //自己是否主持人都看不到锁
        } else if (mysession != null && mysession.role == 3) {  //我是主持人
            boolean canSetChair = MeetingDeviceTypeUtil.isDeviceSupported(data.deviceType,data.isVip);
            if (canSetChair) {// 设备类型能否设置主持人
                holder.chairmanIcon.setImageResource(R.drawable.icon_chairman_cy);
                holder.chairmanIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chairmanIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.chairmanIcon.setVisibility(View.INVISIBLE);
        }
        // Only the local row shows chairmanText. Other rows clear the mic and camera listeners, so
        // a holder recycled from the local row drops its bindClickListeners handlers before the
        // click streams below install new ones.
        if (data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId())) {
            holder.chairmanText.setVisibility(View.VISIBLE);
        } else {
            holder.chairmanText.setVisibility(View.GONE);
            holder.micIcon.setOnClickListener(null);
            holder.cameraIcon.setOnClickListener(null);
        }
        // The -2 timestamp wins over IsVideoOn2; any IsVideoOn2 other than 0 or 1 leaves the icon
        // as it was.
        if (data.videoStartTimeStamp == -2) {
            holder.cameraIcon.setImageResource(R.drawable.camera_unavailable);
        } else {
            if (data.IsVideoOn2 == 1) {
                holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
            } else if (data.IsVideoOn2 == 0) {
                holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
            }
        }


        // The local row shows JoinMeetingVideoState.isMicOpen(), the flag its own mic tap flips,
        // rather than IsAudioOn2; remote rows follow IsAudioOn2 with the same 0/1 rule as the
        // camera.
        if (data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId())) {
            if (JoinMeetingVideoState.isMicOpen()) {
                holder.micIcon.setImageResource(R.drawable.list_speak_on);
            } else {
                holder.micIcon.setImageResource(R.drawable.list_speak_off);
            }
        } else {
            if (data.IsAudioOn2 == 1) {
                holder.micIcon.setImageResource(R.drawable.list_speak_on);
            } else if (data.IsAudioOn2 == 0) {
                holder.micIcon.setImageResource(R.drawable.list_speak_off);
            }
        }
        holder.nameText.setText(data.displayName);
        holder.grayLine.setVisibility(View.VISIBLE);

        // 使用RxView和节流操作符实现点击防抖
        RxView.clicks(holder.closeView)
                .filter(new Predicate<Object>() {
                    // The filter runs before throttleFirst, so a tap by a non-host is discarded
                    // without opening a throttle window.
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // 过滤条件：只有主持人才能点击
                        return mysession != null && mysession.role == 3;
                    }
                })
                .throttleFirst(THROTTLE_INTERVAL_MS, TimeUnit.MILLISECONDS) // 节流，取指定时间内的第一个事件
                .observeOn(AndroidSchedulers.mainThread()) // 确保在主线程观察
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The position is read when the tap arrives, not captured at bind time, so
                        // it follows later moves; RecyclerView returns NO_POSITION (-1) once the
                        // holder is no longer bound.
                        if (clickListener != null) {
                            clickListener.onCloseClick(data.sessionId,holder.getAdapterPosition());
                        }
                    }
                });

        // 使用RxView和节流操作符实现点击防抖
        RxView.clicks(holder.chairmanIcon)
                .filter(new Predicate<Object>() {
                    // Stricter than the close filter: the row must also have a supported device
                    // and must not be the local row, so a host cannot hand the role to itself.
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // 过滤条件：只有主持人才能点击
                        return mysession != null && mysession.role == 3
                                && MeetingDeviceTypeUtil.isDeviceSupported(data.deviceType,data.isVip) &&
                                !data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId());
                    }
                })
                .throttleFirst(THROTTLE_INTERVAL_MS, TimeUnit.MILLISECONDS) // 节流，取指定时间内的第一个事件
                .observeOn(AndroidSchedulers.mainThread()) // 确保在主线程观察
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (clickListener != null) {
                            clickListener.onChairmanClick(data.sessionId);
                        }
                    }
                });

        // 摄像头按钮防抖
        RxView.clicks(holder.cameraIcon)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // Evaluates as (local host) or (local row) because && binds tighter than
                        // ||: a host may toggle any row's camera, others only their own.
                        return mysession != null && mysession.role == 3
                                || data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId());
                    }
                })
                .throttleFirst(THROTTLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Trace for a host tapping a remote row with IsVideoOn2 1: no event is
                        // posted, the flag becomes 0, the icon turns off and
                        // changeVideoState(sessionId, false) is sent. Any IsVideoOn2 other than 1
                        // counts as off and is turned on.
                        if (data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId())) {
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE, data.IsVideoOn2 != 1));
                        }
                        // data.IsVideoOn2 is set to the state just requested, so the next click
                        // toggles back.
                        if (data.IsVideoOn2 == 1) {
                            data.IsVideoOn2 = 0;
                            holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
                            ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(data.sessionId, false);
                        } else {
                            data.IsVideoOn2 = 1;
                            holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
                            ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(data.sessionId, true);
                        }
                    }
                });

        // 麦克风按钮防抖
        RxView.clicks(holder.micIcon)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // Same precedence as the camera filter: host for any row, or anyone on the
                        // local row.
                        return mysession != null && mysession.role == 3
                                || data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId());
                    }
                })
                .throttleFirst(THROTTLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId())) {
                            // Same scheme as the camera: the flag is true unless IsAudioOn2 is 1,
                            // and data is set to the requested state below.
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE, data.IsAudioOn2 != 1));
                        }
                        // As with the camera, any IsAudioOn2 other than 1 counts as off, so after
                        // a tap the flag is always 0 or 1.
                        if (data.IsAudioOn2 == 1) {
                            data.IsAudioOn2 = 0;
                            holder.micIcon.setImageResource(R.drawable.list_speak_off);
                            ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(data.sessionId, false);
                        } else {
                            data.IsAudioOn2 = 1;
                            holder.micIcon.setImageResource(R.drawable.list_speak_on);
                            ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(data.sessionId, true);
                        }
                    }
                });
        // After the click streams, which set their own listeners on the same icons.
        if (data.sessionId.equalsIgnoreCase(VPanelLoginSession.getSessionId())) {
            // A View keeps a single OnClickListener, so for the local row these replace the
            // listeners set by the mic and camera click streams, and taps there go through the 600
            // ms handlers.
            bindClickListeners(holder);
        }
    }

    @Override

    public int getItemCount() {
        return sessions == null ? 0 : sessions.length;
    }

    public void updateMembers(SessionData[] newSessions) {
        // A null argument keeps the current rows; otherwise every row is rebound, which also
        // subscribes fresh click streams on each bound holder.
        if (newSessions != null) {
            this.sessions = newSessions;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once at creation so binds skip findViewById; the constructor fills
     * fields that are declared below it.
     */
    public class MemberListViewHolder extends RecyclerView.ViewHolder {
        private View closeView;
        private View grayLine;

        public MemberListViewHolder(View itemView) {
            super(itemView);
            chairmanIcon = itemView.findViewById(R.id.iv_chair_man);
            nameText = itemView.findViewById(R.id.tv_member_name);
            chairmanText = itemView.findViewById(R.id.tv_chair_man);
            deviceTypeIcon = itemView.findViewById(R.id.iv_device_type);
            micIcon = itemView.findViewById(R.id.iv_mic);
            cameraIcon = itemView.findViewById(R.id.iv_meeting_camera);
            closeView = itemView.findViewById(R.id.iv_close);
            grayLine = itemView.findViewById(R.id.gray_line);
        }

        private ImageView chairmanIcon;
        private TextView nameText;
        private TextView chairmanText;
        private ImageView deviceTypeIcon;
        private ImageView micIcon;
        private ImageView cameraIcon;
    }

    /**
     * Used for the local row only. Each tap flips the shared JoinMeetingVideoState flag, not the
     * row's SessionData. It then updates the icon and the clip manager, asks CloudRoomController
     * to open or close the device and posts a UIEvent with no on/off argument.
     */
    private void bindClickListeners(final MemberListViewHolder holder) {
        holder.micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防抖
                long currentTime = System.currentTimeMillis();
                // Drops taps within 600 ms of the last accepted one without moving the timestamp:
                // after an accepted tap at 1000, a tap at 1500 (gap 500) is ignored and one at
                // 1700 (gap 700) goes through.
                if (currentTime - lastMicClickTime < 600L) {
                    return;
                }
                lastMicClickTime = currentTime;

                // Called while JoinMeetingVideoState still holds the pre-tap mic state.
                Global.onMicToggle();
                JoinMeetingVideoState.setMicOpen(!JoinMeetingVideoState.isMicOpen());
                if (JoinMeetingVideoState.isMicOpen()) {
                    holder.micIcon.setImageResource(R.drawable.list_speak_on);
                    ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(VPanelLoginSession.getSessionId(), true);
                } else {
                    holder.micIcon.setImageResource(R.drawable.list_speak_off);
                    ((RemoteClipManager) Global.getActiveClipManager()).changeAudioState(VPanelLoginSession.getSessionId(), false);
                }
                // Re-reads the flipped flag, so openMic or closeMic matches the icon just set.
                if (JoinMeetingVideoState.isMicOpen()) {
                    CloudRoomController.getInstance().openMic(VPanelLoginSession.getSessionId());
                } else {
                    CloudRoomController.getInstance().closeMic(VPanelLoginSession.getSessionId());
                }
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE));
            }
        });
        holder.cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防抖
                long currentTime = System.currentTimeMillis();
                // Same 600 ms rule as the mic but with its own timestamp, so a mic tap does not
                // block a camera tap.
                if (currentTime - lastCameraClickTime < 600L) {
                    return;
                }
                lastCameraClickTime = currentTime;

                // Mirrors the mic handler, using the video flag and openVideo or closeVideo.
                Global.onCameraToggle();
                JoinMeetingVideoState.setVideoOpen(!JoinMeetingVideoState.isVideoOpen());
                if (JoinMeetingVideoState.isVideoOpen()) {
                    holder.cameraIcon.setImageResource(R.drawable.list_camera_on);
                    ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(VPanelLoginSession.getSessionId(), true);
                } else {
                    holder.cameraIcon.setImageResource(R.drawable.list_camera_off);
                    ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(VPanelLoginSession.getSessionId(), false);
                }
                if (JoinMeetingVideoState.isVideoOpen()) {
                    CloudRoomController.getInstance().openVideo(VPanelLoginSession.getSessionId());
                } else {
                    CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getSessionId());
                }
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE));
            }
        });
    }

    public void setOnMemberListClickListener(com.drarerex.ralsalio.video.adapter.MemberListAdapter.OnMemberListClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * onChairmanClick fires only after the host-transfer filter passes; onCloseClick also gets the
     * holder's adapter position at tap time.
     */
    public interface OnMemberListClickListener {
        void onChairmanClick(String recvId);

        void onCloseClick(String sessionId,int position);
    }

}
