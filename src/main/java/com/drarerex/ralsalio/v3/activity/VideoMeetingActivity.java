/*
 * Shows an incoming-call screen built from a push message. onCreate parses the message JSON into a
 * JPushResult, and only a type 1 push gets a layout; the group layout with a member list is used
 * when more than two contacts are listed. The address book loaded by the contact presenter arrives
 * in onContactsLoaded, and names are rewritten with memo names on a worker thread, with view
 * updates posted back to the UI thread. Refusing stops the ring, cancels the notification keyed by
 * the meeting id and closes; answering starts a join whose callbacks open the board, main or login
 * screen.
 */
package com.drarerex.ralsalio.v3.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.v3.adapter.VideoCallContactAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.bean.ContactsBean;
import com.drarerex.ralsalio.v3.bean.JPushResult;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingContactPresenter;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingPresenterV3;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingV3;
import com.drarerex.ralsalio.v3.push.LiveReceiver;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

import java.util.List;

//接收到推送后显示的界面
public class VideoMeetingActivity extends BaseActivity implements JoinVideoMeetingV3, MeetingContactPresenter.OnMeetingContactCallback {
	private static final String TAG = "VideoMeetingActivity";
	private JPushResult pushResult;//推送得到的信息
	private List<ContactsBean> contacts;//群聊成员列表
	private MeetingContactPresenter contactPresenter;
	private RecyclerView contactRecyclerView;
	private VideoCallContactAdapter contactAdapter;

	private JoinVideoMeetingPresenterV3 joinPresenter;
	private TextView nameText;
	private Button refuseButton, answerButton;

	/**
	 * True when the push lists more than two contacts; it picks the layout and decides whether the
	 * member list exists.
	 */
	private boolean isGroupMeeting = false;

	// 更新视频通话显示的联系人名称
	private void showHostName(String name) {
		// Posts to the UI thread because updateContactNames calls this from its worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nameText.setText(name);
			}
		});
	}

	// 更新联系人名称
	private void updateContactNames(List<AddressNamePinYinBean> addressBooks) {
		// Compares every address-book entry with every member on a background thread, e.g. 200
		// entries and 5 members give 1000 comparisons.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < addressBooks.size(); i++) {
					// Member names are overwritten only in calls listing more than one contact,
					// and only with a non-null memo name.
					if (contacts.size() > 1) {
						for (int j = 0; j < contacts.size(); j++) {
							if (addressBooks.get(i).getUserName().equals(contacts.get(j).getUserName()) && addressBooks.get(i).getMemoName() != null) {
								contacts.get(j).setDisplayName(addressBooks.get(i).getMemoName());
							}
						}
					}
					// The host header prefers the memo name and falls back to the display name.
					if (addressBooks.get(i).getUserName().equals(pushResult.getContent().getHost())) {
						if (addressBooks.get(i).getMemoName() != null) {
							showHostName(addressBooks.get(i).getMemoName());
						} else {
							showHostName(addressBooks.get(i).getDisplayName());
						}
					}
				}
				// contactAdapter exists only in group calls, so one-to-one calls skip this
				// refresh.
				if (contactAdapter != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contactAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	// 初始化群聊成员列表
	private void initContactList() {
		contactRecyclerView = findViewById(R.id.rv_list);
		contactAdapter = new VideoCallContactAdapter(contacts, R.layout.layout_video_meeting_item);
		contactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		contactRecyclerView.setAdapter(contactAdapter);
		contactRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		contactAdapter.notifyDataSetChanged();
	}

	// 初始化视图组件
	private void initViews(){
		nameText = findViewById(R.id.tv_name);
		refuseButton = findViewById(R.id.btn_refuse);
		answerButton = findViewById(R.id.btn_answer);
	}

	@Override
	public void showError(String error) {
		// Any join error sends the user to the main screen and closes this one without showing the
		// error text.
		startActivity(new Intent(this, MainActivityV3.class));
		finish();
	}

	@Override
	public void onLoginRequired() {
		// A login-required answer opens the password login screen instead.
		startActivity(new Intent(this, SettingsLoginDialogV2ByPwd.class));
		finish();
	}

	@Override
	public void onJoinSucceeded() {
		LoadingUtil.dismissLoading();
		// The board screen is started by action string rather than by class; a board beneath
		// (a call answered during a meeting) comes back up and has heard the join.
		startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	//在接听和挂断时取消通知
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();

		// Portrait is locked and the status bar darkened before any layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (window != null) {
			window.setStatusBarColor(Color.BLACK);
			setStatusBarLightMode(this, false);
		}

		String message = getIntent().getStringExtra(JPushInterface.EXTRA_MESSAGE);
		// The push message extra is parsed with Gson; its type decides whether this screen stays
		// open.
		pushResult = new Gson().fromJson(message, JPushResult.class);
		LiveReceiver.clearPendingInvite();
		// Only type 1 pushes set a layout and buttons; any other push stops the ring and closes
		// the screen.
		if (pushResult.getType() == 1) {
			// Three or more listed contacts count as a group call with the member list; two or
			// fewer use the one-to-one layout.
			if (pushResult.getContent().getContacts().size() > 2) {
				isGroupMeeting = true;
			}
			contacts = pushResult.getContent().getContacts();
			contactPresenter = new MeetingContactPresenter(this);
			// Started before the layout is set; the loaded address book reaches onContactsLoaded,
			// which renames members and host.
			contactPresenter.loadContacts();
			if (isGroupMeeting) {
				setContentView(R.layout.activity_video_meeting_group);
				initViews();
				initContactList();
			} else {
				setContentView(R.layout.activity_video_meeting);
				initViews();
			}
		} else {
			LiveReceiver.stopRingtone();
			finish();
			return;
		}

		joinPresenter = new JoinVideoMeetingPresenterV3();
		// setView registers this activity for the join callbacks handled above.
		joinPresenter.setView(VideoMeetingActivity.this);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		refuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveReceiver.stopRingtone();
				// The meeting id must parse as an int, since it serves as the notification id.
				notificationManager.cancel(Integer.valueOf(pushResult.getContent().getMeetingId()));
				VideoMeetingActivity.this.finish();
			}
		});
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationManager.cancel(Integer.valueOf(pushResult.getContent().getMeetingId()));
				LiveReceiver.stopRingtone();
				JoinVideoMeetingPresenterV3 joinPresenter = VideoMeetingActivity.this.joinPresenter;
				VideoMeetingActivity activityContext = VideoMeetingActivity.this;
				String meetingId = activityContext.pushResult.getContent().getMeetingId();
				boolean openCamera = true;
				boolean openMic = false;
				// Joins with an empty string argument, the camera on and the microphone off.
				joinPresenter.joinMeeting(activityContext, meetingId, "", openCamera, openMic);
			}
		});
	}

	@Override
	public void onContactsLoaded(List<AddressNamePinYinBean> addressNamePinYinBeans) {
		// A null list is ignored, leaving the names from the push in place.
		if (addressNamePinYinBeans == null) {
			return;
		}
		updateContactNames(addressNamePinYinBeans);
	}

	@Override
	public void onMeetingInfoReady(MeetingInfo meetingInfo) {

	}
}
