/*
 * Hosts the whiteboard screen and links its parts: onViewCreated looks up the board view, element
 * view, writing layer, selection loop and element operate layout, and gives the board view direct
 * references to the others. Bus events are received on the main thread. They arrive from EventBus,
 * registered in onAttach and unregistered in onDestroy. Each event is turned into a call on the
 * board view, covering pen, stroke, element, clip, file-open, QR-scan and sign-in events. Most
 * handlers use boardView without a null check, so they need onViewCreated to have run first. Zoom
 * changes show a percentage toast that hides itself after two seconds without a further change.
 */
package com.drarerex.ralsalio.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.drarerex.ralsalio.activity.WebViewActivity;
import com.drarerex.ralsalio.eventbus.SwitchPenEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeColorUIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeModeUIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeWidthUIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.manager.OpenFileManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.clipevent.ClipOpenLocalFileEvent;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio.view.SelectLoopView;
import com.drarerex.ralsalio_phone.base.BaseFragment;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class BoardFragment extends BaseFragment {

    /**
     * Set once in onViewCreated. The event handlers below read it directly, so they depend on the
     * view existing before their events arrive.
     */
    private BoardView boardView;
    private ElementView elementView;
    private BoardWriting boardWriting;
    private ElementOperateLayout elementOperateLayout;
    private TextView scaleToastView;
    /**
     * The show and hide animations are loaded on first use and then reused. Their listeners switch
     * the toast's visibility.
     */
    private Animation showScaleToastAnim;

    private Animation hideScaleToastAnim;
    /**
     * The pending two-second task that hides the scale toast. It is replaced on every scale change
     * and cancelled in onDestroy.
     */
    private Timer scaleToastTimer;
    private MonitorHardware monitorHardware;
    private SelectLoopView selectLoopView;

    /**
     * Loads the hide animation once and caches it. When the animation ends the toast becomes
     * INVISIBLE, which lets the next showScaleToast call start the show animation again.
     */
    private Animation getHideScaleToastAnimation() {
        if (hideScaleToastAnim != null) {
            return hideScaleToastAnim;
        }
        hideScaleToastAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_scale_toast_anim);
        hideScaleToastAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleToastView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return hideScaleToastAnim;
    }

    /**
     * Loads the show animation once and caches it. The toast is made VISIBLE when the animation
     * starts, not when it ends, so the view is visible for the whole animation.
     */
    private Animation getShowScaleToastAnimation() {
        if (showScaleToastAnim != null) {
            return showScaleToastAnim;
        }
        showScaleToastAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_scale_toast_anim);
        showScaleToastAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scaleToastView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return showScaleToastAnim;
    }
    /**
     * True only when the text contains both the authorization endpoint and the sign-in path. Any
     * other scanned result is opened directly in the web view.
     */
    private boolean isWechatSignInUrl(String url) {
        return url.contains("https://open.weixin.qq.com/connect/oauth2/authorize")  && url.contains("webapp/ai/face/signin");

    }
    /**
     * Asks the user to confirm. On confirm, an auth request is sent with its flag set to true;
     * cancel does nothing.
     */
    private void showWechatSignInDialog(Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(context, getContext().getString(R.string.confirm_dialog_title), context.getResources().getString(R.string.need_wechat_signin));
        dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                WechatUtil.getInstance().sendAuthRequestWithFlag(getContext(), true);
            }
        });
        dialog.show();
    }
    /**
     * Restarts the auto-hide countdown on every call, so the toast stays up until two seconds pass
     * with no further scale change.
     */
    private void showScaleToast(float scaleRatio) {
        int v = scaleToastView.getVisibility();
        // Animates in only when the toast is not already visible, so repeated calls during a pinch
        // do not restart the show animation.
        if (v != View.VISIBLE) {
            scaleToastView.startAnimation(getShowScaleToastAnimation());
        }
        // The old timer is cancelled before a new one is scheduled, so only the latest hide task
        // can fire.
        if (scaleToastTimer != null) {
            scaleToastTimer.cancel();
            scaleToastTimer = null;
        }
        scaleToastTimer = new Timer();
        scaleToastTimer.schedule(new HideScaleToastTimerTask(), 2000);
        // A hide animation that is already running is cancelled, so a new zoom keeps the toast on
        // screen.
        if (hideScaleToastAnim != null) {
            hideScaleToastAnim.cancel();
        }
        String text = getContext().getString(R.string.scale2);
        // The ratio is truncated, not rounded, and then clamped to the range 30 to 300. For
        // example, 85.9 shows 85, 12.0 shows 30 and 450.0 shows 300.
        int percent = ((int) scaleRatio);
        if (percent < 30) {
            percent = 30;
        }
        if (percent > 300) {
            percent = 300;
        }
        // The number pattern is appended to the localized prefix and filled in by String.format;
        // %% produces a literal percent sign.
        text += "%d%%";
        scaleToastView.setText(String.format(text, percent));
    }

    /**
     * Runs on the Timer's background thread, so the animation work is posted to the toast view to
     * run on the UI thread.
     */
    private class HideScaleToastTimerTask extends TimerTask {

        @Override
        public void run() {
            scaleToastView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the two seconds since the task
                    // was scheduled; in that case the animation is skipped.
                    if (getContext() == null) {
                        return;
                    }
                    final Animation animation = BoardFragment.this.getHideScaleToastAnimation();
                    if (null != animation) {
                        animation.cancel();
                        scaleToastView.startAnimation(animation);
                    }
                }
            });
        }
    }

    public BoardView getBoardView() {
        return boardView;
    }

    /**
     * 滑动白板
     *
     * @param x 水平滑动的距离
     * @param y 垂直滑动的距离
     */
    public void scrollBoard(float x, float y) {
        // Scrolling is ignored before the view exists and while it is hidden. Otherwise the
        // offsets are passed unchanged to translateClip.
        if (boardView != null && boardView.getVisibility() == View.VISIBLE) {
            boardView.translateClip(x, y);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePenStyleChangedEvent(SwitchPenEvent event) {
        boardView.setIsMarkPen(event.isPenEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWechatUiEvent(WechatUiEvent event) {
        // Only events of type 7 are handled. The loading indicator is dismissed whatever the
        // outcome, and the event data is read as a code string.
        if (event.getType() == 7) {
            LoadingUtil.dismissLoading();

            String code = (String) event.getData();
            // An empty or null code shows the not-a-meeting-member error instead of opening the
            // page.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(getContext(), getString(R.string.error_not_meeting_member));
            } else {
                // The page address is built from the code, the current meeting id and the app id,
                // then opened in WebViewActivity through the web_url extra.
                String url = String.format("https://meeting.example/webapp/ai/face/signin?code=%1$s&meetingSysId=%2$s&appId=%3$s",
                        code, MeetingSessionManager.getInstance().getMeetingSysId(),
                        "YOUR_WECHAT_APP_ID");
                WechatUtil.getInstance().setPendingAuth(false);
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The fragment stays subscribed from attach until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onAttach(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEventHandler(ClipEvent event) {
        switch (event.getMsgType()) {
            case CHANGE_ACTIVE_CLIP:
                if (boardView != null) {
                    //切换到指定id，就应该将模式改为笔模式
                    ChangeStrokeModeUIEvent changeStrokeModeUIEvent = new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Pen);
                    EventBus.getDefault().post(changeStrokeModeUIEvent);

                    // The clip to show comes from the global active-clip manager, not from the
                    // event. A null clip leaves the current one displayed.
                    Clip clip = Global.getActiveClipManager().getActiveClip();
                    if (clip != null) {
                        boardView.setClip(clip);
                    }
                }
                // Any selection is cancelled on every active-clip change, even when boardView has
                // not been created yet.
                if (selectLoopView != null) {
                    selectLoopView.cancelSelection();
                }
                break;

            case RELOAD_CLIP:
                // The reload, download-completed and stroke add/remove events all just queue a
                // redraw of the board.
                boardView.postRedrawMessage();
                break;

            case OPEN_LOCAL_FILE: {
                // The file type chooses the handler: 1 adds the file as an image element, 2 opens
                // it through openVpdFile with its flag set to false, and 3 uploads it for
                // conversion. Any other type, or an event of another class, is ignored.
                if (event instanceof ClipOpenLocalFileEvent) {
                    ClipOpenLocalFileEvent openEvent = (ClipOpenLocalFileEvent) event;
                    File file = new File(openEvent.getFilePath());
                    switch (openEvent.getFileType()) {
                        case 1:
                            OpenFileManager.getInstance().addImageElement(getContext(), file);
                            break;
                        case 2:
                            OpenFileManager.getInstance().openVpdFile(getContext(), file, false);
                            break;
                        case 3:
                            OpenFileManager.getInstance().uploadConvertFile(getContext(), file);
                            break;
                    }
                }
            }


            break;

            case CLEAR_CLIP_GROUP:
                // Pending file work in OpenFileManager is cancelled before the board starts a new
                // clip.
                OpenFileManager.getInstance().cancel();
                boardView.createNewClip();

                break;

            case CONVERT_FILE_DOWNLOAD_COMPLETED:
                boardView.postRedrawMessage();
                break;

            case ADD_REMOVE_STROKE:
                boardView.postRedrawMessage();
                break;

            case CLIP_DATA_CHANGE:


                selectLoopView.cancelSelection();


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.board_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped so that no hide task runs after the fragment is gone. Painting is
        // turned back on here, after onViewCreated turned it off.
        if (scaleToastTimer != null) {
            scaleToastTimer.cancel();
            scaleToastTimer = null;
        }
        if (boardView != null) {
            boardView.setPaintEnabled(true);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent uiEvent) {
        // Routes toolbar and element commands to boardView. Each typed branch casts the event to
        // the subclass that matches its type.
        switch (uiEvent.getType()) {
            case CHANGE_STROKE_WIDTH:
                ChangeStrokeWidthUIEvent strokeWidthUIEvent = (ChangeStrokeWidthUIEvent) uiEvent;
                boardView.setPenWidth(strokeWidthUIEvent.getStrokeWidth());
                break;

            case CHANGE_STROKE_COLOR:
                ChangeStrokeColorUIEvent strokeColorUIEvent = (ChangeStrokeColorUIEvent) uiEvent;
                boardView.setPenColor(strokeColorUIEvent.getStrokeColor());
                break;

            case CHANGE_STROKE_MODE:
                ChangeStrokeModeUIEvent changeStrokeModeUIEvent = (ChangeStrokeModeUIEvent) uiEvent;
                BoardView.StrokeMode strokeMode = changeStrokeModeUIEvent.getStrokeMode();
                boardView.setStrokeMode(strokeMode);
                break;

            case DELETE_ELEMENT:
                boardView.deleteSelectedElement();
                break;


            // Left rotation passes +90 degrees to rotateSelectedElement and right rotation passes
            // -90.
            case ROTATE_ELEMENT_LEFT:
                boardView.rotateSelectedElement(90.0F);
                break;

            case ROTATE_ELEMENT_RIGHT:
                boardView.rotateSelectedElement(-90.0F);
                break;

            case ROTATE_ELEMENT_SELECTED:
                // The event data is cast to the Element that should become selected.
                Element element0 = (Element) uiEvent.getData();
                boardView.selectElement(element0);
                break;

            case ADD_ELEMENT:
                boardView.refresh();
                break;

            case COPY_ELEMENT:
                boardView.duplicateSelectedElement();
                break;

            case UPDATE_TABLE_ELEMENT_ROW_COL: {
                Object object = uiEvent.getData();
                // The data must be an int array with at least two values; its first two values are
                // passed to replaceTableCell. Any other data is ignored.
                if (object instanceof int[]) {
                    int[] data = (int[]) object;
                    if (data.length >= 2) {
                        boardView.replaceTableCell(data[0], data[1]);
                    }
                }
                break;
            }

            case HIDE_ALL_POP_UP_MENU:
                Object isDismiss = uiEvent.getData();
                // Integer data of -1 keeps the current selection. Any other data, or no data,
                // cancels it.
                if (isDismiss != null && isDismiss instanceof Integer && (Integer) isDismiss == -1) {
                    return;
                }
                selectLoopView.cancelSelection();
                break;
            case SCAN_QR:
                // The scanned text is read from boardView; an empty result does nothing.
                final String qrResult = boardView.getQrResult();
                if (!TextUtils.isEmpty(qrResult)) {
                    LogUtil.error("dev--二维码（投票，抽奖，签到）路径：qrResult=" + qrResult);
                    // Sign-in results show the confirm dialog first. Every other result opens
                    // directly in WebViewActivity through the web_url extra.
                    if (isWechatSignInUrl(qrResult)) {
                        showWechatSignInDialog(getContext());
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("web_url", qrResult);
                        getContext().startActivity(intent);
                    }
                }
                break;
            case PERMISSION_CHANGE:
                Boolean edit = Global.boardPermission.isPermissionOpen();
                // When board editing is not permitted, the stroke mode is forced back to pen.
                if (!edit) {
                    boardView.setStrokeMode(BoardView.StrokeMode.StrokeMode_Pen);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are looked up and linked here, so the event handlers that use boardView depend
        // on this method having run.
        boardView = view.findViewById(R.id.board_view);

        if (boardView != null) {
            boardView.setPaintEnabled(false);
        }
        elementView = view.findViewById(R.id.element_view);
        boardWriting = view.findViewById(R.id.writing_view);
        scaleToastView = view.findViewById(R.id.tv_scale_toast);
        selectLoopView = view.findViewById(R.id.selectLoopView);
        // boardView draws and acts through these sibling views, so it is given direct references
        // to the element view, writing layer, selection loop and operate layout.
        boardView.elementView = elementView;
        boardView.boardWriting = boardWriting;
        boardView.setSelectLoopView(selectLoopView);
        elementOperateLayout = view.findViewById(R.id.board_element_operate);
        boardView.elementOperateLayout = elementOperateLayout;
        // The operate layout starts INVISIBLE, which hides it but keeps its space in the layout.
        elementOperateLayout.setVisibility(View.INVISIBLE);
        // Every scale change reported by the board updates the zoom toast.
        boardView.setOnScaleRatioChangedListener(new BoardView.OnScaleRatioChangedListener() {
            @Override
            public void scaleRatioChanged(float scaleRatio) {
                showScaleToast(scaleRatio);
            }
        });
    }
}
