/*
 * Shows and edits the summary of the meeting held in MeetingSessionManager. findViews binds the
 * item views first, setupData sets the title and loads the summary, and setupListeners wires the
 * clicks. The summary request runs through an interactor on an IO executor and reports on a UI
 * executor, and its result fills the items. On confirm, only the editable items whose text changed
 * are sent, unchanged ones as null, and the summary is then loaded again. A check-box frame flips
 * the session's active flag. Pending requests are disposed in onDestroy.
 */
package com.drarerex.ralsalio.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.GetMeetingSummaryBean;
import com.drarerex.ralsalio.network.bean.NullableBean;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CompleteDecodeInteractor;
import com.drarerex.ralsalio.network.parameters.GetMeetingSummaryParameter;
import com.drarerex.ralsalio.network.parameters.ModifyMeetingSummaryParameter;
import com.drarerex.ralsalio.network.repository.GetMeetingSumaryRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ModifyMeetingSumaryRepositoryImpl;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.drarerex.ralsalio.view.MeetingInfoItemView;
import com.drarerex.ralsalio_phone.utils.EditTextUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.TimeUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.functions.Consumer;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 会议信息界面
 * 包括 主题，时长，缺席人员等信息展示
 */
public class MeetingInfoDialog extends BaseSettingsDialog {
    private FrameLayout addQrFrame;
    private ImageView checkBoxIv;
    private TextView confirmBtn;
    private MeetingInfoItemView timeItemView;
    private MeetingInfoItemView durationItemView;
    private MeetingInfoItemView memberCountItemView;
    private MeetingInfoItemView signInListItemView;
    private MeetingInfoItemView signOutListItemView;
    private MeetingInfoItemView remarksItemView;
    private MeetingInfoItemView recordItemView;
    private MeetingInfoItemView addressItemView;
    private MeetingInfoItemView absentItemView;
    private MeetingInfoItemView themeItemView;
    /**
     * A new interactor is created for each load and stored here so onDestroy can dispose it.
     */
    private CompleteDecodeInteractor<GetMeetingSummaryBean , GetMeetingSummaryParameter> summaryInteractor;
    /**
     * Likewise replaced on every save so onDestroy can dispose it.
     */
    private CompleteDecodeInteractor<NullableBean , ModifyMeetingSummaryParameter> modifyInteractor;
    private View rootView;
    private LinearLayout itemsContainer;
    private static final double ratioSmall = 0.35;
    private static final double ratioLarge = 0.54;

    /**
     * Hides the keyboard for the edit fields of the four free-text items; the theme item is not in
     * this list.
     */
    private void clearItemFocus() {
        EditTextUtil.hideKeyboard(absentItemView.getItemValueEdt());
        EditTextUtil.hideKeyboard(addressItemView.getItemValueEdt());
        EditTextUtil.hideKeyboard(recordItemView.getItemValueEdt());
        EditTextUtil.hideKeyboard(remarksItemView.getItemValueEdt());
    }
    /**
     * Works through whatever view has focus, so it does nothing when nothing is focused, the
     * focused view has no window token, or the input method is not active.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!=null && imm.isActive()&&this.getCurrentFocus()!=null
                && this.getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow(MeetingInfoDialog.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_meeting_info_dialog;
    }

    /**
     * Uses checkBoxIv and the item views, so findViews must already have bound them.
     */
    @Override
    protected void setupData() {
        setTitleText(getString(R.string.str_meeting_info));
        setNextVisible(false);
        setLeftHintVisible(true);
        // Only the inactive case sets the icon; when the session is active, the icon keeps
        // whatever the layout set.
        if(!MeetingSessionManager.getInstance().isActive()){
            //恢复默认图标
           checkBoxIv.setImageResource(R.drawable.check_out_nor);
        }
               // The first load passes false, so opening the dialog shows no save toast.
               loadMeetingSummary(false);
    }

