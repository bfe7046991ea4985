package com.drarerex.ralsalio.v3.dialog;

import com.drarerex.ralsalio.fragments.R;

/**
 * 取消（删除）单次预约会议的确认
 */
public class MeetingCancelDialog extends MeetingClashDialog {

    @Override
    protected String getContent() {
        return getString(R.string.string_cancel_meeting_content);
    }
}
