/*
 * Shows a two-tab meeting member screen: a pager holds a member-list fragment and a waiting-room
 * fragment, and a tab strip above it shows titles with live counts. onCreate sets the layout,
 * registers for EventBus events and then calls bindViews, which wires the pager and tab strip
 * before it fills in counts and applies the role rules. pageTitles is shared state: both adapters
 * take their size from it, and refreshMemberCounts rewrites its two entries, so it must be filled
 * before any count refresh. Meeting events later refresh the counts, reapply the visibility rules
 * or close the screen.
 */
package com.drarerex.ralsalio.v3.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.hackware.magicindicator.MagicIndicator;
import com.hackware.magicindicator.ViewPagerHelper;
import com.hackware.magicindicator.buildins.UIUtil;
import com.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.WaitingRoomEnableEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.eventbus.WaitingRoomEvent;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.fragment.MemberFragment;
import com.drarerex.ralsalio.v3.fragment.WaitingRoomFragment;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberListActivity2  extends FragmentActivity {

    private MagicIndicator magicIndicator;
    private ViewPager2 viewPager;
    private ImageButton settingButton;
    private TextView memberListTitle;
    private View backButton;
    private CommonNavigator commonNavigator;
    /**
     * Index 0 is the meeting tab title and index 1 the waiting-room tab title, and both adapters
     * use this list's size as their page count.
     */
    private List<String> pageTitles = new ArrayList<>();

    /**
     * The touch listener returns true for every event, so the title view consumes all touches
     * itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void disableTitleTouch() {
        memberListTitle.setOnTouchListener((v, event) -> true);
    }

    @SuppressLint("CheckResult")
    private void bindViews() {
        // 绑定所有的view
        magicIndicator =  findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.vp_container);
        settingButton = findViewById(R.id.ib_member_setting);
        memberListTitle = findViewById(R.id.tv_member_list_title);
        backButton = findViewById(R.id.iv_back);

        // 添加点击事件
        backButton.setOnClickListener(this::onBackClick);
        settingButton.setOnClickListener(this::onSettingClick);

        // Order matters here: setupViewPagerAndNavigator adds the two titles and creates
        // commonNavigator, and refreshMemberCounts then calls set(0) and set(1) on that list and
        // notifies the navigator, which would fail on an empty list or a null navigator.
        // updateViewsForRole runs last because it may move the pager to page 0, which needs the
        // adapter already set.
        setupViewPagerAndNavigator();
        refreshMemberCounts();
        // 初始化视图内容
        updateViewsForRole();
    }

    private void setupViewPagerAndNavigator() {
        // List of page titles
        pageTitles.add(getString(R.string.page_title_meeting) + "0)");
        pageTitles.add(getString(R.string.page_title_waiting) + "0)");
        // List of fragments
        List<Fragment> fragments = new ArrayList<>();
        // Each fragment is created once here and createFragment returns the same instance for its
        // position, so this list and pageTitles must stay the same length, since getItemCount uses
        // the titles' size.
        fragments.add(MemberFragment.newInstance());
        fragments.add(WaitingRoomFragment.newInstance());

        // Adapter for ViewPager2
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
            @Override
            public int getItemCount() {
                return pageTitles.size();
            }
        });

        // Setting up CommonNavigator
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setFollowTouch(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pageTitles.size();
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Both branches draw the indicator as a filled block. On a large screen the height
                // is 50dp minus two 1dp lines, giving 48dp, with a 1dp Y offset and 5dp corners.
                // Otherwise the height is 34dp minus 2dp, giving 32dp, with 3dp corners.
                if(isLargeScreen(MemberListActivity2.this)){
                    float lineHeight = UIUtil.dip2px(context, 50);
                    float lineWidth = UIUtil.dip2px(context, 1);
                    float roundRadius = UIUtil.dip2px(context, 5);
                    indicator.setLineHeight(lineHeight - lineWidth * 2);
                    indicator.setRoundRadius(roundRadius);
                    indicator.setYOffset(lineWidth);
                }else{
                    float lineHeight = UIUtil.dip2px(context, 34);
                    float lineWidth = UIUtil.dip2px(context, 1);
                    float roundRadius = UIUtil.dip2px(context, 3);
                    indicator.setLineHeight(lineHeight - lineWidth * 2);
                    indicator.setRoundRadius(roundRadius);
                    indicator.setYOffset(lineWidth);
                }
                indicator.setColors(Color.parseColor("#FF8C00"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                titleView.setText(pageTitles.get(index));
                titleView.setTextColor(Color.BLACK);
                titleView.setClipColor(Color.WHITE);
                // Tapping a title moves the pager to that tab and redraws the tab strip.
                titleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                    commonNavigator.notifyDataSetChanged();

                });
                return titleView;
            }
        });
        // Connect the navigator with ViewPager
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Only the size bits of screenLayout are kept, so LARGE and XLARGE count as large, while
        // SMALL, NORMAL and undefined do not.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSettingClick(View v) {
        openActivity(WaitingRoomEnableActivity.class);
    }

    private void updateViewsForRole() {
        // 更新视图以反映新的角色和候车室状态
        if (MeetingSessionManager.getInstance().getSelfSession().role == 3) {
            settingButton.setVisibility(View.VISIBLE);
            if (MeetingSessionManager.getInstance().waitingRoomEnabled) {
                magicIndicator.setVisibility(View.VISIBLE);
                viewPager.setUserInputEnabled(true);
            } else {
                viewPager.setCurrentItem(0);
                magicIndicator.setVisibility(View.GONE);
                viewPager.setUserInputEnabled(false);
            }
        } else {
            viewPager.setCurrentItem(0);
            viewPager.setUserInputEnabled(false);
            settingButton.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handWaitingRoomChange(WaitingRoomEnableEvent event) {
        // Shows the open or closed tip, then reapplies visibility so the tab strip and swiping
        // follow the new waiting-room state; member counts are not recomputed here.
        String tips = event.isEnabled() ? getString(R.string.waiting_room_tips_open) : getString(R.string.waiting_room_tips_close);
        ToastUtil.show(this,tips);
        updateViewsForRole();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // Any of the three meeting-end types closes the screen, and types not listed are ignored
        // by the default branch.
        switch (event.getType()) {
            case CLOSE_MEETING:
            case EXITED_MEETING:
            case FORCE_EXIT_MEETING:
                finish();
                break;
            case MEETING_DATA_UPDATED:
                refreshMemberCounts();
                break;
            case ROLE_CHANGED:
                updateViewsForRole();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshMemberCounts() {
        SessionData[] sessionArrays = MeetingSessionManager.getInstance().sessions;
        // A null session array counts as zero members.
        int memberCount = sessionArrays == null ? 0 : sessionArrays.length;
        // The meeting tab title is set before any waiting count is added, so it shows only
        // in-meeting sessions.
        pageTitles.set(0, getString(R.string.page_title_meeting) + memberCount + ")");
        // For a host with the waiting room enabled, the header counts both groups. With 5 sessions
        // and 2 waiting, tab 0 shows 5, the header shows 7 and tab 1 shows 2; for anyone else the
        // header shows 5.
        if (MeetingSessionManager.getInstance().isHost() && MeetingSessionManager.getInstance().waitingRoomEnabled) {
            memberCount += MeetingSessionManager.getInstance().waitingRoomSessions.length;
        }
        int waitingCount = 0;
        SessionData[] waitingSessionArrays = MeetingSessionManager.getInstance().waitingRoomSessions;
        if (waitingSessionArrays != null) {
            waitingCount = waitingSessionArrays.length;
        }
        //更新成员列表标题
        memberListTitle.setText(getString(R.string.string_member)+"("+memberCount+")");

        //更新等候室标题
        pageTitles.set(1, getString(R.string.page_title_waiting) + waitingCount + ")");
        // 刷新CommonNavigator
        commonNavigator.notifyDataSetChanged();
    }
    public void openActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@javax.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list2);
        EventBus.getDefault().register(this);
        // bindViews must follow setContentView because it looks up views in that layout.
        bindViews();
        disableTitleTouch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check means unregister is called only on an instance that is
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitingRoom(WaitingRoomEvent event) {
        // Only an event reporting waiting closes the screen; an event with isWaiting false leaves
        // it open.
        if (event.isWaiting()) {
            finish();
        }
    }
}
