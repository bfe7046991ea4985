/*
 * Shows the meeting's member list and lets the user act on it: change a member's role, kick a
 * member or move them to the waiting room (each after a confirm dialog), mute everyone, and send
 * an invite by SMS, clipboard or share sheet. onCreateView inflates the layout, and initViews
 * wires the buttons, the bottom popup and a list adapter built from MeetingSessionManager's
 * sessions array. Role, mute and waiting-room actions go through the active clip manager cast to
 * RemoteClipManager, while kicks go through an interactor run with IO and UI executors. The
 * fragment is on the EventBus from onCreate to onDestroy: MEETING_DATA_UPDATED reloads the list,
 * and role or permission events show or hide the mute-all button. Each invite action first fetches
 * and stores a room token when none is held.
 */
package com.drarerex.ralsalio.v3.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.DefaultVPanelObserver;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.InviteCodeResult;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetInviteLinkInteractor;
import com.drarerex.ralsalio.network.interactor.KickMeetingMemberInteractorImpl;
import com.drarerex.ralsalio.network.parameters.KickMeetingMemberParameter;
import com.drarerex.ralsalio.network.repository.GetInviteLinkRepository;
import com.drarerex.ralsalio.network.repository.KickMeetingMemberRepository;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.adapter.WaitingMemberListAdapter;
import com.drarerex.ralsalio.view.BottomPopupView;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LocaleUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the bottom popup's click listener, so onSmsClick, onCopyLinkClick and onShareLinkClick
 * handle the three invite choices.
 */
public class MemberFragment extends Fragment implements BottomPopupView.OnBottomPopupViewClickListener {

    private View bgView;
    private Button inviteButton;
    private RecyclerView memberList;
    private Button muteAllButton; //全体静音
    /**
     * Created in setupMemberList and later updated through updateSessions or notify calls, so it
     * must exist before refreshMemberList or any dialog callback runs.
     */
    private WaitingMemberListAdapter memberListAdapter;
    private BottomPopupView bottomPopupView;
    /**
     * Made visible while the popup is open; a tap on it closes the popup, and each invite action
     * hides it again once the action succeeds.
     */
    private View bottomPopupContainer;

    /**
     * Argument 1 is the host from HostUtil and argument 2 the room token; the path follows the
     * host with no separator added, so host H and token T give H +
     * "pages/invitation/index.html?code=" + T.
     */
    private static final String INVITE_URL_FORMAT = "%1$spages/invitation/index.html?code=%2$s";

    public MemberFragment() {
        // Required empty public constructor
    }

