/*
 * Hosts a board fragment and a video fragment in one layout, and lets a swipe with three or more
 * fingers bring the video fragment in over the board. attachActivity has to run first: it stores
 * the activity and adds both fragments with the video one hidden, and the show and hide paths use
 * that stored activity. The constructor registers this view on the default EventBus, and its
 * subscribers keep the navigation thumbnail in step with the active clip and scroll the board when
 * the thumbnail is clicked. Showing or hiding the video posts UIEvents so other screens can
 * follow, and when the video pager returns to page 0 the video fragment is hidden again.
 */
package com.drarerex.ralsalio.video.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.board.BoardFragment;
import com.drarerex.ralsalio.eventbus.NavigationClickEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.VideoFragment;
import com.drarerex.ralsalio.view.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 白板和视频
 */
public class BoardAndVideoCallCustomView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    /**
     * 导航视图
     */
    private NavigationView navigationView;

    /**
     * 白板fragment
     */
    private BoardFragment boardFragment;

    /**
     * Created once in the constructor, so it exists before attachActivity adds it to a fragment
     * manager.
     */
    private VideoFragment videoFragment;

    /**
     * Set only by the first attachActivity call with a non-null activity; switchVideoFragment and
     * setVideoVisible begin transactions on it.
     */
    private FragmentActivity activity;

    private View lockHintView;

    public BoardAndVideoCallCustomView(@NonNull Context context) {
        this(context,null);
    }

    public BoardAndVideoCallCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BoardAndVideoCallCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Tells other listeners which content is in front: SHOW_VIDEO_FRAGMENT when the video is
     * shown, RETURN_BOARD when the board is back.
     */
    private void postVideoFragmentEvent(boolean visible){
        if(visible) {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_VIDEO_FRAGMENT));
        }else{
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.RETURN_BOARD));
        }
    }

    private void initView(){
        // Registration happens here, so the three @Subscribe methods below get events from the
        // moment the view is built.
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_video_call_view, this, true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context
                .WINDOW_SERVICE);
        if(windowManager != null){
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        navigationView = findViewById(R.id.navigation_view);
        ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
        // Gives the navigation view the screen's aspect ratio: a 320 px wide view on a 1920x1080
        // display gets 320*1080/1920 = 180 px of height.
        layoutParams.height =
                (layoutParams.width * displayMetrics.heightPixels) / displayMetrics.widthPixels;
        navigationView.setLayoutParams(layoutParams);

        videoFragment = new VideoFragment();
        // The fragment reports page changes back here; onPageSelected hides the video when page 0
        // is reached.
        videoFragment.setPageChangeListener(this);
        lockHintView = view.findViewById(R.id.fl_vboard_lock_hint);
    }

    /**
     * Ends the 100 ms gesture window; both fields are nulled so the next first touch creates a
     * fresh Timer.
     */
    private void cancelTimers(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * canAttach makes attachActivity take effect once. moveDistance is the tracked finger's
     * horizontal travel, with -10000 meaning no multi-finger movement was recorded in the current
     * touch sequence.
     */
    private boolean canAttach = true;
    private float moveDistance = -10000;

    @SuppressLint("WrongConstant")
    private void switchVideoFragment(boolean isShow){
        // Showing here resets the pager to page 0 without animation, and the ongoing swipe then
        // moves it through scrollToPage; hiding only hides.
        postVideoFragmentEvent(isShow);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_OR_HIDE_VIDEO_VIEW,isShow));
        if(isShow){
            transaction.show(videoFragment);
            videoFragment.setCurrentPage(0,false);
        }else{
            transaction.hide(videoFragment);
        }
        // Commits even after the activity has saved its state, accepting that the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * gestureActive marks a 100 ms window, opened by the first event of a touch sequence, in which
     * a third finger must arrive; firstTouch is true until that window has been opened for the
     * current sequence.
     */
    private boolean gestureActive = false;
    private boolean firstTouch = true;
    private Timer timer;
    private TimerTask timerTask;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside a meeting the swipe gesture is off and touches go straight to the children.
        if(!MeetingSessionManager.getInstance().isInMeeting()){
            return super.dispatchTouchEvent(ev);
        }

        // While the video is shown, a new touch start and any event outside an open gesture window
        // pass through, so the video pages receive ordinary touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !videoFragment.isHidden()) {
            return super.dispatchTouchEvent(ev);
        }

        if (!gestureActive && !videoFragment.isHidden()) {
            return super.dispatchTouchEvent(ev);
        }

        // The first event that reaches here opens the window; the TimerTask closes it after 100 ms
        // on the Timer's own thread, so a third finger arriving later leaves the touch to the
        // children.
        if(firstTouch){
            gestureActive = true;
            firstTouch = false;
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    gestureActive = false;
                    cancelTimers();
                }
            };
            timer.schedule(timerTask, 100);
        }else if(gestureActive && ev.getPointerCount() >= 3 && ev.getAction() != MotionEvent.ACTION_UP){
            cancelTimers();
            if(videoFragment.isHidden()) {
                switchVideoFragment(true);
            }
            trackMultiTouch(ev);
            // Only leftward travel moves the pager, because trackMultiTouch gives a positive
            // distance when the finger moves left.
            if(moveDistance > 0) {
                videoFragment.scrollToPage((int) moveDistance);
            }
            return true;
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            firstTouch = true;
            pointerId = -1;
            lastPoint = null;
            if (moveDistance >= 100) {
                videoFragment.setCurrentPage(1, true);
            } else if (moveDistance != -10000) {
                switchVideoFragment(false);
            }
            moveDistance = -10000;
            gestureActive = false;
            cancelTimers();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Start X and id of the finger being tracked; both are reset on ACTION_UP.
     */
    private Point lastPoint;
    private int pointerId = -1;

    /**
     * 记录多指滑动时第一个手指的水平移动距离
     */
    private void trackMultiTouch(MotionEvent e) {
        // The first pointer listed in the first tracked event becomes the tracked one, and other
        // pointers are skipped. lastPoint is set only once, so moveDistance is total travel from
        // the start, not a per-event delta: first seen at x=500 and now at x=380 gives
        // 500-380=120.
        int count = e.getPointerCount();
        for (int i = 0; i < count; i++) {
            int id = e.getPointerId(i);
            if (pointerId < 0) {
                pointerId = id;
            } else if (id != pointerId) {
                continue;
            }
            float x = e.getX(i);
            if (lastPoint != null) {
                moveDistance = lastPoint.getX() - x;
            } else {
                lastPoint = new Point();
                lastPoint.setX(x);
                moveDistance = 0;
            }
        }

    }

    public void releaseVideo(){
        videoFragment.releaseVideo();
    }

    /**
     * Uses the activity passed in instead of the stored one, and posts none of the UIEvents that
     * setVideoVisible sends.
     */
    public void hideVideoFragment(FragmentActivity activity){
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.hide(videoFragment);
        transaction.commitAllowingStateLoss();
    }

    public void attachActivity(FragmentActivity activity){
        // Only the first non-null activity is accepted, so the fragments are added once; replace
        // puts the board and video fragments into their containers, and the video one starts
        // hidden.
        if(activity != null && canAttach) {
            this.activity = activity;
            canAttach = false;
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            boardFragment = new BoardFragment();
            transaction.replace(R.id.vboard_fragment_contain,boardFragment);
            transaction.replace(R.id.video_fragment_contain,videoFragment);
            transaction.hide(videoFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClipEvent(ClipEvent clipEvent) {
        switch (clipEvent.getMsgType()) {
            case CHANGE_ACTIVE_CLIP:
                if(navigationView != null) {
                    navigationView.showClip(Global.getActiveClipManager().getActiveClip());
                }
                break;
            case CHANGE_CLIP_BACKGROUND_TYPE:
                if(navigationView != null) {
                    navigationView.updateBackgroundOnly(Global.getActiveClipManager().getActiveClip());
                }
                break;
            case RELOAD_CLIP:
                if(navigationView != null) {
                    navigationView.showClip(Global.getActiveClipManager().getActiveClip());
                }
                break;
            case REFRESH_NAVIGATION_STROKE:
                if(navigationView != null) {
                    navigationView.refreshBoard(Global.getActiveClipManager().getActiveClip());
                }
                break;
            case REFRESH_NAVIGATION_ELEMENT:
                if(navigationView != null) {
                    navigationView.refreshElements(Global.getActiveClipManager().getActiveClip());
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNavigationClick(NavigationClickEvent e) {
        if(boardFragment != null) {
            boardFragment.scrollBoard(e.getX(), e.getY());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent eventType) {
        switch (eventType.getType()) {
            case REFRESH_NAVIGATION://导航界面刷新
                if(navigationView != null) {
                    navigationView.showOrScheduleAutoHide();
                    navigationView.showClip(Global.getActiveClipManager().getActiveClip());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates only to the fragment's stopMeetingTimer.
     */
    public void refreshVideo(){
        videoFragment.stopMeetingTimer();
    }

    public boolean isVideoHidden(){
        return videoFragment.isHidden();
    }

    /**
     * INVISIBLE rather than GONE keeps the hint's space in the layout while hidden.
     */
    public void setLockHintVisible(boolean visible){
        if(visible){
            lockHintView.setVisibility(VISIBLE);
        }else{
            lockHintView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Posts the same two events as switchVideoFragment, but also moves the pager with animation:
     * to page 1 when shown, to page 0 when hidden.
     */
    public void setVideoVisible(boolean visible){
        postVideoFragmentEvent(visible);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if(visible) {
            transaction.show(videoFragment);
        }else{
            transaction.hide(videoFragment);
        }
        transaction.commitAllowingStateLoss();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_OR_HIDE_VIDEO_VIEW,visible));
        if(visible) {
            videoFragment.setCurrentPage(1, true);
        }else{
            videoFragment.setCurrentPage(0,true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Returning to page 0 hides the video fragment and brings the board back.
        if(position == 0){
            setVideoVisible(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