    /**
     * showToast is true only when confirm found nothing to save; a success toast then confirms the
     * reload, and a failure toast reports it.
     */
    private void loadMeetingSummary(boolean showToast) {
        // Without a meeting system ID no request is made and the items keep their current text.
        if(TextUtils.isEmpty(MeetingSessionManager.getInstance().meetingSysId)){
            return;
        }
        summaryInteractor = new CompleteDecodeInteractor<GetMeetingSummaryBean, GetMeetingSummaryParameter>(new IOExecutor(), new UIExecutor(), new GetMeetingSumaryRepositoryImpl());
        summaryInteractor.execute(new GetMeetingSummaryParameter(MeetingSessionManager.getInstance().meetingSysId), new VPanelObserver<GetMeetingSummaryBean>() {

            @Override
            public void onNext(GetMeetingSummaryBean getMeetingSummaryBean) {
                LogUtil.printVerbose("wj","获取MeetingSummary 请求成功:"+getMeetingSummaryBean.toString());
                fillSummary(getMeetingSummaryBean);
                if (showToast) {
                    ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_succeed));
                }
                //重置各个item view中文本是否修改过的标志位
                resetItemStates();
            }

            // The meeting part of the response is optional; the member count and the sign-in and
            // sign-out lists are filled even when it is null.
            private void fillSummary(GetMeetingSummaryBean s) {
                GetMeetingSummaryBean.MeetingSummary sm= s.getMeetingSummary();
                if (sm != null) {
                    themeItemView.setValueText(sm.getTheme());
                    //开始时间
                    String first = sm.getStartTime();
                    // Only the start time is shown, followed by the separator; no end time is
                    // added.
                    String end = " ～ ";
                    timeItemView.setValueText(String.valueOf(first + end));
                    //上课时长
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    ParsePosition pos = new ParsePosition(0);
                    Date startTime = ss.parse(first, pos);
                    long duration = System.currentTimeMillis() - startTime.getTime();
                    //duration不足一分钟时, 显示1分钟
                    if (duration < 1000 * 60) {
                        duration = 1000 * 60;
                    }
                    durationItemView.setValueText(TimeUtil.formatDuration(MeetingInfoDialog.this, duration));
                    //缺席人员
                    fillItem(absentItemView, sm.getAbsenceList());
                    addressItemView.setValueText(sm.getRoom());
                    remarksItemView.setValueText(sm.getNote());
                    recordItemView.setValueText(sm.getSummary());
                }
                memberCountItemView.setValueText(String.valueOf(s.getMemberCount()));
                fillItem(signInListItemView, s.getSignInList());
                fillItem(signOutListItemView, s.getSignOutList());
            }

            // Turns a colon-separated list into HTML with a colored comma between entries. "A:B:C"
            // becomes A, B and C joined by two colored commas. A null or empty source leaves the
            // item's previous text in place.
            private void fillItem(MeetingInfoItemView view, String source) {
                if (TextUtils.isEmpty(source)) {
                    return;
                }
                if (view == null) {
                    return;
                }
                // String.split drops trailing empty entries, so "A:B:" gives two names and "::"
                // gives an empty array, which the length check below skips.
                String[] split = source.split(":");
                if (split.length > 0) {
                        // This only sets the starting capacity; the builder grows as needed.
                        StringBuilder builder = new StringBuilder(split.length * 2);
                        for (int i = 0; i < split.length; i++) {
                            builder.append(split[i]);
                            if (i != split.length - 1) {
                                builder.append("<font color=\"#ff9300\">"+","+"</font>");
                            }
                        }
                        // From API 24 the flag overload is used, and older versions fall back to
                        // the single-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            view.setValueText(Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            view.setValueText(Html.fromHtml(builder.toString()));
                        }
                    }
            }

