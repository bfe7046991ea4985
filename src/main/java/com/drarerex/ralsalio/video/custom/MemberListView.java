/*
 * Panel listing the members of the current meeting, inflated from a layout and backed by
 * MemberListAdapter over the session array held by MeetingSessionManager. Setup reads the views,
 * shows the mute-all button only when the user's own session has role 3, and wires the adapter's
 * two row actions to confirmation dialogs. Confirming a role change updates the local sessions and
 * then asks the active RemoteClipManager to apply it. Confirming a removal sends a kick request
 * and rereads the list on success. refreshMembers rebuilds the title count and adapter data from
 * the current sessions.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.KickMeetingMemberInteractorImpl;
import com.drarerex.ralsalio.network.parameters.KickMeetingMemberParameter;
import com.drarerex.ralsalio.network.repository.KickMeetingMemberRepository;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.adapter.MemberListAdapter;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class MemberListView extends FrameLayout {

    private TextView titleView;

    private RecyclerView recyclerView;

    private View muteAllButton;

    private MemberListAdapter memberAdapter;

    public MemberListView(Context context) {
        this(context,null);
    }

    public MemberListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MemberListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the ids looked up in initViews must exist in that layout.
        // initViews must run before disableTitleTouch, which uses titleView.
        LayoutInflater.from(context).inflate(R.layout.member_list_popup_window,this);
        initViews();
        disableTitleTouch();
    }

    /**
     * Returning true consumes every touch on the title, so those touches are not passed on to
     * parent views.
     */
    private void disableTitleTouch(){
        titleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initViews(){
        titleView = findViewById(R.id.tv_member_list_title);
        recyclerView = findViewById(R.id.recycler_view);
        muteAllButton = findViewById(R.id.btn_mute_all);
        SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
        // The button is made INVISIBLE rather than GONE, so the layout keeps its space either way.
        if (selfSession!=null && selfSession.role == 3){
            muteAllButton.setVisibility(View.VISIBLE);
        }else {
            muteAllButton.setVisibility(View.INVISIBLE);
        }

        // throttleFirst keeps only the first tap in each 1000 ms window, so rapid taps send one
        // mute-all.
        RxView.clicks(muteAllButton).throttleFirst(1000,TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Outside a meeting the tap is ignored. Inside one, the active clip manager is
                // cast to RemoteClipManager, which must be its actual type.
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                    clipManager.muteAll();
                }
            }
        });
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayout);
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        // A null session array shows as 0 members in the title.
        int size = sessions == null ? 0 : sessions.length;

        titleView.setText(String.format(getContext().getResources().getString(R.string.meeting_id_member_size), size));

        memberAdapter = new MemberListAdapter(sessions);
        memberAdapter.setOnMemberListClickListener(new MemberListAdapter.OnMemberListClickListener() {
            @Override
            public void onChairmanClick(final String sessionId) {
                ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.confirm_dialog_title), getContext().getString(R.string.change_role_content));
                dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Applies the role change locally before the request: the logged-in user's
                        // entry gets role 1 and the chosen member gets role 3, so the list updates
                        // right away. Ids are compared without regard to case, and the self check
                        // comes first, so choosing oneself results in role 1.
                        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
                        if (sessions!=null ){
                            for (SessionData sessionData:sessions){
                                if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())){
                                    sessionData.role = 1;
                                }else if (sessionData.sessionId.equalsIgnoreCase(sessionId)){
                                    sessionData.role = 3;
                                }
                            }
                            memberAdapter.notifyDataSetChanged();
                        }
                        // The request is sent even when the local session array is null.
                        RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                        clipManager.changeRole(sessionId,3);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }

            @Override
            public void onCloseClick(final String sessionId, final int position) {
                ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.confirm_dialog_title), getContext().getString(R.string.kick_member_tips_content));
                dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Sends the kick request for the current meeting. The list is reread from
                        // the sessions only after a successful result; on error it is left as is.
                        KickMeetingMemberParameter kickMeetingMemberParameter = new KickMeetingMemberParameter();
                        kickMeetingMemberParameter.setMeetingId(MeetingSessionManager.getInstance().getMeetingId());
                        kickMeetingMemberParameter.setUserId(sessionId);
                        KickMeetingMemberInteractorImpl kickMeetingMemberInteractor = new KickMeetingMemberInteractorImpl(new IOExecutor(),new UIExecutor(),new KickMeetingMemberRepository());
                        kickMeetingMemberInteractor.execute(kickMeetingMemberParameter, new VPanelObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                // Only an explicit TRUE result rereads the list; FALSE or null
                                // leaves it as is.
                                if (Boolean.TRUE.equals(result)) {
                                    MemberListView.this.refreshMembers();
                                }
                            }

                            @Override
                            public void onError(VPanelThrowable vPanelThrowable) {

                            }
                        });

                        // The row is updated only when the request has finished.
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();


            }
        });
        recyclerView.setAdapter(memberAdapter);
    }

    /**
     * Reads the sessions again instead of reusing the array given at setup, so members added or
     * removed since then appear. The title count and the adapter are updated together.
     */
    public void refreshMembers(){
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        int size = sessions == null ? 0 : sessions.length;
        titleView.setText(String.format(getContext().getResources().getString(R.string.meeting_id_member_size), size));
        memberAdapter.updateMembers(sessions);
    }

    /**
     * Lets callers override the role-based visibility chosen in initViews; INVISIBLE keeps the
     * button's space.
     */
    public void setMuteAllVisible(boolean visible){
        if (visible){
            muteAllButton.setVisibility(View.VISIBLE);
        }else {
            muteAllButton.setVisibility(View.INVISIBLE);
        }
    }

}
