/*
 * Shows the current meeting id from MeetingSessionManager and an exit button; a tap posts a
 * FORCE_EXIT_MEETING UIEvent on the default EventBus for whichever subscriber is registered to act
 * on it.
 */
package com.drarerex.ralsalio.v3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import org.greenrobot.eventbus.EventBus;

public class WaitingFragment extends Fragment {

    private TextView titleView;
    private TextView meetingIdView;
    private TextView statusView;
    private Button exitButton;

    private void initViews(View view) {
        meetingIdView = view.findViewById(R.id.tv_meeting_id);
        exitButton = view.findViewById(R.id.btn_exit_meeting);
        // The meeting id is read once, when the view is created, so a later change only shows
        // after the view is recreated.
        meetingIdView.setText(MeetingSessionManager.getInstance().getMeetingId());
        exitButton.setOnClickListener(v -> {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
        });
    }

    /**
     * Attaches an empty arguments Bundle; the only data shown comes from MeetingSessionManager.
     */
    public static WaitingFragment newInstance() {
        WaitingFragment fragment = new WaitingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);
        initViews(view);
        return view;
    }
}
