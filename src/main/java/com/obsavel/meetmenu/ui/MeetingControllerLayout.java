/*
 * A horizontal meeting control bar of Lottie icons for call, mic and speaker, plus an exit image,
 * inflated from a layout and wired once in the constructor. Clicks pass through throttled
 * RxBinding streams to handlers that play each icon's animation. Animation-end listeners read the
 * progress where an icon stopped and report full or halfway states to an
 * OnMeetingControllerListener. expand and fold slide the mic, exit and call container sideways
 * through lazily built, cached animator sets, reporting the bar width while the exit icon moves.
 * The expanded flag changes only when a set finishes, and release disposes the click
 * subscriptions.
 */
package com.obsavel.meetmenu.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.obsavel.meetmenu.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeetingControllerLayout extends FrameLayout {

    /**
     * Length in milliseconds of both the expand and fold animator sets, copied into animDuration.
     */
    private static final long CONTROL_ANIM_DURATION = 300;
    /**
     * 700 ms window: for each icon, throttleFirst passes the first click in a window and drops the
     * rest.
     */
    private static final long CLICK_THROTTLE = 100 * 7;
    private View rootView;

    /**
     * True only after the expand set ends and false again after the fold set ends; expand and fold
     * each return early based on it, so a slide still running does not flip it.
     */
    private boolean expanded;
    private FrameLayout meetingContainer;
    private LottieAnimationView callView;
    private LottieAnimationView callJoinView;
    private ImageView exitView;
    private LottieAnimationView speakerView;
    private LottieAnimationView micView;
    private LottieAnimationView callFlashView;

    /**
     * Scratch list shared by both animator-set builders; each clears and refills it, and
     * playTogether reads it when called, so reuse does not alter a set already built.
     */
    private List<Animator> pendingAnimators = new ArrayList<>();
    /**
     * Built on first use and then reused, so the translation targets stay fixed at the view widths
     * read during that first call.
     */
    private AnimatorSet extendAnimatorSet, foldAnimatorSet;
    private ObjectAnimator extendMicAnimator, extendExitAnimator, extendCallAnimator;
    private ObjectAnimator foldMicAnimator, foldExitAnimator, foldCallAnimator;

    /**
     * Holds the four click subscriptions so release can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private OvershootInterpolator extendInterpolator, foldInterpolator;

    private long animDuration = CONTROL_ANIM_DURATION;
    private long clickThrottleMillis = CLICK_THROTTLE;
    private OnMeetingControllerListener controllerListener;
    private OnMeetingControllerWidthChangedListener widthChangedListener;
    private View callContainer;
    private boolean audioOn;
    private boolean hostMode;

    public MeetingControllerLayout(Context context) {
        this(context, null);
    }

    /**
     * Order matters: views must be looked up before bindClicks subscribes to their clicks and
     * attaches animation listeners.
     */
    public MeetingControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.meeting_controller, this);
        findViews();
        initExtras();
        bindClicks();
    }

    private void initExtras() {

    }

    private void bindClicks() {
        // Only the call stream also filters on visibility, so while setIsAudioOn or setIsHost
        // shows the join icon instead, call clicks are dropped.
        Disposable call = RxView.clicks(callView)
                .throttleFirst(clickThrottleMillis, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return callView.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onCallClicked();
                    }
                });
        Disposable exit = RxView.clicks(exitView)
                .throttleFirst(clickThrottleMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onExitClicked();
                    }
                });
        Disposable mic = RxView.clicks(micView)
                .throttleFirst(clickThrottleMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onMicClicked();
                    }
                });
        Disposable speaker = RxView.clicks(speakerView)
                .throttleFirst(clickThrottleMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onSpeakerClicked();
                    }
                });

        // Each end listener compares progress exactly: at 1.0 the icon is rewound to 0 before the
        // callbacks run, and a separate check catches an icon stopped on its halfway frame.
        // Because the first branch sets progress to 0, one end event never runs both branches.
        callView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A full call run notifies the listener and then folds the bar if it is expanded;
                // if it is not expanded, onFolded is reported directly, so the listener gets a
                // fold notice either way.
                if (callView.getProgress() == 1.0f) {
                    callView.setProgress(0f);
                    if (controllerListener != null)
                        controllerListener.onCallAnimated(callView);
                    if (expanded)
                        fold();
                    else if (controllerListener != null)
                        controllerListener.onFolded();
                }
                // 0.6 is the frame showHalfwayCallIcon parks the call icon on; stopping there
                // restarts the flash overlay from its first frame and reports onCallHalfway.
                if (callView.getProgress() == 0.6f) {
                    callFlashView.setProgress(0f);
                    callFlashView.setVisibility(View.VISIBLE);
                    callFlashView.playAnimation();
                    if (controllerListener != null)
                        controllerListener.onCallHalfway(callView);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        micView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Mic and speaker use 0.5 as their halfway frame, the same value setMicState sets
                // for the on state.
                if (micView.getProgress() == 1.0f) {
                    micView.setProgress(0f);
                    if (controllerListener != null)
                        controllerListener.onMicAnimationDone(micView);
                }
                if (micView.getProgress() == 0.5f) {
                    if (controllerListener != null)
                        controllerListener.onMicHalfway(micView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        speakerView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Speaker reports onSpeakerAnimationDone at full progress and onSpeakerAnimated at
                // the 0.5 frame.
                if (speakerView.getProgress() == 1.0f) {
                    speakerView.setProgress(0f);
                    if (controllerListener != null)
                        controllerListener.onSpeakerAnimationDone(speakerView);
                }
                if (speakerView.getProgress() == 0.5f) {
                    if (controllerListener != null)
                        controllerListener.onSpeakerAnimated(speakerView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Collected so release can dispose them; the animator listeners attached above are not
        // held in this container.
        disposables.add(exit);
        disposables.add(mic);
        disposables.add(call);
        disposables.add(speaker);
    }

    private void findViews() {
        meetingContainer = rootView.findViewById(R.id.fl_meeting_container);
        callView = rootView.findViewById(R.id.lav_call);
        callJoinView = rootView.findViewById(R.id.lav_call_join);
        exitView = rootView.findViewById(R.id.iv_exit_meeting);
        speakerView = rootView.findViewById(R.id.lav_speaker);
        micView = rootView.findViewById(R.id.lav_mic);
        callFlashView = rootView.findViewById(R.id.lav_call_flash);
        callContainer = rootView.findViewById(R.id.fl_call_container);
    }

    /**
     * Width during the slide is the exit icon's right edge minus the mic's left edge, plus the
     * exit icon's current translation. Example: mic left 0, exit right 120 and translation 40 give
     * 160. Existing update listeners are removed first so repeated expands do not stack duplicate
     * reports.
     */
    private void registerExtendWidthUpdates() {
        if (extendExitAnimator == null)
            return;
        extendExitAnimator.removeAllUpdateListeners();
        extendExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(widthChangedListener!=null) {
                    int newWidth = exitView.getRight() - micView.getLeft() + (int) exitView.getTranslationX();
                    widthChangedListener.onWidthChanged(newWidth);
                }
            }
        });
    }

    /**
     * Same width formula as the expand side; fold always builds foldExitAnimator through
     * getFoldAnimatorSet before calling this, so it is non-null here.
     */
    private void registerFoldWidthUpdates() {
        foldExitAnimator.removeAllUpdateListeners();
        foldExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (widthChangedListener != null) {
                    int newWidth = exitView.getRight() - micView.getLeft() + (int) exitView.getTranslationX();
                    widthChangedListener.onWidthChanged(newWidth);
                }
            }
        });
    }

    @androidx.annotation.NonNull
    private AnimatorSet getExtendAnimator() {
        if (extendAnimatorSet != null)
            return extendAnimatorSet;
        // Mic moves right by the speaker width, while exit and the call container move by speaker
        // plus mic width. Example: speaker 48 px and mic 52 px give 48 for the mic and 100 for the
        // other two. Widths are read once here and cached with the animators.
        if (extendMicAnimator == null)
            extendMicAnimator = createTranslationAnimator(micView, speakerView.getWidth());
        if (extendExitAnimator == null)
            extendExitAnimator = createTranslationAnimator(exitView, speakerView.getWidth() + micView.getWidth());
        if (extendCallAnimator == null)
            extendCallAnimator = createTranslationAnimator(callContainer, speakerView.getWidth() + micView.getWidth());

        if (extendInterpolator == null) {
            extendInterpolator = new OvershootInterpolator();
        }
        extendMicAnimator.setInterpolator(extendInterpolator);
        extendExitAnimator.setInterpolator(extendInterpolator);
        extendCallAnimator.setInterpolator(extendInterpolator);
        // Listed as exit, call, mic; playTogether starts them at the same moment, so the order has
        // no timing effect.
        pendingAnimators.clear();
        pendingAnimators.add(extendExitAnimator);
        pendingAnimators.add(extendCallAnimator);
        pendingAnimators.add(extendMicAnimator);
        extendAnimatorSet = new AnimatorSet();
        extendAnimatorSet.setDuration(animDuration);
        extendAnimatorSet.playTogether(pendingAnimators);
        extendAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flash becomes clickable again only here, undoing the lock set at the start
                // of expand.
                expanded = true;
                if (controllerListener != null)
                    controllerListener.onExpanded();
                callFlashView.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return extendAnimatorSet;
    }

    @androidx.annotation.NonNull
    private AnimatorSet getFoldAnimatorSet() {
        if (foldAnimatorSet != null)
            return foldAnimatorSet;
        // A single-value ofFloat animates from the current translation to 0, returning each moved
        // view to its resting place.
        if (foldMicAnimator == null)
            foldMicAnimator = createTranslationAnimator(micView, 0f);
        if (foldExitAnimator == null)
            foldExitAnimator = createTranslationAnimator(exitView, 0f);
        if (foldCallAnimator == null)
            foldCallAnimator = createTranslationAnimator(callContainer, 0f);

        if (foldInterpolator == null) {
            foldInterpolator = new OvershootInterpolator();
        }
        foldMicAnimator.setInterpolator(foldInterpolator);
        foldExitAnimator.setInterpolator(foldInterpolator);
        foldCallAnimator.setInterpolator(foldInterpolator);

        pendingAnimators.clear();

        pendingAnimators.add(foldExitAnimator);
        pendingAnimators.add(foldCallAnimator);
        pendingAnimators.add(foldMicAnimator);
        foldAnimatorSet = new AnimatorSet();
        foldAnimatorSet.setDuration(animDuration);
        foldAnimatorSet.playTogether(pendingAnimators);
        foldAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding finishes by rewinding every icon and hiding the flash through
                // resetProgress.
                expanded = false;
                if (controllerListener != null) controllerListener.onFolded();
                resetProgress();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return foldAnimatorSet;
    }

    private float getProgressOf(LottieAnimationView lottieView) {
        return lottieView.getProgress();
    }


    /**
     * With one value, ObjectAnimator takes the view's translationX at start time as the starting
     * point.
     */
    private ObjectAnimator createTranslationAnimator(View targetView, float targetTranslation) {
        return ObjectAnimator.ofFloat(targetView, "translationX", targetTranslation);
    }

    /**
     * Both branches play the call animation; a call icon already past frame 0 also has its flash
     * overlay stopped and hidden first.
     */
    private void onCallClicked() {
        if (this.callView != null) {
            float callProgress = getProgressOf(callView);
            if (callProgress == 0f) {
                callView.playAnimation();
            } else {
                hideFlash();
                callView.playAnimation();
            }
        }
    }

    public void showHalfwayCallIcon() {
        callView.setProgress(0.6f);
    }

    public void performCallClick() {
        onCallClicked();
    }

    /**
     * Sum of the join icon and exit icon widths, taken from the current layout.
     */
    public int getBackBlockWidth() {
        return callJoinView.getWidth() + exitView.getWidth();
    }

    /**
     * Same measure as the width reports sent during expand and fold, so a caller can match them
     * outside a slide.
     */
    public int getLayoutWidth() {
        return exitView.getRight() - micView.getLeft() + (int) exitView.getTranslationX();
    }

    /**
     * Sets frames without playing, so no animation-end callback fires and the listener is not told
     * of the change.
     */
    public void setMicState(boolean micOn) {
        if (micView != null) {
            if (micOn){
                micView.setProgress(0.5f);
            } else{
                micView.setProgress(0f);
            }
        }
    }

    private void onExitClicked() {
        if (controllerListener != null) {
            controllerListener.onExitClick(exitView);
        }
    }

    private void onMicClicked() {
        if (micView != null) {
            float micProgress = getProgressOf(micView);
            if (micProgress == 0f){
                micView.playAnimation();

            }else{
                micView.playAnimation();

            }
        }
    }

    private void onSpeakerClicked() {
        if (speakerView != null) {
            float progress = getProgressOf(speakerView);
            if (progress == 0f){
                speakerView.playAnimation();
            }else{
                speakerView.playAnimation();
            }
        }
    }

    /**
     * Pauses before rewinding so a flash that is still playing does not advance past frame 0 after
     * the reset.
     */
    private void resetFlash() {
        callFlashView.pauseAnimation();
        callFlashView.setVisibility(View.INVISIBLE);
        callFlashView.setProgress(0f);
    }

    /**
     * Once disposed, the container also disposes anything added later, so this instance's click
     * streams cannot be registered into it again.
     */
    public void release() {
        disposables.dispose();
        disposables.clear();
    }

    /**
     * Rewinds all four Lottie icons and hides the flash; the fold set's end listener calls this.
     */
    public void resetProgress() {
        callView.setProgress(0f);
        callJoinView.setProgress(0f);
        callFlashView.pauseAnimation();
        callFlashView.setProgress(0f);
        micView.setProgress(0f);
        speakerView.setProgress(0f);
        callFlashView.setVisibility(View.INVISIBLE);
    }

    /**
     * At frame 0 the call icon has nothing to rewind, so the method only reports onFolded;
     * otherwise it plays the call animation, whose end is handled by the call listener, and stops
     * the flash.
     */
    public void onCallToggle() {
        if(callView.getProgress()==0f){
            if (controllerListener != null) {
                controllerListener.onFolded();
            }
        }else{
            callView.playAnimation();
            resetFlash();
        }
    }

    public void onCallPressed() {
        onCallToggle();
    }

    //region custom layout behaviours
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Places the exit icon directly right of callView with the same top and bottom, overriding
        // where super.onLayout put it. Example: call width 64 and exit width 48 give exit bounds
        // 64 to 112.
        exitView.layout(callView.getWidth(), callView.getTop(), callView.getWidth() + exitView.getWidth(), callView.getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Shifts the exit icon right by the call width from its current left; onLayout then sets
        // its fixed position.
        exitView.layout(exitView.getLeft() + callView.getWidth(), exitView.getTop(), exitView.getLeft() + callView.getWidth() + exitView.getWidth(), exitView.getBottom());
    }
    //endregion

    public void expand() {
        // While a slide is running, expanded is still false, so the isRunning check is what stops
        // a second start.
        if (expanded)
            return;
        // The flash is hidden and cannot be clicked for the length of the slide; the set's end
        // listener makes it clickable again.
        callFlashView.setClickable(false);
        resetFlash();
        AnimatorSet animatorSet = getExtendAnimator();
        if (animatorSet.isRunning())
            return;
        animatorSet.start();
        // Width updates are registered right after start, so the listener receives the frames that
        // follow.
        registerExtendWidthUpdates();
    }

    public void fold() {
        // Folding applies only after a finished expand; a fold requested during an expand is
        // ignored.
        if (!expanded)
            return;
        AnimatorSet animatorSet = getFoldAnimatorSet();
        if (animatorSet.isRunning())
            return;
        animatorSet.start();
        registerFoldWidthUpdates();
    }

    /**
     * Only swaps which of the call and join icons is visible, which also decides whether call
     * clicks pass the visibility filter in bindClicks.
     */
    public void setIsAudioOn(boolean on) {
        this.audioOn = on;
        //just show or hide
        if(on){
            callView.setVisibility(VISIBLE);
            callJoinView.setVisibility(INVISIBLE);
        }else{
            callView.setVisibility(INVISIBLE);
            callJoinView.setVisibility(VISIBLE);
        }
    }

    public void setIsHost(boolean host) {
        this.hostMode = host;
        // A non-host sees the join icon unless the shared session reports screen sharing; hosts
        // and screen sharers see the call icon.
        if(!host && !MeetingSessionManager.getInstance().screenSharing){
            callJoinView.setVisibility(View.VISIBLE);
            callView.setVisibility(View.INVISIBLE);
        }else{
            callView.setVisibility(View.VISIBLE);
            callJoinView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null listener is allowed; every callback site checks for null first.
     */
    public void setOnMeetingControllerClickListener(OnMeetingControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setOnMeetingControllerWidthChangedListener(OnMeetingControllerWidthChangedListener listener) {
        this.widthChangedListener = listener;
    }

    public void hideFlash() {
        resetFlash();
    }

    /**
     * Fired from the click and animation listeners. The halfway callbacks come at 0.6 for the call
     * icon and 0.5 for the mic, the done callbacks at full progress, and onExpanded or onFolded
     * when a slide set ends. onFolded also comes from a finished call animation while folded and
     * from onCallToggle at frame 0.
     */
    public interface OnMeetingControllerListener {
        void onCallAnimated(View v);

        void onExitClick(View v);

        void onSpeakerAnimated(View v);

        void onCallHalfway(View v);

        void onMicHalfway(View v);

        void onExpanded();

        void onFolded();

        void onSpeakerAnimationDone(View v);

        void onMicAnimationDone(View v);
    }

    /**
     * Receives the bar width on each frame of the exit icon's slide, computed as in
     * getLayoutWidth.
     */
    public interface OnMeetingControllerWidthChangedListener {
        void onWidthChanged(int newWidth);
    }
}
