/*
 * Drives a drawing toolbar with pen, selection and eraser toggles, undo and redo buttons, a pen
 * color icon and a pen settings panel, and keeps them in step with the board's stroke mode through
 * EventBus. Clicks go through one shared listener that changes button states and posts
 * stroke-mode, hide-popup and clip-reload events. The fragment also subscribes to those events, so
 * its own posts come back to it and mode changes made elsewhere are mirrored on the buttons. It is
 * registered from onAttach to onDetach, and its handlers use view fields that onViewCreated binds.
 * The eraser button opens a small popup offering eraser or clear-screen, which resets itself after
 * ten seconds unless the eraser is picked.
 */
package com.drarerex.ralsalio.toolbar;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio.board.BoardView;
import com.drarerex.ralsalio.eventbus.SwitchPenEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeColorUIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeModeUIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.StrokeOperation;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.clipevent.ClipUndoRedoEvent;
import com.drarerex.ralsalio.toolbardetail.PenSettingPanel;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.ToggleImageButton;
import com.drarerex.ralsalio.view.popwindow.CommonPopupWindow;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * ToolBarV2
 */
public class ToolBarFragment extends Fragment {

    private final static long LONG_DURATION = 600;
    /**
     * Half of LONG_DURATION, so 300 ms, used as the length of the redo button's scale animations.
     */
    private long animationDuration = LONG_DURATION / 2;
    private ToggleImageButton selectButton;
    private ToggleButton drawPenButton;
    private ToggleButton eraserButton;
    private ImageView penColorImage;
    private ImageView undoButton;
    private ImageView redoButton;
    private Context context;
    private PenSettingPanel penSettingPanel;
    private View rootView;

    private AnimatorSet unusedAnimator;
    private boolean spareFlag;
    private boolean unusedFlag;
    private int penColor;

