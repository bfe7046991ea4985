/*
 * Drives the in-meeting menu: a foldable bar with the meeting name, member count, a host-only lock
 * toggle, a call/mic/speaker controller and a drop-down member list. Meeting state arrives as
 * EventBus events handled on the main thread; MEETING_DATA_UPDATED rebuilds the views from
 * MeetingSessionManager's sessions, while JOIN_MEETING_SUCCESS shows the fragment and starts a 15
 * second timer that forces an exit if no data follows. User actions from the controller layout,
 * member list and lock animation go to a MeetingMenuPresenter, which answers through the
 * MeetingMenuContract.View methods. Every exit path sets exitingMeeting; the controller's fold and
 * the menu's hide animation then finish leaving by hiding the fragment, resetting the session
 * manager and posting exit events. EventBus and the network receiver are registered in onCreate
 * and released in onDestroy, while the presenter and listeners are set up in onViewCreated.
 */
package com.obsavel.meetmenu.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.meetingmenu.MeetingMemberDisplay;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.event.TokenInvalidOrTimeoutEvent;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.base.BaseFragment;
import com.drarerex.ralsalio_phone.receiver.NetWorkStateReceiver;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;
import com.obsavel.meetmenu.R;
import com.obsavel.meetmenu.presentation.MeetingMenuPresenter;
import com.obsavel.meetmenu.presentation.contract.MeetingMenuContract;
import com.obsavel.meetmenu.ui.adapter.MeetingListAdapter;
import com.obsavel.meetmenu.ui.view.MeetingMemberList;
import com.obsavel.meetmenu.util.Utility;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.CloseSocketEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's contract view and as the callback target for the controller layout, the
 * member list's host controls and its host-change completion; most callbacks forward straight to
 * the presenter.
 */
