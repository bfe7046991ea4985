/*
 * Sends one screen's meeting scheduling requests to the server through Retrofit and RxJava and
 * reports each outcome to a ScheduleMeetingViewV3 set by setView. A new meeting goes through
 * attendMeeting, which checks for a clash and then either calls performAttendMeeting directly or
 * leaves the view to call it. An edit goes through scheduleMeeting, which either deletes one
 * occurrence and schedules the meeting again or modifies it in place. Each request runs on the io
 * scheduler, delivers on the main thread and keeps its Disposable in a field for cancelRequests.
 * On success the passed parameter is filled with the server's ids before it reaches the view.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.MeetingClashResult;
import com.drarerex.ralsalio.network.bean.ScheduleMeetingResult;
import com.drarerex.ralsalio.network.bean.VPanelResponseV3;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;

public class ScheduleMeetingPresenter {
    /**
     * Each field holds the subscription of the most recent request of its kind and is replaced on
     * every new call; cancelRequests disposes whatever these four hold.
     */
    private Disposable attendDisposable;
    private Disposable deleteDisposable;
    private Disposable modifyDisposable;
    private Disposable clashDisposable;
    /**
     * Receives the outcomes and may be null. Success and unhandled error results are then dropped,
     * while throwables still dismiss loading and may show a toast.
     */
    private ScheduleMeetingViewV3 view;

    /**
     * Minute-precision pattern, used only by modifyScheduleMeeting to drop seconds from a start
     * time before it is sent.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Deletes the occurrence at originStartTime and, only if the server confirms the delete,
     * schedules the meeting again from parameter. flatMap chains the two calls so the second
     * starts only after the first answers. A null parameter, or one with an empty meeting id or
     * start time, stops with a toast before any request is made.
     */
    @SuppressLint("CheckResult")
    private void deleteThisTimeAndAddNewOne(String originStartTime, AttendMeetingParameter parameter) {
        if (parameter == null) {
            ToastUtil.showToast(FragmentGlobal.context, FragmentGlobal.context.getString(R.string.error_none));
            return;
        }
        if (TextUtils.isEmpty(parameter.getMeetingId()) || TextUtils.isEmpty(parameter.getStartTime())) {
            ToastUtil.showToast(FragmentGlobal.context, FragmentGlobal.context.getString(R.string.error_none));
            return;
        }
        String message = "deleteThisTimeAndAddNewOne: parameter = " + parameter.toString();
        VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
        // Delete this occurrence first, then schedule the meeting again
        deleteDisposable = vPanelApi.deleteMeeting(parameter.getSysId(), true, originStartTime)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<VPanelResponseV3, ObservableSource<ScheduleMeetingResult>>() {
                    @Override
                    public ObservableSource<ScheduleMeetingResult> apply(VPanelResponseV3 vPanelResponseV3) throws Exception {
                        Context context = FragmentGlobal.context;
                        String responseMessage = "apply: vPanelResponseV3 = " + vPanelResponseV3.toString();
                        // A failed delete never reaches attendMeeting. If the error util handles
                        // the code, the empty Observable completes without calling either
                        // consumer; otherwise a VPanelThrowable carrying the code goes to the
                        // error consumer below.
                        if (!vPanelResponseV3.isStatus()) {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(context, vPanelResponseV3.getErrorCode(), vPanelResponseV3.getError())) {
                                return Observable.empty();
                            }
                            return Observable.error(new VPanelThrowable(vPanelResponseV3.getErrorCode()));
                        }
                        // Uses the new start time from parameter, while the delete above used
                        // originStartTime, so the deleted occurrence and the new one can be at
                        // different times.
                        return Network.getRetrofit().create(VpanelHttpApiV3.class).attendMeeting(parameter.getTheme(), parameter.getStartTime(), parameter.getDuration(), parameter.getMeetingId(), parameter.getPassword(), parameter.isWeek(), parameter.getAttendPeople());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleMeetingResult>() {
                    @Override
                    public void accept(ScheduleMeetingResult scheduleMeetingResult) throws Exception {
                        Context context = FragmentGlobal.context;
                        String resultMessage = "accept: scheduleMeetingResult = " + scheduleMeetingResult.toString();
                        // A server error the util has handled ends here after loading is
                        // dismissed. An unhandled one falls through to showScheduleError.
                        if (!scheduleMeetingResult.isStatus()) {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(context, scheduleMeetingResult.getErrorCode(), scheduleMeetingResult.getError())) {
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        // On success the server's sysId (as a string) and invitation code are
                        // written into parameter, with the session user as creator. They are
                        // written only when both a view and a result body are present.
                        if (scheduleMeetingResult.isStatus()) {
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingResult.ResultBean result = scheduleMeetingResult.getResult();
                                if (result != null) {
                                    parameter.setSysId(Long.toString(result.getSysId()));
                                    parameter.setInviteCode(result.getInvitationCode());
                                    parameter.setCreateBy(VPanelLoginSession.getUserId());
                                }
                                ScheduleMeetingPresenter.this.view.showScheduleSuccess(parameter);
                            }
                        } else {
                            String error = scheduleMeetingResult.getError();
                            String errorCode = scheduleMeetingResult.getErrorCode();
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingPresenter.this.view.showScheduleError(errorCode, error);
                            }
                        }
                    }

                }, new Consumer<Throwable>() {
                    // Reached for network failures and for the VPanelThrowable raised by a failed
                    // delete. Loading is dismissed first, and the message is toasted only when the
                    // util reports it did not handle the throwable.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoadingUtil.dismissLoading();
                        boolean handled = VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                        throwable.printStackTrace();
                        if (!handled) {
                            ToastUtil.showToast(FragmentGlobal.context, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends all edited fields as one modify request for the meeting with parameter's sysId, after
     * normalizing the start time. The response is handled the same way as in performAttendMeeting.
     */
    private void modifyScheduleMeeting(AttendMeetingParameter parameter) {
        String startTime = "";
        try {
            // Reformat a start time that carries seconds to "yyyy-MM-dd HH:mm"
            if (parameter.getStartTime() != null && parameter.getStartTime().split(":").length > 2) {
                startTime = dateFormat.format(dateFormat.parse(parameter.getStartTime()));
            } else {
                startTime = parameter.getStartTime();
            }
        } catch (Exception e) {
            // A parse failure is only logged; startTime then keeps its initial empty value, and
            // that value is what the request sends.
            LogUtil.debug("pj--modifyScheduleMeeting():startTime=" + startTime);
        }
        VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
        modifyDisposable = vPanelApi.modifyMeeting(
                parameter.getSysId(),
                parameter.getTheme(),
                startTime,
                parameter.getDuration(),
                parameter.getMeetingId(),
                parameter.getPassword(),
                parameter.isWeek(),
                parameter.getAttendPeople())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleMeetingResult>() {
                    @Override
                    public void accept(ScheduleMeetingResult vPanelResponse) throws Exception {
                        Context context = FragmentGlobal.context;
                        String responseMessage = "accept: vPanelResponse = " + vPanelResponse.toString();
                        if (!vPanelResponse.isStatus()) {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(context, vPanelResponse.getErrorCode(), vPanelResponse.getError())) {
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        // On success the sysId and invitation code that the server returns for the
                        // modified meeting overwrite parameter's, with the session user as
                        // creator; scheduleMeeting has already set modify mode on parameter.
                        if (vPanelResponse.isStatus()) {
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingResult.ResultBean result = vPanelResponse.getResult();
                                if (result != null) {
                                    parameter.setSysId(Long.toString(result.getSysId()));
                                    parameter.setInviteCode(result.getInvitationCode());
                                    parameter.setCreateBy(VPanelLoginSession.getUserId());
                                }
                                ScheduleMeetingPresenter.this.view.showScheduleSuccess(parameter);
                            }
                        } else {
                            String errorCode = vPanelResponse.getErrorCode();
                            String error = vPanelResponse.getError();
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingPresenter.this.view.showScheduleError(errorCode, error);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every throwable dismisses loading; the localized message is toasted only
                        // if handleHttpError returns false.
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        if (VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context)) {
                            return;
                        }
                        ToastUtil.showToast(FragmentGlobal.context, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Checks the new time against the user's other meetings first. A clash goes to the view, whose
     * confirm calls performAttendMeeting; otherwise the meeting is scheduled at once. parameter
     * must not be null.
     */
    public void attendMeeting(AttendMeetingParameter parameter) {
        String message = "performAttendMeeting: parameter = " + parameter.toString();
        clashDisposable = Network.getRetrofit().create(VpanelHttpApiV3.class)
                .checkMeetingClash(parameter.getStartTime(), parameter.getDuration())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingClashResult>() {
                    @Override
                    public void accept(MeetingClashResult clashResult) throws Exception {
                        // The util sees the error only when the check failed, and if it handles
                        // it, scheduling stops here. An unhandled failure falls through: its
                        // result is read as if the check had succeeded, and unless that result
                        // reports a clash the meeting is scheduled directly.
                        if (!clashResult.isStatus()
                                && VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, clashResult.getErrorCode(), clashResult.getError())) {
                            LoadingUtil.dismissLoading();
                            return;
                        }
                        MeetingClashResult.ResultBean result = clashResult.getResult();
                        // A clash goes to the view only when a view is attached. With no view, a
                        // null result or no clash, performAttendMeeting runs at once without any
                        // confirmation.
                        if (result != null && result.isClash() && ScheduleMeetingPresenter.this.view != null) {
                            ScheduleMeetingPresenter.this.view.showScheduleProgress(result.getLastMeeting(), parameter);
                        } else {
                            performAttendMeeting(parameter);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed clash check ends the flow: nothing is scheduled, loading is
                        // dismissed, and the localized message is toasted unless handleHttpError
                        // handled it.
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        if (VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context)) {
                            return;
                        }
                        ToastUtil.showToast(FragmentGlobal.context, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Disposes the pending attend, delete, modify and clash-check requests. Requests that never
     * started or are already disposed are skipped, so repeated calls do nothing more.
     */
    public void cancelRequests() {
        if (deleteDisposable != null && !deleteDisposable.isDisposed()) {
            deleteDisposable.dispose();
        }
        if (attendDisposable != null && !attendDisposable.isDisposed()) {
            attendDisposable.dispose();
        }
        if (modifyDisposable != null && !modifyDisposable.isDisposed()) {
            modifyDisposable.dispose();
        }
        if (clashDisposable != null && !clashDisposable.isDisposed()) {
            clashDisposable.dispose();
        }
    }

    /**
     * When deleteOnlyThisTime is true, the occurrence at originStartTime is deleted and the meeting
     * is scheduled anew. When it is false, the meeting is modified in place and originStartTime is
     * not used.
     */
    public void scheduleMeeting(String originStartTime, final AttendMeetingParameter parameter, boolean deleteOnlyThisTime) {
        // Marks the result as an edit, so the view also refreshes the edited day.
        parameter.setModifyMode(true);
        if (deleteOnlyThisTime) {
            deleteThisTimeAndAddNewOne(originStartTime, parameter);
        } else {
            modifyScheduleMeeting(parameter);
        }
    }

    /**
     * Schedules a new meeting from parameter without any clash check, so a caller that goes
     * straight here schedules regardless of clashes.
     */
    public void performAttendMeeting(final AttendMeetingParameter parameter) {
        String message = "performAttendMeeting: parameter = " + parameter.toString();
        VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
        attendDisposable = vPanelApi.attendMeeting(
                parameter.getTheme(),
                parameter.getStartTime(),
                parameter.getDuration(),
                parameter.getMeetingId(),
                parameter.getPassword(),
                parameter.isWeek(),
                parameter.getAttendPeople()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScheduleMeetingResult>() {
                    @Override
                    public void accept(ScheduleMeetingResult vPanelResponse) throws Exception {
                        Context context = FragmentGlobal.context;
                        String responseMessage = "accept: vPanelResponse = " + vPanelResponse.toString();
                        // Loading is dismissed here only for a server error the util handles;
                        // success and unhandled errors do not dismiss it in this class.
                        if (!vPanelResponse.isStatus()) {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(context, vPanelResponse.getErrorCode(), vPanelResponse.getError())) {
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        if (vPanelResponse.isStatus()) {
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingResult.ResultBean result = vPanelResponse.getResult();
                                if (result != null) {
                                    parameter.setSysId(Long.toString(result.getSysId()));
                                    parameter.setInviteCode(result.getInvitationCode());
                                    parameter.setCreateBy(VPanelLoginSession.getUserId());
                                }
                                ScheduleMeetingPresenter.this.view.showScheduleSuccess(parameter);
                            }
                        } else {
                            String errorCode = vPanelResponse.getErrorCode();
                            String error = vPanelResponse.getError();
                            if (ScheduleMeetingPresenter.this.view != null) {
                                ScheduleMeetingPresenter.this.view.showScheduleError(errorCode, error);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Throwables always dismiss loading, unlike server error results that the
                        // util does not handle.
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        if (VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context)) {
                            return;
                        }
                        ToastUtil.showToast(FragmentGlobal.context, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Passing null detaches the view. Pending results are then dropped, and a clash check
     * schedules the meeting without asking.
     */
    public void setView(ScheduleMeetingViewV3 scheduleMeetingView) {
        this.view = scheduleMeetingView;
    }
}
