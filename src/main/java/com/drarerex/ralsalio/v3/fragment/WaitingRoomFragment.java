/*
 * Lists the sessions in MeetingSessionManager's waiting-room array and lets the user admit or deny
 * one person per row, or everyone at once, through the active clip manager cast to
 * RemoteClipManager. onCreateView inflates the layout, wires the two bulk buttons in initViews,
 * then builds the adapter in setupWaitingList, which needs memberList to have been found first.
 * From onCreate to onDestroy the fragment is on the EventBus and reloads the list on each
 * MEETING_DATA_UPDATED event. No row is removed locally, so the list changes only through that
 * reload.
 */
package com.drarerex.ralsalio.v3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.adapter.WaitingMemberListAdapter;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class WaitingRoomFragment extends Fragment {

    private View bgView;
    private RecyclerView memberList;
    private Button removeAllButton;
    private Button addAllButton;
    private WaitingMemberListAdapter waitingListAdapter;

    public WaitingRoomFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the adapter in waiting-room mode. Each row action wraps its single id in a list,
     * because admitUsers and denyUsers take lists, and sends it at once with no confirm dialog.
     */
    private void setupWaitingList() {
        SessionData[] sessions = MeetingSessionManager.getInstance().waitingRoomSessions;
        // 2: danh sách phòng chờ
        waitingListAdapter = new WaitingMemberListAdapter(WaitingMemberListAdapter.ItemType.TYPE_WAITING_ROOM, sessions);
        waitingListAdapter.setWaitingRoomClickListener(new WaitingMemberListAdapter.OnWaitingRoomClickListener() {
            @Override
            public void onWaitingRoomRemoveIn(String receiverId,int position) {
                List<String> receiver = new ArrayList<String>();
                receiver.add(receiverId);
                RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                clipManager.admitUsers(receiver);
            }

            @Override
            public void onWaitingRoomRemoveOut(String sessionId,int position) {
                List<String> receiver = new ArrayList<String>();
                receiver.add(sessionId);
                RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
                clipManager.denyUsers(receiver);
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        memberList.setLayoutManager(mLayoutManager);
        memberList.setAdapter(waitingListAdapter);
    }

    private void initViews(View view) {
        memberList = view.findViewById(R.id.recycler_view);
        bgView = view.findViewById(R.id.view_bg);
        removeAllButton = view.findViewById(R.id.btn_remove_all);
        addAllButton = view.findViewById(R.id.btn_add_all);

        // Collects every waiting session id and admits them all in one call; an empty waiting room
        // returns before any call is made.
        addAllButton.setOnClickListener(v -> {
            List<String> receiver = new ArrayList<>();
            SessionData[] sessions = MeetingSessionManager.getInstance().waitingRoomSessions;
            for (SessionData session : sessions) {
                receiver.add(session.sessionId);
            }
            if(receiver.size() == 0){
                return;
            }
            RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
            clipManager.admitUsers(receiver);
        });

        // Collects the ids the same way as add-all, but denies everyone in one call; again, an
        // empty list makes no call.
        removeAllButton.setOnClickListener(view1 -> {
            List<String> receiver = new ArrayList<>();
            SessionData[] sessions = MeetingSessionManager.getInstance().waitingRoomSessions;
            for (SessionData session : sessions) {
                receiver.add(session.sessionId);
            }
            if(receiver.size() == 0){
                return;
            }
            RemoteClipManager clipManager = (RemoteClipManager) Global.getActiveClipManager();
            clipManager.denyUsers(receiver);
        });
    }

    public static WaitingRoomFragment newInstance() {
        WaitingRoomFragment fragment = new WaitingRoomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cập nhật danh sách phòng chờ
     */
    public void refreshWaitingList() {
        // Passes the adapter whatever waiting-room array MeetingSessionManager holds now;
        // setupWaitingList must have run first.
        SessionData[] sessions = MeetingSessionManager.getInstance().waitingRoomSessions;
        waitingListAdapter.updateSessions(sessions);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event){
        if (event.getType() == UIEvent.EventBusMsgType.MEETING_DATA_UPDATED) {
            refreshWaitingList();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents a second register call, which EventBus would reject with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting_room, container, false);
        initViews(view);
        // setupWaitingList runs after initViews because it uses the memberList field set there.
        setupWaitingList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so no events are delivered once the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
