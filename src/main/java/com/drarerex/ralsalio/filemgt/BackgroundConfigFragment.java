/*
 * Shows six radio thumbnails and keeps the one checked that matches the active clip's background
 * type, where a button's position in the list is the type number. Checking a button writes the new
 * type to the active clip, marks it changed, posts a CHANGE_CLIP_BACKGROUND_TYPE ClipEvent and, in
 * a meeting, forwards the type to the RemoteClipManager. In the other direction, the fragment
 * listens on the default EventBus from onCreate to onDestroy and rechecks the matching button
 * whenever the active clip or its background type changes. When the view is created and there are
 * no clips, it first creates, adds and activates one before reading the selection.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class BackgroundConfigFragment extends Fragment {
    private Context context;
    /**
     * Filled in onViewCreated from thumb 1 to thumb 6, so index i stands for background type i; it
     * stays null until the view exists.
     */
    private List<RadioButton> buttons;
    /**
     * One shared listener serves all six buttons and finds the pressed one by its index in
     * buttons.
     */
    private ChangeBoardBgButtonListener checkedChangeListener = new ChangeBoardBgButtonListener();
    private OnBackClickListener backClickListener;

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backClickListener = listener;
    }

    /**
     * Checks the button whose index equals the active clip's background type, which must lie in 0
     * to 5; it does nothing when there is no active clip or the view has not been created yet.
     */
    public void updateSelectedBackground() {
        Clip clip = Global.getActiveClipManager().getActiveClip();
        if (clip != null) {
            Integer backgroundType = clip.getBackgroundType();
            if (this.buttons != null) {
                this.buttons.get(backgroundType).setChecked(true);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows the fragment rather than its view, so ClipEvents can arrive before
        // onViewCreated has filled buttons, which is why the handler tests buttons for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.background_config_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread because it changes view state. If checking the button changes its
     * state, the shared listener fires but finds the clip already holds that type, so it posts
     * nothing and the event does not loop back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(ClipEvent event) {
        switch (event.getMsgType()) {
            case CHANGE_ACTIVE_CLIP:
            case CHANGE_CLIP_BACKGROUND_TYPE:
                Clip clip = Global.getActiveClipManager().getActiveClip();
                if (clip != null && this.buttons != null) {
                    int type = clip.getBackgroundType();
                    RadioButton btn = this.buttons.get(type);
                    if (btn != null) {
                        btn.setChecked(true);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        int selectedType;
        super.onViewCreated(view, savedInstanceState);
        RadioButton btn1 = (RadioButton) view.findViewById(R.id.boardBgThumb1);
        RadioButton btn2 = (RadioButton) view.findViewById(R.id.boardBgThumb2);
        RadioButton btn3 = (RadioButton) view.findViewById(R.id.boardBgThumb3);
        RadioButton btn4 = (RadioButton) view.findViewById(R.id.boardBgThumb4);
        RadioButton btn5 = (RadioButton) view.findViewById(R.id.boardBgThumb5);
        RadioButton btn6 = (RadioButton) view.findViewById(R.id.boardBgThumb6);
        this.buttons = new ArrayList();
        this.buttons.add(btn1);
        this.buttons.add(btn2);
        this.buttons.add(btn3);
        this.buttons.add(btn4);
        this.buttons.add(btn5);
        this.buttons.add(btn6);
        // No clip yet: create one and make it the active clip
        if (Global.getActiveClipManager().getClipCount() == 0) {
            Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
            clip.hasSynchronized = false;
            Global.getActiveClipManager().getClipGroup().addClip(clip);
            Global.getActiveClipManager().setActiveClipId(clip.getId());
            // Posted only after the clip has been added and made active, so subscribers that read
            // the active clip see the new one.
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            // In a meeting, the new clip is sent with newClip and then navigated to by its id. The
            // cast relies on the active manager being a RemoteClipManager while in a meeting.
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
            }
        }
        // Without an active clip, the first thumbnail (type 0) is shown as selected.
        Clip activeClip = Global.getActiveClipManager().getActiveClip();
        if (activeClip != null) {
            selectedType = activeClip.getBackgroundType().intValue();
        } else {
            selectedType = 0;
        }
        // The initial check happens before the listeners are attached, so restoring the selection
        // neither writes to the clip nor posts an event.
        this.buttons.get(selectedType).setChecked(true);
        for (RadioButton btn : this.buttons) {
            btn.setOnCheckedChangeListener(this.checkedChangeListener);
        }
        // The back button only forwards to the listener given to setOnBackClickListener; with none
        // set, a click does nothing.
        view.findViewById(R.id.changeBoardBgBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BackgroundConfigFragment.this.backClickListener != null) {
                    BackgroundConfigFragment.this.backClickListener.onBackClick();
                }
            }
        });
    }

    /**
     * Acts as a radio group across the six buttons by unchecking the others itself.
     */
    private class ChangeBoardBgButtonListener implements CompoundButton.OnCheckedChangeListener {
        private ChangeBoardBgButtonListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
            int bgType = 0;
            // Unchecking the other buttons calls back into this method with isChecked false, and
            // this test ignores those calls.
            if (isChecked) {
                for (RadioButton btn : BackgroundConfigFragment.this.buttons) {
                    if (btn.getId() != btnView.getId()) {
                        btn.setChecked(false);
                    }
                }
                int bgTypeNow = BackgroundConfigFragment.this.buttons.indexOf(btnView);
                Clip activeClip = Global.getActiveClipManager().getActiveClip();
                if (activeClip != null) {
                    bgType = activeClip.getBackgroundType().intValue();
                }
                // Only a real change is written. For example, if the clip has type 2 and thumb 4
                // is pressed, bgTypeNow is 3: it is stored, posted with the clip id and, in a
                // meeting, sent through changeBackgroundType.
                if (bgType != bgTypeNow) {
                    if (activeClip != null) {
                        activeClip.setBackgroundType(bgTypeNow);
                        activeClip.dataChanged();
                        ClipEvent event = new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_CLIP_BACKGROUND_TYPE);
                        event.setClipId(activeClip.getId());
                        EventBus.getDefault().post(event);
                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                            ((RemoteClipManager) Global.getActiveClipManager()).changeBackgroundType(bgTypeNow);
                        }
                    }
                }
            }
        }
    }
}
