/*
 * Shows the details of one scheduled meeting and lets the user share, edit, cancel or join it.
 * onCreate fills the screen at once from an AttendMeetingParameter passed in the Intent, and, when
 * a schedule sysId is also passed, fetches full details through VpanelHttpApiV3 and rewrites the
 * same views. The fetched data replaces meetingParameter and sets attendInfoBean; the share,
 * modify, cancel and join actions then read those two fields. An optional display date
 * (currentDate) replaces the date part of the start time in the time label, the join window, the
 * owner check and the edit hand-off. Cancel and delete requests post EventBus refresh events on
 * success and then finish the activity.
 */
package com.drarerex.ralsalio.v3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.AttendInfoResult;
import com.drarerex.ralsalio.network.bean.VPanelResponseV3;
import com.drarerex.ralsalio.network.event.DeleteMeetingSucceedEvent;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.adapter.AttendMemberListAdapter;
import com.drarerex.ralsalio.v3.bean.AttendMeetingInfoResult;
import com.drarerex.ralsalio.v3.bean.AttendMeetingInfoResult.ResultBean.ParticipantListBean;
import com.drarerex.ralsalio.v3.dialog.MeetingCancelDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingWeekCancelDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingWeekModifyDialog;
import com.drarerex.ralsalio.v3.utils.InviteMeetingUtilV3;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.AttendInfoAppBar;
import com.drarerex.ralsalio.v3.widget.AttendInfoItem;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LocaleUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class AttendInfoActivity extends BaseActivity
{
	/**
	 * Invitation link template: %1$s is a host that must already end in a slash, because
	 * "pages/..." is appended directly; %2$s is the invite code. Callers append "&lang=" plus the
	 * locale, so host "<host>/" and code "abc" give
	 * "<host>/pages/invitation/index.html?code=abc&lang=<lang>".
	 */
	private static final String INVITATION_URL_FORMAT = "%1$spages/invitation/index.html?code=%2$s";

	/**
	 * Meeting theme label; set from the Intent parameter first, then again from the server result.
	 */
	private TextView themeText;

	/**
	 * Start/end time row; its text comes from formatMeetingTime.
	 */
	private AttendInfoItem startTimeItem;
	private AttendInfoItem meetingIdItem;
	private AttendInfoItem passwordItem;
	private AttendInfoItem hostItem;

	/**
	 * Shows the invite link built by buildInviteLinkFromCode.
	 */
	private TextView inviteLinkText;
	/**
	 * Participant count label; it also toggles the member list on click and holds the
	 * expand/collapse icon as its right drawable.
	 */
	private TextView memberCountText;
	private RecyclerView memberRecyclerView;
	private AttendMemberListAdapter memberAdapter;
	private AttendInfoAppBar appBar;

	/**
	 * Current meeting data: read from the Intent in onCreate, replaced with a fresh object when
	 * loadAttendInfo succeeds, and handed to ScheduleMeetingActivity for editing. It stays null
	 * when neither source provides it, and the menu actions then do nothing or show an error
	 * toast.
	 */
	private AttendMeetingParameter meetingParameter;
	/**
	 * "More" menu with share, modify and cancel; built once by initMorePopup at the end of
	 * onCreate and shown by showMorePopup.
	 */
	private PopupWindow morePopupWindow;

	/**
	 * Parses start times as "yyyy-MM-dd HH:mm". Because parse reads from the start of the text, a
	 * value with trailing seconds also parses here.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Date-only format used for the date part of the time label, today's date and the whole-day
	 * difference.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Format of the server's start time, with seconds; loadAttendInfo re-formats it with
	 * displayDateTimeFormat to drop the seconds.
	 */
	private SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Server result from loadAttendInfo, assigned on the background thread before the result is
	 * emitted; buildInviteLink and the share action prefer its invitation code over
	 * meetingParameter's.
	 */
	private AttendInfoResult.ResultBean attendInfoBean;

	/**
	 * Schedule sysId from the Intent; when it is non-empty, shouldFetchInfo is set and the details
	 * are fetched.
	 */
	private String scheduleSysId;
	private boolean shouldFetchInfo;
	/**
	 * Optional "yyyy-MM-dd" display date from the Intent that replaces the date part of the start
	 * time. onDeleteCurrent sets it to today when it is empty.
	 */
	private String currentDate;
	/**
	 * User id of the meeting's creator; the "more" menu can only be shown when it equals the
	 * logged-in user id, ignoring case.
	 */
	private String createdBy;

	/**
	 * Deletes a recurring meeting: isDeleteThis true with a "yyyy-MM-dd" date removes that one
	 * occurrence, and false with "" is what the delete-series action sends. On success it posts
	 * DeleteMeetingSucceedEvent carrying the date and a RefreshDataEvent for the current fragment,
	 * closes the dialog and finishes.
	 */
	@SuppressLint("CheckResult")
	private void deleteLoopMeeting(final MeetingWeekCancelDialog dialog, final String sysId, boolean isDeleteThis, final String deleteDate)
	{
		String Tag2 = "onModifyLoopMeeting: deleteDate = " + deleteDate + " , isDeleteLoop = " + isDeleteThis + " , deleteDate = " + deleteDate + " , " +
				"sysId = " + sysId;
		Network.getRetrofit().create(VpanelHttpApiV3.class).deleteMeeting(sysId, isDeleteThis, deleteDate).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VPanelResponseV3>()
		{
			@Override
			public void accept(VPanelResponseV3 vPanelResponseV3) throws Exception
			{
				// handleVpanelError returns whether it handled the error code. If it did, the
				// screen closes; if not, control falls through to the toast branch below.
				if (!vPanelResponseV3.isStatus())
				{
					boolean isHanle = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, vPanelResponseV3.getErrorCode(),
							vPanelResponseV3.getError());
					if (isHanle)
					{
						LoadingUtil.dismissLoading();
						finish();
						return;
					}
				}

				String Tag2 = "accept: vPanelResponseV3 = " + vPanelResponseV3.toString();
				if (vPanelResponseV3.isStatus())
				{
					DeleteMeetingSucceedEvent event = new DeleteMeetingSucceedEvent();
					event.setDeleteMeetingTime(deleteDate);
					EventBus.getDefault().post(event);
					EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.FragmentType.CURRENT_FRAGMENT));
					dialog.dismiss();
					finish();
				}
				else
				{
					final String errorCode = vPanelResponseV3.getErrorCode();
					// Error code "4002" (compared ignoring case) shows the
					// string_schedule_meeting_no_exist text; any other or empty code shows a fixed
					// literal message. The dialog stays open in both cases.
					if (TextUtils.isEmpty(errorCode) || !errorCode.equalsIgnoreCase("4002"))
					{
						ToastUtil.showToast(AttendInfoActivity.this, "未知错误");
					}
					else
					{
						ToastUtil.showToast(AttendInfoActivity.this, getString(R.string.string_schedule_meeting_no_exist));
					}
				}
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception
			{
				// Network or parse failures only dismiss the loading view and report through
				// handleHttpError; the dialog stays open.
				LoadingUtil.dismissLoading();
				VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * 用来构造本地可以使用的邀请链接
	 *
	 * @return 返回本地的邀请链接
	 */
	private String buildInviteLink()
	{
		//优先从服务器获取
		if (attendInfoBean != null && !TextUtils.isEmpty(attendInfoBean.getInvitationCode()))
		{
			// Unlike buildInviteLinkFromCode, this path takes the host from HostUtil.getHost().
			// Both fields give the same format, and an empty string is returned when neither has a
			// code.
			String inviteCode = attendInfoBean.getInvitationCode();
			String hostUrl = HostUtil.getHost();
			return String.format(INVITATION_URL_FORMAT, hostUrl, inviteCode) + "&lang=" + LocaleUtil.getLanguage();
		}
		else
		{
			if (meetingParameter != null && !TextUtils.isEmpty(meetingParameter.getInviteCode()))
			{
				String inviteCode = meetingParameter.getInviteCode();
				String hostUrl = HostUtil.getHost();
				return String.format(INVITATION_URL_FORMAT, hostUrl, inviteCode) + "&lang=" + LocaleUtil.getLanguage();
			}
		}
		return "";
	}

	/**
	 * Builds the link shown on screen from a given code, using the fixed host literal below; an
	 * empty or null code gives "".
	 */
	private String buildInviteLinkFromCode(String inviteCode)
	{
		if (TextUtils.isEmpty(inviteCode))
		{
			return "";
		}

		String hostUrl = "https://meeting.example/";
		return String.format(INVITATION_URL_FORMAT, hostUrl, inviteCode) + "&lang=" + LocaleUtil.getLanguage();
	}

	/**
	 * Turns a comma-separated name string into adapter beans that carry only a display name, for
	 * example "a,b" gives two beans. It returns null for empty input, and split drops trailing
	 * empty entries.
	 */
	private List<ParticipantListBean> parseParticipantNames(String names)
	{
		if (TextUtils.isEmpty(names))
		{
			return null;
		}

		List<ParticipantListBean> list = new ArrayList<>();
		String[] nameArray = names.split(",");
		for (String name : nameArray)
		{
			ParticipantListBean bean = new ParticipantListBean();
			bean.setDisplayName(name);
			list.add(bean);
		}

		return list;
	}

	/**
	 * Copies the server's participant beans field by field into the adapter's bean type (display
	 * name, memo name, attend id, user name, sysId, email, phone). A null list gives null, which
	 * the adapter receives as-is.
	 */
	private List<ParticipantListBean> convertParticipants(List<AttendInfoResult.ResultBean.ParticipantListBean> tmpList)
	{
		if (tmpList == null)
		{
			return null;
		}

		List<ParticipantListBean> participantList = new ArrayList<>();
		for (AttendInfoResult.ResultBean.ParticipantListBean webData : tmpList)
		{
			String Tag2 = "generateParticipantListFrowWeb: webData = " + webData.toString();
			AttendMeetingInfoResult.ResultBean.ParticipantListBean participant = new AttendMeetingInfoResult.ResultBean.ParticipantListBean();
			participant.setDisplayName(webData.getDisplayName());
			participant.setMemoName(webData.getMemoName());
			participant.setAttendId(webData.getAttendId());
			participant.setUserName(webData.getUserName());
			participant.setSysId(webData.getSysId());
			participant.setEmail(webData.getEmail());
			participant.setPhoneNumber(webData.getPhoneNumber());

			participantList.add(participant);
		}
		return participantList;
	}

	/**
	 * Fetches full meeting details for a sysId and redraws the screen with them. onCreate calls it
	 * before the views are found, which works because the result is delivered through the
	 * main-thread scheduler, so the success callback runs only after onCreate returns and the
	 * views and memberAdapter are assigned.
	 */
	@SuppressLint("CheckResult")
	private void loadAttendInfo(String sysId)
	{
		String Tag2 = "getAttendInfo: sysId = " + sysId;
		LoadingUtil.showLoading(this);
		Network.getRetrofit().create(VpanelHttpApiV3.class).getAttendMeetingInfo(sysId).subscribeOn(
				Schedulers.computation()).flatMap(new Function<AttendInfoResult, ObservableSource<AttendInfoResult.ResultBean>>()
		{
			@Override
			public ObservableSource<AttendInfoResult.ResultBean> apply(AttendInfoResult attendInfoResult) throws Exception
			{
				String Tag2 = "apply: attendInfoResult = " + attendInfoResult.toString();
				// Three outcomes: a status error handled by handleVpanelError closes the screen
				// and returns an empty stream, so the success consumer never runs; an unhandled
				// error becomes Observable.error, reaching the throwable consumer; success stores
				// the result and emits it.
				if (!attendInfoResult.isStatus())
				{
					boolean isHanle = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, attendInfoResult.getErrorCode(),
							attendInfoResult.getError());
					if (isHanle)
					{
						LoadingUtil.dismissLoading();
						finish();
						return Observable.empty();
					}
				}
				else
				{
					attendInfoBean = attendInfoResult.getResult();
					return Observable.just(attendInfoResult.getResult());
				}
				return Observable.error(new Throwable("请求错误，请稍后再试"));
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AttendInfoResult.ResultBean>()
		{
			@Override
			public void accept(AttendInfoResult.ResultBean resultBean) throws Exception
			{
				LoadingUtil.dismissLoading();
				String Tag2 = "accept: data = " + resultBean.toString();

				// Builds a new parameter from the server result, so that modify, cancel, share and
				// join use server data instead of the Intent data.
				meetingParameter = new AttendMeetingParameter();
				meetingParameter.setInviteCode(resultBean.getInvitationCode());
				// The sysId is concatenated with "" to turn whatever getSysId returns into a
				// String.
				meetingParameter.setSysId(resultBean.getSysId() + "");
				meetingParameter.setModifyMode(true);
				meetingParameter.setPassword(resultBean.getPassword());
				meetingParameter.setMeetingId(resultBean.getMeetingId());
				// If the server time fails to parse, the raw string is kept; on success, for
				// example, "... 14:05:00" becomes "... 14:05".
				String startTime = resultBean.getStartTime();
				Date d = null;
				try
				{
					d = fullDateTimeFormat.parse(resultBean.getStartTime());
					startTime = displayDateTimeFormat.format(d);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				meetingParameter.setStartTime(startTime);
				meetingParameter.setDuration(resultBean.getDuration());
				meetingParameter.setTheme(resultBean.getTheme());
				meetingParameter.setWeek(resultBean.isWeek());
				meetingParameter.setSponsor(resultBean.getSponsor());
				// Attend people are joined by user name with commas and no trailing comma, for
				// example three users give "u1,u2,u3". This is the same format
				// parseParticipantNames splits in onCreate.
				if (resultBean.getParticipantList() != null && resultBean.getParticipantList().size() > 0)
				{
							StringBuilder builder = new StringBuilder();
							for (int i = 0;i < resultBean.getParticipantList().size();i ++)
							{
								builder.append(resultBean.getParticipantList().get(i).getUserName());
								if (i != resultBean.getParticipantList().size() - 1)
								{
									builder.append(",");
								}
							}

							meetingParameter.setAttendPeople(builder.toString());
				}

				//用于界面展示
				if (!TextUtils.isEmpty(createdBy))
				{
					// The menu needs both a creator match and a future start; without createdBy
					// its visibility stays as onCreate left it.
					boolean isMore = VPanelLoginSession.getUserId().equalsIgnoreCase(createdBy) && isStartTimeAfterNow(resultBean.getStartTime());
					appBar.setMoreVisible(isMore);
				}

				themeText.setText(resultBean.getTheme());
				// Passes the raw server start time; formatMeetingTime's "yyyy-MM-dd HH:mm" parse
				// ignores the trailing seconds.
				startTimeItem.setValue(formatMeetingTime(resultBean.getStartTime(), resultBean.getDuration(), meetingParameter.isWeek()));
				meetingIdItem.setValue(resultBean.getMeetingId());
				passwordItem.setValue(resultBean.getPassword());
				hostItem.setValue(resultBean.getSponsor());

				List<AttendInfoResult.ResultBean.ParticipantListBean> scheduleList = resultBean.getParticipantList();
				// The count comes from getParticipantNum, not from the size of the participant
				// list.
				memberCountText.setText("" + resultBean.getParticipantNum());

				//判断是否可以立即加入
				appBar.setConfirmVisible(canJoinNow(resultBean.getStartTime(), resultBean.getDuration()));
				//设置邀请链接
				inviteLinkText.setText(buildInviteLinkFromCode(resultBean.getInvitationCode()));

				List<ParticipantListBean> participants = convertParticipants(scheduleList);
				memberAdapter.setParticipants(participants);
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception
			{
				LoadingUtil.dismissLoading();
				VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * 字符串时间转Date时间对象，秒设置为0
	 */
	private Date parseDate(String time)
	{
		// Returns null when the text doesn't match "yyyy-MM-dd HH:mm"; canJoinNow treats null as
		// "cannot join".
		Date d = null;
		try
		{
			d = dateTimeFormat.parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Fills the str_invite_link resource with the user's nickname, the invite link and
	 * "meetingId/password", using the str_no_pwd text when the password is empty. For example,
	 * meeting 123456 without a password gives "123456/" plus that text. It returns "" when
	 * meetingParameter is null.
	 */
	private String buildShareText()
	{
		String shareTex;
		if(meetingParameter != null)
		{
			String tmpPwd = meetingParameter.getPassword();
			if(TextUtils.isEmpty(tmpPwd))
			{
				tmpPwd = getString(R.string.str_no_pwd);
			}
			shareTex = String.format(getString(R.string.str_invite_link), VPanelLoginSession.getNickName(),
					buildInviteLink(), meetingParameter.getMeetingId() + "/" + tmpPwd);
		}
		else
		{
			shareTex = "";
		}

		return shareTex;
	}

	/**
	 * Builds the start/end label from a "yyyy-MM-dd HH:mm" start, a duration in minutes and the
	 * loop flag. If the start fails to parse, the result is an empty string.
	 */
	private String formatMeetingTime(String startTime, long duration, boolean isLoop)
	{
		StringBuilder builder = new StringBuilder();

		try
		{
			Date startDate = dateTimeFormat.parse(startTime);
			String dateTimeFormat;
			// Local template whose %1$s is the weekday and %2$s is the loop marker. The date part
			// is currentDate when it is set, otherwise the start date, while the weekday is always
			// computed from the start time's own date.
			if (TextUtils.isEmpty(currentDate))
			{
				dateTimeFormat = dateFormat.format(startDate) + " %1$s%2$s " + this.timeFormat.format(startDate);
			}
			else
			{
				dateTimeFormat = currentDate + " %1$s%2$s " + this.timeFormat.format(startDate);
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);

			// 星期
			int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week is 0 to 6. Case 0 and anything
			// unmatched keep the Sunday text set just below.
			if (week < 0)
			{
				week = 0;
			}

			String weekTime = getString(R.string.sunday);
			switch (week)
			{
				case 1:
					weekTime = getString(R.string.monday);
					break;
				case 2:
					weekTime = getString(R.string.tuesday);
					break;
				case 3:
					weekTime = getString(R.string.wednesday);
					break;
				case 4:
					weekTime = getString(R.string.thursday);
					break;
				case 5:
					weekTime = getString(R.string.friday);
					break;
				case 6:
					weekTime = getString(R.string.saturday);
					break;
				default:
			}

			// Advances the calendar to the end time; the int cast limits duration to the int range
			// of minutes.
			calendar.add(Calendar.MINUTE, (int) duration);

			// 结束时间
			String endTime;
			if (duration == 0)
			{
				if (this.timeFormat.format(startDate).equals(this.timeFormat.format(calendar.getTime())))
				{
					endTime = this.timeFormat.format(calendar.getTime());
				}
				else
				{
					endTime = this.timeFormat.format(calendar.getTime());
				}
			}
			else
			{
				endTime = this.timeFormat.format(calendar.getTime());
			}

			// 会议周期
			if (isLoop)
			{
				// Loop meetings read, for example, "<date> <weekday>(<per-week text>)  09:00",
				// then "-09:45" for a 45-minute meeting; non-loop meetings replace the marker with
				// a single space.
				builder.append(String.format(dateTimeFormat, weekTime, String.format("(%1$s) ", getString(R.string.meeting_peer_week))));
			}
			else
			{
				builder.append(String.format(dateTimeFormat, weekTime, " "));
			}

			// 结束时间（跨天）
			builder.append("-");
			builder.append(endTime);
			// Only a positive difference in calendar days is appended. The 23:30 + 90 min case prints
			// "-01:00 +1".
			int dateDiff = (int) Math.round((dateFormat.parse(dateFormat.format(calendar.getTime())).getTime()
					- dateFormat.parse(dateFormat.format(startDate)).getTime()) / 86400000.0);
			if (dateDiff > 0)
			{
				builder.append(" +");
				builder.append(dateDiff);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return builder.toString();
	}

	/**
	 * Inflates the full-screen "more" menu and wires its four clickable views; onCreate must call
	 * it before showMorePopup can be used, since morePopupWindow is only created here.
	 */
	private void initMorePopup()
	{
		@SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.attend_meeting_more_popup_window, null, false);
		morePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set together with setOutsideTouchable, which PopupWindow needs
		// on older Android versions before an outside touch dismisses it.
		morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupWindow.setOutsideTouchable(true);
		morePopupWindow.setTouchable(true);
		// Because the window is MATCH_PARENT, the dimmed background view inside it catches
		// "outside" taps and dismisses the menu.
		View outsideView = contentView.findViewById(R.id.view_pop_up_window_bg);
		View shareText = contentView.findViewById(R.id.tv_more_share);
		View modifyText = contentView.findViewById(R.id.tv_more_modify);
		View cancelText = contentView.findViewById(R.id.tv_more_cancel);

		//点击其他区域关闭PopupWindow
		outsideView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				morePopupWindow.dismiss();
			}
		});

		//点击分享
		shareText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sharing starts only when either attendInfoBean or meetingParameter has an invite
				// code; both branches send the same text/plain ACTION_SEND, and buildShareText
				// itself prefers attendInfoBean's code.
				if(attendInfoBean != null && !TextUtils.isEmpty(attendInfoBean.getInvitationCode()))
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
					startActivity(intent);
				}
				else if(meetingParameter != null && !TextUtils.isEmpty(meetingParameter.getInviteCode()))
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
					startActivity(intent);
				}
			}
		});

		//点击修改
		modifyText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A loop meeting asks whether to edit this occurrence (true) or the whole series
				// (false); a single meeting always passes true.
				if (meetingParameter != null && meetingParameter.isWeek())
				{
					final MeetingWeekModifyDialog dialog = new MeetingWeekModifyDialog();
					dialog.setCallback(new MeetingWeekModifyDialog.OnMeetingWeekClashClickCallback()
					{
						@Override
						public void onCancel()
						{
							dialog.dismiss();
						}

						@Override
						public void onModifyCurrent()
						{
							openModifyMeeting(true);
						}

						@Override
						public void onModifyLoop()
						{
							openModifyMeeting(false);
						}
					});
					dialog.show(getSupportFragmentManager(), "modifyMeetingDialog");
				}
				else
				{
					openModifyMeeting(true);
				}
			}
		});

		//点击取消会议
		cancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A loop meeting gets the three-choice dialog (keep, delete series, delete this
				// occurrence); a single meeting gets a simple confirmation.
				if (meetingParameter != null)
				{
					if (meetingParameter.isWeek())
					{
						showCancelWeekMeetingDialog();
					}
					else
					{
						showCancelMeetingDialog();
					}
				}
			}
		});
	}

	/**
	 * Closes by calling finish directly, without the superclass back handling.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Returns true when startTime is empty; otherwise it returns whether now is strictly before
	 * the start, with false on a parse failure.
	 */
	private boolean isStartTimeAfterNow(String startTime)
	{
		if (TextUtils.isEmpty(startTime))
		{
			return true;
		}
		boolean after = false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		//时间更改为当前日期
		if (!TextUtils.isEmpty(currentDate))
		{
			// With a display date, the date is swapped and the second space-separated token is
			// kept, so "X 14:00" with currentDate "D" becomes "D 14:00".
			String[] strings = startTime.split(" ");
			startTime = currentDate + " " + strings[1];
		}
		try
		{
			Date d2 = dateFormat.parse(startTime);
			Date d1 = new Date();
			after = d1.before(d2);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return after;
	}

	/**
	 * Decides whether "join now" is shown. A display date other than today, an empty or unparsable
	 * start, or a meeting already over gives false; otherwise joining opens 30 minutes before the
	 * start.
	 */
	private boolean canJoinNow(String startTime, long duration)
	{
		// 指定了展示日期时，只有当天可以加入
		if (!TextUtils.isEmpty(currentDate))
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String d = dateFormat.format(new Date());
			if (!TextUtils.equals(currentDate, d))
			{
				return false;
			}
		}

		if (TextUtils.isEmpty(startTime))
		{
			return false;
		}
		//时间更改为当前展示日期
		if (!TextUtils.isEmpty(currentDate))
		{
			// The date is swapped only when the start splits into exactly two tokens; otherwise
			// the original start is parsed.
			String[] strings = startTime.split(" ");
			if (strings.length == 2)
			{
				startTime = currentDate + " " + strings[1];
			}
		}
		Date startDate = this.parseDate(startTime);
		if (startDate == null)
		{
			return false;
		}
		// For start 10:00 and duration 60, it returns false after 11:00 and true from 09:30 up to
		// and including 11:00; at 09:29 the subtraction below is positive, giving false.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		//如果当前时间已过结束时间，返回false
		if ((calendar.getTime().getTime() + 1000 * 60 * duration) < System.currentTimeMillis())
		{
			return false;
		}
		// 开始前30分钟内可以加入
		calendar.add(Calendar.MINUTE, -30);
		return (calendar.getTime().getTime() - System.currentTimeMillis()) <= 0;
	}

	/**
	 * Opens ScheduleMeetingActivity in modify mode; isDeleteThis travels as
	 * MODIFY_DELETE_ONLY_THIS_TIME, true meaning this occurrence only.
	 */
	private void openModifyMeeting(boolean isDeleteThis)
	{
		if (meetingParameter != null)
		{
			Intent intent = new Intent(this, ScheduleMeetingActivity.class);
			//如果有当天的日期信息，就更新为当前展示的日期
			if (!TextUtils.isEmpty(currentDate))
			{
				// This changes meetingParameter itself, so after returning, the stored start keeps
				// the display date in place of its original date.
				String tmpStartTime = meetingParameter.getStartTime();
				String[] strings = tmpStartTime.split(" ");
				if (strings.length == 2)
				{
					strings[0] = currentDate;
					meetingParameter.setStartTime(strings[0] + " " + strings[1]);
				}
			}
			meetingParameter.setModifyMode(true);
			intent.putExtra("MODIFY_DELETE_ONLY_THIS_TIME", isDeleteThis);
			intent.putExtra("MODIFY_SCHEDULE_MEETING", meetingParameter);
			startActivity(intent);
		}
	}

	/**
	 * Joins by meeting id length: 6 characters uses the VIP join with the stored password, and 4
	 * uses the regular join with an empty password. Any other length does nothing.
	 */
	private void joinMeetingByCode(final String code, String password)
	{
		final int codeLen = code.length();
		// VIP会议
		if(codeLen == 6)
		{
			JoinVIPMeetingParameter parameter = new JoinVIPMeetingParameter();
			parameter.setMeetingId(code);
			parameter.setPassword(password);
			parameter.setAudioOn(false);
			parameter.setVideoOn(false);
			parameter.setVersion("V2");
			parameter.setDisplayName(VPanelLoginSession.getNickName());
			parameter.setName("vpanelMeeting");
			//		v2加入vip会议
			InviteMeetingUtilV3.joinVipMeeting(FragmentGlobal.context, parameter, new InviteMeetingUtilV3.OnInviteJoinMeetingCallback()
			{
				@Override
				public void onStart()
				{

				}

				@Override
				public void onSuccess()
				{
					// The board screen is started through FragmentGlobal.context instead of this
					// Activity; Android requires FLAG_ACTIVITY_NEW_TASK when that context is not
					// an Activity.
					Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FragmentGlobal.context.startActivity(intent);
					finish();
				}

				@Override
				public void onFailure(String aliasMessage)
				{
					ToastUtil.showToast(FragmentGlobal.context, aliasMessage);
				}
			});
		}
		// 普通会议
		else if(codeLen == 4)
		{
			/*
			 * 普通会议没有密码 V2加入普通会议
			 */
			JoinMeetingParameter parameter = new JoinMeetingParameter();
			parameter.setMeetingId(code);
			parameter.setVideoOn(false);
			parameter.setAudioOn(false);
			parameter.setDisplayName(VPanelLoginSession.getNickName());
			parameter.setName("V2");
			parameter.setPassword("");
			InviteMeetingUtilV3.joinMeeting(FragmentGlobal.context, parameter, new InviteMeetingUtilV3.OnInviteJoinMeetingCallback()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onSuccess()
				{
					// The regular join only finishes this screen on success and starts no other
					// activity here.
					finish();
				}

				@Override
				public void onFailure(String aliasMessage)
				{
					ToastUtil.showToast(FragmentGlobal.context, aliasMessage);
				}
			});
		}
	}

	/**
	 * Confirm-and-delete for a single meeting. It sends the sysId with false and an empty date,
	 * and on success posts only RefreshDataEvent, with no DeleteMeetingSucceedEvent.
	 */
	private void showCancelMeetingDialog()
	{
		final MeetingCancelDialog dialog = new MeetingCancelDialog();
		dialog.setCallback(new MeetingCancelDialog.OnMeetingClashClickCallback()
		{
			@Override
			public void onCancel()
			{
				//取消
				dialog.dismiss();
			}

			@SuppressLint("CheckResult")
			@Override
			public void onConfirm()
			{
				if (meetingParameter == null)
				{
					ToastUtil.showToast(AttendInfoActivity.this, getString(R.string.error_not_meeting_member));
					dialog.dismiss();
					return;
				}

					Network.getRetrofit().create(VpanelHttpApiV3.class).deleteMeeting(meetingParameter.getSysId(), false, "").subscribeOn(
							Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VPanelResponseV3>()
					{
						@Override
						public void accept(VPanelResponseV3 vPanelResponseV3) throws Exception
						{
							if (!vPanelResponseV3.isStatus())
							{
								boolean isHanle = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, vPanelResponseV3.getErrorCode(),
										vPanelResponseV3.getError());
								if (isHanle)
								{
									LoadingUtil.dismissLoading();
									finish();
									return;
								}
							}
							// Same error handling as deleteLoopMeeting: handled errors close the
							// screen, and other failures show a toast by error code while the
							// dialog stays open.
							if (vPanelResponseV3.isStatus())
							{
								EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.FragmentType.CURRENT_FRAGMENT));
								dialog.dismiss();
								finish();
							}
							else
							{
								final String errorCode = vPanelResponseV3.getErrorCode();
								if (TextUtils.isEmpty(errorCode) || !errorCode.equalsIgnoreCase("4002"))
								{
									ToastUtil.showToast(AttendInfoActivity.this, "未知错误");
								}
								else
								{
									ToastUtil.showToast(AttendInfoActivity.this, getString(R.string.string_schedule_meeting_no_exist));
								}
							}
						}
					}, new Consumer<Throwable>()
					{
						@Override
						public void accept(Throwable throwable) throws Exception
						{
							LoadingUtil.dismissLoading();
							VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
							throwable.printStackTrace();
						}
					});
			}

		});
		dialog.show(getSupportFragmentManager(), "meetingCancelDialog");
	}

	private void showMorePopup()
	{
		View root = getWindow().getDecorView();
		// Anchors the full-size popup to the decor view at the bottom; initMorePopup must have run
		// first or morePopupWindow is null.
		morePopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Three choices for a loop meeting: dismiss, delete the whole series (false, ""), or delete
	 * one occurrence on the display date (true, date).
	 */
	private void showCancelWeekMeetingDialog()
	{
		final MeetingWeekCancelDialog dialog = new MeetingWeekCancelDialog();
		dialog.setCallback(new MeetingWeekCancelDialog.OnMeetingWeekClashClickCallback()
		{
			@Override
			public void onCancel()
			{
				//取消
				dialog.dismiss();
			}

			@Override
			public void onDeleteLoop()
			{
				if (meetingParameter == null)
				{
					ToastUtil.showToast(AttendInfoActivity.this, getString(R.string.error_not_meeting_member));
					dialog.dismiss();
					return;
				}

				deleteLoopMeeting(dialog, meetingParameter.getSysId(), false, "");
			}

			@Override
			public void onDeleteCurrent()
			{
				if (meetingParameter == null)
				{
					ToastUtil.showToast(AttendInfoActivity.this, getString(R.string.error_not_meeting_member));
					dialog.dismiss();
					return;
				}

				// With no display date, the occurrence deleted is today's, and the field keeps
				// that date afterwards.
				if (TextUtils.isEmpty(currentDate))
				{
					currentDate = dateFormat.format(new Date());
				}
				String Tag2 = "onModifyThisMeeting: mCurDate -------> " + currentDate;
				deleteLoopMeeting(dialog, meetingParameter.getSysId(), true, currentDate);
			}
		});
		dialog.show(getSupportFragmentManager(), "meetingCancelDialog");
	}

	/**
	 * Reads the Intent extras, starts the optional fetch, fills the views from the passed
	 * parameter, then sets up the member list, the toggle and the popup. The adapter must exist
	 * before loadAttendInfo's result arrives.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attend_info);
		// Registers this activity with LoadingUtil; onDestroy pops it again.
		LoadingUtil.pushActivity(this);

		Intent intent = getIntent();
		meetingParameter = null;
		if (intent != null)
		{
			//获取部分信息
			Parcelable parcelableExtra = intent.getParcelableExtra("ATTEND_MEETING_INFO_KEY");
			// The instanceof check also filters out a missing extra, since null is never an
			// instance.
			if (parcelableExtra instanceof AttendMeetingParameter)
			{
				meetingParameter = (AttendMeetingParameter) parcelableExtra;
			}

			scheduleSysId = intent.getStringExtra("GET_SCHEDULE_INFO_SYSID");
			if (!TextUtils.isEmpty(scheduleSysId))
			{
				shouldFetchInfo = true;
			}

			createdBy = intent.getStringExtra("MEETING_CREATE_BY");
			currentDate = intent.getStringExtra("SCHEDULE_CUR_DATE");
		}

		if (shouldFetchInfo)
		{
			loadAttendInfo(scheduleSysId);
		}

		themeText = findViewById(R.id.tv_meeting_theme);
		startTimeItem = findViewById(R.id.aii_start_time);
		meetingIdItem = findViewById(R.id.aii_meeting_id);
		passwordItem = findViewById(R.id.aii_meeting_pwd);
		hostItem = findViewById(R.id.aii_meeting_host);

		inviteLinkText = findViewById(R.id.tv_join_meeting_invite_link);
		memberCountText = findViewById(R.id.tv_attend_member_num);

		appBar = findViewById(R.id.aia_bar);
		appBar.setMoreVisible(false);
		appBar.setOnAppBarCallback(new AttendInfoAppBar.OnAppBarCallback()
		{
			@Override
			public void onMoreClick()
			{
				showMorePopup();
			}

			@Override
			public void onConfirmClick()
			{
				if(meetingParameter != null)
				{
					//立即加入
					String meetingId = meetingParameter.getMeetingId();
					String password = meetingParameter.getPassword();
					LoadingUtil.showLoading(AttendInfoActivity.this);
					joinMeetingByCode(meetingId, password);
				}
			}

			@Override
			public void onBackClick()
			{
				finish();
			}
		});

		List<ParticipantListBean> participantList = null;
		if (meetingParameter != null)
		{
			//逐步更新信息
			themeText.setText(meetingParameter.getTheme());
			startTimeItem.setValue(formatMeetingTime(meetingParameter.getStartTime(), meetingParameter.getDuration(), meetingParameter.isWeek()));
			meetingIdItem.setValue(meetingParameter.getMeetingId());
			passwordItem.setValue(meetingParameter.getPassword());
			// Before the fetch, the host row shows the logged-in user's nickname; loadAttendInfo
			// later replaces it with the server's sponsor.
			hostItem.setValue(VPanelLoginSession.getNickName());
			if (meetingParameter.getAttendPeople() != null)
			{
				// The count is the number of comma-separated names, for example "a,b" gives 2, and
				// the same string feeds the list.
				String[] membersName = meetingParameter.getAttendPeople().split(",");
				memberCountText.setText(membersName.length + "");
				participantList = parseParticipantNames(meetingParameter.getAttendPeople());
			}

			//处理修改、取消功能
			if (!TextUtils.isEmpty(createdBy))
			{
				// The menu is shown only to the creator and only before the start;
				// setMoreVisible(false) above is the default for everyone else.
				boolean isMore = VPanelLoginSession.getUserId().equalsIgnoreCase(createdBy) && isStartTimeAfterNow(meetingParameter.getStartTime());
				appBar.setMoreVisible(isMore);
			}

			//判断是否可以立即加入
			appBar.setConfirmVisible(canJoinNow(meetingParameter.getStartTime(), meetingParameter.getDuration()));
			//设置邀请链接
			inviteLinkText.setText(buildInviteLinkFromCode(meetingParameter.getInviteCode()));

		}

		memberRecyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		memberRecyclerView.setLayoutManager(layoutManager);
		memberAdapter = new AttendMemberListAdapter();
		memberRecyclerView.setAdapter(memberAdapter);
		// participantList is null when the parameter had no attend people; a later fetch calls
		// setParticipants again.
		memberAdapter.setParticipants(participantList);
		memberCountText.setCompoundDrawablePadding(30);
		memberCountText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//改变状态
				 if (memberRecyclerView.getVisibility() == View.VISIBLE)
				{
					// INVISIBLE hides the list but keeps its layout space; the right-hand icon
					// switches with each state.
					memberRecyclerView.setVisibility(View.INVISIBLE);

					Drawable drawable = getDrawable(R.drawable.icon_zhankai);
					if (drawable != null)
					{
						// setCompoundDrawables draws a drawable only within its bounds, so the
						// bounds are set from its minimum size first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						memberCountText.setCompoundDrawables(null, null, drawable, null);
					}

				}
				 else
				{
					memberRecyclerView.setVisibility(View.VISIBLE);
					Drawable drawable = getDrawable(R.drawable.icon_shouqi);
					if (drawable != null)
					{
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						memberCountText.setCompoundDrawables(null, null, drawable, null);
					}
				}

			}
		});
		//初始化PopupWindow
		initMorePopup();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with pushActivity in onCreate. A popup still showing is dismissed so its window
		// doesn't outlive the activity.
		LoadingUtil.popActivity();
		if (morePopupWindow != null && morePopupWindow.isShowing())
		{
			morePopupWindow.dismiss();
		}
	}
}
