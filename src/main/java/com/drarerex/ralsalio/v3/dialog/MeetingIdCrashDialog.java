package com.drarerex.ralsalio.v3.dialog;

import android.os.Bundle;

import com.drarerex.ralsalio.fragments.R;

/**
 * 会议号在该时间段已被他人占用，确认后重新选择时间
 */
public class MeetingIdCrashDialog extends MeetingClashDialog {

    /**
     * args: MEETING_ID_CRASH_ID = 会议号，MEETING_ID_CRASH_EXTRA = 占用者名称
     */
    public static MeetingIdCrashDialog newInstance(Bundle args) {
        MeetingIdCrashDialog dialog = new MeetingIdCrashDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getContent() {
        Bundle args = getArguments();
        String meetingId = args == null ? "" : args.getString("MEETING_ID_CRASH_ID", "");
        String name = args == null ? "" : args.getString("MEETING_ID_CRASH_EXTRA", "");
        return getString(R.string.string_meeting_id_crash_content, meetingId, name);
    }
}
