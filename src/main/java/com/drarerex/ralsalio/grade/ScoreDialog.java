/*
 * Shows a fixed-size dialog where the user rates the current meeting on four star bars (audio,
 * video, write, collaborative) and can add a text comment, then sends them all in one request
 * through GetMeetingScoreInteractorImpl. onViewCreated looks up the views before it binds the
 * listeners. The confirm button runs submitScore and the close view dismisses the dialog. After a
 * successful submit the dialog shows a toast and closes one second later. After a failed submit it
 * stays open with an error toast.
 */
package com.drarerex.ralsalio.grade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.base.AbstractInteractorV3;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetMeetingScoreInteractorImpl;
import com.drarerex.ralsalio.network.parameters.GetMeetingScoreParameter;
import com.drarerex.ralsalio.network.repository.GetMeetingScoreRepositoryImpl;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.ScoreStarBar;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class ScoreDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These view fields stay null until initViews runs from onViewCreated, so the listeners and
     * submitScore depend on that lifecycle order.
     */
    private ScoreStarBar videoBar;
    private ScoreStarBar audioBar;
    private ScoreStarBar writeBar;
    private ScoreStarBar collaborativeBar;
    private EditText commentEdit;
    private View closeView;
    private View confirmButton;

    /**
     * Reads the comment and the four bar scores, then either closes the dialog at once or sends
     * them for the meeting held in MeetingSessionManager.
     */
    private void submitScore() {
        String comment = commentEdit.getText().toString();
        int audioScore = audioBar.getScore();
        int videoScore = videoBar.getScore();
        int writeScore = writeBar.getScore();
        int collaborativeScore = collaborativeBar.getScore();
        // An empty comment with all four scores at zero means nothing was entered, so no request
        // is made; a single nonzero score or any text is enough to submit.
        if (TextUtils.isEmpty(comment)
                && audioScore == 0
                && videoScore == 0
                && writeScore == 0
                && collaborativeScore == 0) {
            dismiss();
            return;
        }
        // Every reply path below ends this loading indicator: onError at once, a detached fragment
        // at once, success after the timer.
        LoadingUtil.showLoading(getContext());
        AbstractInteractorV3<String, Boolean, GetMeetingScoreParameter> meetingScoreInteractorImpl = new GetMeetingScoreInteractorImpl(new IOExecutor(), new UIExecutor(), new GetMeetingScoreRepositoryImpl());
        GetMeetingScoreParameter parameter = new GetMeetingScoreParameter();
        // The meeting id is read from the session singleton at submit time, not when the dialog
        // was created.
        parameter.setMeetingSysId(MeetingSessionManager.getInstance().meetingSysId);
        parameter.setFeedback(comment);
        parameter.setAudioScore(audioScore);
        parameter.setVideoScore(videoScore);
        parameter.setWriteScore(writeScore);
        parameter.setCollaborativeScore(collaborativeScore);
        meetingScoreInteractorImpl.execute(parameter, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                // The dialog is not dismissed here, so the user can change the input and confirm
                // again.
                String errorMessage = e.getErrorMessage(getContext());
                ToastUtil.showToast(getContext(), errorMessage);

            }

            @Override
            public void onNext(Boolean result) {
                Context context = getContext();
                // The reply can arrive after the fragment is detached, when getContext returns
                // null; then only the loading indicator is closed.
                if (context == null) {
                    LoadingUtil.dismissLoading();
                    return;
                }
                ToastUtil.showToast(context, context.getString(R.string.score_commit_succeed));
                // The timer emits once after 1000 ms and is observed on the main thread, so
                // dismiss and dismissLoading run on the UI thread and the success toast shows for
                // a second before the dialog closes.
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                dismiss();
                                LoadingUtil.dismissLoading();
                            }
                        });

            }
        });
    }

    /**
     * The close view dismisses without sending anything, and confirm runs submitScore.
     */
    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore();
            }
        });

    }

    private void initViews(View view) {
        closeView = view.findViewById(R.id.iv_close);
        commentEdit = (EditText) view.findViewById(R.id.et_comment);
        audioBar = (ScoreStarBar) view.findViewById(R.id.ssb_audio);
        videoBar = (ScoreStarBar) view.findViewById(R.id.ssb_video);
        writeBar = (ScoreStarBar) view.findViewById(R.id.ssb_write);
        collaborativeBar = (ScoreStarBar) view.findViewById(R.id.ssb_collaborativeScore);
        confirmButton = view.findViewById(R.id.btn_confirm);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the dialog not cancelable, the back key and outside touches do nothing. Only the
        // close view, an empty submit or the success timer dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the layout draw its own background, and
            // requestFeature runs here because it must precede setting the dialog's content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            window.requestFeature(Window.FEATURE_NO_TITLE);

        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.score_dialog,container);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        if(getDialog() != null && getDialog().getWindow() != null) {
            // The size is a share of the default display. A 1920x1080 display gives a 1017x799
            // window, because 1920*0.53 and 1080*0.74 are cut to integers.
            getDialog().getWindow().setLayout((int) (displayMetrics.widthPixels * 0.53),(int) (displayMetrics.heightPixels * 0.74));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, since bindListeners attaches to the fields it fills.
        initViews(view);
        bindListeners();
    }

    /**
     * Clicks are handled by the anonymous listeners from bindListeners; this interface method has
     * an empty body.
     */
    @Override
    public void onClick(View v) {

    }
}
