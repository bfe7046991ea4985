/*
 * Lets the user turn the meeting waiting room on or off. The switch starts from
 * MeetingSessionManager's waitingRoomEnabled flag, and a tap anywhere in the switch row flips it
 * and sends the new state through the active clip manager, cast to RemoteClipManager. The back
 * button only closes the screen.
 */
package com.drarerex.ralsalio.v3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CustomSwitchButton;

//候会室界面
public class WaitingRoomEnableActivity extends AppCompatActivity {
	private ImageView backButton;
	private CustomSwitchButton waitingRoomSwitch;
	private ConstraintLayout switchLayout;

	//初始化视图组件
	private void initViews() {
		backButton = findViewById(R.id.iv_back);
		switchLayout = findViewById(R.id.ll_switch);
		waitingRoomSwitch = findViewById(R.id.open_waiting_room);
	}

	private void onBackClicked(View view) {
		finish();
	}

	/**
	 * Flips the switch and passes the new state to changeWaitingRoomState.
	 * Global.getClipManager() must be a RemoteClipManager, or the cast throws ClassCastException.
	 */
	private void onSwitchClicked(View view) {
		// Turning off updates the switch before the remote call and turning on updates it after,
		// so either way the switch ends opposite to where it started.
		if (waitingRoomSwitch.isChecked()) {
			waitingRoomSwitch.setChecked(false);
			((RemoteClipManager) Global.getActiveClipManager()).changeWaitingRoomState(false);
		} else {
			((RemoteClipManager) Global.getActiveClipManager()).changeWaitingRoomState(true);
			waitingRoomSwitch.setChecked(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wating_room_enable);
		initViews();
		backButton.setOnClickListener((View v) -> onBackClicked(v));
		// The flag is read only once here; later changes are not reloaded while the screen is
		// open.
		boolean state = MeetingSessionManager.getInstance().waitingRoomEnabled;
		waitingRoomSwitch.setChecked(state);
		// The whole row takes the click, so a tap anywhere on it reaches onSwitchClicked.
		switchLayout.setClickable(true);
		switchLayout.setOnClickListener((View v) -> onSwitchClicked(v));
	}

}
