/*
 * A card toolbar that collects a file name and a save format, then reports the user's choice on
 * the default EventBus instead of through a direct callback. Construction inflates the layout,
 * looks up the views, attaches the listeners, and seeds the name field and saveType from the
 * layout's initially checked radio button; after that, the radio group listener keeps saveType in
 * step. Confirm posts a SaveFileEvent that pairs the trimmed name with the shared CloudGlobal
 * folder path and local-browsing flag, and cancel posts a DismissFileBrowserEvent.
 * requestMeetingSummary can swap the default name for one built from a fetched meeting theme.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.bean.event.DismissFileBrowserEvent;
import com.ralsalio.filebroswer.bean.event.SaveFileEvent;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.GetMeetingSummaryBean;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CompleteDecodeInteractor;
import com.drarerex.ralsalio.network.parameters.GetMeetingSummaryParameter;
import com.drarerex.ralsalio.network.repository.GetMeetingSumaryRepositoryImpl;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.vpanel.filebrowser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BrowserFileSaveToolbar extends CardView {

    /**
     * Used only as the tag for the verbose logs in requestMeetingSummary.
     */
    private static final String logTag = "BrowserFileSaveToolbar";

    private final View rootView;

    private EditText fileNameEdit;

    private RadioGroup fileTypeGroup;

    private TextView confirmButton;

    private TextView cancelButton;

    private View fileNameLabel;

    private View fileTypeLabel;

    private View fileTypeContainer;

    private View fileNameContainer;

    /**
     * Kept between calls so that a repeated requestMeetingSummary can dispose the earlier request
     * before it starts a new one.
     */
    private CompleteDecodeInteractor<GetMeetingSummaryBean, GetMeetingSummaryParameter> summaryInteractor;

    /**
     * 0 isd
     * 1 png
     * 2 pdf
     */
    private int saveType;

    /**
     * findViews must run first, because bindListeners and initSaveType dereference the view fields
     * that it assigns.
     */
    public BrowserFileSaveToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.browser_file_save_toolbar, this);
        findViews();
        bindListeners();
        initSaveType();
    }

    /**
     * Mirrors the checked radio button into saveType. If no button is checked (-1) or the id
     * matches none of the three, saveType keeps its default of 0.
     */
    private void initSaveType() {
        setDefaultFileName();
        int checkedId = fileTypeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_isd) {
            saveType = 0;
        } else if (checkedId == R.id.radio_png) {
            saveType = 1;
        } else if (checkedId == R.id.radio_pdf) {
            saveType = 2;
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a name made only of spaces counts as empty and shows the
                // toast instead of posting the event.
                String fileName = fileNameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(fileName)) {
                    String info = "onClick: sCurrentPath = " + CloudGlobal.currentPath + " , isLocal = " + CloudGlobal.localBrowsing + " , saveType = " + saveType;
                    // The path and the local flag are read from CloudGlobal at click time, so the
                    // target is whichever folder the browser shows when confirm is pressed.
                    SaveFileEvent saveFileEvent = new SaveFileEvent(fileName, CloudGlobal.currentPath,
                            CloudGlobal.localBrowsing, saveType);
                    EventBus.getDefault().post(saveFileEvent);

                } else {
                    // Shows a toast saying the file name cannot be empty, and posts nothing.
                    ToastUtil.show(getContext(), "文件名不能为空");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar does not hide itself here; whoever receives the event handles
                // dismissal.
                EventBus.getDefault().post(new DismissFileBrowserEvent());
            }
        });

        // Maps the selected button id to the save format. For example, choosing radio_pdf stores
        // 2, and any other id leaves the previous value.
        fileTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_isd) {
                    saveType = 0;
                } else if (checkedId == R.id.radio_png) {
                    saveType = 1;
                } else if (checkedId == R.id.radio_pdf) {
                    saveType = 2;
                }
            }
        });
    }

    private void findViews() {
        fileNameEdit = (EditText) rootView.findViewById(R.id.edt_file_name);
        fileTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_save_file_type);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_save_confirm);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_save_cancel);
        fileNameLabel = rootView.findViewById(R.id.tv_save_file_name);
        fileTypeLabel = rootView.findViewById(R.id.tv_file_type);
        fileTypeContainer = rootView.findViewById(R.id.ll_save_file_type);
        fileNameContainer = rootView.findViewById(R.id.ll_save_file_name);

        // Positions are zero until the first layout pass, so the margin is computed in a global
        // layout callback that removes itself at the end and runs only once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int left = fileNameContainer.getLeft();
                String info = "initView: left = " + left;

                int right = fileNameLabel.getRight();
                String info1 = "initView: right = " + right;

                int width = fileTypeLabel.getWidth();
                String info2 = "initView: width = " + width;

                MarginLayoutParams labelParams = (MarginLayoutParams) fileTypeLabel.getLayoutParams();

                MarginLayoutParams params = (MarginLayoutParams) fileTypeContainer.getLayoutParams();
                // fileNameLabel.getRight() is measured within its container, so left + right is
                // the name label's right edge in the shared parent. For example, 16 + 80 - 40 - 8
                // = 48 puts the type label, which is 40 wide with an 8 margin, so that its right
                // edge also ends at 96.
                params.leftMargin = left + right - width - labelParams.leftMargin;
                fileTypeContainer.setLayoutParams(params);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }

    /**
     * Without a token, the name is the unnamed string followed by a dash and 12 timestamp digits
     * (year, month, day, hour, minute). With a token, it is just those 12 digits. The time is
     * taken from the device's default time zone.
     */
    private void setDefaultFileName() {
        if (CloudGlobal.isTokenEmpty()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("-yyyyMMddHHmm", Locale.CHINA);
            String fileName = getContext().getResources().getString(R.string.str_unnamed) + simpleDateFormat.format(new Date());
            fileNameEdit.setText(fileName);

        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            String fileName = simpleDateFormat.format(new Date());
            fileNameEdit.setText(fileName);
        }
    }

    /**
     * Sets the name to the bare 12-digit timestamp, the same result as the token branch of
     * setDefaultFileName.
     */
    private void fillTimestampFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        String fileName = simpleDateFormat.format(new Date());
        fileNameEdit.setText(fileName);
    }

    /**
     * Continues only when CloudGlobal.isTokenEmpty() is true, and otherwise returns without
     * touching the name.
     */
    public void requestMeetingSummary() {
        if (!CloudGlobal.isTokenEmpty()) {
            return;
        }

        // Disposing the previous request prevents a slower, older response from overwriting the
        // name after the new one arrives.
        if (summaryInteractor != null) {
            summaryInteractor.disposeAll();
        }

        summaryInteractor = new CompleteDecodeInteractor<>(new IOExecutor(), new UIExecutor(), new GetMeetingSumaryRepositoryImpl());
        summaryInteractor.execute(new GetMeetingSummaryParameter(CloudGlobal.accessToken), new VPanelObserver<GetMeetingSummaryBean>() {
            @Override
            public void onError(VPanelThrowable exception) {
                LogUtil.printVerbose(logTag, "获取会议信息-->异常");
                exception.printStackTrace();
                // Any failure falls back to the timestamp-based default name.
                setDefaultFileName();
            }

            @Override
            public void onNext(GetMeetingSummaryBean data) {
                LogUtil.printVerbose(logTag, "获取MeetingSummary 请求成功:" + data.toString());
                GetMeetingSummaryBean.MeetingSummary meetingSummary = data.getMeetingSummary();
                // A missing summary or start time also falls back to the default name.
                if (meetingSummary == null || TextUtils.isEmpty(meetingSummary.getStartTime())) {
                    setDefaultFileName();
                    return;
                }

                // Strips dashes, spaces and colons. For example, a start time shaped like
                // YYYY-MM-DD HH:MM:SS becomes YYYYMMDDHHMMSS, and the next step cuts it to the 12
                // characters YYYYMMDDHHMM.
                String compareTime = meetingSummary.getStartTime().replaceAll("-", "")
                        .replaceAll(" ", "")
                        .replaceAll(":", "");

                if (compareTime.length() >= 12) {
                    compareTime = compareTime.substring(0, 12);
                }

                // The theme is used only when it differs from the compacted start time. The result
                // is the theme followed by a dash and the 12-digit timestamp of the moment the
                // response arrives.
                if (CloudGlobal.isTokenEmpty() && !TextUtils.equals(compareTime, meetingSummary.getTheme())) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("-yyyyMMddHHmm", Locale.CHINA);
                    String fileName = meetingSummary.getTheme() + simpleDateFormat.format(new Date());
                    fileNameEdit.setText(fileName);

                } else {
                    setDefaultFileName();
                }
            }
        });
    }

    public interface OnBrowserFileSaveToolbarControlListener {

        void onSave(String fileName, String savePath);

        void onCancel();
    }
}
