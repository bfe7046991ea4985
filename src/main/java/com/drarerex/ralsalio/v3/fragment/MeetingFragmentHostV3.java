package com.drarerex.ralsalio.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.activity.JoinFreeMeetingV3Activity;
import com.drarerex.ralsalio.v3.activity.JoinVipMeetingV3Activity;
import com.drarerex.ralsalio.v3.activity.ScheduleMeetingActivity;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingHostPresenter;
import com.drarerex.ralsalio.v3.widget.LoadingV3Progressbar;
import com.drarerex.ralsalio.v3.widget.MeetingListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @Description: 主页：今日会议，加入/快速/预约会议入口
 */
public class MeetingFragmentHostV3 extends BaseFragment implements MeetingHostPresenter.OnMeetingHostCallback, View.OnClickListener {
    private MeetingListView meetingListView;
    private LoadingV3Progressbar loadingProgressbar;
    private MeetingHostPresenter presenter;
    private View contentView;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MeetingHostPresenter();
        presenter.setCallback(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_meeting_host_v3, container, false);
        }
        ViewParent viewParent = contentView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgressbar = view.findViewById(R.id.loading_v3_progressbar);
        meetingListView = view.findViewById(R.id.mMeetingListView);
        view.findViewById(R.id.view_join_meeting).setOnClickListener(this);
        view.findViewById(R.id.view_quick_meeting).setOnClickListener(this);
        view.findViewById(R.id.view_schedule_meeting).setOnClickListener(this);
        loadMeetings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_join_meeting) {
            startActivity(new Intent(getContext(), JoinVipMeetingV3Activity.class));
        } else if (id == R.id.view_quick_meeting) {
            startActivity(new Intent(getContext(), JoinFreeMeetingV3Activity.class));
        } else if (id == R.id.view_schedule_meeting) {
            startActivity(new Intent(getContext(), ScheduleMeetingActivity.class));
        }
    }

    private void loadMeetings() {
        // 未登录时不请求（MainActivityV3 会转到登录页）
        if (meetingListView == null || !VPanelLoginSession.isLoggedIn()) {
            return;
        }
        meetingListView.setCurDate(dateFormat.format(new Date()));
        loadingProgressbar.setVisibility(View.VISIBLE);
        presenter.loadMeetingList();
    }

    @Override
    void refreshData(RefreshDataEvent.FragmentType fragmentType) {
        if (fragmentType == RefreshDataEvent.FragmentType.HOST) {
            loadMeetings();
        }
    }

    @Override
    public void onMeetingListLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetingList) {
        if (meetingListView == null) {
            return;
        }
        loadingProgressbar.setVisibility(View.GONE);
        if (meetingList == null) {
            meetingListView.setMeetingList(null);
            return;
        }
        // 已结束/取消的会议不显示
        List<MeetingListResult.ResultBean.MeetingListBean> curMeeting = new ArrayList<>();
        for (MeetingListResult.ResultBean.MeetingListBean bean : meetingList) {
            if (bean.getState() == 2) {
                continue;
            }
            bean.setCanJoin(meetingListView.isJoinWindowOpen(bean.getStartTime()));
            curMeeting.add(bean);
        }
        meetingListView.setMeetingList(curMeeting);
    }
}