    private boolean reservedFlag;
    private AnimatorSet toolBarAnimator;
    private ScaleAnimation hideAnimation;
    private ScaleAnimation showAnimation;
    private Timer hideTimer;
    private ColorStyle colorStyle;
    private CommonPopupWindow popupWindow;
    /**
     * Posted on the eraser button with a ten second delay each time the eraser popup opens, and
     * removed again when the eraser is picked so the pending reset cannot uncheck it.
     */
    private final Runnable eraserResetTask = new Runnable() {
        @Override
        public void run() {
            resetEraserPopup();
        }
    };

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Reads the panel bound in onViewCreated, so it can only be called once the view exists.
     */
    public boolean isPenSettingVisible() {
        return penSettingPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs only from eraserResetTask, which is posted after popupWindow has been built, so the
     * popup is present here.
     */
    private void resetEraserPopup() {
        eraserButton.setChecked(false);
        popupWindow.dismiss();
    }

    /**
     * Cancels the pending reset first so the eraser stays checked, then clears the pen panel and
     * selection state. The hide-all event also reaches this fragment's own handler, and the
     * eraser-mode event comes back to onUIEventHandler, which checks the eraser and unchecks the
     * pen.
     */
    private void selectEraser(View contentView) {
        eraserButton.removeCallbacks(eraserResetTask);
        popupWindow.dismiss();
        penSettingPanel.setVisibility(View.INVISIBLE);
        penSettingPanel.setExpand(false);
        drawPenButton.setChecked(false);
        selectButton.turnOff();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Eraser));
    }

    /**
     * Empties the active clip's strokes and switches back to the pen. With no active clip the
     * buttons still change, but no strokes are cleared and no mode event is posted.
     */
    private void clearScreen(View contentView) {
        popupWindow.dismiss();
        drawPenButton.setChecked(true);
        eraserButton.setChecked(false);
        Clip currentClip = Global.getActiveClipManager().getActiveClip();
        if (currentClip != null) {
            currentClip.clearAllStoke();
            // During a meeting the active manager is cast to RemoteClipManager so the clear is
            // also sent to the other participants.
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                RemoteClipManager remoteClipManager = (RemoteClipManager) Global.getActiveClipManager();
                remoteClipManager.clearStrokes(currentClip);
            }
            // The reload event carries the clip id so listeners redraw that clip without its
            // strokes.
            ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
            clipEvent.setClipId(currentClip.getId());
            EventBus.getDefault().post(clipEvent);

            // Sent after the reload so the board leaves eraser mode; the fragment's own handler
            // also turns the selection toggle off.
            EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Pen));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showEraserSelectWindow(final boolean loopMode) {
        // Inflated without a parent; the popup's size comes from setSize below, 160 by 110 dp.
        ViewGroup contentView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_eraser_select_window, null);
        final CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(getContext());
        builder.setContentView(contentView)
                .setSize(ScreenUtil.dpToPx(getContext(), 160), ScreenUtil.dpToPx(getContext(), 110))
                .setOutsideTouchable(true)
                .setBackgroundAlpha(1.0f);
        //弹窗外是否销毁弹窗
        builder.setOutsideTouchable(true);
        //弹窗的背景是否模糊显示
        builder.setBackgroundAlpha(1.0f);
        popupWindow = builder.build();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch with negative y lies above the popup's top edge. The mode that was
                // active before the eraser was chosen is restored: loop if selection was on when
                // the popup opened, pen otherwise.
                if (event.getY() < 0) {
                    if (loopMode) {
                        EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Loop));
                    } else {
                        EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Pen));
                    }
                    // Returning false in both cases lets the popup handle the touch as usual, so
                    // an outside touch can still dismiss it.
                    return false;
                }
                return false;
            }
        });

        // Ten seconds after the popup opens, the eraser is unchecked and the popup is dismissed,
        // unless the popup is reopened or the eraser is picked first.
        eraserButton.removeCallbacks(eraserResetTask);
        eraserButton.postDelayed(eraserResetTask, 10000);

        // Shown anchored to the eraser button, shifted 55 dp left and 20 dp up.
        popupWindow.showAsDropDown(eraserButton, ScreenUtil.dpToPx(getContext(), -55), ScreenUtil.dpToPx(getContext(), -20), Gravity.TOP);

        // Listeners are attached to the inflated content, so each popup instance wires its own two
        // options.
        View eraserSelect = contentView.findViewById(R.id.ib_eraser);
        eraserSelect.setOnClickListener(v -> selectEraser(v));

        View clearScreen = contentView.findViewById(R.id.ib_clear_screen);
        clearScreen.setOnClickListener(v -> clearScreen(v));
    }

    /**
     * Unchecks the eraser only when it is active. The pen-mode event is always posted, and this
     * fragment's handler also turns the selection toggle off.
     */
    private void switchToPen() {
        if (eraserButton.isChecked()) {
            eraserButton.setChecked(false);
            drawPenButton.setChecked(true);
        }
        EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Pen));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //保存一些状态数据的字段
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Restored in onCreateView under the same key.
        bundle.putInt("PenColor", this.penColor);
    }

    private void setClickListeners() {
        // One listener serves all five buttons and dispatches on the view id.
        BtnClickListener btnClickListener = new BtnClickListener();
        undoButton.setOnClickListener(btnClickListener);
        // Undo and redo start disabled; onClipEventHandler enables them when an UNDO_REDO_STATE
        // event reports that an undo or redo is possible.
        undoButton.setEnabled(false);

        redoButton.setOnClickListener(btnClickListener);
        redoButton.setEnabled(false);

        drawPenButton.setOnClickListener(btnClickListener);
        selectButton.setOnClickListener(btnClickListener);
        eraserButton.setOnClickListener(btnClickListener);
    }

    private void updatePenColorIcon(int color) {
        // Before onCreateView has found the icon nothing happens, and penColor is not stored
        // either.
        if (penColorImage == null) {
            return;
        }
        this.penColor = color;
        // A fresh copy of the icon is loaded on each call and then tinted, so the image always
        // shows the latest color.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.pen_color, null);
        penColorImage.setImageDrawable(tintDrawable(drawable, color));
    }

    private void hideRedoButton() {
        if (hideAnimation != null) {
            redoButton.startAnimation(hideAnimation);
        }
        hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(animationDuration);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redoButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        redoButton.startAnimation(hideAnimation);
    }

    private void showRedoButton() {
        if (showAnimation != null) {
            redoButton.startAnimation(showAnimation);
        }
        showAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        showAnimation.setDuration(animationDuration);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                redoButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        redoButton.startAnimation(showAnimation);
    }

    /**
     * mutate gives the wrapped drawable its own state, so the tint does not spread to other
     * drawables loaded from the same resource.
     */
    private Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    private class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Undo asks the active clip for the reverted operation; a null result means there was
            // nothing to undo, and the click does nothing more.
            if (id == R.id.iv_undo) {
                Clip currentClip = Global.getActiveClipManager().getActiveClip();
                if (currentClip != null) {
                    StrokeOperation strokeOperation = currentClip.undo();
                    if (strokeOperation == null) {
                        return;
                    }

                    // In a meeting the strokes added and removed by the operation are forwarded so
                    // remote boards match the local one.
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        RemoteClipManager remoteClipManager = (RemoteClipManager) Global.getActiveClipManager();
                        remoteClipManager.addRemoveStrokes(currentClip, strokeOperation.getAddStrokes(), strokeOperation.getRemoveStrokes());
                    }

                    // A reload event makes the clip redraw, and every open popup or panel is then
                    // hidden.
                    ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
                    clipEvent.setClipId(currentClip.getId());
                    EventBus.getDefault().post(clipEvent);
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                }
            } else if (id == R.id.iv_redo) {
                Clip currentClip = Global.getActiveClipManager().getActiveClip();
                if (currentClip != null) {
                    // Mirrors the undo branch, with redo supplying the operation.
                    StrokeOperation strokeOperation = currentClip.redo();
                    if (strokeOperation == null) {
                        return;
                    }

                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        RemoteClipManager remoteClipManager = (RemoteClipManager) Global.getActiveClipManager();
                        remoteClipManager.addRemoveStrokes(currentClip, strokeOperation.getAddStrokes(), strokeOperation.getRemoveStrokes());
                    }

                    ClipEvent clipEvent = new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP);
                    clipEvent.setClipId(currentClip.getId());
                    EventBus.getDefault().post(clipEvent);
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                }
            } else if (id == R.id.btnDrawPen) {
                // Clicks are ignored while the pen button is shifted vertically, and in that case
                // no mode event is posted.
                if (drawPenButton.getTranslationY() != 0) {
                    return;
                }
                // Three cases: coming from the eraser switches to the pen and closes its popup;
                // coming from selection switches to the pen; a click while the pen is already
                // active toggles the settings panel.
                if (eraserButton.isChecked()) {
                    eraserButton.setChecked(false);
                    drawPenButton.setChecked(true);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } else if (selectButton.getToggleState()) {
                    selectButton.turnOff();
                    drawPenButton.setChecked(true);
                } else {
                    // ToggleButton flips its checked state before this listener runs, so setting
                    // it back to checked keeps the pen active when it was already selected.
                    drawPenButton.setChecked(true);
                    if (penSettingPanel.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_anim);
                        penSettingPanel.startAnimation(animation);
                        penSettingPanel.setVisibility(View.INVISIBLE);
                        penSettingPanel.setExpand(false);

                    } else if (penSettingPanel.getVisibility() == View.INVISIBLE) {
                        // The panel is not opened while the whole toolbar view is offset
                        // vertically; this return also skips the mode event below.
                        if (getView() != null && getView().getTranslationY() != 0) {
                            return;
                        }
                        // Other popups are closed first. This fragment's own handler sees the
                        // panel still invisible and only dismisses the eraser popup.
                        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));

                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_anim);
                        penSettingPanel.startAnimation(animation);
                        penSettingPanel.setVisibility(View.VISIBLE);

                        penSettingPanel.setExpand(false);
                    }
                }
                // Both reach this point: the selection toggle is forced off and the board is set
                // to pen mode.
                selectButton.turnOff();
                EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Pen));
            } else if (id == R.id.tib_select) {
                // Selection excludes the other tools. The eraser popup and the pen panel are
                // closed before the toggle is turned on and loop mode is posted.
                if (eraserButton.isChecked()) {
                    eraserButton.setChecked(false);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                if (drawPenButton.isChecked()) {
                    drawPenButton.setChecked(false);

                    if (penSettingPanel.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_anim);
                        penSettingPanel.startAnimation(animation);
                        penSettingPanel.setVisibility(View.INVISIBLE);
                        penSettingPanel.setExpand(false);
                    }
                }

                selectButton.turnOn();
                EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Loop));

            } else if (id == R.id.VSlideView) {
                // Read before the selection toggle is turned off below, so the popup can later
                // restore loop mode on a touch above it.
                boolean loopMode = selectButton.getToggleState();
                if (drawPenButton.isChecked()) {
                    drawPenButton.setChecked(false);
                    if (penSettingPanel.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_anim);
                        penSettingPanel.startAnimation(animation);
                        penSettingPanel.setVisibility(View.INVISIBLE);
                        penSettingPanel.setExpand(false);
                    }
                } else if (selectButton.getToggleState()) {
                    selectButton.turnOff();
                }
                // CompoundButton flips its checked state before the click listener runs, so a
                // click on the checked eraser sets it back to checked. Reopening while the popup
                // shows keeps the eraser checked and only dismisses the popup.
                eraserButton.setChecked(true);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showEraserSelectWindow(loopMode);
                }
            }
        }
    }

    /**
     * The eraser toggle is the view with id VSlideView. Listeners are attached only after every
     * button field is set, because the shared listener reads all of them.
     */
    private void bindViews(View view) {
        undoButton = view.findViewById(R.id.iv_undo);
        redoButton = view.findViewById(R.id.iv_redo);
        drawPenButton = view.findViewById(R.id.btnDrawPen);
        eraserButton = view.findViewById(R.id.VSlideView);
        selectButton = view.findViewById(R.id.tib_select);
        penSettingPanel = view.findViewById(R.id.penSetting);

        setClickListeners();
    }

    /**
     * DARK is chosen for dark board backgrounds and gives a light pen color; Light gives a dark
     * one.
     */
    enum ColorStyle {
        DARK,
        Light
    }

    /**
     * Sets penColor, retints the icon and broadcasts the new stroke color. It needs an attached
     * context to resolve the color resource.
     */
    public void setColorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle;
        if (this.colorStyle == ColorStyle.DARK) {
            this.penColor = ContextCompat.getColor(getContext(), R.color.defaultLightDrawPenColor);
            updatePenColorIcon(this.penColor);
            EventBus.getDefault().post(new ChangeStrokeColorUIEvent(this.penColor));
        } else {
            this.penColor = ContextCompat.getColor(getContext(), R.color.defaultDarkDrawPenColor);
            updatePenColorIcon(this.penColor);
            EventBus.getDefault().post(new ChangeStrokeColorUIEvent(this.penColor));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent uiEvent) {

        // Brings the toggles in line with the new mode whatever posted it. Eraser mode leaves the
        // selection toggle as it is, while pen and loop set it explicitly.
        if (uiEvent instanceof ChangeStrokeModeUIEvent) {
            BoardView.StrokeMode strokeMode = ((ChangeStrokeModeUIEvent) uiEvent).getStrokeMode();

            if (strokeMode == BoardView.StrokeMode.StrokeMode_Pen) {
                eraserButton.setChecked(false);
                drawPenButton.setChecked(true);
                selectButton.turnOff();
            } else if (strokeMode == BoardView.StrokeMode.StrokeMode_Eraser) {
                eraserButton.setChecked(true);
                drawPenButton.setChecked(false);
            } else if (strokeMode == BoardView.StrokeMode.StrokeMode_Loop) {
                eraserButton.setChecked(false);
                drawPenButton.setChecked(false);
                selectButton.turnOn();
            }
        }

        // This runs for mode events as well, so a single event can both change the toggles and
        // match a case below.
        switch (uiEvent.getType()) {
            case HIDE_ALL_POP_UP_MENU:
                if (penSettingPanel.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_anim);
                    penSettingPanel.startAnimation(animation);
                    penSettingPanel.setVisibility(View.INVISIBLE);
                    penSettingPanel.setExpand(false);
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                break;
            case CHANGE_STROKE_COLOR:
                // Only a ChangeStrokeColorUIEvent is expected to carry this type, because the cast
                // would fail for any other class.
                updatePenColorIcon(((ChangeStrokeColorUIEvent) uiEvent).getStrokeColor());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEventHandler(ClipEvent clipEvent) {
        switch (clipEvent.getMsgType()) {
            case UNDO_REDO_STATE:
                // Events of this type are cast to ClipUndoRedoEvent, which holds the two flags.
                ClipUndoRedoEvent clipUndoRedoEvent = (ClipUndoRedoEvent) clipEvent;
                undoButton.setEnabled(clipUndoRedoEvent.isCanUndo());
                redoButton.setEnabled(clipUndoRedoEvent.isCanRedo());
                break;
            case CHANGE_CLIP_BACKGROUND_TYPE:
                Clip clip = Global.getActiveClipManager().getActiveClip();
                // With no active clip the background type falls back to 0 before it is converted
                // to the enum.
                Integer backgroundType = clip != null ? clip.getBackgroundType() : 0;

                // Dark color and dark line backgrounds get the light pen color and white in the
                // panel; every other background gets the dark pen color and black.
                if (BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) == BoardBackgroundCreator.BackgroundType.DARK_COLOR
                        || BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) == BoardBackgroundCreator.BackgroundType.DARK_LINE) {
                    setColorStyle(ColorStyle.DARK);
                    penSettingPanel.selectWhiteColor();
                } else {
                    setColorStyle(ColorStyle.Light);
                    penSettingPanel.selectBlackColor();
                }
                // falls through: a background change also switches back to the pen
            case PAGE_CHANGED:
                // Reached both by page changes and by falling through from a background change, so
                // either one returns the toolbar to the pen.
                switchToPen();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePenStyleChangedEvent(SwitchPenEvent switchPenEvent) {
        if (switchPenEvent.isPenEnabled()) {
            // Only the background drawable changes; the checked state and stroke mode stay as they
            // are.
            drawPenButton.setBackgroundResource(R.drawable.mark_pen);
        } else {
            drawPenButton.setBackgroundResource(R.drawable.pen);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registered here and unregistered in onDetach, so events are delivered for the whole
        // attached lifetime. The handlers use view fields that stay null until onViewCreated binds
        // them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        this.rootView = layoutInflater.inflate(R.layout.tool_bar_fragment_v2, viewGroup, false);
        // Found here rather than in bindViews so a color restored from the saved bundle can be
        // applied right away.
        this.penColorImage = this.rootView.findViewById(R.id.penColor);
        if (bundle != null) {
            int penColor = bundle.getInt("PenColor");
            this.penColor = penColor;
            updatePenColorIcon(penColor);
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        // Picks the color style from the active clip's background, with the same dark-background
        // test as onClipEventHandler.
        Clip clip = Global.getActiveClipManager().getActiveClip();
        Integer backgroundType = clip != null ? clip.getBackgroundType() : 0;
        if (BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) == BoardBackgroundCreator.BackgroundType.DARK_COLOR
                || BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) == BoardBackgroundCreator.BackgroundType.DARK_LINE) {
            // setColorStyle runs only when the style differs, so the color is not broadcast again
            // when it already matches. colorStyle is null on a new instance, so the first pass
            // always sets it.
            if (colorStyle != ColorStyle.DARK) {
                setColorStyle(ColorStyle.DARK);
            }
        } else {
            if (colorStyle != ColorStyle.Light) {
                setColorStyle(ColorStyle.Light);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //橡皮回调
    interface EraseClickListener {

        /**
         * Single callback for when the eraser option is chosen.
         */
        void onEraseSelected();
    }

}