            @Override
            public void onError(VPanelThrowable t) {
                LogUtil.printVerbose("wj", "获取会议信息-->异常");
                t.printStackTrace();
                if (showToast && (MeetingInfoDialog.this != null)) {
                    ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_failed));
                }
            }
        });
    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new BaseSettingsDialog.OnBackClickListener() {
            @Override
            public void onBackClick() {
              finish();
            }
        });
        // throttleFirst lets only the first click in each 500 ms window through, so a double tap
        // flips the flag once. The icon is then chosen from the flag's new value.
        RxView.clicks(addQrFrame).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object view) throws Exception {
                MeetingSessionManager.getInstance().setActive(!(MeetingSessionManager.getInstance().isActive()));

                checkBoxIv.setImageResource(MeetingSessionManager.getInstance().isActive() ? R.drawable.check_out_sel : R.drawable.check_out_nor);
            }
        });
        // Throttled the same way. Focus is cleared before submitting, and the keyboard is hidden
        // after the request has started.
        RxView.clicks(confirmBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object view) throws Exception {
                //清除有焦点
                clearItemFocus();
                submitChangedInfo();

                //隐藏软键盘
                hideSoftInput();
            }
        });

        // Tapping empty space in the root or the items container hides the item keyboards.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除有焦点
                clearItemFocus();
            }
        });
        itemsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除有焦点
                clearItemFocus();
            }
        });
    }

    /**
     * Each changed item sends its current text and each unchanged one sends null. For example, if
     * only the address was edited, the parameter carries the meeting ID, null, the address text,
     * null, null, null. When nothing changed, the summary is reloaded with showToast true instead
     * of sending anything.
     */
    private void submitChangedInfo() {
        boolean themeChanged = themeItemView.isTextChanged();
        boolean absentChanged = absentItemView.isTextChanged();
        boolean addressChanged = addressItemView.isTextChanged();
        boolean recordChanged = recordItemView.isTextChanged();
        boolean remarksChanged = remarksItemView.isTextChanged();
        String theme = null;
        String absent = null;
        String address = null;
        String record = null;
        String remarks = null;
        //只要有一项文本有变化，则提交；
        //若无变化则重新加载会议信息
        if (themeChanged || absentChanged || addressChanged || recordChanged || remarksChanged) {
            if (themeChanged) {
                theme = themeItemView.getValueText();
            }
            if (absentChanged) {
                absent = absentItemView.getValueText();
            }
            if (addressChanged) {
                address = addressItemView.getValueText();
            }
            if (recordChanged) {
                record = recordItemView.getValueText();
            }
            if (remarksChanged) {
                remarks = remarksItemView.getValueText();
            }
            modifyInteractor = new CompleteDecodeInteractor<NullableBean, ModifyMeetingSummaryParameter>(new IOExecutor(), new UIExecutor(), new ModifyMeetingSumaryRepositoryImpl());
            // The constructor order is meeting ID, absent, address, record, remarks, theme, not
            // the order the flags are read above.
            modifyInteractor.execute(new ModifyMeetingSummaryParameter(MeetingSessionManager.getInstance().meetingSysId, absent, address, record, remarks, theme), new VPanelObserver<NullableBean>() {

                @Override
                public void onNext(NullableBean nullableBean) {
                    ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_succeed));
                    // The reload passes false because this callback already showed the success
                    // toast.
                    loadMeetingSummary(false);
                    //重置各个item view中文本是否修改过的标志位
                    resetItemStates();
                }

                @Override
                public void onError(VPanelThrowable t) {
                    LogUtil.printVerbose("wj", "修改会议信息-->异常");
                    t.printStackTrace();
                    if (MeetingInfoDialog.this != null) {
                        ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_failed));
                    }
                    // Reloading after a failure puts the server's values back into the items.
                    loadMeetingSummary(false);
                }
            });
        } else {
            LogUtil.printVerbose("wj", "各会议信息输入栏都没有修改,不能提交会议信息");
            loadMeetingSummary(true);
        }
    }

    /**
     * Works like submitChangedInfo, but only the four free-text items can start a save, theme is
     * sent only together with them, and no reload follows either outcome.
     */
    private void saveChangedInfo() {
        boolean absentChanged = absentItemView.isTextChanged();
        boolean addressChanged = addressItemView.isTextChanged();
        boolean recordChanged = recordItemView.isTextChanged();
        boolean remarksChanged = remarksItemView.isTextChanged();
        String theme = null;
        String absent = null;
        String address = null;
        String record = null;
        String remarks = null;

        //只要有一项文本有变化，则提交
        if (absentChanged || addressChanged || recordChanged || remarksChanged) {
            if (themeItemView.isTextChanged()) {
                theme = themeItemView.getValueText();
            }
            if (absentChanged) {
                absent = absentItemView.getValueText();
            }
            if (addressChanged) {
                address = addressItemView.getValueText();
            }
            if (recordChanged) {
                record = recordItemView.getValueText();
            }
            if (remarksChanged) {
                remarks = remarksItemView.getValueText();
            }
            modifyInteractor = new CompleteDecodeInteractor<NullableBean, ModifyMeetingSummaryParameter>(new IOExecutor(), new UIExecutor(), new ModifyMeetingSumaryRepositoryImpl());
            modifyInteractor.execute(new ModifyMeetingSummaryParameter(MeetingSessionManager.getInstance().meetingSysId, absent, address, record, remarks, theme), new VPanelObserver<NullableBean>() {

                @Override
                public void onNext(NullableBean nullableBean) {
                    ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_succeed));
                    //重置各个item view中文本是否修改过的标志位
                    resetItemStates();
                }

                @Override
                public void onError(VPanelThrowable t) {
                    LogUtil.printVerbose("wj", "修改会议信息-->异常");
                    t.printStackTrace();
                    if (MeetingInfoDialog.this != null) {
                        ToastUtil.showToast(MeetingInfoDialog.this, getString(R.string.str_save_failed));
                    }
                }
            });
        } else {
            LogUtil.printVerbose("wj", "各会议信息输入栏都没有修改,不能提交会议信息");
        }
    }
    /**
     * Clears the changed flags of the absent, address, record and remarks items.
     */
    private void resetItemStates() {
        absentItemView.resetTextChanged();
        addressItemView.resetTextChanged();
        recordItemView.resetTextChanged();
        remarksItemView.resetTextChanged();
    }
    @Override
    protected void findViews() {
        rootView = findViewById(R.id.cl_contain);
        checkBoxIv = findViewById(R.id.check_box_iv);
        addQrFrame = findViewById(R.id.add_qr_fl);
        confirmBtn = findViewById(R.id.confirm_btn);
        absentItemView = findViewById(R.id.item_view_absent);
        addressItemView = findViewById(R.id.item_view_meeting_adress);
        recordItemView = findViewById(R.id.item_view_meeting_record);
        remarksItemView = findViewById(R.id.item_view_remmarks);
        signOutListItemView = findViewById(R.id.item_view_signout_list);
        signInListItemView = findViewById(R.id.item_view_signin_list);
        memberCountItemView = findViewById(R.id.item_view_member_count);
        durationItemView = findViewById(R.id.item_view_duration);
        timeItemView = findViewById(R.id.item_view_time);
        themeItemView = findViewById(R.id.item_view_theme);
        // Set right after binding, so it applies before setupData fills the theme text.
        themeItemView.setAvailableEnter(false);
        itemsContainer = findViewById(R.id.items_container);

    }
    @Override
    protected String getTitleText() {
        return null;
    }
    /**
     * Disposing the latest requests stops their callbacks from reaching views after the dialog is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (summaryInteractor != null)
            summaryInteractor.disposeAll();
        if (modifyInteractor != null)
            modifyInteractor.disposeAll();
    }
    @Override
    public void onStart() {
        super.onStart();
    }


}
