package com.lorrito.datalayer.potocol.op;

import com.lorrito.datalayer.potocol.instructFormat.Response;
import com.lorrito.datalayer.potocol.instructFormat.response.ChangePasswordResult;
import com.lorrito.datalayer.potocol.instructFormat.response.CreateMeetingResult;
import com.lorrito.datalayer.potocol.instructFormat.response.EditProfileResult;
import com.lorrito.datalayer.potocol.instructFormat.response.JoinMeetingResult;

/**
 * Receives the instruct replies that ResponseDecoder recognises.
 */
public interface InstructClientDecodeListener {
    void onJoinMeetingResult(Response response, JoinMeetingResult result);

    void onBaseResponse(Response response);

    void onChangePasswordResult(Response response, ChangePasswordResult result);

    void onEditProfileResult(Response response, EditProfileResult result);

    void onCreateMeetingResult(Response response, CreateMeetingResult result);
}