    /**
     * After confirmation, the local sessions are updated first so the list redraws at once, and
     * then changeRole(receiverId, 3) is sent; when the sessions array is null, only the remote
     * call is made.
     */
    private void showChangeRoleDialog(String receiverId){
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(),  getString(R.string.confirm_dialog_title), getString(R.string.change_role_content));
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Changes the role field of the SessionData objects held by MeetingSessionManager
                // in place, and the notify below asks the adapter to redraw from them.
                SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
                if (sessions != null) {
                    for (SessionData session : sessions) {
                        // Matching ignores case, and the self check comes first, so if receiverId
                        // is the current user that entry ends at role 1, not 3.
                        if (session.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {//role cũ thành 1
                            session.role = 1;
                        } else if (session.sessionId.equalsIgnoreCase(receiverId)) {//role mới thành 3
                            session.role = 3;
                        }
                    }

                    memberListAdapter.notifyDataSetChanged();
                }
                // The cast requires the active clip manager to be a RemoteClipManager; any other
                // type throws ClassCastException here.
                RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                clipManager.changeRole(receiverId, 3);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    @SuppressLint("CheckResult")
    private void bindClickListeners() {
        // The invite button opens or closes the share popup.
        inviteButton.setOnClickListener(v -> {
            togglePopup(v);
        });
        // throttleFirst lets only the first tap in each 1000 ms window through, so rapid taps send
        // one muteAll. Taps outside a meeting do nothing.
        RxView.clicks(muteAllButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(v -> {
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                clipManager.muteAll();
            }
        });
    }

    /**
     * Builds the adapter in member-list mode over the current sessions and routes the row actions.
     * A tap opens the role dialog, remove opens the kick dialog, and set-to-waiting opens the
     * waiting-room dialog; the row position is passed on so that row can be dropped from the view
     * afterward.
     */
    private void setupMemberList() {
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        // 1: danh sách thành viên
        memberListAdapter = new WaitingMemberListAdapter(WaitingMemberListAdapter.ItemType.TYPE_MEMBER_LIST, sessions);
        memberListAdapter.setMemberListClickListener(new WaitingMemberListAdapter.OnMemberListClickListener() {
            @Override
            public void onMemberClick(String sessionId) {
                showChangeRoleDialog(sessionId);
            }
            @Override
            public void onMemberRemove(String receiverId, int position) {
                kickMember(receiverId,position);
            }

            @Override
            public void onMemberSetToWaiting(String sessionId,int position) {
                moveMemberToWaitingRoom(sessionId,position);
            }
        });
        // A LinearLayoutManager lays the rows out as a single vertical list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        memberList.setLayoutManager(mLayoutManager);
        memberList.setAdapter(memberListAdapter);
    }

    /**
     * Must run before any click or event handler, because they all use these view fields. It sets
     * mute-all visibility once from the current self session, and handleUIEvent keeps it in step
     * after that.
     */
    private void initViews(View view) {
        memberList = view.findViewById(R.id.recycler_view);
        bgView = view.findViewById(R.id.view_bg);
        inviteButton = view.findViewById(R.id.btn_invite);
        muteAllButton = view.findViewById(R.id.btn_mute_all);

        bottomPopupView = view.findViewById(R.id.bottomPopupView);
        bottomPopupContainer = view.findViewById(R.id.viewBottomPopupView);
        bottomPopupView.setOnBottomPopupViewClickListener(this);

        // Tapping the area around the popup closes it.
        bottomPopupContainer.setOnClickListener(v -> {
            hidePopup(v);
        });
        bindClickListeners();
        setupMemberList();

        /** kiểm tra nếu bạn là chủ trì thì hiện ra nút "Tắt mic tất cả"*/
        SessionData session = MeetingSessionManager.getInstance().getSelfSession();
        // A null self session hides the button, as does any role other than 3.
        if (session != null && session.role == 3) {
            muteAllButton.setVisibility(View.VISIBLE);
        } else {
            muteAllButton.setVisibility(View.GONE);
        }
    }

    private void togglePopup(View view) {
        // toggle returns whether the popup is now shown, and the container is set to match;
        // INVISIBLE keeps the container's layout space, unlike GONE.
        boolean show = bottomPopupView.toggle();
        if (show) {
            bottomPopupContainer.setVisibility(View.VISIBLE);
        } else {
            bottomPopupContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes the popup and hides the container, whatever the current state.
     */
    private void hidePopup(View view) {
        bottomPopupView.hide();
        bottomPopupContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * On confirm, the member is put in the waiting room and the row at the clicked position is
     * removed from the view.
     */
    private void moveMemberToWaitingRoom(final String sessionId,final int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getString(R.string.confirm_dialog_title), getString(R.string.member_fragment_move_tip));
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                clipManager.putInWaitingRoom(sessionId);
                // Only tells the adapter that the row at position is gone; the adapter's data is
                // replaced when refreshMemberList runs on the next MEETING_DATA_UPDATED event.
                memberListAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    /**
     * Attaches an empty arguments Bundle; the fragment reads all its data from
     * MeetingSessionManager.
     */
    public static MemberFragment newInstance() {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On confirm, the kick request is sent for this meeting and user. The row is removed right
     * after sending, not on the request's result; a failed request shows its error.
     */
    private void kickMember(final String receiverId,final int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getString(R.string.confirm_dialog_title), getString(R.string.kick_member_tips_content));
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                KickMeetingMemberParameter parameter = new KickMeetingMemberParameter();

                // The meeting id is read when the user confirms, not when the dialog opens.
                parameter.setMeetingId(MeetingSessionManager.getInstance().getMeetingId());
                parameter.setUserId(receiverId);

                // A new interactor is made for each kick: the request runs through IOExecutor, and
                // the observer's callbacks are delivered through UIExecutor.
                KickMeetingMemberInteractorImpl kickMember = new KickMeetingMemberInteractorImpl(new IOExecutor(), new UIExecutor(), new KickMeetingMemberRepository());
                kickMember.execute(parameter, new VPanelObserver<Boolean>() {
                    @Override
                    public void onError(VPanelThrowable throwable) {
                        // The fragment may be detached by the time the reply arrives; with no
                        // context, no toast is shown.
                        if (getContext() != null) {
                            ToastUtil.showToast(getContext(), throwable.getErrorMessage(getContext()));
                        }
                    }

                    @Override
                    public void onNext(Boolean parameter) {
                    }
                });
                memberListAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    /**
     * If no room token is held yet, one is fetched first and the SMS is composed in onSucceed;
     * otherwise it is composed at once. Both paths build the same smsto: intent with the invite
     * text in sms_body and then close the popup. On a failed fetch, only the loading indicator is
     * dismissed and the popup stays open.
     */
    @Override
    public void onSmsClick() {
        if (TextUtils.isEmpty(MeetingSessionManager.getInstance().getRoomToken())) {
            LoadingUtil.showLoading(getContext());
            fetchInviteLink(MeetingSessionManager.getInstance().meetingId,new OnGetInviteLinkCallback() {
                @Override
                public void onSucceed() {
                    LoadingUtil.dismissLoading();
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // resolveActivity returns null when no app handles smsto:; nothing is then
                    // launched, but the popup still closes.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        intent.putExtra("sms_body", buildInviteMessage());
                        startActivity(intent);
                    }
                    bottomPopupView.hide();
                    bottomPopupContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail() {
                    LoadingUtil.dismissLoading();
                }
            });
        } else {
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                intent.putExtra("sms_body", buildInviteMessage());
                startActivity(intent);
            }
            bottomPopupView.hide();
            bottomPopupContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same token-first pattern as onSmsClick, but puts the invite message on the
     * clipboard as plain text under the label "Label".
     */
    @Override
    public void onCopyLinkClick() {
        if (TextUtils.isEmpty(MeetingSessionManager.getInstance().getRoomToken())) {
            LoadingUtil.showLoading(getContext());
            fetchInviteLink(MeetingSessionManager.getInstance().meetingId,new OnGetInviteLinkCallback() {
                @Override
                public void onSucceed() {
                    LoadingUtil.dismissLoading();
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", buildInviteMessage());
                    // getSystemService can return null; in that case nothing is copied, but the
                    // popup still closes.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    bottomPopupView.hide();
                    bottomPopupContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail() {
                    LoadingUtil.dismissLoading();
                }
            });
        } else {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", buildInviteMessage());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            bottomPopupView.hide();
            bottomPopupContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same token-first pattern, then starts an ACTION_SEND intent of type text/plain with
     * the invite message as EXTRA_TEXT.
     */
    @Override
    public void onShareLinkClick() {
        if (TextUtils.isEmpty(MeetingSessionManager.getInstance().getRoomToken())) {
            LoadingUtil.showLoading(getContext());
            fetchInviteLink(MeetingSessionManager.getInstance().meetingId,new OnGetInviteLinkCallback() {
                @Override
                public void onSucceed() {
                    LoadingUtil.dismissLoading();
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildInviteMessage());
                    startActivity(shareIntent);
                    bottomPopupView.hide();
                    bottomPopupContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail() {
                    LoadingUtil.dismissLoading();
                }
            });
        } else {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildInviteMessage());
            startActivity(shareIntent);
            bottomPopupView.hide();
            bottomPopupContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cập nhật danh sách thành viên
     */
    public void refreshMemberList() {
        // Passes the adapter whatever sessions array MeetingSessionManager holds now;
        // setupMemberList must have run first.
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        memberListAdapter.updateSessions(sessions);
    }

    /**
     * Type : MEETING_DATA_UPDATED: dữ liệu cuộc họp đã update
     * PERMISSION_CHANGE: quyền hạn thay đổi
     * ROLE_CHANGED: roleCode 權限改變
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event){
        switch (event.getType()){
            case MEETING_DATA_UPDATED:
                refreshMemberList();
                break;
            case PERMISSION_CHANGE:
            case ROLE_CHANGED:
                SessionData session = MeetingSessionManager.getInstance().getSelfSession();
                if(session != null){
                    setMuteAllVisible(session.role == 3);
                }
                break;
        }
    }

    /**
     * Shows the button for true and removes it from the layout (GONE) for false; initViews must
     * have set muteAllButton first.
     */
    public void setMuteAllVisible(boolean isCoadmin) {
        if (isCoadmin) {
            muteAllButton.setVisibility(View.VISIBLE);
        } else {
            muteAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tạo url cho thư mời
     */
    private String getInviteUrl() {
        // With no room token, an empty string is returned, so a message built before a fetch
        // carries no link. Otherwise the format is filled and LocaleUtil's language is appended:
        // token T and language L end the URL with "?code=T&lang=L".
        String token = MeetingSessionManager.getInstance().getRoomToken();
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        String inviteUrl = String.format(INVITE_URL_FORMAT, HostUtil.getHost(), token);
        inviteUrl = inviteUrl + "&lang=" + LocaleUtil.getLanguage();
        return inviteUrl;
    }

    /**
     * Lets the three invite actions go on after fetchInviteLink: onSucceed once the token is
     * stored, onFail after an error.
     */
    private interface OnGetInviteLinkCallback {
        void onSucceed();

        void onFail();
    }

    /**
     * Requests the invitation code for meetingId and stores it as the room token, then calls
     * onSucceed; on error, it prints the stack trace and calls onFail. The loading indicator is
     * dismissed in both branches before the callback runs, and a null callback is skipped.
     */
    private void fetchInviteLink(String meetingId, OnGetInviteLinkCallback callback) {
        LoadingUtil.showLoading(getContext());
        GetInviteLinkInteractor inviteByMeetingIdInteractor = new GetInviteLinkInteractor(new IOExecutor(), new UIExecutor(), new GetInviteLinkRepository());
        inviteByMeetingIdInteractor.execute(meetingId, new DefaultVPanelObserver<InviteCodeResult>() {
            @Override
            public void onNext(InviteCodeResult result) {
                // The token is stored before the callback, so buildInviteMessage inside onSucceed
                // finds it through getInviteUrl.
                MeetingSessionManager.getInstance().setRoomToken(result.getInvitationCode());
                LoadingUtil.dismissLoading();
                if (callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                throwable.printStackTrace();
                LoadingUtil.dismissLoading();
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * mật khẩu và url thư mời
     * Lấy tin nhắn thư mời
     */
    private String buildInviteMessage() {
        // Fills the str_invite_link resource with, in order: the user's nickname, the invite URL,
        // and meetingId + "/" + password. An empty password is replaced by the str_no_pwd text, so
        // meeting 123 with password 456 gives "123/456".
        String pwd = MeetingSessionManager.getInstance().meetingPassword;
        if (TextUtils.isEmpty(pwd)) {
            pwd = getString(R.string.str_no_pwd);
        }
        return String.format(getString(R.string.str_invite_link), VPanelLoginSession.getNickName(), getInviteUrl(), MeetingSessionManager.getInstance().meetingId + "/" + pwd);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy; the isRegistered check prevents a second
        // register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to container, then looks up and wires all views before the
        // view is returned.
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this fragment once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
