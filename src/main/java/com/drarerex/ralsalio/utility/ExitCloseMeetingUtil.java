/*
 * Builds the dialog shown when the user leaves a meeting, choosing close or exit wording from the
 * user's own session. A self session with role 3 gets the close text, flag true, and a count-based
 * flag that is true when no other session id appears in the session list. Every other case gets
 * the exit text with both flags false.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.view.ExitCloseMeetingDialog;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

public class ExitCloseMeetingUtil {
    public static ExitCloseMeetingDialog createExitDialog(Context context) {
        ExitCloseMeetingDialog dialog = null;
        SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
        if (selfSession != null && selfSession.role == 3) {
            SessionData sessions[] = MeetingSessionManager.getInstance().sessions;
            boolean isOwnTheOnlySession = true;
            // A null session array leaves the flag true. The loop stops at the first other session
            // id, so [self] gives true and [self, other] gives false.
            if (sessions != null) {
                for (SessionData session : sessions) {
                    if (session.sessionId != selfSession.sessionId) {
                        isOwnTheOnlySession = false;
                        break;
                    }
                }
            }

            dialog = new ExitCloseMeetingDialog(context, context.getString(R.string.if_close_present_meeting2), context.getString(R.string.common_dialog_finish_meeting), true, isOwnTheOnlySession);
        } else {
            // Taken when there is no self session or its role is not 3.
            dialog = new ExitCloseMeetingDialog(context, context.getString(R.string.if_exit_present_meeting2), context.getString(R.string.common_dialog_finish_meeting), false, false);
        }
        return dialog;
    }
}