public class MeetingMenuControllerFragment extends BaseFragment
        implements MeetingMenuContract.View, MeetingControllerLayout.OnMeetingControllerListener,
        MeetingListAdapter.OnMeetingHostControlClickListener,
        MeetingMemberList.OnHostChangeCompletedListener {

    public static final String TAG_MEETING_MENU = "MeetingMenuFragment";

    private MeetingMenuPresenter presenter;

    // 1秒=1000
    /**
     * 按钮点击过滤时间（防抖）
     */
    private long clickThrottleMs = 300;
    /**
     * 动画时长
     */
    private long animDurationMs = 200;
    private boolean menuShown = false; // 会议controller是否显示

    /**
     * Member-list drop-down and collapse animations, built lazily on first use and reused on every
     * later toggle.
     */
    private Animation showMemberListAnimation;
    private Animation hideMemberListAnimation;
    /**
     * Holds the three click subscriptions made in setListeners so onDestroy can dispose them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True until the first bindData after a join, so only that first bind opens the menu;
     * JOIN_MEETING_SUCCESS sets it back to true.
     */
    private boolean firstBind = true;
    /**
     * Join timeout, created on JOIN_MEETING_SUCCESS and cancelled by MEETING_DATA_UPDATED, by a
     * new join or by onDestroy.
     */
    private Timer joinTimer;
    /**
     * Session id saved by onHostAssigned and sent with role 3 once the member list reports that
     * the host change has completed.
     */
    private String currentSessionId;
    /**
     * Set by the exit dialog, socket close, forced exit and dismissDialog; onFolded and the
     * hide-menu animation end read it to finish leaving, and that animation end clears it.
     */
    private boolean exitingMeeting;
    /**
     * Connectivity receiver registered against the activity in onCreate and unregistered in
     * onDestroy.
     */
    private NetWorkStateReceiver networkReceiver;

    @BindView(R.id.tv_meeting_name)
    TextView meetingNameView;
    @BindView(R.id.tv_meeting_count)
    TextView memberCountView;
    @BindView(R.id.lav_lav_toggle_voice)
    LottieAnimationView animationView;
    @BindView(R.id.ll_toggle_members)
    LinearLayout memberToggleLayout;
    @BindView(R.id.mc_layout)
    MeetingControllerLayout controllerLayout;
    @BindView(R.id.ll_menu_layout)
    LinearLayout menuLayout;
    @BindView(R.id.iv_fold)
    ImageView foldButton;
    @BindView(R.id.ml_member_list)
    MeetingMemberList memberList;
    Unbinder unbinder;
    @BindView(R.id.ll_container)
    View containerView;

    @Override
    public void showMessage(String message) {

    }

    /**
     * Rebuilds the menu from MeetingSessionManager: sets the lock frame, sizes the bar for host or
     * member, turns the sorted sessions into member rows, syncs the current user's mic state and
     * updates name, count and list height. When sortSessions returns null (no session list, or one
     * it cannot order) nothing is changed.
     */
    private void bindData() {
        if (MeetingSessionManager.getInstance().sessions==null) {
            Logger4Board.getInstance().writeDebugLog("sessions == null");
        }
        SessionData[] datas = sortSessions(MeetingSessionManager.getInstance().sessions);
        Logger4Board.getInstance().writeDebugLog("bindData >>>>>> ");
        if (datas == null) {
            return;
        }
        Logger4Board.getInstance().writeDebugLog("bindData <<<<<< ");
        // Only the first bind after a join opens the menu; later updates leave it shown or folded
        // as the user left it.
        if (firstBind) {
            showMenu2();
        }
        firstBind = false;
        // Progress 0.5 is the locked frame and 0 the unlocked frame. revertLockToggle toggles
        // between these same two values.
        if (MeetingSessionManager.getInstance().locked) {
            animationView.setProgress(0.5f);
        } else {

            animationView.setProgress(0f);
        }
        Logger4Board.getInstance().writeDebugLog("============" + MeetingSessionManager.getInstance().getMeetingId () + "===============================");
        for (SessionData data : datas) {
        }

        //改变中心整体布局宽度
        boolean isHost = MeetingSessionManager.getInstance().getSelfSession().role == 3;
        Logger4Board.getInstance().writeDebugLog("===========================================");
        // Role 3 marks the host everywhere in this class; the host gets the lock toggle, the other
        // fold icon and a wider bar.
        controllerLayout.setIsHost(isHost);
        if (isHost) {
            foldButton.setImageResource(R.drawable.meeting_menu_newer);
            animationView.setVisibility(View.VISIBLE);
            // Bar width is the sum of its measured parts plus a half-dp gap, e.g. a 120px toggle,
            // 60px lock view and 400px controller give 580px plus the gap; non-hosts leave out the
            // lock view. Measured widths read 0 before the first layout pass, which is why
            // setListeners also sizes the container once layout has happened.
            int width = memberToggleLayout.getMeasuredWidth() + animationView.getMeasuredWidth() + controllerLayout.getLayoutWidth() + ScreenUtil.dp2px(getContext(), 0.5f);
            ViewGroup.LayoutParams par = containerView.getLayoutParams();
            par.width = width;
            containerView.setLayoutParams(par);
        } else {
            foldButton.setImageResource(R.drawable.meeting_menu_adder);
            animationView.setVisibility(View.GONE);
            int width = memberToggleLayout.getMeasuredWidth() + controllerLayout.getLayoutWidth() + ScreenUtil.dp2px(getContext(), 0.5f);
            ViewGroup.LayoutParams par = containerView.getLayoutParams();
            par.width = width;
            containerView.setLayoutParams(par);
        }
        //绑定成员列表

        List<MeetingMemberDisplay> displayList = new ArrayList<>();
        // Sessions come in host-first, current-user-second order from sortSessions, so the rows
        // keep that order.
        for (SessionData data : datas) {
            MeetingMemberDisplay memberDisplay = new MeetingMemberDisplay();
            String userId = data.sessionId;
            memberDisplay.userId = userId;
            memberDisplay.isHost = data.role == 3;
            // The current user's row is found by comparing the session id with the logged-in user
            // id, ignoring case, and gets the R.string.me suffix in its title.
            if (userId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                memberDisplay.title = data.displayName + getResources().getString(R.string.me);
            } else {
                memberDisplay.title = data.displayName;
            }
            // IsAudioOn2 and IsMuted are integer flags; any value other than 1 counts as off.
            memberDisplay.callOn = data.IsAudioOn2 == 1;
            Logger4Board.getInstance().writeDebugLog("member:" + memberDisplay.title );
            memberDisplay.muteOn = data.IsMuted == 1;
            displayList.add(memberDisplay);
            //同步麦克风、摄像头状态
            if (memberDisplay.userId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                // Only the current user's row drives the controller's mic icon and the presenter's
                // openVideo/closeVideo; this sync passes false, while the controller callbacks
                // onMicHalfway and onMicAnimationDone pass true.
                controllerLayout.setMicState(memberDisplay.muteOn);
                if (memberDisplay.muteOn) {
                    presenter.openVideo(false);
                } else {
                    presenter.closeVideo(false);
                }
            }
        }

        memberList.setMembers(displayList);
        //设置会议人数
        memberCountView.setText(displayList.size() + "");
        meetingNameView.setText(MeetingSessionManager.getInstance().getMeetingId());
        updateMemberListSize(isHost, displayList.size());
    }


    /**
     * Cancels whichever menu animation sets have been built; each stays null until its menu has
     * been shown or hidden once.
     */
    private void cancelAnimations() {
        if (showAnimationSet != null) {
            showAnimationSet.cancel();
        }
        if (hideAnimationSet != null) {
            hideAnimationSet.cancel();
        }
    }

    /**
     * Starts the show animation only while the menu is marked hidden; menuShown turns true only
     * when the animation ends, so during the 200 ms run it still reads false.
     */
    private void showMenu2() {
        if (!menuShown) {
            menuLayout.startAnimation(getShowMenuAnimation());
        }
    }

    /**
     * No menuShown guard here: the fold button checks the flag before calling, and onFolded calls
     * it only while exiting.
     */
    private void hideMenu2() {
        menuLayout.startAnimation(getHideMenuAnimation());
    }


    /**
     * Parts of the show animation, created on the first show and reused afterwards.
     */
    private ScaleAnimation scaleInAnimation;
    private AlphaAnimation alphaInAnimation;
    private AnimationSet showAnimationSet;

    /**
     * Sets the menu visible before returning, so it is visible even when the cached set is reused.
     * The set scales X from 0 to 1 with the pivot on the left edge while fading in, so the bar
     * grows out from the left; the listener on the alpha part shows the outer container at start
     * and sets menuShown at the end.
     */
    private AnimationSet getShowMenuAnimation() {
        menuLayout.setVisibility(View.VISIBLE);
        if (showAnimationSet != null) {
            return showAnimationSet;
        }
        if (alphaInAnimation == null) {
            scaleInAnimation = new ScaleAnimation(0, 1f,
                    1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        if (alphaInAnimation == null) {
            alphaInAnimation = new AlphaAnimation(0, 1f);
        }

        // AnimationSet(true) makes both parts share one interpolator, and the duration set on the
        // set applies to both parts.
        showAnimationSet = new AnimationSet(true);
        showAnimationSet.addAnimation(scaleInAnimation);
        showAnimationSet.addAnimation(alphaInAnimation);
        showAnimationSet.setDuration(animDurationMs);
        alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                containerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return showAnimationSet;
    }

    private ScaleAnimation scaleOutAnimation;
    private AlphaAnimation alphaOutAnimation;
    private AnimationSet hideAnimationSet;

    /**
     * Built once: X scales from 1 to 0 toward the left edge while fading out. At start the outer
     * container goes invisible and an open member list is hidden at once; at the end an exit is
     * completed if exitingMeeting is set, the toggle background returns to white and the menu is
     * marked hidden.
     */
    private AnimationSet getHideMenuAnimation() {
        if (hideAnimationSet != null) {
            return hideAnimationSet;
        }
        if (scaleOutAnimation == null) {
            scaleOutAnimation = new ScaleAnimation(1f, 0,
                    1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        if (alphaOutAnimation == null) {
            alphaOutAnimation = new AlphaAnimation(1f, 0);
        }
        hideAnimationSet = new AnimationSet(true);

        hideAnimationSet.addAnimation(scaleOutAnimation);
        hideAnimationSet.addAnimation(alphaOutAnimation);
        hideAnimationSet.setDuration(animDurationMs);
        menuLayout.startAnimation(hideAnimationSet);
        hideAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                containerView.setVisibility(View.INVISIBLE);
                // Both list animations are cancelled before the list is set invisible, so neither
                // is left running on a hidden list.
                if (memberList.getVisibility() == View.VISIBLE) {
                    if (getHideMemberListAnimation() != null) {
                        getHideMemberListAnimation().cancel();
                    }
                    if (getShowMemberListAnimation() != null) {
                        getShowMemberListAnimation().cancel();
                    }
                    memberList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Exit completion order: hide this fragment, clear the session manager, then post
                // EXITED_MEETING and CHANGE_ACTIVE_CLIP. Clearing the flag afterwards means a
                // later hide without an exit only folds the menu.
                if (exitingMeeting) {
                    Logger4Board.getInstance().writeDebugLog("getFoldAnimatorSet mIsExitMeeting " );
                    getFragmentManager().beginTransaction().hide(MeetingMenuControllerFragment.this).commit();
                    MeetingSessionManager.getInstance().reset();
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.EXITED_MEETING));
                    //主动退出会议成功
                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
                    exitingMeeting = false;
                }
                // White pairs with the grey #EDEDED the member toggle gets while its list is open,
                // so folding the menu also resets that highlight.
                memberToggleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                menuLayout.setVisibility(View.INVISIBLE);
                menuShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return hideAnimationSet;
    }


    /**
     * Asks for USE_SIP and RECORD_AUDIO when the view is created; RxPermissions emits one Boolean
     * that is true only when every requested permission is granted. A denial only shows a toast,
     * while an error calls hideMenu.
     */
    private void requestPermissions() {
        new RxPermissions(getActivity())
                .request(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            Toast.makeText(getContext(), "需要获得sip权限", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        hideMenu();
                    }
                });
    }

    /**
     * Wires every view listener; runs once from onViewCreated after the views are bound and the
     * presenter exists, since these callbacks call both.
     */
    private void setListeners() {
        controllerLayout.setOnMeetingControllerClickListener(this);
        memberList.setOnHostChangeCompletedListener(this);
        // Recomputes the bar width each time the controller reports a new width; a null self
        // session is treated as non-host, so the lock view's width is left out.
        controllerLayout.setOnMeetingControllerWidthChangedListener(new MeetingControllerLayout.OnMeetingControllerWidthChangedListener() {
            @Override
            public void onWidthChanged(int width) {
                SessionData sessionData = MeetingSessionManager.getInstance().getSelfSession();
                int layoutWidth = 0;
                if (sessionData != null && sessionData.role == 3) {
                    layoutWidth = memberToggleLayout.getMeasuredWidth() + animationView.getMeasuredWidth() + width
                            + ScreenUtil.dp2px(getContext(), 0.5f);
                } else {
                    layoutWidth = memberToggleLayout.getMeasuredWidth() + width
                            + ScreenUtil.dp2px(getContext(), 0.5f);
                }
                ViewGroup.LayoutParams par = containerView.getLayoutParams();
                par.width = layoutWidth;
                containerView.setLayoutParams(par);
            }
        });
        // One-shot: waits for the first layout pass in which the menu has a non-zero width, sets
        // the container width from the measured parts with a 1 dp gap, then removes itself so
        // later layouts keep the width set by bindData or the width listener.
        menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (menuLayout.getMeasuredWidth() > 0) {
                    ViewGroup.LayoutParams par = containerView.getLayoutParams();

                    SessionData sessionData = MeetingSessionManager.getInstance().getSelfSession();
                    if (sessionData != null && sessionData.role == 3) {
                        par.width = memberToggleLayout.getMeasuredWidth() + animationView.getMeasuredWidth() + controllerLayout.getLayoutWidth()
                                + ScreenUtil.dp2px(getContext(), 1f);

                    } else {
                        par.width = memberToggleLayout.getMeasuredWidth() + controllerLayout.getLayoutWidth()
                                + ScreenUtil.dp2px(getContext(), 1f);
                    }

                    containerView.setLayoutParams(par);
                    menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // throttleFirst lets the first click through and drops others for 300 ms, longer than the
        // 200 ms animation, so the next accepted click normally sees the settled menuShown value.
        Disposable foldButtonDisposable = RxView.clicks(foldButton)
                .throttleFirst(clickThrottleMs, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (menuShown) {
                            hideMenu2();
                        } else {
                            showMenu2();
                        }
                    }
                });
        Disposable memberToggleDisposable = RxView.clicks(memberToggleLayout)
                .throttleFirst(clickThrottleMs, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Visibility decides the direction: the show animation makes the list
                        // visible at its start and the hide animation makes it invisible only at
                        // its end.
                        if (memberList.getVisibility() != View.VISIBLE) {
                            memberToggleLayout.setBackgroundColor(Color.parseColor("#EDEDED"));
                            Animation animation = getShowMemberListAnimation();
                            memberList.startAnimation(animation);
                        } else {
                            memberToggleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            Animation animation = getHideMemberListAnimation();
                            memberList.startAnimation(animation);
                        }
                    }
                });
        // Clicks are dropped while the Lottie animation runs, so each lock or unlock run plays
        // through before another can start.
        Disposable animationDisposable = RxView.clicks(animationView).filter(new Predicate<Object>() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                return !animationView.isAnimating();

            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Unlocked plays up to the locked frame, locked plays on to the end.
                        if (animationView.getProgress() == 0f) {
                            animationView.setMaxProgress(0.5f);
                            animationView.playAnimation();
                        } else {
                            animationView.setMaxProgress(1f);
                            animationView.playAnimation();
                        }
                    }
                });
        memberList.setOnMeetingHostControlClickListener(this);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A run that ends at progress 1 is rewound to 0 and unlocks the meeting. Any other
                // end progress locks the meeting.
                if (animationView.getProgress() == 1f) {
                    animationView.setProgress(0f);
                    // Rewinding to 0 here means the next click takes the unlocked branch and plays
                    // up to the locked frame again.
                    presenter.lockMeeting(false);
                } else {
                    presenter.lockMeeting(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Only these three click streams are tracked; the Lottie and layout listeners are plain
        // listeners and are not disposed.
        disposables.add(foldButtonDisposable);
        disposables.add(memberToggleDisposable);
        disposables.add(animationDisposable);

    }


    /**
     * Called right after a join: the count reads 0 until bindData fills in the real members.
     */
    private void resetMeetingInfo() {
        meetingNameView.setText(MeetingSessionManager.getInstance().getMeetingId());
        memberCountView.setText(0 + "");
    }

    /**
     * Menu and member list start invisible; the menu appears on the first bind after a join, the
     * list through the member toggle.
     */
    private void initPresenterAndViews() {
        // 先隐藏该menu
        menuLayout.setVisibility(View.INVISIBLE);
        presenter = new MeetingMenuPresenter();
        presenter.attachView(this);
        memberList.setVisibility(View.INVISIBLE);
    }

    /**
     * Orders sessions host first, then the current user, keeping the rest in their original order,
     * e.g. [A, H, S, B] becomes [H, S, A, B], and [A, H, B] with H as the current user becomes [H,
     * A, B]. With several role-3 sessions the last is taken as host and the others stay in place.
     * If no session has role 3, hostSession stays null and the equals call throws; the catch logs
     * it and returns null, so bindData skips the update.
     */
    private SessionData[] sortSessions(SessionData[] sessions) {
        if (sessions == null) {
            return null;
        }
        try {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
            // removes and inserts below would throw on it.
            List<SessionData> sessionList = new ArrayList<>(Arrays.asList(sessions));
            Iterator<SessionData> iterator = sessionList.iterator();
            SessionData hostSession = null;
            SessionData selfSession = null;
            while (iterator.hasNext()) {
                SessionData sessionData = iterator.next();
                if (sessionData.role == 3) {
                    hostSession = sessionData;
                }
                if (sessionData.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    selfSession = sessionData;
                }
            }
            // Removing by equals before inserting keeps the host and self rows from appearing
            // twice.
            sessionList.remove(hostSession);
            sessionList.remove(selfSession);
            sessionList.add(0, hostSession);
            // When the host is the current user, that one session is inserted only once, at the
            // front.
            if (!hostSession.equals(selfSession)) {
                sessionList.add(1, selfSession);
            }
            SessionData[] result = new SessionData[sessionList.size()];
            sessionList.toArray(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Logger4Board.getInstance().writeDebugLog(e.getMessage());
            return null;
        }
    }

    /**
     * Height is row count times the per-row height with margin, capped at 600 dp, e.g. 5 rows of
     * 80px give 400px, while 20 rows would give 1600px and are cut to whatever 600 dp converts to
     * if that is smaller. Width matches the toggle (plus the lock view for hosts) and the
     * controller's back block.
     */
    private void updateMemberListSize(boolean isHost, int memberCount) {
        ViewGroup.LayoutParams par = memberList.getLayoutParams();
        int height = memberCount * memberList.getItemHeightWithMargin();
        par.height = height;
        if (height > Utility.dp2px(getContext(), 600)) {
            par.height = Utility.dp2px(getContext(), 600);
        }
        if (isHost) {
            par.width = memberToggleLayout.getMeasuredWidth() + animationView.getMeasuredWidth() + controllerLayout.getBackBlockWidth();
        } else {
            par.width = memberToggleLayout.getMeasuredWidth() + controllerLayout.getBackBlockWidth();
        }
        memberList.setLayoutParams(par);
    }

    /**
     * Bound view fields are null before binding and after unbinding, so the call does nothing
     * then.
     */
    @Override
    public void showMeetingId(String id) {
        if (meetingNameView != null) {
            meetingNameView.setText(id);
        }
    }


    @Override
    public void showError(VPanelThrowable exception) {
        Toast.makeText(getContext(), exception.getErrorMessage(getContext()), Toast.LENGTH_SHORT).show();
    }


    /**
     * Registers for EventBus and connectivity broadcasts before any view exists; both are released
     * in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        networkReceiver = new NetWorkStateReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meeting_menu_frag, container, false);

        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Socket close ends the meeting without the exit dialog; the protocol reason picks the toast:
     * 9 kick_out_meeting, 11 login_shift, 3 server_closing, and any other reason none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEventHandler(DataLayerEvent event) {
        switch (event.getEventType()) {
            case SOCKET_CLOSE:
                Logger4Board.getInstance().writeDebugLog("SOCKET_CLOSE >>>>>>> " );
                exitingMeeting = true;
                presenter.exitMeeting(false);
                // The cast relies on SOCKET_CLOSE events being CloseSocketEvent instances.
                if (((CloseSocketEvent) event).getProtocol().reason == 9) {
                    Toast.makeText(getContext(), com.drarerex.ralsalio.fragments.R.string.kick_out_meeting, Toast.LENGTH_SHORT).show();
                } else if (((CloseSocketEvent) event).getProtocol().reason == 11) {
                    Toast.makeText(getContext(), com.drarerex.ralsalio.fragments.R.string.login_shift, Toast.LENGTH_SHORT).show();
                } else if (((CloseSocketEvent) event).getProtocol().reason == 3){
                    Toast.makeText(getContext(), com.drarerex.ralsalio.fragments.R.string.server_closing, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sets voiceResumePending when audio was enabled and stops an active voice meeting, then tears
     * down the join timer, menu animations, click streams, view bindings, EventBus registration
     * and the network receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter.audioEnabled) {
            presenter.voiceResumePending = true;
        }
        if (presenter.voiceMeetingActive) {
            presenter.stopCloudRoom();
        }
        // a pending join timeout must not end a later meeting
        if (joinTimer != null) {
            joinTimer.cancel();
        }
        cancelAnimations();
        disposables.dispose();
        disposables.clear();
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Runs on the main thread even for events posted from the join timer's thread, because of
     * ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandler(UIEvent event) {
        // Audio service started: a non-host simulates a press on the call control, the host calls
        // the presenter's onMenuShown instead; both mark audio as on.
        if (event.getType() == UIEvent.EventBusMsgType.AUDIO_SERVICE_STARTED) {
            boolean isHost = MeetingSessionManager.getInstance().getSelfSession().role == 3;
            if (!isHost) {
                controllerLayout.performCallClick();
            } else {
                presenter.onMenuShown();
            }
            controllerLayout.setIsAudioOn(true);
        } else if (event.getType() == UIEvent.EventBusMsgType.MEETING_DATA_UPDATED) {
            // Meeting data arrived, so the join timeout is cancelled before rebinding.
            LoadingUtil.dismissLoading();
            if (joinTimer != null) {
                joinTimer.cancel();
            }
            bindData();
            Logger4Board.getInstance().writeDebugLog(VPanelLoginSession.getUserId() + " : MEETING_DATA_UPDATED" );
        } else if (event.getType() == UIEvent.EventBusMsgType.JOIN_MEETING_SUCCESS) {
            Logger4Board.getInstance().writeDebugLog(VPanelLoginSession.getUserId() + " : JOIN_MEETING_SUCCESS" );
            // Each join restarts the flow: the next bind reopens the menu, any old timer is
            // replaced, and the fragment is shown with a zero count.
            firstBind = true;
            if (joinTimer != null) {
                joinTimer.cancel();
            }
            joinTimer = new Timer();
            // 15000 ms without MEETING_DATA_UPDATED runs JoinMeetingSuccessTimerTask, which posts
            // FORCE_EXIT_MEETING back to this handler.
            joinTimer.schedule(new JoinMeetingSuccessTimerTask(), 15000);
            getFragmentManager().beginTransaction().show(this).commit();
            resetMeetingInfo();
        } else if (event.getType() == UIEvent.EventBusMsgType.FORCE_EXIT_MEETING) {
            Logger4Board.getInstance().writeDebugLog("FORCE_EXIT_MEETING 2" );
            // Same exit path as a socket close, without a toast.
            exitingMeeting = true;
            presenter.exitMeeting(false);
        }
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
     * An invalid or expired token ends the meeting through dismissDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalidOrTimeoutEvent(TokenInvalidOrTimeoutEvent event) {
        dismissDialog();
    }

    /**
     * Views are bound before initPresenterAndViews, which uses them, and the presenter is created
     * before setListeners installs callbacks that call it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        Logger4Board.getInstance().writeDebugLog("onViewCreated()");
        initPresenterAndViews();
        requestPermissions();
        setListeners();
    }

    /**
     * Expands the controller and shows its halfway call icon.
     */
    @Override
    public void showMenu() {
        controllerLayout.showHalfwayCallIcon();
        controllerLayout.expand();
    }

    @Override
    public void showMemberCount(String count) {
        if (memberCountView != null) {
            memberCountView.setText(count);
        }
    }

    @Override
    public void hideMenu() {
        controllerLayout.onCallToggle();
    }

    @Override
    public void closeMenu() {
        controllerLayout.fold();
    }

    @Override
    public void onExpanded() {
    }

    /**
     * While exiting, the controller's fold is what starts the menu hide animation; an ordinary
     * fold leaves the bar showing.
     */
    @Override
    public void onFolded() {
        if (exitingMeeting) {
            hideMenu2();
        }
    }

    /**
     * Flips the lock toggle between the unlocked (0) and locked (0.5) frames, cancelling any run
     * in progress first; any progress other than 0 is treated as locked.
     */
    @Override
    public void revertLockToggle() {
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        if (animationView.getProgress() == 0F) {
            animationView.setProgress(0.5f);
        } else {
            animationView.setProgress(0F);
        }
    }

    /**
     * Marks the exit before pressing the call control, so onFolded and the hide animation end
     * treat the fold that follows as leaving the meeting.
     */
    @Override
    public void dismissDialog() {
        exitingMeeting = true;
        controllerLayout.onCallPressed();
    }

    @Override
    public void setMicState(boolean on) {
        controllerLayout.setIsAudioOn(on);
    }


    /**
     * Checks both permissions again before creating the audio room, since they may have been
     * denied at startup or revoked since; if either is missing they are requested, and a denial or
     * error calls hideMenu instead.
     */
    @Override
    public void onCallHalfway(View v) {
        boolean needQuery = false;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_SIP) != PackageManager.PERMISSION_GRANTED) {
            needQuery = true;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            needQuery = true;
        }
        if (needQuery) {
            new RxPermissions(getActivity())
                    .request(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                presenter.createAudioRoom();
                            } else {
                                hideMenu();
                                Toast.makeText(getContext(), "需要获得sip权限", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            hideMenu();
                        }
                    });
        } else {
            presenter.createAudioRoom();
        }

    }


    /**
     * Only remembers the chosen session; the role change is sent in onHostChangeCompleted once the
     * member list reports completion.
     */
    @Override
    public void onHostAssigned(View view, String sessionId, String userName) {
        currentSessionId = sessionId;
    }


    public String getMemberCount() {
        if (meetingNameView == null) {
            return "";
        }
        return memberCountView.getText().toString().trim();
    }

    /**
     * Returns an empty string before the views are bound.
     */
    public String getMeetingName() {
        if (meetingNameView == null) {
            return "";
        }
        return meetingNameView.getText().toString().trim();
    }


    @Override
    public void onMicHalfway(View v) {
        presenter.openVideo(true);
    }

    /**
     * After the call control's animation the presenter handles the exit request.
     */
    @Override
    public void onCallAnimated(View v) {
        presenter.onExitRequested();
    }

    /**
     * Confirmation dialog; only the positive button sets exitingMeeting and calls
     * exitMeeting(true), while socket close and forced exit pass false.
     */
    @Override
    public void onExitClick(View v) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.hint)
                .setMessage(R.string.exit_meeting)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger4Board.getInstance().writeDebugLog("onExitClick 3" );
                        exitingMeeting = true;
                        presenter.exitMeeting(true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onMicAnimationDone(View v) {
        presenter.closeVideo(true);
    }

    @Override
    public void onSpeakerAnimationDone(View v) {
        presenter.unmuteSpeaker();
    }

    @Override
    public void onSpeakerAnimated(View v) {
        presenter.muteSpeaker();
    }

    /**
     * Forwards a per-member mute toggle from the list as changeVideoState with that member's id.
     */
    @Override
    public void onMuteToggled(View v, String userId, boolean isMute) {
        presenter.changeVideoState(userId, isMute);
    }

    /**
     * Scales Y from 0 to 1 with the pivot at the top, so the list drops down; the list becomes
     * visible as the animation starts.
     */
    public Animation getShowMemberListAnimation() {
        if (showMemberListAnimation != null) {
            return showMemberListAnimation;
        }
        showMemberListAnimation = new ScaleAnimation(1f, 1f,
                0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        showMemberListAnimation.setDuration(animDurationMs);
        showMemberListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                memberList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return showMemberListAnimation;
    }

    /**
     * Scales Y back to 0 toward the top and sets the list invisible only when the animation ends,
     * so it stays visible while collapsing.
     */
    public Animation getHideMemberListAnimation() {
        if (hideMemberListAnimation != null) {
            return hideMemberListAnimation;
        }
        hideMemberListAnimation = new ScaleAnimation(1f, 1f,
                1f, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        hideMemberListAnimation.setDuration(animDurationMs);
        hideMemberListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                memberList.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return hideMemberListAnimation;
    }

    /**
     * Sends role 3 for the session chosen in onHostAssigned, then posts ROLE_CHANGED for other
     * subscribers.
     */
    @Override
    public void onHostChangeCompleted() {
        presenter.changeRole(currentSessionId, 3);
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ROLE_CHANGED));
        LogUtil.printVerbose("wj", "MeetingSessionManager#handleUpdateMeetingStatus 主席-->非主席");
    }

    /**
     * A member removal from the list is forwarded as a kick by user id.
     */
    @Override
    public void onMemberRemoved(View v, String userId) {
        presenter.kickMember(userId);
    }

    /**
     * Join timeout, run on the Timer's own thread; posting FORCE_EXIT_MEETING hands the exit to
     * onEventHandler on the main thread.
     */
    private class JoinMeetingSuccessTimerTask extends TimerTask {

        @Override
        public void run() {
            Logger4Board.getInstance().writeDebugLog("加入会议后，15秒内没有收到更新会议状态的协议" );
            showToast("会议服务不可用，请重新尝试");
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
            LoadingUtil.dismissLoading();
        }
    }

}
